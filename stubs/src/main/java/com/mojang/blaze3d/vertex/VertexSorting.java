// Stand-in for Mojang's VertexSorting: how translucent quads are ordered when a buffer ends.
package com.mojang.blaze3d.vertex;

/**
 * Declares no sort method, unlike Minecraft's, so these constants order nothing.
 */
public interface VertexSorting {
    VertexSorting f_276450_ = new VertexSorting() {
        @Override
        public String toString() {
            return "distance_to_origin";
        }
    };
    VertexSorting f_276633_ = new VertexSorting() {
        @Override
        public String toString() {
            return "orthoZ";
        }
    };
}
