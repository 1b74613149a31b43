/*
 * Shows the remarks recorded for one task and lets the user add a new one. onCreate reads the task
 * id from the launching intent, shows a progress dialog and asks the server for the remark list.
 * The request's callback dismisses the dialog and binds the returned list to the ListView through
 * a CommonAdapter. Tapping the write link opens SubmitRemarkDialog, and a non-empty text is posted
 * with the task id and the current user id. Once the server confirms, dismissing the hint dialog
 * shows the progress dialog again and reloads the list; taskId is set once in onCreate and used by
 * both requests.
 */
package com.tellefen.airepairservice.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tellefen.airepairservice.Constants;
import com.tellefen.airepairservice.R;
import com.tellefen.airepairservice.Setting;
import com.tellefen.airepairservice.adapter.CommonAdapter;
import com.tellefen.airepairservice.base.BaseActivity;
import com.tellefen.airepairservice.entity.BackResultModel;
import com.tellefen.airepairservice.entity.RemarkListModel;
import com.tellefen.airepairservice.entity.RemarkModel;
import com.tellefen.airepairservice.model.ViewHolderModel;
import com.tellefen.airepairservice.util.GsonTools;
import com.tellefen.airepairservice.util.HttpUtil;
import com.tellefen.airepairservice.util.LogUtil;
import com.tellefen.airepairservice.view.CustomHintDialog;
import com.tellefen.airepairservice.view.CustomProgressDialog;
import com.tellefen.airepairservice.view.SubmitRemarkDialog;
import com.tellefen.airepairservice.widget.TopBarTitle;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * Description:备注页,显示备注并输入备注提交.
 */
