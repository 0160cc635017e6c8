package io.github.zenritor.crysismod.nanosuit.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import io.github.zenritor.crysismod.client.ClientTestHost;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.Test;

class PlayerHeadRenderHandlerTest {
    @Test
    void helmetHidesTheUpperPartsAndFullSuitWithInvisibilityCancelsTheRender() {
        ClientTestHost.start();
        LocalPlayer player = ClientTestHost.clientPlayer();
        PlayerRenderer renderer = new PlayerRenderer(false);
        PlayerModel<AbstractClientPlayer> model = renderer.m_7200_();

        ClientTestHost.wearSuit(true);
        assertFalse(MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(player, renderer, 0.0F, new PoseStack(), null, 0)));
        assertFalse(model.f_102808_.f_104207_ || model.f_102809_.f_104207_ || model.f_102810_.f_104207_
                || model.f_103378_.f_104207_ || model.f_102811_.f_104207_ || model.f_102812_.f_104207_
                || model.f_103374_.f_104207_ || model.f_103375_.f_104207_, "head, body, arms and their layers hidden");
        assertTrue(model.f_102813_.f_104207_ && model.f_102814_.f_104207_, "legs stay");
        MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Post(player, renderer, 0.0F, new PoseStack(), null, 0));
        assertTrue(model.f_102808_.f_104207_ && model.f_102810_.f_104207_ && model.f_103375_.f_104207_, "restored after the render");

        player.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 100));
        assertTrue(MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(player, renderer, 0.0F, new PoseStack(), null, 0)), "invisible in the full suit: not drawn");
        ClientTestHost.wearSuit(false);
        assertFalse(MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(player, renderer, 0.0F, new PoseStack(), null, 0)), "vanilla handles invisibility without the suit");
        assertTrue(model.f_102808_.f_104207_, "no helmet: the head shows");
        MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Post(player, renderer, 0.0F, new PoseStack(), null, 0));
        player.m_21195_(MobEffects.f_19609_);
    }
}
