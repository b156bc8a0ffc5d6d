// Stand-in for Minecraft's Util: the millisecond clock.
package net.minecraft.util;

public final class Util {
    private Util() {
    }

    /**
     * Monotonic milliseconds, from an arbitrary origin.
     */
    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }
}
