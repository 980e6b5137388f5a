package com.weltatra.yizhiliao;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;
import com.weltatra.yizhiliao.billing.BillingHelper;
import com.weltatra.yizhiliao.billing.BillingResult;
import com.weltatra.yizhiliao.billing.Inventory;
import com.weltatra.yizhiliao.billing.Purchase;
import com.weltatra.yizhiliao.dao.ChatRecordDao;
import com.weltatra.yizhiliao.entity.ChatRecord;
import com.weltatra.yizhiliao.model.ChatRecordModel;
import com.weltatra.yizhiliao.util.MessageFactory;
import com.weltatra.yizhiliao.util.PrefsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ChatRecordDao's queries on the real ORMLite table, and BillingHelper over the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private static ChatRecordDao signedInAs(String uid) {
        PrefsManager.getInstance().putString("my_userid", uid);
        ChatRecordDao dao = ChatRecordDao.getInstance();
        dao.deleteAll();
        return dao;
    }

    /** Stores a message as the app does: received (chatType 0) or sent (1), not sent out. */
    private static ChatRecord store(String peer, String text, long time, int chatType) {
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
        assertEquals(4, dao.getAllUnread().size());
        assertEquals(1, dao.countSingleChats("a"));
        assertEquals(0, dao.countSingleChats("b"));

        // paging: newest page first, then strictly older pages until none is left
        List<ChatRecord> page = dao.getRecentMessages("a", 2);
        assertEquals(List.of("me to a", "a3"), texts(page));
        page = dao.getMessagesBefore("a", 2, page.get(1).getId());
        assertEquals(List.of("a2", "a1"), texts(page));
        assertTrue(dao.getMessagesBefore("a", 2, page.get(1).getId()).isEmpty());

        // saving a known message id updates its row; reading a conversation clears its unread count
        ChatRecord again = dao.getByMessageId("7001_1000");
        again.setMessage("a1 edited");
        dao.save(again);
        assertEquals(5, dao.getAllRecords().size());
        dao.markAsRead("a");
        assertEquals(0, dao.countUnread("a"));
        assertEquals(0, dao.getRecentSummaries().get(1).getUnreadNum());
        assertTrue(dao.deleteByUid("a"));
        assertEquals(Collections.singletonList("b1"), texts(dao.getAllRecords()));

        PrefsManager.getInstance().putString("my_userid", "7002");
        assertEquals(List.of("other account"), texts(ChatRecordDao.getInstance().getAllRecords()));
    }

    @Test
    public void billingAnswersUnpaid() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final BillingResult[] results = new BillingResult[3];
        final Inventory[] inventory = new Inventory[1];
        final Purchase[] purchase = {null};

        BillingHelper refused = new BillingHelper(activity, "CONSTRUCT_YOUR_KEY_AND_PLACE_IT_HERE");
        refused.startSetup(r -> results[0] = r);
        assertEquals(BillingHelper.BILLINGHELPER_BAD_PUBLIC_KEY, results[0].getResponse());

        BillingHelper helper = new BillingHelper(activity, activity.getString(R.string.google_pay_id));
        helper.startSetup(r -> results[0] = r);
        assertTrue(results[0].isSuccess());

        helper.queryInventoryAsync(true, List.of("coins_100"), (r, inv) -> {
            results[1] = r;
            inventory[0] = inv;
        });
        TestSupport.waitUntil(() -> inventory[0] != null);
        assertTrue(results[1].isSuccess());
        assertFalse(inventory[0].hasPurchase("coins_100"));
        assertTrue(inventory[0].getAllPurchases().isEmpty());

        helper.launchPurchaseFlow(activity, "coins_100", 10101, (r, p) -> {
            results[2] = r;
            purchase[0] = p;
        }, "payload");
        Intent buy = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity dialog = Robolectric.buildActivity(InAppBillingService.BuyScreen.class, buy).create().get();
        ShadowActivity answer = shadowOf(dialog);
        assertEquals(Activity.RESULT_CANCELED, answer.getResultCode());

        assertFalse(helper.handleActivityResult(1, answer.getResultCode(), answer.getResultIntent()));
        assertTrue(helper.handleActivityResult(10101, answer.getResultCode(), answer.getResultIntent()));
        assertEquals(BillingHelper.BILLINGHELPER_USER_CANCELLED, results[2].getResponse());
        assertNull(purchase[0]);
    }
}
