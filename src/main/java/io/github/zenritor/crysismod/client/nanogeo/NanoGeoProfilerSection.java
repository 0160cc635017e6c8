/*
 * Timing buckets for NanoGeoProfiler, indexed by ordinal; TOTAL_RENDER receives the whole frame's
 * elapsed time.
 */
package io.github.zenritor.crysismod.client.nanogeo;

public enum NanoGeoProfilerSection {
   TOTAL_RENDER,
   ARMOR_RENDERER_ENTRY,
   MODEL_CACHE_LOOKUP,
   TEXTURE_LOOKUP,
   BUFFER_LOOKUP,
   SLOT_VISIBILITY,
   POSE_MAPPING,
   BONE_TRAVERSAL,
   MATRIX_POSESTACK,
   CUBE_RENDER,
   VERTEX_EMISSION,
   DEBUG_OVERHEAD
}
