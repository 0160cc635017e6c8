/*
 * Picks a thermal profile for a living entity in two layers. A profile is first inferred from Java
 * class checks, from substrings of the registry ID's path and namespace, and from the mob
 * category. Then an explicit emission class is looked up, first in config override rules and
 * otherwise in entity-type tags under crysismod:thermal/. An explicit class that differs from the
 * inferred profile's class replaces the profile with that class's default. A separate check
 * decides whether an entity's renderer must use the whole-entity fallback, based on the model, the
 * vanilla ID and where the renderer classes come from.
 */
package io.github.zenritor.crysismod.client.nanovision.thermal;

import io.github.zenritor.crysismod.client.nanovision.NanovisionConfig;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.MagmaCube;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.ForgeRegistries;

/** Thermal-profile lookup for living entities. */
public final class ThermalMobProfileResolver {
	/**
	 * Built once when the class loads; an invalid tag ID makes thermalTag throw, which fails class
	 * initialisation.
	 */
	private static final TagKey<EntityType<?>> COLD_TAG = thermalTag("cold");
	private static final TagKey<EntityType<?>> COOL_TAG = thermalTag("cool");
	private static final TagKey<EntityType<?>> UNKNOWN_TAG = thermalTag("unknown");
	private static final TagKey<EntityType<?>> WARM_TAG = thermalTag("warm");
	private static final TagKey<EntityType<?>> HOT_TAG = thermalTag("hot");
	private static final TagKey<EntityType<?>> HOT_EMITTER_TAG = thermalTag("hot_emitters");

	private ThermalMobProfileResolver() {
	}

	public static ThermalMobProfile resolve(LivingEntity entity) {
		EntityType<?> type = entity.m_6095_();
		ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
		// An unregistered type gives empty strings, so no substring check matches and only the
		// instanceof and category checks can choose a profile.
		String path = id != null ? id.m_135815_() : "";
		String namespace = id != null ? id.m_135827_() : "";
		ThermalMobProfile profile = inferProfile(entity, type, namespace, path);
		// Config rules take precedence over tags, and tags are consulted only when no config rule
		// yields a class.
		ThermalEmissionClass explicitClass = resolveConfigOverride(id);
		if (explicitClass == null) {
			explicitClass = resolveTaggedClass(type);
		}
		// When the explicit class equals the inferred one, the inferred profile is kept with its
		// more specific variant.
		if (explicitClass != null && explicitClass != profile.emissionClass()) {
			return ThermalMobProfile.defaultFor(explicitClass);
		}
		return profile;
	}

	/**
	 * First match wins, so order matters: a path such as "zombie_spider" hits the undead check
	 * before the spider check and yields UNDEAD_COOL. MagmaCube is tested before Slime, so magma
	 * cubes get MAGMATIC_HOT.
	 */
	private static ThermalMobProfile inferProfile(
			LivingEntity entity,
			EntityType<?> type,
			String namespace,
			String path) {
		if (entity instanceof Player || entity instanceof AbstractVillager) {
			return ThermalMobProfile.CLOTHED_WARM;
		}
		if (entity instanceof Blaze || containsAny(path, "blaze", "fire_elemental", "inferno")) {
			return ThermalMobProfile.BLAZING_HOT;
		}
		if (entity instanceof MagmaCube
				|| containsAny(path, "magma_cube", "magma_golem", "lava", "phoenix", "dragon")) {
			return ThermalMobProfile.MAGMATIC_HOT;
		}
		if (entity instanceof Slime || path.contains("slime")) {
			return ThermalMobProfile.SLIME_GEL;
		}
		// A namespace match covers every entity of a mod whose namespace contains "skeleton",
		// whatever the path.
		if (path.contains("skeleton")
				|| path.contains("stray")
				|| namespace.contains("skeleton")) {
			return ThermalMobProfile.SKELETAL_COLD;
		}
		if (containsAny(path, "zombie", "husk", "drowned", "undead")
				|| containsAny(namespace, "zombie", "undead", "deceased")) {
			return ThermalMobProfile.UNDEAD_COOL;
		}
		if (path.contains("spider")
				|| path.contains("arthropod")
				|| path.contains("silverfish")
				|| path.contains("endermite")) {
			return ThermalMobProfile.ARTHROPOD_COOL;
		}
		if (containsAny(path, "enderman", "shulker", "enderling", "void_worm")) {
			return ThermalMobProfile.GENERIC_COOL;
		}
		// Golems reach this only if no path fragment above matched.
		if (entity instanceof IronGolem || entity instanceof SnowGolem) {
			return ThermalMobProfile.SKELETAL_COLD;
		}
		if (entity instanceof Animal
				|| type.m_20674_() == MobCategory.CREATURE
				|| type.m_20674_() == MobCategory.AXOLOTLS
				|| type.m_20674_() == MobCategory.WATER_CREATURE) {
			return ThermalMobProfile.WARM_BLOODED;
		}
		if (type.m_20674_() == MobCategory.MONSTER) {
			return ThermalMobProfile.UNKNOWN_MEDIUM;
		}
		return ThermalMobProfile.UNKNOWN_MEDIUM;
	}

