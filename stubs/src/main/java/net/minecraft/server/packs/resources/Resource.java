// Stand-in for Minecraft's Resource: a file in a resource pack (here the classpath).
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class Resource {
    private final URL url;

    public Resource(URL url) {
        this.url = url;
    }

    public InputStream m_215507_() throws IOException {
        return url.openStream();
    }

    public InputStream open() throws IOException {
        return m_215507_();
    }

    /**
     * Fixed; the game names the pack.
     */
    public String m_215506_() {
        return "classpath";
    }
}
