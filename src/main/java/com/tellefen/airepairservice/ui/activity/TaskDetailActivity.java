/*
 * Shows one repair work order fetched from the server and lets the technician act on it according
 * to its status. onCreate reads the task id and list type from the Intent, binds views, starts
 * queryTaskDetail and wires the top bar and its popup menu. The detail response goes through a
 * Handler into taskModel and setUI, which picks the status text, the buttons and the sections to
 * show. Button clicks confirm through a dialog and call updateTaskStatus, which sets a list
 * fragment's static refresh flag and may reopen this screen or open BalanceActivity. A separate
 * request uploads an estimated service time, and the deadline it returns drives a countdown shown
 * in tv_spent_time.
 */
package com.tellefen.airepairservice.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tellefen.airepairservice.AppManager;
import com.tellefen.airepairservice.Constants;
import com.tellefen.airepairservice.R;
import com.tellefen.airepairservice.Setting;
import com.tellefen.airepairservice.adapter.CommonAdapter;
import com.tellefen.airepairservice.base.BaseActivity;
import com.tellefen.airepairservice.entity.BackResultModel;
import com.tellefen.airepairservice.entity.OtherPriceModel;
import com.tellefen.airepairservice.entity.PartNormModel;
import com.tellefen.airepairservice.entity.PictureModel;
import com.tellefen.airepairservice.entity.RepairPriceDetailModel;
import com.tellefen.airepairservice.entity.ServiceNormModel;
import com.tellefen.airepairservice.entity.TaskDetailModel;
import com.tellefen.airepairservice.entity.TaskModel;
import com.tellefen.airepairservice.entity.TaskRemindModel;
import com.tellefen.airepairservice.model.ViewHolderModel;
import com.tellefen.airepairservice.ui.fragment.task.AcceptFragment;
import com.tellefen.airepairservice.ui.fragment.task.CheckedFragment;
import com.tellefen.airepairservice.ui.fragment.task.JieSuanFragment;
import com.tellefen.airepairservice.ui.fragment.task.ServiceFragment;
import com.tellefen.airepairservice.ui.fragment.task.UndoneFragment;
import com.tellefen.airepairservice.util.BaiduMapUtil;
import com.tellefen.airepairservice.util.ClickUtils;
import com.tellefen.airepairservice.util.CountSpentTimeHelper;
import com.tellefen.airepairservice.util.GsonTools;
import com.tellefen.airepairservice.util.HttpUtil;
import com.tellefen.airepairservice.util.LogUtil;
import com.tellefen.airepairservice.util.MeasureHeight;
import com.tellefen.airepairservice.util.ScreenUtil;
import com.tellefen.airepairservice.util.SelectTimePopupWindow;
import com.tellefen.airepairservice.util.ToastUtil;
import com.tellefen.airepairservice.view.CustomProgressDialog;
import com.tellefen.airepairservice.view.ExitDialog;
import com.tellefen.airepairservice.widget.TopBarTitle;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Screen for a single work order; taskModel, deadTime and countDownTimer are the state that the
 * network callbacks, setUI and the click handlers share.
 */
