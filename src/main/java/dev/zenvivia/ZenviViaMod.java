/*
 * Runs the shared mod setup. It loads the template configuration, then initializes protection,
 * networking and commands in that fixed order, and logs one line once all four calls have
 * returned.
 */
package dev.zenvivia;

import dev.zenvivia.command.ZenviViaCommands;
import dev.zenvivia.config.ZenviViaConfig;
import dev.zenvivia.network.ConfigNetworking;
import dev.zenvivia.protection.ProtectionManager;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ZenviViaMod implements ModInitializer {
	public static final String MOD_ID = "zenvivia";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	@Override
	public void onInitialize() {
		ZenviViaConfig.loadTemplate();
		ProtectionManager.initialize();
		ConfigNetworking.initialize();
		ZenviViaCommands.register();
		LOGGER.info("Structure Protection initialized with world-specific configuration");
	}
}
