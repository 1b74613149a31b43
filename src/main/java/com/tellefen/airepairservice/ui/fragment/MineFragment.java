/*
 * Drives the personal-center screen: it shows the stored profile (portrait, name, company, work
 * time), sends taps to dialogs or other screens, and runs the name-edit and avatar-change flows.
 * The avatar flow runs gallery pick or camera capture, then a square crop, then an upload, then a
 * reload of the image from the new URL. These steps are linked by chained activity results that
 * share the fields path, PHOTO_FILE_NAME, tempFile and uri, so each step reads what the previous
 * one wrote. Name edits and uploads are posted to the server, and Setting and the screen change
 * only after a success code comes back. Logout clears stored preferences, stops push and exits the
 * app.
 */
package com.tellefen.airepairservice.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellefen.airepairservice.AppManager;
import com.tellefen.airepairservice.Constants;
import com.tellefen.airepairservice.R;
import com.tellefen.airepairservice.Setting;
import com.tellefen.airepairservice.base.BaseFragment;
import com.tellefen.airepairservice.entity.LoginModel;
import com.tellefen.airepairservice.entity.UserInfoModel;
import com.tellefen.airepairservice.ui.activity.LoginActivity;
import com.tellefen.airepairservice.ui.activity.ModifyAccountActivity;
import com.tellefen.airepairservice.ui.activity.ModifyPasswordActivity;
import com.tellefen.airepairservice.ui.activity.SpreadActivity;
import com.tellefen.airepairservice.util.GsonTools;
import com.tellefen.airepairservice.util.HttpUtil;
import com.tellefen.airepairservice.util.LogUtil;
import com.tellefen.airepairservice.util.PushUtil;
import com.tellefen.airepairservice.view.ChoicePhotoDialog;
import com.tellefen.airepairservice.view.CustomHintDialog;
import com.tellefen.airepairservice.view.CustomProgressDialog;
import com.tellefen.airepairservice.view.ExitDialog;
import com.tellefen.airepairservice.view.UpdateUserNameDialog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;

import java.io.File;

import org.xutils.http.RequestParams;

/**
 * 个人中心Fragment
 */
public class MineFragment extends BaseFragment {

    /**
     * Tag passed to every LogUtil call in this fragment.
     */
    private static final String TAG = "MineFragment";

    /**
     * Row and label views are assigned in initView, registered in addListener, and told apart by
     * id in onBaseClick.
     */
    private RelativeLayout rl_modify_account;

    private RelativeLayout rl_modify_pwd;

    private RelativeLayout rl_exit_login;

    private RelativeLayout rl_spread;

    private SimpleDraweeView iv_head_img;

    private TextView tv_user_name;

    private TextView tv_company_name;

    private TextView tv_work_time;

    /**
     * File that the crop step writes to and the upload step sends; it is set in the gallery or
     * camera result case and read when the crop result arrives.
     */
    private File tempFile;
    //头像的Uri
    private Uri uri;

    /**
     * Request codes tell the three startActivityForResult calls apart in onActivityResult.
     */
    private static final int PHOTO_REQUEST_CAMERA = 101;
    private static final int PHOTO_REQUEST_GALLERY = 102;
    private static final int PHOTO_REQUEST_CUT = 103;
    /**
     * Used as a Handler message code after a successful upload, not as a request code.
     */
    private static final int UPLOAD_FINISH_SUCCESS = 104;

    //图片名字
    private String PHOTO_FILE_NAME = "";
    //头像保存路径
    private String path = "";

    /**
     * Created once in onCreateView and reused; it is shown before each network call and dismissed
     * in both the success and error callbacks.
     */
    private CustomProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is set before initView, because initView looks up views from it; initData and
        // addListener then use the fields that initView assigned.
        setFragmentContentView(R.layout.fragment_mine);
        progressDialog = CustomProgressDialog.createDialog(getContext());
        initView();
        initData();
        addListener();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void initView() {
        rl_modify_account = (RelativeLayout) findViewById(R.id.rl_modify_account);
        rl_modify_pwd = (RelativeLayout) findViewById(R.id.rl_modify_pwd);
        rl_exit_login = (RelativeLayout) findViewById(R.id.rl_exit_login);
        rl_spread = (RelativeLayout) findViewById(R.id.rl_spread);
        iv_head_img = (SimpleDraweeView) findViewById(R.id.iv_head_img);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        tv_company_name = (TextView) findViewById(R.id.tv_company_name);
        tv_work_time = (TextView) findViewById(R.id.tv_work_time);
    }

