// Stand-in for Minecraft's client entry point: the launcher that does the host's part here. It hands the mod
// jar's mixin configs to Mixin and loads the mod and the stand-in game classes through Mixin's transformer,
// finds the mod classes in the build output, constructs the @Mod classes and registers the
// @Mod.EventBusSubscriber classes as Forge does, fires the mod-bus events in load order, starts one world in
// this process (a flat level, the player as a server player and a client player) and then turns each line
// read from standard input into one user action, printing what the mod answers.
package net.minecraft.client.main;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.KeyboardInput;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.jar.Manifest;
import java.util.stream.Stream;

public final class Main {
    /** Where the mod's classes are looked for: the classpath folder that holds this package. */
    private static final String MOD_PACKAGE = "io/github/zenritor";

    private static final PreparableReloadListener.PreparationBarrier NO_BARRIER = new PreparableReloadListener.PreparationBarrier() {
        @Override
        public <T> java.util.concurrent.CompletableFuture<T> m_6769_(T value) {
            return java.util.concurrent.CompletableFuture.completedFuture(value);
        }
    };

    private final List<String> loadedMods = new ArrayList<>();
    private final CommandDispatcher<CommandSourceStack> clientCommands = new CommandDispatcher<>();
    private final List<Class<?>> subscribers = new ArrayList<>();
    private MinecraftServer server;
    private ServerPlayer serverPlayer;
    private LocalPlayer clientPlayer;
    private Minecraft minecraft;
    private Screen shownScreen;

    /**
     * Hands the mixin configs that the mod jar's manifest names to Mixin, then runs the world through the
     * class loader that applies them.
     */
    public static void main(String[] args) throws Exception {
        MixinBootstrap.init();
        for (URL manifest : Collections.list(Main.class.getClassLoader().getResources("META-INF/MANIFEST.MF"))) {
            try (InputStream in = manifest.openStream()) {
                String configs = new Manifest(in).getMainAttributes().getValue("MixinConfigs");
                for (String config : configs == null ? new String[0] : configs.split(",")) {
                    System.out.println("mixin config: " + config.trim());
                    Mixins.addConfiguration(config.trim());
                }
            }
        }
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        ClassLoader loader = LauncherMixinService.createClassLoader(Main.class.getClassLoader());
        try {
            // Unlike the game's Main, which reads named options such as --gameDir, the first
            // argument here is the run folder itself, and "run" when none is given.
            Class.forName(Main.class.getName(), true, loader).getMethod("play", Path.class)
                    .invoke(null, Paths.get(args.length > 0 ? args[0] : "run"));
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw e.getCause() instanceof Exception cause ? cause : e;
        }
    }

    /** Loads the mods, starts the world, then runs each line read from standard input until it ends. */
    public static void play(Path runDir) throws IOException {
        Main host = new Main();
        for (String line : host.boot(runDir)) {
            System.out.println(line);
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        System.out.println("> ready");
        while ((line = reader.readLine()) != null) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            for (String out : host.run(line.trim())) {
                System.out.println("  " + out);
            }
        }
    }

    public List<String> loadedMods() {
        return loadedMods;
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    public LocalPlayer clientPlayer() {
        return clientPlayer;
    }

    /** Loads the mods and starts the world; returns what the host printed while doing so. */
    public List<String> boot(Path runDir) {
        List<String> out = new ArrayList<>();
        FMLPaths.setGameDir(runDir);
        out.add("run folder: " + FMLPaths.GAMEDIR.get());
        out.add(createGlContext());
        List<Class<?>> classes = findModClasses();
        for (Class<?> cls : classes) {
            Mod mod = cls.getAnnotation(Mod.class);
            if (mod != null) {
                constructMod(cls, mod.value());
                out.add("constructed mod " + mod.value() + " (" + cls.getSimpleName() + ")");
            }
        }
        for (Class<?> cls : classes) {
            Mod.EventBusSubscriber subscriber = cls.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber == null || !Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) {
                continue;
            }
            // Forge falls back to the id of the mod whose file holds the class; here an empty
            // modid always means crysismod.
            String modId = subscriber.modid().isEmpty() ? "crysismod" : subscriber.modid();
            IEventBus bus = subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD
                    ? FMLJavaModLoadingContext.forMod(modId).getModEventBus() : MinecraftForge.EVENT_BUS;
            bus.register(cls);
            subscribers.add(cls);
        }
        out.add("registered " + subscribers.size() + " event bus subscribers");
        // TACZ, a gun mod the code looks for, is a host here: its stand-in is constructed as Forge constructs a mod.
        ModList.get().add("tacz");
        new com.tacz.guns.GunMod(FMLJavaModLoadingContext.forMod("tacz"));
        out.add("constructed host mod tacz (stand-in)");
        fireModBusEvents(out);
        startWorld(out);
        return out;
    }

