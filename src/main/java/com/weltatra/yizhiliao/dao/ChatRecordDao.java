/*
 * Singleton access layer over the ORMLite chat record table, with every query scoped to the
 * signed-in user. getInstance refreshes the user id from preferences on each call, and init must
 * run once with a Context before any query. Records are written with that user id, and reads
 * filter on it. Reads cover conversation summaries, unread lists, paging, lookups, counts and
 * deletes. On a SQLException most methods log and return an empty list, zero or null, as each
 * method notes.
 */
package com.weltatra.yizhiliao.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.weltatra.yizhiliao.database.DatabaseHelper;
import com.weltatra.yizhiliao.entity.ChatRecord;
import com.weltatra.yizhiliao.model.ChatRecordModel;
import com.weltatra.yizhiliao.util.LogUtils;
import com.weltatra.yizhiliao.util.PrefsManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ChatRecordDao {

    public static ChatRecordDao instance = new ChatRecordDao();
    private Dao<ChatRecord, Integer> chatRecordDao;

    private DatabaseHelper  dbHelper;
    /**
     * Static and set only in getInstance, so calls made through a held reference use the id read
     * at the most recent getInstance call.
     */
    private static String currentUid = "";

    private Context context;

    public static ChatRecordDao getInstance() {
        currentUid = PrefsManager.getInstance().getString("my_userid");
        if(instance == null){
            instance = new ChatRecordDao();
        }
        return instance;
    }


    /**
     * Fills dbHelper and the DAO only when they are null, so repeated calls are harmless; without
     * it every query method fails on a null DAO.
     */
    public void init(Context context){
        this.context = context;
        if(dbHelper == null){
            dbHelper = DatabaseHelper.getInstance(context);
        }
        try {
            if (chatRecordDao == null) {
                chatRecordDao = dbHelper.getDao(ChatRecord.class);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    //插入数据
    private void insert(ChatRecord chatRecord){
        try {
            // The owning user is stamped here, so callers need not set it.
            chatRecord.setMyuid(currentUid);
            chatRecordDao.create(chatRecord);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //更新数据
    public void update(ChatRecord chatRecord){
        try {
            chatRecord.setMyuid(currentUid);
            chatRecordDao.update(chatRecord);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }



    public List<ChatRecord> getAllRecords() {
        List<ChatRecord> list = new ArrayList<ChatRecord>();
        try {
            // Only the current user's rows are returned; the result is an empty list if the query
            // throws.
            list = chatRecordDao.queryForEq("myuid",currentUid);
            return list;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }


    //获取最近聊天记录概括
    public List<ChatRecordModel> getRecentSummaries(){
        GenericRawResults<String[]> results = null;  //String[] 中每个元素都对应数据库里面的一个字段数据
        try {
            // The subquery groups the user's rows by uid, taking MAX(id) and totals of readstate.
            // The join then keeps only each conversation's newest row, newest conversation first.
            // With readstate 0 or 1, a uid whose five rows read 1,1,0,0,1 gives readCount 3,
            // allCount 5, unreadNum 2.
            results = chatRecordDao.queryRaw("SELECT TB.tid,uid,(TB.allCount -TB.readCount) as unreadNum,message,ltime,extra" +
                        " FROM tb_chatRecord INNER JOIN (SELECT MAX(id) as tid " +
                        "  ,SUM(readstate) AS readCount, count(readstate) as allCount " +
                        "   FROM tb_chatRecord where myuid = ? GROUP BY uid) AS TB" +
                        "  ON tb_chatRecord.id = TB.tid where myuid = ? and uid is not null ORDER BY tid DESC  ", currentUid, currentUid);
            List<String[]> list = results.getResults();
            List<ChatRecordModel> summaries = new ArrayList<>();
            for(int j = 0; j < list.size(); j++){
                String[] strs = list.get(j);
                ChatRecordModel temp = new ChatRecordModel();
                // Columns are read by position in the SELECT order: tid, uid, unreadNum, message,
                // ltime, extra.
                temp.setMsgid(strs[0]);
                temp.setUid(strs[1]);
                temp.setUnreadNum(Integer.parseInt(strs[2]));
                temp.setLastContent(strs[3]);
                temp.setSendTime(Long.parseLong(strs[4]));
                temp.setExtra(strs[5]);
                summaries.add(temp);
            }
            return summaries;
        } catch (SQLException e) {
            // A SQL failure yields null, not an empty list; parse errors are not caught here.
            return null;
        }
    }

    // 获取未读会话
    public List<ChatRecord> getUnreadMessages(String uid){
        try {
            // Newest first by id; null on failure.
            return chatRecordDao.queryBuilder().orderBy("id",false).where().eq("myuid",currentUid).and().eq("uid",uid).and().eq("readState",0).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    //加载更多
    public List<ChatRecord> getRecentMessages(String uid,long pagesize){
        List<ChatRecord> list = new ArrayList<>();
        try {
            // Ordering by id descending before the limit gives the latest page; for example,
            // pagesize 20 returns the 20 newest rows for that uid.
            list = chatRecordDao.queryBuilder().limit(pagesize).orderBy("id",false).where().eq("uid",uid).and().eq("myuid",currentUid).query();
            return list;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }


    public List<ChatRecord> getMessagesBefore(String uid,long pagesize,int msgid){  //查询msgid 之前的聊天记录
        List<ChatRecord> list = new ArrayList<>();
        try {
            // Pages backwards: with msgid 120 and pagesize 20, it returns the 20 highest ids below
            // 120.
            list = chatRecordDao.queryBuilder().limit(pagesize).orderBy("id",false).where().eq("uid",uid).and().lt("id", msgid).and().eq("myuid",currentUid).query();
            return list;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }



    public ChatRecord getByMessageId(String messageid){
        LogUtils.logError("chatrecorddao",messageid);
        ChatRecord record = null;
        try {
            List<ChatRecord> list = chatRecordDao.queryBuilder().where().eq("messageId", messageid).and().eq("myuid",currentUid).query();
            // Returns the first match, or null when none is found or the query throws.
            if (list.size() > 0){
                record = list.get(0);
                LogUtils.logError("有结果",messageid);
                return record;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return record;
    }


    public int countUnread(String uid){
        int count = 0;
        try {
            // The rows are loaded and their count is taken; the result is 0 for no rows or a
            // failure.
            List<ChatRecord> list = chatRecordDao.queryBuilder().where().eq("uid",uid).and().eq("readState",0).and().eq("myuid",currentUid).query();
            if(list.size() > 0){
                count = list.size();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }


    public List<ChatRecord> getAllUnread(){
        List<ChatRecord> list = new ArrayList<>();
        try {
            // Rows with a null uid are left out.
            list = chatRecordDao.queryBuilder().where().eq("readState",0).and().eq("myuid",currentUid).and().isNotNull("uid").query();
            if(list.size() > 0){
                return list;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }


    public void save(ChatRecord chatRecord){
        chatRecord.setMyuid(currentUid);
        try {
            // Upsert keyed on message id and user. If a row exists, its id is copied so update
            // overwrites that row instead of adding a duplicate.
            List<ChatRecord> list = chatRecordDao.queryBuilder().where().eq("messageID", chatRecord.getMessageID()).and().eq("myuid",currentUid).query();
            if (list.size() > 0) {
                ChatRecord record = list.get(0);
                chatRecord.setId(record.getId());
                this.update(chatRecord);
            } else {
                this.insert(chatRecord);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    public void markAsRead(String uid){
        try {
            UpdateBuilder<ChatRecord, Integer> updateBuilder = chatRecordDao.updateBuilder();
            // Sets readState to 1 on every row of the conversation for this user, which drops its
            // unreadNum in summaries to zero.
            updateBuilder.updateColumnValue("readState", 1).where().eq("uid",uid).and().eq("myuid",currentUid);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    public int countSingleChats(String uid){
        int count = 0;
        try {
          // chatType is matched as the string "1".
          List list =  chatRecordDao.queryBuilder().where().eq("myuid",currentUid).and().eq("uid", uid).and().eq("chatType", "1").query();
          return list.size();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    public List<ChatRecord> getAllByUid(String uid){
        List<ChatRecord> resultList = new ArrayList<>();
        try {
            List<ChatRecord> list = chatRecordDao.queryBuilder().where().eq("uid", uid).and().eq("myuid",currentUid).query();
            if(list != null && list.size() > 0){
                // Returns the query's list when it is non-empty, otherwise a fresh empty list,
                // including on failure.
                return list;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return resultList;
    }



    //根据uid 删除聊天记录
    public boolean deleteByUid(String uid){
        List<ChatRecord> list = this.getAllByUid(uid);
        try {
            // Returns true unless delete throws, even when the list is empty.
            chatRecordDao.delete(list);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void deleteAll() {
        try {
            // Only the current user's rows are removed, because getAllRecords filters on myuid.
            List<ChatRecord> list = this.getAllRecords();
            if (list != null && list.size() > 0) {
                chatRecordDao.delete(list);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
