/*
 * Checks ChatRecordDao's queries on rows written through MessageFactory.saveAndSend, the path the
 * app uses to store messages. Every row belongs to the account whose id is stored under my_userid
 * in PrefsManager, and the queries see only that account's rows. signedInAs switches the id and
 * clears that account's rows. The first test builds a fixed history for two peers and walks the
 * summary, unread, paging, update, read and delete queries; the second shows that a repeated
 * incoming message is stored only once.
 */
package com.weltatra.yizhiliao;

import com.weltatra.yizhiliao.dao.ChatRecordDao;
import com.weltatra.yizhiliao.entity.ChatRecord;
import com.weltatra.yizhiliao.model.ChatRecordModel;
import com.weltatra.yizhiliao.util.MessageFactory;
import com.weltatra.yizhiliao.util.PrefsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** ChatRecordDao's queries on the real ORMLite table. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * deleteAll clears only the rows of the account set here, so rows stored while signed in as
     * 7002 survive the deleteAll done as 7001.
     */
    private static ChatRecordDao signedInAs(String uid) {
        PrefsManager.getInstance().putString("my_userid", uid);
        ChatRecordDao dao = ChatRecordDao.getInstance();
        dao.deleteAll();
        return dao;
    }

    /** Stores a message as the app does: received (chatType 0) or sent (1), not sent out. */
    private static ChatRecord store(String peer, String text, long time, int chatType) {
        // createMessage's time also forms the message id, which is why peer a at 1000 ms is found
        // below as a_1000. The false flag keeps the message from being sent, and saveAndSend
        // returns null when the row is already stored.
        return MessageFactory.saveAndSend(peer, MessageFactory.createMessage(1, text, time), chatType, false);
    }

    private static List<String> texts(List<ChatRecord> records) {
        List<String> texts = new ArrayList<>();
        for (ChatRecord record : records) {
            texts.add(record.getMessage());
        }
        return texts;
    }

    @Test
    public void chatRecordQueriesPerAccount() {
        // This 7002 row must stay out of every 7001 query below; it is checked again at the end.
        signedInAs("7002");
        store("a", "other account", 500L, 0);
        ChatRecordDao dao = signedInAs("7001");
        store("a", "a1", 1000L, 0);
        store("a", "a2", 2000L, 0);
        store("a", "a3", 3000L, 0);
        store("a", "me to a", 4000L, 1);
        store("b", "b1", 5000L, 0);

        // recent summaries: one row per peer, newest first, with its unread count and last message
        List<ChatRecordModel> summaries = dao.getRecentSummaries();
        // Peer b comes first because its newest row (5000) is later than a's (4000). a's unread
        // count is 3 because its sent row (chatType 1) does not count, yet a's last content and
        // time come from that sent row.
        assertEquals(2, summaries.size());
        assertEquals("b", summaries.get(0).getUid());
        assertEquals(1, summaries.get(0).getUnreadNum());
        assertEquals("a", summaries.get(1).getUid());
        assertEquals(3, summaries.get(1).getUnreadNum());
        assertEquals("me to a", summaries.get(1).getLastContent());
        assertEquals(4000L, (long) summaries.get(1).getSendTime());

        // unread counts, the account's own rows only
        assertEquals(3, dao.countUnread("a"));
        assertEquals(List.of("a3", "a2", "a1"), texts(dao.getUnreadMessages("a")));
        // Received rows of both peers: 3 from a plus 1 from b.
        assertEquals(4, dao.getAllUnread().size());
        // Peer a has one sent row (chatType 1) and b has none, which gives these counts of 1 and
        // 0.
        assertEquals(1, dao.countSingleChats("a"));
        assertEquals(0, dao.countSingleChats("b"));

        // paging: newest page first, then strictly older pages until none is left
        List<ChatRecord> page = dao.getRecentMessages("a", 2);
        assertEquals(List.of("me to a", "a3"), texts(page));
        page = dao.getMessagesBefore("a", 2, page.get(1).getId());
        assertEquals(List.of("a2", "a1"), texts(page));
        assertTrue(dao.getMessagesBefore("a", 2, page.get(1).getId()).isEmpty());

        // saving a known message id updates its row; reading a conversation clears its unread count
        ChatRecord again = dao.getByMessageId("a_1000");
        again.setMessage("a1 edited");
        dao.save(again);
        // Still 5 rows for this account, so save updated the a1 row rather than adding a sixth.
        assertEquals(5, dao.getAllRecords().size());
        dao.markAsRead("a");
        assertEquals(0, dao.countUnread("a"));
        // Index 1 is still peer a, because the summaries stay ordered by newest row.
        assertEquals(0, dao.getRecentSummaries().get(1).getUnreadNum());
        // Removing a's four rows returns true and leaves only b1.
        assertTrue(dao.deleteByUid("a"));
        assertEquals(Collections.singletonList("b1"), texts(dao.getAllRecords()));

        // Switching my_userid without deleteAll shows the 7002 row was untouched by the 7001
        // edits, reads and deletes.
        PrefsManager.getInstance().putString("my_userid", "7002");
        assertEquals(List.of("other account"), texts(ChatRecordDao.getInstance().getAllRecords()));
        assertEquals(1, ChatRecordDao.getInstance().countUnread("a"));   // 7001 reading "a" left it unread here
    }

    @Test
    public void incomingMessageIsStoredOncePerSender() {
        ChatRecordDao dao = signedInAs("7001");
        assertNotNull(store("a", "a1", 1000L, 0));
        // The same peer and time produce the same message id, so saveAndSend answers null and
        // stores nothing.
        assertNull(store("a", "a1", 1000L, 0));   // the same message again
        // Same millisecond but a different peer gives the id b_1000, so this row is stored.
        store("b", "b1", 1000L, 0);               // another sender, the same millisecond
        assertEquals(List.of("a1"), texts(dao.getAllByUid("a")));
        assertEquals(List.of("b1"), texts(dao.getAllByUid("b")));
    }
}
