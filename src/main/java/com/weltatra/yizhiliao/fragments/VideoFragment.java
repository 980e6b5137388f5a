/*
 * Shows a broadcaster's videos in a two-column grid and handles taps on them. Locked, unpaid items
 * ask the viewer to unlock; other items open in a video player or image pager. showBroadcaster
 * builds the adapter through showMedia, whose click listener picks the tapped entity and hands it
 * to openMedia. Unlocking goes through unlockMedia, which calls the diamonds API and posts message
 * 901 or 104 to mainHandler. doHandler then either refreshes the grid, starts playback and sends a
 * tip, or shows an error toast. newInstance should be used to create the fragment, since it stores
 * the context the adapter is built with.
 */
package com.weltatra.yizhiliao.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.GridView;

import butterknife.BindView;

import com.weltatra.web.base.HttpCallback;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.adapter.MediaGridAdapter;
import com.weltatra.yizhiliao.activity.AccountActivity;
import com.weltatra.yizhiliao.activity.VideoViewPlayActivity;
import com.weltatra.yizhiliao.base.BaseV4Fragment;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.entity.MediaEntity;
import com.weltatra.yizhiliao.api.ApiService;
import com.weltatra.yizhiliao.util.DialogUtils;
import com.weltatra.yizhiliao.util.GsonUtils;
import com.weltatra.yizhiliao.util.LogUtils;
import com.weltatra.yizhiliao.util.MessageFactory;
import com.weltatra.yizhiliao.result.BaseResult;
import com.syviza.ImagePagerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class VideoFragment extends BaseV4Fragment {

    @BindView(R.id.gridview)
    GridView gridview;
    private MediaGridAdapter adapter;
    /**
     * Last broadcaster passed to showBroadcaster. Click handling, unlocking and notifyUnlocked
     * read its lists and uid.
     */
    private Broadcaster broadcaster;
    /**
     * Static, so every instance shares it and each newInstance call replaces it. showMedia passes
     * it to the adapter.
     */
    private static Context context;


    /**
     * Creates the fragment without an arguments Bundle and records the given context in the static
     * field.
     */
    public static VideoFragment newInstance(Context contexts) {
        VideoFragment fragment = new VideoFragment();
        context = contexts;
        return fragment;
    }

    /**
     * A null broadcaster still overwrites the field before the toast and return, so the grid keeps
     * its previous adapter. A null or empty video list is replaced by a one-item placeholder list.
     * Both branches use data type 2.
     */
    public void showBroadcaster(Broadcaster b) {
        broadcaster = b;
        if (broadcaster == null) {
            showToast(getResources().getString(R.string.request_err));
            return;
        }
        if (broadcaster.getVideos() != null && broadcaster.getVideos().size() > 0) {
            showMedia(broadcaster.getVideos(), 2);
        } else {
            // placeholder entry (uid -1000) shown when there are no videos; clicks on it are ignored
            MediaEntity mediaEntity = new MediaEntity();
            mediaEntity.setUid(-1000);
            mediaEntity.setType("video");
            List<MediaEntity> videos = new ArrayList<>();
            videos.add(mediaEntity);
            showMedia(videos, 2);
        }
    }

    /**
     * Returns at once on an empty list. Otherwise it copies the list, so the adapter and click
     * listener share one snapshot. The copy holds the same entity objects, so a pay flag set later
     * on a broadcaster's video also shows in the grid.
     */
    private void showMedia(List<MediaEntity> list, final int dataType) {
        if(list.size()==0)return;
        final List<MediaEntity> data = new ArrayList<>();
        data.addAll(list);
        // Clearing the old adapter's listener before replacing it stops that adapter from calling
        // back into this fragment.
        if (adapter != null) {
            adapter.clearClickListener();
        }
        adapter = new MediaGridAdapter(context, data, dataType);
        // gridview is null before views are bound. In that case the new adapter is still built and
        // kept, but this call does not attach it to the grid.
        if (gridview != null)
            gridview.setAdapter(adapter);
        adapter.setOnMediaClickListener(new MediaGridAdapter.OnMediaClickListener() {
            @Override
            public void onMediaClick(int whichOne, int type) {
                // whichOne indexes the broadcaster's own list for the type: 1 presents, 2 videos
                // (the shown list, which holds the placeholder when there are none), 3 photos.
                // Any other type leaves mediaEntity null.
                MediaEntity mediaEntity = null;
                switch (type) {
                    case 1:
                        mediaEntity = broadcaster.getPresents().get(whichOne);
                        break;
                    case 2:
                        mediaEntity = data.get(whichOne);
                        break;
                    case 3:
                        mediaEntity = broadcaster.getPhotos().get(whichOne);
                        break;
                }
                // Example: tapping the placeholder gives uid -1000 and nothing happens, while a
                // real video with uid 57 goes on to openMedia.
                if (mediaEntity == null || mediaEntity.getUid() != -1000) {
                    openMedia(mediaEntity, type, whichOne);
                }
            }
        });
    }

    /**
     * position indexes broadcaster.getVideos() and matches whichOne from the grid. If an account
     * exists with a deposit of 5 or less, this opens AccountActivity with the account's
     * total_inpour and sends no request. With no account, the request is sent anyway.
     */
    private void unlockMedia(final MediaEntity mediaEntity, final int position) {
        if (MyApplication.getAccount() != null) {
            if (MyApplication.getAccount().getDeposit() <= 5) {
                Intent accountIntent = new Intent(getActivity(), AccountActivity.class);
                accountIntent.putExtra("total_inpour", MyApplication.getAccount().getTotalInpour());
                startActivity(accountIntent);
                return;
            }
        }

        // Requests payment of the entity's diamond price, tagged "video", with the owner's user id
        // and the media uid. The callbacks only post messages, and doHandler does the UI work.
        ApiService.getInstance().sendDiamonds("video", String.valueOf(mediaEntity.getUserId()), String.valueOf(mediaEntity.getUid()), mediaEntity.getDiamonds(), new HttpCallback() {

            @Override
            public void onFailure(Map<String, ?> extras) {

                mainHandler.obtainMessage(104, getString(R.string.request_net_err)).sendToTarget();
            }

            @Override
            public void onSuccess(String json) {
                LogUtils.logError("cfda", json);
                BaseResult result = GsonUtils.fromJson3(json, BaseResult.class);
                // A result code of 0 means success. The video is flagged as paid in the
                // broadcaster's list, which holds the same object the adapter shows, and 901
                // carries the entity on. Any other code, or JSON that does not parse, becomes a
                // 104 carrying the server message or the network-error text.
                if (result != null && result.getResult() == 0) {
                    broadcaster.getVideos().get(position).setPay(true);
                    mainHandler.obtainMessage(901, mediaEntity).sendToTarget();
                } else {
                    if (result != null) {
                        mainHandler.obtainMessage(104, result.getMessage()).sendToTarget();
                    } else {
                        mainHandler.obtainMessage(104, getString(R.string.request_net_err)).sendToTarget();
                    }
                }
            }
        });
    }


    @Override
    public void doHandler(Message msg) {
        // Handles the two codes that unlockMedia posts and ignores all others.
        switch (msg.what) {
            case 901: {
                DialogUtils.dismissLoading();
                // The grid is refreshed before playback so it shows the new paid state.
                // notifyUnlocked then sends a tip message to the broadcaster's uid.
                adapter.notifyDataSetChanged();
                MediaEntity mediaEntity = (MediaEntity) msg.obj;
                playVideo(mediaEntity.getUrl(), mediaEntity.getCover());
                notifyUnlocked();
                break;
            }
            case 104: {
                DialogUtils.dismissLoading();
                showToast((String) msg.obj);
                break;
            }
            default:
                break;
        }
    }

    private void notifyUnlocked() {
        String content = getString(R.string.telah_menbuka);
        MessageFactory.sendTip(broadcaster.getUid(), content);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The unlock dialog appears only when three things hold: the item is locked and unpaid; there
     * is no viewer account, or it is invalid or below level 2; and the viewer is not the
     * broadcaster. Example: a valid level-1 viewer tapping another broadcaster's locked, unpaid
     * video gets the dialog, while at level 2 the same tap plays it directly. Confirming runs
     * unlockMedia, and cancelling does nothing.
     */
    private void openMedia(final MediaEntity mediaEntity, int type, final int whichOne) {
        if ((mediaEntity.isLocked() && !mediaEntity.isPay())
                && ((MyApplication.getAccount() == null || MyApplication.getAccount().getIsValid() == 0
                || MyApplication.getAccount().getLevel() < 2)
                && (MyApplication.getAccount() == null
                || !broadcaster.getUid().equals(MyApplication.getAccount().getUid())))) {
            DialogUtils.showConfirmDialog(getContext(), getString(R.string.unlock_title),
                    getString(R.string.unlock_text), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            unlockMedia(mediaEntity, whichOne);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
        } else {
            // Type 1 opens a photo present alone in the pager and plays anything else. Type 2
            // plays the video. Type 3 opens the pager on all of the broadcaster's photos, starting
            // at the tapped one.
            switch (type) {
                case 1: {
                    if ("photo".equals(mediaEntity.getType())) {
                        String[] imageUrls = new String[]{mediaEntity.getUrl()};
                        Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
                        intent.putExtra("image_urls", imageUrls);
                        intent.putExtra("image_index", 0);
                        startActivity(intent);
                    } else {
                        playVideo(mediaEntity.getUrl(), mediaEntity.getCover());
                    }
                }
                break;
                case 2: {
                    playVideo(mediaEntity.getUrl(), mediaEntity.getCover());
                    break;
                }
                case 3: {
                    // Example: with three photos and whichOne 1, the pager gets a three-URL array
                    // and starts on the second photo.
                    String[] imageUrls = new String[broadcaster.getPhotos().size()];
                    for (int i = 0; i < broadcaster.getPhotos().size(); i++) {
                        imageUrls[i] = broadcaster.getPhotos().get(i).getUrl();
                    }
                    Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
                    intent.putExtra("image_urls", imageUrls);
                    intent.putExtra("image_index", whichOne);
                    startActivity(intent);
                }
                break;
            }
        }
    }

    /**
     * Both direct taps and the 901 unlock path use this to launch the player with the video URL
     * and its cover image.
     */
    private void playVideo(String videoUrl, String imageUrl) {
        Intent intent = new Intent(getActivity(), VideoViewPlayActivity.class);
        intent.putExtra("intend_data", videoUrl);
        intent.putExtra("thumbnail", imageUrl);
        startActivity(intent);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {
        // Sets two columns in code and relies on gridview already being bound when this runs.
        gridview.setNumColumns(2);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_media;
    }

}
