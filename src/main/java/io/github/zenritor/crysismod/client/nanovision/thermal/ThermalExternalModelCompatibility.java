/*
 * Checks, through reflection, whether a model object counts as a custom model of the
 * entity_model_features mod, so that callers can fall back to full rendering. The check answers
 * false when the mod is not loaded. The interface and its method are looked up once, and the
 * result is cached across threads. Any lookup failure or invocation failure is treated as "not a
 * custom model".
 */
package io.github.zenritor.crysismod.client.nanovision.thermal;

import java.lang.reflect.Method;

import net.minecraftforge.fml.ModList;

final class ThermalExternalModelCompatibility {
    private static final String EMF_MOD_ID = "entity_model_features";
    private static final String EMF_MODEL_INTERFACE = "traben.entity_model_features.models.IEMFModel";
    /**
     * Double-checked locking: the volatile resolved flag is set only after emfAccess is stored, so
     * a reader that sees true also sees the stored access.
     */
    private static volatile boolean emfAccessResolved;
    private static volatile EmfAccess emfAccess;

    private ThermalExternalModelCompatibility() {
    }

    static boolean requiresFullRendererFallback(Object model) {
        if (model == null || !isEmfLoaded()) {
            return false;
        }

        EmfAccess access = emfAccess();
        return access != null && access.isCustomModel(model);
    }

    private static boolean isEmfLoaded() {
        try {
            // If the mod list is unavailable and throws, the mod is treated as absent.
            return ModList.get().isLoaded(EMF_MOD_ID);
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    private static EmfAccess emfAccess() {
        if (!emfAccessResolved) {
            synchronized (ThermalExternalModelCompatibility.class) {
                if (!emfAccessResolved) {
                    emfAccess = resolveEmfAccess();
                    emfAccessResolved = true;
                }
            }
        }
        return emfAccess;
    }

    private static EmfAccess resolveEmfAccess() {
        try {
            ClassLoader loader = ThermalExternalModelCompatibility.class.getClassLoader();
            // Loads the class without initialising it.
            Class<?> modelType = Class.forName(EMF_MODEL_INTERFACE, false, loader);
            Method isEmfModel = modelType.getMethod("emf$isEMFModel");
            return new EmfAccess(modelType, isEmfModel);
        } catch (ReflectiveOperationException | LinkageError ignored) {
            // A failed lookup is cached as null, so it is never retried and every later check
            // answers false.
            return null;
        }
    }

    private record EmfAccess(Class<?> modelType, Method isEmfModel) {
        private boolean isCustomModel(Object model) {
            if (!modelType.isInstance(model)) {
                return false;
            }

            try {
                // A null result or anything other than TRUE counts as false.
                return Boolean.TRUE.equals(isEmfModel.invoke(model));
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                return false;
            }
        }
    }
}
