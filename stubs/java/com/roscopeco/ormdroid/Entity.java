/*
 * Stand-in for ORMDroid's Entity (com.roscopeco.ormdroid), a library that no registry serves: a
 * subclass is a table (see EntityMapping) in the database of ORMDroidApplication; save() writes the
 * object's row, delete() removes it and query(Class) reads rows back.
 */
package com.roscopeco.ormdroid;

import android.database.sqlite.SQLiteDatabase;

public abstract class Entity {

    public static <T extends Entity> Query<T> query(Class<T> type) {
        return new Query<T>(type);
    }

    /** Saves through save(SQLiteDatabase), so a subclass that overrides that one is called too. */
    public int save() {
        return save(ORMDroidApplication.database(getClass()));
    }

    /** Inserts the row, or replaces the row of the same id once the object has one; returns the id. */
    public int save(SQLiteDatabase db) {
        EntityMapping mapping = EntityMapping.of(getClass());
        long id = mapping.save(db, this);
        mapping.setId(this, id);
        return (int) id;
    }

    /** Deletes the row of this object's id; a later save() inserts it anew. */
    public void delete() {
        EntityMapping mapping = EntityMapping.of(getClass());
        ORMDroidApplication.database(getClass()).delete(mapping.table, EntityMapping.quote(EntityMapping.ID) + " = ?",
                new String[]{String.valueOf(mapping.getId(this))});
        mapping.setId(this, 0);
    }
}
