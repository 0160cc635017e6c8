// Stand-in for Forge's ForgeConfigSpec: a builder of typed values with defaults and ranges, backed by a
// night-config file once ModConfig loads it; reading a value before that throws IllegalStateException.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class ForgeConfigSpec {
    private final Map<List<String>, ConfigValue<?>> values;
    private CommentedConfig config;

    private ForgeConfigSpec(Map<List<String>, ConfigValue<?>> values) {
        this.values = values;
        for (ConfigValue<?> value : values.values()) {
            value.spec = this;
        }
    }

    public boolean isLoaded() {
        return config != null;
    }

    /** Binds the spec to its file's contents, filling in and correcting what is missing or out of range. */
    public void setConfig(CommentedConfig config) {
        // Unlike Forge, this stub does not save a corrected file and does not clear the values'
        // caches on rebinding, so a value read earlier keeps its old cached result.
        this.config = config;
        if (config != null) {
            correct(config);
        }
    }

    public CommentedConfig getConfig() {
        return config;
    }

    /** Returns how many entries were added or corrected. */
    public int correct(CommentedConfig target) {
        int corrected = 0;
        for (Map.Entry<List<String>, ConfigValue<?>> entry : values.entrySet()) {
            ConfigValue<?> value = entry.getValue();
            Object raw = target.get(entry.getKey());
            Object fixed = value.correct(raw);
            if (raw == null || !fixed.equals(raw)) {
                target.set(entry.getKey(), fixed);
                corrected++;
            }
            if (value.comment != null) {
                target.setComment(entry.getKey(), value.comment);
            }
        }
        return corrected;
    }

    public void save() {
        if (config instanceof CommentedFileConfig fileConfig) {
            fileConfig.save();
        }
    }

    public Map<List<String>, ConfigValue<?>> getValues() {
        return values;
    }

    public static class Builder {
        private final Map<List<String>, ConfigValue<?>> values = new LinkedHashMap<>();
        private final List<String> currentPath = new ArrayList<>();
        private String pendingComment;

        public Builder comment(String... comment) {
            pendingComment = String.join("\n", comment);
            return this;
        }

        public Builder translation(String key) {
            // The key is ignored in this stub, while Forge records it for the config screen.
            return this;
        }

        public Builder worldRestart() {
            // Nothing is recorded in this stub, while Forge marks the next value as needing a
            // world restart.
            return this;
        }

        public Builder push(String path) {
            currentPath.addAll(split(path));
            return this;
        }

        public Builder push(List<String> path) {
            currentPath.addAll(path);
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            if (count > currentPath.size()) {
                throw new IllegalArgumentException("Attempted to pop " + count + " elements when only " + currentPath.size() + " exist");
            }
            for (int i = 0; i < count; i++) {
                currentPath.remove(currentPath.size() - 1);
            }
            return this;
        }

        private <V extends ConfigValue<?>> V add(String path, V value) {
            List<String> fullPath = new ArrayList<>(currentPath);
            fullPath.addAll(split(path));
            if (values.containsKey(fullPath)) {
                throw new IllegalArgumentException("Config value " + String.join(".", fullPath) + " defined twice");
            }
            value.path = List.copyOf(fullPath);
            value.comment = pendingComment;
            pendingComment = null;
            values.put(value.path, value);
            return value;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return add(path, new ConfigValue<>(defaultValue, raw -> raw != null && defaultValue.getClass().isInstance(raw)));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) {
            return add(path, new ConfigValue<>(defaultValue, validator));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(path, new BooleanValue(defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(path, new IntValue(defaultValue, min, max));
        }

        public LongValue defineInRange(String path, long defaultValue, long min, long max) {
            return add(path, new LongValue(defaultValue, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(path, new DoubleValue(defaultValue, min, max));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String path, E defaultValue) {
            return add(path, new EnumValue<>(defaultValue));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return defineListAllowEmpty(path, defaultValue, elementValidator);
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return add(path, new ConfigValue<List<? extends T>>(defaultValue,
                    raw -> raw instanceof List<?> list && list.stream().allMatch(elementValidator)));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(new LinkedHashMap<>(values));
        }

        private static List<String> split(String path) {
            return Arrays.asList(path.split("\\."));
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final T defaultValue;
        private final Predicate<Object> validator;
        List<String> path;
        String comment;
        ForgeConfigSpec spec;
        private T cached;

        ConfigValue(T defaultValue, Predicate<Object> validator) {
            this.defaultValue = defaultValue;
            this.validator = validator;
        }

        public List<String> getPath() {
            return path;
        }

        public T getDefault() {
            return defaultValue;
        }

        /** The stored value corrected into this value's type and range, or the default. */
        Object correct(Object raw) {
            return validator.test(raw) ? raw : defaultValue;
        }

        @Override
        public T get() {
            if (spec == null || spec.config == null) {
                throw new IllegalStateException("Cannot get config value before config is loaded: " + String.join(".", path));
            }
            if (cached == null) {
                cached = convert(spec.config.get(path));
            }
            return cached;
        }

        @SuppressWarnings("unchecked")
        T convert(Object raw) {
            return raw == null ? defaultValue : (T) raw;
        }

        public void set(T value) {
            if (spec == null || spec.config == null) {
                throw new IllegalStateException("Cannot set config value before config is loaded: " + String.join(".", path));
            }
            spec.config.set(path, store(value));
            cached = null;
        }

        Object store(T value) {
            return value;
        }

        public void save() {
            if (spec == null || spec.config == null) {
                throw new IllegalStateException("Cannot save config value before config is loaded: " + String.join(".", path));
            }
            spec.save();
        }

        public void clearCache() {
            cached = null;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) {
            super(defaultValue, raw -> raw instanceof Boolean);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(int defaultValue, int min, int max) {
            super(defaultValue, raw -> raw instanceof Number n && n.doubleValue() == n.intValue() && n.intValue() >= min && n.intValue() <= max);
        }

        @Override
        Object correct(Object raw) {
            Object checked = super.correct(raw);
            return checked instanceof Number n ? n.intValue() : checked;
        }

        @Override
        Integer convert(Object raw) {
            return raw instanceof Number n ? n.intValue() : getDefault();
        }
    }

    public static class LongValue extends ConfigValue<Long> {
        LongValue(long defaultValue, long min, long max) {
            super(defaultValue, raw -> raw instanceof Number n && n.longValue() >= min && n.longValue() <= max);
        }

        @Override
        Object correct(Object raw) {
            Object checked = super.correct(raw);
            return checked instanceof Number n ? n.longValue() : checked;
        }

        @Override
        Long convert(Object raw) {
            return raw instanceof Number n ? n.longValue() : getDefault();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(double defaultValue, double min, double max) {
            super(defaultValue, raw -> raw instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max);
        }

        @Override
        Object correct(Object raw) {
            Object checked = super.correct(raw);
            return checked instanceof Number n ? n.doubleValue() : checked;
        }

        @Override
        Double convert(Object raw) {
            return raw instanceof Number n ? n.doubleValue() : getDefault();
        }
    }

    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        EnumValue(E defaultValue) {
            super(defaultValue, raw -> raw != null && Arrays.stream(defaultValue.getDeclaringClass().getEnumConstants())
                    .anyMatch(constant -> constant.name().equalsIgnoreCase(raw.toString())));
        }

        @Override
        Object correct(Object raw) {
            Object checked = super.correct(raw);
            return checked instanceof Enum<?> e ? e.name() : checked.toString().toUpperCase(java.util.Locale.ROOT);
        }

        @Override
        E convert(Object raw) {
            if (raw == null) {
                return getDefault();
            }
            for (E constant : getDefault().getDeclaringClass().getEnumConstants()) {
                if (constant.name().equalsIgnoreCase(raw.toString())) {
                    return constant;
                }
            }
            return getDefault();
        }

        @Override
        Object store(E value) {
            return value.name();
        }
    }
}
