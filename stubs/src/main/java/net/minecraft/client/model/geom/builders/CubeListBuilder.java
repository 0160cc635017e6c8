// Stand-in for Minecraft's CubeListBuilder: the boxes a part is made of (kept, not drawn).
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

public class CubeListBuilder {
    private final List<float[]> boxes = new ArrayList<>();
    private int texU;
    private int texV;

    public static CubeListBuilder m_171558_() {
        return new CubeListBuilder();
    }

    public CubeListBuilder m_171514_(int u, int v) {
        texU = u;
        texV = v;
        return this;
    }

    public CubeListBuilder m_171481_(float x, float y, float z, float width, float height, float depth) {
        boxes.add(new float[] {x, y, z, width, height, depth, texU, texV});
        return this;
    }

    public List<float[]> boxes() {
        return boxes;
    }
}
