// Stand-in for Sponge Mixin's @Pseudo: marks a mixin whose target may be absent. Nothing applies mixins here.
package org.spongepowered.asm.mixin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface Pseudo {
}
