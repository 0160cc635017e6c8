// Stand-in for Minecraft's ModelLayers.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public final class ModelLayers {
    public static final ModelLayerLocation f_171162_ = new ModelLayerLocation(new ResourceLocation("player"), "main");
    public static final ModelLayerLocation f_171164_ = new ModelLayerLocation(new ResourceLocation("player"), "outer_armor");
    public static final ModelLayerLocation f_171163_ = new ModelLayerLocation(new ResourceLocation("player"), "inner_armor");
    public static final ModelLayerLocation f_171166_ = new ModelLayerLocation(new ResourceLocation("player_slim"), "main");

    public static final ModelLayerLocation f_171178_ = new ModelLayerLocation(new ResourceLocation("sheep"), "fur");
    public static final ModelLayerLocation f_171242_ = new ModelLayerLocation(new ResourceLocation("slime"), "outer");

    private ModelLayers() {
    }
}
