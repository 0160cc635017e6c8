// Stand-in for Sponge Mixin's @Redirect: replaces one call or field access in the target method.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface Redirect {
    String[] method() default {};

    At at();

    boolean remap() default true;

    int require() default -1;
}
