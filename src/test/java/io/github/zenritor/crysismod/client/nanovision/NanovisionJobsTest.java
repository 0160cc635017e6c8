package io.github.zenritor.crysismod.client.nanovision;

import static io.github.zenritor.crysismod.client.ClientTestHost.clientPlayer;
import static io.github.zenritor.crysismod.client.ClientTestHost.clientTick;
import static io.github.zenritor.crysismod.client.ClientTestHost.frame;
import static io.github.zenritor.crysismod.client.ClientTestHost.serverPlayer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.zenritor.crysismod.client.ClientTestHost;
import io.github.zenritor.crysismod.nanovision.server.NanovisionServerState;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class NanovisionJobsTest {
    @BeforeEach
    void suitOnNanovisionOff() {
        ClientTestHost.start();
        ClientTestHost.wearSuit(true);
        ClientTestHost.energy(clientPlayer()).setEnergy(100.0F);
        ClientTestHost.energy(serverPlayer()).setEnergy(100.0F);
        NanovisionConfig.setThermalVisualPreset(ThermalVisualPreset.CLASSIC);
    }

    @AfterEach
    void nanovisionOff() {
        // Logout turns nanovision off and frees the post chain, as leaving the world does.
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(clientPlayer()));
        clientTick();
    }

    static List<String> press(String mapping) {
        KeyMapping.byName(mapping).press();
        List<String> delivered = new ArrayList<>(clientTick());
        KeyMapping.byName(mapping).setDown(false);
        return delivered;
    }

    @Test
    void toggleKeyTurnsNanovisionOnWithServerStateNightVisionOverlayAndSound() {
        Minecraft.m_91087_().m_91106_().drainPlayed();
        List<String> delivered = press("key.crysismod.toggle_nanovision");
        assertTrue(NanovisionController.isActive());
        assertTrue(delivered.stream().anyMatch(line -> line.contains("SetNanovisionActivePacket")), delivered.toString());
        assertTrue(NanovisionServerState.isActive(serverPlayer()));
        assertTrue(clientPlayer().m_21124_(MobEffects.f_19611_) != null, "night vision on the client");
        assertFalse(Minecraft.m_91087_().m_91106_().drainPlayed().isEmpty(), "activation sound");
        assertTrue(frame().texts().stream().anyMatch(text -> text.toLowerCase().contains("nanovision")), "activation overlay");

        press("key.crysismod.toggle_nanovision");
        assertFalse(NanovisionController.isActive());
        assertFalse(NanovisionServerState.isActive(serverPlayer()));
        assertTrue(clientPlayer().m_21124_(MobEffects.f_19611_) == null);
    }

    @Test
    void levelFrameMarksTheMobsInViewAndRunsTheClassicChainWithThePresetUniforms() {
        ClientTestHost.spawn(EntityType.f_20501_, clientPlayer().m_20185_(), clientPlayer().m_20186_(), clientPlayer().m_20189_() + 4.0D);
        press("key.crysismod.toggle_nanovision");
        int chainsBefore = PostChain.created().size();
        frame();
        assertEquals(chainsBefore + 1, PostChain.created().size());
        PostChain chain = PostChain.created().get(PostChain.created().size() - 1);
        assertEquals("crysismod:shaders/post/nanovision_post.json", chain.m_110022_());
        List<String> passes = chain.passes().stream().map(PostPass::m_110064_).toList();
        assertTrue(passes.contains("crysismod:nanovision_composite"), passes.toString());
        assertTrue(chain.passes().stream().allMatch(pass -> pass.processedCount() == 1), "every pass ran once");
        PostPass composite = chain.passes().stream().filter(p -> p.m_110064_().equals("crysismod:nanovision_composite")).findFirst().orElseThrow();
        assertEquals((float) NanovisionConfig.thermalHotBlockOpacity(), composite.m_110074_().m_108952_("HotBlockOpacity").floatValues()[0], 1.0E-6F);
        assertTrue(io.github.zenritor.crysismod.client.nanovision.thermal.ThermalMarkerRenderTarget.hasSourcesRenderedThisFrame(),
                "the zombie's marker was drawn");
    }
}
