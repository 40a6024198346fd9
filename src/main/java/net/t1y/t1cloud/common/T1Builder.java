package net.t1y.t1cloud.common;

/**
 * Generic factory contract: build returns one finished object of type T.
 */
public interface T1Builder<T> {
    T build();
}
