// Stand-in for Minecraft's LevelRenderer: the level pass posts Forge's render stages around the sky, the
// entities (each drawn through its renderer, the local player skipped in first person) and the level's end.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import org.joml.Matrix4f;

import java.util.List;

public class LevelRenderer {
    public void renderLevel(PoseStack poseStack, float partialTick, long finishNanoTime, boolean renderBlockOutline,
                            Camera camera, GameRenderer gameRenderer, LightTexture lightTexture, Matrix4f projectionMatrix) {
        Minecraft minecraft = Minecraft.m_91087_();
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        boolean firstPerson = minecraft.f_91066_.m_92176_().m_90612_();
        postStage(RenderLevelStageEvent.Stage.AFTER_SKY, poseStack, projectionMatrix, partialTick, camera);
        Vec3 eye = camera.m_90583_();
        // Entities are placed at their current position and yaw with full light, not interpolated
        // by partialTick or lit from the level as in Minecraft.
        for (Entity entity : List.copyOf(minecraft.f_91073_.entities())) {
            if (entity == minecraft.f_91074_ && firstPerson) {
                continue;
            }
            minecraft.m_91290_().m_114384_(entity, entity.m_20185_() - eye.f_82479_, entity.m_20186_() - eye.f_82480_,
                    entity.m_20189_() - eye.f_82481_, entity.m_146908_(), partialTick, poseStack, buffers, 15728880);
        }
        buffers.m_109911_();
        postStage(RenderLevelStageEvent.Stage.AFTER_ENTITIES, poseStack, projectionMatrix, partialTick, camera);
        postStage(RenderLevelStageEvent.Stage.AFTER_LEVEL, poseStack, projectionMatrix, partialTick, camera);
    }

    private static void postStage(RenderLevelStageEvent.Stage stage, PoseStack poseStack, Matrix4f projection,
                                  float partialTick, Camera camera) {
        // The render tick is always 0 here; Forge passes the renderer's running tick count.
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, poseStack, projection, 0, partialTick, camera));
    }
}
