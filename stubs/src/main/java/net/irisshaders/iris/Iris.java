// Stand-in for Oculus (the Iris shader-pack renderer on Forge): which shader pack is in use, if any, and the
// manager of its rendering pipeline. No pack file is read and nothing is rendered; the launcher's `shaderpack`
// line picks a pack as Oculus' shader-pack screen does.
package net.irisshaders.iris;

import net.irisshaders.iris.pipeline.PipelineManager;

public final class Iris {
    private static final PipelineManager PIPELINE_MANAGER = new PipelineManager();
    private static String currentPackName;

    private Iris() {
    }

    /** The pack in use, or null when none is. */
    public static String getCurrentPackName() {
        return currentPackName;
    }

    public static PipelineManager getPipelineManager() {
        return PIPELINE_MANAGER;
    }

    /** The shader-pack screen's choice: a pack by name, or none (null); the pipeline is made anew for it. */
    public static void usePack(String name) {
        currentPackName = name;
        PIPELINE_MANAGER.reload();
    }
}
