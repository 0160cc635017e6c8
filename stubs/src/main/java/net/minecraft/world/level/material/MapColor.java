// Stand-in for Minecraft's MapColor: the colour a block shows on maps.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor f_283808_ = new MapColor(0, 0);
    public static final MapColor GRASS = new MapColor(1, 0x7FB238);
    public static final MapColor SAND = new MapColor(2, 0xF7E9A3);
    public static final MapColor WATER = new MapColor(12, 0x4040FF);
    public static final MapColor STONE = new MapColor(11, 0x707070);
    public static final MapColor DIRT = new MapColor(10, 0x976D4D);
    public static final MapColor PLANT = new MapColor(7, 0x007C00);
    public static final MapColor SNOW = new MapColor(8, 0xFFFFFF);

    public final int f_283805_;
    public final int f_283871_;

    /**
     * There is no range check and no lookup table here; Minecraft's constructor rejects ids
     * outside 0 to 63 and indexes each colour by id.
     */
    public MapColor(int id, int col) {
        this.f_283805_ = id;
        this.f_283871_ = col;
    }
}
