/*
 * Runs an entry's GUI click steps against the container screen its command opens, with one call to
 * tick per client tick. tick returns true once the sequence is finished or abandoned, so the
 * caller drops it.
 */
package pl.draralia.instantmessage.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.ContainerInput;

final class PendingGuiCommandAction {
	private static final int CLICK_DELAY_TICKS = 2;

	private final List<GuiClickStep> targetSteps;
	private int ageTicks;
	private int currentStep;
	private int currentClickIndex;
	private int clickCooldownTicks;
	private int lastCompletedContainerId = Integer.MIN_VALUE;

	PendingGuiCommandAction(List<GuiClickStep> targetSteps) {
		this.targetSteps = new ArrayList<>();
		for (GuiClickStep step : targetSteps) {
			if (step != null && step.hasAnySlot()) {
				this.targetSteps.add(step.copy());
			}
		}
	}

	/**
	 * Gives up after 120 ticks. A step with both slots left-clicks (button 0) and then
	 * right-clicks (button 1). The 2-tick cooldown means the next click lands three ticks after
	 * the last one, for example on ticks 10 and 13.
	 */
	boolean tick(Minecraft client) {
		ageTicks++;
		if (ageTicks > 120 || currentStep >= targetSteps.size()) {
			return true;
		}

		if (clickCooldownTicks > 0) {
			clickCooldownTicks--;
			return false;
		}

		if (!(client.screen instanceof AbstractContainerScreen<?> containerScreen)) {
			return false;
		}

		if (client.player == null || client.gameMode == null) {
			return true;
		}

		// Before a later step's first click, waits until a container with a different id is open,
		// so the second step hits the menu opened by the first step's click rather than the old
		// one.
		if (currentStep > 0 && currentClickIndex == 0 && containerScreen.getMenu().containerId == lastCompletedContainerId) {
			return false;
		}

		GuiClickStep step = targetSteps.get(currentStep);
		int targetSlot = currentClickIndex == 0 && step.hasLeftSlot() ? step.leftSlot() : step.rightSlot();
		int mouseButton = currentClickIndex == 0 && step.hasLeftSlot() ? 0 : 1;
		// An unset or out-of-range slot ends the sequence.
		if (targetSlot < 0 || containerScreen.getMenu().slots.size() <= targetSlot) {
			return true;
		}

		client.gameMode.handleContainerInput(containerScreen.getMenu().containerId, targetSlot, mouseButton, ContainerInput.PICKUP, client.player);
		clickCooldownTicks = CLICK_DELAY_TICKS;

		if (step.hasLeftSlot() && step.hasRightSlot() && currentClickIndex == 0) {
			currentClickIndex = 1;
			return false;
		}

		lastCompletedContainerId = containerScreen.getMenu().containerId;
		currentStep++;
		currentClickIndex = 0;
		if (currentStep >= targetSteps.size()) {
			client.player.closeContainer();
			client.setScreen(null);
			return true;
		}

		return false;
	}
}