	/**
	 * Tags are checked hottest first, so a type in both the hot and cold tags resolves to HOT.
	 */
	private static ThermalEmissionClass resolveTaggedClass(EntityType<?> type) {
		if (type.m_204039_(HOT_EMITTER_TAG)) {
			return ThermalEmissionClass.HOT_EMITTER;
		}
		if (type.m_204039_(HOT_TAG)) {
			return ThermalEmissionClass.HOT;
		}
		if (type.m_204039_(WARM_TAG)) {
			return ThermalEmissionClass.WARM;
		}
		if (type.m_204039_(COOL_TAG)) {
			return ThermalEmissionClass.COOL;
		}
		if (type.m_204039_(COLD_TAG)) {
			return ThermalEmissionClass.COLD;
		}
		if (type.m_204039_(UNKNOWN_TAG)) {
			return ThermalEmissionClass.UNKNOWN;
		}
		return null;
	}

	/**
	 * Rules have the form "selector=class", and the selector is either an exact ID or
	 * "namespace:*". The scan runs from the last rule backwards, so later rules win. For
	 * minecraft:zombie with the rules ["minecraft:*=cold", "minecraft:zombie=hot"], index 1
	 * matches first and gives HOT.
	 */
	private static ThermalEmissionClass resolveConfigOverride(ResourceLocation entityTypeId) {
		if (entityTypeId == null) {
			return null;
		}

		String exactId = entityTypeId.toString();
		List<? extends String> overrides = NanovisionConfig.thermalEntityClassOverrides();
		for (int index = overrides.size() - 1; index >= 0; --index) {
			String rule = overrides.get(index);
			int separator = rule.lastIndexOf('=');
			// Skips rules with no '=' and rules whose '=' is the first character, which would
			// leave the selector empty.
			if (separator <= 0) {
				continue;
			}

			String selector = rule.substring(0, separator).trim();
			boolean matches = selector.endsWith(":*")
					? entityTypeId.m_135827_().equals(selector.substring(0, selector.length() - 2))
					: exactId.equals(selector);
			if (!matches) {
				continue;
			}

			try {
				// The class name is trimmed and upper-cased with Locale.ROOT. An unknown name
				// stops the scan with null instead of trying earlier rules, so the tag lookup
				// decides.
				return ThermalEmissionClass.valueOf(rule.substring(separator + 1).trim().toUpperCase(Locale.ROOT));
			} catch (IllegalArgumentException ignored) {
				return null;
			}
		}
		return null;
	}

	private static TagKey<EntityType<?>> thermalTag(String path) {
		// A null result is treated as an invalid path and rejected with an exception.
		ResourceLocation id = ResourceLocation.m_135820_("crysismod:thermal/" + path);
		if (id == null) {
			throw new IllegalArgumentException("Invalid thermal entity tag path: " + path);
		}
		return TagKey.m_203882_(Registries.f_256939_, id);
	}

	/**
	 * Plain case-sensitive substring match; with an empty path it never matches.
	 */
	private static boolean containsAny(String path, String... fragments) {
		for (String fragment : fragments) {
			if (path.contains(fragment)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether the entity must use the whole-entity renderer fallback: when the
	 * model requires it, for the vanilla zombie-family mobs, and for the vanilla
	 * zombie only when its renderer or model comes from outside Minecraft.
	 */
	public static boolean needsFullRendererFallback(LivingEntity entity,
			LivingEntityRenderer<?, ?> renderer) {
		if (ThermalExternalModelCompatibility.requiresFullRendererFallback(
				renderer.m_7200_())) {
			return true;
		}
		ResourceLocation entityId = ForgeRegistries.ENTITY_TYPES.getKey(
				entity.m_6095_());
		// Non-vanilla entities that passed the model check never take the fallback.
		if (entityId == null || !"minecraft".equals(entityId.m_135827_())) {
			return false;
		}
		String path = entityId.m_135815_();
		// The plain zombie falls back only when its renderer or model was supplied from outside.
		if ("zombie".equals(path)) {
			return hasExternalRendererOrModel(renderer);
		}
		return "zombie_villager".equals(path) || "husk".equals(path)
				|| "drowned".equals(path) || "zombified_piglin".equals(path);
	}

	private static boolean hasExternalRendererOrModel(
			LivingEntityRenderer<?, ?> renderer) {
		// Judged by class-name prefix, so any subclass declared in another package counts as
		// external.
		return !renderer.getClass().getName().startsWith("net.minecraft.")
				|| !renderer.m_7200_().getClass().getName().startsWith(
						"net.minecraft.");
	}
}
