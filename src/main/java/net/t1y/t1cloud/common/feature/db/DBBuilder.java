/*
 * Fluent builders for the insert, delete, update and select request bodies. Each setter stores one
 * field and returns the builder, and build copies the current fields into a new immutable body
 * from DBRequestJsonBody. Because the body holds its own copies, a builder can be changed and
 * built again without altering bodies it already made. Command requests have no builder here;
 * CommandBody is constructed directly.
 */
package net.t1y.t1cloud.common.feature.db;

import net.t1y.t1cloud.common.T1Builder;

public interface DBBuilder<T extends DBRequestJsonBody> extends T1Builder<T> {
    class InsertBuilder implements DBBuilder<DBRequestJsonBody.InsertBody> {
        /**
         * Empty by default, so an unset table is sent as "". Passing null to a setter sends the
         * text "null" instead.
         */
        private String table = "";
        private String column = "";
        private String value = "";
        /**
         * Zero until set, unlike the T1Database overloads without a timestamp, which use the
         * current time in seconds.
         */
        private long timestamp = 0;

        public DBBuilder.InsertBuilder setTable(String table) {
            this.table = table;
            return this;
        }

        public DBBuilder.InsertBuilder setColumn(String column) {
            this.column = column;
            return this;
        }

        public DBBuilder.InsertBuilder setValue(String value) {
            this.value = value;
            return this;
        }

        public DBBuilder.InsertBuilder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        @Override
        public DBRequestJsonBody.InsertBody build() {
            return new DBRequestJsonBody.InsertBody(table, column, value, timestamp);
        }
    }

    class DeleteBuilder implements DBBuilder<DBRequestJsonBody.DeleteBody> {
        /**
         * Same empty-string and zero-timestamp defaults as InsertBuilder.
         */
        private String table = "";
        private String where = "";
        private long timestamp = 0;

        public DBBuilder.DeleteBuilder setTable(String table) {
            this.table = table;
            return this;
        }

        public DBBuilder.DeleteBuilder setWhere(String where) {
            this.where = where;
            return this;
        }

        public DBBuilder.DeleteBuilder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        @Override
        public DBRequestJsonBody.DeleteBody build() {
            return new DBRequestJsonBody.DeleteBody(table, where, timestamp);
        }
    }

    class UpdateBuilder implements DBBuilder<DBRequestJsonBody.UpdateBody> {
        /**
         * Same defaults as the other builders. Set and where stay empty unless given.
         */
        private String table = "";
        private String set = "";
        private String where = "";
        private long timestamp = 0;

        public DBBuilder.UpdateBuilder setTable(String table) {
            this.table = table;
            return this;
        }

        public DBBuilder.UpdateBuilder setSet(String set) {
            this.set = set;
            return this;
        }

        public DBBuilder.UpdateBuilder setWhere(String where) {
            this.where = where;
            return this;
        }

        public DBBuilder.UpdateBuilder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        @Override
        public DBRequestJsonBody.UpdateBody build() {
            return new DBRequestJsonBody.UpdateBody(table, set, where, timestamp);
        }
    }

    class SelectBuilder implements DBBuilder<DBRequestJsonBody.SelectBody> {
        private String table = "";
        /**
         * These defaults match the ones T1Database.select uses for missing map keys: all columns,
         * where "1", descending by id.
         */
        private String column = "*";
        private String where = "1";
        private String sort = "desc";
        private String sortColumn = "id";
        /**
         * Taken once, in seconds, when the builder is created, not when build is called. A builder
         * kept for a while therefore sends its creation time unless setTimestamp is used.
         */
        private long timestamp = System.currentTimeMillis() / 1000;

        public DBBuilder.SelectBuilder setTable(String table) {
            this.table = table;
            return this;
        }

        public DBBuilder.SelectBuilder setSort(String sort) {
            this.sort = sort;
            return this;
        }

        public DBBuilder.SelectBuilder setWhere(String where) {
            this.where = where;
            return this;
        }

        public DBBuilder.SelectBuilder setColumn(String column) {
            this.column = column;
            return this;
        }

        public DBBuilder.SelectBuilder setSortColumn(String sortColumn) {
            this.sortColumn = sortColumn;
            return this;
        }

        public DBBuilder.SelectBuilder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        @Override
        public DBRequestJsonBody.SelectBody build() {
            return new DBRequestJsonBody.SelectBody(table, column, where, sort, sortColumn, timestamp);
        }
    }
}
