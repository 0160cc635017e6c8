// Stand-in for Forge's CapabilityToken: an anonymous subclass carries the capability's type.
package net.minecraftforge.common.capabilities;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class CapabilityToken<T> {
    protected final String getType() {
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return type instanceof ParameterizedType p ? p.getRawType().getTypeName() : type.getTypeName();
    }
}
