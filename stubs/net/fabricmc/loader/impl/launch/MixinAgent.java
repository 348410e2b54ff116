// Stand-in for Fabric Loader's launcher (Knot): a java agent that starts the real Mixin library and
// weaves the mixin configs named by the mods' fabric.mod.json into the game's classes as they load.
package net.fabricmc.loader.impl.launch;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;

import net.fabricmc.loader.impl.FabricLoaderImpl;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinAgent implements ClassFileTransformer {
	private final IMixinTransformer transformer;

	private MixinAgent(IMixinTransformer transformer) {
		this.transformer = transformer;
	}

	public static void premain(String arguments, Instrumentation instrumentation) throws Exception {
		MixinBootstrap.init();
		IMixinTransformer transformer = StandInMixinService.createTransformer();
		FabricLoaderImpl.mixinConfigs().forEach(Mixins::addConfiguration);
		MixinExtrasBootstrap.init();
		Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
		gotoPhase.setAccessible(true);
		gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
		gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
		instrumentation.addTransformer(new MixinAgent(transformer));
	}

	@Override
	public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
		if (className == null || !className.startsWith("net/minecraft/")) {
			return null;
		}
		String name = className.replace('/', '.');
		try {
			return transformer.transformClassBytes(name, name, bytes);
		} catch (Throwable failure) {
			// The JVM drops exceptions thrown here silently: say why the game class was not woven.
			failure.printStackTrace();
			throw failure;
		}
	}
}