public class RemarkActivity extends BaseActivity {
    private static final String TAG = "RemarkActivity";
    private static final int QUERY_REMARK_LIST_SUCCESS = 1001;
    private CustomProgressDialog progressDialog;
    private TopBarTitle tbt;
    private TextView writeRemark;
    private ListView remarkListView;
    /**
     * Replaced rather than appended to on each successful load; a null result from the server
     * becomes an empty list, so the adapter never receives null.
     */
    private List<RemarkModel> remarkList;
    private CommonAdapter<RemarkModel> adapter;
    /**
     * Stays null if the launching intent carries no "taskId" extra.
     */
    private String taskId = null;
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case QUERY_REMARK_LIST_SUCCESS:
                    Bundle bundle = msg.getData();
                    RemarkListModel remarkListModel = bundle.getParcelable("remarkListModel");
                    if (remarkListModel != null) {
                        remarkList = remarkListModel.getResult();
                        if (remarkList == null) {
                            remarkList = new ArrayList<>();
                        }
                        LogUtil.i(TAG, "remarkList size=" + remarkList.size());
                        adapter = new CommonAdapter<RemarkModel>(RemarkActivity.this, remarkList, R.layout.remark_item) {
                            @Override
                            public void convert(ViewHolderModel helper, RemarkModel item, int position) {
                                helper.setText(R.id.tv_remark_author, item.getUsername());
                                helper.setText(R.id.tv_remark_time, item.getCreate_time());
                                helper.setText(R.id.tv_remark_text, item.getRemark());
                            }
                        };
                        remarkListView.setAdapter(adapter);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.remark);
        // The dialog is shown before the first query starts because that query's callbacks dismiss
        // it on both success and error.
        progressDialog = CustomProgressDialog.createDialog(this);
        progressDialog.show();
        // taskId must be read before initData, since initData starts the query that sends it.
        taskId = getIntent().getStringExtra("taskId");
        initView();
        initData();
        addListener();
        tbt.setLeft(true);
        tbt.setRight(false);
        tbt.setTitleText("备注");
        tbt.setLeftDrawable(getResources().getDrawable(R.mipmap.back_left));
        // Only the left back action does anything; the right button is hidden and its callback is
        // empty.
        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
                RemarkActivity.this.finish();
            }

            @Override
            public void setRightBack() {

            }
        });
    }

    private void initView() {
        tbt = (TopBarTitle) findViewById(R.id.tbt);
        writeRemark = (TextView) findViewById(R.id.tv_write);
        remarkListView = (ListView) findViewById(R.id.lv_remark);
    }

    private void initData() {
        queryRemarkList(taskId);
    }

    private void addListener() {
        writeRemark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWriteRemarkDialog();
            }
        });
    }

    /**
     * Builds a SubmitRemarkDialog whose positive button validates and submits the text and whose
     * negative button only closes it.
     */
    private void showWriteRemarkDialog() {
        final SubmitRemarkDialog dialog = new SubmitRemarkDialog(this);
        final EditText editText = (EditText) dialog.getEditText();
        dialog.setOnPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String remark = editText.getText().toString();
                // Only an empty string is rejected, so whitespace-only text is submitted; on
                // rejection the dialog stays open so the text can be corrected.
                if (TextUtils.isEmpty(remark)) {
                    CustomHintDialog.showCustomHintDialog(RemarkActivity.this, "备注不能为空");
                } else {
                    // The dialog closes before the request starts, and the author id comes from
                    // Setting.getId().
                    dialog.dismiss();
                    insertRemark(taskId, Setting.getId(), remark);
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
    }

    /**
     * 查询备注
     *
     * @param taskId
     */
    private void queryRemarkList(final String taskId) {
        // Posts the task id as list_id; on a success code the adapter is rebuilt from the
        // response, and any other code shows the server's msg.
        RequestParams requestParams = new RequestParams(Constants.INSERT_TASK_REMARK);
        requestParams.addBodyParameter("list_id", taskId);
        HttpUtil.httpPost(requestParams, new HttpUtil.HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                // Dismissed first in both callbacks, so the spinner clears even when the body is
                // empty or cannot be parsed; those two cases show nothing else.
                progressDialog.dismiss();
                if (!TextUtils.isEmpty(result)) {
                    RemarkListModel remarkListModel = GsonTools.changeJsonToBean(result, RemarkListModel.class);
                    if (remarkListModel != null) {
                        // A code other than Constants.SUCCESS_CODE leaves the list already on
                        // screen unchanged.
                        if (Constants.SUCCESS_CODE.equals(remarkListModel.getCode())) {
                            remarkList = remarkListModel.getResult();
                            if (remarkList == null) {
                                remarkList = new ArrayList<>();
                            }
                            // A new adapter is built and set on each load, so the view always
                            // shows exactly the latest server list.
                            adapter = new CommonAdapter<RemarkModel>(RemarkActivity.this, remarkList, R.layout.remark_item) {
                                @Override
                                public void convert(ViewHolderModel helper, RemarkModel item, int position) {
                                    helper.setText(R.id.tv_remark_author, item.getUsername());
                                    helper.setText(R.id.tv_remark_time, item.getCreate_time());
                                    helper.setText(R.id.tv_remark_text, item.getRemark());
                                }
                            };
                            remarkListView.setAdapter(adapter);
                        } else {
                            LogUtil.i(TAG, "备注列表获取失败:" + result);
                            CustomHintDialog.showCustomHintDialog(RemarkActivity.this, remarkListModel.getMsg());
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                progressDialog.dismiss();
                LogUtil.i(TAG, "备注列表获取失败:" + ex.getMessage());
                CustomHintDialog.showCustomHintDialog(RemarkActivity.this, "备注列表获取失败");
            }
        });
    }

    /**
     * 备注提交
     *
     * @param taskId
     * @param userId
     * @param remark
     */
    private void insertRemark(final String taskId, String userId, String remark) {
        // Posts list_id, user_id and remark; no progress dialog is opened while this request runs.
        RequestParams requestParams = new RequestParams(Constants.INSERT_TASK_REMARK);
        requestParams.addBodyParameter("list_id", taskId);
        requestParams.addBodyParameter("user_id", userId);
        requestParams.addBodyParameter("remark", remark);
        HttpUtil.httpPost(requestParams, new HttpUtil.HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    BackResultModel backResultModel = GsonTools.changeJsonToBean(result, BackResultModel.class);
                    if (backResultModel != null) {
                        // On success the list is reloaded only after the user acknowledges the
                        // server's message in the hint dialog.
                        if (Constants.SUCCESS_CODE.equals(backResultModel.getCode())) {
                            LogUtil.i(TAG, "备注提交成功:" + result);
                            CustomHintDialog.showCustomHintDialog(RemarkActivity.this, backResultModel.getMsg(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // 再次查询备注列表
                                    progressDialog.show();
                                    queryRemarkList(taskId);
                                }
                            });
                        } else {
                            LogUtil.i(TAG, "备注提交失败:" + result);
                            CustomHintDialog.showCustomHintDialog(RemarkActivity.this, backResultModel.getMsg());
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or request failures are logged with the exception message and reported
                // with a fixed hint; the list is not reloaded.
                LogUtil.i(TAG, "备注提交失败:" + ex.getMessage());
                CustomHintDialog.showCustomHintDialog(RemarkActivity.this, "备注提交失败");
            }
        });
    }
}