    /**
     * With a display, a hidden GLFW window and its GL context, so that code calling GL directly runs;
     * without one, those paths are not run.
     */
    private static String createGlContext() {
        // The game opens a visible window and stops when GLFW cannot start; here the window is
        // hidden, and a missing DISPLAY or a failing GLFW only skips GL.
        if (System.getenv("DISPLAY") == null || System.getenv("DISPLAY").isEmpty()) {
            return "no display: no GL context, so code that calls GL directly is not run";
        }
        try {
            if (!org.lwjgl.glfw.GLFW.glfwInit()) {
                return "GLFW could not start: code that calls GL directly is not run";
            }
            org.lwjgl.glfw.GLFW.glfwWindowHint(org.lwjgl.glfw.GLFW.GLFW_VISIBLE, org.lwjgl.glfw.GLFW.GLFW_FALSE);
            long window = org.lwjgl.glfw.GLFW.glfwCreateWindow(854, 480, "crysismod", 0L, 0L);
            if (window == 0L) {
                return "no GL window could be made: code that calls GL directly is not run";
            }
            org.lwjgl.glfw.GLFW.glfwMakeContextCurrent(window);
            org.lwjgl.opengl.GL.createCapabilities();
            com.mojang.blaze3d.pipeline.RenderTarget.gpuBacked = true;
            return "GL context: " + org.lwjgl.opengl.GL11.glGetString(org.lwjgl.opengl.GL11.GL_VERSION);
        } catch (LinkageError | RuntimeException e) {
            return "no GL context (" + e.getMessage() + "): code that calls GL directly is not run";
        }
    }

    private void constructMod(Class<?> cls, String modId) {
        ModLoadingContext.get().setActiveNamespace(modId);
        ModList.get().add(modId);
        loadedMods.add(modId);
        try {
            for (Constructor<?> constructor : cls.getConstructors()) {
                if (constructor.getParameterCount() == 1 && constructor.getParameterTypes()[0] == FMLJavaModLoadingContext.class) {
                    constructor.newInstance(FMLJavaModLoadingContext.forMod(modId));
                    return;
                }
            }
            cls.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not construct mod " + modId, e.getCause() != null ? e.getCause() : e);
        }
    }

