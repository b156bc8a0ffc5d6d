// Stand-in for Minecraft's FormattedCharSequence: text ready to draw, as runs of one style each.
package net.minecraft.util;

import java.util.List;

import net.minecraft.network.chat.Style;

public final class FormattedCharSequence {
    private final List<Run> runs;

    public FormattedCharSequence(List<Run> runs) {
        this.runs = List.copyOf(runs);
    }

    public List<Run> runs() {
        return runs;
    }

    /**
     * The plain text of all runs.
     */
    public String getString() {
        StringBuilder builder = new StringBuilder();
        for (Run run : runs) {
            builder.append(run.text());
        }
        return builder.toString();
    }

    public record Run(String text, Style style) {
    }
}
