/*
 * Packs resource-backed marker textures into at most four dynamic atlas pages of 1024 by 1024
 * pixels and returns a Region that maps a texture's UVs into its page. resolve caches each packed
 * texture and records every rejection in fallbackTextures, so later calls return null at once and
 * callers keep the per-texture path. Pages are filled row by row from a moving cursor, with a
 * one-pixel wrapped border around each image. A resource reload drops all pages, regions and
 * rejections, so every texture is tried again on fresh pages.
 */
package io.github.zenritor.crysismod.client.nanovision.thermal;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.logging.LogUtils;

import io.github.zenritor.crysismod.client.nanovision.NanovisionConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

import org.lwjgl.opengl.GL11;
import org.slf4j.Logger;

public final class ThermalMarkerTextureAtlas implements ResourceManagerReloadListener {
	public static final ThermalMarkerTextureAtlas INSTANCE = new ThermalMarkerTextureAtlas();
	private static final Logger LOGGER = LogUtils.getLogger();
	private static final int PAGE_SIZE = 1024;
	private static final int PADDING = 1;
	/**
	 * With PADDING 1, one texture can be at most 1022 pixels on each side.
	 */
	private static final int MAX_PAGES = 4;

	private final Map<ResourceLocation, Region> regions = new HashMap<>();
	private final Set<ResourceLocation> fallbackTextures = new HashSet<>();
	private final List<Page> pages = new ArrayList<>();

	private ThermalMarkerTextureAtlas() {
	}

	public synchronized Region resolve(ResourceLocation textureLocation) {
		Region cached = regions.get(textureLocation);
		if (cached != null) {
			return cached;
		}
		// Off the render thread this returns null without recording a rejection, so the texture is
		// tried again from the render thread; the upload below makes GL calls.
		if (fallbackTextures.contains(textureLocation) || !RenderSystem.isOnRenderThreadOrInit()) {
			return null;
		}

		ResourceManager resourceManager = Minecraft.m_91087_().m_91098_();
		ResourceLocation metadataLocation = new ResourceLocation(
				textureLocation.m_135827_(),
				textureLocation.m_135815_() + ".mcmeta"
		);
		// A texture with a .mcmeta file beside it is never packed, whatever the metadata holds.
		if (resourceManager.m_213713_(metadataLocation).isPresent()) {
			return reject(textureLocation, "texture has metadata/animation");
		}

		Optional<Resource> resource = resourceManager.m_213713_(textureLocation);
		if (resource.isEmpty()) {
			return reject(textureLocation, "texture is dynamic or not resource-backed");
		}

		try (
				InputStream stream = resource.get().m_215507_();
				NativeImage source = NativeImage.m_85058_(stream)
		) {
			int width = source.m_84982_();
			int height = source.m_85084_();
			// Example: a width of 1022 fits exactly (1022 + 2 = 1024), while 1023 is rejected; a
			// zero or negative size is rejected as well.
			if (width <= 0 || height <= 0 || width + PADDING * 2 > PAGE_SIZE || height + PADDING * 2 > PAGE_SIZE) {
				return reject(textureLocation, "texture does not fit an atlas page");
			}

			Page page = null;
			Placement placement = null;
			// First fit: the first existing page with room wins, searched in creation order.
			for (Page candidate : pages) {
				placement = candidate.allocate(width, height);
				if (placement != null) {
					page = candidate;
					break;
				}
			}
			// A new page is opened only when no existing page took the texture and fewer than
			// MAX_PAGES exist.
			if (page == null && pages.size() < MAX_PAGES) {
				page = new Page(pages.size());
				pages.add(page);
				placement = page.allocate(width, height);
			}
			if (page == null || placement == null) {
				return reject(textureLocation, "all atlas pages are full");
			}

			page.upload(source, placement);
			// The region stores the inner corner, just inside the padding, so UVs map onto the
			// real pixels and not the border.
			Region region = new Region(page.location, placement.innerX, placement.innerY, width, height);
			regions.put(textureLocation, region);
			if (NanovisionConfig.nanovisionDebug()) {
				LOGGER.info(
						"[CrysisMod][NanovisionAtlas] packed {} ({}x{}) into page {} at {},{}",
						textureLocation,
						width,
						height,
						page.index,
						placement.innerX,
						placement.innerY
				);
			}
			return region;
		} catch (IOException | RuntimeException exception) {
			fallbackTextures.add(textureLocation);
			LOGGER.debug("[CrysisMod][NanovisionAtlas] keeping {} on per-texture fallback", textureLocation, exception);
			return null;
		}
	}

	public synchronized int pageCount() {
		return pages.size();
	}

	public synchronized int regionCount() {
		return regions.size();
	}

	public synchronized int fallbackTextureCount() {
		return fallbackTextures.size();
	}

