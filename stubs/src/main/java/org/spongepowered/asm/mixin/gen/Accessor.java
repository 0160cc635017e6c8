// Stand-in for Sponge Mixin's @Accessor: an interface method that reads a target field. Nothing applies mixins here.
package org.spongepowered.asm.mixin.gen;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface Accessor {
    String value() default "";

    boolean remap() default true;
}
