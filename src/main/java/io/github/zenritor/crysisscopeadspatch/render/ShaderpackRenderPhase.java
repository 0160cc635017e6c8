/*
 * Answers two questions about the active shader pack by calling into Iris or OptiFine through
 * reflection: whether a shadow pass is being rendered, and whether the pack name contains
 * "complementary". Each probe is built once, lazily, and then called on every query. When no
 * supported API is found, the probes return false and "". Reflective failures are swallowed both
 * at lookup and at call time, so neither public method throws them.
 */
package io.github.zenritor.crysisscopeadspatch.render;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

public final class ShaderpackRenderPhase {

    @FunctionalInterface
    private interface ShadowProbe {
        boolean isShadowPass();
    }

    /**
     * The volatile flags are written after the probe fields, so a thread that reads true also sees
     * the probe stored before it. That is why the probe fields themselves need not be volatile.
     */
    private static volatile boolean resolved;
    private static ShadowProbe shadowProbe = () -> false;
    private static volatile boolean packNameResolved;
    private static PackNameProbe packNameProbe = () -> "";

    private ShaderpackRenderPhase() {
    }

    public static boolean isShadowPass() {
        // Double-checked locking: the outer check skips the lock once resolution is done, and the
        // inner check stops two threads from both resolving.
        if (!resolved) {
            synchronized (ShaderpackRenderPhase.class) {
                if (!resolved) {
                    shadowProbe = resolveShadowProbe();
                    resolved = true;
                }
            }
        }
        return shadowProbe.isShadowPass();
    }

    public static boolean usesComplementary() {
        if (!packNameResolved) {
            synchronized (ShaderpackRenderPhase.class) {
                if (!packNameResolved) {
                    packNameProbe = resolvePackNameProbe();
                    packNameResolved = true;
                }
            }
        }
        String name = packNameProbe.currentName();
        // The match ignores case, so "MyComplementaryEdit" lowercases to contain "complementary"
        // and gives true, while a null name gives false.
        return name != null && name.toLowerCase(Locale.ROOT).contains("complementary");
    }

    private static ShadowProbe resolveShadowProbe() {
        // Prefer the Iris API (current, then legacy package); OptiFine's static
        // isShadowPass field is used only when neither is present.
        ShadowProbe iris = resolveIrisApi("net.irisshaders.iris.api.v0.IrisApi");
        if (iris != null) {
            return iris;
        }
        iris = resolveIrisApi("net.coderbot.iris.api.v0.IrisApi");
        if (iris != null) {
            return iris;
        }

        ShadowProbe optiFine = resolveOptiFine();
        return optiFine != null ? optiFine : () -> false;
    }

    private static ShadowProbe resolveIrisApi(String className) {
        try {
            // With initialize set to false, the class is loaded without running its static
            // initializer just to probe for it. A missing class or a linkage failure means this
            // API is treated as absent.
            Class<?> apiClass = Class.forName(
                    className,
                    false,
                    ShaderpackRenderPhase.class.getClassLoader());
            Method getInstance = apiClass.getMethod("getInstance");
            // The API instance is fetched once here and captured, so each probe call only invokes
            // isRenderingShadowPass on it.
            Object api = getInstance.invoke(null);
            Method shadowPass = apiClass.getMethod("isRenderingShadowPass");
            return () -> invokeBoolean(shadowPass, api);
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return null;
        }
    }

    private static ShadowProbe resolveOptiFine() {
        try {
            Class<?> shaders = Class.forName(
                    "net.optifine.shaders.Shaders",
                    false,
                    ShaderpackRenderPhase.class.getClassLoader());
            Field shadowPass = shaders.getField("isShadowPass");
            // The static field is read again on every call, so the probe follows changes to its
            // value.
            return () -> readBoolean(shadowPass);
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return null;
        }
    }

    /**
     * Resolves a probe for the active shaderpack's name via Iris (current, then
     * legacy package); falls back to an empty name.
     */
    private static PackNameProbe resolvePackNameProbe() {
        for (String className : new String[] {
                "net.irisshaders.iris.Iris",
                "net.coderbot.iris.Iris"
        }) {
            try {
                Class<?> iris = Class.forName(
                        className,
                        false,
                        ShaderpackRenderPhase.class.getClassLoader());
                Method currentPackName = iris.getMethod("getCurrentPackName");
                return () -> invokeString(currentPackName);
            } catch (ReflectiveOperationException | LinkageError ignored) {
            }
        }
        return () -> "";
    }

    private static boolean invokeBoolean(Method method, Object receiver) {
        try {
            // Boolean.TRUE.equals turns a null or non-Boolean result into false.
            return Boolean.TRUE.equals(method.invoke(receiver));
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return false;
        }
    }

    private static boolean readBoolean(Field field) {
        try {
            return field.getBoolean(null);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return false;
        }
    }

    private static String invokeString(Method method) {
        try {
            Object value = method.invoke(null);
            // A null or non-String result becomes "", which usesComplementary treats as no match.
            return value instanceof String string ? string : "";
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return "";
        }
    }

    @FunctionalInterface
    private interface PackNameProbe {
        String currentName();
    }
}
