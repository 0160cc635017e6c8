// Stand-in for Minecraft's TextureManager: the registered textures by id.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

import java.util.HashMap;
import java.util.Map;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();

    public void m_118495_(ResourceLocation location, AbstractTexture texture) {
        AbstractTexture previous = byPath.put(location, texture);
        if (previous != null && previous != texture) {
            previous.close();
        }
    }

    /** The texture registered at this location; an unknown location gets a plain texture registered, as loading one would. */
    public AbstractTexture m_118506_(ResourceLocation location) {
        return byPath.computeIfAbsent(location, key -> new AbstractTexture() {
        });
    }

    public AbstractTexture getTexture(ResourceLocation location) {
        return m_118506_(location);
    }

    public AbstractTexture m_174786_(ResourceLocation location, AbstractTexture fallback) {
        return byPath.getOrDefault(location, fallback);
    }

    public void m_118513_(ResourceLocation location) {
        AbstractTexture texture = byPath.remove(location);
        if (texture != null) {
            texture.close();
        }
    }

    public void m_174784_(ResourceLocation location) {
    }

    public boolean contains(ResourceLocation location) {
        return byPath.containsKey(location);
    }
}
