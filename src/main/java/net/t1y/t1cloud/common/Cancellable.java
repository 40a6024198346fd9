/*
 * Marker type with no methods; EMPTY is a shared do-nothing instance.
 */
package net.t1y.t1cloud.common;

public interface Cancellable {
    Cancellable EMPTY = new Cancellable() {
    };
}
