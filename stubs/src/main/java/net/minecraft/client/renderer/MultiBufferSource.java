// Stand-in for Minecraft's MultiBufferSource: hands out a vertex consumer per render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType renderType);

    static BufferSource m_109898_(BufferBuilder builder) {
        return new BufferSource(builder, Map.of());
    }

    static BufferSource m_109900_(Map<RenderType, BufferBuilder> fixedBuffers, BufferBuilder builder) {
        return new BufferSource(builder, fixedBuffers);
    }

    class BufferSource implements MultiBufferSource {
        /** The batches ended with vertices since the last drainEnded, as render type=vertices. */
        private static final java.util.List<String> ENDED = new java.util.ArrayList<>();
        protected final BufferBuilder f_109904_;
        protected final Map<RenderType, BufferBuilder> f_109905_;
        private final Map<RenderType, BufferBuilder> open = new HashMap<>();

        protected BufferSource(BufferBuilder builder, Map<RenderType, BufferBuilder> fixedBuffers) {
            this.f_109904_ = builder;
            this.f_109905_ = fixedBuffers;
        }

        @Override
        public VertexConsumer m_6299_(RenderType renderType) {
            // Each non-fixed type gets its own fresh builder and stays open, unlike Minecraft,
            // which shares the one builder and ends the previous batch on switching type.
            BufferBuilder builder = open.computeIfAbsent(renderType, type -> f_109905_.getOrDefault(type, new BufferBuilder(256)));
            if (!builder.m_85732_()) {
                builder.m_166779_(renderType.m_173186_(), renderType.m_110508_());
            }
            return builder;
        }

        /** Ends the batch last handed out (here: every open one). */
        public void m_173043_() {
            m_109911_();
        }

        public void m_109911_() {
            for (RenderType type : java.util.List.copyOf(open.keySet())) {
                m_109912_(type);
            }
        }

        public void m_109912_(RenderType renderType) {
            BufferBuilder builder = open.remove(renderType);
            if (builder != null) {
                if (builder.vertexCount() > 0) {
                    ENDED.add(renderType + "=" + builder.vertexCount());
                }
                // Ending draws nothing: the batch is only counted into ENDED and released.
                builder.m_231175_().m_231200_();
            }
        }

        public static java.util.List<String> drainEnded() {
            java.util.List<String> ended = java.util.List.copyOf(ENDED);
            ENDED.clear();
            return ended;
        }
    }
}
