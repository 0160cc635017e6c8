package io.github.zenritor.crysismod;

import io.github.zenritor.crysismod.nanosuit.energy.INanosuitEnergy;
import io.github.zenritor.crysismod.nanosuit.energy.NanosuitCapabilities;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.main.Main;
import net.minecraft.world.entity.player.Player;

/**
 * One launcher world shared by the tests: the launcher constructs the mods and starts the world.
 */
public final class TestHost {
    private static Main host;

    private TestHost() {
    }

    public static synchronized Main get() {
        if (host == null) {
            host = new Main();
            try {
                host.boot(Files.createTempDirectory("crysismod-test-run"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return host;
    }

    /** Runs input lines as the launcher would and returns everything answered. */
    public static List<String> run(String... lines) {
        Main main = get();
        List<String> out = new java.util.ArrayList<>();
        for (String line : lines) {
            out.addAll(main.run(line));
        }
        return out;
    }

    public static INanosuitEnergy energy(Player player) {
        return player.getCapability(NanosuitCapabilities.NANOSUIT_ENERGY).orElseThrow();
    }

    /** Puts the full suit on and resets energy and mode. */
    public static void suitUp() {
        run("equip crysismod:nanogeo_nanosuit_helmet", "equip crysismod:nanogeo_nanosuit_chestplate",
                "equip crysismod:nanogeo_nanosuit_leggings", "equip crysismod:nanogeo_nanosuit_boots",
                "/nanosuit refill", "/nanosuit set_mode none");
    }
}
