/*
 * Follows ScopeDeferredCapture's static frame state through BufferBuilder.heldBuffers(), where
 * each kept capture segment counts as one. Each test calls beginFrame first to drop what an
 * earlier test left, then takes the count as its baseline, so every check is a difference from it.
 * One test covers part captures along a parent-to-child path; the other covers teeing ordinary
 * model draws between arming and the end of the scope model.
 */
package io.github.zenritor.crysisscopefix.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.tacz.guns.client.model.bedrock.BedrockPart;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

/**
 * The frame as CrysisThermalCaptureFixMixin drives it from the thermal item capture: beginFrame at
 * the capture's beginFrame, captures while the scope draws, flushDeferred after the capture's flush,
 * discard after its discardDeferred. Flushing captured segments draws through GL, which needs a
 * context; without one the tests follow what is kept through the buffers still held.
 */
class ScopeDeferredCaptureTest {
    /**
     * A render type under a test id, given to the captures that are expected to keep a buffer; the
     * capture handed null keeps none.
     */
    private static final RenderType THERMAL = RenderType.m_110473_(new ResourceLocation("crysismod", "thermal_test"));

    @Test
    void capturesAreHeldUntilTheFrameEndsAndNeverLeakIntoTheNext() {
        ScopeDeferredCapture.beginFrame();
        int held = BufferBuilder.heldBuffers();
        DrawnPart body = new DrawnPart();
        // Hidden on purpose, so the capture has to show it for the draw and hide it again
        // afterwards.
        body.visible = false;
        BedrockPart mount = new BedrockPart();
        // A parent offset of 16; the body's origin is expected at y 1.0, one sixteenth of it.
        mount.y = 16.0F;
        PoseStack pose = new PoseStack();

        // The path runs from parent to drawn part: mount only supplies its transform, and body is
        // the part rendered.
        ScopeDeferredCapture.captureThermal(pose, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, THERMAL, 0xF000F0, 0,
                List.of(mount, body));
        assertEquals(1, body.drawnVisible.size(), "only the last part of the path is drawn");
        assertTrue(body.drawnVisible.get(0), "a hidden part is drawn visible for the capture");
        assertFalse(body.visible, "and hidden again afterwards");
        assertEquals(1.0F, body.drawnAt.get(0).y, 1.0E-6F, "parents supply their transforms");
        assertTrue(pose.m_85851_(), "the caller's pose stack comes back balanced");
        ScopeDeferredCapture.captureThermal(pose, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, null, 0, 0, List.of(body));
        // Two captures ran but held rose by one: the THERMAL capture kept its buffer and the
        // null-type capture did not.
        assertEquals(held + 1, BufferBuilder.heldBuffers(), "a thermal capture without a render type keeps nothing");

        ScopeDeferredCapture.beginFrame();
        assertEquals(held, BufferBuilder.heldBuffers(), "a new frame releases what the last one left");
        // Nothing has been captured since the new frame, so the flush has nothing to draw and
        // returns false.
        assertFalse(ScopeDeferredCapture.flushDeferred(), "and finds nothing to composite");

        ScopeDeferredCapture.captureAperture(pose, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, THERMAL, 0, 0, List.of(body));
        ScopeDeferredCapture.captureThermal(pose, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, THERMAL, 0, 0, List.of(body));
        assertEquals(held + 2, BufferBuilder.heldBuffers());
        ScopeDeferredCapture.discard();
        assertEquals(held, BufferBuilder.heldBuffers(), "discard releases the frame's captures");
        assertFalse(ScopeDeferredCapture.flushDeferred());
    }

    @Test
    void ordinaryModelDrawsAreTeedOnlyWhileArmed() {
        ScopeDeferredCapture.beginFrame();
        int held = BufferBuilder.heldBuffers();
        // Never begun; the stub counts every ended vertex, which shows whether draws still reach
        // it through the tee.
        BufferBuilder physical = new BufferBuilder(256);
        assertSame(physical, ScopeDeferredCapture.wrapOrdinaryModelConsumer(physical), "nothing armed: unchanged");

        ScopeDeferredCapture.armOrdinaryModelCapture(THERMAL);
        ScopeDeferredCapture.armOrdinaryModelCapture(null);
        VertexConsumer teed = ScopeDeferredCapture.wrapOrdinaryModelConsumer(physical);
        assertNotSame(physical, teed, "a null type leaves the earlier one armed");
        // One vertex written through the tee must still reach the physical buffer underneath.
        teed.m_5483_(0, 0, 0).m_5752_();
        assertEquals(1, physical.vertexCount(), "the physical model still draws");
        // The return value is ignored: the call matters because it ends the segment that the first
        // wrap opened, which then counts as held.
        ScopeDeferredCapture.wrapOrdinaryModelConsumer(physical);
        assertEquals(held + 1, BufferBuilder.heldBuffers(), "the next wrap closes the previous segment");
        ScopeDeferredCapture.endScopeModelCapture();
        // Ending the scope closes the second wrap's open segment, bringing the total to two.
        assertEquals(held + 2, BufferBuilder.heldBuffers());
        assertSame(physical, ScopeDeferredCapture.wrapOrdinaryModelConsumer(physical), "ending the scope disarms");

        ScopeDeferredCapture.armOrdinaryModelCapture(THERMAL);
        ScopeDeferredCapture.wrapOrdinaryModelConsumer(physical);
        ScopeDeferredCapture.discard();
        assertEquals(held, BufferBuilder.heldBuffers(), "an unfinished capture is dropped with the rest");
        assertSame(physical, ScopeDeferredCapture.wrapOrdinaryModelConsumer(physical), "discard disarms too");
    }

    /** A TACZ part that notes its visibility and where the pose puts its origin each time it is drawn. */
    private static final class DrawnPart extends BedrockPart {
        final List<Boolean> drawnVisible = new ArrayList<>();
        final List<Vector3f> drawnAt = new ArrayList<>();

        @Override
        public void render(PoseStack poseStack, ItemDisplayContext displayContext, VertexConsumer consumer,
                           int packedLight, int packedOverlay) {
            drawnVisible.add(visible);
            // Applies the current pose matrix to the origin, giving where the part sits after its
            // parents' transforms.
            drawnAt.add(poseStack.m_85850_().m_252922_().transformPosition(new Vector3f()));
            consumer.m_5483_(0, 0, 0).m_5752_();
        }
    }
}
