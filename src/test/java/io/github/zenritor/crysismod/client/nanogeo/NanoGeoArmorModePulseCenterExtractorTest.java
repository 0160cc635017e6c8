/*
 * Checks pulse-centre extraction end to end. It paints a small ARGB texture with red marker
 * pixels, some of them failing the colour or alpha test, and writes it into a temporary pack. It
 * then runs the extractor with only that pack visible through the thread's context class loader.
 * Finally it reloads NanoGeoArmorModePulseCenters and compares the centres, texture size and
 * shader uniform values with the painted blobs. Both output files are deleted and the centres
 * reloaded afterwards, so later tests see the bundled data again.
 */
package io.github.zenritor.crysismod.client.nanogeo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import io.github.zenritor.crysismod.client.nanogeo.NanoGeoArmorModePulseCenterSet.Center;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.server.packs.resources.ResourceManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NanoGeoArmorModePulseCenterExtractorTest {
    @BeforeAll
    static void host() throws Exception {
        NanoGeoTestHost.start();
    }

    @Test
    void extractorWritesTheRedBlobCentresThatPulseCentersReadsBack(@TempDir Path pack) throws Exception {
        // The extractor also writes a copy under src/main/resources of the working directory; never
        // let that land on the shipped file.
        assumeFalse(Files.exists(Path.of("src", "main", "resources", "assets", "crysismod", "nanogeo", "nanosuit_armor.json")));
        // Unset pixels stay fully transparent black, so only the pixels painted below can count as
        // markers.
        BufferedImage image = new BufferedImage(32, 16, BufferedImage.TYPE_INT_ARGB);
        int red = 0xFFFF0000;
        image.setRGB(2, 2, red);
        image.setRGB(3, 2, red);
        image.setRGB(2, 3, red);
        image.setRGB(3, 3, red);      // 2x2 blob centred on (3, 3)
        image.setRGB(20, 5, red);     // single pixel centred on (20.5, 5.5)
        image.setRGB(10, 10, red);
        image.setRGB(11, 11, 0xC0F52020); // touches only at a corner, bright enough and opaque enough: same blob
        image.setRGB(25, 12, 0xFFC80000); // too dark a red
        image.setRGB(28, 12, 0x60FF0000); // too transparent
        image.setRGB(6, 12, 0xFFFF3030);  // too much green and blue
        // Written at the path the extractor reads, relative to the pack root that the class loader
        // below serves.
        Path texture = pack.resolve("assets/crysismod/textures/armor/nanosuit_armor_mode.png");
        Files.createDirectories(texture.getParent());
        ImageIO.write(image, "png", texture.toFile());

        ClassLoader previous = Thread.currentThread().getContextClassLoader();
        NanoGeoArmorModePulseCenterExtractor.ExtractionResult result;
        // A null parent keeps the shipped resources out of reach, so the lookup can only find the
        // texture written above; the previous loader is restored in finally even if extraction
        // throws.
        try (URLClassLoader resourcePack = new URLClassLoader(new URL[] { pack.toUri().toURL() }, null)) {
            Thread.currentThread().setContextClassLoader(resourcePack);
            result = NanoGeoArmorModePulseCenterExtractor.extractAndWrite();
        } finally {
            Thread.currentThread().setContextClassLoader(previous);
        }
        try {
            // Three centres from seven accepted pixels: the 2x2 blob (4), the single pixel (1) and
            // the corner-touching pair (2); the dark, transparent and off-hue pixels are not
            // counted.
            assertEquals(3, result.centerCount());
            assertEquals(7, result.markerPixelCount());
            assertTrue(Files.isRegularFile(result.outputPath()));

            // A later resource reload prefers the frozen file in config/ over the bundled centres.
            NanoGeoArmorModePulseCenters.INSTANCE.reload(ResourceManager.CLASSPATH);
            NanoGeoArmorModePulseCenterSet read = NanoGeoArmorModePulseCenters.INSTANCE.centers();
            // Each centre is the middle of its pixels' area, with the pixel count last: the blob
            // covers x and y 2..4, giving 3.0, and the pair covers 10..12, giving 11.0. The
            // expected order follows the row where each blob is first met.
            assertEquals(List.of(new Center(3.0F, 3.0F, 4), new Center(20.5F, 5.5F, 1), new Center(11.0F, 11.0F, 2)), read.centers());
            assertEquals(32, read.textureWidth());
            assertEquals(16, read.textureHeight());
            // A cap of 64 is above the three centres, so all three reach the shader, and index 1
            // holds the second centre's x, 20.5.
            assertEquals(3, NanoGeoArmorModePulseCenters.INSTANCE.shaderCenterCount(64));
            assertEquals(20.5F, NanoGeoArmorModePulseCenters.INSTANCE.shaderCenterXUniformValues(64)[1]);
        } finally {
            Files.deleteIfExists(result.outputPath());
            Files.deleteIfExists(NanoGeoArmorModePulseCenterExtractor.RESOURCE_OUTPUT_PATH);
            NanoGeoArmorModePulseCenters.INSTANCE.reload(ResourceManager.CLASSPATH);
        }
    }
}
