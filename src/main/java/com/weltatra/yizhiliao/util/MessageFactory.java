/*
 * Builds chat messages, stores them as ChatRecord rows through ChatRecordDao and sends them to a
 * peer as JSON over AgoraOnlySignal. A message id is the local user id from preferences joined by
 * an underscore to the timestamp; methods given an existing id recover the timestamp from the text
 * after its last underscore. saveAndSend is the shared path: chatType 1 stores an outgoing record
 * marked read and sent and may send it, while chatType 0 stores an incoming one under target_time,
 * skipping ids already saved. The numeric type decides what toChatRecord puts in the record's
 * extra JSON.
 */
package com.weltatra.yizhiliao.util;

import com.weltatra.yizhiliao.dao.ChatRecordDao;
import com.weltatra.yizhiliao.entity.ChatRecord;
import com.weltatra.yizhiliao.entity.ExtraEntity;
import com.weltatra.yizhiliao.entity.MediaEntity;
import com.weltatra.yizhiliao.entity.Message;
import com.weltatra.yizhiliao.entity.MessageBase;
import com.weltatra.yizhiliao.model.agora.AgoraOnlySignal;
import com.weltatra.yizhiliao.rongcloud.ui.message.VideoMessage;

import java.util.Date;

public class MessageFactory {

    /**
     * Outgoing text, saved as chatType 1 and sent at once; the target comes first here but last in
     * the three-argument overload.
     */
    public static ChatRecord createChatRecordFromText(String target,String text){
        MessageBase msg = createMessage(1, text);
        return saveAndSend(target,msg, true);
    }

    /**
     * Incoming text rebuilt from a received id; returns null when the same target and timestamp
     * were already saved.
     */
    public static ChatRecord createChatRecordFromText(String text,String msgId,String target){
        MessageBase msg = createMessage(1, text, msgId);
        return saveAndSend(target,msg, 0,false);
    }
    public static ChatRecord createChatRecordFromImage(String image,String msgId,String target){
        MessageBase msg = createMessage(2, image, msgId);
        return saveAndSend(target,msg, 0,false);
    }
    /**
     * The video fields are packed into a MediaEntity whose JSON becomes the message extend; a
     * locked value of 1 maps to true and any other value to false.
     */
    public static ChatRecord createChatRecordFromVideo(VideoMessage videoMessage,String msgId,String target){
        MediaEntity extend = new MediaEntity();
        extend.setCover(videoMessage.getCoverImage());
        extend.setUrl(videoMessage.getLink());
        extend.setUid(videoMessage.getVideoId());
        extend.setLocked(videoMessage.getLocked()==1);
        extend.setDiamonds(videoMessage.getLockedDiamonds());
        MessageBase msg = createMessage(3, GsonUtils.toJson(extend), msgId);
        return saveAndSend(target,msg, 0,false);
    }

    public static ChatRecord createVideoChatRecord(String target, MediaEntity extend){
        MessageBase msg = createMessage(3, GsonUtils.toJson(extend));
        return saveAndSend(target, msg, true);
    }

    /**
     * Sends only; nothing is stored locally.
     */
    public static void sendMessage(String target,int type, String content, long time){
        MessageBase msg = MessageFactory.createMessage(type, content, time);
        MessageFactory.sendMessage(target,msg);
    }

    public static void sendGiftMessage(String target,String content, String cover, long time){
        MessageBase msg = MessageFactory.createMessage(2, content, time, cover);
        MessageFactory.sendMessage(target,msg);
    }

    public static void sendTip(String uid,String content){
        MessageBase msg = MessageFactory.createMessage(10,content);
        MessageFactory.saveAndSend(uid,msg,true);
    }

    /**
     * For /a/b/x_123_9.jpg the name is x_123_9.jpg, the id x_123 and the timestamp 123; a name
     * with no underscore makes substring throw. The record is saved before the content is swapped,
     * so the stored copy keeps content while the peer receives encryptUrl.
     */
    public static void sendMediaMessage(String target,String imgPath,String content,String encryptUrl){
        String fileName = imgPath.substring(imgPath.lastIndexOf("/")+1);
        String messageId = fileName.substring(0,fileName.lastIndexOf("_"));
        MessageBase msg = createMessage(2,content,messageId);
        MessageFactory.saveAndSend(target,msg,false);
        msg.setContent(encryptUrl);
        MessageFactory.sendMessage(target,msg);
    }

    public static ChatRecord saveAndSend(String target,MessageBase msg,boolean send) {
        return MessageFactory.saveAndSend(target,msg, 1,send);
    }