    private static List<Class<?>> findModClasses() {
        List<Class<?>> found = new ArrayList<>();
        try {
            for (URL url : Collections.list(Main.class.getClassLoader().getResources(MOD_PACKAGE))) {
                if (!"file".equals(url.getProtocol())) {
                    continue;
                }
                Path packageDir = Paths.get(url.toURI());
                Path classesRoot = packageDir.getParent().getParent().getParent();
                try (Stream<Path> files = Files.walk(packageDir)) {
                    for (Path file : files.filter(p -> p.toString().endsWith(".class")).sorted().toList()) {
                        String name = classesRoot.relativize(file).toString().replace('/', '.').replace(".class", "");
                        if (name.contains(".mixin.")) {
                            // Mixin classes are read by Mixin, never loaded; Forge scans them without loading either.
                            continue;
                        }
                        try {
                            found.add(Class.forName(name, false, Main.class.getClassLoader()));
                        } catch (ClassNotFoundException | LinkageError ignored) {
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }

    private static void postToModBuses(Event event) {
        for (FMLJavaModLoadingContext context : FMLJavaModLoadingContext.all().values()) {
            context.getModEventBus().post(event);
        }
    }

    private void fireModBusEvents(List<String> out) {
        ForgeRegistries.ITEMS.getKeys();
        for (ForgeRegistry<?> registry : ForgeRegistries.all()) {
            postToModBuses(new RegisterEvent(registry));
            if (!registry.getKeys().isEmpty()) {
                out.add("registry " + registry.getRegistryName() + ": " + registry.getKeys());
            }
        }
        postToModBuses(new RegisterCapabilitiesEvent());
        for (ModConfig config : ModConfig.all()) {
            if (config.getType() != ModConfig.Type.SERVER) {
                config.load();
                out.add("config " + config.getFileName() + " loaded");
            }
        }
        // Forge dispatches this event to the mods in parallel on worker threads; here each mod bus
        // gets it in turn on this thread, and the work mods enqueue runs right after.
        ParallelDispatchEvent common = new FMLCommonSetupEvent();
        postToModBuses(common);
        common.runEnqueuedWork();
        ParallelDispatchEvent client = new FMLClientSetupEvent();
        postToModBuses(client);
        client.runEnqueuedWork();
        RegisterKeyMappingsEvent keys = new RegisterKeyMappingsEvent();
        postToModBuses(keys);
        out.add("key mappings registered: " + keys.getRegistered().size());
        RegisterShadersEvent shaders = new RegisterShadersEvent(new net.minecraft.server.packs.resources.ResourceProvider() {
        });
        postToModBuses(shaders);
        out.add("shaders registered: " + shaders.shaders().size());
        RegisterClientReloadListenersEvent reloadListeners = new RegisterClientReloadListenersEvent();
        postToModBuses(reloadListeners);
        for (PreparableReloadListener listener : reloadListeners.getListeners()) {
            // The game's reload prepares on background threads and applies on the main thread once
            // every listener has passed the barrier; here the barrier completes at once and both
            // executors run inline, so each listener prepares and applies before the next one
            // starts.
            listener.m_5540_(NO_BARRIER, ResourceManager.CLASSPATH, ProfilerFiller.EMPTY, ProfilerFiller.EMPTY, Runnable::run, Runnable::run).join();
        }
        out.add("resource reload: " + reloadListeners.getListeners().size() + " listeners");
        postToModBuses(new EntityRenderersEvent.AddLayers());
    }

    private void startWorld(List<String> out) {
        // The game runs its integrated server on a thread of its own; here server and client share
        // this thread and advance only when a tick line runs.
        server = new MinecraftServer();
        ServerLevel serverLevel = server.m_129783_();
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("Dev".getBytes(StandardCharsets.UTF_8)), "Dev");
        serverPlayer = new ServerPlayer(server, serverLevel, profile);
        serverLevel.addEntity(serverPlayer);
        server.m_6846_().m_11314_().add(serverPlayer);
        minecraft = Minecraft.m_91087_();
        ClientLevel clientLevel = new ClientLevel();
        clientPlayer = new LocalPlayer(clientLevel, profile, new KeyboardInput(minecraft.f_91066_));
        clientLevel.addEntity(clientPlayer);
        minecraft.f_91073_ = clientLevel;
        minecraft.f_91074_ = clientPlayer;
        NetworkRegistry.connect(serverPlayer);
        for (ModConfig config : ModConfig.all()) {
            if (config.getType() == ModConfig.Type.SERVER) {
                config.load();
                out.add("server config " + config.getFileName() + " loaded");
            }
        }
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().m_82094_(), Commands.CommandSelection.INTEGRATED));
        MinecraftForge.EVENT_BUS.post(new RegisterClientCommandsEvent(clientCommands));
        logIn();
        out.add("world started: player " + profile.getName() + " at " + serverPlayer.m_20182_());
        out.addAll(collectOutput());
    }

    private void logIn() {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(serverPlayer));
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(clientPlayer));
    }

