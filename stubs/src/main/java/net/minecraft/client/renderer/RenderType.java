// Stand-in for Minecraft's RenderType: a named render state; the factories give one per texture.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public abstract class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> CACHE = new ConcurrentHashMap<>();
    private final int bufferSize;

    public RenderType(String name, Object format, Object mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.bufferSize = bufferSize;
    }

    private static RenderType named(String name) {
        return CACHE.computeIfAbsent(name, n -> new RenderType(n, null, null, 256, false, false, () -> {
        }, () -> {
        }) {
        });
    }

    public int m_110507_() {
        return bufferSize;
    }

    public Optional<RenderType> m_7280_() {
        return Optional.empty();
    }

    public static RenderType m_110458_(ResourceLocation texture) {
        return named("entity_cutout_no_cull:" + texture);
    }

    public static RenderType m_110446_(ResourceLocation texture) {
        return named("entity_cutout:" + texture);
    }

    public static RenderType m_110473_(ResourceLocation texture) {
        return named("entity_translucent:" + texture);
    }

    public static RenderType m_110452_(ResourceLocation texture) {
        return named("entity_cutout_no_cull_z_offset:" + texture);
    }

    public static RenderType m_110431_(ResourceLocation texture) {
        return named("armor_cutout_no_cull:" + texture);
    }

    public static RenderType m_110436_(ResourceLocation texture, float u, float v) {
        return named("energy_swirl:" + texture);
    }

    public static RenderType m_110504_() {
        return named("lines");
    }

    public static RenderType m_110451_() {
        return named("solid");
    }

    public static RenderType m_110463_() {
        return named("cutout");
    }
}
