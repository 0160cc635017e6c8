package io.github.zenritor.crysismod;

import io.github.zenritor.crysismod.nanosuit.energy.INanosuitEnergy;
import io.github.zenritor.crysismod.nanosuit.energy.NanosuitCapabilities;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import net.minecraft.client.main.Main;
import net.minecraft.world.entity.player.Player;

/**
 * One launcher world shared by the tests: the launcher constructs the mods and starts the world.
 */
public final class TestHost {
    /**
     * One launcher per JVM, shared by every test; a test that changes config or the world must
     * restore it.
     */
    private static Main host;

    private TestHost() {
    }

    /**
     * Synchronized so that tests on several threads boot the host only once.
     */
    public static synchronized Main get() {
        if (host == null) {
            host = new Main();
            try {
                host.boot(Files.createTempDirectory("crysismod-test-run"));
            } catch (IOException e) {
                // Wrapped so that callers need not declare IOException.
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
            // Answers are collected in the order of the input lines.
            out.addAll(main.run(line));
        }
        return out;
    }

    /**
     * The README's start: the launcher in its own JVM (Mixin applied as in the game) on the mod's class path
     * without the test classes, in runDir, with no display, fed these lines; returns all it printed once its
     * input has ended and it has exited. The minimap's stencil mask is off, as README says a frame without a
     * display needs.
     */
    public static String launch(Path runDir, String... lines) throws IOException, InterruptedException {
        Files.createDirectories(runDir.resolve("config"));
        // Written before the process starts so the launcher reads it at startup; any existing file
        // is replaced.
        Files.writeString(runDir.resolve("config/nano-minimap-client.toml"), "[minimap]\ndebugDisableMinimapMask = true\n");
        // Uses surefire's test class path when it is set, otherwise java.class.path. Test classes
        // are removed so the child runs only the mod.
        String classpath = Arrays.stream(System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")).split(File.pathSeparator))
                .filter(entry -> !entry.endsWith("test-classes")).collect(Collectors.joining(File.pathSeparator));
        ProcessBuilder builder = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", classpath, "net.minecraft.client.main.Main", ".").directory(runDir.toFile()).redirectErrorStream(true);
        // Removed so the child has no display even on a desktop machine.
        builder.environment().remove("DISPLAY");
        Process process = builder.start();
        // Closing the writer ends the child's input, which the launcher waits for before exiting.
        try (Writer in = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8)) {
            in.write(String.join("\n", lines) + "\n");
        }
        // Read to the end before waitFor, since a full output pipe would block the child and
        // waitFor would then only time out.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The || short-circuits, so exitValue is asked only of a process that has exited; it
        // throws otherwise.
        if (!process.waitFor(60, TimeUnit.SECONDS) || process.exitValue() != 0) {
            throw new AssertionError("the launcher did not end cleanly:\n" + output);
        }
        return output;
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
