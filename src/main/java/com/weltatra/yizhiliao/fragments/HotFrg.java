/*
 * Shows a three-column grid of broadcasters in which banner rows span the full width. The grid is
 * filled first from a JSON cache on disk and then from a paged server request of up to 200
 * entries. requestHotList sends the request, and requestCallback only forwards the outcome to
 * mainHandler as 101 (with the body) or 104. doHandler then parses the body, replacing the list
 * and rewriting the cache on a refresh, or appending to the list on a load-more. The refreshing
 * flag and offset, set by refresh and loadMore before each request, decide which of the two
 * happens.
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

import butterknife.BindView;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.weltatra.web.base.HttpCallback;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.adapter.BroadcasterAdapter;
import com.weltatra.yizhiliao.activity.VideoViewPlayActivity;
import com.weltatra.yizhiliao.base.BaseV4Fragment;
import com.weltatra.yizhiliao.entity.BannersEntity;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.api.ApiService;
import com.weltatra.yizhiliao.net.task.BroadcasterSaveTask;
import com.weltatra.yizhiliao.util.DialogUtils;
import com.weltatra.yizhiliao.util.FileUtils;
import com.weltatra.yizhiliao.util.GsonUtils;
import com.weltatra.yizhiliao.util.PrefsManager;
import com.weltatra.yizhiliao.model.RecycleViewGridManager;
import com.weltatra.yizhiliao.result.HotResult;
import com.weltatra.yizhiliao.result.SimpleInfoResult;
import com.weltatra.yizhiliao.view.Edge;
import com.weltatra.yizhiliao.view.SwipyRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HotFrg extends BaseV4Fragment {

    @BindView(R.id.swipyRefreshLayout)
    SwipyRefreshLayout swipyRefreshLayout;
    /**
     * Posts the delayed stop of the refresh spinner to the looper of the thread that creates the
     * fragment.
     */
    private Handler handler = new Handler();
    private RecyclerView recyclerView;
    private BroadcasterAdapter adapter;
    private RecycleViewGridManager gridManager;
    /**
     * True when the last page came back full. loadMore only sends a request while it holds, and it
     * starts false, so a pull-up before any reply sends nothing.
     */
    private boolean hasMore;
    /**
     * Replaced by the cache or a refresh reply and appended to on load-more. After each change it
     * is handed to the adapter again through updateData.
     */
    private List<Broadcaster> broadcasters = new ArrayList();
    private List<BannersEntity> banners;
    /**
     * Starts true, so the first request, sent from loadCachedBroadcasters, is treated as a refresh
     * and its reply replaces the list and the cache.
     */
    private boolean refreshing = true;
    /**
     * Index of the first entry asked for: 0 on refresh, the current list size on load-more.
     */
    private int offset = 0;

    /**
     * Does no parsing or view work itself; both outcomes are forwarded as message codes, and the
     * cases in doHandler match them.
     */
    HttpCallback requestCallback = new HttpCallback() {
        @Override
        public void onFailure(Map<String, ?> headers) {
            mainHandler.sendEmptyMessage(104);
        }

        @Override
        public void onSuccess(String rs) {
            mainHandler.obtainMessage(101, rs).sendToTarget();
        }
    };

    public HotFrg() {
        banners = new ArrayList<>();
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
    }

    @Override
    protected void initData() {
        // initRecyclerView needs recyclerView from initViews and creates gridManager and adapter,
        // so it must run before the span lookup here and before initListeners.
        initRecyclerView();
        // A banner position takes all 3 spans, so a banner fills its own row while each
        // broadcaster takes one of the three columns.
        gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.isBanner(position) ? gridManager.getSpanCount() : 1;
            }
        });

        loadCachedBroadcasters();

        showFreeGiftDialog();
    }

    /**
     * Shows a confirm dialog with the stored message only when the is_free_gift flag is set. Its
     * button listener does nothing.
     */
    private void showFreeGiftDialog() {
        boolean isGifty = PrefsManager.getInstance().getBoolean("is_free_gift");
        if (isGifty) {
            String title = PrefsManager.getInstance().getString("free_gift_MSG");
            DialogUtils.showConfirmDialog(getActivity(), getResources().getString(R.string.free_gift) + "", title, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }, null);
        }
    }

    /**
     * Both list fields are passed to the adapter as they are at this moment. Later replacements of
     * broadcasters must therefore be pushed with updateData.
     */
    private void initRecyclerView() {
        gridManager = new RecycleViewGridManager(getActivity(), 3);
        gridManager.setScrollEnabled(true);
        recyclerView.setLayoutManager(gridManager);
        adapter = new BroadcasterAdapter(getActivity(), broadcasters, banners);
        recyclerView.setAdapter(adapter);

    }

    /**
     * Shows the last cached list at once, then requests a fresh page in every case. An empty
     * cache, an empty parsed list or a JsonSyntaxException leaves the list as it was, and the
     * exception is only printed, so the request still goes out.
     */
    private void loadCachedBroadcasters() {
        String cache = FileUtils.readText("index_hot");
        try {
            if (!TextUtils.isEmpty(cache)) {
                List<Broadcaster> cached = GsonUtils.fromJson(cache, new TypeToken<List<Broadcaster>>() {
                }.getType());

                if (cached != null && cached.size() > 0) {
                    // Replaces the field, so the adapter is told about the new list through
                    // updateData before it is notified.
                    broadcasters = cached;
                    adapter.updateData(broadcasters, banners);
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        requestHotList();
    }

    private void requestHotList() {
        // Asks for up to 200 entries starting at offset. The loading dialog shown next is
        // dismissed by doHandler on both 101 and 104.
        ApiService.getInstance().fetchPageList(offset, 200, requestCallback);
        DialogUtils.showLoading(getContext());
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void initListeners() {
        adapter.setOnItemClickListener(new BroadcasterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Clicks on an empty list are ignored. Otherwise the broadcaster at that position
                // goes to the player with a null url and a null cover.
                if (broadcasters == null
                        || broadcasters.size() == 0) {
                    return;
                }
                startVideoActivity(null,
                        null, broadcasters.get(position));
            }
        });

        swipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(Edge direction) {
                // Pulling from the top reloads from 0; pulling from any other edge loads the next
                // page.
                if (direction == Edge.TOP) {
                    refresh();
                } else {
                    loadMore();
                }
            }
        });
    }

    //加载更多
    private void loadMore() {
        // With hasMore set, offset becomes the number of entries already shown: after one full
        // page of 200, the next request asks from 200 onward. The spinner is stopped after 300 ms
        // whether or not a request was sent.
        refreshing = false;
        if (hasMore) {
            offset = broadcasters.size();
            requestHotList();
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (swipyRefreshLayout != null) swipyRefreshLayout.setRefreshing(false);
            }
        }, 300);
    }

    //刷新
    private void refresh() {
        // The reply to this request replaces the list and the cache instead of being appended.
        refreshing = true;
        offset = 0;
        requestHotList();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The null check covers a layout field that unbind has cleared before the 300 ms
                // run out.
                if (swipyRefreshLayout != null) swipyRefreshLayout.setRefreshing(false);
            }
        }, 300);
    }

    private void startVideoActivity(String url, String coverUrl, Broadcaster broadcaster) {
        //Start VideoActivity
        Intent intent = new Intent(getActivity(), VideoViewPlayActivity.class);
        // The url and cover extras are null for the clicks in this class. The broadcaster travels
        // as a Serializable in the bundle.
        intent.putExtra("intend_data", url);
        intent.putExtra("thumbnail", coverUrl);

        Bundle bundle = new Bundle();
        bundle.putSerializable("broadcaster", broadcaster);
        intent.putExtras(bundle);

        startActivity(intent);
    }

    @Override
    public void doHandler(Message msg) {
        switch (msg.what) {
            case 101:
                String rs = (String) msg.obj;
                DialogUtils.dismissLoading();
                // List size before the reply, used to scroll near the first appended entry.
                int count = broadcasters.size();
                try {
                    HotResult hotResult = GsonUtils.fromJson3(rs, HotResult.class);
                    if (hotResult != null) {
                        if (hotResult.getResult() == 0) {
                            List<Broadcaster> newBroadcasters = hotResult.getData().getBroadcasters();
                            // A full page of 200 means the next page may hold more.
                            hasMore = newBroadcasters.size() >= 200;
                            if (refreshing) {
                                broadcasters = newBroadcasters;

                                //Save cache
                                FileUtils.writeText("index_hot", GsonUtils.toJson(newBroadcasters), Context.MODE_PRIVATE);
                            } else {
                                broadcasters.addAll(newBroadcasters);
                            }

                            // Both branches may have replaced or grown the list, so the adapter
                            // gets it again before being notified.
                            adapter.updateData(broadcasters, banners);
                            adapter.notifyDataSetChanged();
                            try {
                                // After a load-more with more than two new entries, the list
                                // scrolls to count + 2: with 200 shown and 200 added, that is
                                // position 202. Otherwise it scrolls to the last entry.
                                if (!refreshing) {
                                    if (newBroadcasters.size() > 2)
                                        recyclerView.scrollToPosition(count + 2);
                                    else
                                        recyclerView.scrollToPosition(broadcasters.size() - 1);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The same body is parsed a second time as SimpleInfoResult, and its
                            // broadcasters are handed to BroadcasterSaveTask.
                            SimpleInfoResult hotResult_broadcasters = GsonUtils.fromJson3(rs, SimpleInfoResult.class);
                            if (hotResult_broadcasters != null) {
                                new BroadcasterSaveTask(hotResult_broadcasters.getData().getBroadcasters()).execute("");
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception from parsing or updating is only printed. The loading dialog
                    // has already been dismissed above.
                    e.printStackTrace();
                }

                break;
            case 104:
                // A failed request only closes the loading dialog and leaves the list and hasMore
                // unchanged.
                DialogUtils.dismissLoading();
                break;

            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.onlineanchor_frg;
    }


}
