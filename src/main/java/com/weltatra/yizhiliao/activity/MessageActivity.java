/*
 * Shows recent chat summaries from ChatRecordDao in a RecyclerView, with pull-to-refresh from the
 * top edge. Every reload goes through message 101 on uiHandler, which doHandler handles by
 * querying the DAO and pushing the list into the adapter. onResume, a top pull and the
 * "receive_message" broadcast each post that message. A tap on a row opens the chat, marks it read
 * and broadcasts the former unread count as "read_message". A long press offers to delete the row
 * from both the list and the database. initEvent creates the adapter and registers the receiver,
 * and onDestroy unregisters it.
 */
package com.weltatra.yizhiliao.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.adapter.ChatListAdapter;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.dao.ChatRecordDao;
import com.weltatra.yizhiliao.entity.Params;
import com.weltatra.yizhiliao.model.ChatRecordModel;
import com.weltatra.yizhiliao.model.RecycleViewItemClickSupport;
import com.weltatra.yizhiliao.view.Edge;
import com.weltatra.yizhiliao.view.SwipyRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity {
  private MessageReceiver receiver;
  private ChatListAdapter adapter;
  /**
   * When true a reload replaces chatRecords with the query result; when false the result is
   * appended to the current list.
   */
  private boolean replaceList = true;
  private boolean initialized;
  /**
   * Read from the "push_in" extra, defaulting to false; goBack uses it to decide whether
   * MainActivity is started before finishing.
   */
  private boolean pushIn;
  /**
   * Shared by the adapter, the click guards and the delete dialog; a reload may swap in a new list
   * object, so the adapter is handed it again through setRecords.
   */
  private List<ChatRecordModel> chatRecords = new ArrayList<>();
  @BindView(R.id.top_bar_titleTv)
  TextView topTitleTv;
  @BindView(R.id.swipe_target)
  RecyclerView recyclerView;
  @BindView(R.id.swipyRefreshLayout)
  SwipyRefreshLayout swipyRefreshLayout;
  @BindView(R.id.emptyLayout)
  RelativeLayout emptyLayout;

  @Override
  protected void initUIandEvent() {
    initStatusBar();
    pushIn = this.getIntent().getBooleanExtra("push_in", false);
    topTitleTv.setText(R.string.main2);
    findViewById(R.id.top_bar_backImg).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        goBack();
      }
    });
    LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    recyclerView.setLayoutManager(mLayoutManager);
    initialized = true;
  }

  /**
   * Reloads the chat summaries when a refresh message (101) arrives.
   */
  @Override
  public void doHandler(Message msg) {
    switch (msg.what) {
      case 101:
        // A null or empty result leaves chatRecords and the adapter as they were, but the refresh
        // spinner below is still stopped.
        List<ChatRecordModel> result = ChatRecordDao.getInstance().getRecentSummaries();

        if (null != result && result.size() > 0) {
          if (replaceList) {
            chatRecords = result;
          } else {
            chatRecords.addAll(result);
          }
          adapter.setRecords(chatRecords);
          adapter.notifyDataSetChanged();
        }
        swipyRefreshLayout.setRefreshing(false);

        // The empty layout is only ever hidden here; this method does not make it visible again
        // when the list becomes empty.
        if (chatRecords.size() > 0) {
          emptyLayout.setVisibility(View.GONE);
        }
        break;
      default:
        break;
    }
  }

  @Override
  protected void preAttachEvent() {

  }

  @Override
  protected void initEvent() {
    adapter = new ChatListAdapter(this, chatRecords);
    recyclerView.setAdapter(adapter);
    recyclerView.smoothScrollToPosition(chatRecords.size());

    registerMessageReceiver();
    swipyRefreshLayout.setDirection(Edge.TOP);
    swipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh(Edge direction) {
        // Only a pull from the top reloads, and it always replaces the list rather than appending.
        if (direction == Edge.TOP) {
          replaceList = true;
          requestRefresh();
        }
      }
    });
    bindListeners();
  }

  private void bindListeners() {
    adapter.setOnChatActionListener(new ChatListAdapter.ChatActionListener() {

    });
    adapter.setOnChatClickListener(new ChatListAdapter.OnChatClickListener() {
      @Override
      public void onChatClick(String userId) {
        // The adapter's own chat click, carrying a user id, opens the member info screen rather
        // than the chat.
        intentActivity(MemberInfoActivity.class, userId);
      }
    });
    RecycleViewItemClickSupport.addTo(recyclerView).setOnItemClickListener(
        new RecycleViewItemClickSupport.OnItemClickListener() {
          @Override
          public void onItemClicked(RecyclerView recyclerView, int position, View v) {
            // Rejects positions outside the list, for example -1 for a row that is no longer
            // bound, before get() could throw.
            if (position >= 0 && chatRecords.size() > 0 && position < chatRecords.size()) {
              ChatRecordModel chatRecord = chatRecords.get(position);
              String uid = chatRecord.getUid();
              // The unread count is read before openChat marks the chat read. A chat with 3 unread
              // messages therefore broadcasts 3, not 0.
              int badgeCount = ChatRecordDao.getInstance().countUnread(chatRecord.getUid());
              openChat(uid, badgeCount);
            }
          }
        });

    RecycleViewItemClickSupport.addTo(recyclerView).setOnItemLongClickListener(
        new RecycleViewItemClickSupport.OnItemLongClickListener() {
          @Override
          public boolean onItemLongClicked(RecyclerView recyclerView, int position, View v) {
            // The same guard as for clicks skips a stale position, such as one right after a
            // delete or a list change.
            if (position >= 0 && position < chatRecords.size()) {
              showDeleteDialog(position);
            }
            return true;
          }
        });
  }

  @Override
  protected void onResume() {
    super.onResume();
    // requestRefresh only posts message 101, so refreshAdapter then redraws the list as it stands;
    // the freshly queried records are shown when doHandler handles the message.
    requestRefresh();
    refreshAdapter();
  }

  @Override
  protected void deInitUIandEvent() {

  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    goBack();
  }

  private void goBack() {
    // Starting MainActivity first means that closing a screen opened from a push lands on the main
    // screen.
    if (pushIn) {
      startActivity(new Intent(this, MainActivity.class));
      finish();
    } else {
      finish();
    }
  }

  private void registerMessageReceiver() {
    receiver = new MessageReceiver();
    IntentFilter filter = new IntentFilter();
    filter.addAction("receive_message");
    registerReceiver(receiver, filter);
  }

  private void requestRefresh() {
    uiHandler.obtainMessage(101).sendToTarget();
  }

  private void refreshAdapter() {
    // Creates the adapter if none exists yet; otherwise it rebinds the current chatRecords, which
    // may be a new object after a reload.
    if (adapter == null) {
      adapter = new ChatListAdapter(this, chatRecords);
      recyclerView.setAdapter(adapter);
    } else {
      adapter.setRecords(chatRecords);
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  protected int layoutRes() {
    return R.layout.message_frg;
  }

  @Override
  public String getPostParams(List<Params> params) {
    // Each pair is put into one JSON object, and a repeated key keeps only its last value. An
    // empty list gives "{}". If put throws, the loop stops and only the pairs added so far are
    // sent.
    JSONObject jsonObject = new JSONObject();

    try {
      for (Params tmp : params) {
        jsonObject.put(tmp.getKey(), tmp.getValues());
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return jsonObject.toString();
  }

  private void openChat(String userId, int unreadCount) {
    intentActivity(ChatActivity.class, userId);
    // The row is marked read in the database. notifyDataSetChanged redraws the rows without
    // reloading chatRecords.
    ChatRecordDao.getInstance().markAsRead(userId);
    adapter.notifyDataSetChanged();

    // The broadcast is sent only when something was unread, with the count in the "intend_data"
    // extra, for example 3.
    if (unreadCount > 0) {
      Intent intent = new Intent();
      intent.setAction("read_message");
      intent.putExtra("intend_data", unreadCount);
      sendBroadcast(intent);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Pairs with registerMessageReceiver in initEvent. The click support attached in bindListeners
    // is detached as well.
    unregisterReceiver(receiver);
    RecycleViewItemClickSupport.removeFrom(recyclerView);
  }

  private void showDeleteDialog(int position) {
    // The record is captured when the dialog opens and removed by object, not by index, so a list
    // change while the dialog is shown cannot remove a different row.
    final ChatRecordModel record = chatRecords.get(position);
    final String uid = record.getUid();

    String[] items = {"Delete"};

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("select");
    builder.setItems(items, new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        chatRecords.remove(record);
        adapter.notifyDataSetChanged();
        // delete from db
        ChatRecordDao.getInstance().deleteByUid(uid);
      }

    });
    builder.show();
  }

  class MessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals("receive_message")) {
        // The reload is only queued, so the following lines redraw and scroll to the top of the
        // current list first; the new data follows when message 101 is handled.
        requestRefresh();
        adapter.setRecords(chatRecords);
        recyclerView.scrollToPosition(0);
        adapter.notifyDataSetChanged();
      }
    }
  }
}
