/*
 * Holds one hotkey binding: the text to send, whether it goes out as chat or as a command, its key
 * code, and up to two GUI click steps. Gson reads and writes the non-transient fields directly, so
 * the setters normalize input. The older guiSlot and guiSlots fields last only until
 * migrateLegacyGuiSlotIfNeeded folds them into guiClickSteps. Slot edits keep the type in step
 * with the steps: a non-chat entry is GUI_COMMAND while it has steps and COMMAND otherwise, and
 * switching to CHAT_MESSAGE drops all steps.
 */
package pl.draralia.instantmessage.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

final class InstantMessageEntry {
	private static final int UNSELECTED_SLOT = -1;
	private static final String DEFAULT_ENTRY_TITLE = "NAME";

	private String title = "";
	private String payload = "";
	private InstantMessageType type = InstantMessageType.CHAT_MESSAGE;
	private int keyCode = InputConstants.UNKNOWN.getValue();
	private int guiSlot = UNSELECTED_SLOT;
	private List<Integer> guiSlots = new ArrayList<>();
	private List<GuiClickStep> guiClickSteps = new ArrayList<>();
	/**
	 * transient keeps the edge-detection flag out of the JSON.
	 */
	private transient boolean pressedLastTick;

	String title() {
		return title;
	}

	void setTitle(String title) {
		this.title = normalizeTitle(title);
	}

	String payload() {
		return payload;
	}

	void setPayload(String payload) {
		this.payload = sanitizePayload(payload);
	}

	InstantMessageType type() {
		return type;
	}

	void setType(InstantMessageType type) {
		this.type = type;
		if (type == InstantMessageType.CHAT_MESSAGE) {
			guiClickSteps().clear();
		}
	}

	int keyCode() {
		return keyCode;
	}

	void setKeyCode(int keyCode) {
		this.keyCode = keyCode;
	}

	/**
	 * A JSON null leaves this field null after Gson reads it, so every access goes through this
	 * lazy repair.
	 */
	List<GuiClickStep> guiClickSteps() {
		if (guiClickSteps == null) {
			guiClickSteps = new ArrayList<>();
		}
		return guiClickSteps;
	}

	boolean hasGuiStep(int stepIndex) {
		return guiClickSteps().size() > stepIndex;
	}

	int guiStepCount() {
		return guiClickSteps().size();
	}

	int leftGuiSlot(int stepIndex) {
		return hasGuiStep(stepIndex) ? guiClickSteps().get(stepIndex).leftSlot() : UNSELECTED_SLOT;
	}

	int rightGuiSlot(int stepIndex) {
		return hasGuiStep(stepIndex) ? guiClickSteps().get(stepIndex).rightSlot() : UNSELECTED_SLOT;
	}

	boolean hasLeftGuiSlot(int stepIndex) {
		return hasGuiStep(stepIndex) && guiClickSteps().get(stepIndex).hasLeftSlot();
	}

	boolean hasRightGuiSlot(int stepIndex) {
		return hasGuiStep(stepIndex) && guiClickSteps().get(stepIndex).hasRightSlot();
	}

	boolean isGuiSlotSelected(int stepIndex) {
		return hasGuiStep(stepIndex) && guiClickSteps().get(stepIndex).hasAnySlot();
	}

	void setLeftGuiSlot(int stepIndex, int guiSlot) {
		GuiClickStep step = ensureGuiStep(stepIndex);
		if (step == null) {
			return;
		}

		step.setLeftSlot(guiSlot);
		if (stepIndex == 0) {
			normalizeTypeFromGuiSlots();
		}
	}

	void setRightGuiSlot(int stepIndex, int guiSlot) {
		GuiClickStep step = ensureGuiStep(stepIndex);
		if (step == null) {
			return;
		}

		step.setRightSlot(guiSlot);
		if (stepIndex == 0) {
			normalizeTypeFromGuiSlots();
		}
	}

	void addSecondGuiStep() {
		if (!hasGuiStep(0)) {
			guiClickSteps().add(new GuiClickStep());
		}
		if (guiClickSteps().size() < 2) {
			guiClickSteps().add(new GuiClickStep());
		}
		normalizeTypeFromGuiSlots();
	}

	void clearPrimaryGuiStep() {
		guiClickSteps().clear();
		normalizeTypeFromGuiSlots();
	}

	void clearGuiStep(int stepIndex) {
		if (stepIndex <= 0) {
			clearPrimaryGuiStep();
			return;
		}

		if (guiClickSteps().size() > stepIndex) {
			guiClickSteps().remove(stepIndex);
		}
		normalizeTypeFromGuiSlots();
	}

