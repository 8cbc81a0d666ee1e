// Stand-in for Forge's mixin loading: a -javaagent that boots Mixin and weaves every class the application loader defines.
package standin.mixin;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinAgent {
    /** The mod's mixin config; an agent argument names another. */
    public static final String CONFIG = "tetra_immersion.mixins.json";

    /** Packages never woven: the JDK, Mixin and its libraries, test and build tools, this agent. */
    private static final String[] SKIP = {
            "java/", "javax/", "jdk/", "sun/", "com/sun/",
            "org/spongepowered/", "org/objectweb/asm/", "com/google/", // Mixin, ASM, Guava and Gson
            "org/junit/", "junit/", "org/opentest4j/", "org/apiguardian/", "org/apache/maven/",
            "com/electronwill/nightconfig/", "org/lwjgl/", "org/joml/", "org/slf4j/",
            "standin/mixin/"};

    private MixinAgent() {
    }

    public static void premain(String args, Instrumentation instrumentation) throws ReflectiveOperationException {
        MixinBootstrap.init();
        Mixins.addConfiguration(args != null && !args.isEmpty() ? args : CONFIG);
        // Left in PREINIT nothing is applied and nothing is said; gotoPhase is package-private.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        // Without platform agents the side stays UNKNOWN and the config's "client" list is skipped.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        IMixinTransformer transformer = AgentMixinService.factory.createTransformer();
        ClassLoader appLoader = ClassLoader.getSystemClassLoader();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (loader != appLoader || name == null || redefined != null || skipped(name)) return null;
                String dotted = name.replace('/', '.');
                try {
                    byte[] woven = transformer.transformClassBytes(dotted, dotted, bytes);
                    return woven == bytes ? null : woven;
                } catch (Throwable failure) {
                    // The JVM swallows a transformer's exception and loads the class unwoven: say so loudly.
                    System.err.println("[mixin-agent] weaving " + dotted + " failed; the class loads UNWOVEN");
                    failure.printStackTrace();
                    System.err.flush();
                    throw failure;
                }
            }
        });
    }

    private static boolean skipped(String internalName) {
        for (String prefix : SKIP) {
            if (internalName.startsWith(prefix)) return true;
        }
        return false;
    }
}
