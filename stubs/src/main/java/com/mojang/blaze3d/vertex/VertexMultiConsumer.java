// Stand-in for Mojang's VertexMultiConsumer: one vertex consumer that hands every call on to several.
package com.mojang.blaze3d.vertex;

public final class VertexMultiConsumer {
    private VertexMultiConsumer() {
    }

    public static VertexConsumer m_86168_(VertexConsumer first, VertexConsumer second) {
        return new Multiple(new VertexConsumer[] {first, second});
    }

    public static VertexConsumer m_167063_(VertexConsumer... consumers) {
        // Minecraft throws when the same consumer is passed twice, but this stub keeps the
        // duplicate, so that consumer receives every call twice.
        return new Multiple(consumers.clone());
    }

    private record Multiple(VertexConsumer[] delegates) implements VertexConsumer {
        @Override
        public VertexConsumer m_5483_(double x, double y, double z) {
            for (VertexConsumer delegate : delegates) {
                delegate.m_5483_(x, y, z);
            }
            return this;
        }

        @Override
        public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
            for (VertexConsumer delegate : delegates) {
                delegate.m_6122_(red, green, blue, alpha);
            }
            return this;
        }

        @Override
        public VertexConsumer m_7421_(float u, float v) {
            for (VertexConsumer delegate : delegates) {
                delegate.m_7421_(u, v);
            }
            return this;
        }

        @Override
        public VertexConsumer m_7122_(int u, int v) {
            for (VertexConsumer delegate : delegates) {
                delegate.m_7122_(u, v);
            }
            return this;
        }

        @Override
        public VertexConsumer m_7120_(int u, int v) {
            for (VertexConsumer delegate : delegates) {
                delegate.m_7120_(u, v);
            }
            return this;
        }

        @Override
        public VertexConsumer m_5601_(float x, float y, float z) {
            for (VertexConsumer delegate : delegates) {
                delegate.m_5601_(x, y, z);
            }
            return this;
        }

        @Override
        public void m_5752_() {
            for (VertexConsumer delegate : delegates) {
                delegate.m_5752_();
            }
        }

        @Override
        public void m_5954_(float x, float y, float z, float red, float green, float blue, float alpha, float u, float v,
                            int overlay, int light, float normalX, float normalY, float normalZ) {
            for (VertexConsumer delegate : delegates) {
                delegate.m_5954_(x, y, z, red, green, blue, alpha, u, v, overlay, light, normalX, normalY, normalZ);
            }
        }
    }
}
