/*
 * Detects an Iris or OptiFine shader pack through reflection, so neither mod has to be present,
 * and picks the armor mode overlay backend from that result and the config. isShaderPackActive
 * does the probing and caches three flags in static volatile fields for 250 ms. The Iris and
 * OptiFine getters call it first to refresh those flags. resolveArmorModeOverlayBackend logs the
 * chosen backend when debug logging is on and the outcome changes.
 */
package io.github.zenritor.crysismod.client.nanogeo;

import com.mojang.logging.LogUtils;

import io.github.zenritor.crysismod.client.nanogeo.NanoGeoClientConfig.ArmorModeOverlayBackend;

import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;

import org.slf4j.Logger;

public final class NanoGeoShaderpackCompatibility {
   private static final Logger LOGGER = LogUtils.getLogger();
   /**
    * Within this span of nanoseconds, isShaderPackActive returns the cached flag without any
    * reflection.
    */
   private static final long CACHE_INTERVAL_NANOS = 250000000L;
   private static volatile long lastCheckNanos;
   private static volatile boolean shaderPackActive;
   private static volatile boolean irisShaderPackActive;
   private static volatile boolean optiFineShaderPackActive;
   /**
    * Limits the detection message to one log per stretch of active shader pack; it is cleared when
    * detection finds none, so re-enabling a pack logs again.
    */
   private static volatile boolean loggedCompatibilityMode;
   /**
    * Suppresses repeated backend log lines; it is cleared while debug logging is off, so switching
    * it back on logs the current state at once.
    */
   private static volatile String lastBackendSignature = "";

   private NanoGeoShaderpackCompatibility() {
   }

   /**
    * Iris is tried under two API package names, and a true result from either one counts.
    */
   public static boolean isShaderPackActive() {
      long now = System.nanoTime();
      if (now - lastCheckNanos <= CACHE_INTERVAL_NANOS) {
         return shaderPackActive;
      }

      boolean irisActive = detectViaIrisApi("net.irisshaders.iris.api.v0.IrisApi") || detectViaIrisApi("net.coderbot.iris.api.v0.IrisApi");
      boolean optiFineActive = detectViaOptiFine();
      boolean active = irisActive || optiFineActive;
      irisShaderPackActive = irisActive;
      optiFineShaderPackActive = optiFineActive;
      shaderPackActive = active;
      lastCheckNanos = now;

      if (active && NanoGeoClientConfig.debugArmorModeOverlay() && !loggedCompatibilityMode) {
         loggedCompatibilityMode = true;
         LOGGER.info("[CrysisMod][ArmorModeOverlay] shaderpack detected (iris={} optifine={}), using compatibility fallback render path", irisActive, optiFineActive);
      } else if (!active) {
         loggedCompatibilityMode = false;
      }

      return active;
   }

   /**
    * Called for its side effect of refreshing the cached flags before the Iris flag is read.
    */
   public static boolean isIrisShaderPackActive() {
      isShaderPackActive();
      return irisShaderPackActive;
   }

   public static boolean isOptiFineShaderPackActive() {
      isShaderPackActive();
      return optiFineShaderPackActive;
   }

   /**
    * Returns false without probing unless m_91087_() and its f_91073_ field are both non-null.
    */
   public static boolean shouldUseArmorModeCompatibilityFallback() {
      Minecraft minecraft = Minecraft.m_91087_();
      if (minecraft != null && minecraft.f_91073_ != null) {
         return isShaderPackActive();
      }
      return false;
   }

   /**
    * Only AUTO depends on detection: it becomes DYNAMIC_TEXTURE_COMPAT under a shader pack and
    * CUSTOM_SHADER otherwise. Every other setting passes through unchanged, yet detection still
    * runs so its result appears in the debug signature.
    */
   public static ArmorModeOverlayBackend resolveArmorModeOverlayBackend() {
      ArmorModeOverlayBackend configured = NanoGeoClientConfig.armorModeOverlayBackend();
      boolean shaderpackActive = shouldUseArmorModeCompatibilityFallback();
      ArmorModeOverlayBackend resolved = switch (configured) {
         case AUTO -> shaderpackActive
               ? ArmorModeOverlayBackend.DYNAMIC_TEXTURE_COMPAT
               : ArmorModeOverlayBackend.CUSTOM_SHADER;
         case CUSTOM_SHADER -> ArmorModeOverlayBackend.CUSTOM_SHADER;
         case TEXTURE_FALLBACK -> ArmorModeOverlayBackend.TEXTURE_FALLBACK;
         case DYNAMIC_TEXTURE_COMPAT -> ArmorModeOverlayBackend.DYNAMIC_TEXTURE_COMPAT;
         case DISABLED -> ArmorModeOverlayBackend.DISABLED;
      };

      if (NanoGeoClientConfig.debugArmorModeOverlay()) {
         // The iris and optifine values are the cached flags, which are not refreshed when the
         // fallback check returned false before probing.
         String signature = "configured=" + configured
               + " resolved=" + resolved
               + " shaderpackActive=" + shaderpackActive
               + " iris=" + irisShaderPackActive
               + " optifine=" + optiFineShaderPackActive;
         if (!signature.equals(lastBackendSignature)) {
            lastBackendSignature = signature;
            LOGGER.info("[CrysisMod][ArmorModeOverlay] backend {}", signature);
         }
      } else {
         lastBackendSignature = "";
      }

      return resolved;
   }

   /**
    * Calls the static getInstance and then isShaderPackInUse on the result. A missing class or
    * method, a null instance, a non-Boolean result or a linkage failure all give false.
    */
   private static boolean detectViaIrisApi(String className) {
      try {
         Class<?> apiClass = Class.forName(className);
         Method getInstance = apiClass.getMethod("getInstance");
         Object api = getInstance.invoke(null);
         if (api == null) {
            return false;
         }

         Method isShaderPackInUse = apiClass.getMethod("isShaderPackInUse");
         Object result = isShaderPackInUse.invoke(api);
         return result instanceof Boolean && (Boolean) result;
      } catch (ReflectiveOperationException ignored) {
         return false;
      } catch (LinkageError ignored) {
         return false;
      }
   }

   /**
    * Checks three sources in order and stops at the first true: a static isShaders method, then
    * the shaderPackLoaded and shaderPackLoadedOnce static fields.
    */
   private static boolean detectViaOptiFine() {
      return invokeStaticBoolean("net.optifine.Config", "isShaders")
            || readStaticBoolean("net.optifine.shaders.Shaders", "shaderPackLoaded")
            || readStaticBoolean("net.optifine.shaders.Shaders", "shaderPackLoadedOnce");
   }

   /**
    * Invokes a public no-argument static method and treats anything other than Boolean true, or
    * any reflective or linkage failure, as false.
    */
   private static boolean invokeStaticBoolean(String className, String methodName) {
      try {
         Class<?> type = Class.forName(className);
         Method method = type.getMethod(methodName);
         Object result = method.invoke(null);
         return result instanceof Boolean && (Boolean)result;
      } catch (ReflectiveOperationException ignored) {
         return false;
      } catch (LinkageError ignored) {
         return false;
      }
   }

   /**
    * Reads a public static field with the same false-on-failure rule as invokeStaticBoolean.
    */
   private static boolean readStaticBoolean(String className, String fieldName) {
      try {
         Class<?> type = Class.forName(className);
         Object result = type.getField(fieldName).get(null);
         return result instanceof Boolean && (Boolean)result;
      } catch (ReflectiveOperationException ignored) {
         return false;
      } catch (LinkageError ignored) {
         return false;
      }
   }
}
