// Stand-in for Minecraft's BlockPos.
package net.minecraft.core;

public class BlockPos extends Vec3i {
    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public BlockPos m_7494_() {
        return new BlockPos(getX(), getY() + 1, getZ());
    }

    public BlockPos m_7495_() {
        return new BlockPos(getX(), getY() - 1, getZ());
    }

    public BlockPos m_7918_(int dx, int dy, int dz) {
        return new BlockPos(getX() + dx, getY() + dy, getZ() + dz);
    }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
            this(0, 0, 0);
        }

        public MutableBlockPos(int x, int y, int z) {
            super(x, y, z);
        }

        public MutableBlockPos m_122178_(int x, int y, int z) {
            setCoordinates(x, y, z);
            return this;
        }

        public BlockPos m_7949_() {
            return new BlockPos(getX(), getY(), getZ());
        }
    }
}