	/**
	 * Runs once per entry from InstantMessageConfig.sanitize. When no steps were stored, a
	 * GUI_COMMAND entry with an empty guiSlots list turns guiSlot into one left-click step, and
	 * the first two guiSlots values each become a left-click step. The legacy fields are cleared
	 * afterwards so they are not written back on the next save.
	 */
	void migrateLegacyGuiSlotIfNeeded() {
		if (guiClickSteps == null) {
			guiClickSteps = new ArrayList<>();
		}

		if (guiClickSteps().isEmpty()) {
			if (type == InstantMessageType.GUI_COMMAND && guiSlots.isEmpty()) {
				GuiClickStep migratedStep = new GuiClickStep();
				migratedStep.setLeftSlot(guiSlot);
				guiClickSteps().add(migratedStep);
			}

			for (int i = 0; i < Math.min(2, guiSlots.size()); i++) {
				GuiClickStep migratedStep = new GuiClickStep();
				migratedStep.setLeftSlot(guiSlots.get(i));
				guiClickSteps().add(migratedStep);
			}
		}

		guiSlot = UNSELECTED_SLOT;
		guiSlots = new ArrayList<>();
		guiClickSteps().removeIf(step -> step == null);
		// At most two steps are kept; any beyond index 1 are dropped from the end.
		while (guiClickSteps().size() > 2) {
			guiClickSteps().remove(guiClickSteps().size() - 1);
		}
		for (GuiClickStep step : guiClickSteps()) {
			step.sanitize();
		}
		normalizeTypeFromGuiSlots();
	}

	boolean pressedLastTick() {
		return pressedLastTick;
	}

	void setPressedLastTick(boolean pressedLastTick) {
		this.pressedLastTick = pressedLastTick;
	}

	boolean isMessageEntry() {
		return type.isMessage();
	}

	boolean isCommandEntry() {
		return !isMessageEntry();
	}

	Component bindLabel() {
		if (keyCode == InputConstants.UNKNOWN.getValue()) {
			return Component.translatable("value.instant_message.unbound");
		}

		return InstantMessageClient.keyFromCode(keyCode).getDisplayName();
	}

	String payloadForDispatch() {
		return payload == null ? "" : payload.trim();
	}

	/**
	 * For example, an empty payload with the title "Home" gives "Home", and a 25-character payload
	 * gives its first 20 characters plus "...".
	 */
	String compactLabel() {
		String safePayload = payloadForDispatch();
		if (safePayload.isBlank()) {
			return title == null || title.isBlank() ? DEFAULT_ENTRY_TITLE : title.trim();
		}

		return safePayload.length() > 20 ? safePayload.substring(0, 20) + "..." : safePayload;
	}

	static String defaultEntryTitle() {
		return DEFAULT_ENTRY_TITLE;
	}

	/**
	 * Every leading slash is stripped, so "//warp" is stored as "warp".
	 */
	private String sanitizePayload(String value) {
		String sanitized = value == null ? "" : value;
		while (sanitized.startsWith("/")) {
			sanitized = sanitized.substring(1);
		}
		return sanitized;
	}

	private void normalizeTypeFromGuiSlots() {
		if (type == InstantMessageType.CHAT_MESSAGE) {
			return;
		}

		type = guiClickSteps().isEmpty() ? InstantMessageType.COMMAND : InstantMessageType.GUI_COMMAND;
	}

	/**
	 * Placeholder titles, compared case-insensitively after trimming, are stored as empty, so an
	 * entry left with a placeholder name is treated as untitled.
	 */
	private String normalizeTitle(String value) {
		String normalized = value == null ? "" : value.trim();
		if (
				normalized.equalsIgnoreCase("Nowy wpis")
						|| normalized.equalsIgnoreCase("New entry")
						|| normalized.equalsIgnoreCase("Name")
						|| normalized.equalsIgnoreCase(DEFAULT_ENTRY_TITLE)
		) {
			return "";
		}
		return normalized;
	}

	/**
	 * Indices outside 0..1 return null, and callers then ignore the edit. Otherwise missing steps
	 * are appended, so asking for index 1 on an empty list creates both steps.
	 */
	private GuiClickStep ensureGuiStep(int stepIndex) {
		if (stepIndex < 0 || stepIndex > 1) {
			return null;
		}
		while (guiClickSteps().size() <= stepIndex && guiClickSteps().size() < 2) {
			guiClickSteps().add(new GuiClickStep());
		}
		return guiClickSteps().get(stepIndex);
	}
}
