// Stand-in for Minecraft's client: the one instance with its player, level, options, screen, sounds,
// resources and textures; the launcher fills in the player and level when the world starts.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import com.mojang.blaze3d.pipeline.RenderTarget;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    /** ON_OSX: whether the client runs on macOS; never here. */
    public static final boolean f_91002_ = false;
    private static Minecraft instance;

    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public final Options f_91066_ = new Options();
    public final Options options = f_91066_;
    /** Mapped-name twins of f_91074_ and f_91073_, which some callers read; kept equal as the instance is fetched. */
    public LocalPlayer player;
    public ClientLevel level;
    private LocalPlayer syncedPlayer;
    private ClientLevel syncedLevel;
    public final GameRenderer f_91063_ = new GameRenderer();
    /** The run folder, as FMLPaths gives it when the instance is fetched. */
    public java.io.File f_91069_;
    public final net.minecraft.client.gui.Gui f_91065_ = new net.minecraft.client.gui.Gui();
    private final net.minecraft.client.renderer.entity.EntityRenderDispatcher entityRenderDispatcher =
            new net.minecraft.client.renderer.entity.EntityRenderDispatcher();
    private final net.minecraft.client.renderer.RenderBuffers renderBuffers = new net.minecraft.client.renderer.RenderBuffers();
    private final RenderTarget mainRenderTarget = new RenderTarget(854, 480);
    public final Font f_91062_ = new Font();
    public final Font font = f_91062_;
    public Screen f_91080_;
    public HitResult f_91077_;
    public Entity f_91076_;
    private final Window window = new Window();
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final EntityModelSet entityModels = new EntityModelSet();

    public static synchronized Minecraft m_91087_() {
        if (instance == null) {
            instance = new Minecraft();
        }
        instance.syncMappedTwins();
        instance.f_91069_ = net.minecraftforge.fml.loading.FMLPaths.GAMEDIR.get().toFile();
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
    private final java.util.Queue<Runnable> tasks = new java.util.concurrent.ConcurrentLinkedQueue<>();

    public float getPartialTick() {
        return partialTick;
    }

    public void setPartialTick(float value) {
        partialTick = value;
    }

    /** getFrameTime: the partial tick of the frame being drawn. */
    public float m_91296_() {
        return partialTick;
    }

    public boolean m_91104_() {
        // Always false, unlike Minecraft, which reports whether a single-player game is paused.
        return false;
    }

    public net.minecraft.client.renderer.entity.EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }

    public net.minecraft.client.renderer.RenderBuffers m_91269_() {
        return renderBuffers;
    }

    public Window m_91268_() {
        return window;
    }

    public Window getWindow() {
        return m_91268_();
    }

    /** Opens a screen (null closes the open one): the old screen is removed, the new one initialised at the window's GUI size. */
    public void m_91152_(Screen screen) {
        Screen old = f_91080_;
        if (old != null && old != screen) {
            old.m_7861_();
        }
        f_91080_ = screen;
        // Null stays null here, unlike Minecraft, which opens the title screen when no level is
        // loaded.
        if (screen != null) {
            screen.m_6575_(this, window.m_85445_(), window.m_85446_());
        }
    }

    public void setScreen(Screen screen) {
        m_91152_(screen);
    }

    /** Whichever of a twin pair was assigned since the last fetch is copied to the other. */
    private void syncMappedTwins() {
        if (f_91074_ != syncedPlayer) {
            player = f_91074_;
        } else if (player != syncedPlayer) {
            f_91074_ = player;
        }
        syncedPlayer = f_91074_;
        if (f_91073_ != syncedLevel) {
            level = f_91073_;
        } else if (level != syncedLevel) {
            f_91073_ = level;
        }
        syncedLevel = f_91073_;
        f_91066_.syncMappedTwins();
    }

    public SoundManager getSoundManager() {
        return m_91106_();
    }

    public TextureManager getTextureManager() {
        return m_91097_();
    }

    public RenderTarget m_91385_() {
        return mainRenderTarget;
    }

    /** Runs work on the game thread; here that is the caller's thread, at once. */
    public void execute(Runnable work) {
        work.run();
    }

    /** tell: queues work for the next task run, even when called on the game thread. */
    public void m_6937_(Runnable work) {
        tasks.add(work);
    }

    /** Runs the queued tasks, as each frame of the game loop does before its input and tick. */
    public void runAllTasks() {
        for (Runnable work = tasks.poll(); work != null; work = tasks.poll()) {
            work.run();
        }
    }
}
