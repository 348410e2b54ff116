// Stand-in for Minecraft's Component: chat and screen text, with appended parts and a style.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;

public class Component {
	private final String text;
	private final List<Component> siblings = new ArrayList<>();
	private ChatFormatting style;

	private Component(String text) {
		this.text = text;
	}

	public static Component literal(String text) {
		return new Component(text);
	}

	public static Component empty() {
		return new Component("");
	}

	public Component append(Component sibling) {
		siblings.add(sibling);
		return this;
	}

	/**
	 * Each call replaces the earlier format; in Minecraft, formats applied in turn combine in the
	 * style.
	 */
	public Component withStyle(ChatFormatting style) {
		this.style = style;
		return this;
	}

	public String getString() {
		StringBuilder result = new StringBuilder(text);
		siblings.forEach(sibling -> result.append(sibling.getString()));
		return result.toString();
	}

	@Override
	public String toString() {
		return getString();
	}
}
