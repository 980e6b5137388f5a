/*
 * Provides a single app-wide SQLite helper, built on OrmLite, that creates the chat record and
 * broadcaster tables and hands out cached DAOs for entity classes. Callers get it through
 * getInstance and then ask getDao for a DAO. The first request for a class goes to OrmLite, and
 * later requests return the stored DAO.
 */
package com.weltatra.yizhiliao.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.weltatra.yizhiliao.entity.ChatRecord;
import com.weltatra.yizhiliao.entity.SimpleBroadcaster;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Created lazily: getInstance checks the field, takes the class lock, then checks again, so
     * concurrent first calls construct one helper.
     */
    private static DatabaseHelper instance;

    private Map<String, Dao> daoMap = new HashMap<String, Dao>();

    private DatabaseHelper(Context context) {
        // Raising the version number passed here makes the open helper call onUpgrade on devices
        // that already hold an older database.
        super(context, "memechat",null , 100);
    }

    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null)
                    instance = new DatabaseHelper(context.getApplicationContext());
            }
        }

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {

        try {
            TableUtils.createTable(connectionSource, ChatRecord.class);
            TableUtils.createTable(connectionSource, SimpleBroadcaster.class);
        } catch (SQLException e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true flag ignores errors such as a missing table. Both tables are dropped and
            // rebuilt through onCreate, so all existing rows are discarded.
            TableUtils.dropTable(connectionSource, ChatRecord.class, true);
            TableUtils.dropTable(connectionSource, SimpleBroadcaster.class, true);
            onCreate(database, connectionSource);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();

        }

    }

    @Override
    public synchronized Dao getDao(Class clazz) throws SQLException {
        Dao dao = null;
        String className = clazz.getSimpleName();

        // Keyed by simple class name. A missing or null entry falls through to OrmLite, and the
        // new DAO is stored for later calls.
        if (daoMap.containsKey(className)) {
            dao = daoMap.get(className);
        }
        if (dao == null) {
            dao = super.getDao(clazz);
            daoMap.put(className, dao);
        }
        return dao;
    }

    @Override
    public void close() {
        super.close();

        for (String key : daoMap.keySet()) {
            Dao dao = daoMap.get(key);
            dao = null;
        }
    }
}
