/*
 * Shows the user's avatar enlarged to a square as wide as the screen and lets the user replace it
 * from the camera or the gallery. initEvent sizes the image, loads the current avatar from the
 * "intend_data" extra and creates a TakePhotosManager tied to uiHandler. The manager's crop and
 * upload steps report back through doHandler. After MESSAGE_UPDATE_AVATAR the picture path is
 * stored and updatePortrait runs, and its outcome returns to the handler as message 101 or 104.
 * Leaving through back or the back image returns the stored path to the caller as the result.
 */
package com.weltatra.yizhiliao.activity;

import android.content.Intent;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.weltatra.web.base.HttpCallback;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.api.ApiService;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.model.TakePhotosManager;
import com.weltatra.yizhiliao.result.BaseResult;
import com.weltatra.yizhiliao.util.DialogUtils;
import com.weltatra.yizhiliao.util.ImageLoader;
import com.weltatra.yizhiliao.util.GsonUtils;
import com.weltatra.yizhiliao.util.LogUtils;
import com.weltatra.yizhiliao.util.AppUtil;

import java.io.File;
import java.util.Map;

public class AvatarActivity extends BaseActivity {


    @BindView(R.id.top_bar_titleTv)
    TextView topBarTitleTv;



    @BindView(R.id.top_bar_backImg)
    ImageView topBarBackImg;

    @BindView(R.id.toptopLayout)
    LinearLayout toptopLayout;

    @BindView(R.id.avatarImg)
    ImageView avatarImg;
    @BindView(R.id.cameraLayout)
    LinearLayout cameraLayout;
    @BindView(R.id.galleryLayout)
    LinearLayout galleryLayout;
    private String resultPath;
    String intentData;
    /**
     * Created in initEvent and used by the click handler and by onActivityResult.
     */
    private TakePhotosManager photosManager;
    /**
     * Path taken from the MESSAGE_UPDATE_AVATAR bundle under the key "picpath"; it is returned to
     * the caller when non-empty.
     */
    private String picturePath;

    private int avatarWidth;
    private int avatarHeight;




    /**
     * Starts this screen from a fragment so that the result goes to that fragment's
     * onActivityResult with request code type; data is the avatar shown first.
     */
    public static void launch(Fragment from, String data,int type) {
        Intent starter = new Intent(from.getActivity(), AvatarActivity.class);
        starter.putExtra("intend_data", data);
        from.startActivityForResult(starter, type);
    }

    @Override
    public void treeObserverUi() {
        super.treeObserverUi();
    }

    @Override
    protected void preAttachEvent() {

    }

    @Override
    protected int layoutRes() {
        return R.layout.activity_avatar;
    }

    @Override
    protected void initUIandEvent() {

    }

