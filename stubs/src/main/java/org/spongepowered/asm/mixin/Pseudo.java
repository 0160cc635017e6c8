// Stand-in for Sponge Mixin's @Pseudo: the mixin's target may be absent at run time. Nothing applies mixins here.
package org.spongepowered.asm.mixin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface Pseudo {
}
