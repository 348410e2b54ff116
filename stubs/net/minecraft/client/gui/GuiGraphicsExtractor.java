// Stand-in for Minecraft's GuiGraphicsExtractor: records the text and fills a screen draws, so that
// they can be read; it is not a renderer.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphicsExtractor {
	public final List<String> texts = new ArrayList<>();
	public final List<int[]> fills = new ArrayList<>();

	public void text(Font font, Component text, int x, int y, int color) {
		texts.add(text.getString());
	}

	public void centeredText(Font font, Component text, int x, int y, int color) {
		text(font, text, x - font.width(text.getString()) / 2, y, color);
	}

	public void fill(int minX, int minY, int maxX, int maxY, int color) {
		fills.add(new int[] {minX, minY, maxX, maxY, color});
	}

	public void enableScissor(int minX, int minY, int maxX, int maxY) {
	}

	public void disableScissor() {
	}
}
