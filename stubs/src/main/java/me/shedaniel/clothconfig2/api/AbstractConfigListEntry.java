// Stand-in for Cloth Config's AbstractConfigListEntry: one entry of a config screen holding its edited value, its
// default and the consumer that saving hands the value to.
package me.shedaniel.clothconfig2.api;

import net.minecraft.network.chat.Component;

import java.util.function.Consumer;

public class AbstractConfigListEntry<T> {
    private final Component fieldName;
    private final T defaultValue;
    private final Consumer<T> saveConsumer;
    private T value;

    public AbstractConfigListEntry(Component fieldName, T value, T defaultValue, Consumer<T> saveConsumer) {
        this.fieldName = fieldName;
        this.value = value;
        this.defaultValue = defaultValue;
        this.saveConsumer = saveConsumer;
    }

    public Component getFieldName() {
        return fieldName;
    }

    public T getValue() {
        return value;
    }

    /** An edit in the screen. */
    public void setValue(T value) {
        this.value = value;
    }

    public T getDefaultValue() {
        return defaultValue;
    }

    public void save() {
        if (saveConsumer != null) {
            saveConsumer.accept(value);
        }
    }
}