    public static ChatRecord saveAndSend(String target,MessageBase msg,int chatType, boolean send){
        // Only incoming records get the duplicate check; outgoing ones are always saved.
        if(chatType == 0){
            String userChat_key = target+"_"+msg.getTime();
            ChatRecord chatRecord= ChatRecordDao.getInstance().getByMessageId(userChat_key);
            if(chatRecord != null){
                return null;
            }
        }

        ChatRecord record = MessageFactory.toChatRecord(target,msg,chatType);
        // An incoming record is stored under target_time, the id the duplicate check looks for.
        if(chatType == 0) record.setMessageID(target+"_"+msg.getTime());
        ChatRecordDao.getInstance().save(record);
        if(send) MessageFactory.sendMessage(target, msg);
        return record;
    }

    /**
     * Only chatType 1 counts as outgoing; any other value is stored as an unread received record.
     */
    public static ChatRecord toChatRecord(String target,MessageBase msg,int chatType){
        ChatRecord record = new ChatRecord();
        record.setLtime(msg.getTime());
        record.setMessageID(msg.getMessageID());
        record.setUid(target);
        record.setMessage(msg.getContent());
        record.setChatType(chatType);//1：发消息 0：收消息
        if(chatType == 1){
            record.setReadState(1);
            record.setSendState(2);
        }else{
            record.setReadState(0);//已读状态:0-未读, 1-已读
            record.setSendState(0);  //发送状态: 0-收消息, 2-发送成功
        }

        // Types without a case, such as 1, get no extra. For type 2 the stored message is the
        // image field, which createMessage sets from the original content.
        switch (msg.getType()){
            case 2:
                ExtraEntity extraEntity = new ExtraEntity(msg.getType(),msg.getImage());
                record.setMessage(msg.getImage());
                record.setExtra(GsonUtils.toJson(extraEntity));
                break;
            case 10:
                ExtraEntity extraEntity10 = new ExtraEntity(msg.getType());
                record.setExtra(GsonUtils.toJson(extraEntity10));
                break;
            case 3:
                ExtraEntity extraEntity3 = new ExtraEntity(msg.getType(),msg.getExtend());
                record.setExtra(GsonUtils.toJson(extraEntity3));
                break;
            case 8:
                ExtraEntity extraEntity8 = new ExtraEntity(msg.getType(),msg.getImage());
                record.setExtra(GsonUtils.toJson(extraEntity8));
                break;
        }

        return record;
    }

    public static MessageBase createMessage(int type, String message){
        return createMessage(type, message, new Date().getTime());
    }

    public static MessageBase createMessage(int type, String message,String msgId){
        // Throws NumberFormatException when the text after the last underscore is not a number;
        // with no underscore the whole id is parsed.
        return createMessage(type, message, Long.parseLong(msgId.substring(msgId.lastIndexOf("_")+1)));
    }

    public static MessageBase createMessage(int type,String content,long time){
        return createMessage(type,content,time,"");
    }

    /**
     * img is read only for type 8. Type 3 keeps the given text as extend and replaces the content
     * with a fixed label.
     */
    public static MessageBase createMessage(int type, String message,Long time,String img){
        PrefsManager prefs = PrefsManager.getInstance();
        String myUid = prefs.getString("my_userid");
        String messageId = myUid + "_" + time;
        MessageBase msg = new MessageBase(messageId,message, time);
        msg.setType(type);

        switch (type){
            case 2:
                msg.setImage(message);
                break;
            case 3:
                msg.setEvent("video");
                msg.setContent("[Video]");
                msg.setExtend(message);
                break;
            case 8:
                msg.setImage(img);//礼物地址
                msg.setEvent("gift");//事件，gift-礼物事件
                msg.setRequest("-3");
                break;
        }
        return msg;
    }

    public static MessageBase createGiftMessage(String message, String url, long time){
        return createMessage(8, message, time, url);
    }

    /**
     * The image is set again because the String-id path passes an empty img, which type 8 would
     * otherwise store.
     */
    public static MessageBase createGiftMessage(String message, String url, String messageID){
        MessageBase msg = createMessage(8, message, messageID);
        msg.setImage(url);
        return msg;
    }

    /**
     * Builds an event with id -1 and the reward as its content; no type is set here.
     */
    public static MessageBase createEventMessage(int reward,long time){
        MessageBase msg = new MessageBase("-1",String.valueOf(reward),time);
        msg.setEvent("gift");//事件，gift-礼物事件
        return msg;
    }

    public static void sendMessage(String target,MessageBase msg){
        Message message = new Message(msg);
        String json = GsonUtils.toJson(message);
        // Type 8 messages carrying an extend are serialized but not sent; all others go to the
        // target with their id.
        if(!(msg.getType()==8&&msg.getExtend()!=null)){
            AgoraOnlySignal rtm = AgoraOnlySignal.getInstance();
            rtm.sendMessage(target,json,msg.getMessageID());
        }
    }
}
