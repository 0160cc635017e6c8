// Stand-in for Forge's RegisterShadersEvent: shaders built from the resource provider; the loaded callback runs at once.
package net.minecraftforge.client.event;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraftforge.eventbus.api.Event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class RegisterShadersEvent extends Event {
    private final ResourceProvider resourceProvider;
    private final List<ShaderInstance> shaders = new ArrayList<>();

    public RegisterShadersEvent(ResourceProvider resourceProvider) {
        this.resourceProvider = resourceProvider;
    }

    public ResourceProvider getResourceProvider() {
        return resourceProvider;
    }

    public void registerShader(ShaderInstance shader, Consumer<ShaderInstance> onLoaded) {
        shaders.add(shader);
        // Forge instead runs each onLoaded after all shaders of the reload are registered.
        onLoaded.accept(shader);
    }

    public List<ShaderInstance> shaders() {
        return List.copyOf(shaders);
    }
}
