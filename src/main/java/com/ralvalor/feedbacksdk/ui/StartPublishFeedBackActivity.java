/*
 * Screen where a user writes up to 200 characters of feedback, ticks feedback types loaded from
 * the server, attaches pictures from the gallery or camera, and submits. initView reads the target
 * app's details from the intent, fills the header and asks PublishFeedBackPresenter for the types.
 * The presenter answers through success or showError, and an operation code tells the type load
 * apart from the commit. The imgs list is shared with ImageGirdAdapter and may end with an
 * ADD_IMAGE_TAG entry, which the picker results and OnDel keep in step. Permissions are requested
 * when the layout is attached, and a refusal sends the user to the app's settings page.
 */
package com.ralvalor.feedbacksdk.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calnerix.pictureselecter.PictureSelecter;
import com.ralvalor.feedbacklibrary.FeedBackManager;
import com.ralvalor.feedbacklibrary.bean.feedback.FeedbackTypeResponeBean;
import com.ralvalor.feedbacklibrary.constants.FBConstants;
import com.ralvalor.feedbacklibrary.http.bean.ResponseBean;
import com.ralvalor.feedbacklibrary.util.NetUtil;
import com.ralvalor.feedbacklibrary.util.SystemUtil;
import com.ralvalor.feedbacksdk.R;
import com.ralvalor.feedbacksdk.adapter.ImageGirdAdapter;
import com.ralvalor.feedbacksdk.base.BaseActivity;
import com.ralvalor.feedbacksdk.model.AppInfoBean;
import com.ralvalor.feedbacksdk.presenter.PublishFeedBackPresenter;
import com.ralvalor.feedbacksdk.utils.FileProviderUtils;
import com.ralvalor.feedbacksdk.view.IPublishFBView;
import com.ralvalor.feedbacksdk.widget.MultiLinearLayout;
import com.ralvalor.feedbacksdk.widget.NoScrollGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions()
public class StartPublishFeedBackActivity extends BaseActivity implements View.OnClickListener, ImageGirdAdapter.OnDelListener, ImageGirdAdapter.OnAddImageListener, IPublishFBView<ResponseBean<List<FeedbackTypeResponeBean>>> {

    /**
     * Request code for the gallery picker; onActivityResult switches on it together with
     * REQUEST_CODE_CAMERA.
     */
    public static final int REQUST_CODE_PICTURE = 100;
    public static final int REQUEST_CODE_CAMERA = 101;
    /**
     * Extra key under which the picture selector returns the chosen paths; onActivityResult reads
     * the list back with the same key.
     */
    public static final String RESULT_KEY = "result_key";

    private GridView gridView;
    private ImageGirdAdapter adapter;
    /**
     * Picture paths shown in the grid, possibly followed by ADD_IMAGE_TAG; the adapter renders
     * this list, so every change must be followed by notifyDataSetChanged.
     */
    private ArrayList<String> imgs = new ArrayList<>();
    private EditText contentEdit;
    private TextView countTv;
    /**
     * File the camera is told to write to; pickPhotoFromCamera sets it and the REQUEST_CODE_CAMERA
     * result reads it.
     */
    String camera_pic_path = "";
    String fileName = "";

    private ImageView appIconImg;
    private TextView appNameTv;
    private TextView appNameVersion;
    private LinearLayout llAppHeader;
    private PublishFeedBackPresenter presenter;
    private AppInfoBean appInfoBean;
    private Button addImgBtn;

    private MultiLinearLayout feedBackTypeLy;
    /**
     * Codes of the ticked feedback types, concatenated with no separator; commitFeedback splits it
     * into single characters.
     */
    private StringBuffer stringBuffer;

