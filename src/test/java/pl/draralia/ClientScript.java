package pl.draralia;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.main.Main;

/**
 * Runs the client from its start, as the console does, with a command script in a game directory.
 */
public final class ClientScript {
    private ClientScript() {
    }

    /**
     * Returns everything the run printed; fails unless it exited with 0.
     */
    public static String run(Path gameDir, String... commands) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // The trailing quit ends every run, so even a call with no commands exits. Commands go one
        // per line.
        String script = String.join("\n", commands) + "\nquit\n";
        // Output goes to an autoflushing UTF-8 stream in memory, so the whole transcript can be
        // returned or put into the failure message.
        int exitCode = Main.run(new String[] {"--gameDir", gameDir.toString()},
            new ByteArrayInputStream(script.getBytes(StandardCharsets.UTF_8)),
            new PrintStream(output, true, StandardCharsets.UTF_8));
        String printed = output.toString(StandardCharsets.UTF_8);
        if (exitCode != 0) {
            throw new AssertionError("exit code " + exitCode + "\n" + printed);
        }
        return printed;
    }

    /**
     * Turns IOException into AssertionError, so callers need no throws clause.
     */
    public static String read(Path file) {
        try {
            return Files.readString(file);
        } catch (IOException exception) {
            throw new AssertionError("cannot read " + file, exception);
        }
    }
}
