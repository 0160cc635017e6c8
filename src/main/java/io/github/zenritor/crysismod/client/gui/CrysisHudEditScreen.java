/*
 * Full-screen editor for moving, scaling, resizing, rotating and fine-tuning the mod's HUD pieces;
 * it writes straight into their static client config getters and setters. Each EditableHudElement
 * adapts one config block. It recomputes its screen HudShape from live config on every call and
 * turns mouse or key deltas back into config units, so edits show on the next frame with no
 * separate apply step. A left press hit-tests the selected element's handles first, then element
 * bodies from the end of the list backwards, and snapshots the element's start position, size,
 * scale and shape. Drag events pass that snapshot plus the total mouse offset to dragFrom or
 * transformFrom, and any release clears it.
 */
package io.github.zenritor.crysismod.client.gui;

import io.github.zenritor.crysismod.client.minimap.NanoMinimapHudTransform;
import io.github.zenritor.crysismod.client.minimap.NanoMinimapViewport;
import io.github.zenritor.crysismod.client.minimap.config.NanoMinimapClientConfig;
import io.github.zenritor.crysismod.nanosuit.client.NanosuitHudOverlay;
import io.github.zenritor.crysismod.nanosuit.config.NanosuitClientConfig;
import io.github.zenritor.crysismod.nanovisor.client.NanoVisorHudOverlay;
import io.github.zenritor.crysismod.nanovisor.config.NanoVisorClientConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public final class CrysisHudEditScreen extends Screen {
    /**
     * Colour values passed straight to the fill and text calls: SELECTED marks the selected
     * element and primary panel text, IDLE marks the hovered element, and HANDLE colours active
     * handles and highlighted panel lines.
     */
    private static final int PANEL_BG = 0xB0101418;
    private static final int PANEL_BORDER = 0x802CD8FF;
    private static final int SELECTED = 0xFFEAFBFF;
    private static final int IDLE = 0xAA2CD8FF;
    private static final int CHILD = 0x8888E8FF;
    private static final int HANDLE = 0xFFFFE36E;
    /**
     * Side of the drawn handle square in pixels; detectHandle uses twice this value as a
     * half-width, so the clickable area is much larger than the drawn square.
     */
    private static final int HANDLE_SIZE = 4;
    /**
     * Grid step in pixels for snapped mouse drags, and the larger arrow-key nudge when the
     * m_96638_ check is true.
     */
    private static final int SNAP = 5;

    /**
     * Screen restored by m_7379_.
     */
    private final Screen parent;
    /**
     * List order matters: later entries are hit-tested and hovered first, and Tab cycles in this
     * order.
     */
    private final java.util.List<EditableHudElement> elements = new ArrayList<>();

    /**
     * Element that receives drags, wheel, keys and the panel readout; null only until m_7856_
     * picks the first element.
     */
    private EditableHudElement selected;
    /**
     * Drag snapshot, filled on a left press that hits something and cleared on release; all drag
     * math starts from these values plus the total mouse offset, so rounding never builds up
     * across drag events.
     */
    private boolean dragging;
    private TransformHandle activeHandle = TransformHandle.NONE;
    private double dragStartMouseX;
    private double dragStartMouseY;
    private int dragStartX;
    private int dragStartY;
    private int resizeStartW;
    private int resizeStartH;
    private double resizeStartScale;
    private HudShape resizeStartShape;
    /**
     * Index into selected.properties(); it is wrapped through clampPropertyIndex before use
     * because each element has a different property count, including none.
     */
    private int propertyIndex;
    /**
     * Recomputed every render from the mouse position; it never holds the selected element because
     * findBodyHover skips it.
     */
    private EditableHudElement hovered;

    /**
     * Only the parent screen is stored; the element list is built in m_7856_.
     */
    public CrysisHudEditScreen(Screen parent) {
        super(Component.m_237113_("Crysis Mod HUD Editor"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        // The list is rebuilt on every call, so element objects are recreated; the selection is
        // only defaulted when nothing is selected.
        rebuildElements();

        if (selected == null && !elements.isEmpty()) {
            selected = elements.get(0);
        }

        // Button rows sit at y 106 so they fall inside the panel drawn by drawPanel, which spans y
        // 10 to 128.
        this.m_142416_(Button.m_253074_(Component.m_237113_("Reset selected"), button -> {
            if (selected != null) {
                // Resets only the config values owned by that element; for the two Nanosuit
                // entries this also moves the other, since they share one config.
                selected.reset();
            }
        }).m_252987_(20, 106, 110, 20).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237113_("Reset all build"), button -> {
            // Writes every element's build defaults in one pass, matching the union of the
            // individual reset methods.
            resetAllToBuildDefaults();
        }).m_252987_(140, 106, 115, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Dims the whole screen before any outline is drawn.
        guiGraphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0x55000000);

        hovered = findBodyHover(mouseX, mouseY);

        // Only the selected and hovered elements get outlines; all others stay invisible, which
        // keeps stacked boxes readable.
        for (EditableHudElement element : elements) {
            HudShape shape = element.shape(this.f_96543_, this.f_96544_);
            if (element == selected) {
                drawShape(guiGraphics, shape, SELECTED);
                // Handles are drawn even when the element cannot be transformed, but in a grey
                // colour instead of HANDLE.
                drawTransformHandles(guiGraphics, shape, element.canTransformSize());
                guiGraphics.m_280056_(this.f_96547_, element.label(), shape.labelX(), shape.labelY(), SELECTED, false);
            } else if (element == hovered) {
                drawShape(guiGraphics, shape, IDLE);
                guiGraphics.m_280056_(this.f_96547_, element.label(), shape.labelX(), shape.labelY(), IDLE, false);
            }
        }

        // The panel is drawn after the outlines so it covers any that reach under it, and super
        // runs last so the buttons paint over the panel.
        drawPanel(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Widgets get the press first, so clicking a button never starts a drag or changes
        // selection.
        if (super.m_6375_(mouseX, mouseY, button)) {
            return true;
        }

        // Only button 0 selects and drags; other buttons fall through as unhandled.
        if (button != 0) {
            return false;
        }

        HitTarget hit = findTopmostTarget(mouseX, mouseY);
        // A click on empty space is consumed but keeps the current selection.
        if (hit == null) {
            return true;
        }

        selected = hit.element();
        // Re-wraps the shared index against the newly selected element's property count; for
        // example, index 3 becomes 1 on an element with two properties.
        propertyIndex = clampPropertyIndex(propertyIndex);

        // This shape is kept as the reference for handle scaling, since the live shape changes
        // while dragging.
        HudShape shape = selected.shape(this.f_96543_, this.f_96544_);
        dragging = true;
        activeHandle = hit.handle();
        dragStartMouseX = mouseX;
        dragStartMouseY = mouseY;
        dragStartX = selected.configX();
        dragStartY = selected.configY();
        // For non-resizable elements these fall back to the current shape size measured through
        // the default configWidth and configHeight.
        resizeStartW = selected.configWidth();
        resizeStartH = selected.configHeight();
        resizeStartScale = selected.scale();
        resizeStartShape = shape;

        return true;
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (dragging && selected != null && button == 0) {
            // Offset from the press point, not the per-event dragX/dragY; pressing at x 100 and
            // moving to 113 gives dx 13, and with snapping that becomes 15.
            int dx = (int) Math.round(mouseX - dragStartMouseX);
            int dy = (int) Math.round(mouseY - dragStartMouseY);

            if (this.m_96638_()) {
                dx = snap(dx);
                dy = snap(dy);
            }

            // A handle hit scales or resizes; a body hit moves. keepAspect comes from the m_96637_
            // check at each drag event, so it can be toggled mid-drag.
            if (activeHandle != TransformHandle.NONE) {
                selected.transformFrom(activeHandle, resizeStartShape,
                        dragStartX, dragStartY,
                        resizeStartW, resizeStartH, resizeStartScale,
                        dx, dy, this.m_96637_());
            } else {
                // Position moves are absolute from the snapshot, and each element converts the
                // screen offset into its own config units.
                selected.dragFrom(dragStartX, dragStartY, dx, dy);
            }
            return true;
        }

        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Clears the drag for any button release, not only button 0.
        dragging = false;
        activeHandle = TransformHandle.NONE;
        resizeStartShape = null;
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // With nothing selected the wheel is still consumed.
        if (selected == null) {
            return true;
        }

        // With the m_96637_ check true, each wheel event steps the current property by one step in
        // the sign of delta, whatever the delta magnitude.
        if (this.m_96637_()) {
            adjustSelectedProperty(delta > 0 ? 1 : -1);
            return true;
        }

        // Otherwise the scale moves by delta times the step; delta 1 adds 0.05, or 0.01 when the
        // m_96638_ check is true. Each element's setScale clamps the result.
        double step = this.m_96638_() ? 0.01 : 0.05;
        selected.addScale(delta * step);
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (selected != null) {
            // One pixel per key press, or SNAP pixels when the m_96638_ check is true.
            int step = this.m_96638_() ? SNAP : 1;

            if (keyCode == 262) { // RIGHT
                // Nudges go through dragFrom with the current config as the start, so they get the
                // same unit conversion as mouse drags; a TaCZ child at group scale 0.82 moves
                // round(5 / 0.82) = 6 local units per 5-pixel step.
                selected.dragFrom(selected.configX(), selected.configY(), step, 0);
                return true;
            }
            if (keyCode == 263) { // LEFT
                selected.dragFrom(selected.configX(), selected.configY(), -step, 0);
                return true;
            }
            if (keyCode == 264) { // DOWN
                selected.dragFrom(selected.configX(), selected.configY(), 0, step);
                return true;
            }
            if (keyCode == 265) { // UP
                selected.dragFrom(selected.configX(), selected.configY(), 0, -step);
                return true;
            }
            if (keyCode == 82) { // R
                // Only the TaCZ elements override rotateBy; for the others R is consumed and does
                // nothing.
                selected.rotateBy(this.m_96638_() ? -1.0 : 1.0);
                return true;
            }
            if (keyCode == 258) { // TAB
                // Wraps at both ends of the list, so Tab on the last element returns to the first.
                selectNext(this.m_96638_() ? -1 : 1);
                return true;
            }
            if (keyCode == 91) { // [
                // The index wraps rather than stops, so stepping back from the first property
                // lands on the last.
                propertyIndex = clampPropertyIndex(propertyIndex - 1);
                return true;
            }
            if (keyCode == 93) { // ]
                propertyIndex = clampPropertyIndex(propertyIndex + 1);
                return true;
            }
            if (keyCode == 44) { // ,
                adjustSelectedProperty(-1);
                return true;
            }
            if (keyCode == 46) { // .
                adjustSelectedProperty(1);
                return true;
            }
        }

        // Keys left unhandled here, and all keys when nothing is selected, go to the base screen.
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_7379_() {
        // Swaps the screen back to the parent instead of clearing it.
        f_96541_.m_91152_(parent);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Order sets hit priority: TaCZ children come after the group so they win inside the group
     * box, and the visor arrows come last so they sit on top of everything.
     */
    private void rebuildElements() {
        elements.clear();
        elements.add(new NanosuitEnergyElement());
        elements.add(new NanosuitModesElement());
        elements.add(new TaczGroupElement());
        elements.add(new TaczIconElement());
        elements.add(new TaczAmmoGunElement());
        elements.add(new TaczAmmoInvElement());
        elements.add(new MinimapElement());
        elements.add(new NanoVisorTextElement());
        elements.add(new NanoVisorArrowStartElement());
        elements.add(new NanoVisorArrowEndElement());
    }

    /**
     * Does not touch the element list or selection; shapes follow on the next frame because they
     * are read from config.
     */
    private static void resetAllToBuildDefaults() {
        NanosuitHudOverlay.setHudOffsetX(BuildDefaults.HUD_OFFSET_X);
        NanosuitHudOverlay.setHudOffsetY(BuildDefaults.HUD_OFFSET_Y);
        NanosuitHudOverlay.setHudScale((float) BuildDefaults.HUD_SCALE);

        NanosuitClientConfig.setTaczHudGroupOffsetX(BuildDefaults.TACZ_GROUP_OFFSET_X);
        NanosuitClientConfig.setTaczHudGroupOffsetY(BuildDefaults.TACZ_GROUP_OFFSET_Y);
        NanosuitClientConfig.setTaczHudGroupScaleX((float) BuildDefaults.TACZ_GROUP_SCALE_X);
        NanosuitClientConfig.setTaczHudGroupScaleY((float) BuildDefaults.TACZ_GROUP_SCALE_Y);
        NanosuitClientConfig.setTaczHudGroupRotation((float) BuildDefaults.TACZ_GROUP_ROTATION);
        NanosuitClientConfig.setTaczHudGroupVerticalSkewDown((float) BuildDefaults.TACZ_GROUP_VERTICAL_SKEW_DOWN);

        NanosuitClientConfig.setTaczHudIconOffsetX(BuildDefaults.TACZ_ICON_OFFSET_X);
        NanosuitClientConfig.setTaczHudIconOffsetY(BuildDefaults.TACZ_ICON_OFFSET_Y);
        NanosuitClientConfig.setTaczHudIconScale((float) BuildDefaults.TACZ_ICON_SCALE);

        NanosuitClientConfig.setTaczHudAmmoGunOffsetX(BuildDefaults.TACZ_AMMO_GUN_OFFSET_X);
        NanosuitClientConfig.setTaczHudAmmoGunOffsetY(BuildDefaults.TACZ_AMMO_GUN_OFFSET_Y);
        NanosuitClientConfig.setTaczHudAmmoGunScale((float) BuildDefaults.TACZ_AMMO_GUN_SCALE);

        NanosuitClientConfig.setTaczHudAmmoInvOffsetX(BuildDefaults.TACZ_AMMO_INV_OFFSET_X);
        NanosuitClientConfig.setTaczHudAmmoInvOffsetY(BuildDefaults.TACZ_AMMO_INV_OFFSET_Y);
        NanosuitClientConfig.setTaczHudAmmoInvScale((float) BuildDefaults.TACZ_AMMO_INV_SCALE);

        NanoMinimapClientConfig.setMinimapOffsetX(BuildDefaults.MINIMAP_OFFSET_X);
        NanoMinimapClientConfig.setMinimapOffsetY(BuildDefaults.MINIMAP_OFFSET_Y);
        NanoMinimapClientConfig.setMinimapWidth(BuildDefaults.MINIMAP_WIDTH);
        NanoMinimapClientConfig.setMinimapHeight(BuildDefaults.MINIMAP_HEIGHT);
        NanoMinimapClientConfig.setMinimapScale(BuildDefaults.MINIMAP_SCALE);
        NanoMinimapClientConfig.setMinimapOpacity(BuildDefaults.MINIMAP_OPACITY);
        NanoMinimapClientConfig.setMinimapPerspectiveRightSide(BuildDefaults.MINIMAP_PERSPECTIVE_RIGHT_SIDE);
        NanoMinimapClientConfig.setMinimapPerspectiveAxisX(BuildDefaults.MINIMAP_PERSPECTIVE_AXIS_X);
        NanoMinimapClientConfig.setMinimapPerspectiveAxisY(BuildDefaults.MINIMAP_PERSPECTIVE_AXIS_Y);
        NanoMinimapClientConfig.setMinimapEdgeArcTopBottom(BuildDefaults.MINIMAP_EDGE_ARC_TOP_BOTTOM);

        NanoVisorClientConfig.setHudOffsetX(BuildDefaults.NANOVISOR_HUD_OFFSET_X);
        NanoVisorClientConfig.setHudOffsetY(BuildDefaults.NANOVISOR_HUD_OFFSET_Y);
        NanoVisorClientConfig.setHudScale(BuildDefaults.NANOVISOR_HUD_SCALE);
        NanoVisorClientConfig.setHudOpacity(BuildDefaults.NANOVISOR_HUD_OPACITY);
        NanoVisorClientConfig.setVisorZoomArrowStartX(BuildDefaults.VISOR_ARROW_START_X);
        NanoVisorClientConfig.setVisorZoomArrowStartY(BuildDefaults.VISOR_ARROW_START_Y);
        NanoVisorClientConfig.setVisorZoomArrowEndX(BuildDefaults.VISOR_ARROW_END_X);
        NanoVisorClientConfig.setVisorZoomArrowEndY(BuildDefaults.VISOR_ARROW_END_Y);
        // Called once after both arrow endpoints are written, as the single-element resets do.
        NanoVisorHudOverlay.resetArrowInterpolation();
    }

    /**
     * Three passes in priority order: handles of the selected element, bodies of the other
     * elements from last to first, then the selected element's own body.
     */
    private HitTarget findTopmostTarget(double mouseX, double mouseY) {
        // Handles come first so a handle that overlaps another element still grabs the handle.
        if (selected != null) {
            HudShape shape = selected.shape(this.f_96543_, this.f_96544_);
            TransformHandle handle = detectHandle(shape, mouseX, mouseY, selected.canTransformSize());
            if (handle != TransformHandle.NONE) {
                return new HitTarget(selected, handle);
            }
        }

        for (int i = elements.size() - 1; i >= 0; i--) {
            EditableHudElement element = elements.get(i);
            // Skipping the selected element here lets a click on an overlap switch to the element
            // beneath, instead of keeping the selection forever.
            if (element == selected) {
                continue;
            }

            HudShape shape = element.shape(this.f_96543_, this.f_96544_);
            if (shape.contains(mouseX, mouseY)) {
                return new HitTarget(element, TransformHandle.NONE);
            }
        }

        // The selected body is hit only when no other element contains the point, so it can still
        // be moved where nothing overlaps.
        if (selected != null && selected.shape(this.f_96543_, this.f_96544_).contains(mouseX, mouseY)) {
            return new HitTarget(selected, TransformHandle.NONE);
        }

        // Null means the press hit nothing; the caller then leaves the selection as it is.
        return null;
    }

    /**
     * Same order and selection skip as the second pass of findTopmostTarget, so the hover outline
     * shows which element a click would select.
     */
    private EditableHudElement findBodyHover(double mouseX, double mouseY) {
        for (int i = elements.size() - 1; i >= 0; i--) {
            EditableHudElement element = elements.get(i);
            if (element == selected) {
                continue;
            }

            if (element.shape(this.f_96543_, this.f_96544_).contains(mouseX, mouseY)) {
                return element;
            }
        }

        return null;
    }

    private void selectNext(int direction) {
        if (elements.isEmpty()) {
            return;
        }

        // indexOf gives -1 when nothing is selected, so moving forward picks the first element;
        // moving backward gives floorMod(-2, 10) = 8, the second to last.
        int index = selected == null ? -1 : elements.indexOf(selected);
        selected = elements.get(Math.floorMod(index + direction, elements.size()));
        propertyIndex = clampPropertyIndex(propertyIndex);
    }

    /**
     * Wraps rather than clamps; with four properties, -1 becomes 3 and 4 becomes 0. With no
     * selection or no properties it returns 0.
     */
    private int clampPropertyIndex(int index) {
        if (selected == null || selected.properties().isEmpty()) {
            return 0;
        }

        return Math.floorMod(index, selected.properties().size());
    }

    private void adjustSelectedProperty(int direction) {
        if (selected == null || selected.properties().isEmpty()) {
            return;
        }

        // Re-wraps before use because Tab or a click may have changed the element since the index
        // was last set.
        propertyIndex = clampPropertyIndex(propertyIndex);
        // The fine step is used when the m_96638_ check is true.
        selected.properties().get(propertyIndex).adjust(direction, this.m_96638_());
    }

    /**
     * Fixed panel at (10, 10), 360 by 118 pixels, with text rows 12 pixels apart; the element
     * readout only appears while something is selected.
     */
    private void drawPanel(GuiGraphics guiGraphics) {
        int x = 10;
        int y = 10;
        int w = 360;
        int h = 118;
        guiGraphics.m_280509_(x, y, x + w, y + h, PANEL_BG);
        drawRectOutline(guiGraphics, x, y, w, h, PANEL_BORDER);

        guiGraphics.m_280056_(this.f_96547_, "Crysis HUD Editor", x + 8, y + 8, SELECTED, false);
        guiGraphics.m_280056_(this.f_96547_, "Drag: move | corner: resize | wheel: scale | Ctrl+wheel: property", x + 8, y + 22, 0xFF9BDFFF, false);
        guiGraphics.m_280056_(this.f_96547_, "Arrows: nudge | Shift: snap/fine | Tab: next | R: rotate | Esc: close", x + 8, y + 34, 0xFF9BDFFF, false);
        guiGraphics.m_280056_(this.f_96547_, "[ / ] property | , / . adjust property", x + 8, y + 46, 0xFF9BDFFF, false);
        if (selected != null) {
            guiGraphics.m_280056_(this.f_96547_, selected.label(), x + 8, y + 64, HANDLE, false);
            guiGraphics.m_280056_(this.f_96547_, selected.status(), x + 8, y + 76, SELECTED, false);

            java.util.List<EditorProperty> properties = selected.properties();
            if (!properties.isEmpty()) {
                // The wrapped index is written back here, so rendering also keeps propertyIndex in
                // range.
                propertyIndex = clampPropertyIndex(propertyIndex);
                guiGraphics.m_280056_(this.f_96547_, properties.get(propertyIndex).status(), x + 8, y + 88, HANDLE, false);
            } else {
                guiGraphics.m_280056_(this.f_96547_, "No advanced properties for this element", x + 8, y + 88, 0xFF8090A0, false);
            }
        }
    }

    private void drawShape(GuiGraphics guiGraphics, HudShape shape, int color) {
        // The outline is always the axis-aligned bounding box, even for sheared or rotated shapes.
        drawRectOutline(guiGraphics, shape.x(), shape.y(), shape.w(), shape.h(), color);

        // Polygon shapes also get a 5-by-5 dot on each corner, from x - 2 up to x + 3, so the real
        // tilt is visible inside the box.
        if (shape.hasPolygon()) {
            for (int i = 0; i < shape.polyX().length; i++) {
                int x = Math.round(shape.polyX()[i]);
                int y = Math.round(shape.polyY()[i]);
                guiGraphics.m_280509_(x - 2, y - 2, x + 3, y + 3, color);
            }
        }
    }

    /**
     * Centres a HANDLE_SIZE square on the point: with size 4 it covers x - 2 to x + 2.
     */
    private void drawHandle(GuiGraphics guiGraphics, int x, int y, int color) {
        int half = HANDLE_SIZE / 2;
        guiGraphics.m_280509_(x - half, y - half, x - half + HANDLE_SIZE, y - half + HANDLE_SIZE, color);
    }

    /**
     * Draws all eight handle positions on the bounding box; NONE is a body drag and has no marker.
     */
    private void drawTransformHandles(GuiGraphics guiGraphics, HudShape shape, boolean active) {
        int color = active ? HANDLE : 0xFF7C8790;
        for (TransformHandle handle : TransformHandle.values()) {
            if (handle == TransformHandle.NONE) {
                continue;
            }

            int[] point = handle.point(shape);
            drawHandle(guiGraphics, point[0], point[1], color);
        }
    }

    /**
     * Four one-pixel strips that all stay inside x to x + w and y to y + h, so the outline never
     * extends past the shape.
     */
    private void drawRectOutline(GuiGraphics guiGraphics, int x, int y, int w, int h, int color) {
        guiGraphics.m_280509_(x, y, x + w, y + 1, color);
        guiGraphics.m_280509_(x, y + h - 1, x + w, y + h, color);
        guiGraphics.m_280509_(x, y, x + 1, y + h, color);
        guiGraphics.m_280509_(x + w - 1, y, x + w, y + h, color);
    }

    /**
     * Returns the first handle in enum order whose box contains the mouse; on small shapes
     * neighbouring boxes overlap, so corners listed earlier win over edge handles.
     */
    private TransformHandle detectHandle(HudShape shape, double mouseX, double mouseY, boolean enabled) {
        if (!enabled) {
            return TransformHandle.NONE;
        }

        // Half-width of 8 pixels, so each hit box spans 17 pixel positions around a 4-pixel
        // marker.
        int half = HANDLE_SIZE * 2;
        for (TransformHandle handle : TransformHandle.values()) {
            if (handle == TransformHandle.NONE) {
                continue;
            }

            int[] point = handle.point(shape);
            // Bounds are inclusive on all four sides.
            if (mouseX >= point[0] - half && mouseX <= point[0] + half && mouseY >= point[1] - half && mouseY <= point[1] + half) {
                return handle;
            }
        }

        return TransformHandle.NONE;
    }

    /**
     * Rounds to the nearest multiple of SNAP: 12 gives 10, 13 gives 15, and -3 gives -5 since
     * round(-0.6) is -1.
     */
    private static int snap(int value) {
        return Math.round(value / (float) SNAP) * SNAP;
    }

    /**
     * Used by every setPosition and setSize to keep config values inside each element's range.
     */
    private static int clampInt(int value, int min, int max) {
        return Mth.m_14045_(value, min, max);
    }

    /**
     * Locale.ROOT keeps the decimal point as a dot whatever the user's locale, with three
     * decimals, for example 0.820.
     */
    private static String fmt(double value) {
        return String.format(Locale.ROOT, "%.3f", value);
    }

    /**
     * Lets EditorProperty read float or double config getters through one double-returning shape.
     */
    @FunctionalInterface
    private interface ValueReader {
        double get();
    }

    /**
     * Setter counterpart of ValueReader; float-backed configs narrow the value inside their
     * lambdas.
     */
    @FunctionalInterface
    private interface ValueWriter {
        void set(double value);
    }

    /**
     * A NONE handle means the hit was on the body and the drag moves the element.
     */
    private record HitTarget(EditableHudElement element, TransformHandle handle) {
    }

    /**
     * Eight positions around the bounding box, plus NONE for body drags.
     */
    private enum TransformHandle {
        NONE,
        TOP_LEFT,
        TOP,
        TOP_RIGHT,
        RIGHT,
        BOTTOM_RIGHT,
        BOTTOM,
        BOTTOM_LEFT,
        LEFT;

        /**
         * Edge handle points use integer halving, so on an odd width the centre rounds down; NONE
         * maps to the centre, though callers skip it.
         */
        int[] point(HudShape shape) {
            int cx = shape.x() + shape.w() / 2;
            int cy = shape.y() + shape.h() / 2;
            return switch (this) {
                case TOP_LEFT -> new int[]{shape.x(), shape.y()};
                case TOP -> new int[]{cx, shape.y()};
                case TOP_RIGHT -> new int[]{shape.right(), shape.y()};
                case RIGHT -> new int[]{shape.right(), cy};
                case BOTTOM_RIGHT -> new int[]{shape.right(), shape.bottom()};
                case BOTTOM -> new int[]{cx, shape.bottom()};
                case BOTTOM_LEFT -> new int[]{shape.x(), shape.bottom()};
                case LEFT -> new int[]{shape.x(), cy};
                case NONE -> new int[]{cx, cy};
            };
        }

        /**
         * Corners affect two edges and edge handles one; left and right, and top and bottom,
         * exclude each other, so the else-if chains in transformFrom see at most one of each pair.
         */
        boolean affectsLeft() {
            return this == TOP_LEFT || this == LEFT || this == BOTTOM_LEFT;
        }

        boolean affectsRight() {
            return this == TOP_RIGHT || this == RIGHT || this == BOTTOM_RIGHT;
        }

        boolean affectsTop() {
            return this == TOP_LEFT || this == TOP || this == TOP_RIGHT;
        }

        boolean affectsBottom() {
            return this == BOTTOM_LEFT || this == BOTTOM || this == BOTTOM_RIGHT;
        }

        boolean isCorner() {
            return this == TOP_LEFT || this == TOP_RIGHT || this == BOTTOM_RIGHT || this == BOTTOM_LEFT;
        }

        /**
         * Left and right handles scale from width alone, and top and bottom from height alone.
         */
        boolean isHorizontalOnly() {
            return this == LEFT || this == RIGHT;
        }

        boolean isVerticalOnly() {
            return this == TOP || this == BOTTOM;
        }
    }

    /**
     * Axis-aligned box plus optional polygon corners; hit tests and outlines use only the box, and
     * the corners are only drawn as dots.
     */
    private record HudShape(int x, int y, int w, int h, float[] polyX, float[] polyY) {
        static HudShape rect(int x, int y, int w, int h) {
            // Width and height are at least 1, so the handle math and the scale divisions in
            // transformFrom never see zero.
            return new HudShape(x, y, Math.max(1, w), Math.max(1, h), null, null);
        }

        /**
         * Bounding box of the points; it reads xs[0] and ys[0], so at least one point is required,
         * and ys must be at least as long as xs.
         */
        static HudShape polygon(float[] xs, float[] ys) {
            float minX = xs[0];
            float minY = ys[0];
            float maxX = xs[0];
            float maxY = ys[0];
            for (int i = 1; i < xs.length; i++) {
                minX = Math.min(minX, xs[i]);
                minY = Math.min(minY, ys[i]);
                maxX = Math.max(maxX, xs[i]);
                maxY = Math.max(maxY, ys[i]);
            }

            // Edges round separately from size: xs 10.4 and 20.6 give x 10 and w round(10.2) = 10.
            return new HudShape(Math.round(minX), Math.round(minY),
                    Math.max(1, Math.round(maxX - minX)),
                    Math.max(1, Math.round(maxY - minY)),
                    xs, ys);
        }

        int right() {
            return x + w;
        }

        int bottom() {
            return y + h;
        }

        int labelX() {
            return x + 3;
        }

        /**
         * Labels sit 10 pixels above the box.
         */
        int labelY() {
            return y - 10;
        }

        /**
         * Corner dots are skipped unless both arrays exist with equal lengths.
         */
        boolean hasPolygon() {
            return polyX != null && polyY != null && polyX.length == polyY.length;
        }

        /**
         * Inclusive on every edge, so a box of width w accepts w + 1 x positions; points inside
         * the box but outside a tilted polygon still hit.
         */
        boolean contains(double px, double py) {
            return px >= x && px <= right() && py >= y && py <= bottom();
        }
    }

    /**
     * Each implementation reads and writes one config source directly; shape is recomputed from
     * live config on every call, so there is no cached state to refresh.
     */
    private interface EditableHudElement {
        String label();

        HudShape shape(int screenWidth, int screenHeight);

        int configX();

        int configY();

        void setPosition(int x, int y);

        /**
         * Absolute move from the snapshot, so a drag that returns to the press point restores the
         * start position exactly.
         */
        default void dragFrom(int startX, int startY, int dx, int dy) {
            setPosition(startX + dx, startY + dy);
        }

        double scale();

        void setScale(double scale);

        /**
         * Relies on setScale to clamp; implementations that ignore scale override this too.
         */
        default void addScale(double delta) {
            setScale(scale() + delta);
        }

        default boolean resizable() {
            return false;
        }

        /**
         * Handles are active for resizable or scalable elements; the arrow elements turn both off,
         * so clicking them always moves them.
         */
        default boolean canTransformSize() {
            return resizable() || supportsScale();
        }

        default boolean supportsScale() {
            return true;
        }

        default boolean childElement() {
            return false;
        }

        /**
         * Measures the current shape using the window size read through Minecraft.m_91087_(), not
         * this screen's size fields.
         */
        default int configWidth() {
            return shape(Minecraft.m_91087_().m_91268_().m_85445_(), Minecraft.m_91087_().m_91268_().m_85446_()).w();
        }

        default int configHeight() {
            return shape(Minecraft.m_91087_().m_91268_().m_85445_(), Minecraft.m_91087_().m_91268_().m_85446_()).h();
        }

        /**
         * No-op unless an element stores its own size.
         */
        default void setSize(int width, int height) {
        }

        default void transformFrom(TransformHandle handle, HudShape startShape,
                                   int startX, int startY, int startW, int startH, double startScale,
                                   int dx, int dy, boolean keepAspect) {
            // Resizable branch: each edge handle changes the stored size by the mouse offset,
            // minus for left and top and plus for right and bottom; position is unchanged.
            if (resizable()) {
                int newW = startW;
                int newH = startH;

                if (handle.affectsLeft()) {
                    newW = startW - dx;
                } else if (handle.affectsRight()) {
                    newW = startW + dx;
                }

                if (handle.affectsTop()) {
                    newH = startH - dy;
                } else if (handle.affectsBottom()) {
                    newH = startH + dy;
                }

                // Aspect keeping applies to corners only, and the axis that moved more wins.
                // Starting at 150 by 100 with dx 30 and dy 5 gives width 180, then height
                // round(180 / 1.5) = 120.
                if (keepAspect && startW > 0 && startH > 0 && handle.isCorner()) {
                    double aspect = startW / (double) startH;
                    if (Math.abs(newW - startW) >= Math.abs(newH - startH)) {
                        newH = (int) Math.round(newW / aspect);
                    } else {
                        newW = (int) Math.round(newH * aspect);
                    }
                }

                setSize(newW, newH);
                return;
            }

            // Scale branch needs the snapshot shape; without it the handle drag does nothing.
            if (!supportsScale() || startShape == null) {
                return;
            }

            // Screen growth per edge: dragging a left or top handle outward is a negative offset,
            // so the sign flips.
            int widthDelta = handle.affectsLeft() ? -dx : handle.affectsRight() ? dx : 0;
            int heightDelta = handle.affectsTop() ? -dy : handle.affectsBottom() ? dy : 0;
            // Growth ratio against the snapshot box: a box 90 wide dragged 18 pixels on its right
            // edge gives a width factor of 1.2.
            double widthFactor = startShape.w() <= 0 ? 1.0 : (startShape.w() + widthDelta) / (double) startShape.w();
            double heightFactor = startShape.h() <= 0 ? 1.0 : (startShape.h() + heightDelta) / (double) startShape.h();
            double factor;
            if (handle.isHorizontalOnly()) {
                factor = widthFactor;
            } else if (handle.isVerticalOnly()) {
                factor = heightFactor;
            } else {
                // Corners take the larger factor with aspect keeping and the mean without. Width
                // factor 1.2 and height factor 0.72 give 1.2 or 0.96.
                factor = keepAspect ? Math.max(widthFactor, heightFactor) : (widthFactor + heightFactor) * 0.5;
            }

            // The factor is floored at 0.05 so dragging past the opposite edge never makes the
            // scale zero or negative; setScale then applies its own range.
            setScale(startScale * Math.max(0.05, factor));
        }

        /**
         * Elements with no tunable extras return an empty list, and the panel then shows a
         * placeholder line.
         */
        default List<EditorProperty> properties() {
            return List.of();
        }

        default void rotateBy(double degrees) {
        }

        void reset();

        /**
         * Shown on the panel under the element label.
         */
        default String status() {
            return "x=" + configX() + " y=" + configY() + " scale=" + fmt(scale());
        }
    }

    private record EditorProperty(String name, ValueReader reader, ValueWriter writer,
                                  double normalStep, double fineStep, double min, double max) {
        /**
         * Reads the current value, moves one step in the given direction and clamps to this
         * property's range; a rotation of 89.5 stepped by 1.0 becomes 90.
         */
        void adjust(int direction, boolean fine) {
            double step = fine ? fineStep : normalStep;
            writer.set(Mth.m_14008_(reader.get() + direction * step, min, max));
        }

        String status() {
            return name + "=" + fmt(reader.get());
        }
    }

    /**
     * Values written by the reset methods; double values are narrowed to float where the target
     * setter takes float.
     */
    private static final class BuildDefaults {
        private static final int HUD_OFFSET_X = -28;
        private static final int HUD_OFFSET_Y = -8;
        private static final double HUD_SCALE = 0.2;

        private static final int TACZ_GROUP_OFFSET_X = -42;
        private static final int TACZ_GROUP_OFFSET_Y = -30;
        private static final double TACZ_GROUP_SCALE_X = 0.8199999928474426;
        private static final double TACZ_GROUP_SCALE_Y = 0.8199999928474426;
        private static final double TACZ_GROUP_ROTATION = 0.0;
        private static final double TACZ_GROUP_VERTICAL_SKEW_DOWN = 0.17000000178813934;

        private static final int TACZ_ICON_OFFSET_X = 0;
        private static final int TACZ_ICON_OFFSET_Y = 1;
        private static final double TACZ_ICON_SCALE = 1.0;

        private static final int TACZ_AMMO_GUN_OFFSET_X = 47;
        private static final int TACZ_AMMO_GUN_OFFSET_Y = 1;
        private static final double TACZ_AMMO_GUN_SCALE = 1.690000057220459;

        private static final int TACZ_AMMO_INV_OFFSET_X = 79;
        private static final int TACZ_AMMO_INV_OFFSET_Y = 1;
        private static final double TACZ_AMMO_INV_SCALE = 1.0;

        private static final int MINIMAP_WIDTH = 150;
        private static final int MINIMAP_HEIGHT = 100;
        private static final int MINIMAP_OFFSET_X = 40;
        private static final int MINIMAP_OFFSET_Y = 16;
        private static final double MINIMAP_OPACITY = 0.5;
        private static final double MINIMAP_SCALE = 0.7;
        private static final double MINIMAP_PERSPECTIVE_RIGHT_SIDE = -0.19;
        private static final double MINIMAP_PERSPECTIVE_AXIS_X = 0.07;
        private static final double MINIMAP_PERSPECTIVE_AXIS_Y = 0.0;
        private static final double MINIMAP_EDGE_ARC_TOP_BOTTOM = -0.09;

        private static final int NANOVISOR_HUD_OFFSET_X = 0;
        private static final int NANOVISOR_HUD_OFFSET_Y = 0;
        private static final double NANOVISOR_HUD_SCALE = 0.7;
        private static final double NANOVISOR_HUD_OPACITY = 0.95;
        /**
         * Arrow endpoints are in the 1920 by 1080 reference space that NanoVisorArrowElement maps
         * to the screen.
         */
        private static final double VISOR_ARROW_START_X = 702.0;
        private static final double VISOR_ARROW_START_Y = 568.0;
        private static final double VISOR_ARROW_END_X = 702.0;
        private static final double VISOR_ARROW_END_Y = 493.0;
    }

    /**
     * Both Nanosuit elements read and write the same offset and scale, so moving or scaling either
     * moves both; they differ only in the source size used for their box.
     */
    private abstract static class NanosuitBaseElement implements EditableHudElement {
        static final int ACTIVE_W = 450;
        static final int ACTIVE_H = 180;
        static final int MODES_W = 450;
        static final int MODES_H = 300;
        static final int ANCHOR_PADDING = 12;

        /**
         * Anchored to the bottom-right corner: with width 480, scale 0.2 and offset -28, the
         * centre x is 480 - 12 - 45 - 28 = 395.
         */
        float groupCenterX(int screenWidth) {
            return screenWidth - ANCHOR_PADDING - ACTIVE_W * NanosuitHudOverlay.getHudScale() * 0.5F + NanosuitHudOverlay.getHudOffsetX();
        }

        float groupCenterY(int screenHeight) {
            return screenHeight - ANCHOR_PADDING - ACTIVE_H * NanosuitHudOverlay.getHudScale() * 0.5F + NanosuitHudOverlay.getHudOffsetY();
        }

        /**
         * Both boxes centre on the point derived from the ACTIVE size. With height 270, scale 0.2
         * and offset -8, the centre y is 232, so the modes box, 60 high, starts at y 202.
         */
        HudShape sourceBounds(int screenWidth, int screenHeight, int srcW, int srcH) {
            float scale = NanosuitHudOverlay.getHudScale();
            int w = Math.max(1, Math.round(srcW * scale));
            int h = Math.max(1, Math.round(srcH * scale));
            int x = Math.round(groupCenterX(screenWidth) - w * 0.5F);
            int y = Math.round(groupCenterY(screenHeight) - h * 0.5F);
            return HudShape.rect(x, y, w, h);
        }

        @Override
        public int configX() {
            return NanosuitHudOverlay.getHudOffsetX();
        }

        @Override
        public int configY() {
            return NanosuitHudOverlay.getHudOffsetY();
        }

        /**
         * Offsets are screen pixels and are clamped to plus or minus 2000.
         */
        @Override
        public void setPosition(int x, int y) {
            NanosuitHudOverlay.setHudOffsetX(clampInt(x, -2000, 2000));
            NanosuitHudOverlay.setHudOffsetY(clampInt(y, -2000, 2000));
        }

        @Override
        public double scale() {
            return NanosuitHudOverlay.getHudScale();
        }

        /**
         * Wheel and handle scaling clamp to 0.05 to 5.0, the same range as the hudScale property.
         */
        @Override
        public void setScale(double scale) {
            NanosuitHudOverlay.setHudScale((float) Mth.m_14008_(scale, 0.05, 5.0));
        }

        /**
         * A fresh list is built on each call, and every reader and writer goes straight to the
         * overlay's static getters and setters.
         */
        @Override
        public List<EditorProperty> properties() {
            return List.of(
                    new EditorProperty("hudScale", NanosuitHudOverlay::getHudScale, value -> NanosuitHudOverlay.setHudScale((float) value), 0.05, 0.01, 0.05, 5.0)
            );
        }

        /**
         * Shared config, so resetting either Nanosuit element resets both.
         */
        @Override
        public void reset() {
            NanosuitHudOverlay.setHudOffsetX(BuildDefaults.HUD_OFFSET_X);
            NanosuitHudOverlay.setHudOffsetY(BuildDefaults.HUD_OFFSET_Y);
            NanosuitHudOverlay.setHudScale((float) BuildDefaults.HUD_SCALE);
        }
    }

    private static final class NanosuitEnergyElement extends NanosuitBaseElement {
        @Override
        public String label() {
            return "Nanosuit energy";
        }

        @Override
        public HudShape shape(int screenWidth, int screenHeight) {
            return sourceBounds(screenWidth, screenHeight, ACTIVE_W, ACTIVE_H);
        }
    }

    private static final class NanosuitModesElement extends NanosuitBaseElement {
        @Override
        public String label() {
            return "Nanosuit modes";
        }

        @Override
        public HudShape shape(int screenWidth, int screenHeight) {
            return sourceBounds(screenWidth, screenHeight, MODES_W, MODES_H);
        }
    }

    /**
     * Coordinates are local to the TaCZ group and are mapped to the screen by shear, per-axis
     * scale, rotation and a translation to the group anchor plus the group offset.
     */
    private abstract static class TaczBaseElement implements EditableHudElement {
        float groupX(int screenWidth) {
            return NanosuitHudOverlay.getRightHudGroupCenterX(screenWidth) + NanosuitClientConfig.taczHudGroupOffsetX();
        }

        float groupY(int screenHeight) {
            return NanosuitHudOverlay.getRightHudGroupCenterY(screenHeight) + NanosuitClientConfig.taczHudGroupOffsetY();
        }

        float sx() {
            return NanosuitClientConfig.taczHudGroupScaleX();
        }

        float sy() {
            return NanosuitClientConfig.taczHudGroupScaleY();
        }

        /**
         * Maps the four corners of a local box, whose size is scaled by localScale before the
         * group transform.
         */
        HudShape localRect(int screenWidth, int screenHeight, float localX, float localY, float localW, float localH, float localScale) {
            float[][] corners = new float[][]{
                    transformLocal(screenWidth, screenHeight, localX, localY),
                    transformLocal(screenWidth, screenHeight, localX + localW * localScale, localY),
                    transformLocal(screenWidth, screenHeight, localX, localY + localH * localScale),
                    transformLocal(screenWidth, screenHeight, localX + localW * localScale, localY + localH * localScale)
            };
            // Reorders the corners to 0, 1, 3, 2 so the polygon runs around the perimeter
            // (top-left, top-right, bottom-right, bottom-left) instead of zig-zagging.
            return HudShape.polygon(
                    new float[]{corners[0][0], corners[1][0], corners[3][0], corners[2][0]},
                    new float[]{corners[0][1], corners[1][1], corners[3][1], corners[2][1]}
            );
        }

        /**
         * Order is shear, then scale, then rotate, then translate. With skew 0.17, scale 0.82 and
         * no rotation, local (0, 55) becomes group + (7.67, 45.1).
         */
        float[] transformLocal(int screenWidth, int screenHeight, float localX, float localY) {
            float skew = NanosuitClientConfig.taczHudGroupVerticalSkewDown();
            float shearedX = localX + localY * skew;
            float shearedY = localY;

            float scaledX = shearedX * sx();
            float scaledY = shearedY * sy();

            // The config stores degrees, and the sine and cosine calls take radians.
            float rotation = NanosuitClientConfig.taczHudGroupRotation() * (float) (Math.PI / 180.0);
            float sin = Mth.m_14031_(rotation);
            float cos = Mth.m_14089_(rotation);
            float rotatedX = scaledX * cos - scaledY * sin;
            float rotatedY = scaledX * sin + scaledY * cos;

            // Rotation is about the group anchor, so the group origin itself never moves when
            // rotating.
            return new float[]{groupX(screenWidth) + rotatedX, groupY(screenHeight) + rotatedY};
        }

        @Override
        public int configX() {
            return NanosuitClientConfig.taczHudGroupOffsetX();
        }

        @Override
        public int configY() {
            return NanosuitClientConfig.taczHudGroupOffsetY();
        }

        @Override
        public void setPosition(int x, int y) {
            NanosuitClientConfig.setTaczHudGroupOffsetX(clampInt(x, -2000, 2000));
            NanosuitClientConfig.setTaczHudGroupOffsetY(clampInt(y, -2000, 2000));
        }

        /**
         * Reported as the mean of both axes, while setScale writes one value to both: X 0.8 and Y
         * 1.0 read as 0.9, and a wheel step sets both to 0.95.
         */
        @Override
        public double scale() {
            return (NanosuitClientConfig.taczHudGroupScaleX() + NanosuitClientConfig.taczHudGroupScaleY()) * 0.5;
        }

        /**
         * Wheel and handle scaling clamp to 0.10 to 4.0, matching the per-axis properties.
         */
        @Override
        public void setScale(double scale) {
            float clamped = (float) Mth.m_14008_(scale, 0.10, 4.0);
            NanosuitClientConfig.setTaczHudGroupScaleX(clamped);
            NanosuitClientConfig.setTaczHudGroupScaleY(clamped);
        }

        @Override
        public List<EditorProperty> properties() {
            return List.of(
                    new EditorProperty("groupScaleX", NanosuitClientConfig::taczHudGroupScaleX, value -> NanosuitClientConfig.setTaczHudGroupScaleX((float) value), 0.05, 0.01, 0.10, 4.0),
                    new EditorProperty("groupScaleY", NanosuitClientConfig::taczHudGroupScaleY, value -> NanosuitClientConfig.setTaczHudGroupScaleY((float) value), 0.05, 0.01, 0.10, 4.0),
                    new EditorProperty("rotation", NanosuitClientConfig::taczHudGroupRotation, value -> NanosuitClientConfig.setTaczHudGroupRotation((float) value), 1.0, 0.10, -90.0, 90.0),
                    new EditorProperty("verticalSkew", NanosuitClientConfig::taczHudGroupVerticalSkewDown, value -> NanosuitClientConfig.setTaczHudGroupVerticalSkewDown((float) value), 0.02, 0.005, -1.2, 1.2)
            );
        }

        @Override
        public void rotateBy(double degrees) {
            // Clamped to plus or minus 90 degrees, the same range as the rotation property.
            NanosuitClientConfig.setTaczHudGroupRotation((float) Mth.m_14008_(NanosuitClientConfig.taczHudGroupRotation() + degrees, -90.0, 90.0));
        }

        @Override
        public void reset() {
            NanosuitClientConfig.setTaczHudGroupOffsetX(BuildDefaults.TACZ_GROUP_OFFSET_X);
            NanosuitClientConfig.setTaczHudGroupOffsetY(BuildDefaults.TACZ_GROUP_OFFSET_Y);
            NanosuitClientConfig.setTaczHudGroupScaleX((float) BuildDefaults.TACZ_GROUP_SCALE_X);
            NanosuitClientConfig.setTaczHudGroupScaleY((float) BuildDefaults.TACZ_GROUP_SCALE_Y);
            NanosuitClientConfig.setTaczHudGroupRotation((float) BuildDefaults.TACZ_GROUP_ROTATION);
            NanosuitClientConfig.setTaczHudGroupVerticalSkewDown((float) BuildDefaults.TACZ_GROUP_VERTICAL_SKEW_DOWN);
        }
    }

    /**
     * The icon and ammo children inherit the group's properties and rotateBy, so the property keys
     * and R still edit the whole group's scale, rotation and skew.
     */
    private abstract static class TaczChildElement extends TaczBaseElement {
        @Override
        public boolean childElement() {
            return true;
        }

        @Override
        public void dragFrom(int startX, int startY, int dx, int dy) {
            // Offsets are in local units, so the screen offset is divided by the group scale,
            // floored at 0.05 to avoid huge jumps. A drag of 20 pixels at scale 0.82 moves 24
            // units.
            int localDx = Math.round(dx / Math.max(0.05F, sx()));
            int localDy = Math.round(dy / Math.max(0.05F, sy()));
            setPosition(startX + localDx, startY + localDy);
        }
    }

    /**
     * Group box is a 122 by 55 local rectangle at the group origin, unaffected by child offsets.
     */
    private static final class TaczGroupElement extends TaczBaseElement {
        @Override
        public String label() {
            return "TaCZ group";
        }

        @Override
        public HudShape shape(int screenWidth, int screenHeight) {
            // Local scale 1 here; only the group transform sizes this box.
            return localRect(screenWidth, screenHeight, 0, 0, 122, 55, 1.0F);
        }
    }

    /**
     * Icon offsets are local units clamped to plus or minus 100, and its scale is clamped to 0.20
     * to 5.0.
     */
    private static final class TaczIconElement extends TaczChildElement {
        @Override
        public String label() {
            return "TaCZ icon";
        }

        @Override
        public HudShape shape(int screenWidth, int screenHeight) {
            // The 39 by 13 local box is placed at the icon offset and scaled by the icon scale,
            // then run through the group transform.
            return localRect(screenWidth, screenHeight, NanosuitClientConfig.taczHudIconOffsetX(), NanosuitClientConfig.taczHudIconOffsetY(), 39, 13, NanosuitClientConfig.taczHudIconScale());
        }

        @Override
        public int configX() {
            return NanosuitClientConfig.taczHudIconOffsetX();
        }

        @Override
        public int configY() {
            return NanosuitClientConfig.taczHudIconOffsetY();
        }

        @Override
        public void setPosition(int x, int y) {
            NanosuitClientConfig.setTaczHudIconOffsetX(clampInt(x, -100, 100));
            NanosuitClientConfig.setTaczHudIconOffsetY(clampInt(y, -100, 100));
        }

        @Override
        public double scale() {
            return NanosuitClientConfig.taczHudIconScale();
        }

        @Override
        public void setScale(double scale) {
            NanosuitClientConfig.setTaczHudIconScale((float) Mth.m_14008_(scale, 0.20, 5.0));
        }

        @Override
        public void reset() {
            NanosuitClientConfig.setTaczHudIconOffsetX(BuildDefaults.TACZ_ICON_OFFSET_X);
            NanosuitClientConfig.setTaczHudIconOffsetY(BuildDefaults.TACZ_ICON_OFFSET_Y);
            NanosuitClientConfig.setTaczHudIconScale((float) BuildDefaults.TACZ_ICON_SCALE);
        }
    }

    /**
     * Same pattern as the icon with a 34 by 10 local box and its own offset and scale config.
     */
    private static final class TaczAmmoGunElement extends TaczChildElement {
        @Override
        public String label() {
            return "TaCZ ammo gun";
        }

        @Override
        public HudShape shape(int screenWidth, int screenHeight) {
            return localRect(screenWidth, screenHeight, NanosuitClientConfig.taczHudAmmoGunOffsetX(), NanosuitClientConfig.taczHudAmmoGunOffsetY(), 34, 10, NanosuitClientConfig.taczHudAmmoGunScale());
        }

        @Override
        public int configX() {
            return NanosuitClientConfig.taczHudAmmoGunOffsetX();
        }

        @Override
        public int configY() {
            return NanosuitClientConfig.taczHudAmmoGunOffsetY();
        }

        @Override
        public void setPosition(int x, int y) {
            NanosuitClientConfig.setTaczHudAmmoGunOffsetX(clampInt(x, -100, 100));
            NanosuitClientConfig.setTaczHudAmmoGunOffsetY(clampInt(y, -100, 100));
        }

        @Override
        public double scale() {
            return NanosuitClientConfig.taczHudAmmoGunScale();
        }

        @Override
        public void setScale(double scale) {
            NanosuitClientConfig.setTaczHudAmmoGunScale((float) Mth.m_14008_(scale, 0.20, 5.0));
        }

        @Override
        public void reset() {
            NanosuitClientConfig.setTaczHudAmmoGunOffsetX(BuildDefaults.TACZ_AMMO_GUN_OFFSET_X);
            NanosuitClientConfig.setTaczHudAmmoGunOffsetY(BuildDefaults.TACZ_AMMO_GUN_OFFSET_Y);
            NanosuitClientConfig.setTaczHudAmmoGunScale((float) BuildDefaults.TACZ_AMMO_GUN_SCALE);
        }
    }

    /**
     * Same pattern as the gun ammo readout, with its own config keys and build defaults.
     */
    private static final class TaczAmmoInvElement extends TaczChildElement {
        @Override
        public String label() {
            return "TaCZ ammo inventory";
        }

        @Override
        public HudShape shape(int screenWidth, int screenHeight) {
            return localRect(screenWidth, screenHeight, NanosuitClientConfig.taczHudAmmoInvOffsetX(), NanosuitClientConfig.taczHudAmmoInvOffsetY(), 34, 10, NanosuitClientConfig.taczHudAmmoInvScale());
        }

        @Override
        public int configX() {
            return NanosuitClientConfig.taczHudAmmoInvOffsetX();
        }

        @Override
        public int configY() {
            return NanosuitClientConfig.taczHudAmmoInvOffsetY();
        }

        @Override
        public void setPosition(int x, int y) {
            NanosuitClientConfig.setTaczHudAmmoInvOffsetX(clampInt(x, -100, 100));
            NanosuitClientConfig.setTaczHudAmmoInvOffsetY(clampInt(y, -100, 100));
        }

        @Override
        public double scale() {
            return NanosuitClientConfig.taczHudAmmoInvScale();
        }

        @Override
        public void setScale(double scale) {
            NanosuitClientConfig.setTaczHudAmmoInvScale((float) Mth.m_14008_(scale, 0.20, 5.0));
        }

        @Override
        public void reset() {
            NanosuitClientConfig.setTaczHudAmmoInvOffsetX(BuildDefaults.TACZ_AMMO_INV_OFFSET_X);
            NanosuitClientConfig.setTaczHudAmmoInvOffsetY(BuildDefaults.TACZ_AMMO_INV_OFFSET_Y);
            NanosuitClientConfig.setTaczHudAmmoInvScale((float) BuildDefaults.TACZ_AMMO_INV_SCALE);
        }
    }

    /**
     * Anchored to the bottom-left corner; the y offset grows upward from the bottom edge.
     */
    private static final class MinimapElement implements EditableHudElement {
        private static final int ANCHOR_PADDING = 12;

        @Override
        public String label() {
            return "Minimap";
        }

        /**
         * Box size is config size times scale, at least 8 pixels each way. The defaults 150 by 100
         * at 0.7 give 105 by 70.
         */
        @Override
        public HudShape shape(int screenWidth, int screenHeight) {
            double scale = NanoMinimapClientConfig.minimapScale();
            int w = Math.max(8, Math.round((float) (NanoMinimapClientConfig.minimapWidth() * scale)));
            int h = Math.max(8, Math.round((float) (NanoMinimapClientConfig.minimapHeight() * scale)));
            // With the defaults, x is 12 + 40 = 52 and y is screenHeight - 12 - 70 - 16, so the
            // box sits 28 pixels above the bottom edge.
            int x = ANCHOR_PADDING + NanoMinimapClientConfig.minimapOffsetX();
            int y = screenHeight - ANCHOR_PADDING - h - NanoMinimapClientConfig.minimapOffsetY();

            NanoMinimapViewport viewport = new NanoMinimapViewport(x, y, w, h, (float) NanoMinimapClientConfig.minimapOpacity());
            // The horizontal shear sums the right-side and axis-X settings, clamped to plus or
            // minus 1.5; the defaults give -0.19 + 0.07 = -0.12.
            float xSkew = (float) Mth.m_14008_(NanoMinimapClientConfig.minimapPerspectiveRightSide() + NanoMinimapClientConfig.minimapPerspectiveAxisX(), -1.5, 1.5);
            float ySkew = (float) NanoMinimapClientConfig.minimapPerspectiveAxisY();
            // When minimapPerspectiveEnabled() is false the strength is zero and the outline stays
            // an unsheared rectangle.
            float strength = NanoMinimapClientConfig.minimapPerspectiveEnabled() ? 1.0F : 0.0F;
            float[][] corners = transformedCorners(viewport, screenWidth, screenHeight, strength, xSkew, ySkew);
            return HudShape.polygon(
                    new float[]{corners[0][0], corners[1][0], corners[3][0], corners[2][0]},
                    new float[]{corners[0][1], corners[1][1], corners[3][1], corners[2][1]}
            );
        }

        /**
         * Corners are sheared here around the viewport centre; the call to transformedBounds is
         * used only to check that its first value is finite.
         */
        private float[][] transformedCorners(NanoMinimapViewport viewport, int screenWidth, int screenHeight,
                                             float strength, float xSkew, float ySkew) {
            float[][] raw = new float[][]{
                    new float[]{viewport.x(), viewport.y()},
                    new float[]{viewport.maxX(), viewport.y()},
                    new float[]{viewport.x(), viewport.maxY()},
                    new float[]{viewport.maxX(), viewport.maxY()}
            };

            float[] bounds = NanoMinimapHudTransform.transformedBounds(
                    viewport,
                    screenWidth / 2,
                    screenHeight / 2,
                    0.0F,
                    0.0F,
                    0.0F,
                    false,
                    strength,
                    1.0F,
                    1.0F,
                    xSkew,
                    ySkew,
                    0.0F,
                    0.0F,
                    0.0F
            );

            // Near-zero strength returns the plain corners without shearing.
            if (strength <= 0.0001F) {
                return raw;
            }

            float cx = (viewport.x() + viewport.maxX()) * 0.5F;
            float cy = (viewport.y() + viewport.maxY()) * 0.5F;
            float[][] out = new float[4][2];
            for (int i = 0; i < raw.length; i++) {
                float lx = raw[i][0] - cx;
                float ly = raw[i][1] - cy;
                // x shifts by the distance from the centre row times xSkew, and y by the distance
                // from the centre column times ySkew. With xSkew -0.12, a corner 35 pixels above
                // the centre shifts right by 4.2.
                out[i][0] = cx + lx + ly * xSkew * strength;
                out[i][1] = cy + lx * ySkew * strength + ly;
            }

            // A non-finite first bound, NaN or infinite, makes the outline fall back to the
            // unsheared corners.
            if (!Float.isFinite(bounds[0])) {
                return raw;
            }

            return out;
        }

        @Override
        public int configX() {
            return NanoMinimapClientConfig.minimapOffsetX();
        }

        @Override
        public int configY() {
            return NanoMinimapClientConfig.minimapOffsetY();
        }

        @Override
        public void setPosition(int x, int y) {
            NanoMinimapClientConfig.setMinimapOffsetX(clampInt(x, -3000, 3000));
            NanoMinimapClientConfig.setMinimapOffsetY(clampInt(y, -3000, 3000));
        }

        /**
         * The y offset counts upward, so dragging down by 10 pixels lowers the offset by 10.
         */
        @Override
        public void dragFrom(int startX, int startY, int dx, int dy) {
            setPosition(startX + dx, startY - dy);
        }

        @Override
        public double scale() {
            return NanoMinimapClientConfig.minimapScale();
        }

        @Override
        public void setScale(double scale) {
            NanoMinimapClientConfig.setMinimapScale(Mth.m_14008_(scale, 0.25, 4.0));
        }

        /**
         * Being resizable routes handle drags to the overridden transformFrom, which changes
         * stored width and height instead of scale.
         */
        @Override
        public boolean resizable() {
            return true;
        }

        /**
         * Unscaled config size, not the on-screen size; it is the start size for handle resizing.
         */
        @Override
        public int configWidth() {
            return NanoMinimapClientConfig.minimapWidth();
        }

        @Override
        public int configHeight() {
            return NanoMinimapClientConfig.minimapHeight();
        }

        /**
         * Stored size is clamped to 64 to 512 config units, before scale is applied.
         */
        @Override
        public void setSize(int width, int height) {
            NanoMinimapClientConfig.setMinimapWidth(clampInt(width, 64, 512));
            NanoMinimapClientConfig.setMinimapHeight(clampInt(height, 64, 512));
        }

        /**
         * Offsets are screen pixels but sizes are config units, so size changes use the offset
         * divided by the scale (at least 0.25) while position changes use the raw offset.
         */
        @Override
        public void transformFrom(TransformHandle handle, HudShape startShape,
                                  int startX, int startY, int startW, int startH, double startScale,
                                  int dx, int dy, boolean keepAspect) {
            double scale = Math.max(0.25, startScale);
            int localDx = (int) Math.round(dx / scale);
            int localDy = (int) Math.round(dy / scale);

            int newX = startX;
            int newY = startY;
            int newW = startW;
            int newH = startH;

            // A left handle moves the offset with the mouse and shrinks the width to match, so the
            // right edge stays in place.
            if (handle.affectsLeft()) {
                newX = startX + dx;
                newW = startW - localDx;
            } else if (handle.affectsRight()) {
                newW = startW + localDx;
            }

            if (handle.affectsTop()) {
                newH = startH - localDy;
            } else if (handle.affectsBottom()) {
                // The box is anchored at the bottom, so a bottom handle lowers the y offset as it
                // grows. At scale 0.5 a 10-pixel drag adds 20 units of height and lowers the
                // offset by 10, and the top edge stays put.
                newY = startY - dy;
                newH = startH + localDy;
            }

            // Same corner rule as the default: the axis with the larger change decides, and the
            // other follows the start aspect ratio.
            if (keepAspect && startW > 0 && startH > 0 && handle.isCorner()) {
                double aspect = startW / (double) startH;
                if (Math.abs(newW - startW) >= Math.abs(newH - startH)) {
                    newH = (int) Math.round(newW / aspect);
                } else {
                    newW = (int) Math.round(newH * aspect);
                }
            }

            // Position and size are clamped separately, so hitting one limit does not stop the
            // other from changing.
            setPosition(newX, newY);
            setSize(newW, newH);
        }

        /**
         * Perspective values shear the editor outline through shape; opacity and edge arc change
         * only the config values.
         */
        @Override
        public List<EditorProperty> properties() {
            return List.of(
                    new EditorProperty("perspectiveRight", NanoMinimapClientConfig::minimapPerspectiveRightSide, NanoMinimapClientConfig::setMinimapPerspectiveRightSide, 0.02, 0.005, -1.5, 1.5),
                    new EditorProperty("perspectiveAxisX", NanoMinimapClientConfig::minimapPerspectiveAxisX, NanoMinimapClientConfig::setMinimapPerspectiveAxisX, 0.02, 0.005, -1.5, 1.5),
                    new EditorProperty("perspectiveAxisY", NanoMinimapClientConfig::minimapPerspectiveAxisY, NanoMinimapClientConfig::setMinimapPerspectiveAxisY, 0.02, 0.005, -1.5, 1.5),
                    new EditorProperty("edgeArc", NanoMinimapClientConfig::minimapEdgeArcTopBottom, NanoMinimapClientConfig::setMinimapEdgeArcTopBottom, 0.01, 0.002, -0.5, 0.5),
                    new EditorProperty("opacity", NanoMinimapClientConfig::minimapOpacity, NanoMinimapClientConfig::setMinimapOpacity, 0.05, 0.01, 0.05, 1.0)
            );
        }

        @Override
        public void reset() {
            NanoMinimapClientConfig.setMinimapOffsetX(BuildDefaults.MINIMAP_OFFSET_X);
            NanoMinimapClientConfig.setMinimapOffsetY(BuildDefaults.MINIMAP_OFFSET_Y);
            NanoMinimapClientConfig.setMinimapWidth(BuildDefaults.MINIMAP_WIDTH);
            NanoMinimapClientConfig.setMinimapHeight(BuildDefaults.MINIMAP_HEIGHT);
            NanoMinimapClientConfig.setMinimapScale(BuildDefaults.MINIMAP_SCALE);
            NanoMinimapClientConfig.setMinimapOpacity(BuildDefaults.MINIMAP_OPACITY);
            NanoMinimapClientConfig.setMinimapPerspectiveRightSide(BuildDefaults.MINIMAP_PERSPECTIVE_RIGHT_SIDE);
            NanoMinimapClientConfig.setMinimapPerspectiveAxisX(BuildDefaults.MINIMAP_PERSPECTIVE_AXIS_X);
            NanoMinimapClientConfig.setMinimapPerspectiveAxisY(BuildDefaults.MINIMAP_PERSPECTIVE_AXIS_Y);
            NanoMinimapClientConfig.setMinimapEdgeArcTopBottom(BuildDefaults.MINIMAP_EDGE_ARC_TOP_BOTTOM);
        }

        /**
         * Adds the stored size to the default readout, since size is editable only on this
         * element.
         */
        @Override
        public String status() {
            return "x=" + configX() + " y=" + configY() + " w=" + configWidth() + " h=" + configHeight() + " scale=" + fmt(scale());
        }
    }

    /**
     * Centred horizontally and 22 pixels below the screen centre, plus offsets; the box is a 260
     * by 55 base size times the text scale.
     */
    private static final class NanoVisorTextElement implements EditableHudElement {
        private static final int BASE_W = 260;
        private static final int BASE_H = 55;

        @Override
        public String label() {
            return "NanoVisor text";
        }

        @Override
        public HudShape shape(int screenWidth, int screenHeight) {
            double scale = NanoVisorClientConfig.hudScale();
            int w = Math.max(1, Math.round((float) (BASE_W * scale)));
            int h = Math.max(1, Math.round((float) (BASE_H * scale)));
            // With a 480 by 270 screen and scale 0.7 the box is 182 by 39, so x = 240 - 91 = 149
            // and y = round(135 + 22 - 19.5) = 138.
            int x = Math.round(screenWidth * 0.5F + NanoVisorClientConfig.hudOffsetX() - w * 0.5F);
            int y = Math.round(screenHeight * 0.5F + 22.0F + NanoVisorClientConfig.hudOffsetY() - h * 0.5F);
            return HudShape.rect(x, y, w, h);
        }

        @Override
        public int configX() {
            return NanoVisorClientConfig.hudOffsetX();
        }

        @Override
        public int configY() {
            return NanoVisorClientConfig.hudOffsetY();
        }

        @Override
        public void setPosition(int x, int y) {
            NanoVisorClientConfig.setHudOffsetX(clampInt(x, -2000, 2000));
            NanoVisorClientConfig.setHudOffsetY(clampInt(y, -2000, 2000));
        }

        @Override
        public double scale() {
            return NanoVisorClientConfig.hudScale();
        }

        /**
         * Same 0.25 to 4.0 range as the textScale property.
         */
        @Override
        public void setScale(double scale) {
            NanoVisorClientConfig.setHudScale(Mth.m_14008_(scale, 0.25, 4.0));
        }

        @Override
        public List<EditorProperty> properties() {
            return List.of(
                    new EditorProperty("textScale", NanoVisorClientConfig::hudScale, NanoVisorClientConfig::setHudScale, 0.05, 0.01, 0.25, 4.0),
                    new EditorProperty("opacity", NanoVisorClientConfig::hudOpacity, NanoVisorClientConfig::setHudOpacity, 0.05, 0.01, 0.0, 1.0)
            );
        }

        @Override
        public void reset() {
            NanoVisorClientConfig.setHudOffsetX(BuildDefaults.NANOVISOR_HUD_OFFSET_X);
            NanoVisorClientConfig.setHudOffsetY(BuildDefaults.NANOVISOR_HUD_OFFSET_Y);
            NanoVisorClientConfig.setHudScale(BuildDefaults.NANOVISOR_HUD_SCALE);
            NanoVisorClientConfig.setHudOpacity(BuildDefaults.NANOVISOR_HUD_OPACITY);
        }
    }

    /**
     * Arrow endpoints are stored in 1920 by 1080 reference coordinates and shown as a fixed
     * 22-pixel box centred on the mapped point.
     */
    private abstract static class NanoVisorArrowElement implements EditableHudElement {
        private static final int REFERENCE_W = 1920;
        private static final int REFERENCE_H = 1080;
        private static final int SIZE = 22;

        @Override
        public HudShape shape(int screenWidth, int screenHeight) {
            // Each axis is scaled on its own; at width 480, reference x 702 maps to 175.5, rounded
            // to 176, so the box starts at 165.
            float scaleX = screenWidth / (float) REFERENCE_W;
            float scaleY = screenHeight / (float) REFERENCE_H;
            int x = Math.round(configX() * scaleX) - SIZE / 2;
            int y = Math.round(configY() * scaleY) - SIZE / 2;
            return HudShape.rect(x, y, SIZE, SIZE);
        }

        @Override
        public double scale() {
            return 1.0;
        }

        /**
         * Neither scalable nor resizable, so handles are grey and detectHandle never reports one;
         * every click on an arrow moves it.
         */
        @Override
        public boolean supportsScale() {
            return false;
        }

        /**
         * Scale changes are ignored, and addScale is overridden as well, so the wheel leaves
         * arrows unchanged.
         */
        @Override
        public void setScale(double scale) {
        }

        @Override
        public void addScale(double delta) {
        }

        /**
         * Converts screen pixels to reference units using the window size from
         * Minecraft.m_91087_(), with width and height floored at 1. At width 480 a 10-pixel drag
         * moves 40 reference units, and so does each arrow-key nudge.
         */
        @Override
        public void dragFrom(int startX, int startY, int dx, int dy) {
            int sw = Minecraft.m_91087_().m_91268_().m_85445_();
            int sh = Minecraft.m_91087_().m_91268_().m_85446_();
            int refDx = Math.round(dx * (REFERENCE_W / (float) Math.max(1, sw)));
            int refDy = Math.round(dy * (REFERENCE_H / (float) Math.max(1, sh)));
            setPosition(startX + refDx, startY + refDy);
        }

        /**
         * Reports reference coordinates, which differ from on-screen pixels unless the screen is
         * 1920 by 1080.
         */
        @Override
        public String status() {
            return "refX=" + configX() + " refY=" + configY();
        }
    }

    private static final class NanoVisorArrowStartElement extends NanoVisorArrowElement {
        @Override
        public String label() {
            return "NanoVisor arrow start";
        }

        /**
         * The stored value is a double and is rounded here, so a nudge starting from a fractional
         * value snaps it to a whole unit.
         */
        @Override
        public int configX() {
            return (int) Math.round(NanoVisorClientConfig.visorZoomArrowStartX());
        }

        @Override
        public int configY() {
            return (int) Math.round(NanoVisorClientConfig.visorZoomArrowStartY());
        }

        /**
         * Clamped to plus or minus 4000 reference units, and resetArrowInterpolation is called
         * after every change.
         */
        @Override
        public void setPosition(int x, int y) {
            NanoVisorClientConfig.setVisorZoomArrowStartX(clampInt(x, -4000, 4000));
            NanoVisorClientConfig.setVisorZoomArrowStartY(clampInt(y, -4000, 4000));
            NanoVisorHudOverlay.resetArrowInterpolation();
        }

        @Override
        public void reset() {
            NanoVisorClientConfig.setVisorZoomArrowStartX(BuildDefaults.VISOR_ARROW_START_X);
            NanoVisorClientConfig.setVisorZoomArrowStartY(BuildDefaults.VISOR_ARROW_START_Y);
            NanoVisorHudOverlay.resetArrowInterpolation();
        }
    }

    /**
     * Same behaviour as the start element, bound to the end-point config keys.
     */
    private static final class NanoVisorArrowEndElement extends NanoVisorArrowElement {
        @Override
        public String label() {
            return "NanoVisor arrow end";
        }

        @Override
        public int configX() {
            return (int) Math.round(NanoVisorClientConfig.visorZoomArrowEndX());
        }

        @Override
        public int configY() {
            return (int) Math.round(NanoVisorClientConfig.visorZoomArrowEndY());
        }

        @Override
        public void setPosition(int x, int y) {
            NanoVisorClientConfig.setVisorZoomArrowEndX(clampInt(x, -4000, 4000));
            NanoVisorClientConfig.setVisorZoomArrowEndY(clampInt(y, -4000, 4000));
            NanoVisorHudOverlay.resetArrowInterpolation();
        }

        @Override
        public void reset() {
            NanoVisorClientConfig.setVisorZoomArrowEndX(BuildDefaults.VISOR_ARROW_END_X);
            NanoVisorClientConfig.setVisorZoomArrowEndY(BuildDefaults.VISOR_ARROW_END_Y);
            NanoVisorHudOverlay.resetArrowInterpolation();
        }
    }
}
