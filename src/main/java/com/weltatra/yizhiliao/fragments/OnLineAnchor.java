/*
 * Shows recommended broadcasters in a three-column grid in which banners take a full row. initData
 * builds the grid, displays any list cached in the "index" file, then requests 18 items from
 * offset 0. The HTTP callback sends message 101 with the body, or 104 on failure, to mainHandler,
 * and doHandler acts on those codes. A pull at the top resets offset and replaces the list,
 * banners and cache; a pull at the bottom appends the next page when the last response said more
 * remain. isRefresh, offset and hasMore are shared between the pull listener and the response
 * handling, so a response is read in whichever mode was set last.
 */
package com.weltatra.yizhiliao.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.google.gson.reflect.TypeToken;
import com.weltatra.web.base.HttpCallback;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.activity.VideoViewPlayActivity;
import com.weltatra.yizhiliao.adapter.BroadcasterAdapter;
import com.weltatra.yizhiliao.api.ApiService;
import com.weltatra.yizhiliao.base.BaseV4Fragment;
import com.weltatra.yizhiliao.entity.BannersEntity;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.model.RecycleViewGridManager;
import com.weltatra.yizhiliao.net.task.BroadcasterSaveTask;
import com.weltatra.yizhiliao.result.IndexResult;
import com.weltatra.yizhiliao.result.SimpleInfoResult;
import com.weltatra.yizhiliao.util.DialogUtils;
import com.weltatra.yizhiliao.util.FileUtils;
import com.weltatra.yizhiliao.util.GsonUtils;
import com.weltatra.yizhiliao.util.PrefsManager;
import com.weltatra.yizhiliao.view.Edge;
import com.weltatra.yizhiliao.view.SwipyRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 直播
 */

public class OnLineAnchor extends BaseV4Fragment implements SwipyRefreshLayout.OnRefreshListener {

    /**
     * Bound to R.id.swipe_target rather than to an id of its own name.
     */
    @BindView(R.id.swipe_target)
    RecyclerView recyclerView;
    @BindView(R.id.swipyRefreshLayout)
    SwipyRefreshLayout swipyRefreshLayout;

    @BindView(R.id.wholeLayout)
    LinearLayout wholeLayout;
    /**
     * Created in initRecyclerView; initListeners dereferences it, so it relies on initData having
     * run first.
     */
    private BroadcasterAdapter adapter;
    /**
     * Used only to stop the refresh indicator 300 ms after a pull.
     */
    private Handler handler = new Handler();
    /**
     * The reference is swapped by the cache load and by each refresh, so the adapter receives the
     * current list through updateData each time.
     */
    private List<Broadcaster> broadcasters = new ArrayList<>();
    private List<BannersEntity> banners = new ArrayList<>();

    // 是否是刷新
    private boolean isRefresh = true;
    /**
     * Taken from the page's isRemain flag; it stays false until a successful response, so a bottom
     * pull before then sends no request.
     */
    private boolean hasMore;


    /**
     * Start index sent to the server: 0 on refresh, and the current list size on load-more.
     */
    private int offset = 0;

    private RecycleViewGridManager layoutManager;

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {

    }


    @Override
    public void onClick(View v) {
    }


    @Override
    protected int getLayoutId() {
        return R.layout.onlineanchor_frg;
    }

