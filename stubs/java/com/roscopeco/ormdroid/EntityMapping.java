/*
 * Part of the stand-in for ORMDroid (com.roscopeco.ormdroid), a library that no registry serves: maps an
 * Entity class to its table, a column for each public instance field and "id" as the integer primary key.
 */
package com.roscopeco.ormdroid;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class EntityMapping {

    static final String ID = "id";

    private static final Map<Class<?>, EntityMapping> MAPPINGS = new HashMap<Class<?>, EntityMapping>();

    final String table;
    private final Class<? extends Entity> type;
    private final Field idField;
    /** Every mapped field, idField first. */
    private final List<Field> fields = new ArrayList<Field>();

    static synchronized EntityMapping of(Class<? extends Entity> type) {
        EntityMapping mapping = MAPPINGS.get(type);
        if (mapping == null) {
            mapping = new EntityMapping(type);
            MAPPINGS.put(type, mapping);
        }
        return mapping;
    }

    private EntityMapping(Class<? extends Entity> type) {
        this.type = type;
        this.table = quote(type.getSimpleName());
        Field id = null;
        for (Field field : type.getFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)) {
                continue;
            }
            columnType(field);
            if (field.getName().equals(ID)) {
                id = field;
                fields.add(0, field);
            } else {
                fields.add(field);
            }
        }
        if (id == null || (id.getType() != int.class && id.getType() != long.class)) {
            throw new IllegalArgumentException(type.getName() + " has no public int or long id field");
        }
        idField = id;
    }

    static String quote(String name) {
        return "\"" + name + "\"";
    }

    /** The entities hold int, long, boolean and String fields. */
    private static String columnType(Field field) {
        Class<?> t = field.getType();
        if (t == int.class || t == long.class || t == boolean.class) {
            return "INTEGER";
        }
        if (t == String.class) {
            return "TEXT";
        }
        // Any other field type, such as float, double or Date, throws here when the class is first
        // mapped in this stub, while ORMDroid itself maps such fields through its type mappers.
        throw new IllegalArgumentException("Unsupported field type " + t.getName() + " of " + field);
    }

    String createTableSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (")
                .append(quote(ID)).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : fields.subList(1, fields.size())) {
            sql.append(", ").append(quote(field.getName())).append(' ').append(columnType(field));
        }
        return sql.append(')').toString();
    }

    long getId(Entity entity) {
        return ((Number) get(idField, entity)).longValue();
    }

    void setId(Entity entity, long id) {
        try {
            if (idField.getType() == int.class) {
                idField.setInt(entity, (int) id);
            } else {
                idField.setLong(entity, id);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** INSERT OR REPLACE of entity's fields; the id column is left out while id is 0, so SQLite gives one. */
    long save(SQLiteDatabase db, Entity entity) {
        boolean withId = getId(entity) != 0;
        List<Field> saved = withId ? fields : fields.subList(1, fields.size());
        StringBuilder columns = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (Field field : saved) {
            columns.append(columns.length() == 0 ? "" : ", ").append(quote(field.getName()));
            marks.append(marks.length() == 0 ? "?" : ", ?");
        }
        SQLiteStatement statement = db.compileStatement("INSERT OR REPLACE INTO " + table + " (" + columns
                + ") VALUES (" + marks + ")");
        try {
            for (int i = 0; i < saved.size(); i++) {
                bind(statement, i + 1, get(saved.get(i), entity));
            }
            return statement.executeInsert();
        } finally {
            statement.close();
        }
    }

    private static void bind(SQLiteStatement statement, int index, Object value) {
        if (value == null) {
            statement.bindNull(index);
        } else if (value instanceof Boolean) {
            statement.bindLong(index, (Boolean) value ? 1 : 0);
        } else if (value instanceof Number) {
            statement.bindLong(index, ((Number) value).longValue());
        } else {
            statement.bindString(index, value.toString());
        }
    }

    <T extends Entity> T load(Cursor cursor) {
        try {
            Constructor<? extends Entity> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Entity entity = constructor.newInstance();
            for (Field field : fields) {
                int column = cursor.getColumnIndexOrThrow(field.getName());
                field.set(entity, read(cursor, column, field.getType()));
            }
            @SuppressWarnings("unchecked")
            T result = (T) entity;
            return result;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load " + type.getName(), e);
        }
    }

    private static Object read(Cursor cursor, int column, Class<?> t) {
        if (t == String.class) {
            return cursor.getString(column);
        }
        if (t == boolean.class) {
            return cursor.getLong(column) != 0;
        }
        return t == int.class ? (Object) cursor.getInt(column) : (Object) cursor.getLong(column);
    }

    private static Object get(Field field, Entity entity) {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
