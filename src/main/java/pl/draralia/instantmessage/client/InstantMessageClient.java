/*
 * Registers a rebindable key that opens InstantMessageScreen. At the end of every client tick, it
 * turns each fresh press of a configured entry's key into a chat message or a command. The config
 * is loaded once into a static field when the class initializes, and it is shared with other code
 * through config() and saveConfig(). A command entry with GUI click steps also starts a
 * PendingGuiCommandAction. onEndTick advances that action once per tick until it reports
 * completion, and only one such action is held at a time.
 */
package pl.draralia.instantmessage.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class InstantMessageClient implements ClientModInitializer {
	public static final String MOD_ID = "instant_message";
	private static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
	private static final InstantMessageConfig CONFIG = InstantMessageConfig.load();

	private static KeyMapping openPanelKey;
	private static PendingGuiCommandAction pendingGuiCommandAction;

	@Override
	public void onInitializeClient() {
		// resetOpenPanelKey restores the same key, so both must change together.
		openPanelKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
				"key.instant_message.open_panel",
				InputConstants.Type.KEYSYM,
				GLFW.GLFW_KEY_RIGHT_CONTROL,
				KeyMapping.Category.register(Identifier.fromNamespaceAndPath(MOD_ID, "general"))
		));

		ClientTickEvents.END_CLIENT_TICK.register(InstantMessageClient::onEndTick);
		LOGGER.info("Instant Message initialized");
	}

	static InstantMessageConfig config() {
		return CONFIG;
	}

	static KeyMapping openPanelKey() {
		return openPanelKey;
	}

	static void saveConfig() {
		CONFIG.save();
	}

	/**
	 * resetMapping rebuilds the key-to-mapping lookup so the new key takes effect at once, and
	 * options.save persists the binding.
	 */
	static void rebindOpenPanelKey(int keyCode, int scanCode, Minecraft client) {
		openPanelKey.setKey(keyFromCode(keyCode));
		KeyMapping.resetMapping();
		client.options.save();
	}

	static void resetOpenPanelKey(Minecraft client) {
		rebindOpenPanelKey(GLFW.GLFW_KEY_RIGHT_CONTROL, 0, client);
	}

	/**
	 * The panel key and any pending click sequence are handled before the player and screen
	 * checks, so the sequence keeps advancing while a container screen is open.
	 */
	private static void onEndTick(Minecraft client) {
		handleOpenPanelKey(client);
		if (pendingGuiCommandAction != null && pendingGuiCommandAction.tick(client)) {
			pendingGuiCommandAction = null;
		}
		if (client.player == null) {
			return;
		}

		if (client.screen != null) {
			return;
		}

		for (InstantMessageEntry entry : CONFIG.entries()) {
			int keyCode = entry.keyCode();
			if (keyCode == InputConstants.UNKNOWN.getValue()) {
				entry.setPressedLastTick(false);
				continue;
			}

			// A held key fires only once, on the first tick it is seen down; the flag is updated
			// only while a player exists and no screen is open.
			boolean down = InputConstants.isKeyDown(client.getWindow(), keyCode);
			boolean trigger = down && !entry.pressedLastTick();
			entry.setPressedLastTick(down);

			if (trigger) {
				dispatchEntry(client, entry);
			}
		}
	}

	private static void handleOpenPanelKey(Minecraft client) {
		while (openPanelKey.consumeClick()) {
			client.setScreen(new InstantMessageScreen());
		}
	}

	private static void dispatchEntry(Minecraft client, InstantMessageEntry entry) {
		String payload = entry.payloadForDispatch();
		if (payload.isBlank()) {
			return;
		}

		if (entry.isMessageEntry()) {
			client.player.connection.sendChat(payload);
			return;
		}

		// Any earlier click sequence is dropped here, so pressing a second command entry cancels
		// the first one's pending clicks.
		client.player.connection.sendCommand(stripLeadingSlash(payload));
		pendingGuiCommandAction = null;

		if (entry.guiStepCount() > 0) {
			List<GuiClickStep> selectedSteps = new ArrayList<>();
			for (GuiClickStep step : entry.guiClickSteps()) {
				if (step != null && step.hasAnySlot()) {
					selectedSteps.add(step.copy());
				}
			}

			if (!selectedSteps.isEmpty()) {
				pendingGuiCommandAction = new PendingGuiCommandAction(selectedSteps);
			}
		}
	}

	private static String stripLeadingSlash(String value) {
		return value.startsWith("/") ? value.substring(1) : value;
	}

	static InputConstants.Key keyFromCode(int keyCode) {
		return keyCode == InputConstants.UNKNOWN.getValue()
				? InputConstants.UNKNOWN
				: InputConstants.Type.KEYSYM.getOrCreate(keyCode);
	}
}
