// Stand-in for the transforming class loader of Forge's launcher: it defines the mod's classes and the
// stand-in game classes itself, each after passing its bytes through Mixin's transformer; every other
// class comes from the parent.
package net.minecraft.client.main;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

public final class LauncherClassLoader extends ClassLoader {
    private static final String[] TRANSFORMED = {"io.github.zenritor.", "net.minecraft.", "com.mojang.", "net.minecraftforge.", "com.tacz.", "me.shedaniel.", "net.irisshaders."};

    static {
        registerAsParallelCapable();
    }

    private final IMixinTransformer transformer;

    LauncherClassLoader(ClassLoader parent, IMixinTransformer transformer) {
        super("launcher", parent);
        this.transformer = transformer;
    }

    boolean isLoaded(String name) {
        return findLoadedClass(name) != null;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!transformed(name) || name.startsWith("net.minecraft.client.main.Launcher")) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                byte[] bytes;
                try {
                    bytes = transformer.transformClassBytes(name, name, classBytes(name));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                loaded = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) {
                resolveClass(loaded);
            }
            return loaded;
        }
    }

    private static boolean transformed(String name) {
        for (String prefix : TRANSFORMED) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /** A class's bytes as compiled, from the launcher's class path; Mixin's service reads them here too. */
    static byte[] classBytes(String name) throws ClassNotFoundException, IOException {
        try (InputStream in = LauncherClassLoader.class.getClassLoader().getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) {
                throw new ClassNotFoundException(name);
            }
            return in.readAllBytes();
        }
    }
}
