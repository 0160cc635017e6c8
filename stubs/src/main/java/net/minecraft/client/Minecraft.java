// Stand-in for Minecraft's client: the one instance with its player, level, options, screen, sounds,
// resources and textures; the launcher fills in the player and level when the world starts.
package net.minecraft.client;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;

public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public final Options f_91066_ = new Options();
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final EntityModelSet entityModels = new EntityModelSet();

    public static synchronized Minecraft m_91087_() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    public static Minecraft getInstance() {
        return m_91087_();
    }

    public SoundManager m_91106_() {
        return soundManager;
    }

    public ResourceManager m_91098_() {
        return ResourceManager.CLASSPATH;
    }

    public TextureManager m_91097_() {
        return textureManager;
    }

    public EntityModelSet m_167973_() {
        return entityModels;
    }

    private float partialTick;

    public float getPartialTick() {
        return partialTick;
    }

    public void setPartialTick(float value) {
        partialTick = value;
    }

    public boolean m_91104_() {
        return false;
    }
}
