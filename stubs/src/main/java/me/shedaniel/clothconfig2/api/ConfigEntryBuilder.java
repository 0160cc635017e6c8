// Stand-in for Cloth Config's ConfigEntryBuilder: starts the field builders.
package me.shedaniel.clothconfig2.api;

import me.shedaniel.clothconfig2.impl.builders.FieldBuilder;
import net.minecraft.network.chat.Component;

public class ConfigEntryBuilder {
    public FieldBuilder<Boolean> startBooleanToggle(Component fieldName, boolean value) {
        return new FieldBuilder<>(fieldName, value);
    }

    public FieldBuilder<String> startStrField(Component fieldName, String value) {
        return new FieldBuilder<>(fieldName, value);
    }

    public FieldBuilder<Integer> startIntField(Component fieldName, int value) {
        return new FieldBuilder<>(fieldName, value);
    }

    public FieldBuilder<Integer> startIntSlider(Component fieldName, int value, int min, int max) {
        return new FieldBuilder<>(fieldName, Math.max(min, Math.min(max, value)));
    }

    public FieldBuilder<Integer> startAlphaColorField(Component fieldName, int value) {
        return new FieldBuilder<>(fieldName, value);
    }

    public FieldBuilder<Double> startDoubleField(Component fieldName, double value) {
        return new FieldBuilder<>(fieldName, value);
    }

    public <E extends Enum<?>> FieldBuilder<E> startEnumSelector(Component fieldName, Class<E> type, E value) {
        return new FieldBuilder<>(fieldName, value);
    }
}
