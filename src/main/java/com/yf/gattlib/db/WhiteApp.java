package com.yf.gattlib.db;

import com.roscopeco.ormdroid.Entity;
import com.roscopeco.ormdroid.Query;

import java.util.List;

/**
 * An app whose notifications go to the watch.
 */
public class WhiteApp extends Entity {

    public int id;

    /**
     * Package name.
     */
    public String pkg;

    /**
     * Adds the package once; a package already listed is left as it is.
     */
    public static void addWhiteApp(String pkg) {
        if (Entity.query(WhiteApp.class).where(Query.eql("pkg", pkg)).execute() == null) {
            WhiteApp app = new WhiteApp();
            app.pkg = pkg;
            app.save();
        }
    }

    public static List<WhiteApp> obtainAllWhiteApp() {
        return Entity.query(WhiteApp.class).executeMulti();
    }
}
