/*
 * Payload holder for a delete: target table, a where text and a timestamp, written through setters
 * only.
 */
package net.t1y.cloud.request.structure;

public class Delete {
    private String table;
    private String where;
    private int timestamp;

    public void setTable(String table) {
        this.table = table;
    }

    public void setWhere(String where) {
        this.where = where;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }
}
