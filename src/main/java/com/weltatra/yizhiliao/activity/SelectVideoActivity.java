/*
 * Lets the user pick one of the account's videos and hands it back to the caller. initEvent
 * requests the video list through ApiService; the callback stores the list in mediaList and posts
 * message 101, or posts 104 with an error text, and doHandler turns these into a grid or into the
 * empty view plus a toast. Taps in the grid toggle a single selection, held both in selectedIndex
 * and in each entity's selected flag, and the send button returns the chosen entity as the "video"
 * extra with RESULT_OK.
 */
package com.weltatra.yizhiliao.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.JsonSyntaxException;
import com.weltatra.web.base.HttpCallback;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.adapter.MediaGridAdapter2;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.entity.MediaEntity;
import com.weltatra.yizhiliao.api.ApiService;
import com.weltatra.yizhiliao.util.DialogUtils;
import com.weltatra.yizhiliao.util.GsonUtils;
import com.weltatra.yizhiliao.util.LogUtils;
import com.weltatra.yizhiliao.result.MediaResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectVideoActivity extends BaseActivity {
    @BindView(R.id.gridview)
    GridView gridview;
    @BindView(R.id.emptyLayout)
    RelativeLayout emptyLayout;
    private List<MediaEntity> mediaList;
    /**
     * Index into mediaList of the chosen video, or -1 when nothing is chosen; send will not finish
     * while it is -1.
     */
    private int selectedIndex = -1;
    protected MediaGridAdapter2 adapter;

    @Override
    protected int layoutRes() {
        return R.layout.activity_select_video;
    }

    @Override
    protected void preAttachEvent() {
    }

    @Override
    protected void initUIandEvent() {
    }

    @OnClick({R.id.btn_close, R.id.sendBtn})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                finish();
                break;
            case R.id.sendBtn:
                // With no selection only a message dialog is shown, and the activity stays open.
                if (this.selectedIndex == -1) {
                    DialogUtils.showMessage(SelectVideoActivity.this, R.string.self_title, R.string.choose_video);
                } else {
                    Intent intent = new Intent(SelectVideoActivity.this, ChatActivity.class);
                    // putExtra accepts the entity directly because MediaEntity is Serializable or
                    // Parcelable.
                    intent.putExtra("video", mediaList.get(selectedIndex));
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void initEvent() {
        String account = MyApplication.getAccount().getUid();
        loadVideos(account);

    }

    private void loadVideos(String account) {
        DialogUtils.showLoading(SelectVideoActivity.this, true);

        // The loading dialog shown just before is dismissed in doHandler on both the 101 and the
        // 104 path, so every outcome of this request has to post one of them.
        ApiService.getInstance().getMediaList("video", account, true, new HttpCallback() {
            @Override
            public void onSuccess(String datas) {
                LogUtils.logError("selectvideo", datas);
                try {
                    MediaResult result = GsonUtils.fromJson3(datas, MediaResult.class);

                    // A result code of 0 means success; a null result or any other code goes to
                    // 104, with the server's message when a result exists and the generic network
                    // error otherwise.
                    if (result != null && result.getResult() == 0) {
                        mediaList = result.getData();
                        uiHandler.obtainMessage(101).sendToTarget();
                    } else {
                        if (result != null) {
                            uiHandler.obtainMessage(104, result.getMessage()).sendToTarget();
                        } else {
                            uiHandler.obtainMessage(104, getString(R.string.request_net_err)).sendToTarget();
                        }
                    }
                } catch (JsonSyntaxException e) {
                    // Malformed JSON is reported the same way as a network failure.
                    e.printStackTrace();
                    uiHandler.obtainMessage(104, getString(R.string.request_net_err)).sendToTarget();
                }
            }

            @Override
            public void onFailure(Map<String, ?> errorMap) {
                uiHandler.obtainMessage(104, getString(R.string.request_net_err)).sendToTarget();
            }
        });

    }

    @Override
    public void doHandler(Message msg) {
        switch (msg.what) {
            case 104:
                DialogUtils.dismissLoading();
                emptyLayout.setVisibility(View.VISIBLE);
                // A 104 message carries its error text in obj.
                String errMessage = (String) msg.obj;
                showLongToast(errMessage);
                break;
            case 101:
                DialogUtils.dismissLoading();
                showVideos(mediaList);
                break;
        }
    }



    /**
     * 显示视频
     */
    private void showVideos(List<MediaEntity> list) {
        // A null or empty list only shows the empty view and leaves any earlier adapter in place.
        if (list == null || list.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            return;
        }
        emptyLayout.setVisibility(View.GONE);
        // The adapter gets its own list, but addAll copies references, so the entities whose
        // selected flag the click handler changes through mediaList are the same objects the
        // adapter draws.
        List<MediaEntity> copyData = new ArrayList<>();
        copyData.addAll(list);
        if (adapter != null) {
            // Removes the old adapter's listener before that adapter is replaced.
            adapter.clearClickListener();
        }
        adapter = new MediaGridAdapter2(getBaseContext(), copyData);
        if (gridview != null) {
            gridview.setAdapter(adapter);
        }


        adapter.setClickListener(new MediaGridAdapter2.OnMediaClickListener() {
            @Override
            public void onMediaClick(int pos) {
                MediaEntity media = mediaList.get(pos);

                // Example: with item 2 selected, tapping item 4 clears every flag, sets
                // selectedIndex to 4 and flags item 4; tapping item 4 again clears its flag and
                // resets selectedIndex to -1.
                if (!media.isSelected()) {
                    for (int i = 0; i < mediaList.size(); i++) { //每次只能选择一个，所以把其他的设为未选择状态
                        mediaList.get(i).setSelected(false);
                    }
                    selectedIndex = pos;
                    media.setSelected(true);
                } else {
                    media.setSelected(false);
                    selectedIndex = -1;
                }
                // Redraws the whole grid so that the cleared flags on other items show as well.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void deInitUIandEvent() {
    }
}
