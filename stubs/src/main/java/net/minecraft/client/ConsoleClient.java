// Stand-in for the game's main loop, as Minecraft and Fabric Loader run it: creates the client
// joined to the stand-in server, reads options.txt, calls every mod's client entrypoint, then takes
// console commands (input, ticks, drawing, server-side events) one a line until "quit" or the end of
// the input, and fires CLIENT_STOPPING.
package net.minecraft.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.server.StandInServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.EntityHitResult;

public final class ConsoleClient {
    private final Path gameDir;
    private final Minecraft minecraft;
    private final StandInServer server;
    private final PrintStream out;

    private ConsoleClient(Path gameDir, Minecraft minecraft, StandInServer server, PrintStream out) {
        this.gameDir = gameDir;
        this.minecraft = minecraft;
        this.server = server;
        this.out = out;
    }

    public static int run(Path gameDir, String username, InputStream in, PrintStream out) throws IOException {
        Files.createDirectories(gameDir);
        FabricLoader.getInstance().setGameDir(gameDir);
        StandInServer server = new StandInServer(out);
        Minecraft minecraft = new Minecraft(gameDir, username, server, out);
        minecraft.options.load();
        // Only client entrypoints run here, while Fabric Loader runs every main entrypoint before
        // the client ones.
        for (Object entrypoint : entrypoints("client")) {
            ((ClientModInitializer) entrypoint).onInitializeClient();
        }
        minecraft.options.save();

        ConsoleClient console = new ConsoleClient(gameDir, minecraft, server, out);
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null && !line.trim().equals("quit")) {
            if (!line.isBlank()) {
                try {
                    console.execute(line.trim());
                } catch (NumberFormatException | IndexOutOfBoundsException exception) {
                    out.println("[client] bad command: " + line.trim());
                }
            }
        }
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(minecraft);
        return 0;
    }

    /**
     * The classes every fabric.mod.json on the class path names under the entrypoint, created in
     * this run's class loader.
     */
    private static List<Object> entrypoints(String name) throws IOException {
        ClassLoader loader = ConsoleClient.class.getClassLoader();
        List<Object> entrypoints = new ArrayList<>();
        for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject entries = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
                if (entries == null || !entries.has(name)) {
                    continue;
                }
                for (JsonElement entry : entries.getAsJsonArray(name)) {
                    String className = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                    // Only a plain class name with a no-argument constructor works here, while
                    // Fabric's default adapter also accepts Class::member references to a static
                    // field or method.
                    entrypoints.add(Class.forName(className, true, loader).getDeclaredConstructor().newInstance());
                }
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Cannot create entrypoint from " + url, exception);
            }
        }
        return entrypoints;
    }

    private void execute(String line) throws IOException {
        String[] words = line.split("\\s+");
        switch (words[0]) {
            case "press" -> key(Integer.parseInt(words[1]), 1);
            case "release" -> key(Integer.parseInt(words[1]), 0);
            case "key" -> {
                key(Integer.parseInt(words[1]), 1);
                key(Integer.parseInt(words[1]), 0);
            }
            case "type" -> line.substring(5).codePoints().forEach(codePoint -> minecraft.keyboardHandler.charTyped(0L, codePoint, 0));
            case "cursor" -> minecraft.mouseHandler.onMove(0L, Double.parseDouble(words[1]), Double.parseDouble(words[2]));
            case "mousedown" -> minecraft.mouseHandler.onPress(0L, Integer.parseInt(words[1]), 1, modifiers());
            case "mouseup" -> minecraft.mouseHandler.onPress(0L, Integer.parseInt(words[1]), 0, modifiers());
            case "click" -> {
                int button = words.length > 3 ? Integer.parseInt(words[3]) : 0;
                minecraft.mouseHandler.onMove(0L, Double.parseDouble(words[1]), Double.parseDouble(words[2]));
                minecraft.mouseHandler.onPress(0L, button, 1, modifiers());
                minecraft.mouseHandler.onPress(0L, button, 0, modifiers());
            }
            case "scroll" -> {
                minecraft.mouseHandler.onMove(0L, Double.parseDouble(words[1]), Double.parseDouble(words[2]));
                minecraft.mouseHandler.onScroll(0L, 0.0D, Double.parseDouble(words[3]));
            }
            case "tick" -> {
                int count = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                for (int i = 0; i < count; i++) {
                    minecraft.tick();
                }
            }
            case "screen" -> drawScreen(words.length > 1 ? line.substring(7).trim() : null);
            case "world" -> drawWorld();
            case "modmenu" -> {
                for (Object entrypoint : entrypoints("modmenu")) {
                    // Each modmenu entrypoint's screen opens in turn, with the current screen as
                    // its parent, so the last one stays open, while Mod Menu opens only the screen
                    // of the mod the user picked.
                    minecraft.setScreen(((ModMenuApi) entrypoint).getModConfigScreenFactory().create(minecraft.screen));
                }
            }
            case "join" -> server.join(words[1], Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
            case "container" -> server.openContainer(Integer.parseInt(words[1]));
            case "aim" -> aim(words[1]);
            default -> playerCommand(words, line);
        }
    }

    private void playerCommand(String[] words, String line) {
        Player player = words.length > 1 ? player(words[1]) : null;
        if (player == null) {
            out.println(words.length > 1 ? "[client] no player named " + words[1] : "[client] unknown command: " + line);
            return;
        }
        switch (words[0]) {
            case "move" -> server.move(player, Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
            case "turn" -> server.turn(player, Float.parseFloat(words[2]), Float.parseFloat(words[3]));
            case "sneak" -> player.setShiftKeyDown(words[2].equals("on"));
            case "hold" -> server.hold(player, words[2], words.length > 3 ? Integer.parseInt(words[3]) : 1);
            case "swing" -> player.swing();
            case "say" -> server.chat(player.getGameProfile(), String.join(" ", Arrays.copyOfRange(words, 2, words.length)));
            case "hurt" -> server.hurt(player, words.length > 2 ? Float.parseFloat(words[2]) : 1.0F);
            case "shoot" -> server.shoot(player);
            case "effect" -> server.levitate(player);
            default -> out.println("[client] unknown command: " + line);
        }
    }

    private void aim(String name) {
        Player player = player(name);
        if (player == null && !name.equals("none")) {
            out.println("[client] no player named " + name);
        }
        minecraft.hitResult = player == null ? null : new EntityHitResult(player);
    }

    private Player player(String name) {
        for (Player player : minecraft.level.players()) {
            if (player.getScoreboardName().equals(name)) {
                return player;
            }
        }
        return null;
    }

    private void key(int key, int action) {
        minecraft.keyboardHandler.keyPress(0L, key, 0, action, modifiers());
    }

    /**
     * GLFW modifier bits of the keys held: Shift 1, Control 2, Alt 4.
     */
    private int modifiers() {
        // Super, Caps Lock and Num Lock bits, which GLFW also reports, are never set here.
        int modifiers = 0;
        if (minecraft.getWindow().isKeyDown(340) || minecraft.getWindow().isKeyDown(344)) {
            modifiers |= 1;
        }
        if (minecraft.getWindow().isKeyDown(341) || minecraft.getWindow().isKeyDown(345)) {
            modifiers |= 2;
        }
        if (minecraft.getWindow().isKeyDown(342) || minecraft.getWindow().isKeyDown(346)) {
            modifiers |= 4;
        }
        return modifiers;
    }

    private void drawScreen(String file) throws IOException {
        if (minecraft.screen == null) {
            out.println("[client] no screen open");
            return;
        }
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight());
        minecraft.screen.extractRenderState(graphics, (int) minecraft.mouseHandler.xpos(), (int) minecraft.mouseHandler.ypos(), 0.0F);
        for (GuiGraphicsExtractor.DrawnText text : graphics.texts()) {
            out.println("text " + text.x() + " " + text.y() + " " + text.text());
        }
        if (file != null) {
            ImageIO.write(graphics.image(), "png", gameDir.resolve(file).toFile());
        }
    }

    private void drawWorld() {
        Camera camera = minecraft.gameRenderer.getMainCamera();
        camera.setup(minecraft.player);
        MultiBufferSource buffers = new MultiBufferSource(camera.position());
        WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities(new WorldRenderContext(new PoseStack(), buffers));
        buffers.labels().forEach(out::println);
    }
}
