/*
 * Lets the user fill in or edit a profile (head picture, nickname, gender, birth year, height and
 * weight) and submit it. Starting values come from the application's UserBean. Gender, birth year,
 * height and weight are edited through one shared picker popup whose items carry a
 * "category_value" string, and the picker listener writes the picked value back into fields. A
 * head picture goes from camera or gallery through ImageCropActivity into a cached PNG. submitInfo
 * validates the fields, copies them into the UserBean, then either opens target setting
 * (first-time flow) or saves to the server and offers a device sync.
 */
package com.yf.smart.lenovo.ui.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.yf.gattlib.util.LogUtils;
import com.yf.smart.lenovo.Application.LenovoApplication;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.device.DeviceService;
import com.yf.smart.lenovo.entity.GenderType;
import com.yf.smart.lenovo.entity.LoginResponse;
import com.yf.smart.lenovo.entity.UserBean;
import com.yf.smart.lenovo.netwrok.api.NetErrorMessages;
import com.yf.smart.lenovo.netwrok.api.ResponseCallback;
import com.yf.smart.lenovo.netwrok.api.ServerApi;
import com.yf.smart.lenovo.ui.UIHelper;
import com.yf.smart.lenovo.ui.StringSignature;
import com.yf.smart.lenovo.ui.dialog.MessageDialogFragment;
import com.yf.smart.lenovo.ui.dialog.UserSyncDialog;
import com.yf.smart.lenovo.ui.view.CircularImageView;
import com.yf.smart.lenovo.ui.view.ContainsEmojiEditText;
import com.yf.smart.lenovo.ui.view.PickerItem;
import com.yf.smart.lenovo.ui.view.PickerScrollView;
import com.yf.smart.lenovo.ui.view.AvatarPopupWindow;
import com.yf.smart.lenovo.ui.view.PickerPopup;
import com.yf.smart.lenovo.util.AppManager;
import com.yf.smart.lenovo.util.AppHelper;
import com.yf.smart.lenovo.util.SettingsUtils;
import com.yf.smart.lenovo.util.UserSession;
import com.yf.smart.lenovo.util.camera.CameraUtils;
import com.yf.smart.lenovo.util.image.PermissionHelper;
import com.yf.lib.utils.TimeUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AllInfoPerfectActivity extends BaseActivity implements View.OnClickListener{
    private final String TAG = "InfoPerfectActivity";
    /**
     * True when the launching intent's "set_target" extra is set; it switches the screen to the
     * first-time wording, makes a custom head picture mandatory and sends submitInfo to
     * TargetSetting instead of the server.
     */
    private boolean setTarget;
    private GenderType gender = GenderType.Male;
    /**
     * "file:" URI of the last photo path built by createImageFile; onActivityResult parses it for
     * request code 1, because the camera result carries no path back.
     */
    private String tempUrl = "";
    /**
     * Set only by saveHeadPic, and true only once the cropped bitmap was compressed into the cache
     * file; submitInfo attaches that file only when this is true.
     */
    private boolean hasCustomHeadPic = false;
    /**
     * Defaults shown when the user bean has no value; both are kept as doubles, but the pickers
     * only offer whole numbers.
     */
    private double height = 170.0, weight = 60.0;
    /**
     * Kept as a year string, since the birth picker offers years only and its item values end with
     * the year.
     */
    private String birthday = "1980";

    CircularImageView headPicView;
    ContainsEmojiEditText nicknameEdit;
    private TextView sexText;
    private RelativeLayout sexLayout;
    private TextView birthText;
    private RelativeLayout birthLayout;
    private TextView heightText;
    private RelativeLayout heightLayout;
    private TextView weightText;
    private RelativeLayout weightLayout;
    private RelativeLayout nameLayout;

    private Button rightButton;

    private String nickname = "";
    private AppHelper userSession;
    private UserBean userBean;
    private PickerScrollView pickerView;
    private PickerPopup pickerPopup;
    private AvatarPopupWindow avatarPopup;
    /**
     * Each list is filled once by initPickerData and swapped into the shared picker by onClick.
     */
    private List<PickerItem> sexItems = new ArrayList<>();
    private List<PickerItem> birthItems = new ArrayList<>();
    private List<PickerItem> heightItems = new ArrayList<>();
    private List<PickerItem> weightItems = new ArrayList<>();

    private View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: loadUserData fills setTarget and the profile fields that onDone
        // displays, and onDone assigns the views that loadHeadPic and initPickerData then use, so
        // reordering would show defaults or reach unassigned views.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_register_phone_activity2);
        ViewUtils.inject(this);
        loadUserData();
        onDone();
        loadHeadPic();
        initPickerData();
    }

    /**
     * Registers the activity with AppManager, reads set_target, and copies gender, height, weight
     * and birthday from the application's UserBean, but only when the bean exists and has a sex
     * set; otherwise the field defaults stay.
     */
    private void loadUserData() {
        AppManager.getInstance().addActivity(this);
        userSession = new AppHelper();
        userBean = ((LenovoApplication)getApplication()).getUserBean();
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null){
            setTarget = bundle.getBoolean("set_target", false);
        }
        if (userBean != null){
            if(userBean.getSex() != null){
                gender = GenderType.getType(userBean.getSex());
                height = userBean.getStatureDouble();
                // A stored zero counts as unset and falls back to the default; e.g. a stature of 0
                // becomes 170.0 and is shown as "170.0" followed by the cm unit.
                height = height == 0 ? 170 : height;
                weight = userBean.getWeightDouble();
                weight = weight == 0 ? 60 : weight;
                birthday = userBean.getBirthday();
                birthday = TextUtils.isEmpty(birthday) || birthday == null ? "1980" : birthday ;
            }
        }
    }

    /**
     * Builds DCIM/Camera/JPEG_<yyyyMMdd_HHmmss>.jpg and records it in tempUrl as a side effect;
     * only the File object is made, nothing is written to disk here.
     */
    private File createImageFile() {
        // Create an image file name
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        storageDir = new File(storageDir,"Camera");
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + ".jpg";
        File imageFile = new File(storageDir,imageFileName);
        tempUrl = "file:" + imageFile.getAbsolutePath();
        return imageFile;
    }

    public void onDone(){
        // Anchor view handed to showAtLocation for both popups; it is a separate inflation of the
        // layout, not the view tree set by setContentView.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_register_phone_activity2, null);
        avatarPopup = new AvatarPopupWindow(this, clickListener);// 头像选择弹窗
        pickerPopup = new PickerPopup(this);
        headPicView = (CircularImageView)findViewById(R.id.btnHeadPic);
        //性别
        sexLayout = (RelativeLayout) findViewById(R.id.layout_sex);
        //生日
        birthLayout = (RelativeLayout) findViewById(R.id.layout_birth);
        //身高
        heightLayout = (RelativeLayout) findViewById(R.id.layout_height);
        //体重
        weightLayout = (RelativeLayout) findViewById(R.id.layout_weight);
        //昵称
        nameLayout = (RelativeLayout) findViewById(R.id.layout_name);
        sexText = (TextView) findViewById(R.id.text_sex);
        birthText = (TextView) findViewById(R.id.text_birth);
        heightText = (TextView) findViewById(R.id.text_height);
        weightText = (TextView) findViewById(R.id.text_weight);
        rightButton = ((Button) findViewById(R.id.at_btn_right));
        // Button text, title and head-picture label all switch on setTarget, which loadUserData
        // must have set before this runs.
        rightButton.setText(setTarget ? R.string.next_step : R.string.save);
        rightButton.setOnClickListener(this);
        pickerView = pickerPopup.getPickerView();
        // The one picker view serves sex, birth, height and weight; onClick swaps its data, and
        // pickerListener decides which field to update from the prefix of the selected value.
        pickerView.setOnSelectListener(pickerListener);
        nicknameEdit = (ContainsEmojiEditText) findViewById(R.id.txt_user_name);
        nicknameEdit.setOnClickListener(this);
        ((Button)findViewById(R.id.at_btn_left)).setOnClickListener(this);
        ((RelativeLayout)findViewById(R.id.layout_headpic)).setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        birthLayout.setOnClickListener(this);
        heightLayout.setOnClickListener(this);
        weightLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);

        ((TextView)findViewById(R.id.at_tv_title)).setText(setTarget ? R.string.set_title : R.string.setting_user_information);
        ((TextView)findViewById(R.id.text_change_headpic)).setText(setTarget ? R.string.set_headpic : R.string.change_headpic);
        // nickname is still empty at this point; loadHeadPic replaces the text with the bean's
        // nickname if it has one.
        nicknameEdit.setText(nickname);
        if(!TextUtils.isEmpty(nickname)){
            nicknameEdit.setSelection(nicknameEdit.getText().length());
        }
        LogUtils.logDefault("InfoPerfectActivity 初始化的initView sex = " + gender);
        if (gender != null)
            showGender(gender);
        birthText.setText(birthday);
        // Shows the double as is, e.g. "170.0" plus the cm string, while a later picker choice
        // shows whole-number text such as "175" plus the unit.
        heightText.setText(String.valueOf(height) + getResources().getString(R.string.unit_cm));
        weightText.setText(String.valueOf(weight) + getResources().getString(R.string.unit_kg));
    }

    /**
     * Puts the bean's nickname in the edit box with the cursor at its end, then loads the bean's
     * head picture URL with Glide into the round view, using default_head while loading and on
     * error.
     */
    private void loadHeadPic(){
        if(userBean != null &&  !TextUtils.isEmpty(userBean.getNickname())){
            nicknameEdit.setText(userBean.getNickname());
            nicknameEdit.setSelection(nicknameEdit.getText().length());
        }
        if (userBean != null){
            com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();
            options.placeholder(R.drawable.default_head)
                    .error(R.drawable.default_head);
            com.bumptech.glide.Glide.with(this)
                    .load(userBean.getHeadPicFullUrl())
                    .apply(options)
                    .into(headPicView);
        }
    }

    @Override
    public void onClick(View v) {
        // Each field row highlights itself, loads its items into the shared picker and preselects
        // the current value before showing the popup; the keyboard is hidden afterwards.
        switch (v.getId()){
            case R.id.layout_headpic:
                highlightSelected(v);
                avatarPopup.showAtLocation(rootView,
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                        Gravity.NO_GRAVITY, Gravity.NO_GRAVITY);
                hideKeyboard();
                break;
            case R.id.layout_sex:
                highlightSelected(v);
                pickerView.setData(sexItems);
                if (gender != null)
                    pickerView.setSelected("0_" + gender.ordinal());
                pickerPopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Gravity.NO_GRAVITY, Gravity.NO_GRAVITY);
                hideKeyboard();
                break;
            case R.id.layout_birth:
                highlightSelected(v);
                pickerView.setData(birthItems);
                pickerView.setSelected("1_" + birthday);
                pickerPopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Gravity.NO_GRAVITY, Gravity.NO_GRAVITY);
                hideKeyboard();
                break;
            case R.id.layout_height:
                highlightSelected(v);
                pickerView.setData(heightItems);
                // Height is rounded to an int so it can match an item such as "2_170"; heights
                // outside 100 to 255 have no matching item.
                pickerView.setSelected("2_" + SettingsUtils.roundToIntValue(height));
                pickerPopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Gravity.NO_GRAVITY, Gravity.NO_GRAVITY);
                hideKeyboard();
                break;
            case R.id.layout_weight:
                highlightSelected(v);
                pickerView.setData(weightItems);
                // Weight works the same way, with items from 30 to 205; e.g. the default 60.0
                // selects "3_60".
                pickerView.setSelected("3_" + SettingsUtils.roundToIntValue(weight));
                pickerPopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Gravity.NO_GRAVITY, Gravity.NO_GRAVITY);
                hideKeyboard();
                break;
            case R.id.layout_name:
            case R.id.txt_user_name:
                highlightSelected(v);
                break;
            case R.id.at_btn_left:
                // Leaving is allowed only when the saved bean already has height, weight and
                // birthday; this checks userBean, not the values picked on this screen, which
                // reach the bean only in submitInfo.
                if(userBean == null || userBean.getStatureDouble() == 0 || userBean.getWeightDouble() == 0 || TextUtils.isEmpty(userBean.getBirthday()))
                    showToastMessage((String)getResources().getText(R.string.user_info_is_not_complete));
                else
                    finish();
                break;
            case R.id.at_btn_right:
                submitInfo();
                break;
            default:
                break;
        }
    }

    /**
     * Every picker value is "key_number": key 0 is sex, 1 birth year, 2 height, 3 weight. For
     * "2_175" the key is 2 and the digit 175, so height becomes 175.0 and the row shows the item's
     * text.
     */
    private PickerScrollView.OnSelectListener pickerListener = new PickerScrollView.OnSelectListener() {
        @Override
        public void onSelected(PickerItem pickers) {
            String[] vals = pickers.getValue().split("_");
            final int key = Integer.parseInt(vals[0]);
            final int digit = Integer.parseInt(vals[1]);
            switch (key){
                case 0:
                    // Any digit other than Male's ordinal is taken as Female.
                    if (digit == GenderType.Male.ordinal()){
                        showGender(GenderType.Male);
                        gender = GenderType.Male;
                    }else{
                        showGender(GenderType.Female);
                        gender = GenderType.Female;
                    }
                    break;
                case 1:
                    birthday = String.valueOf(digit);
                    birthText.setText(pickers.getText());
                    break;
                case 2:
                    height = digit;
                    heightText.setText(pickers.getText());
                    break;
                case 3:
                    weight = digit;
                    weightText.setText(pickers.getText());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds the four item lists once; each value carries the category key that pickerListener
     * reads, and the height and weight texts append the unit strings.
     */
    private void initPickerData(){
        sexItems.add(new PickerItem(getString(R.string.sex_male), "0_0"));
        sexItems.add(new PickerItem(getString(R.string.sex_female), "0_1"));
        int beginYear = 1930;
        // Birth years run from 1930 up to and including the current year, as read from TimeUtils.
        int nowYear = Integer.parseInt(TimeUtils.formatNow("yyyy"));
        for (int i = beginYear; i <= nowYear ; i++){
            birthItems.add(new PickerItem(String.valueOf(i), "1_" + i));
        }
        for (int i = 100; i <= 255 ; i++){
            heightItems.add(new PickerItem(String.valueOf(i) + getResources().getString(R.string.unit_cm), "2_" + i));
        }
        for (int i = 30; i <= 205 ; i++){
            weightItems.add(new PickerItem(String.valueOf(i) + getResources().getString(R.string.unit_kg), "3_" + i));
        }
        // Needs pickerView from onDone, which is why this runs last in onCreate.
        pickerView.setData(sexItems);
    }

    /**
     * Clears the activated state of the five field rows and sets it on the clicked view, so only
     * one of them looks selected; the head-picture row is not in the cleared set.
     */
    private void highlightSelected(View v){
        sexLayout.setActivated(false);
        birthLayout.setActivated(false);
        heightLayout.setActivated(false);
        weightLayout.setActivated(false);
        nameLayout.setActivated(false);
        v.setActivated(true);
    }

    /**
     * Posts the text update to the UI thread and skips it once the activity is destroyed; a gender
     * other than Male or Female leaves the text as it was.
     */
    private void showGender(final GenderType sex) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed())
                    return;
                switch (sex) {
                    case Male:
                        sexText.setText(R.string.sex_male);
                        break;
                    case Female:
                        sexText.setText(R.string.sex_female);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the camera started by startCamera, 2 the gallery pick, and 3 the crop
        // started by handleImageUri.
        switch (requestCode){
            case 1:      /** 自定义 照相时回调case */
                LogUtils.logDefault("InfoPerfectActivity tempUrl = " + tempUrl);
                // The camera returns no path, so the file URI saved in tempUrl is used; it has no
                // authority and so takes the file branch of handleImageUri.
                handleImageUri(Uri.parse(tempUrl));
                break;
            case 2:        // 相册
                if (data != null && data.getData() != null){
                    handleImageUri(data.getData());
                }
                break;
            case 3:     // 回调的是裁剪后的图片，不是uri，就不再次压缩了，直接加载
                if (data != null && !"".equals(data)) {
                    handleCropResult(data);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads the cropped file path from the "path" extra; the picture is shown and saved only when
     * the file decodes to a bitmap. The Glide signature uses the current time so that a new crop
     * written to the same path is not served from Glide's cache.
     */
    private void handleCropResult(Intent data) {
        String path = data.getStringExtra("path");
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            //设置告诉对方该头像已经被更改，让对方更新头像
            com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();
            options.placeholder(R.drawable.default_head)
                    .error(R.drawable.default_head)
                    .signature(new StringSignature(String.valueOf(System.currentTimeMillis()))); // 唯一key，不使用缓存
            com.bumptech.glide.Glide.with(this)
                    .load(path)
                    .apply(options)
                    .into(headPicView);
            // The bitmap is written to the cache file that submitInfo attaches as the head
            // picture; saveHeadPic marks the custom picture once that file is written.
            saveHeadPic(bitmap);
        }
    }

    /**
     * Turns a picked or captured image into a local file path and starts ImageCropActivity with
     * request code 3. A URI with an authority is a content URI and is resolved to a path; one
     * without is taken as a file URI whose path is used directly.
     */
    public void handleImageUri(Uri uri) {
        LogUtils.logDefault("InfoPerfectActivity log file path = " + uri.getPath() + " uri.getAuthority() = " + uri.getAuthority());
        if (!TextUtils.isEmpty(uri.getAuthority())) {   // 如果是content开头的，需要从相册选择图片
            String path = "";
            // From API 19 the path comes from CameraUtils.getPath; older versions read the DATA
            // column of the media row.
            if (Build.VERSION.SDK_INT >= 19){         // 大于4.4的情况
                path = CameraUtils.getPath(this, uri);
            }else{
                Cursor cursor = getContentResolver().query(uri,
                        new String[] { MediaStore.Images.Media.DATA },
                        null, null, null);
                if (cursor == null)
                    return;
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor
                            .getColumnIndex(MediaStore.Images.Media.DATA);
                    path = cursor.getString(columnIndex);
                }else{
                    path = "";
                }
                cursor.close();
            }
            // An empty path, from a missing row or an unresolved URI, shows the storage-permission
            // toast instead of cropping.
            if (TextUtils.isEmpty(path)){
                Toast.makeText(this,
                        R.string.no_storage_permission,
                        Toast.LENGTH_SHORT).show();
            }else {
                LogUtils.logDefault("InfoPerfectActivity 走这里1---相册选择图片 path = " + path);
                Intent intent = new Intent(this, ImageCropActivity.class);
                intent.putExtra("path", path);
                startActivityForResult(intent, 3);
            }
        } else {
            Intent intent = new Intent(this, ImageCropActivity.class);
            intent.putExtra("path", uri.getPath());
            LogUtils.logDefault("InfoPerfectActivity 走这里2---拍照选择图片 path = " + uri.getPath());
            // The crop starts only if the captured file exists, so nothing happens when no file
            // was written at that path.
            if(new File(uri.getPath()).exists())
                startActivityForResult(intent, 3);
        }
    }


    @Override
    public void onGranted(int requestCode) {
        // takePhoto and pickPhoto only ask for permissions; the camera or gallery is opened here,
        // after a grant reported with code 105 or 101.
        if (requestCode == 105)
            startCamera();
        else if (requestCode == 101)
            startGalleryPick();
    }


    private void takePhoto(){
        PermissionHelper.requestCameraStorage(this);
    }
    private void pickPhoto(){
        PermissionHelper.requestStorage(this);
    }

    /**
     * Below API 24 the camera gets a file URI; from 24 on, a MediaStore row is inserted with the
     * file path as DATA and its content URI is passed instead. createImageFile runs in both
     * branches, so tempUrl names the same path that is given to the camera.
     */
    private void startCamera(){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT < 24) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(createImageFile()));
        } else {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, createImageFile().getAbsolutePath());
            Uri contentUri = getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        }

        // The avatar popup is dismissed after the intent is started.
        this.startActivityForResult(intent, 1);
        if (avatarPopup != null) {
            avatarPopup.dismiss();
        }
    }

    /**
     * 相册选择
     */
    private void startGalleryPick() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        this.startActivityForResult(intent, 2);
        if (avatarPopup != null) {
            avatarPopup.dismiss();
        }
    }

    /**
     * Checks run in order and stop at the first failure with a message: network, unset gender,
     * missing head picture in the first-time flow, empty nickname, then length. A trimmed nickname
     * of 30 characters is rejected, and one of 29 passes.
     */
    public void submitInfo() {
        if (!NetErrorMessages.isNetworkAvailable(this)) {
            showToastMessage(getString(R.string.net_unuse));
            return;
        }
        if (gender == GenderType.OTHER) {
            showMessage((String)getResources().getText(R.string.sex_empty));
            return;
        }
        if(!hasCustomHeadPic && setTarget){
            showToastMessage(getString(R.string.head_pic_null));
            return;
        }

        final String nickname = nicknameEdit.getText().toString().trim();
        if(TextUtils.isEmpty(nickname)){
            showToastMessage(getString(R.string.nickname_null));
            return;
        }
        if(nickname.length() >= 30){
            showToastMessage(getString(R.string.nickname_lenth));
            return;
        }

        final String accessToken = UserSession.getInstance().getAccessToken();
        // The bean is filled from this screen's fields and stored back in the application before
        // the branch, so TargetSetting and the server call both get the same data.
        UIHelper.showDialogFragment(loadingDialog, getSupportFragmentManager(), TAG);
        if(userBean == null)
            userBean = ((LenovoApplication)getApplication()).getUserBean();

        if(gender != null)
            userBean.setSex(gender.getValue());
        userBean.setNickname(nickname);
        userBean.setAccessToken(accessToken);
        userBean.setStatureDouble(height);
        userBean.setWeightDouble(weight);
        userBean.setBirthday(birthday);
        // The head picture is the cache file written by saveHeadPic; without a new picture, null
        // is set.
        if(hasCustomHeadPic)
            userBean.setHeadPic(new File(getCacheDir().getPath(), "headPic.PNG"));
        else
            userBean.setHeadPic(null);
        ((LenovoApplication)getApplication()).setUserBean(userBean); // 更新用户数据到application

        // First-time flow: no server call is made here; the bean goes to TargetSetting as the
        // "USERDATE" extra with "to_main" set, and this screen finishes.
        if (setTarget) {
            Intent intent = new Intent(this, TargetSetting.class);
            Bundle mbundle = new Bundle();
            mbundle.putBoolean("to_main", true);
            mbundle.putSerializable("USERDATE", userBean);
            intent.putExtras(mbundle);
            startActivity(intent);
            finish();
        }else{
            // 非第一次修改个人信息
            if (!NetErrorMessages.isNetworkAvailable(this)) {
                UIHelper.dismissDialogFragment(loadingDialog);
                showToastMessage(getString(R.string.net_unuse));
                return;
            }
            final DialogFragment dialog = MessageDialogFragment.showMessage(getSupportFragmentManager(), getString(R.string.synchronizing_to_server));
            // Saves the bean to the server; the callback closes the syncing dialog before handling
            // the result.
            ServerApi.getInstance().saveUserInfo(AllInfoPerfectActivity.this, accessToken, userBean, new ResponseCallback((LenovoApplication) getApplication()) {
                @Override
                public void handleResult(boolean success, String message) {
                    super.handleResult(success, message);
                    UIHelper.dismissDialogFragment(dialog);
                    if (success) {
                        // After a successful save with the device service running, the profile is
                        // offered to the device; the screen closes from the sync callback, or at
                        // once if showSyncWithSavedProfile returns false. Without the service,
                        // MainActivity is opened instead.
                        if (DeviceService.getInstance().isServiceRunning()) {
                            if (!UserSyncDialog.showSyncWithSavedProfile(getSupportFragmentManager(), "info", getString(R.string.synchronizing_to_device), new UserSyncDialog.SyncListener() {
                                @Override
                                public void onSynced() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showToast(R.string.sync_success);
                                            finish();
                                        }
                                    });
                                }

                                @Override
                                public void onSyncFailed() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showToast(R.string.sync_fail);
                                            finish();
                                        }
                                    });
                                }
                            })) {
                                finish();
                            }
                        } else {
                            Intent intent = new Intent(AllInfoPerfectActivity.this, MainActivity.class);
                            AllInfoPerfectActivity.this.startActivity(intent);
                            finish();
                        }
                    } else {
                        // On failure the screen stays open and shows the server's message.
                        UIHelper.dismissDialogFragment(loadingDialog);
                        showMessage(message);
                    }
                }
            }, LoginResponse.class, false);
        }
    }

    public void showMessage(String message) {
        showToastMessage(message);
    }

    /**
     * Replaces cacheDir/headPic.PNG with the bitmap as PNG. hasCustomHeadPic is cleared before
     * writing and set to compress's result afterwards, so an exception leaves it false and
     * submitInfo will not attach the file. The finally block closes the stream when an exception
     * came before the close in the try.
     */
    public void saveHeadPic(Bitmap bm){
        File headPic = new File(getCacheDir().getPath(), "headPic.PNG");
        if(headPic.exists())
            headPic.delete();

        FileOutputStream outStream = null;
        hasCustomHeadPic = false;
        try {
            outStream = new FileOutputStream(headPic);
            // PNG is lossless, so the quality argument of 90 has no effect.
            boolean saved = bm.compress(Bitmap.CompressFormat.PNG, 90, outStream);
            outStream.flush();
            outStream.close();
            hasCustomHeadPic = saved;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Gets the InputMethodManager through its hidden static peekInstance method by reflection and
     * hides the keyboard only if nicknameEdit is the active input; a null instance or any
     * exception leaves the keyboard as it is.
     */
    public void hideKeyboard(){
        try {
            Class immClass = Class.forName("android.view.inputmethod.InputMethodManager");
            Method peekInstanceMethod = immClass.getDeclaredMethod("peekInstance", new Class[0]);
            immClass.getDeclaredMethods();
            peekInstanceMethod.setAccessible(true);
            Object obj = peekInstanceMethod.invoke(null, new Object[0]);
            if (obj == null)
                return;
            InputMethodManager inputMethodManager = (InputMethodManager) obj;
            if (inputMethodManager != null && inputMethodManager.isActive(nicknameEdit)) {
                inputMethodManager.hideSoftInputFromWindow(nicknameEdit.getWindowToken(), 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Handles the two buttons of the avatar popup, which only start the permission requests; the
     * camera or gallery opens later from onGranted.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_takePhone: // 拍照
                    takePhoto();
                    break;
                case R.id.btn_selectPhoto: // 从相册选择
                    pickPhoto();
                    break;
                default:
                    break;
            }
        }
    };

}
