/*
 * Collects a feedback text, an optional contact phone number and up to four gallery or camera
 * images, then sends them to the server in two stages. Pressing submit checks the text, shows a
 * non-cancelable loading dialog and uploads the selected images one at a time, each upload's
 * success callback starting the next. Once every image has a returned URL, the text, phone, URLs
 * and device details from the GATT client and DeviceService are posted in one request. Any failing
 * step dismisses the dialog and toasts the error; success toasts and finishes the activity.
 */
package com.yf.smart.lenovo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.instance.GattInstance;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.sync.DeviceModel;
import com.yf.smart.lenovo.sync.DeviceModelUtil;
import com.yf.smart.lenovo.data.models.FeedbackPicData;
import com.yf.smart.lenovo.device.DeviceService;
import com.yf.smart.lenovo.entity.BaseResponse;
import com.yf.smart.lenovo.entity.ResponseCode;
import com.yf.smart.lenovo.netwrok.api.Callback;
import com.yf.smart.lenovo.netwrok.api.ServerApi;
import com.yf.smart.lenovo.ui.adapter.MediaGridAdapter;
import com.yf.smart.lenovo.ui.view.FullyGridLayoutManager;
import com.yf.smart.lenovo.util.DialogHelper;
import com.yf.smart.lenovo.util.UserSession;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FeedbackActivity extends BaseActivity {

    /**
     * Current picker selection, replaced as a whole on each picker result; the grid adapter, the
     * preview and the upload loop all read it, the loop by uploadIndex.
     */
    private List<LocalMedia> selectedMedia = new ArrayList<>();
    /**
     * Server URLs of images uploaded in the current submit, in selection order; cleared at each
     * submit so a retry after a failure does not keep URLs from the earlier attempt.
     */
    private List<String> uploadedPicUrls = new ArrayList<>();
    private MediaGridAdapter imageAdapter;
    private DeviceService accountManager;
    private GattInstance gattClient;
    /**
     * Index into selectedMedia of the image being uploaded; reset to 0 by submitFeedback and
     * advanced only in an upload's success callback.
     */
    private int uploadIndex;
    private DialogHelper.LoadingDialog loadingDialog;
    /**
     * Text captured at submit time and reused by uploadFeedback after the asynchronous image
     * uploads finish.
     */
    private String feedbackContent;
    private EditText contentEditText;
    /**
     * Starts empty and is overwritten with the phone field's text on each submit that has content.
     */
    private String phoneNumber="";
    private EditText phoneEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_feedback);

        loadingDialog = new DialogHelper.LoadingDialog(this);
        // Non-cancelable so the user cannot close it while the upload chain runs; it closes
        // through dismissLoading on failure or through onDestroy.
        loadingDialog.setCancelable(false);

        // Both are read later by the device-info helpers whose values are sent with the feedback.
        gattClient = GattApp.getInstance().getGattInstance();
        accountManager = DeviceService.getInstance();
        onDone();
    }

    private void onDone() {

        View goalInclude = findViewById(R.id.goal_include);
        Button btnBack = (Button) goalInclude.findViewById(R.id.at_btn_left);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackActivity.this.finish();
            }
        });
        TextView titleView = (TextView) goalInclude.findViewById(R.id.at_tv_title);
        titleView.setText(R.string.feedback);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Four columns, matching the four-image limit set on the adapter and the picker.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);

        imageAdapter = new MediaGridAdapter(this, new MediaGridAdapter.AddClickListener() {
            @Override
            public void onAddClick() {
                openPictureSelector();
            }
        });
        imageAdapter.setMaxSelectNum(4);

        // Pushes the initial, empty selection to the adapter before it is attached to the
        // RecyclerView.
        refreshImageGrid();

        recyclerView.setAdapter(imageAdapter);
        imageAdapter.setItemClickListener(new MediaGridAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                //预览图片
                int mimeType = PictureMimeType.pictureToVideo(selectedMedia.get(position).getPictureType());
                // Videos are ignored; only images open the library's full-screen preview, starting
                // at the tapped position.
                switch (mimeType) {
                    case PictureConfig.TYPE_VIDEO:
                        break;
                    case PictureConfig.TYPE_IMAGE:
                        PictureSelector.create(FeedbackActivity.this).externalPicturePreview(position, selectedMedia);
                        break;
                }
            }
        });

        Button submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitFeedback();
            }
        });

        contentEditText = (EditText) findViewById(R.id.feedback_editText);
        phoneEditText = (EditText)findViewById(R.id.feedback_phone_nuber);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the previous selection untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片选择结果回调
                    selectedMedia = PictureSelector.obtainMultipleResult(data);
                    refreshImageGrid();
                    break;
            }
        }
    }

    /**
     * Opens the picker with the current selection passed in, so it starts pre-checked and the
     * returned list replaces selectedMedia in onActivityResult; compression is on, and the upload
     * step reads each item's compressed path.
     */
    private void openPictureSelector() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .theme(R.style.picture_default_style)//主题样式设置
                .maxSelectNum(4)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
                .previewImage(true)// 是否可预览图片
                .compressGrade(4)// 压缩档位
                .isCamera(true)// 是否显示拍照按钮
                .compress(true)// 是否压缩
                .compressMaxKB(50)//压缩最大值kb
                .compressMode(2)// 压缩模式
                .glideOverride(160, 160)// 列表图片加载宽高
                .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验
                .openClickSound(true)// 是否开启点击声音
                .selectionMedia(selectedMedia)// 是否传入已选图片
                .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
    }

    private void refreshImageGrid() {
        // Hands the current list to the adapter and redraws the whole grid, since the selection
        // may have changed in any way.
        imageAdapter.setMedias(selectedMedia);
        imageAdapter.notifyDataSetChanged();
    }

    private void submitFeedback() {
        feedbackContent = contentEditText.getText().toString();
        // Empty text only shows a toast; any non-empty text, even whitespace only, starts the
        // upload chain.
        if (feedbackContent != null && !feedbackContent.isEmpty()) {
            showLoading(getString(R.string.submitting));
            phoneNumber = phoneEditText.getText().toString();
            // Resetting the counter and the URL list makes every submit restart the uploads from
            // the first image.
            uploadIndex = 0;
            uploadedPicUrls.clear();
            uploadNextPicture();
        }
        else {
            showToast(R.string.feedback_content_not_null);
        }
    }

    private void uploadNextPicture() {
        // Reached either with nothing selected (size 0, so 0 > -1) or after the last success; e.g.
        // with two images, indexes 0 and 1 upload and index 2 > 1 triggers the final submit.
        if (uploadIndex > selectedMedia.size() - 1) {
            uploadFeedback();
        }
        else {
            LocalMedia mediaData = selectedMedia.get(uploadIndex);
            // Uses the compressed file produced by the picker rather than the original.
            File file = new File(mediaData.getCompressPath());
            String token = UserSession.getInstance().getAccessToken();
            ServerApi.getInstance().uploadFeedbackPicture(this, token, file, new Callback<FeedbackPicData>() {
                @Override
                public void onResult(FeedbackPicData result) {
                    // Only a success code records the URL and recurses; the next upload starts
                    // from this callback, so uploads never overlap.
                    if(result.getCode().equals(ResponseCode.SUCCESS.getCode())) {
                        uploadedPicUrls.add(result.getResult());
                        uploadIndex++;
                        uploadNextPicture();
                    }
                    else {
                        dismissLoading();
                        showToastMessage(ResponseCode.getMsg(FeedbackActivity.this, result.getCode()));
                    }
                }

                @Override
                public void onFailure(String errorMsg) {
                    dismissLoading();
                    showToastMessage(errorMsg);
                }
            }, FeedbackPicData.class);
        }
    }

    private void uploadFeedback() {
        // The user name slot receives the connected device address and the device UUID slot the
        // model's BLE name, both empty when the device service is not running; the firmware
        // version fills the device name slot.
        String userId = UserSession.getInstance().getUserId();
        String userName = getLoginAccount();
        String deviceName = getDeviceInfo();
        String deviceUuid = getUserToken();
        // uploadedPicUrls holds one URL per selected image, or is empty when none were selected.
        ServerApi.getInstance().submitFeedback(this, userId, userName, deviceName, deviceUuid, 1, feedbackContent,phoneNumber, uploadedPicUrls, null, new Callback<BaseResponse>() {
            @Override
            public void onResult(BaseResponse result) {
                if(result.getCode().equals(ResponseCode.SUCCESS.getCode())) {
                    showToastMessage(getString(R.string.feedback_finish));
                    // The dialog is not dismissed here; finishing leads to onDestroy, which
                    // dismisses it.
                    finish();
                }
                else {
                    dismissLoading();
                    showToastMessage(ResponseCode.getMsg(FeedbackActivity.this, result.getCode()));
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                dismissLoading();
                showToastMessage(errorMsg);
            }
        }, BaseResponse.class);
    }

    private void dismissLoading() {
        // Callbacks can arrive after the user has left the screen, so the dialog is only touched
        // while the activity is still alive.
        if (!isFinishing() && !isDestroyed()) {
            loadingDialog.dismiss();
        }
    }

    private void showLoading(final String hint) {
        // Posted to the UI thread so it can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.showMessage(hint);
            }
        });
    }

    /**
     * The watch's firmware version; "" in DFU mode, when the client reports none, or when any call throws.
     */
    private String getDeviceInfo() {
        String devcieId = "";
        try {
            if(!gattClient.isDfuMode() && !TextUtils.isEmpty(gattClient.getDeviceClient().getFirmwareVersion()))
                devcieId = gattClient.getDeviceClient().getFirmwareVersion();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return devcieId;
    }

    private String getLoginAccount() {
        // Returns the connected device's address, or empty when the service is not running.
        if (accountManager.isServiceRunning()) {
            return accountManager.getConnectedAddress();
        }
        return "";
    }

    private String getUserToken() {
        if (accountManager.isServiceRunning()) {
            // Maps the device name to a model key and back to a DeviceModel, returning the BLE
            // name stored on that model rather than the raw device name.
            return DeviceModel.fromBleName(DeviceModelUtil.toModelKeyByName(accountManager.getDeviceName())).getBleName();
        }
        return "";
    }

}
