/*
 * Fetches robot messages by GET with dialogs turned off. On a reply whose result is 0, it sorts
 * them by creation time, stores the newest time under "robot_time", saves each as a chat record
 * and broadcasts "receive_message". Every saved message also broadcasts "main_activity_receive",
 * so n messages produce n of those and then one "receive_message".
 */
package com.weltatra.yizhiliao.net.task;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonSyntaxException;
import com.weltatra.yizhiliao.base.BaseAsyncTask;
import com.weltatra.yizhiliao.dao.ChatRecordDao;
import com.weltatra.yizhiliao.entity.ChatRecord;
import com.weltatra.yizhiliao.entity.RobotMessage;
import com.weltatra.yizhiliao.result.RobotMessageResult;
import com.weltatra.yizhiliao.util.GsonUtils;
import com.weltatra.yizhiliao.util.PrefsManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RobotMessageTask extends BaseAsyncTask {
    public RobotMessageTask(Context context, String url) {
        super(context, url);
        showConnectDialog = false;
        showNetWrongDialog = false;
    }

    @Override
    protected void parseServerResult(String result) {
        try {
            RobotMessageResult robotMessage = GsonUtils
                    .fromJson3(result, RobotMessageResult.class);
            if (robotMessage != null) {
                if (robotMessage.getResult() == 0) {
                    List<RobotMessage> messages = robotMessage.getData();
                    // sortAndSave sorts this same list in place, so calling it first makes
                    // saveMessages store records oldest first. An empty or null list still leads
                    // to the "receive_message" broadcast.
                    sortAndSave(messages);
                    //把消息存进数据库,并发送消息到聊天列表

                    saveMessages(messages);
                    Intent intent = new Intent();
                    intent.setAction("receive_message");
                    context.sendBroadcast(intent);
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getRequestType() {
        return HTTP_GET;
    }

    private void sortAndSave(List<RobotMessage> messages) {
        if (messages != null && messages.size() != 0) {
            // createdAt is compared as a number, not as text. Example: "5" sorts before "12",
            // whereas string order would put "12" first. A non-numeric value throws
            // NumberFormatException, which the JsonSyntaxException catch does not handle.
            Collections.sort(messages, new Comparator() {
                @Override
                public int compare(Object o, Object t1) {
                    RobotMessage p1 = (RobotMessage) o;
                    RobotMessage p2 = (RobotMessage) t1;

                    long p1ct = Long.valueOf(p1.getCreatedAt());
                    long p2ct = Long.valueOf(p2.getCreatedAt());
                    // Comparing explicitly avoids casting a long difference to int, which could
                    // overflow and flip the sign.
                    return p1ct > p2ct ? 1 : (p1ct == p2ct ? 0 : -1);
                }
            });
            // After the ascending sort, the last element carries the largest time.
            String time = messages.get(messages.size() - 1).getCreatedAt();//按时间升序排序后取最新一条的时间
            //保存最新消息时间
            PrefsManager.getInstance().putString("robot_time", time);
        }
    }

    private void saveMessages(List<RobotMessage> messages) {
        if (messages == null || messages.size() == 0) {
            return;
        }
        for (RobotMessage message : messages) {
            saveMessage(message.getText(), message.getCreatedAt(), message.getSenderId());
        }
    }

    /**
     * Each message is saved and announced on its own, so the broadcast count grows with the list.
     * Long.valueOf fails on a non-numeric time, as in the comparator.
     */
    private void saveMessage(String content, String time, String senderId) {
        // The ID is senderId, an underscore, and the message's own time in milliseconds, so
        // messages saved in the same millisecond still get their own IDs.
        String msgId = senderId + "_" + time;
        ChatRecord chatRecord = new ChatRecord();
        chatRecord.setLtime(Long.valueOf(time));
        chatRecord.setMessageID(msgId);
        chatRecord.setUid(senderId);
        chatRecord.setMessage(content);
        chatRecord.setReadState(0);
        chatRecord.setChatType(0);
        chatRecord.setSendState(0);
        chatRecord.setExtra("tag_chat_robot");
        ChatRecordDao.getInstance().save(chatRecord);
        Intent intent = new Intent();
        intent.setAction("main_activity_receive");
        context.sendBroadcast(intent);
    }
}
