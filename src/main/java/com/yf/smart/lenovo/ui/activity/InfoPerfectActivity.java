/*
 * Runs the screen where the user fills in or edits a profile: avatar, nickname, gender, birth
 * year, height and weight, plus a save or next-step button. onCreate reads the application's
 * UserBean into fields, binds the views, fills the picker lists, and then waits for taps. Each row
 * opens a shared bottom picker or the feet/inch picker, and pickerListener writes the choice back
 * into the fields and labels. The avatar goes through camera or gallery, then ImageCropActivity,
 * then a PNG in the cache directory. submit copies the fields into the UserBean and either opens
 * TargetSetting or saves to the server and syncs the device.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.RequestOptions;
import com.lidroid.xutils.ViewUtils;
import com.yf.gattlib.util.LogUtils;
import com.yf.lib.utils.TimeUtils;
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
import com.yf.smart.lenovo.ui.view.HeightPickerPopup;
import com.yf.smart.lenovo.util.AppManager;
import com.yf.smart.lenovo.util.AppHelper;
import com.yf.smart.lenovo.util.UserSession;
import com.yf.smart.lenovo.util.camera.CameraUtils;
import com.yf.smart.lenovo.util.image.PermissionHelper;
import com.yf.smart.lenovo.util.SettingsUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 用户信息完善页面
 */
public class InfoPerfectActivity extends BaseActivity implements OnClickListener {

    /**
     * Separately inflated copy of the layout, used only as the anchor view passed to every popup's
     * showAtLocation call.
     */
    private View rootView;
    private Button next_btn;

    ContainsEmojiEditText name_edit;
    CircularImageView head_pic;
    private RelativeLayout sex_layout;
    private RelativeLayout birth_layout;
    private RelativeLayout height_layout;
    private RelativeLayout weight_layout;
    private RelativeLayout name_layout;

    private TextView sex_text;
    private TextView birth_text;
    private TextView height_text;
    private TextView weight_text;

    private AppHelper userInfoHelper;
    /**
     * 保存后是否进入目标设置页面
     */
    private boolean setTarget;

    /**
     * Profile bean shared with LenovoApplication; submit mutates it and stores it back into the
     * application.
     */
    private UserBean user;

    private final String TAG = "InfoPerfectActivity";

    private AvatarPopupWindow headPic_popup;
    private PickerPopup pickerPopup;
    /**
     * Single-column picker reused for gender, birth year, metric height and weight; onClick swaps
     * its data list before each show.
     */
    private PickerScrollView pickerScroll;
    /**
     * Two-column popup used instead of pickerPopup when heights are shown in feet and inches.
     */
    private HeightPickerPopup heightPicker;
    private PickerScrollView feetPicker;
    private PickerScrollView inchPicker;

