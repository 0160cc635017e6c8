// Stand-in for Oculus' pipeline manager: the rendering pipeline of the pack in use, made on first use.
package net.irisshaders.iris.pipeline;

import net.irisshaders.iris.Iris;

public class PipelineManager {
    private IrisRenderingPipeline pipeline;

    /** The pipeline while a pack is in use, else null. */
    public IrisRenderingPipeline getPipelineNullable() {
        if (Iris.getCurrentPackName() != null && pipeline == null) {
            pipeline = new IrisRenderingPipeline();
        }
        return pipeline;
    }

    /** Drops the pipeline, as choosing another pack does. */
    public void reload() {
        pipeline = null;
    }
}
