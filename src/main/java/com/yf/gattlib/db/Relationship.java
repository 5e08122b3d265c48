/*
 * Stores pairs of string keys as ORMDroid rows and lets callers add, look up, remove and list them
 * by their left key. createRelationship and deleteRelationship both first query for a row matching
 * both keys, so adding a pair that already exists writes nothing and deleting a pair that does not
 * exist does nothing.
 */
package com.yf.gattlib.db;

import com.roscopeco.ormdroid.Entity;
import com.roscopeco.ormdroid.Query;

import java.util.List;

/**
 * Relationship table linking a left key to a right key.
 */
public class Relationship extends Entity {

    public int id;

    public String left;

    public String right;

    public static void createRelationship(String left, String right) {
        Relationship relationship = Entity.query(Relationship.class)
                .where(Query.and(Query.eql("left", left), Query.eql("right", right))).execute();
        if (relationship == null) {
            relationship = new Relationship();
            relationship.left = left;
            relationship.right = right;
            relationship.save();
        }
    }

    public static Relationship getRelationship() {
        // With no where clause, this returns whichever single row the unfiltered query yields.
        return Entity.query(Relationship.class).execute();
    }

    public static Relationship getRelationship(String left, String right) {
        return Entity.query(Relationship.class)
                .where(Query.and(Query.eql("left", left), Query.eql("right", right))).execute();
    }

    public static void deleteRelationship(String left, String right) {
        Relationship relationship = Entity.query(Relationship.class)
                .where(Query.and(Query.eql("left", left), Query.eql("right", right))).execute();
        if (relationship != null) {
            relationship.delete();
        }
    }

    public static List<Relationship> getAllRelations(String left) {
        // Returns every pair whose left key equals the argument, using executeMulti to get a list
        // instead of one row.
        return Entity.query(Relationship.class).where(Query.eql("left", left)).executeMulti();
    }
}
