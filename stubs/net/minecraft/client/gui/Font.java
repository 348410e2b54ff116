// Stand-in for Minecraft's Font: measures text, six pixels a character, nine a line.
package net.minecraft.client.gui;

public class Font {
	public final int lineHeight = 9;

	public int width(String text) {
		// Every character is six pixels wide here, unlike Minecraft's per-glyph widths.
		return text.length() * 6;
	}
}
