/*
 * Payload holder for a select: table, column list, where text, sort order, sort column and a
 * timestamp, filled through setters with no getters.
 */
package net.t1y.cloud.request.structure;

public class Select {
    private String table;
    private String column;
    private String where;
    private String sort;
    /**
     * The underscore in the name is kept in the field and in its setter.
     */
    private String sort_column;
    private int timestamp;

    public void setTable(String table) {
        this.table = table;
    }

    public void setColumn(String column) {
        this.column = column;
    }

    public void setWhere(String where) {
        this.where = where;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setSort_column(String sort_column) {
        this.sort_column = sort_column;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }
}
