/*
 * Hosts the main screen. On creation it starts the location service if it is not among the running
 * services, adds the main fragment on a fresh start, shows a dialog for push data carried in the
 * launch intent, and asks the server for version info. When the server returns a version, a dialog
 * offers the update. Accepting it downloads an APK to a timestamped file while a notification
 * shows progress, then hands the file to the package installer. The static mainActivity field
 * points at the live instance and is cleared only by that same instance.
 */
package com.tellefen.airepairservice.ui.activity;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.KeyEvent;

import cn.jpush.android.api.JPushInterface;

import com.tellefen.airepairservice.AiRepairApplication;
import com.tellefen.airepairservice.Constants;
import com.tellefen.airepairservice.R;
import com.tellefen.airepairservice.base.BaseFragment;
import com.tellefen.airepairservice.base.BaseFragmentActivity;
import com.tellefen.airepairservice.entity.JpushModel;
import com.tellefen.airepairservice.entity.UpdateInfoModel;
import com.tellefen.airepairservice.entity.VersionModel;
import com.tellefen.airepairservice.service.LocationService;
import com.tellefen.airepairservice.ui.fragment.MainFragment;
import com.tellefen.airepairservice.util.GsonTools;
import com.tellefen.airepairservice.util.HttpUtil;
import com.tellefen.airepairservice.util.LogUtil;
import com.tellefen.airepairservice.util.ToastUtil;
import com.tellefen.airepairservice.util.VersionUtil;
import com.tellefen.airepairservice.view.ReceiveTaskDialog;
import com.tellefen.airepairservice.view.UpdateVersionDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class MainActivity extends BaseFragmentActivity
        implements BaseFragment.OnFragmentInteractionListener {
    /**
     * Action string that MessageReceiver compares against each incoming intent's action.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.tellefen.airepairservice.MESSAGE_RECEIVED_ACTION";
    /**
     * Static handle to the most recently created instance; assigned at the end of onCreate and
     * cleared in onDestroy.
     */
    public static MainActivity mainActivity = null;

    private Fragment fg;
    private Bundle bundle;
    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long mExitTime;
    private String TAG = "MainActivity";

    /**
     * Created only when the user accepts an update; the download callbacks below share it and the
     * builder to post and cancel the progress notification.
     */
    private NotificationManager manager = null;
    private NotificationCompat.Builder builder = null;

    /**
     * Pair of callbacks that mirror the top bar's left and right actions.
     */
    public interface OnKeyDownHomeFragment {
        public void setLeftBack();

        public void setRightBack();
    }

    private OnKeyDownHomeFragment onKeyDownHomeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Looks the service up by its fully qualified class name among running services, so a
        // second start is issued only when no match is found.
        if (isServiceWork(AiRepairApplication.getInstance(), "com.tellefen.airepairservice.service.LocationService")) {
            //服务已经启动过了，开始执行服务
            LogUtil.i(TAG, "------LocationService 服务已启动----");
        } else {
            //服务未启动
            LogUtil.i(TAG, "------LocationService 服务未启动----");
            Intent LocationIntent = new Intent(AiRepairApplication.getInstance(), LocationService.class);
            startService(LocationIntent);
        }

        Intent intent = getIntent();
        // The JPush extra and alert keys are read from these launch extras below; when the
        // activity is started without extras, no dialog is shown.
        bundle = intent.getExtras();

        // On recreation the fragment manager restores the existing MainFragment, so adding one
        // again would stack a second copy in the container.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            MainFragment main = new MainFragment();
            fragmentTransaction.add(R.id.container, main).commit();
        }

        if (bundle != null) {
            final String extrasStr = bundle.getString(JPushInterface.EXTRA_EXTRA);
            String message = bundle.getString(JPushInterface.EXTRA_ALERT);
            // 没有附加字段(或其中没有工单id)的推送只显示消息
            if (extrasStr == null || !extrasStr.contains("id")) {
                ReceiveTaskDialog.showReceiveTaskDialog(this, message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing the stored extras after the dialog is handled means the push
                        // data is not reused.
                        bundle = null;
                        dialog.dismiss();
                    }
                });
            } else {
                // If parsing yields null, no dialog is shown at all for this push.
                final JpushModel jpushModel = GsonTools.changeJsonToBean(extrasStr, JpushModel.class);
                if (jpushModel != null) {
                    ReceiveTaskDialog.showReceiveTaskDialog(this, message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            bundle = null;
                            dialog.dismiss();
                            // Opens the task detail screen with the pushed task id and the
                            // "acceptFragment" type.
                            Intent intent = new Intent(MainActivity.this, TaskDetailActivity.class);
                            intent.putExtra("taskId", jpushModel.getId());
                            intent.putExtra("taskType", "acceptFragment");
                            startActivity(intent);
                        }
                    });
                }
            }
        }
        mainActivity = this;
        // The installed version code is sent so the server can decide whether a newer version
        // exists.
        queryVersionInfo(VersionUtil.getVersionCode(MainActivity.this));
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: mExitTime 0, press at 10,000 ms gives a gap over 2000, so the toast shows
            // and 10,000 is stored; a press at 11,500 gives 1,500 and finishes. Both branches
            // return true, consuming the back key.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                ToastUtil.textToast(getApplicationContext(), "再按一次退出程序");
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An older instance being destroyed after a newer one has assigned itself must not clear
        // the newer reference.
        if (mainActivity == this) {
            mainActivity = null;
        }
    }

    /**
     * 获取版本信息
     */
    private void queryVersionInfo(String versionCode) {
        // Posts the device info from VersionUtil, phonetype "1" and the current version code.
        RequestParams params = new RequestParams(Constants.GET_VERSION_INFO);
        params.addBodyParameter("sn", VersionUtil.getDeviceInfo(MainActivity.this));
        params.addBodyParameter("phonetype", "1");
        params.addBodyParameter("versionCode", versionCode);
        HttpUtil.httpPost(params, new HttpUtil.HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    final UpdateInfoModel updateInfoModel = GsonTools.changeJsonToBean(result, UpdateInfoModel.class);
                    // An update dialog appears only when the code equals SUCCESS_CODE and a
                    // version model is present; empty replies, other codes and network errors show
                    // nothing.
                    if (updateInfoModel != null && Constants.SUCCESS_CODE.equals(updateInfoModel.getCode())) {
                        LogUtil.i(TAG, "应用程序版本信息获取成功:" + result);
                        final VersionModel versionModel = updateInfoModel.getResult();
                        if (versionModel != null) {
                            UpdateVersionDialog.showUpdateVersionDialog(MainActivity.this, "更新版本:" + versionModel.getVersion(), versionModel.getUpdateDescription(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 下载地址
                                    LogUtil.i("下载地址", versionModel.getDownloadURL());
                                    dialog.dismiss();
                                    LogUtil.i(TAG, "下载更新:");

                                    // 构建对象
                                    manager = (NotificationManager) AiRepairApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                                    builder = new NotificationCompat.Builder(MainActivity.this);
                                    // 设置标题
                                    builder.setContentTitle("下载中...");
                                    // 设置ICON
                                    builder.setSmallIcon(R.mipmap.logo);
                                    // The download URL comes from the server's version model.
                                    RequestParams params = new RequestParams(versionModel.getDownloadURL());
                                    HttpUtil.downloadFile(params, getAppUpdateSavePath(), new Callback.ProgressCallback<File>() {
                                        @Override
                                        public void onStarted() {

                                        }

                                        @Override
                                        public void onLoading(long total, long current, boolean isDownloading) {
                                            // The division is done in double so the ratio is not
                                            // truncated: current 2,500,000 of total 10,000,000
                                            // gives 0.25, shown as 25%.
                                            builder.setContentText("下载了"
                                                    + (int) (((double)current / total) * 100) + "%");
                                            // Both values are cast to int and divided by 100,
                                            // keeping their ratio: 10,000,000 and 2,500,000 become
                                            // max 100,000 and progress 25,000.
                                            builder.setProgress((int) total / 100, (int) current / 100, false);
                                            // Reusing one notification id makes each progress
                                            // update replace the previous one, and cancel with the
                                            // same id removes it.
                                            manager.notify(12581, builder.build());
                                        }

                                        @Override
                                        public void onWaiting() {

                                        }

                                        @Override
                                        public void onSuccess(File result) {
                                            LogUtil.i(TAG, "最新版本下载成功！");
                                            builder.setContentText("下载成功");
                                            manager.cancel(12581);
                                            // The progress notification is removed before the
                                            // installer is launched with the downloaded file.
                                            installApk(result);
                                        }

                                        @Override
                                        public void onError(Throwable ex, boolean isOnCallback) {
                                            builder.setContentText("下载失败");
                                            manager.cancel(12581);
                                            LogUtil.i(TAG, "最新版本下载失败！");
                                        }

                                        @Override
                                        public void onCancelled(Callback.CancelledException cex) {

                                        }

                                        @Override
                                        public void onFinished() {

                                        }
                                    });
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }
        });
    }

    /**
     * app defaut download path
     *
     * @return
     */
    private String getAppUpdateSavePath() {
        // Uses the external storage root when it is mounted, otherwise the app's private files
        // directory.
        String savePath = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            savePath = Environment.getExternalStorageDirectory().getPath();
        } else {
            savePath = getFilesDir().getPath();
        }
        // The name ends with a timestamp to the second (yyyyMMddHHmmss), so downloads started in
        // different seconds get different files.
        return savePath + File.separator + "aiRepairService_" + sdf.format(new Date()) + ".apk";
    }

    /***
     * methods: 安装apk
     *
     * @param file
     */
    protected void installApk(File file) {
        // ACTION_VIEW with the APK MIME type lets the system package installer open the file
        // through a file Uri.
        Intent intent = new Intent();
        // 执行动作
        intent.setAction(Intent.ACTION_VIEW);
        // 执行的数据类型
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * 判断service是否启动
     *
     * @param serviceName
     * @return
     */
    public boolean isServiceWork(Context mContext, String serviceName) {
        boolean isWork = false;
        ActivityManager myAM = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 40 running services returned are searched; a match beyond that is not
        // seen and reports false.
        List<ActivityManager.RunningServiceInfo> myList = myAM.getRunningServices(40);
        // An empty list means the service cannot be running, so false is returned at once.
        if (myList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < myList.size(); i++) {
            String mName = myList.get(i).service.getClassName();
            if (mName.equals(serviceName)) {
                isWork = true;
                break;
            }
        }
        return isWork;
    }

    /**
     * Static nested class, so the system can create it through the public no-argument constructor
     * without an activity instance.
     */
    public static class MessageReceiver extends BroadcastReceiver {
        public MessageReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents with any other action are ignored.
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
                String extras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
            }
        }
    }
}
