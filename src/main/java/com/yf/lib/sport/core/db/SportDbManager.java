/*
 * Holds one shared set of sport DAOs for the process, created lazily through the nested holder
 * class. init must run before getBlockDao or the DAO fields are used, since they stay null until
 * then; calling init again replaces all three with DAOs for the new suffix.
 */
package com.yf.lib.sport.core.db;

import android.content.Context;

import com.yf.lib.sport.core.db.dao.BlockDao;
import com.yf.lib.sport.core.db.dao.DailyDao;
import com.yf.lib.sport.core.db.dao.SportDataDao;

public class SportDbManager {

    protected BlockDao blockDao;
    protected SportDataDao sportDataDao;
    protected DailyDao dailyDao;



    private static class Holder {
        static final SportDbManager INSTANCE = new SportDbManager();
    }

    public static SportDbManager getInstance() {
        return Holder.INSTANCE;
    }

    public static BlockDao getBlockDao() {
        return getInstance().blockDao;
    }
    public void init(Context context, String dbSuffix){
        blockDao = new BlockDao(context, dbSuffix);
        sportDataDao = new SportDataDao(context, dbSuffix);
        dailyDao = new DailyDao(context, dbSuffix);
    }

}
