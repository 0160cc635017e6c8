// Stand-in for Minecraft's ResourceManager: reads assets/<namespace>/<path> and data/... from the classpath.
package net.minecraft.server.packs.resources;

import net.minecraft.resources.ResourceLocation;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Optional;

public interface ResourceManager {
    ResourceManager CLASSPATH = new ResourceManager() {
    };

    default String root() {
        return "assets";
    }

    default Optional<Resource> m_213713_(ResourceLocation location) {
        // Looks only on the classpath, first through the thread's context loader and then through
        // this interface's loader; Minecraft searches the loaded resource packs and takes the
        // topmost one that has the file.
        URL url = Thread.currentThread().getContextClassLoader().getResource(root() + "/" + location.m_135827_() + "/" + location.m_135815_());
        if (url == null) {
            url = ResourceManager.class.getClassLoader().getResource(root() + "/" + location.m_135827_() + "/" + location.m_135815_());
        }
        return Optional.ofNullable(url).map(Resource::new);
    }

    default Optional<Resource> getResource(ResourceLocation location) {
        return m_213713_(location);
    }

    default Resource m_215593_(ResourceLocation location) throws FileNotFoundException {
        return m_213713_(location).orElseThrow(() -> new FileNotFoundException(location.toString()));
    }

    default InputStream m_215595_(ResourceLocation location) throws IOException {
        return m_215593_(location).m_215507_();
    }

    /** The same lookup under data/ instead of assets/. */
    static ResourceManager data() {
        return new ResourceManager() {
            @Override
            public String root() {
                return "data";
            }
        };
    }
}