    @Override
    protected void attachView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.xdja_activity_publish_feed_back);
        // Goes through the dispatcher, which calls gaintMyPermissions at once if all three
        // permissions are held and otherwise asks the system for them.
        StartPublishFeedBackActivityPermissionsDispatcher.gaintMyPermissionsWithPermissionCheck(this);
    }

    /**
     * The body is empty: reaching it only confirms that the grant is in place.
     */
    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    protected void gaintMyPermissions() {
    }

    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onMyPermissionDenied() {
        showWaringDialog();
    }

    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onCameraNeverAskAgain() {
        showWaringDialog();
    }

    /**
     * Both refusal paths end here. Confirming opens this app's system details page through a
     * "package:" URI and finishes this activity.
     */
    private void showWaringDialog() {
        new AlertDialog.Builder(this).setTitle("警告！").setMessage("请前往设置->应用->权限中打开相关权限，否则功能无法正常运行！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                startActivity(intent);
                finish();
            }
        }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to the dispatcher, which picks the granted, denied or never-ask-again
        // callback.
        StartPublishFeedBackActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        stringBuffer = new StringBuffer();
        Bundle extras = getIntent().getExtras();
        llAppHeader = (LinearLayout) findViewById(R.id.ll_app_header);
        // A caller may pass a ready AppInfoBean under "appInfo"; without it the header is hidden
        // and a minimal bean is built below.
        if (extras != null) {
            appInfoBean = (AppInfoBean) extras.getSerializable("appInfo");
        }
        if (appInfoBean == null) {
            llAppHeader.setVisibility(View.GONE);
            // The target package comes from the PACKAGE_NAME extra, or from this app's own package
            // when that extra is missing or empty. The phone number is set to an empty string.
            String packageName = getIntent().getStringExtra("PACKAGE_NAME");
            if (TextUtils.isEmpty(packageName)) {
                packageName = getPackageName();
            }
            appInfoBean = new AppInfoBean();
            appInfoBean.setAppPackage(packageName);
            appInfoBean.setPhoneNumber("");
        }
        feedBackTypeLy = (MultiLinearLayout) findViewById(R.id.feed_back_type_ly);
        llAppHeader = (LinearLayout) findViewById(R.id.ll_app_header);
        appNameTv = (TextView) findViewById(R.id.app_name);
        if (appInfoBean != null) {
            appNameTv.setText(appInfoBean.getAppName());
        }
        appNameVersion = (TextView) findViewById(R.id.app_version);
        if (appInfoBean != null) {
            String appPackage = appInfoBean.getAppPackage();
            // The version of the installed package wins; the version stored in the bean is used
            // only when the lookup gives an empty name.
            String appVersionName = SystemUtil.getAppVersionName(getApplicationContext(), appPackage);
            if (TextUtils.isEmpty(appVersionName)) {
                appVersionName = appInfoBean.getAppVersion();
            }
            appNameVersion.setText("版本:" + appVersionName);
        }
        appIconImg = (ImageView) findViewById(R.id.app_icon);
        if (appInfoBean != null) {
            Glide.with(this).load(appInfoBean.getAppLogoFilePath()).placeholder(R.drawable.app_load_img_default).into(appIconImg);
        }
        presenter = new PublishFeedBackPresenter(this);
        // The presenter has to exist before this call, because loadFeedBackType only delegates to
        // it; its answer arrives in success with LOAD_FEEDBACK_TYPE.
        loadFeedBackType();
        addImgBtn = (Button) findViewById(R.id.addImgBtn);
        addImgBtn.setOnClickListener(this);
        contentEdit = (EditText) findViewById(R.id.content);
        countTv = (TextView) findViewById(R.id.countTv);
        gridView = (NoScrollGridView) findViewById(R.id.gridView);
        adapter = new ImageGirdAdapter(this, imgs);
        // Delete buttons are shown on each picture, and taps on them reach OnDel.
        adapter.showDelBtn(true);

        // 删除
        adapter.setOnDelListener(this);
        adapter.setOnAddImageListener(this);

        // 设置模型
        gridView.setAdapter(adapter);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Caps the text at 200 characters. For example, pasting 205 characters keeps the
                // first 200, puts the cursor at the end and shows "200/200".
                String content = contentEdit.getText().toString();
                if (content.length() > 200) {
                    content = content.substring(0, 200);
                    // setText calls afterTextChanged again, but the text is now exactly 200
                    // characters long, so this branch is skipped and the callbacks do not loop.
                    contentEdit.setText(content);
                    contentEdit.setSelection(200);
                    showToast("最多输入200字哦，请筛选主要内容编辑提交。");
                }
                countTv.setText(content.length() + "/200");
            }
        });
    }

    private void loadFeedBackType() {
        presenter.loadFeedBackType();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.addImgBtn) {
            showBottomPopupWin();
        }
    }

    /**
     * 提交反馈
     */
    private void commitFeedback() {
        // Without a network the commit stops here with a toast, and nothing reaches the presenter.
        if (!NetUtil.isNetworkAvailable(this)) {
            showToast("请检查网络连接");
            return;
        }
        FBConstants.FeedBackType type = FBConstants.FeedBackType.PROBLEM;
        String content = contentEdit.getText().toString();
        String options = stringBuffer.toString();
        // At least one feedback type must be ticked. The content text itself is not checked here.
        if (TextUtils.isEmpty(options)) {
            showToast("反馈原因不能为空");
            return;
        }
        // tmpList is a copy of imgs, so removing the trailing add tag here leaves the grid's list
        // whole if the commit fails.
        ArrayList<String> tmpList = new ArrayList<>(imgs);
        if (tmpList.size() > 0 && tmpList.get(tmpList.size() - 1).equals(ImageGirdAdapter.ADD_IMAGE_TAG)) {
            tmpList.remove(tmpList.size() - 1);
        }
        // Splitting on an empty pattern gives one string per character, so codes "13" become
        // ["1","3"], and join turns that into "1,3".
        String[] split = options.split("");
        String optionStr = join(split, ',');
        // For an installed package the server gets only the package name. Otherwise the app name
        // and version from the bean are sent with it through the longer overload.
        if (SystemUtil.hasInstalled(this, appInfoBean.getAppPackage())) {
            presenter.commitFeedBack(FeedBackManager.getInstance().getUserId()
                    , FeedBackManager.getInstance().getUserName()
                    , content
                    , type.getIndex()
                    , appInfoBean.getPhoneNumber()
                    , tmpList
                    , appInfoBean.getAppPackage()
                    , optionStr);
        } else {
            presenter.commitFeedBack(FeedBackManager.getInstance().getUserId()
                    , FeedBackManager.getInstance().getUserName()
                    , content
                    , type.getIndex()
                    , appInfoBean.getPhoneNumber()
                    , tmpList
                    , appInfoBean.getAppPackage()
                    , appInfoBean.getAppName()
                    , appInfoBean.getAppVersion()
                    , optionStr);
        }
    }

    /**
     * Joins the string forms of the elements with separator. Null elements add nothing but keep
     * their separator, so ["a",null,"b"] gives "a,,b". A null array gives null and an empty array
     * gives "".
     */
    public static String join(Object[] array, char separator) {
        if (array == null)
            return null;
        int arraySize = array.length;
        // The buffer size is only a capacity guess: the first element's length plus one, times the
        // count, or 16 per slot if the first element is null.
        int bufSize = (arraySize == 0 ? 0 : ((array[0] == null ? 16 : array[0].toString().length()) + 1) * arraySize);
        StringBuffer buf = new StringBuffer(bufSize);
        for (int i = 0; i < arraySize; i++) {
            if (i > 0 && i < arraySize)
                buf.append(separator);
            if (array[i] != null)
                buf.append(array[i]);
        }
        return buf.toString();
    }

    /**
     * Clears the text, pictures and type selection, then hides the grid and shows the add button
     * again.
     */
    private void reset() {
        contentEdit.setText("");
        imgs.clear();
        adapter.notifyDataSetChanged();
        addImgBtn.setVisibility(imgs.size() > 0 ? View.GONE : View.VISIBLE);
        gridView.setVisibility(imgs.size() > 0 ? View.VISIBLE : View.GONE);
        if(stringBuffer != null){
            stringBuffer.delete(0, stringBuffer.length());
        }
        if(feedBackTypeLy != null)
            feedBackTypeLy.invalidate();
    }

    private void addImage() {
        // Hands the current list to the picture selector; the chosen paths come back in
        // onActivityResult under RESULT_KEY.
        PictureSelecter.getPicture(this, REQUST_CODE_PICTURE, imgs, RESULT_KEY);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers and cameras change nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUST_CODE_PICTURE:
                    ArrayList<String> files = data.getStringArrayListExtra(RESULT_KEY);
                    if (null != files && files.size() > 0) {
                        // The returned list replaces imgs outright, and setData points the adapter
                        // at the new list. ADD_IMAGE_TAG is appended only while fewer than three
                        // entries are held.
                        imgs = files;
                        if (imgs.size() < 3) {
                            imgs.add(ImageGirdAdapter.ADD_IMAGE_TAG);
                        }

                        adapter.setData(imgs);
                        adapter.notifyDataSetChanged();
                    }
                    // The add button and the grid take turns: the button shows only while imgs is
                    // empty.
                    addImgBtn.setVisibility(imgs.size() > 0 ? View.GONE : View.VISIBLE);
                    gridView.setVisibility(imgs.size() > 0 ? View.VISIBLE : View.GONE);
                    break;
                case REQUEST_CODE_CAMERA:
                    // The last entry is dropped before the new photo is appended, and
                    // ADD_IMAGE_TAG is added again while fewer than three entries remain.
                    if (imgs.size() > 0) {
                        imgs.remove(imgs.size() - 1);
                    }
                    // Asks the media scanner to index the new photo file so that other apps can
                    // see it.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + camera_pic_path)));
                    imgs.add(camera_pic_path);
                    if (imgs.size() < 3) {
                        imgs.add(ImageGirdAdapter.ADD_IMAGE_TAG);
                    }
                    adapter.notifyDataSetChanged();
                    addImgBtn.setVisibility(imgs.size() > 0 ? View.GONE : View.VISIBLE);
                    gridView.setVisibility(imgs.size() > 0 ? View.VISIBLE : View.GONE);
                    break;
            }
        }

    }

    @Override
    public void OnDel(String filePath, int pos) {
        if (null != imgs) {
            imgs.remove(pos);
            // Example: deleting one of three pictures leaves two, so the tag is appended and the
            // list becomes [p1, p2, TAG].
            if (imgs.size() <= 8 && imgs.size() > 0) {
                if (!imgs.get(imgs.size() - 1).equals(ImageGirdAdapter.ADD_IMAGE_TAG))
                    imgs.add(ImageGirdAdapter.ADD_IMAGE_TAG);
            }
            // A single remaining entry can only be the tag, because the step above just ensured it
            // is last. For example, [p1, TAG] minus p1 leaves [TAG], which is cleared here so the
            // add button comes back.
            if (imgs.size() == 1)
                imgs.clear();
            adapter.notifyDataSetChanged();
            addImgBtn.setVisibility(imgs.size() > 0 ? View.GONE : View.VISIBLE);
            gridView.setVisibility(imgs.size() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onAddImage() {
        showBottomPopupWin();
    }

    public void showBottomPopupWin() {
        // The dialog is shown first, so that the custom layout set on its window afterwards
        // replaces the default alert content instead of being replaced by it.
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = getResources().getDimensionPixelOffset(R.dimen.picture_selector_progress_dialog_width);
        window.setAttributes(lp);
        window.setContentView(R.layout.xdja_feed_back_alertdialog);

        TextView takePhoto = (TextView) window.findViewById(R.id.tv_takephoto);
        takePhoto.setVisibility(View.VISIBLE);
        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                pickPhotoFromCamera();
            }
        });

        TextView localPhoto = (TextView) window.findViewById(R.id.tv_localphoto);
        localPhoto.setVisibility(View.VISIBLE);
        localPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                addImage();
            }
        });

    }

    /**
     * 拍一张照片
     */
    private void pickPhotoFromCamera() {
        // 判断内存卡是否可用，可用的话进入
        String sdStatus = Environment.getExternalStorageState();
        // Without mounted external storage the camera is not started, and nothing is shown to the
        // user.
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // The name is a yyyyMMddhhmmss timestamp plus ".jpg", so two captures only share a name if
        // they fall within the same second.
        fileName = DateFormat.format("yyyyMMddhhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
        File file = new File(FBConstants.PICTURE_FOLDER);
        if (!file.exists()) {
            file.mkdirs();
        }
        camera_pic_path = FBConstants.PICTURE_FOLDER + fileName;
        File mCurrentPhotoFile = new File(camera_pic_path);
        // The output file is handed to the camera as a URI from FileProviderUtils, and the result
        // is read back from camera_pic_path.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProviderUtils.getUriForFile(this, mCurrentPhotoFile));
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    @Override
    public void showError(String msg) {
        // An empty message from the presenter is replaced with a generic failure text.
        if (TextUtils.isEmpty(msg)) {
            msg = "提交反馈失败，请联系管理员";
        }
        showToast(msg);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void success(ResponseBean<List<FeedbackTypeResponeBean>> listResponseBean, int operation) {
        dismissLoading();
        if (operation == PublishFeedBackPresenter.COMMIT_FEEDBACK) {
            showToast("您的反馈已提交成功，我们会尽快跟踪反馈您的问题。");
            finish();
        } else if (operation == PublishFeedBackPresenter.LOAD_FEEDBACK_TYPE) {
            List<FeedbackTypeResponeBean> data = listResponseBean.getData();
            // Each type inflates its own CheckBox item, which is added to the layout with its
            // display name and code.
            if (data != null && data.size() > 0) {
                for (int i = 0; i < data.size(); i++) {
                    View convertView = LayoutInflater.from(this).inflate(R.layout.feed_back_type_item, null);
                    CheckBox lableBtn = (CheckBox) convertView.findViewById(R.id.feed_back_type_item_btn);
                    feedBackTypeLy.setPadding(16, 0, 16, 0);
                    feedBackTypeLy.setmLeft(16);
                    feedBackTypeLy.setmRight(16);
                    feedBackTypeLy.setmTop(10);
                    feedBackTypeLy.setmBottom(10);
                    feedBackTypeLy.setMaginLeftAndRight(20);
                    feedBackTypeLy.setMaginTopAndBottom(20);
                    FeedbackTypeResponeBean feedbackTypeResponeBean = data.get(i);
                    feedBackTypeLy.addNameBtn(this, feedbackTypeResponeBean.getName(), lableBtn, feedbackTypeResponeBean.getCode());
                    feedBackTypeLy.setNameButtonListener(new MultiLinearLayout.OnNameButtonListener() {
                        @Override
                        public void onNameBtnClick(View v, String value) {
                            // Tapping a type toggles its code in stringBuffer: if the code is
                            // found, the character at that position is deleted; otherwise the code
                            // is appended.
                            int indexOf = stringBuffer.indexOf(value);
                            if (indexOf > -1) {
                                stringBuffer.deleteCharAt(indexOf);
                            } else {
                                stringBuffer.append(value);
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.publish_menu, menu);
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_submit) {
            commitFeedback();

        }
        // Returning false leaves the menu event unconsumed, even after a submit.
        return false;
    }
}
