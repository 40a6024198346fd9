/*
 * Payload holder for an insert: target table, column text, value text and a timestamp, set one by
 * one through setters with no getters.
 */
package net.t1y.cloud.request.structure;

public class Insert {
    private String table;
    private String column;
    private String value;
    private int timestamp;

    public void setTable(String table) {
        this.table = table;
    }

    public void setColumn(String column) {
        this.column = column;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }
}
