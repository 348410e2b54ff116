// Stand-in for Mod Menu's part: opening a mod's config screen, from its `modmenu` entrypoint, over
// the mods screen.
package com.terraformersmc.modmenu;

import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public final class ModMenu {
	private ModMenu() {
	}

	public static Screen openConfigScreen(String modId, Screen modsScreen) {
		Screen screen = FabricLoaderImpl.instance().entrypoints(modId, "modmenu", ModMenuApi.class).stream()
				.map(api -> (Screen) api.getModConfigScreenFactory().create(modsScreen))
				.findFirst().orElseThrow(() -> new IllegalArgumentException(modId + " has no config screen"));
		Minecraft.getInstance().gui.setScreen(screen);
		return screen;
	}
}
