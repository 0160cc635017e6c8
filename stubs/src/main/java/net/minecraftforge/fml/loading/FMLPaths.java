// Stand-in for Forge's FMLPaths: the run folder and its config/ folder, set by the launcher.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private static Path gameDir = Paths.get(".").toAbsolutePath().normalize();
    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public static void setGameDir(Path dir) {
        gameDir = dir.toAbsolutePath().normalize();
    }

    public Path get() {
        return relative.isEmpty() ? gameDir : gameDir.resolve(relative);
    }
}