	@Override
	public synchronized void m_6213_(ResourceManager resourceManager) {
		// Resets ThermalMarkerBufferSource before the page locations are handed to the texture
		// manager and forgotten.
		ThermalMarkerBufferSource.reset();
		TextureManager textureManager = Minecraft.m_91087_().m_91097_();
		for (Page page : pages) {
			textureManager.m_118513_(page.location);
		}
		pages.clear();
		regions.clear();
		// Clearing the rejections lets textures that failed before be tried again after the
		// reload.
		fallbackTextures.clear();
	}

	private Region reject(ResourceLocation textureLocation, String reason) {
		fallbackTextures.add(textureLocation);
		if (NanovisionConfig.nanovisionDebug()) {
			LOGGER.info("[CrysisMod][NanovisionAtlas] {} uses per-texture fallback: {}", textureLocation, reason);
		}
		return null;
	}

	public record Region(
			ResourceLocation atlasTexture,
			int pixelX,
			int pixelY,
			int pixelWidth,
			int pixelHeight
	) {
		/**
		 * Example: pixelX 33, pixelWidth 16, sourceU 0.5 gives (33 + 8) / 1024, about 0.0400.
		 */
		public float remapU(float sourceU) {
			return (pixelX + sourceU * pixelWidth) / (float) PAGE_SIZE;
		}

		public float remapV(float sourceV) {
			return (pixelY + sourceV * pixelHeight) / (float) PAGE_SIZE;
		}
	}

	private static final class Page {
		private final int index;
		private final ResourceLocation location;
		private final DynamicTexture texture;
		/**
		 * cursorX and cursorY mark where the next padded image goes; rowHeight is the tallest
		 * padded image in the current row.
		 */
		private int cursorX;
		private int cursorY;
		private int rowHeight;

		private Page(int index) {
			this.index = index;
			this.location = new ResourceLocation("crysismod", "dynamic/nanovision_thermal_atlas_" + index);
			this.texture = new DynamicTexture(PAGE_SIZE, PAGE_SIZE, true);
			// Nearest-neighbour sampling without blur or mipmaps.
			this.texture.m_117960_(false, false);
			// Register the page with the texture manager.
			Minecraft.m_91087_().m_91097_().m_118495_(this.location, this.texture);
		}

		/**
		 * Places images left to right and starts a new row below the tallest one when the width
		 * runs out. Example: on an empty page a 16 by 16 image takes an 18 by 18 cell at (0,0)
		 * with its inner corner at (1,1), leaving cursorX 18 and rowHeight 18. A failed call can
		 * still move the cursor to a new row before returning null.
		 */
		private Placement allocate(int width, int height) {
			int paddedWidth = width + PADDING * 2;
			int paddedHeight = height + PADDING * 2;
			if (cursorX + paddedWidth > PAGE_SIZE) {
				cursorX = 0;
				cursorY += rowHeight;
				rowHeight = 0;
			}
			if (cursorY + paddedHeight > PAGE_SIZE) {
				return null;
			}
			Placement placement = new Placement(
					cursorX,
					cursorY,
					cursorX + PADDING,
					cursorY + PADDING,
					paddedWidth,
					paddedHeight,
					width,
					height
			);
			cursorX += paddedWidth;
			rowHeight = Math.max(rowHeight, paddedHeight);
			return placement;
		}

		private void upload(NativeImage source, Placement placement) {
			try (NativeImage padded = new NativeImage(
					placement.paddedWidth,
					placement.paddedHeight,
					true
			)) {
				// Copy the source with a wrapped one-pixel border to avoid bleeding between regions.
				for (int y = 0; y < placement.paddedHeight; y++) {
					// floorMod wraps the border onto the opposite edge of the source: for y = 0 it
					// reads row height - 1, and for y = paddedHeight - 1 it reads row 0.
					int sourceY = Math.floorMod(y - PADDING, placement.sourceHeight);
					for (int x = 0; x < placement.paddedWidth; x++) {
						int sourceX = Math.floorMod(x - PADDING, placement.sourceWidth);
						padded.m_84988_(x, y, source.m_84985_(sourceX, sourceY));
					}
				}

				// The current binding is saved and restored in finally, so the upload leaves
				// whatever texture the caller had bound.
				int previousTexture = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
				try {
					texture.m_117966_();
					padded.m_85013_(
							0,
							placement.paddedX,
							placement.paddedY,
							0,
							0,
							placement.paddedWidth,
							placement.paddedHeight,
							false,
							true,
							false,
							false
					);
				} finally {
					GlStateManager._bindTexture(previousTexture);
				}
			}
		}
	}

	private record Placement(
			int paddedX,
			int paddedY,
			int innerX,
			int innerY,
			int paddedWidth,
			int paddedHeight,
			int sourceWidth,
			int sourceHeight
	) {
	}
}
