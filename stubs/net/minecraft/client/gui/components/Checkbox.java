// Stand-in for Minecraft's Checkbox: a box with a label, toggled by a click.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class Checkbox extends AbstractWidget {
	private final OnValueChange onValueChange;
	private boolean selected;

	private Checkbox(int x, int y, int width, int height, Component message, boolean selected, OnValueChange onValueChange) {
		super(x, y, width, height, message);
		this.selected = selected;
		this.onValueChange = onValueChange;
	}

	public static int getBoxSize(Font font) {
		return font.lineHeight + 8;
	}

	public static Builder builder(Component message, Font font) {
		return new Builder(message, font);
	}

	public boolean selected() {
		return selected;
	}

	@Override
	protected void onClick() {
		selected = !selected;
		onValueChange.onValueChange(this, selected);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, Font font, int mouseX, int mouseY) {
		super.extractRenderState(graphics, font, mouseX, mouseY);
		// Only a selected box leaves a trace here: a white fill inset three pixels, so a 17-pixel
		// box from a 9-pixel line fills x+3 to x+14. Minecraft instead draws a box sprite whether
		// or not it is selected.
		if (selected) {
			graphics.fill(x + 3, y + 3, x + height - 3, y + height - 3, 0xFFFFFFFF);
		}
	}

	@FunctionalInterface
	public interface OnValueChange {
		void onValueChange(Checkbox checkbox, boolean selected);
	}

	public static final class Builder {
		private final Component message;
		private final Font font;
		private int x;
		private int y;
		private int maxWidth = Integer.MAX_VALUE;
		private boolean selected;
		private OnValueChange onValueChange = (checkbox, selected) -> { };

		private Builder(Component message, Font font) {
			this.message = message;
			this.font = font;
		}

		public Builder pos(int x, int y) {
			this.x = x;
			this.y = y;
			return this;
		}

		public Builder maxWidth(int maxWidth) {
			this.maxWidth = maxWidth;
			return this;
		}

		public Builder selected(boolean selected) {
			this.selected = selected;
			return this;
		}

		public Builder onValueChange(OnValueChange onValueChange) {
			this.onValueChange = onValueChange;
			return this;
		}

		public Checkbox build() {
			int boxSize = getBoxSize(font);
			int width = Math.min(maxWidth, boxSize + 4 + font.width(message.getString()));
			return new Checkbox(x, y, width, boxSize, message, selected, onValueChange);
		}
	}
}
