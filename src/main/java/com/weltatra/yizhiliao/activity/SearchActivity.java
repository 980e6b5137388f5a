/*
 * Lets the user search for other users by text and keeps a short search history. initUIandEvent
 * turns the stored SearchRecord string into tag views, and tapping a tag or the search button runs
 * doSearch, which saves the term, shows loading and calls searchUsers. The reply comes back on the
 * handler as 101 or 104. Case 101 parses a SearchResult, toggles the empty view and hands the list
 * to showResults, which creates the adapter once and refreshes it afterwards. Row taps open a
 * member profile, while the adapter's message and video buttons open a chat or a calling screen.
 */
package com.weltatra.yizhiliao.activity;

import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.weltatra.web.base.HttpCallback;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.adapter.HomeAdapter;
import com.weltatra.yizhiliao.adapter.SearchAdapter;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.entity.User;
import com.weltatra.yizhiliao.api.ApiService;
import com.weltatra.yizhiliao.model.RecycleViewItemClickSupport;
import com.weltatra.yizhiliao.result.SearchResult;
import com.weltatra.yizhiliao.util.DialogUtils;
import com.weltatra.yizhiliao.util.GsonUtils;
import com.weltatra.yizhiliao.util.LogUtils;
import com.weltatra.yizhiliao.util.PrefsManager;
import com.weltatra.yizhiliao.util.TagViewBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @ClassName SearchActivity
 * @Desc: 搜索界面 Activity
 */
public class SearchActivity extends BaseActivity {

    @BindView(R.id.top_bar_backImg)
    ImageView topBarBackImg;
    
    @BindView(R.id.top_bar_rightTv)
    TextView topBarRightTv;

    @BindView(R.id.searchEdit)
    EditText searchEdit;

    @BindView(R.id.icon_search)
    ImageView iconSearch;

    @BindView(R.id.searchLayout)
    RelativeLayout searchLayout;

    @BindView(R.id.searchRecycle)
    RecyclerView searchRecycle;

    @BindView(R.id.emptyLayout)
    LinearLayout emptyLayout;

    @BindView(R.id.ly_history_content)
    LinearLayout ly_history_content;

    /**
     * Created on the first successful result and reused after that.
     */
    private SearchAdapter adapter;

    /**
     * Current result list; each successful search replaces it, and it may become null when the
     * reply has no data.
     */
    private List<User> users = new ArrayList<>();


    @Override
    protected int layoutRes() {
        return R.layout.activity_search;
    }

    @Override
    protected void preAttachEvent() {

    }

    @Override
    protected void initUIandEvent() {
        String strSearchRecord = PrefsManager.getInstance().getString("SearchRecord");
        // History tags are built once here; terms searched later on this screen are saved but not
        // added as tags until the screen opens again.
        TagViewBuilder.addTagViews(this, ly_history_content, strSearchRecord, historyClickListener);
    }

    @Override
    public void treeObserverUi() {
        super.treeObserverUi();
    }

    @Override
    protected void deInitUIandEvent() {
    }

