// Stand-in for Mojang's DefaultVertexFormat.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    /**
     * Each format here is only a name with no vertex elements, unlike Minecraft's formats.
     */
    public static final VertexFormat f_85811_ = new VertexFormat("BLOCK");
    public static final VertexFormat f_85812_ = new VertexFormat("NEW_ENTITY");
    public static final VertexFormat f_85814_ = new VertexFormat("POSITION");
    public static final VertexFormat f_85815_ = new VertexFormat("POSITION_COLOR");
    public static final VertexFormat f_85817_ = new VertexFormat("POSITION_TEX");
    public static final VertexFormat POSITION_TEX = f_85817_;
    public static final VertexFormat f_85819_ = new VertexFormat("POSITION_TEX_COLOR");
    public static final VertexFormat f_85822_ = new VertexFormat("POSITION_TEX_COLOR_NORMAL");
    public static final VertexFormat f_166851_ = new VertexFormat("POSITION_COLOR_NORMAL");

    private DefaultVertexFormat() {
    }
}
