/*
 * Client entry point that registers a rebindable key for the timer screen and connects Fabric
 * client events to one shared AfkTracker. The config is loaded once during static initialisation,
 * handed to the tracker, and saved again when the client stops. At the end of every client tick,
 * queued key presses open the screen and then the tracker ticks. Static accessors and forwarders
 * give other classes the same config, tracker and key, and pass damage and projectile events on to
 * the tracker.
 */
package pl.draralia.afkplayertimer.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.Identifier;
import net.minecraft.world.damagesource.DamageSource;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AfkPlayerTimerClient implements ClientModInitializer
{
	public static final String MOD_ID = "afk_player_timer";
	private static final int DEFAULT_OPEN_PANEL_KEY = GLFW.GLFW_KEY_RIGHT_CONTROL;
	private static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
	/**
	 * CONFIG must stay declared above TRACKER, because static fields are initialised in text
	 * order; swapped, the tracker would be built with a null config.
	 */
	private static final AfkPlayerTimerConfig CONFIG = AfkPlayerTimerConfig.load();
	private static final AfkTracker TRACKER = new AfkTracker(CONFIG);
	/**
	 * Assigned only in onInitializeClient; the accessor and rebind methods assume initialisation
	 * has already run.
	 */
	private static KeyMapping openPanelKey;

	@Override
	public void onInitializeClient()
	{
		openPanelKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
			"key.afk_player_timer.open_panel",
			InputConstants.Type.KEYSYM,
			DEFAULT_OPEN_PANEL_KEY,
			KeyMapping.Category.register(Identifier.fromNamespaceAndPath(MOD_ID, "general"))));

		// Chat, game-message, command and render callbacks go straight to the tracker, while ticks
		// go through onEndTick so key presses are handled before the tracker updates.
		ClientTickEvents.END_CLIENT_TICK.register(this::onEndTick);
		ClientSendMessageEvents.COMMAND.register(TRACKER::markCommandSent);
		ClientReceiveMessageEvents.CHAT.register(TRACKER::handleChatMessage);
		ClientReceiveMessageEvents.GAME.register(TRACKER::handleGameMessage);
		WorldRenderEvents.AFTER_ENTITIES.register(TRACKER::renderLabels);
		// Shutdown is the one place here that saves settings unconditionally, so in-memory changes
		// persist at least on a normal exit.
		ClientLifecycleEvents.CLIENT_STOPPING.register(client -> saveConfig());
		LOGGER.info("AFK Player Timer initialized");
	}

	static AfkPlayerTimerConfig config()
	{
		return CONFIG;
	}

	static AfkTracker tracker()
	{
		return TRACKER;
	}

	public static void handleDamageEvent(final ClientLevel level, final int targetEntityId, final DamageSource source)
	{
		TRACKER.handleDamageEvent(level, targetEntityId, source);
	}

	public static void handleProjectileSpawn(final ClientLevel level, final int projectileEntityId, final int ownerEntityId)
	{
		TRACKER.handleProjectileSpawn(level, projectileEntityId, ownerEntityId);
	}

	static KeyMapping openPanelKey()
	{
		return openPanelKey;
	}

	static void rebindOpenPanelKey(final int keyCode, final int scanCode, final Minecraft client)
	{
		rebindOpenPanelKey(keyFromCode(keyCode), client);
	}

	static void rebindOpenPanelKey(final InputConstants.Key key, final Minecraft client)
	{
		openPanelKey.setKey(key);
		// Rebuilds the key lookup so the new binding takes effect at once, then writes the game
		// options so it survives a restart.
		KeyMapping.resetMapping();
		client.options.save();
	}

	static void resetOpenPanelKey(final Minecraft client)
	{
		// Resetting goes through the code path with the right-control key code and a scan code of
		// 0.
		rebindOpenPanelKey(DEFAULT_OPEN_PANEL_KEY, 0, client);
	}

	static void saveConfig()
	{
		CONFIG.save();
	}

	static InputConstants.Key keyFromCode(final int keyCode)
	{
		// The unknown key's code maps back to the shared UNKNOWN key, which leaves the binding
		// unbound; every other code becomes a keyboard key symbol.
		return keyCode == InputConstants.UNKNOWN.getValue()
			? InputConstants.UNKNOWN
			: InputConstants.Type.KEYSYM.getOrCreate(keyCode);
	}

	private void onEndTick(final Minecraft client)
	{
		// consumeClick drains one queued press per call, so the loop empties every press from this
		// tick and none carry over into later ticks.
		while (openPanelKey.consumeClick())
		{
			client.setScreen(new AfkPlayerTimerScreen());
		}

		TRACKER.tick(client);
	}
}
