// Stand-in for Minecraft's ServerPlayer: the player as the server sees it; its effect changes reach its client player
// as the game's effect packets carry them.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkRegistry;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.f_8924_ = server;
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    public ServerLevel serverLevel() {
        return m_284548_();
    }

    @Override
    public boolean m_5833_() {
        // Always false here; Minecraft's server player reports true in spectator mode.
        return false;
    }

    @Override
    protected void m_142540_(MobEffectInstance instance, Entity source) {
        sendEffect(instance, false);
    }

    @Override
    protected void m_7285_(MobEffectInstance instance) {
        sendEffect(instance, true);
    }

    /** The effect packet, sent while connected: the client's own player gets the same effect, or loses it. */
    private void sendEffect(MobEffectInstance instance, boolean removed) {
        if (!NetworkRegistry.connectedPlayers().contains(this)) {
            return;
        }
        MobEffectInstance sent = new MobEffectInstance(instance.m_19544_(), instance.m_19557_(), instance.m_19564_(),
                instance.m_19571_(), instance.m_19572_(), instance.m_19575_());
        NetworkRegistry.enqueue(() -> {
            LocalPlayer client = Minecraft.m_91087_().f_91074_;
            if (client != null && client.m_20148_().equals(m_20148_())) {
                if (removed) {
                    client.m_21195_(sent.m_19544_());
                } else {
                    client.m_7292_(sent);
                }
                NetworkRegistry.recordDelivered("to client: " + (removed ? "ClientboundRemoveMobEffectPacket " : "ClientboundUpdateMobEffectPacket ")
                        + sent.m_19544_());
            }
        });
    }
}
