/*
 * Shows the people linked to the current account by following, fetched in pages of 200: the
 * follower list when the account's auth is 2, otherwise the followed list. Every request shares
 * responseCallback, which posts message 101 with the JSON or 104 on failure to mainHandler, and
 * doHandler parses the reply, updates broadcasters, toggles the empty layout and refreshes the
 * adapter. The fields refreshing, page and canLoadMore are shared by refresh, loadMore, onResume
 * and the reply handler. refreshing decides whether a reply replaces or extends the rows, page is
 * the offset sent, and canLoadMore gates later load-more requests.
 */
package com.weltatra.yizhiliao.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.reflect.TypeToken;
import com.weltatra.web.base.HttpCallback;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.adapter.BaseListAdapter;
import com.weltatra.yizhiliao.adapter.CommonViewHolder;
import com.weltatra.yizhiliao.activity.MemberInfoActivity;
import com.weltatra.yizhiliao.base.BaseV4Fragment;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.api.ApiService;
import com.weltatra.yizhiliao.util.AppUtils;
import com.weltatra.yizhiliao.util.DialogUtils;
import com.weltatra.yizhiliao.util.GsonUtils;
import com.weltatra.yizhiliao.util.ImageLoader;
import com.weltatra.yizhiliao.util.LogUtils;
import com.weltatra.yizhiliao.result.CommonParseArryModel;
import com.weltatra.yizhiliao.view.Edge;
import com.weltatra.yizhiliao.view.SwipyRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FollowFrg extends BaseV4Fragment {
    @BindView(R.id.emptyTv)
    TextView emptyTv;
    @BindView(R.id.emptyLayout)
    RelativeLayout emptyLayout;

    @Override
    public void doHandler(Message msg) {
        switch (msg.what) {
            // Failure: the rows are left as they were; only the loading dialog and the empty
            // layout are updated.
            case 104: {
                DialogUtils.dismissLoading();
                if (broadcasters != null && broadcasters.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }
            break;
            case 101: {
                String json = (String) msg.obj;
                DialogUtils.dismissLoading();
                CommonParseArryModel<Broadcaster> model = GsonUtils.fromJson(json, new TypeToken<CommonParseArryModel<Broadcaster>>() {
                }.getType());
                // A null parse or a non-zero result leaves the rows and canLoadMore unchanged and
                // falls through to the empty-layout check.
                if (model != null && model.getResult() == 0) {
                    // A refresh reply replaces the rows; a load-more reply appends them.
                    if (refreshing) broadcasters.clear();
                    broadcasters.addAll(model.getData());
                    // A full page of 200 means the next page may hold more.
                    canLoadMore = model.getData().size() >= 200;
                }
                if (broadcasters != null && broadcasters.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
            }

            break;
        }
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        emptyLayout.setVisibility(View.GONE);
        emptyTv.setText("");

        // The adapter shares the broadcasters list, so changes made in doHandler appear once
        // notifyDataSetChanged is called.
        adapter = new BaseListAdapter<Broadcaster>(getContext(), broadcasters, R.layout.item_follow) {
            @Override
            public void bindView(CommonViewHolder holder, Broadcaster obj, int pos) {
                holder.setText(R.id.txt_nickname, obj.getNickname());
                ImageLoader.loadCircleImage(FollowFrg.this.getContext(), obj.getPortrait(), (ImageView) holder.findView(R.id.view_avatar));
                // The dot is set to offline on each bind and switched to online only when
                // formatElapsed returns "-1" and the person is not in DND.
                holder.setImageResource(R.id.img_state, R.drawable.dot_offline);
                // An auth of 2 shows view_isauth; any other value hides it.
                if (obj.getAuth() == 2) {
                    holder.setVisible(R.id.view_isauth);
                } else {
                    holder.setGone(R.id.view_isauth);
                }
                if (AppUtils.formatElapsed(FollowFrg.this.getContext(), obj.getLastActiveAt()).equals("-1") && !obj.isDND()) {
                    holder.setImageResource(R.id.img_state, R.drawable.dot_online);
                }
            }
        };

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                // pos is used directly as an index into broadcasters.
                openMemberInfo(broadcasters.get(pos));
            }
        });
        listview.setAdapter(adapter);
    }

    private void openMemberInfo(Broadcaster broadcaster) {

        Intent intent = new Intent(getActivity(), MemberInfoActivity.class);
        // The member screen receives only the uid, under the "intend_data" extra.
        intent.putExtra("intend_data", broadcaster.getUid());
        startActivity(intent);
    }


    @Override
    protected void initData() {
        requestBroadcasters();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first page is requested again and its reply replaces the rows, whatever the last
        // refresh or load-more left in page and refreshing.
        refreshing = true;
        page = 0;
        requestBroadcasters();
    }

    private void requestBroadcasters() {
        DialogUtils.showLoading(getContext());
        // With no account, or an auth other than 2, the followed list is requested. The page size
        // of 200 must match the full-page test in doHandler.
        if (MyApplication.getAccount() != null && MyApplication.getAccount().getAuth() == 2) {
            ApiService.getInstance().fetchFollowerList(page, 200, responseCallback);
        } else {
            ApiService.getInstance().fetchFollowedList(page, 200, responseCallback);
        }
        DialogUtils.showLoading(getContext());
    }

    @Override
    protected void initListeners() {
        swipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(Edge direction) {
                // The top edge refreshes; any other edge loads more.
                if (direction == Edge.TOP)
                    refresh();
                else {
                    loadMore();
                }
            }
        });
    }

    private void loadMore() {
        // refreshing is cleared even when no request is made. When canLoadMore is false the swipe
        // only hides the spinner.
        refreshing = false;
        if (canLoadMore) {
            // page is sent as the number of rows already held. For example, after one full page it
            // is 200.
            page = broadcasters.size();
            requestBroadcasters();
        }
        // The spinner is hidden after 300 ms whatever the reply. The null check covers views
        // already unbound by then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (swipyRefreshLayout != null) swipyRefreshLayout.setRefreshing(false);
            }
        }, 300);
    }

    private void refresh() {
        refreshing = true;
        page = 0;
        requestBroadcasters();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (swipyRefreshLayout != null) swipyRefreshLayout.setRefreshing(false);
            }
        }, 300);
    }

    @Override
    public void onClick(View v) {
    }

    BaseListAdapter<Broadcaster> adapter;
    @BindView(R.id.swipyRefreshLayout)
    SwipyRefreshLayout swipyRefreshLayout;
    @BindView(R.id.listview)
    ListView listview;
    /**
     * False until a reply brings a full page, so load-more does nothing before that.
     */
    private boolean canLoadMore;
    private Handler handler = new Handler();
    /**
     * Holds the rows in the list, in server order; the adapter reads the same list instance.
     */
    private List<Broadcaster> broadcasters = new ArrayList<>();
    private boolean refreshing = true;
    private int page = 0;
    /**
     * Shared by every request; replies are handed to mainHandler so doHandler handles them and not
     * the network callback.
     */
    HttpCallback responseCallback = new HttpCallback() {
        @Override
        public void onFailure(Map<String, ?> message) {
            mainHandler.sendEmptyMessage(104);
        }

        @Override
        public void onSuccess(String json) {
            // The full response body is logged on every success.
            LogUtils.logError("response", json);
            mainHandler.obtainMessage(101, json).sendToTarget();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.follow_frg;
    }

}