    @Override
    protected void initEvent() {
        initStatusBar();

        // Row taps open MemberInfoActivity with the tapped user's uid as a string.
        RecycleViewItemClickSupport.addTo(searchRecycle).setOnItemClickListener(new RecycleViewItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // Guards against clicks while the list is empty or null, and against a stale
                // position right after a new result replaced the list.
                if (users != null && position >= 0 && position < users.size()){
                    //点击跳转到个人中心
                    intentActivity(MemberInfoActivity.class, users.get(position).getUid() +"");
                }
            }
        });
    }


    @OnClick({R.id.top_bar_backImg, R.id.top_bar_rightTv,R.id.emptyLayout})
    public void clickEvent(View v) {
        switch (v.getId()) {

            case R.id.top_bar_backImg:
                closeSearch();
                break;
            case R.id.top_bar_rightTv:
                //搜索
                submitSearch();
                break;
            case R.id.emptyLayout:
                //空白界面
                closeIME(searchEdit);
                break;
        }
    }

    /**
     * Detaches the item click support before finishing.
     */
    private void closeSearch() {
        RecycleViewItemClickSupport.removeFrom(searchRecycle);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first; closeSearch then detaches click support and
        // finishes.
        super.onBackPressed();
        closeSearch();
    }

    private void submitSearch() {
        //获取查询数据
        String strSearchResult = searchEdit.getText().toString().trim();
        // Input is trimmed first; a blank term only shows the hint toast and sends nothing.
        if (TextUtils.isEmpty(strSearchResult)) {
            showToastMSg(getResources().getString(R.string.search_hint));
        } else {
            doSearch(strSearchResult);
        }
    }

    /**
     * 保存查询记录
     * @param strSearchResult
     */
    private void saveSearchRecord(String strSearchResult) {
        String strSearchRecord = PrefsManager.getInstance().getString("SearchRecord");
        // History is one comma-joined string, newest first. A term already present returns early,
        // so it is neither saved again nor moved to the front.
        if(!TextUtils.isEmpty(strSearchRecord)) {
            String[] searchRecords = strSearchRecord.split(",");
            for(String record : searchRecords) {
                if(record.equals(strSearchResult)) return;
            }
            strSearchRecord = strSearchResult + "," + strSearchRecord;
        } else {
            strSearchRecord = strSearchResult;
        }
        // Caps the list at 10. With 11 records after prepending, the first 10 are kept, each
        // followed by a comma, so the stored string ends in a trailing comma that split drops when
        // the history is read back.
        String[] records = strSearchRecord.split(",");
        String finalRecords = "";
        if(records.length > 10) {
            for(int i = 0 ; i < 10; i++) {
                finalRecords += records[i] + ",";
            }
        } else {
            // Ten or fewer records are stored as built, without a trailing comma.
            finalRecords = strSearchRecord;
        }
        LogUtils.logError("strSearchRecord", finalRecords);
        PrefsManager.getInstance().putString("SearchRecord",finalRecords);
    }

    @Override
    public void doHandler(Message msg) {
        switch(msg.what) {

            case 101:
                DialogUtils.dismissLoading();
                try {
                    SearchResult result;
                    result = GsonUtils.fromJson3((String) msg.obj, SearchResult.class);
                    // Result 0 replaces users with the returned list, and an empty or null list
                    // shows the empty view. Any other result, and any exception while parsing or
                    // showing, gives the network-error toast.
                    if (result != null && result.getResult() == 0) {
                        users = result.getData();
                        if (users != null && users.size() > 0){
                             emptyLayout.setVisibility(View.GONE);
                            } else {
                             emptyLayout.setVisibility(View.VISIBLE);
                        }
                        showResults(users);
                    } else {
                        showToastMSg(getString(R.string.request_net_err));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToastMSg(getString(R.string.request_net_err));
                }
                break;
            // Request failure reported by doSearch's callback.
            case 104:
                DialogUtils.dismissLoading();
                showToastMSg(getString(R.string.request_net_err));
                break;
        }
    }

    /**
     * The term is saved before the request, so it enters the history even if the search fails.
     */
    private void doSearch(String strSearchResult) {
        saveSearchRecord(strSearchResult);
        DialogUtils.showLoading(this);
        // The search term is sent through searchUsers. The reply is parsed as SearchResult in
        // case 101, and failure goes to case 104.
        ApiService.getInstance().searchUsers(strSearchResult, new HttpCallback() {
            @Override
            public void onFailure(Map<String, ?> errorMap) {
                SearchActivity.this.uiHandler.sendEmptyMessage(104);
            }

            @Override
            public void onSuccess(String data) {
                SearchActivity.this.uiHandler.obtainMessage(101, data).sendToTarget();
            }
        });
    }

    /**
     * Opens CallingChatActivity for the given account with the same mode and empty key extras that
     * the incoming-call screen passes on.
     */
    private void startCallingChat(String accountId) {
        Intent intent = new Intent(this, com.weltatra.yizhiliao.activity.CallingChatActivity.class);
        intent.putExtra("remote_user", accountId);
        intent.putExtra("tOK_edsx_Mode", "AES-128-XTS");
        intent.putExtra("xdL_encr_key_", "");
        startActivity(intent);
    }


    private void showResults(List<User> users) {
        // First result: sets up a vertical LinearLayoutManager and the adapter and wires the
        // message and video buttons; later results only swap the adapter's list.
        if (adapter == null) {
            adapter = new SearchAdapter(this, users);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            searchRecycle.setLayoutManager(layoutManager);
            //RecyclerView 滚动到最后一个item
            searchRecycle.smoothScrollToPosition(users.size());
            searchRecycle.setAdapter(adapter);

            adapter.setOnMessageClickListener(new HomeAdapter.OnMessageClickListener() {
                @Override
                public void onMessageClick(int uid, String nickName) {
                    //消息
                    Intent intent = new Intent(SearchActivity.this, ChatActivity.class);
                    // The uid goes to ChatActivity as a string under intend_data, together with
                    // the nickname.
                    intent.putExtra("intend_data", String.valueOf(uid));
                    intent.putExtra("nickName",  nickName);
                    startActivity(intent);
                }
            });
            adapter.setOnVideoClickListener(new HomeAdapter.OnVideoClickListener() {
                @Override
                public void onVideoClick(int uid, String nickName) {
                    //视频
                    startCallingChat(String.valueOf(uid));
                }
            });


         } else {
            // The adapter keeps its own list reference, so the new list must be handed over before
            // notifying.
            adapter.setUsers(users);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Tapping a history tag searches its exact text, which keeps the tag in history without moving
     * it to the front.
     */
    private View.OnClickListener historyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView tag = (TextView) v;
            doSearch(tag.getText().toString());
        }
    };
}
