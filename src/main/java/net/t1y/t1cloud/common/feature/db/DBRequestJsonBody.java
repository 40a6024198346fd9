/*
 * Immutable request bodies, one per database operation, each producing its JSON text through
 * build. String fields go through the inherited quote so quotes and backslashes are escaped, while
 * the timestamp is written as a bare number. Key order is fixed by the concatenation. T1Database
 * reads the getters back to forward a body's fields to the matching call, so one object serves
 * both as an argument bundle and as a serialised payload.
 */
package net.t1y.t1cloud.common.feature.db;

import net.t1y.t1cloud.common.IT1;
import net.t1y.t1cloud.common.T1Builder;

public interface DBRequestJsonBody extends IT1.RequestJsonBody {
    class CommandBody implements DBRequestJsonBody, T1Builder<String> {
        private final String command;
        private final long timestamp;

        @Override
        public long getTimestamp() {
            return timestamp;
        }

        public String getCommand() {
            return command;
        }

        public CommandBody(String command, long timestamp) {
            this.command = command;
            this.timestamp = timestamp;
        }

        @Override
        public String build() {
            // Command "select 1" at timestamp 100 gives {"command":"select 1","timestamp":100}.
            return "{\"command\":" + quote(command) + ",\"timestamp\":" + timestamp + "}";
        }
    }

    class SelectBody implements DBRequestJsonBody, T1Builder<String> {
        private final String table;
        private final String column;
        private final String where;
        private final String sort;
        private final String sortColumn;
        private final long timestamp;

        @Override
        public long getTimestamp() {
            return timestamp;
        }

        public String getTable() {
            return table;
        }

        public String getColumn() {
            return column;
        }

        public String getWhere() {
            return where;
        }

        public String getSort() {
            return sort;
        }

        public String getSortColumn() {
            return sortColumn;
        }

        public SelectBody(String table, String column, String where, String sort, String sortColumn, long timestamp) {
            this.table = table;
            this.column = column;
            this.where = where;
            this.sort = sort;
            this.sortColumn = sortColumn;
            this.timestamp = timestamp;
        }

        @Override
        public String build() {
            // The JSON key is sort_column although the field is sortColumn; the other keys match
            // their field names.
            return "{\"table\":" + quote(table) + ",\"column\":" + quote(column) + ",\"where\":" + quote(where) + ",\"sort\":"
                    + quote(sort) + ",\"sort_column\":" + quote(sortColumn) + ",\"timestamp\":" + timestamp + "}";
        }
    }

    class UpdateBody implements DBRequestJsonBody, T1Builder<String> {
        private final String table;
        private final String set;
        private final String where;
        private final long timestamp;

        @Override
        public long getTimestamp() {
            return timestamp;
        }

        public String getTable() {
            return table;
        }

        public String getSet() {
            return set;
        }

        public String getWhere() {
            return where;
        }

        public UpdateBody(String table, String set, String where, long timestamp) {
            this.table = table;
            this.set = set;
            this.where = where;
            this.timestamp = timestamp;
        }

        @Override
        public String build() {
            // With set a=1, where id=2 and timestamp 5, this gives
            // {"table":…,"set":"a=1","where":"id=2","timestamp":5}.
            return "{\"table\":" + quote(table) + ",\"set\":" + quote(set) + ",\"where\":" + quote(where)
                    + ",\"timestamp\":" + timestamp + "}";
        }
    }

    class DeleteBody implements DBRequestJsonBody, T1Builder<String> {
        private final String table;
        private final String where;
        private final long timestamp;

        @Override
        public long getTimestamp() {
            return timestamp;
        }

        public String getTable() {
            return table;
        }

        public String getWhere() {
            return where;
        }

        public DeleteBody(String table, String where, long timestamp) {
            this.table = table;
            this.where = where;
            this.timestamp = timestamp;
        }

        @Override
        public String build() {
            // new DeleteBody("user", "id=1", 100) builds
            // {"table":"user","where":"id=1","timestamp":100}.
            return "{\"table\":" + quote(table) + ",\"where\":" + quote(where) + ",\"timestamp\":" + timestamp + "}";
        }
    }

    class InsertBody implements DBRequestJsonBody, T1Builder<String> {
        private final String table;
        private final String column;
        private final String value;
        private final long timestamp;

        @Override
        public long getTimestamp() {
            return timestamp;
        }

        public String getTable() {
            return table;
        }

        public String getColumn() {
            return column;
        }

        public String getValue() {
            return value;
        }

        public InsertBody(String table, String column, String value, long timestamp) {
            this.table = table;
            this.column = column;
            this.value = value;
            this.timestamp = timestamp;
        }

        @Override
        public String build() {
            // Column and value are each sent as one JSON string. A list such as a,b stays
            // comma-separated text, and the JSON does not split it.
            return "{\"table\":" + quote(table) + ",\"column\":" + quote(column) + ",\"value\":"
                    + quote(value) + ",\"timestamp\":" + timestamp + "}";
        }
    }
}
