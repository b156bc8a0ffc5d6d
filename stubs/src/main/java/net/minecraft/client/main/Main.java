// Stand-in for the launcher that Minecraft and Fabric Loader provide: bootstraps the real Mixin once,
// then starts the console client through a fresh transforming class loader on every run.
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class Main {
    private static IMixinTransformer transformer;

    private Main() {
    }

    public static void main(String[] args) {
        System.exit(run(args, System.in, System.out));
    }

    public static int run(String[] args, InputStream in, PrintStream out) {
        String gameDir = "run";
        String username = "Player";
        for (int i = 0; i + 1 < args.length; i++) {
            switch (args[i]) {
                case "--gameDir" -> gameDir = args[++i];
                case "--username" -> username = args[++i];
                default -> {
                }
            }
        }
        PrintStream oldOut = System.out;
        PrintStream oldErr = System.err;
        Thread thread = Thread.currentThread();
        ClassLoader oldContext = thread.getContextClassLoader();
        System.setOut(out);
        System.setErr(out);
        try {
            ClassLoader loader = new GameClassLoader(Main.class.getClassLoader(), bootstrapMixin());
            thread.setContextClassLoader(loader);
            Method client = loader.loadClass("net.minecraft.client.ConsoleClient")
                    .getMethod("run", Path.class, String.class, InputStream.class, PrintStream.class);
            return (int) client.invoke(null, Path.of(gameDir), username, in, out);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException cause) {
                throw cause;
            }
            if (e.getCause() instanceof Error cause) {
                throw cause;
            }
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot start the client", e);
        } finally {
            thread.setContextClassLoader(oldContext);
            System.setOut(oldOut);
            System.setErr(oldErr);
        }
    }

    private static synchronized IMixinTransformer bootstrapMixin() {
        if (transformer == null) {
            MixinBootstrap.init();
            for (String config : mixinConfigs()) {
                Mixins.addConfiguration(config);
            }
            MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
            LauncherMixinService service = (LauncherMixinService) MixinService.getService();
            service.gotoPhase(MixinEnvironment.Phase.INIT);
            service.gotoPhase(MixinEnvironment.Phase.DEFAULT);
            transformer = service.createTransformer();
        }
        return transformer;
    }

    private static List<String> mixinConfigs() {
        List<String> configs = new ArrayList<>();
        try {
            for (URL mod : Collections.list(Main.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(mod.openStream(), StandardCharsets.UTF_8)) {
                    JsonElement mixins = JsonParser.parseReader(reader).getAsJsonObject().get("mixins");
                    if (mixins == null) {
                        continue;
                    }
                    for (JsonElement entry : mixins.getAsJsonArray()) {
                        // The environment field of an object entry is ignored, so server-only
                        // configs are added too, whereas Fabric Loader adds a config only on the
                        // side it names.
                        configs.add(entry.isJsonObject()
                                ? entry.getAsJsonObject().get("config").getAsString()
                                : entry.getAsString());
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return configs;
    }
}
