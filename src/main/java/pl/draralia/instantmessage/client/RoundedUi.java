/*
 * Draws pixel-stepped rounded rectangles, outlines and nested frames with GuiGraphicsExtractor
 * fill and line calls, and blends ARGB colors linearly, channel by channel.
 */
package pl.draralia.instantmessage.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.Mth;

public final class RoundedUi {
	private RoundedUi() {
	}

	public static void fillRoundedRect(GuiGraphicsExtractor guiGraphics, int x, int y, int width, int height, int color) {
		if (width <= 0 || height <= 0) {
			return;
		}

		// Below 5 pixels in either dimension the corners are skipped. Otherwise the top and bottom
		// rows are inset by 2 pixels and the rows next to them by 1, so a 10x6 rectangle has rows
		// 6, 8, 10, 10, 8 and 6 pixels wide.
		if (width < 5 || height < 5) {
			guiGraphics.fill(x, y, x + width, y + height, color);
			return;
		}

		guiGraphics.fill(x + 2, y, x + width - 2, y + 1, color);
		guiGraphics.fill(x + 1, y + 1, x + width - 1, y + 2, color);
		guiGraphics.fill(x, y + 2, x + width, y + height - 2, color);
		guiGraphics.fill(x + 1, y + height - 2, x + width - 1, y + height - 1, color);
		guiGraphics.fill(x + 2, y + height - 1, x + width - 2, y + height, color);
	}

	public static void drawRoundedOutline(GuiGraphicsExtractor guiGraphics, int x, int y, int width, int height, int color) {
		if (width <= 0 || height <= 0) {
			return;
		}

		if (width < 5 || height < 5) {
			guiGraphics.horizontalLine(x, x + width - 1, y, color);
			guiGraphics.horizontalLine(x, x + width - 1, y + height - 1, color);
			guiGraphics.verticalLine(x, y, y + height - 1, color);
			guiGraphics.verticalLine(x + width - 1, y, y + height - 1, color);
			return;
		}

		// Line end points are inclusive, unlike fill, hence the extra -1. The doubled lines make
		// each edge two pixels thick, matching the stepped corners of fillRoundedRect.
		guiGraphics.horizontalLine(x + 2, x + width - 3, y, color);
		guiGraphics.horizontalLine(x + 1, x + width - 2, y + 1, color);
		guiGraphics.horizontalLine(x + 1, x + width - 2, y + height - 2, color);
		guiGraphics.horizontalLine(x + 2, x + width - 3, y + height - 1, color);
		guiGraphics.verticalLine(x, y + 2, y + height - 3, color);
		guiGraphics.verticalLine(x + 1, y + 1, y + height - 2, color);
		guiGraphics.verticalLine(x + width - 2, y + 1, y + height - 2, color);
		guiGraphics.verticalLine(x + width - 1, y + 2, y + height - 3, color);
	}

	public static void fillRoundedFrame(GuiGraphicsExtractor guiGraphics, int x, int y, int width, int height, int borderColor, int fillColor) {
		if (width <= 0 || height <= 0) {
			return;
		}

		// The border is the full shape with the inset fill drawn over it, which leaves a 1-pixel
		// ring; an inset shape smaller than 5 pixels is drawn with square corners.
		fillRoundedRect(guiGraphics, x, y, width, height, borderColor);
		fillRoundedRect(guiGraphics, x + 1, y + 1, width - 2, height - 2, fillColor);
	}

	static void fillRoundedTripleFrame(
			GuiGraphicsExtractor guiGraphics,
			int x,
			int y,
			int width,
			int height,
			int outerColor,
			int middleColor,
			int innerColor
	) {
		if (width <= 0 || height <= 0) {
			return;
		}

		fillRoundedRect(guiGraphics, x, y, width, height, outerColor);
		fillRoundedRect(guiGraphics, x + 1, y + 1, width - 2, height - 2, middleColor);
		fillRoundedRect(guiGraphics, x + 2, y + 2, width - 4, height - 4, innerColor);
	}

	/**
	 * Each ARGB channel is interpolated separately and floored, with delta clamped to 0..1. For
	 * example, blending 0xFF000000 to 0xFFFFFFFF at 0.5 gives 0xFF7F7F7F.
	 */
	public static int lerpColor(float delta, int from, int to) {
		float clamped = Mth.clamp(delta, 0.0F, 1.0F);

		int fromA = from >>> 24 & 255;
		int fromR = from >>> 16 & 255;
		int fromG = from >>> 8 & 255;
		int fromB = from & 255;

		int toA = to >>> 24 & 255;
		int toR = to >>> 16 & 255;
		int toG = to >>> 8 & 255;
		int toB = to & 255;

		int a = Mth.floor(Mth.lerp(clamped, fromA, toA));
		int r = Mth.floor(Mth.lerp(clamped, fromR, toR));
		int g = Mth.floor(Mth.lerp(clamped, fromG, toG));
		int b = Mth.floor(Mth.lerp(clamped, fromB, toB));

		return a << 24 | r << 16 | g << 8 | b;
	}
}
