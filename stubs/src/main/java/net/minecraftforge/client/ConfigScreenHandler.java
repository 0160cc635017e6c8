// Stand-in for Forge's ConfigScreenHandler: the extension point through which a mod offers its config screen.
package net.minecraftforge.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import java.util.function.BiFunction;
import java.util.function.Function;

public final class ConfigScreenHandler {
    private ConfigScreenHandler() {
    }

    public record ConfigScreenFactory(BiFunction<Minecraft, Screen, Screen> screenFunction) {
        public ConfigScreenFactory(Function<Screen, Screen> screenFunction) {
            this((minecraft, parent) -> screenFunction.apply(parent));
        }
    }
}
