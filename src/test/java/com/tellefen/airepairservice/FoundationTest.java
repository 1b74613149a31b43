package com.tellefen.airepairservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.tellefen.airepairservice.adapter.CommonAdapter;
import com.tellefen.airepairservice.entity.BackResultModel;
import com.tellefen.airepairservice.entity.LoginModel;
import com.tellefen.airepairservice.model.ViewHolderModel;
import com.tellefen.airepairservice.ui.activity.ModifyAccountActivity;
import com.tellefen.airepairservice.ui.activity.ModifyPasswordActivity;
import com.tellefen.airepairservice.util.FileUtil;
import com.tellefen.airepairservice.util.GsonTools;
import com.tellefen.airepairservice.util.HttpUtil;
import com.tellefen.airepairservice.util.MD5;
import com.tellefen.airepairservice.util.MeasureHeight;
import com.tellefen.airepairservice.util.NumberUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.xutils.http.RequestParams;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The rules the screens rest on: amounts, file names, JSON, passwords, the activity stack, list heights, HTTP. */
@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    @Test
    public void plainRules() {
        // 金额按显示的十进制数四舍五入到两位
        assertEquals(2.68f, NumberUtil.round2Float(2.675f), 0f);
        assertEquals(37.5f, NumberUtil.round2Float(12.5f * 3), 0f);
        assertEquals(0.3f, NumberUtil.round2Float(0.1f + 0.2f), 0f);
        // 删除照片时发送的文件名
        assertEquals("a1.jpg", FileUtil.getFileNameByUrl("http://127.0.0.1:8089/files/a1.jpg"));
        assertEquals("b.png", FileUtil.getFileNameByUrl("/sdcard/DCIM/b.png"));
        // 调用者用null判断解析失败
        assertNull(GsonTools.changeJsonToBean("<html>502</html>", BackResultModel.class));
        assertEquals("200", GsonTools.changeJsonToBean("{\"code\":\"200\",\"msg\":\"ok\"}", BackResultModel.class).getCode());
        // 服务器保存的是小写十六进制MD5
        assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5.getMD5Code("123456"));
    }

    @Test
    public void exitAppFinishesTheStackOnly() {
        Activity password = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        Activity account = Robolectric.buildActivity(ModifyAccountActivity.class).setup().get();
        AppManager.getAppManager().exitApp(account);
        assertTrue(password.isFinishing() && account.isFinishing());
        // 进程还在，刚启动的登录界面才能显示
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void listInScrollViewGetsAllRows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScrollView scrollView = new ScrollView(activity);
        LinearLayout column = new LinearLayout(activity);
        ListView listView = new ListView(activity);
        column.addView(listView);
        scrollView.addView(column);
        activity.setContentView(scrollView);
        listView.setAdapter(new CommonAdapter<String>(activity, Arrays.asList("a", "b", "c", "d", "e"),
                android.R.layout.simple_list_item_1) {
            @Override
            public void convert(ViewHolderModel helper, String item, int position) {
                helper.setText(android.R.id.text1, item);
            }
        });
        int height = MeasureHeight.getListViewHeight(listView);
        scrollView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        scrollView.layout(0, 0, 480, 2000);
        assertEquals(height, listView.getHeight());
        assertEquals(5, listView.getChildCount());
    }

    @Test
    public void httpPostDeliversAnswerUploadOrError() throws Exception {
        AppTestSupport.startBackend();
        RequestParams login = new RequestParams(Constants.LOGIN);
        login.addBodyParameter("telphone", "13800000001");
        login.addBodyParameter("password", MD5.getMD5Code("123456"));
        // 带File的参数以multipart上传，服务器收到的是文件
        File image = File.createTempFile("head", ".jpg");
        Files.write(image.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        RequestParams upload = new RequestParams(Constants.UPLOAD_IMAGE);
        upload.addBodyParameter("telphone", "13800000001");
        upload.addBodyParameter("image", image);
        final Object[] answers = post(login, upload, new RequestParams(Constants.LOGIN.replace("login", "nosuchpath")));
        AppTestSupport.idleUntil(() -> answers[0] != null && answers[1] != null && answers[2] != null);
        assertEquals("张伟", GsonTools.changeJsonToBean((String) answers[0], LoginModel.class).getResult().getName());
        assertTrue(GsonTools.changeJsonToBean((String) answers[1], LoginModel.class).getResult().getPortrait().startsWith("http"));
        assertTrue(answers[2] instanceof Throwable);
    }

    private static Object[] post(RequestParams... requests) {
        final Object[] answers = new Object[requests.length];
        for (int i = 0; i < requests.length; i++) {
            final int n = i;
            HttpUtil.httpPost(requests[i], new HttpUtil.HttpCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    answers[n] = result;
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    answers[n] = ex;
                }
            });
        }
        return answers;
    }
}
