// Stand-in for Sponge Mixin's CallbackInfoReturnable: the target method's return value, which an injector may replace.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfoReturnable<R> extends CallbackInfo {
    private R returnValue;

    public CallbackInfoReturnable(String name, boolean cancellable, R returnValue) {
        super(name, cancellable);
        this.returnValue = returnValue;
    }

    public R getReturnValue() {
        return returnValue;
    }

    public void setReturnValue(R value) {
        cancel();
        returnValue = value;
    }
}
