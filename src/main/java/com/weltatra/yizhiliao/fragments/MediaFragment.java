/*
 * Base fragment for a grid of media items with an upload button. It is backed by one static list
 * and can ask the server to delete or lock an item. initData calls loadData, and the upload button
 * calls onUploadClick; both do nothing in this class, so content and the upload action come from
 * overrides. setupGrid builds the adapter once and shows the button only for an editable view and
 * an account with auth 2. deleteMedia and lockMedia store the item position, show a loading dialog
 * and send a request whose callback only turns the reply into a message code on mainHandler.
 */
package com.weltatra.yizhiliao.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import butterknife.BindView;

import com.weltatra.web.base.HttpCallback;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.adapter.MediaAdapter;
import com.weltatra.yizhiliao.base.BaseV4Fragment;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.entity.MediaEntity;
import com.weltatra.yizhiliao.api.ApiService;
import com.weltatra.yizhiliao.util.DialogUtils;
import com.weltatra.yizhiliao.util.GsonUtils;
import com.weltatra.yizhiliao.util.LogUtils;
import com.weltatra.yizhiliao.result.BaseResult;

import java.util.List;
import java.util.Map;

public class MediaFragment extends BaseV4Fragment {
    /**
     * Item index from the last deleteMedia or lockMedia call, kept for handling their reply codes.
     */
    protected int position;
    @BindView(R.id.gridview)
    GridView gridview;
    @BindView(R.id.btn_upload)
    ImageView btn_upload;
    protected MediaAdapter adapter;
    /**
     * Static, so every instance of this class and its subclasses shares one list, and the adapter
     * is built on it.
     */
    protected static List<MediaEntity> mediaList;

    /**
     * Set only by deleteMedia.
     */
    protected String actionUrl;

    /**
     * Read when the adapter is built and when setupGrid decides the button's visibility, so it
     * must be set before setupGrid.
     */
    public boolean editable;
    public int columnCount = 3;

    @Override
    protected void initData() {
        loadData();
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // Upload clicks go to onClick, which forwards them to onUploadClick.
        btn_upload.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {

    }

    public void setupGrid() {
        // The adapter is created only once, so later changes to mediaList, editable or columnCount
        // do not reach an existing one.
        if (adapter == null) {
            adapter = new MediaAdapter(getActivity(), mediaList, editable, columnCount);
        }

        gridview.setAdapter(adapter);

        // The button is GONE unless the grid is editable and the account's auth is 2.
        if (editable && MyApplication.getAccount().getAuth() == 2) {
            btn_upload.setVisibility(View.VISIBLE);
        } else {
            btn_upload.setVisibility(View.GONE);
        }
    }

    public void addMedia(MediaEntity newMedia) {
        if (adapter == null) {
            adapter = new MediaAdapter(getActivity(), mediaList, editable, columnCount);
        } else {
            // With an adapter in place, the new item goes to index 0 of the shared list, so it
            // appears first in the grid.
            mediaList.add(0, newMedia);
            adapter.setMedia(mediaList);
        }
    }

    /**
     * Stores position and actionUrl for the handler. It posts 10101 on success, and 104 with a
     * message text on a nonzero result, an unparsable body or a network failure.
     */
    public void deleteMedia(int position, MediaEntity item, String actionUrl) {
        this.position = position;
        this.actionUrl = actionUrl;

        DialogUtils.showLoading(getActivity(), true);
        // The item's uid is sent as its decimal string to actionUrl.
        ApiService.getInstance().submitUid(actionUrl, String.valueOf(item.getUid()),
                new HttpCallback() {

                    @Override
                    public void onFailure(Map<String, ?> error) {
                        LogUtils.logDebug("media", "err");
                        mainHandler.obtainMessage(104, getString(R.string.request_net_err)).sendToTarget();
                    }

                    @Override
                    public void onSuccess(String rs) {
                        LogUtils.logDebug("media", rs);
                        BaseResult baseResult = GsonUtils.fromJson3(rs,
                                BaseResult.class);
                        if (baseResult != null) {
                            if (baseResult.getResult() == 0) {
                                mainHandler.obtainMessage(10101).sendToTarget();
                                return;
                            }

                            mainHandler.obtainMessage(104, baseResult.getMessage()).sendToTarget();
                        } else {
                            mainHandler.obtainMessage(104, getString(R.string.request_net_err)).sendToTarget();
                        }
                    }
                });
    }

    /**
     * Same flow as deleteMedia, posting 20102 on success. Only position is stored; actionUrl is left
     * unchanged.
     */
    public void lockMedia(int position, int mediaId, int locked) {
        DialogUtils.showLoading(getActivity(), true);
        this.position = position;
        // Both ids are sent as decimal strings: locked 1 becomes "1".
        ApiService.getInstance().lockMedia(String.valueOf(mediaId), String.valueOf(locked),
                new HttpCallback() {

                    @Override
                    public void onFailure(Map<String, ?> error) {
                        mainHandler.obtainMessage(104, getString(R.string.request_net_err)).sendToTarget();
                    }

                    @Override
                    public void onSuccess(String rs) {
                        LogUtils.logDebug("aaa", "lock:" + rs);
                        BaseResult baseResult = GsonUtils.fromJson3(rs,
                                BaseResult.class);
                        if (baseResult != null) {
                            if (baseResult.getResult() == 0) {
                                mainHandler.obtainMessage(20102).sendToTarget();
                                return;
                            }

                            mainHandler.obtainMessage(104, baseResult.getMessage()).sendToTarget();
                        } else {
                            mainHandler.obtainMessage(104, getString(R.string.request_net_err)).sendToTarget();
                        }
                    }
                });
    }

    /**
     * Empty here; initData calls it, so an override supplies the grid's data.
     */
    public void loadData() {
    }

    @Override
    public void onClick(View v) {
        // Only the upload button id is handled; other clicks are ignored.
        switch (v.getId()) {
            case R.id.btn_upload:
                onUploadClick();
                break;
        }
    }

    protected void onUploadClick() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_media;
    }


}
