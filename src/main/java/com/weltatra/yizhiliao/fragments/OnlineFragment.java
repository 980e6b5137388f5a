/*
 * Lists recommended users with banners in a vertical list through HomeAdapter. loadData shows
 * users cached in "index_user", then runs an OnlineTask GET for the current page of 10.
 * parseServerResult replaces the list and cache on refresh, or appends on load-more, and then
 * hands both lists to the adapter. A pull at the top reloads from page 0, and a pull at the bottom
 * advances page and requests it when hasNext is set. The list's message and video actions open the
 * chat or calling screen with the user id as a string.
 */
package com.weltatra.yizhiliao.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.activity.CallingChatActivity;
import com.weltatra.yizhiliao.activity.ChatActivity;
import com.weltatra.yizhiliao.adapter.HomeAdapter;
import com.weltatra.yizhiliao.base.BaseAsyncTask;
import com.weltatra.yizhiliao.base.BaseV4Fragment;
import com.weltatra.yizhiliao.entity.BannersEntity;
import com.weltatra.yizhiliao.entity.User;
import com.weltatra.yizhiliao.result.OnlineResult;
import com.weltatra.yizhiliao.util.ApiUrls;
import com.weltatra.yizhiliao.util.FileUtils;
import com.weltatra.yizhiliao.util.GsonUtils;
import com.weltatra.yizhiliao.view.Edge;
import com.weltatra.yizhiliao.view.SwipyRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class OnlineFragment extends BaseV4Fragment {
    @BindView(R.id.swipe_target)
    RecyclerView swipeTarget;
    @BindView(R.id.swipyRefreshLayout)
    SwipyRefreshLayout swipyRefreshLayout;
    /**
     * Only the most recent task is held, and that task is the one cancelled in onDestroy.
     */
    OnlineFragment.OnlineTask requestTask;
    private Handler handler = new Handler();
    /**
     * Starts true so the first response replaces the list and writes the cache.
     */
    private boolean isRefresh = true;
    /**
     * Read from the page's hasNext flag; it is false until a successful response.
     */
    private boolean hasNext;
    /**
     * Zero-based page index sent with pageSize; a top pull resets it to 0, and each bottom pull
     * increments it.
     */
    private int page = 0;
    private int pageSize = 10;
    private HomeAdapter adapter;
    /**
     * Filled by the video click just before startCallingChat reads it.
     */
    private String remoteUser;
    private List<User> users = new ArrayList<>();
    private List<BannersEntity> banners = new ArrayList<>();

    public OnlineFragment() {
    }

    @Override
    protected void initViews(View v, Bundle savedInstanceState) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_online;
    }

    @Override
    protected void initData() {
        this.initAdapter();
        this.loadData();
    }

    private void initAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.swipeTarget.setLayoutManager(layoutManager);
        // The adapter receives the initial empty lists; later lists are passed in through setData.
        this.adapter = new HomeAdapter(this.getActivity(), this.users, this.banners);
        this.swipeTarget.setAdapter(this.adapter);
    }

    private void loadData() {
        String cacheJson = FileUtils.readText("index_user");
        // Skips both empty text and the literal "null", which Gson writes when it serializes a
        // null list.
        if (!TextUtils.isEmpty(cacheJson) && !cacheJson.equals("null")) {
            // The parsed list replaces users directly, so a later load-more appends to it.
            this.users = GsonUtils.fromJson(cacheJson, new TypeToken<List<User>>() {
            }.getType());
            if (this.users != null && this.users.size() > 0) {
                this.adapter.setData(this.users, this.banners);
                this.adapter.notifyDataSetChanged();
            }
        }

        // Runs after the cache step on every loadData, so a top pull refetches page 0.
        String url = ApiUrls.getRecommendUsersUrl(this.page, this.pageSize);
        this.requestTask = new OnlineFragment.OnlineTask(this.getActivity(), "");
        this.requestTask.execute(new String[]{url});
    }

    @Override
    protected void initListeners() {
        this.swipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(Edge direction) {
                if (direction == Edge.TOP) {
                    OnlineFragment.this.isRefresh = true;
                    OnlineFragment.this.page = 0;
                    OnlineFragment.this.loadData();
                } else if (direction == Edge.BOTTOM) {
                    OnlineFragment.this.isRefresh = false;
                    ++OnlineFragment.this.page;
                    if (OnlineFragment.this.hasNext) {
                        OnlineFragment.this.requestNextPage();
                    }
                }

                // Stops the indicator after 300 ms on every pull; postEvent also stops it when the
                // task finishes.
                OnlineFragment.this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        OnlineFragment.this.swipyRefreshLayout.setRefreshing(false);
                    }
                }, 300L);
            }
        });
        this.adapter.setOnMessageClickListener(new HomeAdapter.OnMessageClickListener() {
            @Override
            public void onMessageClick(int userId, String nickname) {
                Intent intent = new Intent(OnlineFragment.this.getActivity(), ChatActivity.class);
                // The user id is passed as a string under "intend_data", together with the
                // nickname.
                intent.putExtra("intend_data", userId + "");
                intent.putExtra("nickname", nickname);
                OnlineFragment.this.startActivity(intent);
            }
        });
        this.adapter.setOnVideoClickListener(new HomeAdapter.OnVideoClickListener() {
            @Override
            public void onVideoClick(int userId, String nickname) {
                OnlineFragment.this.remoteUser = userId + "";
                OnlineFragment.this.startCallingChat();
            }
        });
    }

    private void requestNextPage() {
        String url = ApiUrls.getRecommendUsersUrl(this.page, this.pageSize);
        this.requestTask = new OnlineFragment.OnlineTask(this.getActivity(), "");
        this.requestTask.execute(new String[]{url});
    }

    private void startCallingChat() {
        Intent i = new Intent(this.getActivity(), CallingChatActivity.class);
        i.putExtra("remote_user", this.remoteUser);
        i.putExtra("tOK_edsx_Mode", "AES-128-XTS");
        i.putExtra("xdL_encr_key_", "");
        this.startActivity(i);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) may interrupt a running request; the field is then cleared.
        if (this.requestTask != null) {
            this.requestTask.cancel(true);
            this.requestTask = null;
        }

    }

    /**
     * Inner task that writes the fragment's users, banners and hasNext fields directly when a
     * response arrives.
     */
    class OnlineTask extends BaseAsyncTask {
        public OnlineTask(Context context, String apiName) {
            super(context, apiName);
        }

        @Override
        protected int getRequestType() {
            return HTTP_GET;
        }

        @Override
        public void postEvent() {
            super.postEvent();
            // Stops the pull indicator when the request completes.
            OnlineFragment.this.swipyRefreshLayout.setRefreshing(false);
        }

        @Override
        protected void parseServerResult(String result) {
            try {
                OnlineResult onlineResult = GsonUtils.fromJson3(result, OnlineResult.class);
                if (onlineResult != null) {
                    // Only result 0 updates the list; any other code leaves it as it was.
                    if (onlineResult.getResult() == 0) {
                        List<User> us = onlineResult.getData().getUsers();
                        OnlineFragment.this.hasNext = onlineResult.getData().getPage().isHasNext();
                        if (OnlineFragment.this.isRefresh) {
                            OnlineFragment.this.users = us;
                            // Banners are replaced only when the response includes them; otherwise
                            // the previous banners stay.
                            if (onlineResult.getData().getBanners() != null) {
                                OnlineFragment.this.banners = onlineResult.getData().getBanners();
                            }

                            FileUtils.writeText("index_user", GsonUtils.toJson(us), Context.MODE_PRIVATE);
                        } else {
                            // Load-more appends users and leaves the banners unchanged.
                            OnlineFragment.this.users.addAll(us);
                        }

                        OnlineFragment.this.adapter.setData(OnlineFragment.this.users, OnlineFragment.this.banners);
                    }
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }

        }
    }
}
