// Stand-in for Cloth Config's field builders (toggle, text, number, slider, colour, enum): one builder for every
// kind, holding the value, default, tooltip and save consumer until build().
package me.shedaniel.clothconfig2.impl.builders;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.network.chat.Component;

import java.util.function.Consumer;
import java.util.function.Function;

public class FieldBuilder<T> {
    private final Component fieldName;
    private final T value;
    private T defaultValue;
    private Consumer<T> saveConsumer;
    private Component[] tooltip = new Component[0];

    public FieldBuilder(Component fieldName, T value) {
        this.fieldName = fieldName;
        this.value = value;
        this.defaultValue = value;
    }

    public FieldBuilder<T> setDefaultValue(T defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public FieldBuilder<T> setTooltip(Component... tooltip) {
        this.tooltip = tooltip;
        return this;
    }

    public FieldBuilder<T> setSaveConsumer(Consumer<T> saveConsumer) {
        this.saveConsumer = saveConsumer;
        return this;
    }

    /**
     * Ignored in this stub, as are the text getter, alpha mode and enum names below; Cloth
     * Config's builders pass them on to the entries they build.
     */
    public FieldBuilder<T> setMin(T min) {
        return this;
    }

    public FieldBuilder<T> setMax(T max) {
        return this;
    }

    public FieldBuilder<T> setTextGetter(Function<T, Component> textGetter) {
        return this;
    }

    public FieldBuilder<T> setAlphaMode(boolean alphaMode) {
        return this;
    }

    @SuppressWarnings("rawtypes")
    public FieldBuilder<T> setEnumNameProvider(Function<Enum, Component> provider) {
        return this;
    }

    public AbstractConfigListEntry<T> build() {
        return new AbstractConfigListEntry<>(fieldName, value, defaultValue, saveConsumer);
    }
}
