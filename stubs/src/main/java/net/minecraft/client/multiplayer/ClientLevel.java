// Stand-in for Minecraft's ClientLevel.
package net.minecraft.client.multiplayer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel() {
        super(true);
    }

    @Override
    public MinecraftServer m_7654_() {
        return null;
    }

    public Iterable<net.minecraft.world.entity.Entity> m_104735_() {
        return entities();
    }
}
