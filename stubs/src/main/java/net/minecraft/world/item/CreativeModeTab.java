// Stand-in for Minecraft's CreativeModeTab: a title, an icon and the items it lists.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * Display items are regenerated on every call with empty parameters, whereas Minecraft fills them
 * once when the tab's contents are built and returns the stored list. The icon supplier also runs
 * on every call, where Minecraft caches the first icon.
 */
public class CreativeModeTab {
    private final Component title;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;

    private CreativeModeTab(Builder builder) {
        this.title = builder.title;
        this.iconGenerator = builder.iconGenerator;
        this.displayItemsGenerator = builder.displayItemsGenerator;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Component m_40786_() {
        return title;
    }

    public ItemStack m_40787_() {
        return iconGenerator.get();
    }

    /** The items the tab shows, in the order its generator adds them. */
    public List<ItemStack> m_260957_() {
        List<ItemStack> items = new ArrayList<>();
        if (displayItemsGenerator != null) {
            displayItemsGenerator.m_257865_(new ItemDisplayParameters(), stack -> items.add(stack));
        }
        return items;
    }

    public static class Builder {
        private Component title = Component.m_237119_();
        private Supplier<ItemStack> iconGenerator = () -> ItemStack.f_41583_;
        private DisplayItemsGenerator displayItemsGenerator;

        public Builder m_257941_(Component title) {
            this.title = title;
            return this;
        }

        public Builder m_257737_(Supplier<ItemStack> icon) {
            this.iconGenerator = icon;
            return this;
        }

        public Builder m_257501_(DisplayItemsGenerator generator) {
            this.displayItemsGenerator = generator;
            return this;
        }

        public CreativeModeTab m_257652_() {
            return new CreativeModeTab(this);
        }
    }

    public record ItemDisplayParameters() {
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void m_257865_(ItemDisplayParameters parameters, Output output);
    }

    @FunctionalInterface
    public interface Output {
        void m_246342_(ItemStack stack);

        default void m_246326_(ItemLike item) {
            m_246342_(new ItemStack(item.m_5456_()));
        }
    }
}
