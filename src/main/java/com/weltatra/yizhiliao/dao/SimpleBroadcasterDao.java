/*
 * Singleton access layer over the ORMLite broadcaster table, keyed by uid and not scoped to any
 * user. init must run once with a Context before other calls, because it obtains the DAO from the
 * database helper. save and saveAll perform an upsert: they look up an existing row by uid, reuse
 * its id and update it, or else insert. SQL failures are logged, and reads then return null.
 */
package com.weltatra.yizhiliao.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.weltatra.yizhiliao.database.DatabaseHelper;
import com.weltatra.yizhiliao.entity.SimpleBroadcaster;

import java.sql.SQLException;
import java.util.List;

public class SimpleBroadcasterDao {

    public static SimpleBroadcasterDao instance = new SimpleBroadcasterDao();
    private Dao<SimpleBroadcaster, Integer> broadcasterDao;

    private DatabaseHelper  dbHelper;
    private Context context;

    public static SimpleBroadcasterDao getInstance() {
        if(instance == null){
            instance = new SimpleBroadcasterDao();
        }
        return instance;
    }


    /**
     * Only null fields are filled, so repeated calls keep the first helper and DAO.
     */
    public void init(Context context){
        this.context = context;
        if(dbHelper == null){
            dbHelper = DatabaseHelper.getInstance(context);
        }
        try {
            if (broadcasterDao == null) {
                broadcasterDao = dbHelper.getDao(SimpleBroadcaster.class);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    //插入数据
    public void insert(SimpleBroadcaster broadcaster){
        try {
            broadcasterDao.create(broadcaster);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void update(SimpleBroadcaster broadcaster){
        try {
            broadcasterDao.update(broadcaster);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    public List<SimpleBroadcaster> getAll(){
        try {
            // Returns null on failure, and deleteAll checks for that.
            return broadcasterDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }



    public SimpleBroadcaster getByUid(String uid){
        try {
            List<SimpleBroadcaster> list = broadcasterDao.queryForEq("uid", uid);
            if(list.size() > 0){
                // The first row for the uid is returned; it is null when none exists or the query
                // throws.
                return list.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }


    public void save(SimpleBroadcaster broadcaster){
        String uid = broadcaster.getUid();
        try {
            List<SimpleBroadcaster> list = broadcasterDao.queryForEq("uid", uid);
            if(list.size() > 0){
                SimpleBroadcaster temp = list.get(0);
                // Copying the stored id makes update overwrite the existing row for this uid.
                broadcaster.setId(temp.getId());
                this.update(broadcaster);
            }else{
                this.insert(broadcaster);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void saveAll(List<SimpleBroadcaster> data){
        // An empty list does nothing. Each element is upserted like save, and a failing lookup for
        // one element does not stop the rest.
        if(data.size() > 0){
            for(SimpleBroadcaster broadcaster : data){
                String uid = broadcaster.getUid();
                try {
                    List<SimpleBroadcaster> list = broadcasterDao.queryForEq("uid", uid);
                    if(list.size() > 0){
                        SimpleBroadcaster temp = list.get(0);
                        broadcaster.setId(temp.getId());
                        this.update(broadcaster);
                    }else{
                        this.insert(broadcaster);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void deleteAll() {
        try {
            List<SimpleBroadcaster> list = this.getAll();
            if (list != null && list.size() > 0) {
                // Removes every broadcaster row, since getAll applies no filter.
                broadcasterDao.delete(list);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