public class TaskDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message code the detail callback sends to handler so the parsed model is applied through
     * handleMessage.
     */
    private static final int QUERY_TASK_DETAIL_SUCCESS = 10001;
    /**
     * Created and shown in onCreate and shown again before most requests; every success and error
     * callback dismisses it.
     */
    private CustomProgressDialog progressDialog;

    public static final String TAG = "TaskDetailActivity";

    //菜单
    private PopupWindow popWindow;

    private TopBarTitle tbt;
    private TextView tv_task_id;
    private TextView tv_create_name;
    private TextView tv_execute_name;
    private TextView tv_create_time;
    private TextView tv_task_status;
    private TextView tv_client_name;
    private TextView tv_client_tel;
    private TextView tv_client_phone;
    private TextView tv_client_address;
    private TextView tv_device;
    private TextView tv_problem;
    private TextView tv_book_time;

    private TextView tv_spent_time;

    private ImageView iv_edit_spent_time;

    private TextView tv_repair_remark;
    private TextView tv_repair_money;

    private LinearLayout ll_client_tel;
    private LinearLayout ll_spent_time;

    private LinearLayout ll_repair_info;
    private ListView lv_service_price_list;
    private ListView lv_part_price_list;
    private ListView lv_other_price_list;

    private Button btn_submit;
    private Button btn_cancel;

    /**
     * Latest order from the server, set only in handleMessage; it stays null until the first
     * detail query succeeds, which is why the click handlers check it before use.
     */
    private TaskModel taskModel;

    // 图片
    private ImageOptions options;
    private LinearLayout ll_task_img_set;

    private LayoutInflater mInflater;

    /**
     * At most one countdown is kept; it is cancelled before being replaced in showDelaySpentTime
     * and again in onDestroy.
     */
    private CountSpentTimeHelper countDownTimer;

    /**
     * Deadline as a numeric string of seconds, since showDelaySpentTime multiplies it by 1000
     * before comparing with System.currentTimeMillis; it comes from the detail response or from
     * the spent-time upload.
     */
    private String deadTime = null;

    /**
     * These three lists are filled only by setRepairInfo from the first charge entry; the submit
     * and status-change paths build their own local copies.
     */
    private List<ServiceNormModel.ServiceDetailModel> serviceDetailList = null;
    private List<PartNormModel.PartDetailModel> partDetailList = null;
    private List<OtherPriceModel> otherList = null;

    //当前工单的ID
    private String taskId;

    /**
     * Name of the list fragment that opened this screen; updateTaskStatus compares it with
     * "acceptFragment", "undoneFragment", "serviceFragment" and "checkedFragment" to choose which
     * fragment refresh flag to set.
     */
    private String taskType;

    /**
     * Public static so other screens can request a reload; onResume checks it, clears it and
     * queries the detail again.
     */
    public static boolean isRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras are read before any request, because queryTaskDetail, the remark screen and
        // submitSpentTime all use taskId.
        taskId = getIntent().getStringExtra("taskId");
        taskType = getIntent().getStringExtra("taskType");

        setContentView(R.layout.task_accept_detail);

        // The dialog is shown before initData starts the detail query, and that query's callbacks
        // dismiss it.
        progressDialog = CustomProgressDialog.createDialog(this);
        progressDialog.show();

        mInflater = LayoutInflater.from(this);
        options = HttpUtil.getImageOptions2(false, 0);

        // initView must come before initData and addListener because the listeners and the later
        // setUI call write to the bound views.
        initView();

        initData();

        addListener();

        // The left button closes this screen and the right button opens the action menu built in
        // setRightBack.
        tbt.setLeft(true);
        tbt.setRight(true);
        tbt.setTitleText("任务详情");
        tbt.setLeftDrawable(getResources().getDrawable(R.mipmap.back_left));
        tbt.setRightDrawable(getResources().getDrawable(R.mipmap.task_menu));
        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
                finish();
            }

            @Override
            public void setRightBack() {
                // The menu view and its PopupWindow are inflated again on every press of the right
                // button, so each press gets fresh listeners bound to the current popWindow.
                View view = LayoutInflater.from(TaskDetailActivity.this).inflate(R.layout.task_accept_detail_menu, null);
                popWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                popWindow.setFocusable(true);
                popWindow.setOutsideTouchable(true);
                // 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
                popWindow.setBackgroundDrawable(new BitmapDrawable());

                int xpos = 0;
                int ypos = 0;

                // getLocationOnScreen fills x and y of the top bar; these are used as drop-down
                // offsets moved by fixed amounts, so a bar at screen position (0, 50) gives
                // offsets (-145, 10) from the right button.
                int[] location = new int[2];
                tbt.getLocationOnScreen(location);

                xpos = location[0];
                ypos = location[1];


                popWindow.showAsDropDown(tbt.getRightButton(), xpos - 145, ypos - 40);

                TextView tv_write_remark = (TextView) view.findViewById(R.id.tv_write_remark);
                tv_write_remark.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popWindow.dismiss();

                        // The remark screen only receives the task id.
                        Intent intent=new Intent(TaskDetailActivity.this,RemarkActivity.class);
                        intent.putExtra("taskId",taskId);
                        startActivity(intent);
                    }
                });
                TextView apply_close = (TextView) view.findViewById(R.id.tv_apply_close);
                apply_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //申请关闭
                        ExitDialog.confirmDialog(TaskDetailActivity.this, "确定要申请关闭工单吗?", R.mipmap.close_dialog_img, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // If the detail has not loaded yet, confirming does nothing;
                                // otherwise the status SQGB code is sent without showing the
                                // progress dialog first.
                                if (null != taskModel) {
                                    // 申请关闭
                                    updateTaskStatus(taskModel.getId(),Constants.TaskStatus.SQGB.getStatusCode());
                                }
                            }
                        });

                        // The popup closes as soon as the confirm dialog is opened, so the dialog
                        // outlives it.
                        popWindow.dismiss();
                    }
                });
            }
        });

    }

    /**
     * Binds every widget used later; each id must exist in the task_accept_detail layout or
     * findViewById returns null and later calls fail.
     */
    private void initView() {
        tbt = (TopBarTitle) this.findViewById(R.id.tbt);
        tv_task_id = (TextView) this.findViewById(R.id.tv_task_id);
        tv_create_name = (TextView) this.findViewById(R.id.tv_create_name);
        tv_execute_name = (TextView) this.findViewById(R.id.tv_execute_name);
        tv_create_time = (TextView) this.findViewById(R.id.tv_create_time);
        tv_task_status = (TextView) this.findViewById(R.id.tv_task_status);
        tv_client_name = (TextView) this.findViewById(R.id.tv_client_name);
        tv_client_tel = (TextView) this.findViewById(R.id.tv_client_tel);
        tv_client_phone = (TextView) this.findViewById(R.id.tv_client_phone);
        tv_client_address = (TextView) this.findViewById(R.id.tv_client_address);
        tv_device = (TextView) this.findViewById(R.id.tv_device);
        tv_problem = (TextView) this.findViewById(R.id.tv_problem);
        tv_book_time = (TextView) this.findViewById(R.id.tv_book_time);

        tv_spent_time = (TextView) this.findViewById(R.id.tv_spent_time);

        iv_edit_spent_time = (ImageView) this.findViewById(R.id.iv_edit_spent_time);

        tv_repair_remark = (TextView) this.findViewById(R.id.tv_repair_remark);
        tv_repair_money = (TextView) this.findViewById(R.id.tv_repair_money);

        ll_client_tel = (LinearLayout) this.findViewById(R.id.ll_client_tel);
        ll_spent_time = (LinearLayout) this.findViewById(R.id.ll_spent_time);

        ll_repair_info = (LinearLayout) this.findViewById(R.id.ll_repair_info);

        lv_service_price_list = (ListView) this.findViewById(R.id.lv_service_price_list);
        lv_part_price_list = (ListView) this.findViewById(R.id.lv_part_price_list);
        lv_other_price_list = (ListView) this.findViewById(R.id.lv_other_price_list);

        btn_submit = (Button) this.findViewById(R.id.btn_submit);
        btn_cancel = (Button) this.findViewById(R.id.btn_cancel);

        ll_task_img_set = (LinearLayout) findViewById(R.id.ll_task_img_set);
    }

    private void initData() {
        // Only starts the asynchronous detail request; the screen is filled later in
        // handleMessage.
        queryTaskDetail(taskId);
    }

    private void addListener() {

        // All these views send clicks to this activity's onClick, which dispatches by view id.
        tv_client_tel.setOnClickListener(this);
        tv_client_phone.setOnClickListener(this);
        tv_client_address.setOnClickListener(this);

        btn_submit.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);

        iv_edit_spent_time.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_client_tel:
                // Each of the three contact actions is skipped when ClickUtils.isFastClick returns
                // true, so a rapid second tap does not start a second call or map.
                if (!ClickUtils.isFastClick()) {
                    callCustomer(tv_client_tel.getText().toString());
                }
                break;
            case R.id.tv_client_phone:
                if (!ClickUtils.isFastClick()) {
                    callCustomer(tv_client_phone.getText().toString());
                }

                break;
            case R.id.tv_client_address:
                if (!ClickUtils.isFastClick()) {
                    // The displayed address text is passed as is to BaiduMapUtil, so an unloaded
                    // screen passes the layout's default text.
                    BaiduMapUtil.showLocationMap(TaskDetailActivity.this, tv_client_address.getText().toString());
                }
                break;

            case R.id.iv_edit_spent_time:
                // The time picker opens only when the order is in the WWC status; in every other
                // status or before the detail loads, the icon does nothing.
                if(null != taskModel && Constants.TaskStatus.WWC.getStatusCode().equals(taskModel.getStatus())) {
                    SelectTimePopupWindow timePopupWindow = new SelectTimePopupWindow(TaskDetailActivity.this);
                    timePopupWindow.setBackgroundDrawable(new BitmapDrawable());
                    timePopupWindow.setFocusable(true);
                    timePopupWindow.setOutsideTouchable(true);
                    //设置背景变暗
                    WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                    layoutParams.alpha = 0.5f;
                    getWindow().setAttributes(layoutParams);
                    // The picker slides up at the bottom of the root layout ll_task_detail_root.
                    timePopupWindow.showAtLocation((View) findViewById(R.id.ll_task_detail_root), Gravity.BOTTOM, 0, 0);
                    //添加底部窗口关闭事件 ， 恢复不透明度
                    timePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        public void onDismiss() {
                            WindowManager.LayoutParams wlp = getWindow().getAttributes();
                            wlp.alpha = 1.0f;
                            getWindow().setAttributes(wlp);
                        }
                    });
                    timePopupWindow.setSelectTimeCallbackListener(new SelectTimePopupWindow.SelectTimeCallbackListener() {
                        @Override
                        public void sureSelectTime(String hour, String minute) {
                            // The picker may report a null part, in which case nothing is shown or
                            // uploaded.
                            if (null != hour && null != minute) {

                                // Parses the two-digit hour. For example, "03" gives 3 and
                                // "12" gives 12. A non-numeric hour makes parseInt throw.
                                int nHour = Integer.parseInt(hour);
                                int nMinute = 0;
                                if ("0".equals(minute.charAt(0))) {
                                    nMinute = 0;
                                } else {
                                    nMinute = Integer.parseInt(minute);
                                }
                                LogUtil.i(TAG, "小时:" + nHour + ",分钟:" + nMinute);

                                // 将时间上传到服务器,并在工单详情中设置预估时间和倒计时
                                int spentMinutes = nHour * 60 + nMinute;
                                tv_spent_time.setText(spentMinutes + "分钟");

                                //上传数据
                                progressDialog.show();
                                // The total goes to the server as a decimal string together with
                                // the logged-in user's id and this task's id.
                                submitSpentTime("" + spentMinutes, Setting.getId(), taskId);
                            }

                        }
                    });
                }
                break;
            case R.id.btn_submit:
                // The meaning of the submit button depends on the current status: DJS accepts, WWC
                // marks the service done, and YFW or YJS open the settlement screen; in other
                // statuses setUI hides the button.
                if (null != taskModel) {

                    if (Constants.TaskStatus.DJS.getStatusCode().equals(taskModel.getStatus())) {
                        // 确认接受订单
                        ExitDialog.confirmDialog(this, "确定接受任务?", R.mipmap.assign_dialog_img, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                dialog.dismiss();
                                progressDialog.show();
                                //确认接单,修改工单状态为待接单-> 服务中
                                updateTaskStatus(taskModel.getId(), Constants.TaskStatus.WWC.getStatusCode());
                            }
                        });

                    } else if (Constants.TaskStatus.WWC.getStatusCode().equals(taskModel.getStatus())) {

                        // 服务完成
                        ExitDialog.confirmDialog(this, "确定服务完成?", R.mipmap.assign_dialog_img, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                dialog.dismiss();
                                progressDialog.show();
                                // 服务完成
                                updateTaskStatus(taskModel.getId(), Constants.TaskStatus.YFW.getStatusCode());
                            }
                        });

                    } else if (Constants.TaskStatus.YFW.getStatusCode().equals(taskModel.getStatus())
                            ||Constants.TaskStatus.YJS.getStatusCode().equals(taskModel.getStatus())) {

                        // 进入结算页面
                        Intent intent = new Intent(TaskDetailActivity.this, BalanceActivity.class);
                        intent.putExtra("taskId", taskModel.getId());
                        intent.putExtra("summary", taskModel.getSummary());
                        intent.putExtra("charge", taskModel.getCharge());
                        intent.putExtra("pictureModel", taskModel.getPicture());
                        intent.putExtra("taskStatus", taskModel.getStatus());
                        // The body text joins client name and device with a dash, e.g. "A" and "B"
                        // give "A-B"; without a detail it is an empty string.
                        if(null != taskModel.getDetail()) {
                            intent.putExtra("body", taskModel.getDetail().getClient_name() + "-" + taskModel.getDetail().getDevice());
                        } else {
                            intent.putExtra("body", "");
                        }
                        intent.putExtra("out_trade_no", taskModel.getList_no());

                        ArrayList<ServiceNormModel.ServiceDetailModel> serviceList = null;
                        ArrayList<PartNormModel.PartDetailModel> partList = null;
                        ArrayList<OtherPriceModel> otherList = null;

                        // Only the first charge entry is used; when charge_list is null or empty
                        // the three lists stay null and null extras are put.
                        List<RepairPriceDetailModel> list = taskModel.getCharge_list();
                        if (list != null && list.size() > 0) {
                            RepairPriceDetailModel repairPriceDetailModel = list.get(0);
                            serviceList = (ArrayList<ServiceNormModel.ServiceDetailModel>) repairPriceDetailModel.getLabor();
                            partList = (ArrayList<PartNormModel.PartDetailModel>) repairPriceDetailModel.getDevice();
                            otherList = (ArrayList<OtherPriceModel>) repairPriceDetailModel.getOther();
                        }
                        intent.putParcelableArrayListExtra("serviceDetailList", serviceList);
                        intent.putParcelableArrayListExtra("partDetailList", partList);
                        intent.putParcelableArrayListExtra("otherList", otherList);

                        startActivity(intent);
                    }
                }
                break;
            case R.id.btn_cancel:

                // 拒绝接单
                ExitDialog.confirmDialog(this, "请通知派单人员尽快改派他人,以免客户着急", R.mipmap.assign_dialog_img, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        dialog.dismiss();

                        if (null != taskModel) {
                            progressDialog.show();
                            // 已拒绝
                            updateTaskStatus(taskModel.getId(), Constants.TaskStatus.YJJ.getStatusCode());
                        }
                    }
                });

                break;
        }

    }

    /**
     * 通话功能
     *
     * @param number 电话号码
     */
    public void callCustomer(String number) {
        // The SIM state is checked first; only SIM_STATE_ABSENT shows a toast, and any other state
        // starts the call intent.
        TelephonyManager mTelephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        int state = mTelephonyManager.getSimState();

        //检测当前SIM卡状态
        if (TelephonyManager.SIM_STATE_ABSENT == state) {
            //SIM卡不存在
            ToastUtil.textToast(this, "无法获取SIM卡");
        } else {
            // ACTION_CALL dials directly instead of opening the dialer, which on Android requires
            // the CALL_PHONE permission.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
            startActivity(intent);
        }
    }

    /**
     * 修改工单状态
     */
    private void updateTaskStatus(final String taskId, final String status) {
        // Posts the order id, user id, company id and new status code to MODIFY_TASK_STATUS; the
        // outcome is handled only in these callbacks.
        RequestParams params = new RequestParams(Constants.MODIFY_TASK_STATUS);
        params.addBodyParameter("list_id", taskId);
        params.addBodyParameter("user_id", Setting.getId());
        params.addBodyParameter("company_id", Setting.getCompanyId());
        params.addBodyParameter("status", status);
        HttpUtil.httpPost(params, new HttpUtil.HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                // The dialog is dismissed before parsing, so it also closes when the response is
                // empty or cannot be parsed, cases that show no toast.
                progressDialog.dismiss();
                LogUtil.i(TAG, "工单状态修改:" + result);
                if (!TextUtils.isEmpty(result)) {
                    BackResultModel model = GsonTools.changeJsonToBean(result, BackResultModel.class);
                    if (model != null) {
                        if (Constants.SUCCESS_CODE.equals(model.getCode())) {

                            LogUtil.i(TAG, "工单状态修改成功:" + result);
                            ToastUtil.textToast(TaskDetailActivity.this, "工单状态修改成功");
                            // 通知派单页面刷新
                            if(null != taskType) {
                                if("acceptFragment".equals(taskType)) {
                                    AcceptFragment.isRefresh = true;
                                } else if("undoneFragment".equals(taskType)) {
                                    UndoneFragment.isRefresh = true;
                                } else if("serviceFragment".equals(taskType)) {
                                    ServiceFragment.isRefresh = true;
                                } else if("checkedFragment".equals(taskType)) {
                                    CheckedFragment.isRefresh = true;
                                }
                            }

                            // After any successful change both buttons are hidden so the same
                            // change cannot be sent twice from this screen.
                            btn_submit.setVisibility(View.INVISIBLE);
                            btn_cancel.setVisibility(View.INVISIBLE);

                            // After accepting, a new instance of this screen is started as an
                            // "undoneFragment" task and the current one is finished, so the new
                            // one queries the updated order.
                            if(status.equals(Constants.TaskStatus.WWC.getStatusCode())) {
                                Intent intent = new Intent(TaskDetailActivity.this, TaskDetailActivity.class);
                                intent.putExtra("taskId", taskId);
                                intent.putExtra("taskType", "undoneFragment");
                                startActivity(intent);
                                AppManager.getAppManager().finishActivity(TaskDetailActivity.this.getCurrentActivity());
                            } else if(status.equals(Constants.TaskStatus.YFW.getStatusCode()) && null != taskModel) {
                                Intent intent = new Intent(TaskDetailActivity.this, BalanceActivity.class);
                                intent.putExtra("taskId", taskModel.getId());
                                intent.putExtra("summary", taskModel.getSummary());
                                intent.putExtra("charge", taskModel.getCharge());
                                intent.putExtra("pictureModel", taskModel.getPicture());
                                // The YFW code is passed instead of taskModel.getStatus(), since
                                // taskModel still holds the status read before this change.
                                intent.putExtra("taskStatus", Constants.TaskStatus.YFW.getStatusCode());
                                if(null != taskModel.getDetail()) {
                                    intent.putExtra("body", taskModel.getDetail().getClient_name() + "-" + taskModel.getDetail().getDevice());
                                } else {
                                    intent.putExtra("body", "");
                                }
                                intent.putExtra("out_trade_no", taskModel.getList_no());

                                ArrayList<ServiceNormModel.ServiceDetailModel> serviceList = null;
                                ArrayList<PartNormModel.PartDetailModel> partList = null;
                                ArrayList<OtherPriceModel> otherList = null;

                                // As in the submit handler, only the first charge entry supplies
                                // the three lists, which stay null when there is none.
                                List<RepairPriceDetailModel> list = taskModel.getCharge_list();
                                if (list != null && list.size() > 0) {
                                    RepairPriceDetailModel repairPriceDetailModel = list.get(0);
                                    serviceList = (ArrayList<ServiceNormModel.ServiceDetailModel>) repairPriceDetailModel.getLabor();
                                    partList = (ArrayList<PartNormModel.PartDetailModel>) repairPriceDetailModel.getDevice();
                                    otherList = (ArrayList<OtherPriceModel>) repairPriceDetailModel.getOther();
                                }
                                intent.putParcelableArrayListExtra("serviceDetailList", serviceList);
                                intent.putParcelableArrayListExtra("partDetailList", partList);
                                intent.putParcelableArrayListExtra("otherList", otherList);

                                startActivity(intent);
                                // This screen is finished after the settlement screen starts, so
                                // going back does not return to the old status.
                                AppManager.getAppManager().finishActivity(TaskDetailActivity.this.getCurrentActivity());
                            }

                        } else {
                            LogUtil.i(TAG, "工单状态修改失败:" + result);
                            ToastUtil.textToast(TaskDetailActivity.this, "工单状态修改失败");
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                progressDialog.dismiss();
                LogUtil.i(TAG, "工单状态修改失败:" + ex.getMessage());
                ToastUtil.textToast(TaskDetailActivity.this, "工单状态修改失败");
            }
        });
    }

    /**
     * 查询工单详情
     */
    private void queryTaskDetail(String taskId) {

        // Posts the order id and the logged-in user id to TASK_DETAIL; a success passes the parsed
        // model to handler.
        RequestParams params = new RequestParams(Constants.TASK_DETAIL);
        params.addBodyParameter("list_id", taskId);
        params.addBodyParameter("user_id", Setting.getId());
        HttpUtil.httpPost(params, new HttpUtil.HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                progressDialog.dismiss();
                if (!TextUtils.isEmpty(result)) {
                    TaskRemindModel model = GsonTools.changeJsonToBean(result, TaskRemindModel.class);
                    if (model != null) {
                        if (Constants.SUCCESS_CODE.equals(model.getCode())) {
                            LogUtil.i(TAG, "工单详情查询成功:" + result);
                            // The model travels in a Bundle as a Parcelable, so TaskRemindModel
                            // must implement Parcelable for putParcelable to accept it.
                            Message msg = Message.obtain();
                            msg.what = QUERY_TASK_DETAIL_SUCCESS;
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("taskModel", model);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        } else {
                            // A non-success code only logs, leaving the screen with the layout's
                            // default texts and taskModel unchanged.
                            LogUtil.i(TAG, "工单详情查询失败:" + result);
                        }
                    }

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                progressDialog.dismiss();
                LogUtil.i(TAG, "工单详情查询失败:" + ex.getMessage());
            }
        });
    }

    /**
     * Runs on the thread that created it, the main thread here, so setUI updates views from there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case QUERY_TASK_DETAIL_SUCCESS:
                    TaskRemindModel model = msg.getData().getParcelable("taskModel");
                    if (null != model) {
                        // taskModel is set before setUI so the click handlers see the same order
                        // that is displayed.
                        taskModel = model.getResult();
                        setUI(model.getResult());
                    }
                    break;
            }
        }
    };

    /**
     * 设置界面信息
     *
     * @param model
     */
    private void setUI(TaskModel model) {

        // A null model leaves every view unchanged.
        if (null != model) {
            tv_task_id.setText(model.getList_no());
            tv_create_name.setText(model.getCreator());
            tv_execute_name.setText(Setting.getName());
            tv_create_time.setText(model.getCreate_time());
            // The deadline is stored before showDelaySpentTime because that method reads deadTime
            // to start or clear the countdown.
            deadTime = model.getDeadline();
            showDelaySpentTime();

            // Status decides the layout: DJS and WWC show both buttons, YFW and YJS show only the
            // settlement button, YJS to YGB show repair info, and WQR, CWR, YSH, YGB and YJJ show
            // no buttons.
            if (Constants.TaskStatus.DJS.getStatusCode().equals(model.getStatus())) {

                tv_task_status.setText(Constants.TaskStatus.DJS.getStatusText());

                ll_repair_info.setVisibility(View.GONE);

                btn_submit.setVisibility(View.VISIBLE);
                btn_cancel.setVisibility(View.VISIBLE);
                btn_submit.setText("接受任务");
                btn_cancel.setText("拒绝任务");
                ll_spent_time.setVisibility(View.GONE);

            } else if (Constants.TaskStatus.WWC.getStatusCode().equals(model.getStatus())) {

                tv_task_status.setText(Constants.TaskStatus.WWC.getStatusText());

                ll_repair_info.setVisibility(View.GONE);

                btn_submit.setVisibility(View.VISIBLE);
                btn_cancel.setVisibility(View.VISIBLE);
                btn_submit.setText("服务完成");
                btn_cancel.setText("取消服务");
                ll_spent_time.setVisibility(View.VISIBLE);
                // In the WWC status the spent-time row is visible and its text is reset to zero
                // minutes here.
                tv_spent_time.setText("0分钟");

            } else if (Constants.TaskStatus.YFW.getStatusCode().equals(model.getStatus())) {
                tv_task_status.setText(Constants.TaskStatus.YFW.getStatusText());

                ll_repair_info.setVisibility(View.GONE);

                btn_submit.setVisibility(View.VISIBLE);
                btn_cancel.setVisibility(View.GONE);
                btn_submit.setText("进入结算页面");
                ll_spent_time.setVisibility(View.GONE);

            } else if (Constants.TaskStatus.YJS.getStatusCode().equals(model.getStatus())) {
                tv_task_status.setText(Constants.TaskStatus.YJS.getStatusText());

                ll_repair_info.setVisibility(View.VISIBLE);

                btn_submit.setVisibility(View.VISIBLE);
                btn_cancel.setVisibility(View.GONE);
                btn_submit.setText("进入结算页面");
                ll_spent_time.setVisibility(View.GONE);
                setRepairInfo(model);
            } else if (Constants.TaskStatus.WQR.getStatusCode().equals(model.getStatus())) {
                tv_task_status.setText(Constants.TaskStatus.WQR.getStatusText());

                ll_repair_info.setVisibility(View.VISIBLE);

                btn_submit.setVisibility(View.GONE);
                btn_cancel.setVisibility(View.GONE);
                ll_spent_time.setVisibility(View.GONE);
                setRepairInfo(model);
            } else if (Constants.TaskStatus.CWR.getStatusCode().equals(model.getStatus())) {
                tv_task_status.setText(Constants.TaskStatus.CWR.getStatusText());

                ll_repair_info.setVisibility(View.VISIBLE);

                btn_submit.setVisibility(View.GONE);
                btn_cancel.setVisibility(View.GONE);
                ll_spent_time.setVisibility(View.GONE);
                setRepairInfo(model);
            } else if (Constants.TaskStatus.YSH.getStatusCode().equals(model.getStatus())) {
                tv_task_status.setText(Constants.TaskStatus.YSH.getStatusText());

                ll_repair_info.setVisibility(View.VISIBLE);

                btn_submit.setVisibility(View.GONE);
                btn_cancel.setVisibility(View.GONE);
                ll_spent_time.setVisibility(View.GONE);
                setRepairInfo(model);
            } else if (Constants.TaskStatus.YGB.getStatusCode().equals(model.getStatus())) {
                tv_task_status.setText(Constants.TaskStatus.YGB.getStatusText());

                ll_repair_info.setVisibility(View.VISIBLE);

                btn_submit.setVisibility(View.GONE);
                btn_cancel.setVisibility(View.GONE);
                ll_spent_time.setVisibility(View.GONE);
                setRepairInfo(model);
            } else if (Constants.TaskStatus.YJJ.getStatusCode().equals(model.getStatus())) {
                tv_task_status.setText(Constants.TaskStatus.YJJ.getStatusText());

                ll_repair_info.setVisibility(View.GONE);

                btn_submit.setVisibility(View.GONE);
                btn_cancel.setVisibility(View.GONE);
                ll_spent_time.setVisibility(View.GONE);
                // In the YJJ status the repair section is hidden, yet setRepairInfo still fills
                // its views.
                setRepairInfo(model);
            } else {
                // For an unknown status only the buttons are hidden; the status text and the other
                // sections keep whatever they showed before.
                btn_submit.setVisibility(View.GONE);
                btn_cancel.setVisibility(View.GONE);
            }

            // Client fields are filled only when the detail is present; the booking time comes
            // from the order itself but is set inside the same check.
            TaskDetailModel taskDetailModel = model.getDetail();
            if (null != taskDetailModel) {
                tv_client_name.setText(taskDetailModel.getClient_name());
                // The landline row is hidden when the number is empty, so the call action there is
                // reachable only when there is a number.
                if (TextUtils.isEmpty(taskDetailModel.getClient_tel())) {
                    ll_client_tel.setVisibility(View.GONE);
                } else {
                    ll_client_tel.setVisibility(View.VISIBLE);
                    tv_client_tel.setText(taskDetailModel.getClient_tel());
                }
                tv_client_phone.setText(taskDetailModel.getClient_phone());
                tv_client_address.setText(taskDetailModel.getClient_address());
                tv_device.setText(taskDetailModel.getDevice());
                tv_problem.setText(taskDetailModel.getProblem());
                tv_book_time.setText(model.getBook_time());
            }

        }
    }

    /**
     * 设置维修信息
     *
     * @param model
     */
    private void setRepairInfo(TaskModel model) {

        // Fills the summary and charge, rebuilds the picture strip and sets adapters for the three
        // price lists.
        tv_repair_remark.setText(model.getSummary());
        tv_repair_money.setText(model.getCharge());

        PictureModel pictureModel = model.getPicture();
        if (null != pictureModel) {
            // Old images are removed first so a reload after onResume does not add the same
            // pictures twice.
            ll_task_img_set.removeAllViews();

            // Each picture is a square of one third of the screen width minus 80 pixels, using
            // integer division: a 1080 pixel screen gives (1080 - 80) / 3 = 333.
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams((ScreenUtil.getWidth(TaskDetailActivity.this) - 80) / 3, (ScreenUtil.getWidth(TaskDetailActivity.this) - 80) / 3);
            llp.setMargins(10, 0, 5, 0);

            // Up to ten picture paths, pic0 to pic9, are tried in order; empty ones are skipped
            // inside addRepairPicture.
            addRepairPicture(llp, pictureModel.getPic0());
            addRepairPicture(llp, pictureModel.getPic1());
            addRepairPicture(llp, pictureModel.getPic2());
            addRepairPicture(llp, pictureModel.getPic3());

            addRepairPicture(llp, pictureModel.getPic4());
            addRepairPicture(llp, pictureModel.getPic5());
            addRepairPicture(llp, pictureModel.getPic6());
            addRepairPicture(llp, pictureModel.getPic7());

            addRepairPicture(llp, pictureModel.getPic8());
            addRepairPicture(llp, pictureModel.getPic9());

        }

        List<RepairPriceDetailModel> list = model.getCharge_list();
        // Only the first charge entry is shown; an empty list leaves all three ListViews as they
        // were.
        if (list != null && list.size() > 0) {
            RepairPriceDetailModel repairPriceDetailModel = list.get(0);
            if (null != repairPriceDetailModel) {
                serviceDetailList = repairPriceDetailModel.getLabor();
                partDetailList = repairPriceDetailModel.getDevice();
                otherList = repairPriceDetailModel.getOther();

                // 服务
                if (serviceDetailList != null && serviceDetailList.size() > 0) {
                    CommonAdapter<ServiceNormModel.ServiceDetailModel> serviceAdapter = new CommonAdapter<ServiceNormModel.ServiceDetailModel>(this, serviceDetailList, R.layout.service_price_list_item_two) {
                        @Override
                        public void convert(ViewHolderModel helper, ServiceNormModel.ServiceDetailModel item, int position) {

                            helper.setText(R.id.tv_service_type, item.getName());
                            helper.setText(R.id.tv_service_spec, item.getSpec());
                            helper.setText(R.id.tv_service_each_price, "" + item.getPrice());
                            helper.setText(R.id.tv_service_each_count, "" + item.getCount());
                            helper.setText(R.id.tv_service_each_unit, "" + item.getUnit());
                            // The multiplication is evaluated before the string concatenation, so
                            // price 50 and count 2 give "共100元".
                            helper.setText(R.id.tv_service_all_price, "共" + item.getPrice() * item.getCount() + "元");
                        }
                    };
                    lv_service_price_list.setAdapter(serviceAdapter);
                    // Called after setAdapter so the list's new rows are present when the height
                    // is measured.
                    MeasureHeight.getListViewHeight(lv_service_price_list);


                }

                // 配件
                if (partDetailList != null && partDetailList.size() > 0) {
                    // Parts use the same row scheme as services, with the line total price times
                    // count.
                    CommonAdapter<PartNormModel.PartDetailModel> partAdapter = new CommonAdapter<PartNormModel.PartDetailModel>(this, partDetailList, R.layout.part_price_list_item_two) {
                        @Override
                        public void convert(ViewHolderModel helper, PartNormModel.PartDetailModel item, int position) {
                            helper.setText(R.id.tv_part_type, item.getName());
                            helper.setText(R.id.tv_part_spec, item.getSpec());
                            helper.setText(R.id.tv_part_each_price, "" + item.getPrice());
                            helper.setText(R.id.tv_part_each_count, "" + item.getCount());
                            helper.setText(R.id.tv_part_each_unit, "" + item.getUnit());
                            helper.setText(R.id.tv_part_all_price, "共" + item.getPrice() * item.getCount() + "元");
                        }
                    };
                    lv_part_price_list.setAdapter(partAdapter);
                    MeasureHeight.getListViewHeight(lv_part_price_list);
                }

                // 其他
                if (otherList != null && otherList.size() > 0) {
                    // Other charges have only a description and a single price, with no count or
                    // unit.
                    CommonAdapter<OtherPriceModel> otherAdapter = new CommonAdapter<OtherPriceModel>(this,
                            otherList, R.layout.other_price_list_item_two) {
                        @Override
                        public void convert(ViewHolderModel helper, OtherPriceModel item, int position) {
                            helper.setText(R.id.tv_other_desc, item.getInfo());
                            helper.setText(R.id.tv_other_price, "共" + item.getPrice() + "元");
                        }
                    };
                    lv_other_price_list.setAdapter(otherAdapter);
                    // If any of the three lists is empty, its ListView keeps the adapter from a
                    // previous call.
                    MeasureHeight.getListViewHeight(lv_other_price_list);
                }
            }
        }
    }

    /**
     * 服务中上传预估服务时间
     */
    private void submitSpentTime(String time, String userId, String taskId) {
        // Posts the minutes, user id and order id to DEAD_LINE; on success the server's result
        // becomes the new deadline.
        RequestParams params = new RequestParams(Constants.DEAD_LINE);
        params.addBodyParameter("time", time);
        params.addBodyParameter("user_id", userId);
        params.addBodyParameter("list_id", taskId);
        HttpUtil.httpPost(params, new HttpUtil.HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                progressDialog.dismiss();
                if (!TextUtils.isEmpty(result)) {
                    BackResultModel model = GsonTools.changeJsonToBean(result, BackResultModel.class);
                    if (model != null) {
                        if (Constants.SUCCESS_CODE.equals(model.getCode())) {
                            LogUtil.i(TAG, "预估时间上传成功:" + result);
                            // The returned deadline replaces deadTime and the running countdown is
                            // cancelled before showDelaySpentTime starts a new one from it.
                            deadTime = model.getResult();
                            if (null != countDownTimer) {
                                countDownTimer.cancel();
                            }
                            showDelaySpentTime();
                        } else {
                            LogUtil.i(TAG, "预估时间上传失败:" + result);

                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On error the old deadline and countdown stay, while tv_spent_time keeps the
                // total just chosen.
                progressDialog.dismiss();
                LogUtil.i(TAG, "预估时间上传失败:" + ex.getMessage());

            }
        });
    }

    /**
     * 设置预估耗时倒计时
     */
    private void showDelaySpentTime() {
        // Cancels any running countdown first so two timers never write to tv_spent_time.
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
        // An empty or null deadline stops here, leaving the countdown cancelled and the text
        // unchanged; a non-numeric value makes parseLong throw.
        if (!TextUtils.isEmpty(deadTime)) {
            long deadTimeL = Long.parseLong(deadTime);
            // The deadline in seconds is turned into milliseconds and compared with now, e.g. a
            // deadline 600 seconds from now gives 600000 ms remaining, so a countdown starts.
            if ((deadTimeL * 1000) - System.currentTimeMillis() > 0) {
                // The helper gets the text view, the text "0分钟", the remaining milliseconds and 60
                // * 100, which is 6000.
                countDownTimer = new CountSpentTimeHelper(tv_spent_time, "0分钟", (deadTimeL * 1000) - System.currentTimeMillis(), 60 * 100);
                countDownTimer.start();
            } else {
                // A deadline already reached shows zero minutes without starting a timer.
                tv_spent_time.setText("0分钟");
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops the countdown from writing to this screen's view after it is
        // destroyed.
        super.onDestroy();
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared before the new query so later resumes do not reload again unless it
        // is set once more.
        if (isRefresh) {
            // A reload triggered this way also marks ServiceFragment and JieSuanFragment for
            // refresh, regardless of taskType.
            ServiceFragment.isRefresh = true;
            JieSuanFragment.isRefresh = true;

            isRefresh = false;

            queryTaskDetail(taskId);
        }
    }

    /**
     * Adds one square image to the picture strip; all images share the same layout params, and an
     * empty or null path adds nothing.
     */
    private void addRepairPicture(final LinearLayout.LayoutParams llp, String path) {
        if (!TextUtils.isEmpty(path)) {
            ImageView imageView = new ImageView(TaskDetailActivity.this);
            imageView.setLayoutParams(llp);
            // xUtils loads the image into the view with the options built in onCreate, so the view
            // is added before the image arrives.
            x.image().bind(imageView, path, options);

            ll_task_img_set.addView(imageView);
        }
    }
}