    @OnClick({R.id.top_bar_backImg, R.id.cameraLayout, R.id.galleryLayout})
    public void OnclickListener(View v) {
        switch (v.getId()) {
            case R.id.top_bar_backImg:
                // The back image goes through returnResult, the same as the system back key.
                returnResult();
                break;
            case R.id.cameraLayout:
                photosManager.takePhotoEvent(null);

                break;
            case R.id.galleryLayout:
                photosManager.openGalleryEvent(null);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initEvent() {
        // Width and height both take screenWidth, so the avatar shows as a square, for example
        // 1080 by 1080 when screenWidth is 1080.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) avatarImg.getLayoutParams();
        avatarWidth = AppUtil.getInstance().screenWidth;
        avatarHeight = AppUtil.getInstance().screenWidth;
        topBarTitleTv.setTextColor(getResources().getColor(R.color.black));
        params.height = avatarHeight;
        params.width = avatarWidth;
        intentData = getIntent().getStringExtra("intend_data");
        // With no extra, the image keeps whatever the layout sets.
        if (!TextUtils.isEmpty(intentData)) {
            ImageLoader.loadAvatar(this, intentData, 1, avatarImg, R.mipmap.default_avatar);
        }

        // The manager posts its results to uiHandler, which delivers them to doHandler.
        photosManager = new TakePhotosManager(this, uiHandler);
        photosManager.initImageName("avatar.png");

    }

    @Override
    protected void deInitUIandEvent() {

    }

    @Override
    public void doHandler(Message msg) {
        switch (msg.what) {
            case TakePhotosManager.MESSAGE_UPDATE_AVATAR:
                picturePath = msg.getData().getString("picpath");
                uploadAvatar();
                break;

            case 101:
                DialogUtils.dismissLoading();
                LogUtils.logError("abc",(String) msg.obj);

                // Result 35 shows an under-review dialog, any other non-zero result shows the
                // server's message as a toast, and 0 shows nothing; a response that does not parse
                // gives the network-error toast.
                BaseResult baseResult = GsonUtils.fromJson3((String) msg.obj, BaseResult.class);
                if (baseResult != null) {
                    if (baseResult.getResult()==35){
                        DialogUtils.showMessage(this,R.string.under_review_tips);
                    }else if (baseResult.getResult() != 0){
                        showToastMSg(baseResult.getMessage());
                    }
                } else {
                    showToastMSg(getString(R.string.request_net_err));
                }
                break;
            case TakePhotosManager.MESSAGE_UPDATE_ERR:
                DialogUtils.dismissLoading();
                showToastMSg("Upload failed");
                break;
            case 104:
                DialogUtils.dismissLoading();
                showToastMSg((String) msg.obj);
                break;
            default:
                break;
        }
    }

    private void uploadAvatar() {
        // Sends the portrait path held by photosManager to the server; the loading dialog shown in
        // onActivityResult is dismissed when message 101 or 104 arrives.
        ApiService.getInstance().updatePortrait(photosManager.getAliyunPath(), new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                // Both callbacks only post messages, so the dialog and toast work in doHandler
                // runs through uiHandler and not inside the HTTP callback.
                uiHandler.obtainMessage(101, response).sendToTarget();
            }

            @Override
            public void onFailure(Map<String, ?> strMap) {
                uiHandler.obtainMessage(104, getString(R.string.request_net_err)).sendToTarget();
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case TakePhotosManager.CAMERA_REQUEST_CODE:  //拍照修改头像

                    // A camera shot is first handed to the cropper, using the manager's image
                    // directory and file name.
                    String imageName = photosManager.getImageName();//获取到文件名称
                    String imagePath = photosManager.getImagePath();
                    photosManager.startImageZoom(imagePath + "/" + imageName);//输出文件路径
                    break;

                case TakePhotosManager.RESULT_REQUEST_CODE:       //设置头像回调
                    // The cropped image path comes back under "crop_image"; after it is handed to
                    // the manager for upload, the file at the manager's image path is deleted if
                    // present, and for a gallery pick that file may not exist, hence the exists
                    // check.
                    String bitmapPath = data.getStringExtra("crop_image");
                    photosManager.getClipImageUpload(bitmapPath);
                    DialogUtils.showLoading(this, false);
                    String cameraImageName = photosManager.getImageName();//获取到文件名称
                    String cameraImagePath = photosManager.getImagePath();
                    File picture = new File(cameraImagePath, cameraImageName);
                    if (picture.exists())
                        picture.delete();
                    break;

                case TakePhotosManager.GALLERY_REQUEST_CODE://本地相册修改头像
                    // Gallery picks skip the file step and are cropped straight from the returned
                    // content Uri.
                    photosManager.startImageZoom(data.getData());
                    break;

                default:
                    break;
            }

        }
    }

    @Override
    public void onBackPressed() {
        // The result has to be set before the activity finishes, so returnResult runs before
        // super.onBackPressed.
        returnResult();
        super.onBackPressed();
    }

    /**
     * A result is set only when picturePath (the cropped picture sent on message 400) is
     * non-empty. Otherwise the activity finishes with no result set.
     */
    private void returnResult() {
        if (!TextUtils.isEmpty(picturePath)) {
            Intent intent = new Intent();
            intent.putExtra("intend_data", picturePath);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            finish();
        }
    }

}