    /** The player leaves the world (client logout, level unload, server logout) and joins it again. */
    private void relog() {
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(clientPlayer));
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(minecraft.f_91073_));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(serverPlayer));
        logIn();
    }

    /**
     * The death screen's Respawn button: the server's respawn replaces the player with a new one (same profile and id,
     * capabilities attached, nothing of the inventory kept), posts PlayerEvent.Clone and then PlayerRespawnEvent; the
     * client's player is replaced the same way.
     */
    private void respawn() {
        ServerPlayer old = serverPlayer;
        ServerLevel level = server.m_129783_();
        level.removeEntity(old);
        server.m_6846_().m_11314_().remove(old);
        NetworkRegistry.disconnect(old);
        old.invalidateCaps();
        serverPlayer = new ServerPlayer(server, level, old.m_36316_());
        serverPlayer.m_20234_(old.m_19879_());
        NetworkRegistry.connect(serverPlayer);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(serverPlayer, old, true));
        level.addEntity(serverPlayer);
        server.m_6846_().m_11314_().add(serverPlayer);
        LocalPlayer oldClient = clientPlayer;
        clientPlayer = new LocalPlayer(minecraft.f_91073_, oldClient.m_36316_(), oldClient.f_108618_);
        clientPlayer.m_20234_(oldClient.m_19879_());
        minecraft.f_91073_.removeEntity(oldClient);
        minecraft.f_91073_.addEntity(clientPlayer);
        minecraft.f_91074_ = clientPlayer;
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(serverPlayer, false));
    }

    /** Runs one input line and returns what the mod answered. */
    public List<String> run(String line) {
        List<String> out = new ArrayList<>();
        String[] words = line.split("\\s+");
        try {
            switch (words[0].startsWith("/") ? "/" : words[0]) {
                case "/" -> runCommand(line.substring(1), out);
                case "key" -> {
                    KeyMapping mapping = requireKey(words[1]);
                    mapping.press();
                    // The keyboard callback: the key's press, with Shift as a modifier while the sneak key is held.
                    int modifiers = minecraft.f_91066_.f_92090_.m_90857_() ? org.lwjgl.glfw.GLFW.GLFW_MOD_SHIFT : 0;
                    // The game passes the key's real scan code; here it is always 0.
                    MinecraftForge.EVENT_BUS.post(new InputEvent.Key(mapping.defaultKey(), 0, org.lwjgl.glfw.GLFW.GLFW_PRESS, modifiers));
                    clientTick();
                    mapping.setDown(false);
                }
                case "relog" -> relog();
                case "respawn" -> respawn();
                case "config" -> openConfigScreen(words[1], out);
                case "shaderpack" -> {
                    // Oculus' shader-pack screen: a pack by name put in use, or none.
                    String pack = "off".equals(words[1]) ? null : words[1];
                    net.irisshaders.iris.Iris.usePack(pack);
                    out.add("shader pack in use: " + (pack == null ? "none" : pack));
                }
                case "hold" -> requireKey(words[1]).setDown(true);
                case "release" -> requireKey(words[1]).setDown(false);
                case "tick" -> {
                    int count = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                    for (int i = 0; i < count; i++) {
                        clientTick();
                        serverTick();
                        out.addAll(NetworkRegistry.deliverPending());
                    }
                }
                case "equip" -> equip(words[1], words.length > 2 ? EquipmentSlot.valueOf(words[2].toUpperCase(java.util.Locale.ROOT)) : null, out);
                case "give" -> give(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 1, out);
                case "spawn" -> spawn(words, out);
                case "look" -> look(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
                case "frame" -> {
                    out.addAll(frame().texts());
                    out.addAll(minecraft.m_91290_().drainDrawn());
                    List<String> batches = net.minecraft.client.renderer.MultiBufferSource.BufferSource.drainEnded();
                    if (!batches.isEmpty()) {
                        out.add("batches drawn " + batches);
                    }
                }
                case "click" -> click(line.substring("click ".length()), out);
                case "close" -> {
                    if (minecraft.f_91080_ != null) {
                        minecraft.f_91080_.m_7379_();
                    }
                }
                case "hurt" -> {
                    boolean hurt = serverPlayer.m_6469_(new DamageSource(DamageTypes.f_268566_), Float.parseFloat(words[1]));
                    out.add("hurt " + (hurt ? "applied" : "blocked") + ": health " + serverPlayer.m_21223_() + ", absorption " + serverPlayer.m_6103_());
                }
                default -> out.add("unknown line: " + line);
            }
        } catch (RuntimeException e) {
            out.add("error: " + e);
        }
        out.addAll(collectOutput());
        return out;
    }

    private static KeyMapping requireKey(String name) {
        KeyMapping mapping = KeyMapping.byName(name);
        if (mapping == null) {
            throw new IllegalArgumentException("no key mapping named " + name);
        }
        return mapping;
    }

    public CommandDispatcher<CommandSourceStack> clientCommands() {
        return clientCommands;
    }

    /**
     * One frame through GameRenderer.render: the level when a GL context exists (its render stages, the
     * entities drawn through their renderers and the first-person hands), then the HUD and the open screen;
     * returns what was drawn on the GUI.
     */
    public GuiGraphics frame() {
        return frame(com.mojang.blaze3d.pipeline.RenderTarget.gpuBacked);
    }

    /** One frame, with or without the level part, which calls GL directly unless the settings keep it off. */
    public GuiGraphics frame(boolean renderLevel) {
        // The game passes the timer's partial tick; here it is always 0.
        minecraft.f_91063_.render(0.0F, System.nanoTime(), renderLevel);
        return minecraft.f_91063_.lastGui();
    }

    /** The mod's config screen through the factory it registered, as Forge's mod list opens it. */
    private void openConfigScreen(String modId, List<String> out) {
        net.minecraftforge.client.ConfigScreenHandler.ConfigScreenFactory factory = ModLoadingContext.get()
                .getExtensionPoint(modId, net.minecraftforge.client.ConfigScreenHandler.ConfigScreenFactory.class);
        if (factory == null) {
            out.add("no config screen for " + modId);
            return;
        }
        minecraft.m_91152_(factory.screenFunction().apply(minecraft, minecraft.f_91080_));
    }

    private void click(String label, List<String> out) {
        Screen screen = minecraft.f_91080_;
        if (screen == null) {
            out.add("no screen is open");
            return;
        }
        for (AbstractWidget widget : screen.widgets()) {
            if (widget.m_6035_().getString().equals(label)) {
                double x = widget.m_252754_() + widget.m_5711_() / 2.0D;
                double y = widget.m_252907_() + widget.m_93694_() / 2.0D;
                screen.m_6375_(x, y, 0);
                screen.m_6348_(x, y, 0);
                return;
            }
        }
        out.add("no widget labelled " + label);
    }

    private void runCommand(String command, List<String> out) {
        String root = command.split(" ", 2)[0];
        // Forge's client command handler runs client commands with a client-side source; here a
        // root the client dispatcher knows runs there and anything else on the server, both with
        // the server player's source at level 4.
        CommandDispatcher<CommandSourceStack> dispatcher = clientCommands.getRoot().getChild(root) != null
                ? clientCommands : server.m_129892_().m_82094_();
        try {
            int result = dispatcher.execute(command, new CommandSourceStack(server, serverPlayer, 4));
            out.add("command returned " + result);
        } catch (CommandSyntaxException e) {
            out.add("command error: " + e.getMessage());
        }
        closeChat();
    }

    /** The chat screen a command was typed in closes once it has run; what the command queued runs with the next frame. */
    public void closeChat() {
        minecraft.m_91152_(null);
        minecraft.runAllTasks();
    }

    public void clientTick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        minecraft.f_91063_.m_109148_();
        // The perspective key cycles the camera, as the game's key handling does.
        while (minecraft.f_91066_.f_92103_.m_90859_()) {
            minecraft.f_91066_.m_92157_(minecraft.f_91066_.m_92176_().m_90614_());
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, clientPlayer));
        minecraft.f_91073_.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, clientPlayer));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    public void serverTick() {
        server.countTick();
        server.runPending();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
        server.m_129783_().setGameTime(server.m_129783_().m_46467_() + 1);
        for (Entity entity : server.m_129783_().entities()) {
            if (entity instanceof Player player) {
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
                entity.m_8119_();
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
            } else {
                entity.m_8119_();
            }
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
    }

    private void equip(String id, EquipmentSlot chosen, List<String> out) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
        if (item == null) {
            out.add("no item " + id);
            return;
        }
        EquipmentSlot slot = chosen != null ? chosen : item instanceof ArmorItem armor ? armor.m_40402_() : EquipmentSlot.MAINHAND;
        serverPlayer.m_8061_(slot, new ItemStack(item));
        clientPlayer.m_8061_(slot, new ItemStack(item));
        out.add("equipped " + id + " in " + slot);
    }

    /** The stack put in the first free inventory slot of both players, as /give does. */
    private void give(String id, int count, List<String> out) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
        if (item == null) {
            out.add("no item " + id);
            return;
        }
        // Unlike /give, which merges into matching stacks and splits by the item's stack size, the
        // whole count goes into the first empty slot, and the client's inventory gets its own new
        // stack at the same index.
        List<ItemStack> items = serverPlayer.m_150109_().items();
        int slot = 0;
        while (slot < items.size() && !items.get(slot).m_41619_()) {
            slot++;
        }
        if (slot == items.size()) {
            out.add("no free inventory slot");
            return;
        }
        items.set(slot, new ItemStack(item, count));
        clientPlayer.m_150109_().items().set(slot, new ItemStack(item, count));
        out.add("gave " + count + " " + id + " in slot " + slot);
    }

    private void spawn(String[] words, List<String> out) {
        EntityType<?> type = EntityType.byId(new ResourceLocation(words[1]));
        if (type == null || type.m_20615_(server.m_129783_()) == null) {
            out.add("cannot spawn " + words[1]);
            return;
        }
        Entity onClient = spawn(type, Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
        out.add("spawned " + type + " id " + onClient.m_19879_() + " at " + onClient.m_20182_());
    }

    /** An entity on the server and its client copy, which shares its id and UUID as a spawn packet gives it; returns the client copy. */
    public Entity spawn(EntityType<?> type, double x, double y, double z) {
        Entity onServer = type.m_20615_(server.m_129783_());
        onServer.m_6034_(x, y, z);
        server.m_129783_().addEntity(onServer);
        Entity onClient = type.m_20615_(minecraft.f_91073_);
        onClient.m_20234_(onServer.m_19879_());
        onClient.m_20084_(onServer.m_20148_());
        onClient.m_6034_(x, y, z);
        minecraft.f_91073_.addEntity(onClient);
        return onClient;
    }

    private void look(double x, double y, double z) {
        for (Player player : List.of(serverPlayer, clientPlayer)) {
            double dx = x - player.m_20185_();
            double dy = y - player.m_20188_();
            double dz = z - player.m_20189_();
            double horizontal = Math.sqrt(dx * dx + dz * dz);
            player.m_146922_((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0D));
            player.m_146926_((float) -Math.toDegrees(Math.atan2(dy, horizontal)));
        }
    }

    /** Packets delivered, messages shown, sounds played and screen changes since the last call. */
    public List<String> collectOutput() {
        List<String> out = new ArrayList<>(NetworkRegistry.deliverPending());
        Screen screen = minecraft.f_91080_;
        if (screen != shownScreen) {
            shownScreen = screen;
            out.add(screen == null ? "screen closed" : "screen " + screen.getClass().getSimpleName() + " widgets "
                    + screen.widgets().stream().map(widget -> widget.m_6035_().getString()).toList());
        }
        out.addAll(serverPlayer.drainMessages());
        out.addAll(clientPlayer.drainMessages());
        for (String sound : minecraft.m_91106_().drainPlayed()) {
            out.add("sound " + sound);
        }
        for (String sound : server.m_129783_().drainSounds()) {
            out.add("sound " + sound);
        }
        for (String sound : minecraft.f_91073_.drainSounds()) {
            out.add("sound " + sound);
        }
        return out;
    }
}
