/*
 * Resets the static Forge config values of seven config classes to their defaults, then refreshes
 * the server config's cached values and reports the outcome. resetAllRegisteredConfigs calls
 * resetConfigClass once per class, adds up how many values were set and collects error messages
 * instead of stopping at the first failure. For each static ConfigValue field, resetConfigClass
 * reads the default from a static sibling field named DEFAULT_ plus the field's name. It then
 * saves the class's config once, through the last value it reset.
 */
package io.github.zenritor.crysismod.config;

import io.github.zenritor.crysismod.client.minimap.config.NanoMinimapClientConfig;
import io.github.zenritor.crysismod.client.nanogeo.NanoGeoClientConfig;
import io.github.zenritor.crysismod.client.nanovision.NanovisionConfig;
import io.github.zenritor.crysismod.nanosuit.config.NanosuitArmorIdentityConfig;
import io.github.zenritor.crysismod.nanosuit.config.NanosuitClientConfig;
import io.github.zenritor.crysismod.nanosuit.config.NanosuitServerConfig;
import io.github.zenritor.crysismod.nanovisor.config.NanoVisorClientConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

public final class CrysisModConfigDefaults {

    private CrysisModConfigDefaults() {
    }

    public static ResetResult resetAllRegisteredConfigs() {
        List<String> errors = new ArrayList<>();
        int resetValues = 0;

        resetValues += resetConfigClass(NanosuitClientConfig.class, errors);
        resetValues += resetConfigClass(NanoVisorClientConfig.class, errors);
        resetValues += resetConfigClass(NanovisionConfig.class, errors);
        resetValues += resetConfigClass(NanoMinimapClientConfig.class, errors);
        resetValues += resetConfigClass(NanoGeoClientConfig.class, errors);
        resetValues += resetConfigClass(NanosuitArmorIdentityConfig.class, errors);
        resetValues += resetConfigClass(NanosuitServerConfig.class, errors);

        // Runs only after every class, NanosuitServerConfig included, has had its values set, so
        // the cached values are refreshed from the new defaults.
        NanosuitServerConfig.resetCachedValuesToDefaults();

        // List.copyOf hands the caller an unmodifiable snapshot of the collected messages.
        return new ResetResult(resetValues, List.copyOf(errors));
    }

    private static int resetConfigClass(Class<?> configClass, List<String> errors) {
        int resetValues = 0;
        // Holds the last value that was reset. Saving one ConfigValue writes the config it belongs
        // to, so one save per class is enough.
        ForgeConfigSpec.ConfigValue<?> saveAnchor = null;

        for (Field field : configClass.getDeclaredFields()) {
            // Instance fields are skipped because field.get(null) below only works on static
            // fields.
            if (!Modifier.isStatic(field.getModifiers())) {
                continue;
            }

            try {
                field.setAccessible(true);
                Object value = field.get(null);
                if (value instanceof ForgeConfigSpec.ConfigValue<?> configValue) {
                    // For a field named SPEED this looks up DEFAULT_SPEED. If no such field
                    // exists, NoSuchFieldException is swallowed below, and the value is left as it
                    // is and not counted.
                    Field defaultField = configClass.getDeclaredField("DEFAULT_" + field.getName());
                    defaultField.setAccessible(true);
                    @SuppressWarnings({"rawtypes", "unchecked"})
                    ForgeConfigSpec.ConfigValue rawValue = (ForgeConfigSpec.ConfigValue) configValue;
                    // The raw cast lets the Object read from the default field be passed to set
                    // without a generic type check.
                    rawValue.set(defaultField.get(null));
                    saveAnchor = configValue;
                    resetValues++;
                }
            } catch (NoSuchFieldException ignored) {
            } catch (RuntimeException | ReflectiveOperationException exception) {
                // Any other failure is recorded as "Class.field: message", and the loop moves on
                // to the next field.
                errors.add(configClass.getSimpleName() + "." + field.getName() + ": " + exception.getMessage());
            }
        }

        // Nothing is saved for a class where no value was reset. A failed save is recorded but
        // does not undo the count.
        if (saveAnchor != null) {
            try {
                saveAnchor.save();
            } catch (RuntimeException exception) {
                errors.add(configClass.getSimpleName() + ": save failed: " + exception.getMessage());
            }
        }

        return resetValues;
    }

    /**
     * resetValues counts values set in memory, even for classes whose save failed. success is true
     * only when no message was collected.
     */
    public record ResetResult(int resetValues, List<String> errors) {
        public boolean success() {
            return errors.isEmpty();
        }
    }
}
