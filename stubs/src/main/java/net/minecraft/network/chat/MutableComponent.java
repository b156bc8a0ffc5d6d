// Stand-in for Minecraft's MutableComponent: literal text or a translation key with arguments,
// a style, and appended components.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.util.FormattedCharSequence;

public final class MutableComponent implements Component {
    private static final Pattern PLACEHOLDER = Pattern.compile("%(?:(\\d+)\\$)?([s%])");

    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    /**
     * Either text (a literal) or key (a translation) is set.
     */
    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent withStyle(UnaryOperator<Style> operator) {
        style = operator.apply(style);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting formatting) {
        // Only the formatting's colour is applied; in the game, bold, italic and other non-colour
        // formats set their style flags.
        style = style.withColor(formatting);
        return this;
    }

    public MutableComponent withColor(int rgb) {
        style = style.withColor(rgb);
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text, key, args);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public String getString() {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts()) {
            builder.append(part instanceof Component component ? component.getString() : part);
        }
        for (Component sibling : siblings) {
            builder.append(sibling.getString());
        }
        return builder.toString();
    }

    @Override
    public FormattedCharSequence getVisualOrderText() {
        List<FormattedCharSequence.Run> runs = new ArrayList<>();
        for (Object part : parts()) {
            addRuns(part, runs);
        }
        for (Component sibling : siblings) {
            addRuns(sibling, runs);
        }
        return new FormattedCharSequence(runs);
    }

    private void addRuns(Object part, List<FormattedCharSequence.Run> runs) {
        if (part instanceof Component component) {
            for (FormattedCharSequence.Run run : component.getVisualOrderText().runs()) {
                runs.add(new FormattedCharSequence.Run(run.text(), run.style().applyTo(style)));
            }
        } else if (!part.toString().isEmpty()) {
            runs.add(new FormattedCharSequence.Run(part.toString(), style));
        }
    }

    /**
     * The literal text, or the translation split into text and arguments: a Component argument
     * stays a component, anything else becomes String.valueOf. A missing key shows as the key.
     */
    private List<Object> parts() {
        if (key == null) {
            return List.of(text);
        }
        String pattern = Language.TRANSLATIONS.getOrDefault(key, key);
        List<Object> parts = new ArrayList<>();
        Matcher matcher = PLACEHOLDER.matcher(pattern);
        int end = 0;
        int nextArg = 0;
        while (matcher.find()) {
            parts.add(pattern.substring(end, matcher.start()));
            end = matcher.end();
            if (matcher.group(2).equals("%")) {
                parts.add("%");
                continue;
            }
            int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : nextArg++;
            if (index < 0 || index >= args.length) {
                parts.add(matcher.group());
            } else {
                parts.add(args[index] instanceof Component ? args[index] : String.valueOf(args[index]));
            }
        }
        parts.add(pattern.substring(end));
        return parts;
    }

    /**
     * Every assets/<namespace>/lang/en_us.json on the class path, read once on first use; where
     * two files share a key, the one earlier on the class path wins.
     */
    private static final class Language {
        private static final Pattern LANG_ENTRY = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
        static final Map<String, String> TRANSLATIONS = load();

        private static Map<String, String> load() {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) {
                loader = MutableComponent.class.getClassLoader();
            }
            Map<String, String> translations = new HashMap<>();
            try {
                for (URL root : Collections.list(loader.getResources("assets"))) {
                    readRoot(root, translations);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (URISyntaxException e) {
                throw new IllegalStateException(e);
            }
            return translations;
        }

        private static void readRoot(URL root, Map<String, String> translations) throws IOException, URISyntaxException {
            if (root.getProtocol().equals("file")) {
                try (DirectoryStream<Path> namespaces = Files.newDirectoryStream(Path.of(root.toURI()))) {
                    for (Path namespace : namespaces) {
                        Path file = namespace.resolve("lang").resolve("en_us.json");
                        if (Files.isRegularFile(file)) {
                            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                                read(reader, translations);
                            }
                        }
                    }
                }
            } else if (root.getProtocol().equals("jar")) {
                JarURLConnection connection = (JarURLConnection) root.openConnection();
                connection.setUseCaches(false);
                try (JarFile jar = connection.getJarFile()) {
                    for (JarEntry entry : Collections.list(jar.entries())) {
                        if (LANG_ENTRY.matcher(entry.getName()).matches()) {
                            try (Reader reader = new InputStreamReader(jar.getInputStream(entry), StandardCharsets.UTF_8)) {
                                read(reader, translations);
                            }
                        }
                    }
                }
            }
        }

        private static void read(Reader reader, Map<String, String> translations) {
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                translations.putIfAbsent(entry.getKey(), entry.getValue().getAsString());
            }
        }
    }
}
