// Stand-in for Minecraft's Options: the vanilla key mappings and the few settings the code reads.
package net.minecraft.client;

public class Options {
    public final KeyMapping f_92085_ = new KeyMapping("key.forward", 87, "key.categories.movement");
    public final KeyMapping f_92086_ = new KeyMapping("key.left", 65, "key.categories.movement");
    public final KeyMapping f_92087_ = new KeyMapping("key.back", 83, "key.categories.movement");
    public final KeyMapping f_92088_ = new KeyMapping("key.right", 68, "key.categories.movement");
    public final KeyMapping f_92089_ = new KeyMapping("key.jump", 32, "key.categories.movement");
    public final KeyMapping f_92090_ = new KeyMapping("key.sneak", 340, "key.categories.movement");
    public final KeyMapping f_92091_ = new KeyMapping("key.sprint", 341, "key.categories.movement");
    /**
     * Attack and use are mouse buttons 0 and 1 in Minecraft; here they are plain key codes.
     */
    public final KeyMapping f_92096_ = new KeyMapping("key.attack", 0, "key.categories.gameplay");
    public final KeyMapping f_92095_ = new KeyMapping("key.use", 1, "key.categories.gameplay");
    public final KeyMapping f_92103_ = new KeyMapping("key.togglePerspective", 294, "key.categories.misc");
    public boolean f_92062_;
    /** Mapped-name twin of f_92062_ (hide GUI); kept equal as the Minecraft instance is fetched. */
    public boolean hideGui;
    private boolean syncedHideGui;

    /** Whichever of the twin pair was assigned since the last sync is copied to the other. */
    void syncMappedTwins() {
        if (f_92062_ != syncedHideGui) {
            hideGui = f_92062_;
        } else if (hideGui != syncedHideGui) {
            f_92062_ = hideGui;
        }
        syncedHideGui = f_92062_;
    }
    private final OptionInstance<Double> sensitivity = new OptionInstance<>("options.sensitivity", 0.5D);

    private final OptionInstance<Integer> fov = new OptionInstance<>("options.fov", 70);
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public OptionInstance<Integer> m_231837_() {
        return fov;
    }

    public CameraType m_92176_() {
        return cameraType;
    }

    public void m_92157_(CameraType cameraType) {
        this.cameraType = cameraType;
    }

    public OptionInstance<Double> m_231964_() {
        return sensitivity;
    }
}