    /**
     * Fills the header from values held in Setting, with no network call; an empty portrait falls
     * back to the default head image in showCircleImage.
     */
    private void initData() {
        showCircleImage(Setting.getPortrait());
        tv_user_name.setText(Setting.getName());
        tv_company_name.setText(Setting.getCompanyName());
        tv_work_time.setText(Setting.getWorkTime());
    }

    private void addListener() {
        setOnClick(tv_user_name);
        setOnClick(rl_modify_account);
        setOnClick(rl_modify_pwd);
        setOnClick(rl_exit_login);
        setOnClick(rl_spread);
        setOnClick(iv_head_img);
    }

    @Override
    public void onBaseClick(View v) {
        super.onBaseClick(v);
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_head_img:
                //修改头像dialog.
                showChoicePhotoDialog();
                break;
            case R.id.tv_user_name:
                //点击修改用户名.
                final UpdateUserNameDialog dialog = new UpdateUserNameDialog(getFragment());
                final EditText nameEditText = (EditText) dialog.getEditText();
                nameEditText.setText(tv_user_name.getText().toString());
                dialog.setOnPositiveClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String userName = nameEditText.getText().toString();
                        // An empty input keeps the dialog open and shows a hint. TextUtils.isEmpty
                        // checks only length, so a name of only spaces is still sent.
                        if (TextUtils.isEmpty(userName)) {
                            CustomHintDialog.showCustomHintDialog(getFragment(), "用户名不能为空");
                        } else {
                            dialog.dismiss();
                            // The progress dialog stays up until updateUserName gets either
                            // callback.
                            progressDialog.show();
                            updateUserName(userName);
                        }
                    }
                });
                dialog.setOnNegativeClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            case R.id.rl_modify_account:
                //修改账户
                intent = new Intent(getFragment(), ModifyAccountActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_modify_pwd:
                //修改密码
                intent = new Intent(getFragment(), ModifyPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_spread:
                //点击推广
                intent = new Intent(getFragment(), SpreadActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_exit_login:
                //退出登录
                ExitDialog.confirmDialog(getFragment(), "确定要退出吗?", R.mipmap.exit_dialog_img, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Preferences are cleared first, so the login screen started next finds no
                        // saved account; push is then stopped and the app is closed through
                        // AppManager.
                        dialog.dismiss();
                        //清空账户保存的信息
                        Setting.cleanAllPreference();
                        Intent exitIntent = new Intent(getFragment(), LoginActivity.class);
                        startActivity(exitIntent);
                        PushUtil.stopPush();//停止推送
                        AppManager.getAppManager().exitApp(getFragment());
                    }
                });
                break;
        }
    }

    /**
     * 显示更改头像dialog.
     */
    private void showChoicePhotoDialog() {
        // The gallery and camera buttons launch their picker and then dismiss; the positive button
        // only closes the dialog.
        final ChoicePhotoDialog dialog = new ChoicePhotoDialog(getFragment());
        dialog.setFromGalleryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gallery();
                dialog.dismiss();
            }
        });
        dialog.setFromCameraClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                camera();
                dialog.dismiss();
            }
        });
        dialog.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 从相册选照片
     */
    public void gallery() {
        // The picked image comes back as a content Uri in data.getData(), handled under
        // PHOTO_REQUEST_GALLERY.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        //打开相册,选择图片
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }

    /**
     * 调用摄像头拍照
     */
    public void camera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //指定照片保存的路径
        path = getSavePath();
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        PHOTO_FILE_NAME = System.currentTimeMillis() + ".png";
        // The output location is added only when external storage is mounted; otherwise the
        // capture Intent carries no EXTRA_OUTPUT.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(file, PHOTO_FILE_NAME)));
        }
        //拍照
        startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i(TAG, "----onActivityResult()---" + tempFile);
        // Any result other than RESULT_OK, such as a cancel, is ignored and the shared fields keep
        // their old values.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PHOTO_REQUEST_GALLERY:
                    //从相册选择照片,裁剪照片
                    if (data != null) {
                        LogUtil.i(TAG, "----PHOTO_REQUEST_GALLERY---102");
                        // The picked image is cropped into a new timestamped file in the save
                        // directory, so the source image in the gallery is not written over.
                        path = getSavePath();
                        File file = new File(path);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        PHOTO_FILE_NAME = System.currentTimeMillis() + ".png";
                        tempFile = new File(file, PHOTO_FILE_NAME);
                        uri = data.getData();
                        crop(uri, Uri.fromFile(tempFile));
                    }
                    break;
                case PHOTO_REQUEST_CAMERA:
                    //通过照相产生的，返回照片
                    LogUtil.i(TAG, "----PHOTO_REQUEST_GALLERY---101");
                    // This case relies on path and PHOTO_FILE_NAME set by camera() before launch.
                    // Passing null to crop makes the crop write back over that same photo, which
                    // tempFile already points to.
                    tempFile = new File(path, PHOTO_FILE_NAME);
                    uri = Uri.fromFile(tempFile);
                    crop(uri, null);
                    break;
                case PHOTO_REQUEST_CUT:
                    // tempFile is the file the crop was told to write, so the upload sends the
                    // cropped 256x256 image.
                    if (data != null) {
                        LogUtil.i(TAG, "----PHOTO_REQUEST_CUT---" + tempFile);
                        progressDialog.show();
                        uploadHeadImage(tempFile);
                    }
                    break;
            }
        }
    }

    /**
     * 裁剪照片
     *
     * @param outPutUri 输出路径（为空时输出到原文件）
     */
    private void crop(Uri uri, Uri outPutUri) {
        // Uses the "com.android.camera.action.CROP" action. The extras ask for a 1:1 crop scaled
        // to 256 by 256 pixels and saved as PNG. Since "return-data" is false, the image is
        // expected in the EXTRA_OUTPUT file rather than inside the result Intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        //同意使用剪切
        intent.putExtra("crop", "true");
        //设置裁剪的宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        //设置裁剪图片的宽高
        intent.putExtra("outputX", 256);
        intent.putExtra("outputY", 256);
        if (outPutUri == null) {
            //输出的文件为原文件
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        } else {
            //输出的为新文件
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
        }
        //输出的格式
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        //不启用人脸识别
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", false);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * 上传头像
     */
    private void uploadHeadImage(final File headFile) {
        // Sends a multipart body with the stored phone number and the image file; the response is
        // parsed as a LoginModel, the same shape the name update uses.
        RequestParams requestParams = new RequestParams(Constants.UPLOAD_IMAGE);
        requestParams.addBodyParameter("telphone", Setting.getTelphone());
        requestParams.addBodyParameter("image", headFile);
        HttpUtil.httpPost(requestParams, new HttpUtil.HttpCallBack<String>() {
            @Override
            public void onSuccess(String json) {
                progressDialog.dismiss();
                // An empty response only dismisses the progress dialog and shows nothing.
                if (!TextUtils.isEmpty(json)) {
                    LoginModel loginModel = GsonTools.changeJsonToBean(json, LoginModel.class);
                    if (Constants.SUCCESS_CODE.equals(loginModel.getCode())) {
                        LogUtil.i(TAG, "头像上传成功:" + json);
                        // Setting and the image are updated only when the result carries a
                        // non-empty portrait URL; a success code without one changes nothing.
                        if (loginModel.getResult() != null && !TextUtils.isEmpty(loginModel.getResult().getPortrait())) {
                            //头像更新成功
                            Setting.setPortrait(loginModel.getResult().getPortrait());
                            LogUtil.i(TAG, "新上传的头像为:" + loginModel.getResult().getPortrait());
                            Message msg = Message.obtain();
                            msg.what = UPLOAD_FINISH_SUCCESS;
                            msg.obj = loginModel.getResult().getPortrait();
                            // The image is refreshed one second later through the handler, not
                            // directly in this callback.
                            handler.sendMessageDelayed(msg, 1000);
                        }
                    } else {
                        LogUtil.i(TAG, "头像上传失败:" + json);
                        // On a failure code the server's own message is shown in a hint dialog.
                        CustomHintDialog.showCustomHintDialog(getFragment(), loginModel.getMsg());
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                progressDialog.dismiss();
                LogUtil.i(TAG, "头像上传失败:" + ex.getMessage());
                CustomHintDialog.showCustomHintDialog(getFragment(), "头像上传失败");
            }
        });
    }

    /**
     * The handler is bound to the looper of the thread that creates the fragment, and it does not
     * check msg.what. It evicts the new URL from Fresco's memory and disk caches before setting
     * it, so a URL the server reuses is fetched fresh and not served from cache.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String imgUrl = (String) msg.obj;
            LogUtil.i(TAG, Setting.getPortrait());
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            imagePipeline.evictFromMemoryCache(Uri.parse(imgUrl));
            imagePipeline.evictFromDiskCache(Uri.parse(imgUrl));
            iv_head_img.setImageURI(Uri.parse(imgUrl));
        }
    };

    /**
     * 异步显示圆形图片
     */
    private void showCircleImage(String imgUrl) {
        // When the URL is non-empty, the entries for the portrait stored in Setting are evicted
        // and then imgUrl is loaded; when it is empty or null, the bundled default image is shown.
        // From initData both are the same URL.
        if (!TextUtils.isEmpty(imgUrl)) {
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            //从内存中删除
            imagePipeline.evictFromMemoryCache(Uri.parse(Setting.getPortrait()));
            //从磁盘中删除
            imagePipeline.evictFromDiskCache(Uri.parse(Setting.getPortrait()));
            Uri imageUri = Uri.parse(imgUrl);
            iv_head_img.setImageURI(imageUri);
        } else {
            iv_head_img.setImageResource(R.mipmap.default_head_img);
        }
    }

    /**
     * 获取路径
     */
    private String getSavePath() {
        // Returns only the directory path; callers create it with mkdirs before writing into it.
        String path;
        // Files go in "repairphoto" under external storage when it is mounted, otherwise under the
        // app's own files directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/repairphoto";
        } else {
            path = getFragment().getFilesDir().getAbsolutePath() + "/repairphoto";
        }
        return path;
    }

    /**
     * 更新用户名
     */
    private void updateUserName(String userName) {
        // The label and Setting change only after a success code that comes with a non-null
        // result. Failure codes, a null parse result and network errors are only logged, so the
        // user sees just the progress dialog closing.
        RequestParams requestParams = new RequestParams(Constants.UPDATE_NAME);
        requestParams.addBodyParameter("telphone", Setting.getTelphone());
        requestParams.addBodyParameter("name", userName);
        HttpUtil.httpPost(requestParams, new HttpUtil.HttpCallBack<String>() {
            @Override
            public void onSuccess(String json) {
                progressDialog.dismiss();
                LoginModel loginModel = GsonTools.changeJsonToBean(json, LoginModel.class);
                if (loginModel != null) {
                    if (Constants.SUCCESS_CODE.equals(loginModel.getCode())) {
                        LogUtil.i(TAG, "用户名修改成功:" + json);
                        UserInfoModel userInfoModel = loginModel.getResult();
                        if (userInfoModel != null) {
                            Setting.setName(userInfoModel.getName());
                            // The label shows the name returned by the server, not the text typed
                            // into the dialog.
                            tv_user_name.setText(userInfoModel.getName());
                        }
                    } else {
                        LogUtil.i(TAG, "用户名修改失败:" + json);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                progressDialog.dismiss();
                LogUtil.i(TAG, "用户名修改失败:" + ex.getMessage());
            }
        });
    }
}
