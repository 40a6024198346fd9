/*
 * Names the five database operations, one for each method of IT1.DataBase.
 */
package net.t1y.t1cloud.common.feature.db;

public enum DBOPType {
    INSERT, DELETE, UPDATE, SELECT, COMMAND
}
