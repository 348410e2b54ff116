/*
 * Gives Mod Menu a factory that builds the structure configuration screen around the screen that
 * opened it.
 */
package dev.zenvivia.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import dev.zenvivia.client.screen.ZenviViaConfigScreen;

public final class ZenviViaModMenu implements ModMenuApi {
	@Override
	public ConfigScreenFactory<?> getModConfigScreenFactory() {
		return ZenviViaConfigScreen::new;
	}
}
