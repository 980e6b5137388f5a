/*
 * Shows one broadcaster's photos in a grid built on MediaFragment. It loads them once the fragment
 * is both visible and initialised, opens a full-screen pager on tap, and on long-press offers the
 * owner a set-to-cover or delete menu. New photos are taken or picked through TakePhotosManager,
 * cropped, and uploaded with ApiService.publishMedia. Network replies are posted to mainHandler
 * and handled in doHandler by code: 101 list loaded, 104 load error, 20103/20104 upload reply,
 * 10101 cover or delete reply. TakePhotosManager is given the same mainHandler, and its
 * MESSAGE_UPDATE_AVATAR starts the upload.
 */
package com.weltatra.yizhiliao.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.JsonSyntaxException;
import com.weltatra.web.base.HttpCallback;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.dialog.ActionSheetDialog;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.entity.MediaEntity;
import com.weltatra.yizhiliao.api.ApiService;
import com.weltatra.yizhiliao.util.ApiUrls;
import com.weltatra.yizhiliao.util.DialogUtils;
import com.weltatra.yizhiliao.util.GsonUtils;
import com.weltatra.yizhiliao.util.PrefsManager;
import com.weltatra.yizhiliao.model.TakePhotosManager;
import com.weltatra.yizhiliao.result.MediaResult;
import com.weltatra.yizhiliao.result.MediaSingleEntity;
import com.syviza.ImagePagerActivity;

import java.io.File;
import java.util.Map;

public class GalleryFragment extends MediaFragment {

