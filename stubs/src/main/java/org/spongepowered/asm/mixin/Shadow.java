// Stand-in for Sponge Mixin's @Shadow: a field or method of the target class that the mixin refers to.
package org.spongepowered.asm.mixin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface Shadow {
    String prefix() default "shadow$";

    boolean remap() default true;

    String[] aliases() default {};
}
