/*
 * Registers a client-only "nshud" command tree and routes each subcommand to a small handler that
 * changes or reads HUD settings. The handlers mostly call static setters and getters on
 * NanosuitHudOverlay or EnergyBarCompareOverlay, then echo the outcome into chat through
 * sendClientMessage. The state lives in those overlay classes, so this class holds none of its
 * own. Two subcommands open settings screens instead of changing a value. Every handler returns 1,
 * which Brigadier treats as one successful execution.
 */
package io.github.zenritor.crysismod.nanosuit.client;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The annotation subscribes the static handler on the Forge event bus, and only on the client
 * distribution, so the commands never exist on a dedicated server.
 */
@Mod.EventBusSubscriber(modid = "crysismod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NanosuitHudClientCommands {
	/**
	 * The private constructor keeps the class from being instantiated, since every member is
	 * static.
	 */
	private NanosuitHudClientCommands() {
	}

	/**
	 * The whole tree is built in one register call under the "nshud" root. The "visible" and
	 * "compare" nodes carry their own executes as well as children, so "nshud visible" alone
	 * toggles while "nshud visible on" sets. The argument name "value" is reused in several
	 * branches, which is harmless because each executes lambda reads only the arguments on its own
	 * path.
	 */
	@SubscribeEvent
	public static void onRegisterClientCommands(RegisterClientCommandsEvent event) {
		// Brigadier rejects arguments outside the declared bounds before any handler runs, so x, y,
		// dx and dy each arrive in -2000..2000.
		event.getDispatcher()
				.register(Commands
						.m_82127_("nshud")
						.then(Commands.m_82127_("x")
								.then(Commands.m_82129_("value", IntegerArgumentType.integer(-2000, 2000))
										.executes(context -> NanosuitHudClientCommands
												.setX(IntegerArgumentType.getInteger(context, "value")))))
						.then(Commands.m_82127_("y")
								.then(Commands.m_82129_("value", IntegerArgumentType.integer(-2000, 2000))
										.executes(context -> NanosuitHudClientCommands
												.setY(IntegerArgumentType.getInteger(context, "value")))))
						.then(Commands.m_82127_("move")
								.then(Commands.m_82129_("dx", IntegerArgumentType.integer(-2000, 2000))
										.then(Commands.m_82129_("dy", IntegerArgumentType.integer(-2000, 2000))
												.executes(context -> NanosuitHudClientCommands.move(
														IntegerArgumentType.getInteger(context, "dx"),
														IntegerArgumentType.getInteger(context, "dy"))))))
						.then(Commands.m_82127_("reset").executes(ctx -> NanosuitHudClientCommands.reset()))
						.then(Commands.m_82127_("pos").executes(ctx -> NanosuitHudClientCommands.printPos()))
						.then(Commands.m_82127_("status").executes(ctx -> NanosuitHudClientCommands.printHudStatus()))
						.then(Commands
								.m_82127_("visible").executes(ctx -> NanosuitHudClientCommands.toggleVisible())
								.then(Commands.m_82127_("on").executes(ctx -> NanosuitHudClientCommands.setVisible(true)))
								.then(Commands.m_82127_("off").executes(ctx -> NanosuitHudClientCommands.setVisible(false)))
								.then(Commands.m_82127_("status").executes(ctx -> NanosuitHudClientCommands.printVisibleStatus())))
						.then(Commands
								.m_82127_("scale")
								.then(Commands.m_82127_("status").executes(ctx -> NanosuitHudClientCommands.printScaleStatus()))
								.then(Commands.m_82127_("reset").executes(ctx -> NanosuitHudClientCommands.resetScale()))
								.then(Commands.m_82127_("set")
										.then(Commands.m_82129_("value", FloatArgumentType.floatArg(0.05F, 5.0F))
												.executes(context -> NanosuitHudClientCommands
														.setScale(FloatArgumentType.getFloat(context, "value")))))
								.then(Commands.m_82127_("add")
										.then(Commands.m_82129_("delta", FloatArgumentType.floatArg(-2.0F, 2.0F))
												.executes(context -> NanosuitHudClientCommands
														.addScale(FloatArgumentType.getFloat(context, "delta"))))))
						.then(Commands
								.m_82127_("offalpha")
								.then(Commands.m_82127_("status").executes(ctx -> NanosuitHudClientCommands.printOffAlphaStatus()))
								.then(Commands.m_82127_("reset").executes(ctx -> NanosuitHudClientCommands.resetOffAlpha()))
								.then(Commands.m_82127_("set")
										.then(Commands.m_82129_("value", FloatArgumentType.floatArg(0.0F, 1.0F))
												.executes(context -> NanosuitHudClientCommands
														.setOffAlpha(FloatArgumentType.getFloat(context, "value")))))
								.then(Commands.m_82127_("add")
										.then(Commands.m_82129_("delta", FloatArgumentType.floatArg(-1.0F, 1.0F))
												.executes(context -> NanosuitHudClientCommands
														.addOffAlpha(FloatArgumentType.getFloat(context, "delta"))))))
						.then(Commands.m_82127_("walkrange").executes(ctx -> NanosuitHudClientCommands.openWalkRangeUi()))
						.then(Commands.m_82127_("position").executes(ctx -> NanosuitHudClientCommands.openPositionUi()))
						.then(Commands
								.m_82127_("smoothing")
								.then(Commands.m_82127_("status")
										.executes(ctx -> NanosuitHudClientCommands.printSmoothingStatus()))
								.then(Commands.m_82127_("nearest")
										.executes(ctx -> NanosuitHudClientCommands.setSmoothing(false, false, "nearest")))
								.then(Commands.m_82127_("linear")
										.executes(ctx -> NanosuitHudClientCommands.setSmoothing(true, false, "linear")))
								.then(Commands.m_82127_("nearest_mipmap")
										.executes(ctx -> NanosuitHudClientCommands.setSmoothing(false, true, "nearest_mipmap")))
								.then(Commands.m_82127_("linear_mipmap")
										.executes(ctx -> NanosuitHudClientCommands.setSmoothing(true, true, "linear_mipmap")))
								.then(Commands.m_82127_("set")
										.then(Commands.m_82129_("smooth", BoolArgumentType.bool())
												.then(Commands.m_82129_("mipmap", BoolArgumentType.bool())
														.executes(context -> NanosuitHudClientCommands.setSmoothing(
																BoolArgumentType.getBool(context, "smooth"),
																BoolArgumentType.getBool(context, "mipmap"), "custom"))))))
						.then(Commands
								.m_82127_("compare")
								.executes(ctx -> NanosuitHudClientCommands.toggleCompare())
								.then(Commands.m_82127_("on").executes(ctx -> NanosuitHudClientCommands.setCompare(true)))
								.then(Commands.m_82127_("off").executes(ctx -> NanosuitHudClientCommands.setCompare(false)))
								.then(Commands.m_82127_("status").executes(ctx -> NanosuitHudClientCommands.printCompareStatus()))));
	}

	/**
	 * Sets the horizontal offset directly, and the chat echo repeats the argument rather than
	 * reading the stored value back.
	 */
	private static int setX(int value) {
		NanosuitHudOverlay.setHudOffsetX(value);
		sendClientMessage("Nanosuit HUD offset X = " + value);
		return 1;
	}

	private static int setY(int value) {
		NanosuitHudOverlay.setHudOffsetY(value);
		sendClientMessage("Nanosuit HUD offset Y = " + value);
		return 1;
	}

	/**
	 * The deltas are forwarded as given, and printPos then reports the stored offset, so the
	 * player sees where the HUD ended up rather than the deltas.
	 */
	private static int move(int dx, int dy) {
		NanosuitHudOverlay.moveHudOffset(dx, dy);
		printPos();
		return 1;
	}

	/**
	 * Only the offset is reset here; scale, alpha, visibility and smoothing keep their values.
	 */
	private static int reset() {
		NanosuitHudOverlay.resetHudOffset();
		sendClientMessage("Nanosuit HUD offset reset");
		return 1;
	}

	private static int printPos() {
		sendClientMessage("Nanosuit HUD offset: x=" + NanosuitHudOverlay.getHudOffsetX() + ", y="
				+ NanosuitHudOverlay.getHudOffsetY());
		return 1;
	}

	/**
	 * The message uses the state returned by toggleHudEnabled, so it matches what the overlay
	 * actually stored after the flip.
	 */
	private static int toggleVisible() {
		boolean enabled = NanosuitHudOverlay.toggleHudEnabled();
		sendClientMessage("Nanosuit HUD visible: " + (enabled ? "ON" : "OFF"));
		return 1;
	}

	private static int setVisible(boolean enable) {
		NanosuitHudOverlay.setHudEnabled(enable);
		sendClientMessage("Nanosuit HUD visible: " + (enable ? "ON" : "OFF"));
		return 1;
	}

	private static int printVisibleStatus() {
		sendClientMessage("Nanosuit HUD visible: " + (NanosuitHudOverlay.isHudEnabled() ? "ON" : "OFF"));
		return 1;
	}

	/**
	 * Gathers every setting into one line. Floats use Locale.ROOT with three decimals, so a scale
	 * of 1.5 always prints as "1.500" and never as "1,500" under a comma-decimal default locale.
	 */
	private static int printHudStatus() {
		sendClientMessage("Nanosuit HUD status: pos=("
				+ NanosuitHudOverlay.getHudOffsetX() + "," + NanosuitHudOverlay.getHudOffsetY() + "), visible="
				+ (NanosuitHudOverlay.isHudEnabled() ? "ON" : "OFF") + ", scale="
				+ String.format(Locale.ROOT, "%.3f", NanosuitHudOverlay.getHudScale()) + ", offAlpha="
				+ String.format(Locale.ROOT, "%.3f", NanosuitHudOverlay.getOffLayerAlpha()) + ", smooth="
				+ NanosuitHudOverlay.isTextureSmooth() + ", mipmap=" + NanosuitHudOverlay.isTextureMipmap()
				+ ", compare=" + (EnergyBarCompareOverlay.isEnabled() ? "ON" : "OFF"));
		return 1;
	}

	private static int printScaleStatus() {
		sendClientMessage("Nanosuit HUD scale = "
				+ String.format(Locale.ROOT, "%.3f", NanosuitHudOverlay.getHudScale()));
		return 1;
	}

	/**
	 * Brigadier already limits value to 0.05..5.0, so "nshud scale set 6" fails before this runs.
	 * The message reads getHudScale back instead of echoing value, so it shows whatever the
	 * overlay kept.
	 */
	private static int setScale(float value) {
		NanosuitHudOverlay.setHudScale(value);
		sendClientMessage("Nanosuit HUD scale set to "
				+ String.format(Locale.ROOT, "%.3f", NanosuitHudOverlay.getHudScale()));
		return 1;
	}

	/**
	 * The delta is limited to -2.0..2.0, but the resulting scale comes from addHudScale. The
	 * message prints that returned value, not the delta.
	 */
	private static int addScale(float delta) {
		float value = NanosuitHudOverlay.addHudScale(delta);
		sendClientMessage("Nanosuit HUD scale now " + String.format(Locale.ROOT, "%.3f", value));
		return 1;
	}

	/**
	 * This reads the scale back after the reset, so the chat shows the default that the overlay
	 * applies without this class knowing it.
	 */
	private static int resetScale() {
		NanosuitHudOverlay.resetHudScale();
		sendClientMessage("Nanosuit HUD scale reset to "
				+ String.format(Locale.ROOT, "%.3f", NanosuitHudOverlay.getHudScale()));
		return 1;
	}

	private static int printOffAlphaStatus() {
		sendClientMessage("Nanosuit HUD off layer alpha = "
				+ String.format(Locale.ROOT, "%.3f", NanosuitHudOverlay.getOffLayerAlpha()));
		return 1;
	}

	/**
	 * The argument is limited to 0.0..1.0 and, as with scale, the echoed number is read back from
	 * the overlay after it is set.
	 */
	private static int setOffAlpha(float value) {
		NanosuitHudOverlay.setOffLayerAlpha(value);
		sendClientMessage("Nanosuit HUD off layer alpha set to "
				+ String.format(Locale.ROOT, "%.3f", NanosuitHudOverlay.getOffLayerAlpha()));
		return 1;
	}

	/**
	 * The delta is limited to -1.0..1.0, and the printed value is the one returned by
	 * addOffLayerAlpha.
	 */
	private static int addOffAlpha(float delta) {
		float value = NanosuitHudOverlay.addOffLayerAlpha(delta);
		sendClientMessage("Nanosuit HUD off layer alpha now " + String.format(Locale.ROOT, "%.3f", value));
		return 1;
	}

	private static int resetOffAlpha() {
		NanosuitHudOverlay.resetOffLayerAlpha();
		sendClientMessage("Nanosuit HUD off layer alpha reset to "
				+ String.format(Locale.ROOT, "%.3f", NanosuitHudOverlay.getOffLayerAlpha()));
		return 1;
	}

	private static int openWalkRangeUi() {
		Minecraft minecraft = Minecraft.m_91087_();
		// setScreen is queued with tell rather than called directly. The current screen
		// (f_91080_) is passed to the new screen, which lets it return there when closed.
		minecraft.m_6937_(() -> minecraft.m_91152_(new NanosuitWalkRangeSettingsScreen(minecraft.f_91080_)));
		return 1;
	}

	/**
	 * This opens the screen the same way openWalkRangeUi does, through the queued call with the
	 * current screen passed in as the parent.
	 */
	private static int openPositionUi() {
		Minecraft minecraft = Minecraft.m_91087_();
		minecraft.m_6937_(() -> minecraft.m_91152_(new NanosuitHudPositionSettingsScreen(minecraft.f_91080_)));
		return 1;
	}

	/**
	 * The four presets map fixed names to smooth and mipmap pairs: for example, "linear_mipmap"
	 * gives (true, true). "set" passes both booleans with the label "custom". The label only
	 * appears in the chat text and is never stored.
	 */
	private static int setSmoothing(boolean smooth, boolean mipmap, String label) {
		NanosuitHudOverlay.setTextureFilter(smooth, mipmap);
		sendClientMessage("Nanosuit HUD smoothing = " + label + " (smooth=" + smooth + ", mipmap=" + mipmap
				+ ")");
		return 1;
	}

	private static int printSmoothingStatus() {
		sendClientMessage("Nanosuit HUD smoothing status: smooth=" + NanosuitHudOverlay.isTextureSmooth()
				+ ", mipmap=" + NanosuitHudOverlay.isTextureMipmap());
		return 1;
	}

	/**
	 * This mirrors toggleVisible, but for EnergyBarCompareOverlay. It reports the enabled state
	 * returned by toggle, so the message reflects the overlay's stored state.
	 */
	private static int toggleCompare() {
		boolean enabled = EnergyBarCompareOverlay.toggle();
		sendClientMessage("Nanosuit compare overlay: " + (enabled ? "ON" : "OFF"));
		return 1;
	}

	private static int setCompare(boolean enable) {
		EnergyBarCompareOverlay.setEnabled(enable);
		sendClientMessage("Nanosuit compare overlay: " + (enable ? "ON" : "OFF"));
		return 1;
	}

	private static int printCompareStatus() {
		sendClientMessage("Nanosuit compare overlay: " + (EnergyBarCompareOverlay.isEnabled() ? "ON" : "OFF"));
		return 1;
	}

	/**
	 * When f_91074_ is null, the message is dropped silently. The command still returns 1, because
	 * the setting change has already happened before this is called.
	 */
	private static void sendClientMessage(String message) {
		Minecraft minecraft = Minecraft.m_91087_();
		if (minecraft.f_91074_ != null) {
			minecraft.f_91074_.m_213846_(Component.m_237113_(message));
		}
	}
}
