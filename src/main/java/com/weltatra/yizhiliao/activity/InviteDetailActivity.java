/*
 * Shows a paged invite log. initUIandEvent binds a RecyclerView to inviteDetails and loads page 0.
 * The swipe layout refreshes from both edges: a pull from the top reloads page 0, and a pull from
 * the bottom asks for page + 1 only while hasNext is true. loadPage stores the requested page in
 * the shared page field before starting an InviteLogTask. parseServerResult reads that field to
 * choose between replacing and appending, and updates hasNext from the server's page info.
 * postEvent stops the spinner for either direction.
 */
package com.weltatra.yizhiliao.activity;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.reflect.TypeToken;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.adapter.InviteDetailAdapter;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.base.BaseAsyncTask;
import com.weltatra.yizhiliao.entity.InviteDetailEntity;
import com.weltatra.yizhiliao.result.CommonParseModel;
import com.weltatra.yizhiliao.result.data.InviteData;
import com.weltatra.yizhiliao.util.ApiUrls;
import com.weltatra.yizhiliao.util.GsonUtils;
import com.weltatra.yizhiliao.view.Edge;
import com.weltatra.yizhiliao.view.SwipyRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Invite log: the users one invited, with what each registration or top-up earned. Pulling down
 * reloads the first page, pulling up loads the next one while the server reports more.
 */
public class InviteDetailActivity extends BaseActivity {
    @BindView(R.id.top_bar_titleTv)
    TextView topBarTitleTv;
    @BindView(R.id.top_bar_backImg)
    ImageView topBarBackImg;
    @BindView(R.id.top_bar_rightImg)
    ImageView topBarRightImg;
    @BindView(R.id.top_bar_rightTv)
    TextView topBarRightTv;
    @BindView(R.id.swipe_target)
    RecyclerView swipeTarget;
    @BindView(R.id.emptyImg)
    ImageView emptyImg;
    @BindView(R.id.emptyTv)
    TextView emptyTv;
    @BindView(R.id.emptyLayout)
    RelativeLayout emptyLayout;
    @BindView(R.id.swipyRefreshLayout)
    SwipyRefreshLayout swipyRefreshLayout;

    /**
     * The same list instance is handed to the adapter and is only cleared and refilled in place,
     * never replaced.
     */
    private List<InviteDetailEntity> inviteDetails = new ArrayList<>();
    private InviteDetailAdapter adapter;
    /**
     * Zero-based page most recently requested. loadPage sets it before the request goes out, so
     * the reply handler can tell a reload from a next page.
     */
    private int page = 0;
    /**
     * Rows per page passed to the URL builder. For example, the second page is loadPage(1), which
     * requests getInviteLogsUrl(1, 20).
     */
    private int pageSize = 20;
    /**
     * False until a reply reports more pages, so a pull-up before the first reply only stops the
     * spinner.
     */
    private boolean hasNext;

    @Override
    protected int layoutRes() {
        return R.layout.activity_invite_detail;
    }

    @Override
    protected void preAttachEvent() {

    }

    @Override
    protected void initUIandEvent() {
        initStatusBar();
        topBarTitleTv.setText(R.string.invite_detail);
        topBarRightImg.setVisibility(View.GONE);
        topBarRightTv.setVisibility(View.GONE);
        // Stays hidden until a reply arrives and leaves the list empty.
        emptyLayout.setVisibility(View.GONE);
        adapter = new InviteDetailAdapter(this, inviteDetails);
        swipeTarget.setLayoutManager(new LinearLayoutManager(this));
        swipeTarget.setAdapter(adapter);
        // The first load runs before initEvent sets up the swipe listener.
        loadPage(0);
    }

    @Override
    protected void initEvent() {
        topBarBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        swipyRefreshLayout.setDirection(Edge.BOTH);
        swipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(Edge direction) {
                // A top pull always restarts from page 0, even after several pages have been
                // appended.
                if (direction == Edge.TOP) {
                    loadPage(0);
                } else if (hasNext) {
                    loadPage(page + 1);
                } else {
                    // No request is made in this branch, so postEvent never runs, and the spinner
                    // must be stopped here or it keeps spinning.
                    swipyRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    private void loadPage(int page) {
        this.page = page;
        // A GET, so everything the server needs is in the URL built from the page and pageSize.
        new InviteLogTask(this, "").execute(ApiUrls.getInviteLogsUrl(page, pageSize));
    }

    @Override
    protected void deInitUIandEvent() {

    }

    class InviteLogTask extends BaseAsyncTask {
        InviteLogTask(Context context, String params) {
            super(context, params);
        }

        @Override
        protected int getRequestType() {
            return HTTP_GET;
        }

        @Override
        public void postEvent() {
            super.postEvent();
            // Clears the refresh indicator that either pull direction started.
            swipyRefreshLayout.setRefreshing(false);
        }

        @Override
        protected void parseServerResult(String result) {
            CommonParseModel<InviteData> model = GsonUtils.fromJson(result,
                    new TypeToken<CommonParseModel<InviteData>>() {
                    }.getType());
            // A reply that didn't parse, has a non-zero result or has no data leaves the list,
            // hasNext and the empty view as they were.
            if (model == null || model.getResult() != 0 || model.data == null) {
                return;
            }
            // Page 0 replaces the list, later pages are appended.
            if (page == 0) {
                inviteDetails.clear();
            }
            // A page with no logs still clears the list when it is page 0, so an empty first page
            // shows the empty view.
            if (model.data.getLogs() != null) {
                inviteDetails.addAll(model.data.getLogs());
            }
            // Missing page info counts as no next page, which stops further bottom loads.
            hasNext = model.data.getPage() != null && model.data.getPage().isHasNext();
            adapter.setInviteDetails(inviteDetails);
            adapter.notifyDataSetChanged();
            // Shows the empty view only when nothing at all is loaded, not when a later page comes
            // back empty.
            emptyLayout.setVisibility(inviteDetails.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
