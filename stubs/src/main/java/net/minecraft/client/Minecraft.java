// Stand-in for Minecraft's client: the one instance that holds the window, input handlers, options,
// the open screen, the connection, level and local player, and runs the client tick.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.io.PrintStream;
import java.nio.file.Path;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.StandInServer;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static Minecraft instance;

    public final Font font = new Font();
    public final Options options;
    public final KeyboardHandler keyboardHandler;
    public final MouseHandler mouseHandler;
    public final GameRenderer gameRenderer = new GameRenderer();
    public final ClientLevel level = new ClientLevel();
    public final MultiPlayerGameMode gameMode;
    public final LocalPlayer player;
    public Screen screen;
    public HitResult hitResult;

    private final Window window = new Window();
    private final SoundManager soundManager = new SoundManager();
    private final ClientPacketListener connection;
    private final PrintStream out;

    /**
     * Joins the stand-in server at once: the local player stands at 0 64 0 in its level.
     */
    public Minecraft(Path gameDirectory, String username, StandInServer server, PrintStream out) {
        instance = this;
        this.out = out;
        this.options = new Options(gameDirectory);
        this.keyboardHandler = new KeyboardHandler(this);
        this.mouseHandler = new MouseHandler(this);
        this.connection = new ClientPacketListener(this, server);
        this.gameMode = new MultiPlayerGameMode(connection);
        server.connect(this);
        this.player = new LocalPlayer(level, server.nextEntityId(), StandInServer.profile(username), connection);
        player.setPos(0.0D, 64.0D, 0.0D);
        connection.handlePlayerInfoAdd(player.getGameProfile());
        level.addEntity(player);
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public void setScreen(Screen screen) {
        // The old screen gets no removed() call here, unlike Minecraft's setScreen.
        Screen previous = this.screen;
        this.screen = screen;
        if (screen != null) {
            screen.init(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
        if (screen != previous) {
            out.println("[client] screen: " + (screen == null ? "none" : screen.getClass().getSimpleName()));
        }
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public Window getWindow() {
        return window;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    /**
     * One client tick: the screen, the key mappings (with no screen open), the mods' end-of-tick
     * handlers, then the world.
     */
    public void tick() {
        if (screen != null) {
            screen.tick();
        }
        if (screen == null) {
            handleKeybinds();
        }
        // Here the end-of-tick handlers run before the player's input and the level tick, and no
        // START_CLIENT_TICK fires, while Fabric fires END_CLIENT_TICK at the end of Minecraft's
        // tick, after the world has ticked.
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        player.readInput(options);
        level.tick();
    }

    private void handleKeybinds() {
        while (options.keyTogglePerspective.consumeClick()) {
            options.setCameraType(options.getCameraType().cycle());
        }
        while (options.keyChat.consumeClick()) {
            setScreen(new ChatScreen(""));
        }
        while (options.keyAttack.consumeClick()) {
            player.swing();
        }
    }
}
