// Stand-in for Minecraft's Component: styled chat text, literal or translated from the
// assets/*/lang/en_us.json files on the class path.
package net.minecraft.network.chat;

import net.minecraft.util.FormattedCharSequence;

public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args.clone());
    }

    static MutableComponent empty() {
        return literal("");
    }

    /**
     * The plain text, with translations and arguments filled in, then the appended components.
     */
    String getString();

    MutableComponent copy();

    /**
     * The text as runs of one style each; appended and argument components inherit this style.
     */
    FormattedCharSequence getVisualOrderText();
}
