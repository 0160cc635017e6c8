/*
 * Reports whether an Iris shader pack is in use, and the pack's name, using reflection so there is
 * no compile-time dependency. On the first call to enabled() or name(), two Iris API package names
 * are tried in order, and the first that loads is wrapped in a cached Probe. If neither loads, a
 * fallback probe reports "disabled" and an unavailable message. Resolution uses double-checked
 * locking, so the lookup runs once.
 */
package io.github.zenritor.crysisscopeadspatch.debug;

import java.lang.reflect.Method;

final class ShaderpackStatus {
    /**
     * Volatile, so a thread that sees true skips the lock and also sees the probe written before
     * the flag was set.
     */
    private static volatile boolean resolved;
    /**
     * This placeholder is replaced before any caller reads it, because both accessors call resolve
     * first. The field is written only inside the synchronized block.
     */
    private static Probe probe = new Probe() {
        @Override
        public boolean enabled() {
            return false;
        }

        @Override
        public String name() {
            return "unknown";
        }
    };

    private ShaderpackStatus() {
    }

    static boolean enabled() {
        resolve();
        return probe.enabled();
    }

    static String name() {
        resolve();
        String name = probe.name();
        // A null or blank name from the probe is reported as "unknown".
        return name == null || name.isBlank() ? "unknown" : name;
    }

    private static void resolve() {
        if (resolved) {
            return;
        }
        synchronized (ShaderpackStatus.class) {
            if (!resolved) {
                probe = resolveIris();
                resolved = true;
            }
        }
    }

    private static Probe resolveIris() {
        for (String apiName : new String[] {
            "net.irisshaders.iris.api.v0.IrisApi",
            "net.coderbot.iris.api.v0.IrisApi"
        }) {
            try {
                // Passing false loads the class without running its static initializers; the class
                // is only initialized later if getInstance is called.
                Class<?> apiClass = Class.forName(apiName, false, ShaderpackStatus.class.getClassLoader());
                Method getInstance = apiClass.getMethod("getInstance");
                Object api = getInstance.invoke(null);
                Method isShaderPackInUse = apiClass.getMethod("isShaderPackInUse");
                // Looked up separately from the API class. If it is null, the probe can still
                // report enabled state, and name() falls back to a state description.
                Method packName = findPackNameMethod(apiName);
                return new Probe() {
                    @Override
                    public boolean enabled() {
                        try {
                            // Boolean.TRUE.equals treats a null or non-Boolean result as false.
                            // Reflection or runtime failures also yield false instead of
                            // propagating.
                            return Boolean.TRUE.equals(isShaderPackInUse.invoke(api));
                        } catch (ReflectiveOperationException | RuntimeException ignored) {
                            return false;
                        }
                    }

                    @Override
                    public String name() {
                        if (packName == null) {
                            return enabled() ? "enabled (name unavailable)" : "disabled";
                        }
                        try {
                            // Invoked with a null receiver, so the method must be static. An
                            // instance method would throw here, and name() would return "unknown".
                            Object value = packName.invoke(null);
                            return value instanceof String string ? string : "unknown";
                        } catch (ReflectiveOperationException | RuntimeException ignored) {
                            return "unknown";
                        }
                    }
                };
            } catch (ReflectiveOperationException | LinkageError ignored) {
                // This API variant is absent; try the next one.
            }
        }
        return new Probe() {
            @Override
            public boolean enabled() {
                return false;
            }

            @Override
            public String name() {
                return "Iris/Oculus API unavailable";
            }
        };
    }

    private static Method findPackNameMethod(String apiName) {
        // Pairs each API package with the Iris class from the same namespace, so the name lookup
        // matches whichever API was found.
        String irisName = apiName.startsWith("net.irisshaders")
            ? "net.irisshaders.iris.Iris"
            : "net.coderbot.iris.Iris";
        try {
            Class<?> iris = Class.forName(irisName, false, ShaderpackStatus.class.getClassLoader());
            return iris.getMethod("getCurrentPackName");
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return null;
        }
    }

    private interface Probe {
        boolean enabled();

        String name();
    }
}
