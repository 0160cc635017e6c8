// Stand-in for Sponge Mixin's @ModifyVariable: a handler that changes a local or argument of the target method. Nothing applies mixins here.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface ModifyVariable {
    String[] method() default {};

    At at();

    boolean argsOnly() default false;

    int ordinal() default -1;

    int index() default -1;

    boolean remap() default true;

    int require() default -1;
}
