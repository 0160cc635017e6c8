package io.github.zenritor.crysismod.client;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import io.github.zenritor.crysismod.client.gui.CrysisHudEditScreen;
import io.github.zenritor.crysismod.client.minimap.NanoMinimapClientModEvents;
import io.github.zenritor.crysismod.client.minimap.NanoMinimapHudOverlay;
import io.github.zenritor.crysismod.client.minimap.config.NanoMinimapClientConfig;
import io.github.zenritor.crysismod.client.nanogeo.NanoGeoClientConfig;
import io.github.zenritor.crysismod.client.nanovision.NanovisionConfig;
import io.github.zenritor.crysismod.nanosuit.client.EnergyBarCompareOverlay;
import io.github.zenritor.crysismod.nanosuit.client.EnhancedJumpDebugOverlay;
import io.github.zenritor.crysismod.nanosuit.client.NanosuitClientConfigSync;
import io.github.zenritor.crysismod.nanosuit.client.NanosuitHudClientCommands;
import io.github.zenritor.crysismod.nanosuit.client.NanosuitHudMasterCompositor;
import io.github.zenritor.crysismod.nanosuit.client.NanosuitHudOverlay;
import io.github.zenritor.crysismod.nanosuit.client.NanosuitKeyMappings;
import io.github.zenritor.crysismod.nanosuit.client.NanosuitPerspectiveDebugOverlay;
import io.github.zenritor.crysismod.nanosuit.client.PlayerHeadRenderHandler;
import io.github.zenritor.crysismod.nanosuit.config.NanosuitArmorIdentityConfig;
import io.github.zenritor.crysismod.nanosuit.config.NanosuitClientConfig;
import io.github.zenritor.crysismod.nanosuit.config.NanosuitServerConfig;
import io.github.zenritor.crysismod.nanosuit.energy.INanosuitEnergy;
import io.github.zenritor.crysismod.nanosuit.energy.NanosuitCapabilities;
import io.github.zenritor.crysismod.nanosuit.handler.NanosuitPlayerHandler;
import io.github.zenritor.crysismod.nanosuit.network.NanosuitNetwork;
import io.github.zenritor.crysismod.nanovisor.client.NanoVisorClientMarkEvents;
import io.github.zenritor.crysismod.nanovisor.client.NanoVisorHudOverlay;
import io.github.zenritor.crysismod.nanovisor.client.NanoVisorKeyMappings;
import io.github.zenritor.crysismod.nanovisor.client.NanoVisorLookSensitivityHandler;
import io.github.zenritor.crysismod.nanovisor.client.NanoVisorZoomHandler;
import io.github.zenritor.crysismod.nanovisor.config.NanoVisorClientConfig;
import io.github.zenritor.crysismod.nanovisor.server.NanoVisorServerEvents;
import io.github.zenritor.crysismod.registry.ModCreativeTabs;
import io.github.zenritor.crysismod.registry.ModItems;
import io.github.zenritor.crysismod.registry.ModSounds;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.KeyboardInput;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

/**
 * One client and server world shared by the client-side tests, joined the way the mod's constructor
 * and client bootstrap join these parts (until CrysisMod itself compiles): registries, configs,
 * network, key mappings, the client event subscribers and the client command dispatcher.
 */
public final class ClientTestHost {
    private static MinecraftServer server;
    private static ServerPlayer serverPlayer;
    private static LocalPlayer clientPlayer;
    private static CommandDispatcher<CommandSourceStack> clientCommands;

    private ClientTestHost() {
    }

