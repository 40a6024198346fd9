/*
 * Payload holder for an update: target table, the set text, the where text and a timestamp, all
 * written through setters.
 */
package net.t1y.cloud.request.structure;

public class Update {
    private String table;
    private String set;
    private String where;
    private int timestamp;

    public void setTable(String table) {
        this.table = table;
    }

    public void setSet(String set) {
        this.set = set;
    }

    public void setWhere(String where) {
        this.where = where;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }
}
