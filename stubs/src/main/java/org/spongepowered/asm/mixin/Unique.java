// Stand-in for Sponge Mixin's @Unique: a member added to the target, renamed on a clash. Nothing applies mixins here.
package org.spongepowered.asm.mixin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface Unique {
    boolean silent() default false;
}