    public static synchronized void boot() {
        if (server != null) {
            return;
        }
        try {
            FMLPaths.setGameDir(Files.createTempDirectory("crysismod-client-test"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        FMLJavaModLoadingContext context = FMLJavaModLoadingContext.forMod("crysismod");
        IEventBus modBus = context.getModEventBus();
        modBus.addListener(NanosuitCapabilities::register);
        ModItems.ITEMS.register(modBus);
        ModCreativeTabs.CREATIVE_MODE_TABS.register(modBus);
        ModSounds.SOUND_EVENTS.register(modBus);
        modBus.addListener(NanosuitKeyMappings::register);
        modBus.addListener(NanoVisorKeyMappings::register);
        modBus.register(NanosuitClientConfigSync.class);
        modBus.register(NanoMinimapClientModEvents.class);
        List<ModConfig> configs = List.of(
                new ModConfig(ModConfig.Type.COMMON, NanosuitClientConfig.SPEC, "crysismod", "nanosuit-client.toml", modBus),
                new ModConfig(ModConfig.Type.COMMON, NanoVisorClientConfig.SPEC, "crysismod", "nanovisor-client.toml", modBus),
                new ModConfig(ModConfig.Type.COMMON, NanovisionConfig.SPEC, "crysismod", "nanovision-client.toml", modBus),
                new ModConfig(ModConfig.Type.COMMON, NanoMinimapClientConfig.SPEC, "crysismod", "nano-minimap-client.toml", modBus),
                new ModConfig(ModConfig.Type.COMMON, NanoGeoClientConfig.SPEC, "crysismod", "nanogeo-client.toml", modBus),
                new ModConfig(ModConfig.Type.COMMON, NanosuitArmorIdentityConfig.SPEC, "crysismod", "nanosuit-armor-identity.toml", modBus),
                new ModConfig(ModConfig.Type.SERVER, NanosuitServerConfig.SPEC, "crysismod", "nanosuit-server.toml", modBus));
        MinecraftForge.EVENT_BUS.register(new NanosuitPlayerHandler());
        for (Class<?> subscriber : List.of(NanosuitHudOverlay.class, NanosuitHudMasterCompositor.class,
                EnergyBarCompareOverlay.class, EnhancedJumpDebugOverlay.class, NanosuitPerspectiveDebugOverlay.class,
                NanosuitKeyMappings.class, NanosuitHudClientCommands.class, PlayerHeadRenderHandler.class,
                NanoVisorKeyMappings.class, NanoVisorHudOverlay.class, NanoVisorZoomHandler.class,
                NanoVisorLookSensitivityHandler.class, NanoVisorClientMarkEvents.class, NanoMinimapHudOverlay.class,
                NanoVisorServerEvents.class)) {
            MinecraftForge.EVENT_BUS.register(subscriber);
        }

        for (ForgeRegistry<?> registry : List.of((ForgeRegistry<?>) ForgeRegistries.ITEMS, (ForgeRegistry<?>) ForgeRegistries.SOUND_EVENTS,
                ForgeRegistries.byKey(Registries.f_279569_))) {
            modBus.post(new RegisterEvent(registry));
        }
        modBus.post(new RegisterCapabilitiesEvent());
        configs.forEach(ModConfig::load);
        // No GL context here: the minimap's stencil mask is the one HUD path that calls GL directly.
        NanoMinimapClientConfig.setDebugDisableMinimapMask(true);
        FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
        setup.enqueueWork(NanosuitNetwork::register);
        setup.runEnqueuedWork();
        modBus.post(new RegisterKeyMappingsEvent());

        server = new MinecraftServer();
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("Dev".getBytes(StandardCharsets.UTF_8)), "Dev");
        serverPlayer = new ServerPlayer(server, server.m_129783_(), profile);
        server.m_129783_().addEntity(serverPlayer);
        server.m_6846_().m_11314_().add(serverPlayer);
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = new ClientLevel();
        clientPlayer = new LocalPlayer(level, profile, new KeyboardInput(minecraft.f_91066_));
        level.addEntity(clientPlayer);
        minecraft.f_91073_ = level;
        minecraft.f_91074_ = clientPlayer;
        NetworkRegistry.connect(serverPlayer);
        clientCommands = new CommandDispatcher<>();
        MinecraftForge.EVENT_BUS.post(new RegisterClientCommandsEvent(clientCommands));
    }

    /** Boots once, then starts a test from no open screen and no modifier keys held. */
    public static void start() {
        boot();
        Minecraft.m_91087_().m_91152_(null);
        net.minecraft.client.gui.screens.Screen.setModifierKeys(false, false);
    }

    public static ServerPlayer serverPlayer() {
        boot();
        return serverPlayer;
    }

    public static LocalPlayer clientPlayer() {
        boot();
        return clientPlayer;
    }

    public static INanosuitEnergy energy(Player player) {
        return player.getCapability(NanosuitCapabilities.NANOSUIT_ENERGY).orElseThrow();
    }

    /** Both sides of the player wear the full suit (or nothing, when off). */
    public static void wearSuit(boolean on) {
        boot();
        for (Player player : List.of(serverPlayer, clientPlayer)) {
            player.m_8061_(EquipmentSlot.HEAD, on ? new ItemStack(ModItems.NANOGEO_NANOSUIT_HELMET.get()) : ItemStack.f_41583_);
            player.m_8061_(EquipmentSlot.CHEST, on ? new ItemStack(ModItems.NANOGEO_NANOSUIT_CHESTPLATE.get()) : ItemStack.f_41583_);
            player.m_8061_(EquipmentSlot.LEGS, on ? new ItemStack(ModItems.NANOGEO_NANOSUIT_LEGGINGS.get()) : ItemStack.f_41583_);
            player.m_8061_(EquipmentSlot.FEET, on ? new ItemStack(ModItems.NANOGEO_NANOSUIT_BOOTS.get()) : ItemStack.f_41583_);
        }
    }

    /** A mob at this position on both sides, sharing one id; returns the client one. */
    public static Entity spawn(EntityType<?> type, double x, double y, double z) {
        boot();
        Entity onServer = type.m_20615_(server.m_129783_());
        onServer.m_6034_(x, y, z);
        server.m_129783_().addEntity(onServer);
        Entity onClient = type.m_20615_(Minecraft.m_91087_().f_91073_);
        onClient.m_20234_(onServer.m_19879_());
        onClient.m_20084_(onServer.m_20148_());
        onClient.m_6034_(x, y, z);
        Minecraft.m_91087_().f_91073_.addEntity(onClient);
        return onClient;
    }

    /** One client tick (START and END phases, the client level ticking in between), then packets delivered. */
    public static List<String> clientTick() {
        boot();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        Minecraft.m_91087_().f_91073_.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        return NetworkRegistry.deliverPending();
    }

    /** One server tick of every entity, then packets delivered. */
    public static List<String> serverTick() {
        boot();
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
        return NetworkRegistry.deliverPending();
    }

    /** One HUD frame: every vanilla overlay's Pre and Post, as the game posts them; returns what was drawn. */
    public static GuiGraphics frame() {
        boot();
        Minecraft minecraft = Minecraft.m_91087_();
        GuiGraphics graphics = new GuiGraphics(minecraft.m_91268_().m_85445_(), minecraft.m_91268_().m_85446_());
        for (VanillaGuiOverlay overlay : VanillaGuiOverlay.values()) {
            RenderGuiOverlayEvent.Pre pre = new RenderGuiOverlayEvent.Pre(minecraft.m_91268_(), graphics, 0.0F, overlay.type());
            if (!MinecraftForge.EVENT_BUS.post(pre)) {
                MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(minecraft.m_91268_(), graphics, 0.0F, overlay.type()));
            }
        }
        if (minecraft.f_91080_ != null) {
            minecraft.f_91080_.m_88315_(graphics, 0, 0, 0.0F);
        }
        return graphics;
    }

    /** Runs a chat command through the client dispatcher; returns the chat lines shown, or brigadier's error. */
    public static List<String> clientCommand(String command) {
        boot();
        List<String> out = new ArrayList<>();
        try {
            clientCommands.execute(command, new CommandSourceStack(server, serverPlayer, 0));
        } catch (CommandSyntaxException e) {
            out.add("error: " + e.getMessage());
        }
        out.addAll(clientPlayer.drainMessages());
        return out;
    }

    public static CrysisHudEditScreen openHudEditor() {
        CrysisHudEditScreen screen = new CrysisHudEditScreen(null);
        Minecraft.m_91087_().m_91152_(screen);
        return screen;
    }
}
