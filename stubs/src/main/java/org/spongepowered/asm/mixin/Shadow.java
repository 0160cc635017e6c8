// Stand-in for Sponge Mixin's @Shadow: a member of the target the mixin refers to. Nothing applies mixins here.
package org.spongepowered.asm.mixin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface Shadow {
    String prefix() default "shadow$";

    String[] aliases() default {};

    boolean remap() default true;
}
