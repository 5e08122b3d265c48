/*
 * Stand-in for ORMDroid's Query (com.roscopeco.ormdroid), a library that no registry serves: selects
 * rows of an Entity class, optionally filtered by a where clause whose values are bound as parameters.
 */
package com.roscopeco.ormdroid;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Query<T extends Entity> {

    private final Class<T> type;
    private Clause where;

    Query(Class<T> type) {
        this.type = type;
    }

    /** column = value; a null value matches NULL. */
    public static Clause eql(String column, Object value) {
        if (value == null) {
            return new Clause(EntityMapping.quote(column) + " IS NULL", new ArrayList<String>());
        }
        Object arg = value instanceof Boolean ? ((Boolean) value ? 1 : 0) : value;
        return new Clause(EntityMapping.quote(column) + " = ?", Arrays.asList(String.valueOf(arg)));
    }

    public static Clause and(Clause... clauses) {
        StringBuilder sql = new StringBuilder();
        List<String> args = new ArrayList<String>();
        for (Clause clause : clauses) {
            sql.append(sql.length() == 0 ? "(" : " AND (").append(clause.sql).append(')');
            args.addAll(clause.args);
        }
        return new Clause(sql.toString(), args);
    }

    public Query<T> where(Clause clause) {
        this.where = clause;
        return this;
    }

    /** The first matching row (lowest id), or null. */
    public T execute() {
        List<T> rows = select(" LIMIT 1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Every matching row, by id. */
    public List<T> executeMulti() {
        return select("");
    }

    private List<T> select(String limit) {
        EntityMapping mapping = EntityMapping.of(type);
        String sql = "SELECT * FROM " + mapping.table + (where == null ? "" : " WHERE " + where.sql)
                + " ORDER BY " + EntityMapping.quote(EntityMapping.ID) + limit;
        Cursor cursor = ORMDroidApplication.database(type).rawQuery(sql,
                where == null ? null : where.args.toArray(new String[0]));
        List<T> rows = new ArrayList<T>();
        try {
            while (cursor.moveToNext()) {
                rows.add(mapping.<T>load(cursor));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    /** A condition of a where clause: SQL with ? marks and the values for them. */
    public static final class Clause {
        final String sql;
        final List<String> args;

        Clause(String sql, List<String> args) {
            this.sql = sql;
            this.args = args;
        }
    }
}