    @Override
    protected void initData() {

        initRecyclerView();

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // Banner positions take all 3 spans and every other item takes 1, so broadcasters
                // fill three per row between full-width banners.
                return adapter.isBanner(i) ? layoutManager.getSpanCount() : 1;
            }
        });

        // The cache load ends by starting the network request, so cached items are shown first and
        // then replaced or extended.
        loadCachedData();
        showFreeGiftDialog();
    }

    /**
     * 显示礼物派送的内容
     */
    private void showFreeGiftDialog() {
        // Runs on every initData call while "is_free_gift" is true; the dialog text comes from the
        // "free_gift_MSG" preference.
        boolean isShowFreeGift = PrefsManager.getInstance().getBoolean("is_free_gift");
        if (isShowFreeGift) {
            String msg_show = PrefsManager.getInstance().getString("free_gift_MSG");
            String free_gift = getResources().getString(R.string.free_gift);
            DialogUtils.showConfirmDialog(getActivity(), "" + free_gift,
                    msg_show, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }, null);

        }
    }


    /**
     * @Description: TODO(初始化RecycleView)
     */
    private void initRecyclerView() {
        // Three columns; the span lookup set in initData depends on this count.
        layoutManager = new RecycleViewGridManager(getActivity(), 3);
        layoutManager.setScrollEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts with the empty lists, and later data arrives through updateData.
        adapter = new BroadcasterAdapter(getActivity(), broadcasters, banners);
        recyclerView.setAdapter(adapter);
    }

    /**
     * @Description: TODO(加载本地化显示数据)
     */
    private void loadCachedData() {
        // The file holds the JSON list written after the last successful refresh.
        String json = FileUtils.readText("index");
        if (json != null && !TextUtils.isEmpty(json)) {
            // Replaces the broadcasters field, so later pages append to the cached list. A cache
            // that does not parse leaves the field as it was.
            List<Broadcaster> cached = GsonUtils.fromJson(json,
                    new TypeToken<List<Broadcaster>>() {
                    }.getType());
            if (cached != null) {
                broadcasters = cached;
                // An empty cached list leaves the adapter untouched.
                if (broadcasters.size() > 0) {
                    adapter.updateData(broadcasters, banners);
                    adapter.notifyDataSetChanged();
                }
            }

        }
        // The request is made whether or not a cache was found.
        requestData();
    }

    /**
     * @Description: TODO(请求新的数据)
     */
    private void requestData() {
        // Page size is fixed at 18; the loading dialog is shown after the request has been
        // started.
        ApiService.getInstance().fetchRecommendList(offset, 18, requestCallback);
        DialogUtils.showLoading(getContext());
    }

    HttpCallback requestCallback = new HttpCallback() {

        @Override
        public void onSuccess(String s) {
            mainHandler.obtainMessage(101, s).sendToTarget();
        }

        @Override
        public void onFailure(Map<String, ?> map) {
            DialogUtils.dismissLoading();
            // doHandler also dismisses the loading dialog for 104.
            mainHandler.sendEmptyMessage(104);
        }

    };

    @Override
    public void doHandler(Message msg) {
        switch (msg.what) {
            case 101:
                // 更新UI
                final String json = (String) msg.obj;
                DialogUtils.dismissLoading();
                // The size is taken before the merge, to place the scroll position after a
                // load-more.
                int oldSize = broadcasters.size();
                try {
                    IndexResult indexResult = GsonUtils.fromJson3(json, IndexResult.class);
                    if (indexResult != null) {
                        switch (indexResult.getResult()) {
                            case 0: // 请求数据成功
                                // 是否有更多，可以继续滑动分页
                                List<Broadcaster> broadcs = indexResult.getData().getBroadcasters();
                                List<BannersEntity> newBanner = indexResult.getData().getBanners();  //banners数据
                                hasMore = indexResult.getData().getPage().isRemain();

                                // A refresh replaces the list and banners and caches only this
                                // first page; a load-more appends broadcasters and keeps the
                                // existing banners.
                                if (isRefresh) {
                                    this.broadcasters = broadcs;
                                    this.banners = newBanner;
                                    FileUtils.writeText("index",
                                            GsonUtils.toJson(broadcs), Context.MODE_PRIVATE);
                                } else {// 还有更多
                                    this.broadcasters.addAll(broadcs);
                                }
                                adapter.updateData(broadcasters, banners);                  //主播list数据,banner数据,

                                adapter.notifyDataSetChanged();
                                try {
                                    if (!isRefresh) {
                                        // When the page has more than 2 items, the view scrolls to
                                        // oldSize plus 2; for example, 18 old items give position
                                        // 20. A shorter page scrolls to the last broadcaster
                                        // index.
                                        if (broadcs.size() > 2) {
                                            recyclerView.scrollToPosition(oldSize + 2);
                                        } else {
                                            recyclerView.scrollToPosition(broadcasters.size() - 1);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // The same body is parsed again as SimpleInfoResult, and its
                                // broadcasters are handed to BroadcasterSaveTask.
                                SimpleInfoResult si = GsonUtils.fromJson3(json, SimpleInfoResult.class);
                                if (si != null) {
                                    new BroadcasterSaveTask(si.getData().getBroadcasters()).execute("");
                                }
                                break;
                            // Result 2 shows the server message and logs the user out; other
                            // non-zero codes are ignored, and the loading dialog is already
                            // dismissed.
                            case 2: // 操作出了问题，请重新登录
                                // 返回登录界面
                                showToast(indexResult.getMessage());
                                logout(getActivity());
                                break;
                            default:
                                break;
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 104:
                DialogUtils.dismissLoading();
                break;
        }
    }

    /**
     * @Description: TODO(Broadcaster列表翻页)
     */
    @Override
    protected void initListeners() {

        adapter.setOnItemClickListener(new BroadcasterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The click position is used directly as the index into broadcasters.
                if (broadcasters != null) {
                    if (broadcasters.size() == 0) {
                        return;
                    }
                    startVideoPlay(null, null, broadcasters.get(position));
                }
            }
        });

        swipyRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * @Description: TODO(刷新数据)
     */
    private void refreshData() {
        isRefresh = true;
        offset = 0;
        requestData();
        // The indicator is stopped after 300 ms, whether or not the response has arrived.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (swipyRefreshLayout != null) swipyRefreshLayout.setRefreshing(false);
            }
        }, 300);
    }

    /**
     * @Description: TODO(加在更多数据)
     */
    private void loadMoreData() {
        isRefresh = false;
        if (hasMore) {
            // With 36 broadcasters loaded, the next request asks for offset 36.
            offset = broadcasters.size();
            requestData();
        }
        // The indicator is reset even when hasMore is false and no request was sent.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (swipyRefreshLayout != null) swipyRefreshLayout.setRefreshing(false);
            }
        }, 300);
    }

    private void startVideoPlay(String intent_data, String thumbnail, Broadcaster broadcaster) {

        Intent i = new Intent(getActivity(), VideoViewPlayActivity.class);
        // Both string extras are null when called from the item click; the broadcaster travels as
        // a Serializable under "broadcaster".
        i.putExtra("intend_data", intent_data);
        i.putExtra("thumbnail", thumbnail);
        Bundle b = new Bundle();
        b.putSerializable("broadcaster", broadcaster);
        i.putExtras(b);
        startActivity(i);
    }

    @Override
    public void onRefresh(Edge direction) {
        // Any edge other than TOP is treated as a request for more data.
        if (direction == Edge.TOP) {
            refreshData();
        } else {
            loadMoreData();
        }
    }

}
