// Stand-in for the Mixin service that Forge's launcher gives Mixin: it hands Mixin the class bytes and
// resources of this launcher's class path and the class loader that applies the transformer (named in
// META-INF/services, with its bootstrap and a global property service).
package net.minecraft.client.main;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinServiceBootstrap;
import org.spongepowered.asm.service.IPropertyKey;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LauncherMixinService extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider, IClassTracker {
    private static LauncherClassLoader classLoader;

    /** The transformer Mixin offered, and the class loader that passes the game's and the mod's classes through it. */
    static LauncherClassLoader createClassLoader(ClassLoader parent) {
        IMixinTransformer transformer = ((LauncherMixinService) org.spongepowered.asm.service.MixinService.getService())
                .getInternal(IMixinTransformerFactory.class).createTransformer();
        classLoader = new LauncherClassLoader(parent, transformer);
        return classLoader;
    }

    @Override
    public String getName() {
        return "Launcher";
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public MixinEnvironment.Phase getInitialPhase() {
        return MixinEnvironment.Phase.DEFAULT;
    }

    @Override
    public IClassProvider getClassProvider() {
        return this;
    }

    @Override
    public IClassBytecodeProvider getBytecodeProvider() {
        return this;
    }

    @Override
    public ITransformerProvider getTransformerProvider() {
        return null;
    }

    @Override
    public IClassTracker getClassTracker() {
        return this;
    }

    @Override
    public IMixinAuditTrail getAuditTrail() {
        // No audit trail here, unlike Forge's launcher service, which gives Mixin one.
        return null;
    }

    @Override
    public Collection<String> getPlatformAgents() {
        return List.of("org.spongepowered.asm.launch.platform.MixinPlatformAgentDefault");
    }

    @Override
    public IContainerHandle getPrimaryContainer() {
        return new ContainerHandleVirtual(getName());
    }

    @Override
    public InputStream getResourceAsStream(String name) {
        return LauncherMixinService.class.getClassLoader().getResourceAsStream(name);
    }

    @Override
    public URL[] getClassPath() {
        return new URL[0];
    }

    @Override
    public Class<?> findClass(String name) throws ClassNotFoundException {
        return findClass(name, true);
    }

    @Override
    public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, classLoader != null ? classLoader : LauncherMixinService.class.getClassLoader());
    }

    @Override
    public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, LauncherMixinService.class.getClassLoader());
    }

    @Override
    public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException {
        return getClassNode(name, true);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
        return getClassNode(name, runTransformers, 0);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags) throws ClassNotFoundException, IOException {
        ClassNode node = new ClassNode();
        new ClassReader(LauncherClassLoader.classBytes(name)).accept(node, readerFlags);
        return node;
    }

    /**
     * Does nothing here; Forge's launcher service records the name in its class tracker.
     */
    @Override
    public void registerInvalidClass(String name) {
    }

    @Override
    public boolean isClassLoaded(String name) {
        return classLoader != null && classLoader.isLoaded(name);
    }

    @Override
    public String getClassRestrictions(String name) {
        return "";
    }

    /** Names this service to Mixin. */
    public static final class Bootstrap implements IMixinServiceBootstrap {
        @Override
        public String getName() {
            return "Launcher";
        }

        @Override
        public String getServiceClassName() {
            return LauncherMixinService.class.getName();
        }

        @Override
        public void bootstrap() {
        }
    }

    /** Mixin's global properties, held in this process. */
    public static final class GlobalProperties implements IGlobalPropertyService {
        private final Map<String, Object> values = new ConcurrentHashMap<>();

        private record Key(String name) implements IPropertyKey {
        }

        @Override
        public IPropertyKey resolveKey(String name) {
            return new Key(name);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T getProperty(IPropertyKey key) {
            return (T) values.get(((Key) key).name());
        }

        @Override
        public void setProperty(IPropertyKey key, Object value) {
            values.put(((Key) key).name(), value);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T getProperty(IPropertyKey key, T defaultValue) {
            return (T) values.getOrDefault(((Key) key).name(), defaultValue);
        }

        @Override
        public String getPropertyString(IPropertyKey key, String defaultValue) {
            Object value = values.get(((Key) key).name());
            return value != null ? value.toString() : defaultValue;
        }
    }
}
