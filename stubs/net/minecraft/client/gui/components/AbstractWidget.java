// Stand-in for Minecraft's AbstractWidget: a rectangle of the screen that reacts to a left click.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
	public boolean active = true;
	protected final Component message;
	protected final int x;
	protected final int y;
	protected final int width;
	protected final int height;

	protected AbstractWidget(int x, int y, int width, int height, Component message) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.message = message;
	}

	public Component getMessage() {
		return message;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public boolean isMouseOver(double mouseX, double mouseY) {
		return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
	}

	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		// No visibility check or click sound here; Minecraft's widgets also ignore clicks while
		// not visible and play a sound when clicked.
		if (!active || event.button() != 0 || !isMouseOver(event.x(), event.y())) {
			return false;
		}
		onClick();
		return true;
	}

	protected abstract void onClick();

	public void extractRenderState(GuiGraphicsExtractor graphics, Font font, int mouseX, int mouseY) {
		graphics.fill(x, y, x + width, y + height, active ? 0xFF808080 : 0xFF404040);
		graphics.text(font, message, x, y, active ? 0xFFFFFFFF : 0xFFA0A0A0);
	}
}
