/*
 * Each public method reads and parses the user's whole file, works on the list, and rewrites the
 * whole file only when something changed, so the cost grows with the full history. saveMessage
 * inserts or replaces by msgId, getMessageList filters one conversation by targetId, and the count
 * and session methods only read. All these static synchronized methods share the class lock, so
 * one read-modify-write cannot interleave with another call in this process. getLatestUnreadCount
 * calling getUnreadCount simply re-enters the lock it already holds.
 */
package com.qm.marry.module.chat.cache;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.qm.marry.module.chat.bean.Message;
import com.qm.marry.module.function.cache.FileCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天记录本地缓存：每个登录用户一个文件 "Chat_Message_Cache_<currentUserId>"，按保存顺序存放与所有人的
 * 消息（fastjson 数组）。对方发来的消息带 read 标记，打开会话（getMessageList）时标为已读。
 * 收消息的线程和主线程都会调用，所以方法都加了同步。
 */
public class QMMessageCache {

    private static String cacheKey(String currentUserId) {
        return "Chat_Message_Cache_" + currentUserId;
    }

    private static List<Message> getAllMessages(String currentUserId) {
        List<Message> list = JSON.parseArray(FileCache.getCache(cacheKey(currentUserId)), Message.class);
        // When parsing yields null, an empty mutable list is used so callers can still add to it
        // and save it.
        return list == null ? new ArrayList<Message>() : list;
    }

    private static void saveAllMessages(String currentUserId, List<Message> list) {
        FileCache.saveCache(cacheKey(currentUserId), JSON.toJSONString(list));
    }

    /**
     * 存在同一 msgId 的消息时替换它，否则追加在最后。
     */
    public static synchronized void saveMessage(Message message) {
        // The file is chosen by currentId, so a message with the wrong currentId ends up in
        // another user's history.
        String currentUserId = message.getCurrentId();
        List<Message> list = getAllMessages(currentUserId);

        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            // TextUtils.equals treats two null ids as equal, so messages without a msgId replace
            // one another.
            if (TextUtils.equals(list.get(i).getMsgId(), message.getMsgId())) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            // Replacing in place keeps the message's original position, so an updated message does
            // not move to the end.
            list.set(index, message);
        } else {
            list.add(message);
        }
        saveAllMessages(currentUserId, list);
    }

    /**
     * 与 sessionId 的全部消息，按保存顺序；其中对方发来的未读消息标为已读并写回。
     */
    public static synchronized List<Message> getMessageList(String sessionId, String currentUserId) {
        List<Message> all = getAllMessages(currentUserId);
        List<Message> list = new ArrayList<>();
        boolean changed = false;
        for (Message message : all) {
            // Returns every message with this target, in both directions, in file order.
            if (TextUtils.equals(sessionId, message.getTargetId())) {
                if (!message.isRead()) {
                    message.setRead(true);
                    changed = true;
                }
                list.add(message);
            }
        }
        // Rewrites the file only when some flag changed, so reopening an already-read conversation
        // costs no write.
        if (changed) {
            saveAllMessages(currentUserId, all);
        }
        return list;
    }

    /**
     * 当前用户所有会话里对方发来的未读消息数
     */
    public static synchronized int getLatestUnreadCount(String currentUserId) {
        return getUnreadCount(null, currentUserId);
    }

    /**
     * 与 sessionId 的会话里对方发来的未读消息数；sessionId 为 null 时统计全部会话
     */
    public static synchronized int getUnreadCount(String sessionId, String currentUserId) {
        int count = 0;
        for (Message message : getAllMessages(currentUserId)) {
            // Example: three unread received messages from A and one from B give 3 for sessionId
            // "A" and 4 for null.
            if (message.getMessageFrom() == Message.SSChatMessageFromOther && !message.isRead()
                    && (sessionId == null || sessionId.equals(message.getTargetId()))) {
                count++;
            }
        }
        return count;
    }

    /**
     * 会话列表：每个对方一条，取与他的最后一条消息，按消息时间从新到旧
     */
    public static synchronized List<Message> getSessionList(String currentUserId) {
        Map<String, Message> latest = new LinkedHashMap<>();
        for (Message message : getAllMessages(currentUserId)) {
            // The message saved last for each target wins, even if an earlier one has a larger
            // msgTime. put on an existing key keeps the key's first position, but the sort below
            // decides the final order anyway.
            latest.put(message.getTargetId(), message);
        }
        List<Message> list = new ArrayList<>(latest.values());
        Collections.sort(list, new Comparator<Message>() {
            @Override
            public int compare(Message o1, Message o2) {
                // Comparing o2 with o1 puts the newest first; for example, A's last message at
                // t=30 and B's at t=20 give the order A, B.
                return Long.compare(o2.getMsgTime(), o1.getMsgTime());
            }
        });
        return list;
    }
}