    /**
     * Whose photos are shown; set through setBroadcaster and read by loadPhotos.
     */
    private Broadcaster broadcaster;
    /**
     * visible mirrors the last user-visible hint; ready becomes true once initViews has created
     * photosManager.
     */
    private boolean visible, ready;
    private TakePhotosManager photosManager;


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visible = isVisibleToUser;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        photosManager = new TakePhotosManager(getActivity(), mainHandler);
        ready = true;
    }

    public void setBroadcaster(Broadcaster broadcaster) {
        this.broadcaster = broadcaster;
        // Before initViews has run, loadPhotos is retried once after 200 ms without checking ready
        // again. It still returns early unless the fragment is visible.
        if (ready) loadPhotos();
        else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadPhotos();
                }
            }, 200);
        }
    }

    @Override
    public void loadData() {
        super.loadData();
        gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The menu opens only for the own profile and an account whose auth is 2. The
                // handler returns true in both cases, so the long press is always consumed.
                if (editable && MyApplication.getAccount().getAuth() == 2) {
                    showPhotoMenu(position, mediaList.get(position));
                    return true;
                }
                return true;
            }
        });
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openImagePager(position);
            }
        });
    }


    @Override
    public void doHandler(Message msg) {
        switch (msg.what) {
            case 20104:
                DialogUtils.dismissLoading();
                showToast((String) msg.obj);
                break;
            case 20103: {
                DialogUtils.dismissLoading();
                String json = (String) msg.obj;
                // Upload reply: result 0 adds the photo to the grid and to the account's photo
                // list, 35 shows the under-review message, and any other result shows the server
                // message. An unparsable reply shows the network error.
                MediaSingleEntity entity = GsonUtils.fromJsonClass(json, MediaSingleEntity.class);
                if (entity != null) {
                    switch (entity.getResult()) {
                        case  0:
                            addMedia(entity.getData());
                            MyApplication.getAccount().getPhotos().add(entity.getData());
                            break;
                        case 35:
                            DialogUtils.showMessage(getActivity(), R.string.under_review_tips);
                            break;
                        default:showToast(entity.getMessage());
                            break;
                    }
                } else{
                    showToast(getString(R.string.request_net_err));
                }

            }
            break;
            case 104:
                DialogUtils.dismissLoading();
                showToast((String) msg.obj);
                break;
            case 101:
                DialogUtils.dismissLoading();
                setupGrid();
                break;
            case 10101:
                DialogUtils.dismissLoading();
                // actionUrl and position tell which menu action this reply answers. For a cover,
                // only the item at position is marked selected; for any other URL the item at
                // position is removed.
                if (actionUrl.equals(ApiUrls.mediaCoverUrl)) {
                    for (int i = 0; i < mediaList.size(); i++) {
                        if (position == i) mediaList.get(i).setSelected(true);
                        else mediaList.get(i).setSelected(false);
                    }
                    adapter.setMedia(mediaList);
                } else {
                    mediaList.remove(position);
                    adapter.setMedia(mediaList);
                }
                adapter.notifyDataSetChanged();
                break;
            case TakePhotosManager.MESSAGE_UPDATE_AVATAR:
                msg.getData();
                // Starts the upload of the image whose name and remote path photosManager holds.
                uploadPhoto();
                break;
        }
    }

    private void loadPhotos() {
        if (!visible) return;
        if (broadcaster == null) return;
        // Compares the stored user id with the broadcaster's uid.
        String userid = PrefsManager.getInstance().getString("my_userid");
        // editable is set on each load, so only the own profile is editable.
        editable = userid.equals(broadcaster.getUid());
        // When editable the two ids are equal, so both branches fetch the same person's photos.
        if (editable) requestPhotos(userid);
        else requestPhotos(broadcaster.getUid());
    }


    private void requestPhotos(String userID) {
        DialogUtils.showLoading(getContext());
        ApiService.getInstance().getMediaList("photo", userID,false, new HttpCallback() {
            @Override
            public void onFailure(Map<String, ?> msg) {
                mainHandler.obtainMessage(104, getString(R.string.request_net_err)).sendToTarget();

            }

            @Override
            public void onSuccess(String response) {
                MediaResult data;
                try {
                    data = GsonUtils.fromJsonClass(response, MediaResult.class);

                    if (data != null && data.getResult() == 0) {
                        // mediaList is replaced before message 101 is posted, so setupGrid in
                        // doHandler builds the grid from the new list.
                        mediaList = data.getData();
                        mainHandler.obtainMessage(101).sendToTarget();
                    } else {
                        if (data != null) {
                            mainHandler.obtainMessage(104, data.getMessage()).sendToTarget();
                        } else {
                            mainHandler.obtainMessage(104, getString(R.string.request_net_err)).sendToTarget();
                        }
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    mainHandler.obtainMessage(104, getString(R.string.request_net_err)).sendToTarget();
                }
            }
        });
    }


    private void openImagePager(int position) {
        // urls keep mediaList's order, so the tapped position is also the pager's start index.
        String[] urls = new String[mediaList.size()];

        for (int i = 0; i < mediaList.size(); i++) {
            urls[i] = mediaList.get(i).getUrl();
        }

        Intent imagePagerIntent = new Intent(getActivity(), ImagePagerActivity.class);
        imagePagerIntent.putExtra("image_urls", urls);
        imagePagerIntent.putExtra("image_index", position);
        startActivity(imagePagerIntent);
    }


    @Override
    protected void onUploadClick() {
        showPickDialog();
    }

    private void showPickDialog() {
        new ActionSheetDialog(getActivity())
                .builder()
                .setCancelable(false)
                .setCanceledOnTouchOutside(true)
                .addSheetItem("" + getResources().getString(R.string.camera), ActionSheetDialog.SheetColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // Camera and gallery both use the fixed name gallery.png, which the camera
                        // branch of onActivityResult reads back to find the shot.
                        photosManager.initImageName("gallery.png");
                        photosManager.takePhotoEvent(GalleryFragment.this);
                    }
                })
                .addSheetItem("" + getResources().getText(R.string.Gallery), ActionSheetDialog.SheetColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        photosManager.initImageName("gallery.png");
                        photosManager.openGalleryEvent(GalleryFragment.this);
                    }
                }).show();
    }

    public void showPhotoMenu(final int position, final MediaEntity entity) {
        new ActionSheetDialog(getActivity())
                .builder()
                .setCancelable(false)
                .setCanceledOnTouchOutside(true)
                .addSheetItem("" + getResources().getString(R.string.set_to_cover), ActionSheetDialog.SheetColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // Set-to-cover goes through deleteMedia too; only the URL differs, and the
                        // 10101 reply branches on it.
                        deleteMedia(position, entity, ApiUrls.mediaCoverUrl);
                    }
                }).addSheetItem("" + getResources().getText(R.string.delete), ActionSheetDialog.SheetColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                deleteMedia(position, entity, ApiUrls.mediaRemoveUrl);
            }
        }).show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent requestData) {
        super.onActivityResult(requestCode, resultCode, requestData);
        // A cancelled result ends here. Otherwise a camera shot or a gallery URI is sent to
        // cropping, and the crop result is sent to upload.
        if (resultCode == Activity.RESULT_CANCELED)
            return;
        else if (requestCode == TakePhotosManager.CAMERA_REQUEST_CODE) {
            String realName = photosManager.getImageName();
            String path = photosManager.getImagePath();
            // The camera shot is cropped from the path and name stored on photosManager.
            photosManager.startImageZoom(path + "/" + realName, this);
        } else if (requestCode == TakePhotosManager.GALLERY_REQUEST_CODE) {
            // A gallery pick is cropped straight from the returned URI.
            photosManager.startImageZoom(requestData.getData(), this);
        } else if (requestCode == TakePhotosManager.RESULT_REQUEST_CODE) {
            // The cropped image's path comes back in the "crop_image" extra and is handed to
            // photosManager for upload.
            String path = requestData.getStringExtra("crop_image");
            photosManager.getClipImageUpload(path);
            // This loading dialog is dismissed when the upload reply arrives as 20103 or 20104.
            DialogUtils.showLoading(getContext(), false);
            String realName = photosManager.getImageName();
            String clip = photosManager.getImagePath();
            // Removes the file at the stored path and name, the one the camera branch cropped
            // from, once the crop has been handed on.
            File file = new File(clip, realName);
            if (file.exists())
                file.delete();
        }
    }

    /**
     * Sends the image under photosManager's stored name and remote path. Success posts the raw
     * reply as 20103 and failure posts a network error as 20104.
     */
    private void uploadPhoto() {
        String realName = photosManager.getImageName();
        String imagePath = photosManager.getAliyunPath();
        ApiService.getInstance().publishMedia("photo", "", imagePath, realName, new HttpCallback() {
            @Override
            public void onFailure(Map<String, ?> msg) {
                mainHandler.obtainMessage(20104, getString(R.string.request_net_err)).sendToTarget();
            }

            @Override
            public void onSuccess(String response) {

                mainHandler.obtainMessage(20103, response).sendToTarget();
            }
        });
    }
}
