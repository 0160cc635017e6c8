// Stand-in for Sponge Mixin's @At: where in the target method an injector applies.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface At {
    String value();

    String target() default "";

    int ordinal() default -1;

    Shift shift() default Shift.NONE;

    int by() default 0;

    boolean remap() default true;

    /** Moves the injection point relative to the matched instruction. */
    enum Shift {
        NONE,
        BEFORE,
        AFTER,
        BY
    }
}
