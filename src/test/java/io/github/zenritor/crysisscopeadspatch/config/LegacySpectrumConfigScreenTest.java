/*
 * Tests the client config that backs a settings screen and is kept in a properties file under
 * config/. The first test launches the game in a temporary folder with a prepared file, opens the
 * screen through the mod list, saves, and checks that the log echoes both values and the file
 * path. The second edits the screen's two entries in the running client, saves, and reads the
 * values both from the loaded class and from a fresh copy of it. The third checks that opacity is
 * clamped into 0 to 1, with NaN taking the default, and that the file reader tolerates bad or
 * missing input. FILE is a real file in the working folder, shared by the second and third tests.
 */
package io.github.zenritor.crysisscopeadspatch.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.zenritor.crysismod.TestHost;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.gui.ClothConfigScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LegacySpectrumConfigScreenTest {
    /** Where the config keeps its file: config/ under the game's working folder. */
    private static final Path FILE = Path.of(System.getProperty("user.dir"), "config", "crysisscopefix-client.properties");

    @AfterAll
    static void removeFile() throws IOException {
        // deleteIfExists, because the clamping test already deletes the file at its end while the
        // save test writes it again.
        Files.deleteIfExists(FILE);
    }

    /** The start: ScopeFixConfigScreenMixin registers the factory through which the mod list opens the screen. */
    @Test
    void theModListOpensTheScreenAndSavingWritesTheFile(@TempDir Path runDir) throws Exception {
        // This test has its own working folder, so the file goes under runDir and FILE is left
        // untouched.
        Files.createDirectories(runDir.resolve("config"));
        Files.writeString(runDir.resolve("config/crysisscopefix-client.properties"),
                "held_item_opacity=0.35\noptimized_tacz_capture=false\n");
        // The launch runs the commands in order and returns everything it printed as one string.
        String output = TestHost.launch(runDir, "config crysisscopefix", "click Save & Quit");
        assertTrue(output.contains("screen ClothConfigScreen widgets [Cancel, Save & Quit]"), output);
        assertTrue(output.contains("client config saved: held-item opacity=0.35, optimized TACZ capture=false, path="
                + runDir.resolve("config/crysisscopefix-client.properties")), output);
    }

    @Test
    void bothEntriesSaveToThePropertiesFileAndAreReadBackAtTheNextStart() throws Exception {
        TestHost.get();
        Minecraft minecraft = Minecraft.m_91087_();
        // Created with a null parent; after saving, the current screen is expected to be null.
        Screen screen = LegacySpectrumConfigScreen.create(null);
        minecraft.m_91152_(screen);
        // Entries are looked up by their display names, so renaming a label breaks these lookups.
        entry((ClothConfigScreen) screen, "Optimized TACZ thermal capture").setValue(false);
        entry((ClothConfigScreen) screen, "Held-item thermal opacity").setValue(0.35D);
        TestHost.run("click Save & Quit");
        assertNull(minecraft.f_91080_);

        assertEquals(false, LegacySpectrumConfig.optimizedTaczCapture());
        assertEquals(0.35D, LegacySpectrumConfig.heldItemOpacity());
        // The fresh copy reads the file just saved; its methods are called by reflection because
        // it is a different class from LegacySpectrumConfig.
        Class<?> nextStart = freshlyLoaded();
        assertEquals(false, nextStart.getMethod("optimizedTaczCapture").invoke(null));
        assertEquals(0.35D, nextStart.getMethod("heldItemOpacity").invoke(null));
    }

    @Test
    void valuesAreClampedAndTheFileIsReadForgivingly() throws Exception {
        LegacySpectrumConfig.setHeldItemOpacity(1.7D);
        assertEquals(1.0D, LegacySpectrumConfig.heldItemOpacity(), "above 1 is clamped");
        LegacySpectrumConfig.setHeldItemOpacity(-0.2D);
        assertEquals(0.0D, LegacySpectrumConfig.heldItemOpacity(), "below 0 is clamped");
        LegacySpectrumConfig.setHeldItemOpacity(Double.NaN);
        assertEquals(LegacySpectrumConfig.DEFAULT_HELD_ITEM_OPACITY, LegacySpectrumConfig.heldItemOpacity(),
                "NaN takes the default");

        // "abc" is no number, so opacity falls back to the default; " TRUE " is trimmed and
        // matched regardless of case.
        Files.writeString(FILE, "held_item_opacity=abc\noptimized_tacz_capture= TRUE \n");
        Class<?> start = freshlyLoaded();
        assertEquals(LegacySpectrumConfig.DEFAULT_HELD_ITEM_OPACITY, start.getMethod("heldItemOpacity").invoke(null));
        assertEquals(true, start.getMethod("optimizedTaczCapture").invoke(null), "case and spaces are ignored");
        // 2.5 is clamped to 1.0, and "yes" is not "true", so the flag reads off.
        Files.writeString(FILE, "held_item_opacity=2.5\noptimized_tacz_capture=yes\n");
        start = freshlyLoaded();
        assertEquals(1.0D, start.getMethod("heldItemOpacity").invoke(null));
        assertEquals(false, start.getMethod("optimizedTaczCapture").invoke(null), "anything but true reads as off");
        Files.delete(FILE);
        // With the file gone, both values take their defaults, and the flag's default is on.
        start = freshlyLoaded();
        assertEquals(true, start.getMethod("optimizedTaczCapture").invoke(null), "no file gives the defaults");
    }

    @SuppressWarnings("unchecked")
    private static <T> AbstractConfigListEntry<T> entry(ClothConfigScreen screen, String name) {
        return (AbstractConfigListEntry<T>) screen.allEntries().stream()
                .filter(entry -> entry.getFieldName().getString().equals(name)).findFirst().orElseThrow();
    }

    /** The config reads its file once when its class loads; a fresh class load stands for the next game start. */
    private static Class<?> freshlyLoaded() throws Exception {
        String name = LegacySpectrumConfig.class.getName();
        ClassLoader parent = LegacySpectrumConfigScreenTest.class.getClassLoader();
        // Only LegacySpectrumConfig is defined anew by this loader; every other class still comes
        // from the parent, so the copy shares the rest of the game's types but gets its own static
        // state.
        ClassLoader loader = new ClassLoader(parent) {
            @Override
            protected Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
                if (!className.equals(name)) {
                    return super.loadClass(className, resolve);
                }
                // The class's own bytes are read from the parent's resources and defined here,
                // instead of asking the parent, which would return the already loaded class.
                try (InputStream in = parent.getResourceAsStream(className.replace('.', '/') + ".class")) {
                    byte[] bytes = in.readAllBytes();
                    return defineClass(className, bytes, 0, bytes.length);
                } catch (IOException e) {
                    throw new ClassNotFoundException(className, e);
                }
            }
        };
        // Initialising on load runs the static initialiser now, which is when the file is read.
        return Class.forName(name, true, loader);
    }
}
