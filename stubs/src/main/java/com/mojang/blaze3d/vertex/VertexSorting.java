// Stand-in for Mojang's VertexSorting: the two sortings the code names, as plain markers.
package com.mojang.blaze3d.vertex;

public interface VertexSorting {
    /** DISTANCE_TO_ORIGIN, used with perspective projections. */
    VertexSorting f_276450_ = new VertexSorting() {
    };
    /** ORTHOGRAPHIC_Z, used with orthographic projections. */
    VertexSorting f_276633_ = new VertexSorting() {
    };
}
