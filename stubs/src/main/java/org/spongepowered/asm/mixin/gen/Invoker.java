// Stand-in for Sponge Mixin's @Invoker: an interface method that calls a target method. Nothing applies mixins here.
package org.spongepowered.asm.mixin.gen;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface Invoker {
    String value() default "";

    boolean remap() default true;
}
