// Stand-in for Forge's LazyOptional: a lazily resolved value that its owner can invalidate.
package net.minecraftforge.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

public class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);

    private final NonNullSupplier<T> supplier;
    private T resolved;
    private boolean valid = true;
    private final List<Consumer<LazyOptional<T>>> listeners = new ArrayList<>();

    private LazyOptional(NonNullSupplier<T> supplier) {
        this.supplier = supplier;
    }

    public static <T> LazyOptional<T> of(NonNullSupplier<T> supplier) {
        return supplier == null ? empty() : new LazyOptional<>(supplier);
    }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() {
        return (LazyOptional<T>) EMPTY;
    }

    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() {
        return (LazyOptional<X>) this;
    }

    private T getValue() {
        if (!valid || supplier == null) {
            return null;
        }
        if (resolved == null) {
            // A supplier that returns null leaves the value unresolved and is asked again on the
            // next call, whereas Forge throws IllegalStateException.
            resolved = supplier.get();
        }
        return resolved;
    }

    public boolean isPresent() {
        return getValue() != null;
    }

    public void ifPresent(Consumer<? super T> consumer) {
        T value = getValue();
        if (value != null) {
            consumer.accept(value);
        }
    }

    public <U> Optional<U> map(Function<? super T, ? extends U> mapper) {
        T value = getValue();
        return value == null ? Optional.empty() : Optional.ofNullable(mapper.apply(value));
    }

    public <U> LazyOptional<U> lazyMap(Function<? super T, ? extends U> mapper) {
        return isPresent() ? LazyOptional.of(() -> mapper.apply(getValue())) : empty();
    }

    public T orElse(T other) {
        T value = getValue();
        return value != null ? value : other;
    }

    public T orElseThrow() {
        T value = getValue();
        if (value == null) {
            throw new IllegalStateException("LazyOptional is empty or invalid");
        }
        return value;
    }

    public Optional<T> resolve() {
        return Optional.ofNullable(getValue());
    }

    public void addListener(Consumer<LazyOptional<T>> listener) {
        if (isPresent()) {
            listeners.add(listener);
        } else {
            listener.accept(this);
        }
    }

    public void invalidate() {
        if (valid) {
            valid = false;
            for (Consumer<LazyOptional<T>> listener : listeners) {
                listener.accept(this);
            }
        }
    }

    /** Makes an invalidated value resolvable again, as a revived entity's capabilities are. */
    public void revive() {
        // Forge's LazyOptional has no revive; once invalidated it stays invalid.
        valid = true;
    }
}