    public InfoPerfectActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: loadUserData sets setTarget and the value fields that onDone shows,
        // onDone binds name_edit and pickerScroll, and loadUserInfo and initItems then use those
        // views.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_register_phone_activity1);
        ViewUtils.inject(this);
        loadUserData();
        onDone();
        loadUserInfo();
        initItems();
    }

    /**
     * Registers the activity with AppManager, takes the UserBean from the application and reads
     * the optional "set_target" extra, which defaults to false.
     */
    private void loadUserData() {
        AppManager.getInstance().addActivity(this);
        userInfoHelper = new AppHelper();
        LenovoApplication app = (LenovoApplication) getApplication();
        user = app.getUserBean();
        Bundle data = getIntent().getExtras();
        if (data != null) {
            setTarget = data.getBoolean("set_target", false);
        }

        // Values are copied only when the bean has a sex; otherwise the field initialisers (male,
        // 170 cm, 60 kg, "1980") stay in place.
        if (user != null && user.getSex() != null) {
            gender = GenderType.getType(user.getSex());
            double height = user.getStatureDouble();
            // A stored height of 0 means unset, so 170 cm is used; feet and inches are then
            // recomputed from the chosen value.
            stature = height == 0 ? 170 : height;//设置默认身高 170cm
            feet = SettingsUtils.cmToFeet(stature);
            inches = SettingsUtils.cmToInchRemainder(stature);

            double weight = user.getWeightDouble();
            this.weight = weight == 0 ? 60 : weight;//设置默认体重 60kg

            String birthday = user.getBirthday();
            // An empty or null birthday falls back to the year string "1980", which matches a
            // "1_1980" picker tag.
            this.birthday =
                    TextUtils.isEmpty(birthday) || birthday == null ? "1980" : birthday;//设置默认生日
        }
    }

    /**
     * 创建拍照的照片存储位置
     */

    private File createImageFile() {
        // Builds a timestamped JPEG path under the public DCIM/Camera folder without creating the
        // file; the camera app writes to it.
        File storageDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "Camera");
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + ".jpg";
        File image = new File(storageDir, imageFileName);
        // Side effect: onActivityResult for PHOTO_TAKE parses this "file:" string, so it must be
        // set before the camera intent is launched.
        tempUrl = "file:" + image.getAbsolutePath();
        return image;
    }

    /**
     * Binds views, creates the three popups, wires every click and picker listener, and writes the
     * current field values into the labels.
     */
    public void onDone() {

        rootView = LayoutInflater.from(InfoPerfectActivity.this)
                .inflate(R.layout.activity_register_phone_activity1, null);

        headPic_popup = new AvatarPopupWindow(this, clickListener);

        pickerPopup = new PickerPopup(this);

        heightPicker = new HeightPickerPopup(this);

        head_pic = (CircularImageView) findViewById(R.id.btnHeadPic);
        sex_layout = (RelativeLayout) findViewById(R.id.layout_sex);
        birth_layout = (RelativeLayout) findViewById(R.id.layout_birth);
        height_layout = (RelativeLayout) findViewById(R.id.layout_height);
        weight_layout = (RelativeLayout) findViewById(R.id.layout_weight);
        name_layout = (RelativeLayout) findViewById(R.id.layout_name);

        sex_text = (TextView) findViewById(R.id.text_sex);
        birth_text = (TextView) findViewById(R.id.text_birth);
        height_text = (TextView) findViewById(R.id.text_height);
        weight_text = (TextView) findViewById(R.id.text_weight);

        next_btn = (Button) findViewById(R.id.at_btn_right);
        // The same screen serves first-time setup (setTarget true: "next step", set-title texts)
        // and later editing ("save").
        next_btn.setText(setTarget ? R.string.next_step : R.string.save);
        next_btn.setOnClickListener(this);

        // One pickerListener serves all three scroll views; it tells them apart by the numeric
        // prefix of each item's tag.
        pickerScroll = pickerPopup.getPickerView();
        pickerScroll.setOnSelectListener(pickerListener);

        feetPicker = heightPicker.getFeetPicker();
        inchPicker = heightPicker.getInchPicker();
        feetPicker.setOnSelectListener(pickerListener);
        inchPicker.setOnSelectListener(pickerListener);

        name_edit = (ContainsEmojiEditText) findViewById(R.id.txt_user_name);
        name_edit.setOnClickListener(this);
        Button back_button = (Button) findViewById(R.id.at_btn_left);
        back_button.setOnClickListener(this);
        RelativeLayout head_pic_layout = (RelativeLayout) findViewById(R.id.layout_headpic);
        head_pic_layout.setOnClickListener(this);
        sex_layout.setOnClickListener(this);
        birth_layout.setOnClickListener(this);
        height_layout.setOnClickListener(this);
        weight_layout.setOnClickListener(this);
        name_layout.setOnClickListener(this);
        TextView at_tv_title = (TextView) findViewById(R.id.at_tv_title);
        at_tv_title.setText(setTarget ? R.string.set_title : R.string.setting_user_information);
        TextView text_change_headpic = (TextView) findViewById(R.id.text_change_headpic);
        text_change_headpic.setText(setTarget ? R.string.set_headpic : R.string.change_headpic);

        // The nickname field is still its initial empty string here; loadUserInfo fills the real
        // name from the bean afterwards.
        name_edit.setText(nickname);
        if (!TextUtils.isEmpty(nickname)) {
            name_edit.setSelection(name_edit.getText().length());//设置光标显示在文字最后
        }

        LogUtils.logDefault("InfoPerfectActivity 初始化的initView sex = " + gender);
        if (gender != null) {
            showGender(gender);
        }
        birth_text.setText(birthday);

        // Imperial heights show feet and inches from the fields, for example "5 ft  7 in"; metric
        // heights show the rounded centimetres, for example "170 cm".
        if (isImperial()) {
            height_text
                    .setText(String.valueOf(feet) + " " + getResources().getString(R.string.unit_ft)
                            + "  " + String.valueOf(inches) + " " + getResources()
                            .getString(R.string.unit_in));
        } else {
            height_text.setText(SettingsUtils.roundToIntValue(stature) + " " + getResources()
                    .getString(R.string.unit_cm));
        }

        // Weight is stored in kilograms and converted to the display unit only for the label, then
        // rounded to a whole number.
        weight_text.setText(SettingsUtils.roundDoubleToInt(SettingsUtils.toDisplayWeight(weight))
                + " " + (isImperial() ? getResources().getString(R.string.unit_pound)
                : getResources().getString(R.string.unit_kg)));
    }

    /**
     * Overwrites the empty nickname with the bean's name and loads the avatar from the bean's URL,
     * using default_head as placeholder and error image.
     */
    private void loadUserInfo() {
        if (user != null && !TextUtils.isEmpty(user.getNickname())) {
            name_edit.setText(user.getNickname());
            name_edit.setSelection(name_edit.getText().length());//设置光标显示在文字最后
        }

        if (user != null) {
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.placeholder(R.drawable.default_head)
                    .error(R.drawable.default_head);
            com.bumptech.glide.Glide.with(this)
                    .load(user.getHeadPicFullUrl())
                    .apply(requestOptions)
                    .into(head_pic);
        }
    }

    @Override
    public void onClick(View view) {
        // Each picker row marks itself active, loads its list into the right popup, preselects the
        // current value by tag, shows the popup at the bottom and hides the keyboard.
        switch (view.getId()) {
            case R.id.layout_headpic:
                selectLayout(view);
                headPic_popup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                hideKeyboard();
                break;
            // Falls through on purpose, so tapping the name row and tapping the text field both
            // only highlight the tapped view.
            case R.id.layout_name:

            case R.id.txt_user_name:
                selectLayout(view);

                break;
            case R.id.layout_sex:
                selectLayout(view);
                // Gender tags are "0_" plus the enum ordinal, so male selects "0_0" and female
                // "0_1", matching initItems.
                pickerScroll.setData(sexItems);
                if (gender != null) {
                    pickerScroll.setSelected(SEX_TAG + gender.ordinal());
                }
                pickerPopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                hideKeyboard();
                break;
            case R.id.layout_birth:
                selectLayout(view);
                pickerScroll.setData(birthItems);
                // The selection tag is built straight from the birthday string, so "1980" selects
                // "1_1980".
                pickerScroll.setSelected(BIRTH_TAG + birthday);
                pickerPopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                hideKeyboard();
                break;

            case R.id.layout_height:
                selectLayout(view);
                // In imperial mode both columns are refilled and preselected, for example "4_5"
                // and "5_7" for 5 ft 7 in; in metric mode the cm list is used with a rounded value
                // such as "2_170".
                if (isImperial()) {
                    feetPicker.setData(feetItems);
                    feetPicker.setSelected(HEIGHT_FEET_TAG + feet);
                    inchPicker.setData(inchItems);
                    inchPicker.setSelected(HEIGHT_INCH_TAG + inches);
                    heightPicker.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    pickerScroll.setData(heightCmItems);
                    pickerScroll.setSelected(HEIGHT_CM_TAG + SettingsUtils
                            .roundToIntValue(stature));
                    pickerPopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                hideKeyboard();
                break;
            case R.id.layout_weight:
                selectLayout(view);
                pickerScroll.setData(weightItems);
                pickerScroll.setSelected(WEIGHT_TAG + SettingsUtils.roundDoubleToInt(
                        SettingsUtils.toDisplayWeight(weight)));
                pickerPopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                hideKeyboard();
                break;
            case R.id.at_btn_left:
                // Leaving is allowed only when the bean already holds non-zero height and weight
                // and a birthday; the values picked on this screen are not checked.
                if (user != null && user.getStatureDouble() != 0.0 && user.getWeightDouble() != 0.0 && !TextUtils
                        .isEmpty(user.getBirthday())) {
                    finish();
                } else {
                    showToastMessage(
                            (String) getResources().getText(R.string.user_info_is_not_complete));
                }
                break;
            case R.id.at_btn_right:

                submit();
                break;
            default:
                break;
        }

    }

    /**
     * Each tag prefix names the kind of value in a picker item; pickerListener splits on "_" and
     * switches on the number before it.
     */
    private static final String SEX_TAG = "0_";
    private static final String BIRTH_TAG = "1_";
    private static final String HEIGHT_CM_TAG = "2_";
    private static final String WEIGHT_TAG = "3_";
    private static final String HEIGHT_FEET_TAG = "4_";
    private static final String HEIGHT_INCH_TAG = "5_";

    /**
     * These initialisers run at construction, before onCreate, so loadUserData can overwrite them.
     */
    private GenderType gender = GenderType.Male;
    private String tempUrl = "";
    private boolean headPicChanged = false;
    private String nickname = "";
    private String birthday = "1980";
    private double stature = 170, weight = 60;
    private List<PickerItem> sexItems = new ArrayList<>();
    private List<PickerItem> birthItems = new ArrayList<>();
    private List<PickerItem> heightCmItems = new ArrayList<>();
    private List<PickerItem> weightItems = new ArrayList<>();

    /**
     * Java runs field initialisers in textual order, so feet and inches are derived from the
     * stature of 170 declared just above.
     */
    private int feet = SettingsUtils.cmToFeet(stature), inches = SettingsUtils.cmToInchRemainder(stature);
    private List<PickerItem> feetItems = new ArrayList<>();
    private List<PickerItem> inchItems = new ArrayList<>();

    /**
     * Builds every picker list once per activity; the display strings come from resources, and
     * each tag carries the prefix plus the raw number.
     */
    private void initItems() {
        sexItems.add(new PickerItem(getString(R.string.sex_male), SEX_TAG + "0"));
        sexItems.add(new PickerItem(getString(R.string.sex_female), SEX_TAG + "1"));

        int year = Integer.parseInt(TimeUtils.formatNow("yyyy"));
        // One item per year from 1930 up to and including the current year.
        for (int i = 1930; i <= year; i++) {
            birthItems.add(new PickerItem(String.valueOf(i), BIRTH_TAG + i));
        }

        // Metric heights run from 100 to 255 cm inclusive, which gives 156 items.
        final int START_H = 100;
        final int END_H = 255;
        for (int i = START_H; i <= END_H; i++) {
            heightCmItems.add(new PickerItem(
                    String.valueOf(i) + " " + getResources().getString(R.string.unit_cm),
                    HEIGHT_CM_TAG + i));
        }

        // Feet run from 3 to 8; updateInchItems narrows the inches at both ends, so imperial
        // heights span 3 ft 4 in to 8 ft 4 in.
        final int START_IMPERIAL_FEET_H = 3;
        final int END_IMPERIAL_FEET_H = 8;
        for (int i = START_IMPERIAL_FEET_H; i <= END_IMPERIAL_FEET_H; i++) {
            feetItems.add(new PickerItem(
                    String.valueOf(i) + " " + getResources().getString(R.string.unit_ft),
                    HEIGHT_FEET_TAG + i));
        }
        // Fills the inch list for the starting feet value and clamps inches if they fall outside
        // that range.
        inches = updateInchItems(feet, inches);

        final int START_W = 30;
        final int END_W = 205;
        // The limits of 30 and 205 kg are converted to the display unit first, so in imperial mode
        // the items and their tags are whole display-unit numbers.
        int startWeight = SettingsUtils.roundDoubleToInt(SettingsUtils.toDisplayWeight(START_W));
        int endWeight = SettingsUtils.roundDoubleToInt(SettingsUtils.toDisplayWeight(END_W));
        for (int i = startWeight; i <= endWeight; i++) {
            weightItems.add(new PickerItem(String.valueOf(i) + " " + (isImperial() ? getResources()
                    .getString(R.string.unit_pound) : getResources().getString(R.string.unit_kg)),
                    WEIGHT_TAG + i));
        }

        // Gives the shared picker an initial list before any row has been tapped.
        pickerScroll.setData(sexItems);
    }

    /**
     * Handles the avatar popup buttons; both only start a permission request, and the camera or
     * gallery opens later from onGranted.
     */
    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_takePhone:       // 拍照
                    takePhoto();
                    break;
                case R.id.btn_selectPhoto:    //从图库中选择
                    pickPhoto();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Applies a picked item to the matching field and label, using the "TYPE_VALUE" tag set in
     * initItems.
     */
    private PickerScrollView.OnSelectListener pickerListener = new PickerScrollView.OnSelectListener() {
        @Override
        public void onSelected(PickerItem pickerItem) {

            // For example "3_132" gives TYPE 3 (weight) and VALUE 132 in display units.
            String[] tag = pickerItem.getValue().split("_");
            int TYPE = Integer.parseInt(tag[0]);
            int VALUE = Integer.parseInt(tag[1]);

            switch (TYPE) {
                case 0:
                    // Any value other than the male ordinal is treated as female.
                    if (VALUE == GenderType.Male.ordinal()) {
                        showGender(GenderType.Male);
                        gender = GenderType.Male;
                    } else {
                        showGender(GenderType.Female);
                        gender = GenderType.Female;
                    }
                    break;
                case 1:
                    birthday = String.valueOf(VALUE);
                    birth_text.setText(pickerItem.getText());
                    break;
                case 2:
                    // The metric picker gives whole centimetres, so stature loses any fraction it
                    // had.
                    stature = VALUE;
                    height_text.setText(pickerItem.getText());
                    break;
                case 3:
                    // Turns the display-unit value back into kilograms, so weight is always kept
                    // in kg.
                    weight = SettingsUtils.fromDisplayWeight(VALUE);
                    weight_text.setText(pickerItem.getText());
                    break;
                case 4:
                    feet = VALUE;
                    // Changing feet can shrink the inch range; the clamped inches are reselected
                    // and used for both stature and the label, for example 8 ft with 7 in becomes
                    // 8 ft 4 in.
                    inches = updateInchItems(feet, inches);
                    inchPicker.setSelected(HEIGHT_INCH_TAG + inches);
                    stature = SettingsUtils.feetInchesToCm(feet, inches);
                    height_text.setText(pickerItem.getText() + "  " + inches + " " + getResources()
                            .getString(R.string.unit_in));
                    break;
                case 5:
                    // Inches change while feet stay the same; stature is recomputed in centimetres
                    // from both.
                    inches = VALUE;
                    stature = SettingsUtils.feetInchesToCm(feet, inches);
                    height_text.setText(feet + " " + getResources().getString(R.string.unit_ft)
                            + "  " + pickerItem.getText());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 选中的layout控件变更状态
     *
     * @param view
     */
    private void selectLayout(View view) {
        // Clears the highlight on all five rows before setting it on the tapped view, so only one
        // item looks active at a time.
        sex_layout.setActivated(false);
        birth_layout.setActivated(false);
        height_layout.setActivated(false);
        weight_layout.setActivated(false);
        name_layout.setActivated(false);
        view.setActivated(true);
    }

    /**
     * 设置用户性别
     *
     * @param gender
     */
    private void showGender(final GenderType gender) {
        // Posts the label update to the UI thread and skips it once the activity is destroyed.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (!isDestroyed()) {
                    switch (gender) {
                        case Male:
                            sex_text.setText(R.string.sex_male);
                            break;
                        case Female:
                            sex_text.setText(R.string.sex_female);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes camera and gallery results to handlePickedUri, and crop results to onCropResult.
        switch (requestCode) {
            case InfoPerfectActivity.PHOTO_TAKE: // 调用相机
                LogUtils.logDefault("InfoPerfectActivity tempUrl = " + tempUrl);
                // The camera result carries no data; the photo is found through the path in
                // tempUrl that createImageFile saved.
                handlePickedUri(Uri.parse(tempUrl));
                break;
            case InfoPerfectActivity.PHOTO_LOCATION: // 调用相册
                if (data != null && data.getData() != null) {
                    handlePickedUri(data.getData());
                }
                break;
            case InfoPerfectActivity.PHOTO_SAVE_PHONE:// 结果
                // Only a non-null intent is passed on; onCropResult reads the cropped file path
                // from its "path" extra.
                if (data != null && !"".equals(data)) {
                    onCropResult(data);
                }
                break;

            default:
                break;
        }
    }


    /**
     * Request codes that pair each startActivityForResult call with its branch in
     * onActivityResult.
     */
    private static final int PHOTO_TAKE = 1;// 拍照获取头像
    private static final int PHOTO_LOCATION = 2;// 从本地获取头像
    private static final int PHOTO_SAVE_PHONE = 3;// 保存图片

    /**
     * 裁剪图片后的result
     *
     * @param data
     */
    private void onCropResult(Intent data) {
        // The picture is marked as changed by saveHeadPic once the cache file is written, and
        // submit then attaches that file.
        String path = data.getStringExtra("path");
        // A null bitmap (no path or an unreadable file) leaves the avatar and headPicChanged
        // unchanged.
        Bitmap bitmap = BitmapFactory.decodeFile(path);

        if (bitmap != null) {
            // A timestamp signature changes Glide's cache key, so a new crop written to the same
            // path is reloaded instead of being served from the cache.
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.placeholder(R.drawable.default_head)
                    .error(R.drawable.default_head)
                    .signature(new StringSignature(
                            String.valueOf(System.currentTimeMillis())));
            com.bumptech.glide.Glide.with(this)
                    .load(path)
                    .apply(requestOptions)
                    .into(head_pic);

            // Writes a PNG copy to the cache directory, the same file that submit attaches.
            saveHeadPic(bitmap);
        }
    }

    public void handlePickedUri(Uri uri) {
        // Turns a content or file Uri into a file path and opens the crop screen for it; a Uri
        // with an authority is resolved through the content system, and the others are used as
        // plain file paths.
        LogUtils.logDefault(
                "InfoPerfectActivity log file path = " + uri.getPath() + " uri.getAuthority() = " +
                        uri.getAuthority());
        // if authority, this file is selected by gallery
        if (!TextUtils.isEmpty(uri.getAuthority())) {
            // The path stays empty if it cannot be resolved, which leads to the toast below.
            String path = "";
            // From KitKat on, document-style Uris need CameraUtils to resolve them; older versions
            // query the MediaStore DATA column directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                path = CameraUtils.getPath(this, uri);
            } else {
                // A null cursor ends the method silently; an empty cursor leaves the path empty.
                Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images
                        .ImageColumns.DATA}, null, null, null);
                if (null == cursor) {
                    return;
                }
                if (cursor.moveToFirst()) {
                    path = cursor.getString(
                            cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                }
                cursor.close();
            }
            // An unresolved path is reported with the storage-permission message and no crop is
            // started.
            if (TextUtils.isEmpty(path)) {
                Toast.makeText(this, R.string.no_storage_permission, Toast.LENGTH_SHORT).show();
            } else {
                LogUtils.logDefault("InfoPerfectActivity 走这里1---相册选择图片 path = " + path);
                Intent intent = new Intent(this, ImageCropActivity.class);
                intent.putExtra("path", path);
                startActivityForResult(intent, PHOTO_SAVE_PHONE);
            }
        } else {
            // Camera results arrive as "file:" Uris with no authority, so their path is used
            // directly.
            Intent intent = new Intent(this,
                    ImageCropActivity.class);
            intent.putExtra("path", uri.getPath());
            LogUtils.logDefault("InfoPerfectActivity 走这里2---拍照选择图片 path = " + uri.getPath());
            // Crop starts only when the file exists, so a cancelled camera that wrote nothing
            // leads to no further action.
            if (new File(uri.getPath()).exists()) {
                startActivityForResult(intent, PHOTO_SAVE_PHONE);
            }
        }
    }

    @Override
    public void onGranted(int permissionCode) {
        // Permission callback: code 105 opens the camera and code 101 opens the gallery; any other
        // code is ignored.
        if (permissionCode == 105) {
            startCamera();
        } else if (permissionCode == 101) {
            startGallery();
        }
    }

    private void takePhoto() {
        // The camera path asks for both camera and storage access, because the photo is written to
        // public storage.
        PermissionHelper.requestCameraStorage(this);
    }

    private void pickPhoto() {
        PermissionHelper.requestStorage(this);
    }

    private void startCamera() {
        // Sends the image-capture intent with an output location, so the full-size photo goes to
        // the file named by createImageFile.
        Intent intent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // Before Android N a file Uri is passed directly; from N on, a MediaStore row with the
        // file path is inserted and its content Uri is passed instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(createImageFile()));
        } else {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, createImageFile().getAbsolutePath());
            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    contentValues);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        // The avatar popup is dismissed only after the intent is started.
        startActivityForResult(intent, PHOTO_TAKE);

        if (headPic_popup != null) {
            headPic_popup.dismiss();
        }
    }

    private void startGallery() {
        // Picks from external image media; the result Uri comes back under PHOTO_LOCATION.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        startActivityForResult(intent, PHOTO_LOCATION);
        if (headPic_popup != null) {
            headPic_popup.dismiss();
        }
    }

    /**
     * 提交信息
     */
    public void submit() {

        // Validation runs in order (network, gender, avatar, nickname), and the first failure
        // shows a message and stops.
        if (!NetErrorMessages.isNetworkAvailable(this)) {
            showToastMessage(getString(R.string.net_unuse));
            return;
        }

        // Only GenderType.OTHER counts as missing; the field starts as male and the picker sets
        // only male or female.
        if (gender == GenderType.OTHER) {
            //未选择性别
            showMessage((String) getResources().getText(R.string.sex_empty));
            return;
        }
        // First-time setup requires a newly saved avatar; editing may keep the existing one.
        if (!headPicChanged && setTarget) {
            showToastMessage(getString(R.string.head_pic_null));
            return;
        }

        String nickname = name_edit.getText().toString().trim();
        if (TextUtils.isEmpty(nickname)) {
            showToastMessage(getString(R.string.nickname_null));
            return;
        }
        // The nickname is trimmed first, so at most 29 characters are accepted.
        if (nickname.length() >= 30) {
            showToastMessage(getString(R.string.nickname_lenth));
            return;
        }
        //获取用户token
        String token = UserSession.getInstance().getAccessToken();

        // The loading dialog is closed in the failure and server-callback paths below; the
        // setTarget path finishes the activity without closing it.
        UIHelper.showDialogFragment(loadingDialog, getSupportFragmentManager(), TAG);

        // Fetches the bean again in case it was unset when the screen was created.
        if (user == null) {
            LenovoApplication app = (LenovoApplication) getApplication();
            user = app.getUserBean();
        }
        if (gender != null) {
            user.setSex(gender.getValue());
        }
        user.setNickname(nickname);
        user.setAccessToken(token);
        user.setStatureDouble(stature);
        user.setWeightDouble(weight);
        user.setBirthday(birthday);
        // A file is attached only when saveHeadPic succeeded; otherwise the head picture is set to
        // null.
        if (headPicChanged) {
            user.setHeadPic(new File(getCacheDir().getPath(), "headPic.PNG"));
        } else {
            user.setHeadPic(null);
        }
        ((LenovoApplication) getApplication()).setUserBean(user);

        // The setup path saves nothing to the server here; it passes the bean to TargetSetting
        // with "to_main" set so that screen continues to the main page.
        if (setTarget) {//设置目标后跳转到主页面
            Intent intent = new Intent(this, TargetSetting.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("to_main", true);//用于指示设置目标页面完成后需要进入主页面

            // Passes the whole bean under the "USERDATE" key; UserBean must be Serializable for
            // this.
            bundle.putSerializable("USERDATE", user);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        } else {//表示从主页面进入个人中心页面修改，需要跳转到主页面
            // Network is checked again before the server call; on failure the loading dialog is
            // closed and the user stays on the screen.
            if (!NetErrorMessages.isNetworkAvailable(this)) {
                UIHelper.dismissDialogFragment(loadingDialog);
                showToastMessage(getString(R.string.net_unuse));
                return;
            }
            /**********获取到 token 后同步到服务器  ***********/
            final DialogFragment dialog = MessageDialogFragment.showMessage(
                    getSupportFragmentManager(), getString(R.string.synchronizing_to_server));
            // Sends the token and bean to the server; the callback closes both progress dialogs
            // and branches on success.
            ServerApi.getInstance().saveUserInfo(this, token, user,
                    new ResponseCallback((LenovoApplication) getApplication()) {
                        @Override
                        public void handleResult(boolean success, String message) {
                            super.handleResult(success, message);
                            // Both dialogs are closed first, so neither stays on screen whichever
                            // branch follows.
                            UIHelper.dismissDialogFragment(dialog);
                            UIHelper.dismissDialogFragment(loadingDialog);

                            if (success) {
                                // With the device service running, the profile is also sent to the
                                // device, and the activity finishes after a success or failure
                                // toast.
                                if (DeviceService.getInstance().isServiceRunning()) {
                                    boolean showing = UserSyncDialog
                                            .showSyncWithSavedProfile(getSupportFragmentManager(),
                                                    "info",
                                                    getString(
                                                            R.string.synchronizing_to_device),
                                                    new UserSyncDialog.SyncListener() {
                                                        @Override
                                                        public void onSynced() {
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    InfoPerfectActivity.this
                                                                            .showToast(
                                                                                    R.string
                                                                                            .sync_success);
                                                                    finish();
                                                                }
                                                            });
                                                        }

                                                        @Override
                                                        public void onSyncFailed() {
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    InfoPerfectActivity.this
                                                                            .showToast(R
                                                                                    .string.sync_fail);
                                                                    finish();
                                                                }
                                                            });
                                                        }
                                                    });
                                    // If the sync dialog was not shown, the activity finishes at
                                    // once and no sync toast appears.
                                    if (!showing) {
                                        finish();
                                    }
                                } else {
                                    // Without a running device service, the main page is opened
                                    // and this screen is closed.
                                    Intent intent = new Intent(InfoPerfectActivity.this,
                                            MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }

                            } else {
                                // On failure the server's message is shown and the activity stays
                                // open so the user can retry.
                                showMessage(message);
                            }

                        }

                    }, LoginResponse.class, false);
        }

    }

    /**
     * Wrapper around showToastMessage that is used for validation and server messages.
     */
    public void showMessage(String message) {
        showToastMessage(message);
    }

    public void saveHeadPic(Bitmap bitmap) {
        // Deletes the old cached file first and then writes the bitmap to cache/headPic.PNG, the
        // path submit later attaches.
        File file = new File(getCacheDir().getPath(), "headPic.PNG");
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream out = null;
        // Reset before writing, so any exception or failed compress leaves the avatar marked as
        // unchanged.
        headPicChanged = false;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so Android ignores the quality value of 90; the returned flag shows
            // whether encoding succeeded.
            boolean saved = bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
            headPicChanged = saved;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the stream when an exception skipped the close inside the try block.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 隐藏系统键盘
     */
    public void hideKeyboard() {
        // Gets the InputMethodManager through reflection on its peekInstance method and hides the
        // keyboard only if name_edit is the active input; any reflection failure is ignored.
        try {
            Class INPUT_METHOD_SERVICE = Class.forName(
                    "android.view.inputmethod.InputMethodManager");
            Method m = INPUT_METHOD_SERVICE.getDeclaredMethod("peekInstance");
            Method[] ms = INPUT_METHOD_SERVICE.getDeclaredMethods();

            m.setAccessible(true); //只读反射属性设置可访问性，也就是说无视他的修饰符
            // peekInstance is static, so it is invoked with a null target; it may return null,
            // which is checked next.
            Object im = m.invoke(null);

            if (im != null) {
                InputMethodManager iim = (InputMethodManager) im;
                // Checking isActive first means taps on other rows do not affect a keyboard that
                // belongs to another view.
                if (iim != null && iim.isActive(name_edit)) {
                    iim.hideSoftInputFromWindow(name_edit.getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
            // 反射失败时忽略
        }
    }

    /**
     * 判断是否是英制单位
     */
    private boolean isImperial() {
        // Treats a unit setting of 0 as imperial; every display and picker branch in this screen
        // depends on it.
        return SettingsUtils.getUnitKmMile() == 0;
    }

    /**
     * 更新英尺的英寸单位
     *
     * @param feet
     * @param inch
     */
    private int updateInchItems(int feet, int inch) {
        // Rebuilds the inch list for the given feet and returns the inch value clamped into that
        // list's range.
        inchItems.clear();
        int START_IMPERIAL_INCH_H = 0;
        int END_IMPERIAL_INCH_H = 11;

        // At 3 ft the list starts at 4 in, so 3 ft 2 in becomes 3 ft 4 in and the list holds 4 to
        // 11.
        if (feet == 3) {
            //between 4 and 11
            if (inch < 4 && inch >= 0) {
                inch = 4;
            }
            START_IMPERIAL_INCH_H = 4;
        } else if (feet == 8) {
            //between 0 and 4
            if (inch > 4 && inch <= 11) {
                // At 8 ft the list ends at 4 in, so 8 ft 9 in becomes 8 ft 4 in and the list holds
                // 0 to 4.
                inch = 4;
            }
            END_IMPERIAL_INCH_H = 4;
        }
        // Any other feet value gets the full 0 to 11 list, with tags such as "5_0" up to "5_11".
        for (int i = START_IMPERIAL_INCH_H; i <= END_IMPERIAL_INCH_H; i++) {
            inchItems.add(new PickerItem(String.valueOf(i)
                    + " "
                    + getResources().getString(R.string.unit_in),
                    HEIGHT_INCH_TAG + i));
        }

        // Callers store this value in inches, so the field always matches an item in the rebuilt
        // list.
        return inch;
    }
}
