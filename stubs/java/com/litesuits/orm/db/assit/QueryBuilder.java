/*
 * Stand-in for LiteOrm's query builder (the mapper is not served by Maven Central): the class to
 * query and the column = value conditions, which LiteOrm's stand-in passes to SQLite as parameters.
 */
package com.litesuits.orm.db.assit;

import java.util.ArrayList;
import java.util.List;

public class QueryBuilder<T> {

    private final Class<T> type;
    private final StringBuilder where = new StringBuilder();
    private final List<String> whereArgs = new ArrayList<>();

    public QueryBuilder(Class<T> type) {
        this.type = type;
    }

    /** Keeps only the rows whose column equals the value; several conditions must all hold. */
    public QueryBuilder<T> whereEquals(String column, Object value) {
        where.append(where.length() == 0 ? " WHERE " : " AND ").append('"').append(column).append("\" = ?");
        whereArgs.add(String.valueOf(value));
        return this;
    }

    public Class<T> getQueryClass() {
        return type;
    }

    public String getWhere() {
        return where.toString();
    }

    public String[] getWhereArgs() {
        return whereArgs.toArray(new String[0]);
    }
}
