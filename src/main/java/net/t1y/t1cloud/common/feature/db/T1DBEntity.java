/*
 * Empty marker interface: it declares no methods, so implementing it only tags a type.
 */
package net.t1y.t1cloud.common.feature.db;

public interface T1DBEntity {
}
