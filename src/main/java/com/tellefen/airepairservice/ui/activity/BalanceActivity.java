/*
 * Runs the settlement screen for one repair task. It shows service, part and other fee lines with
 * a running total. While the task has the YFW status the worker can edit the fees and repair
 * photos; once settled they are shown read-only. onCreate loads the task, fee lists, total and
 * existing pictures from the launching intent into instance and public static fields. Then
 * initView picks the editable or read-only section, initData builds the photo strip, and
 * addListener routes taps to onClick. Saving posts the total, remark and the three lists as JSON,
 * and confirming payment posts a pay flag. Photos are compressed, uploaded one request per file,
 * and deleted by file name.
 */
package com.tellefen.airepairservice.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.tellefen.airepairservice.entity.ImgSuccessModel;
import com.tellefen.airepairservice.entity.OtherPriceModel;
import com.tellefen.airepairservice.entity.PartNormModel;
import com.tellefen.airepairservice.entity.PictureModel;
import com.tellefen.airepairservice.entity.RepairPriceDetailModel;
import com.tellefen.airepairservice.entity.ServiceNormModel;
import com.tellefen.airepairservice.model.ViewHolderModel;
import com.tellefen.airepairservice.util.ClickUtils;
import com.tellefen.airepairservice.util.FileUtil;
import com.tellefen.airepairservice.util.GsonTools;
import com.tellefen.airepairservice.util.HttpUtil;
import com.tellefen.airepairservice.util.LogUtil;
import com.tellefen.airepairservice.util.MeasureHeight;
import com.tellefen.airepairservice.util.NumberUtil;
import com.tellefen.airepairservice.util.ScreenUtil;
import com.tellefen.airepairservice.util.ToastUtil;
import com.tellefen.airepairservice.util.photo.ImagesSelectorActivity;
import com.tellefen.airepairservice.view.ChoicePhotoDialog;
import com.tellefen.airepairservice.view.CustomHintDialog;
import com.tellefen.airepairservice.view.CustomProgressDialog;
import com.tellefen.airepairservice.view.DeletePhotoPopupWindow;
import com.tellefen.airepairservice.view.DeletePriceDialog;
import com.tellefen.airepairservice.widget.TopBarTitle;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * desc:结算
 */
public class BalanceActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "BalanceActivity";
    /**
     * Request codes for startActivityForResult, which onActivityResult switches on.
     * UPLOAD_FINSH_SUCCESS is used only as a Handler message code, not as a request code.
     */
    private static final int PHOTO_REQUEST_CAMERA = 101;
    private static final int PHOTO_REQUEST_GALLERY = 102;
    private static final int PHOTO_REQUEST_CUT = 103;
    private static final int MULTI_SELECT_PHOTO = 104;
    private static final int UPLOAD_FINSH_SUCCESS = 105;
    /**
     * 金额: 数字, 最多一个小数点
     */
    private static final String AMOUNT_PATTERN = "\\d+\\.?\\d*|\\.\\d+";

    /**
     * The fee lines are static, so they outlive this instance and can be reached from other
     * classes. onCreate replaces them with the intent extras, and the back button sets them to
     * null.
     */
    public static List<ServiceNormModel.ServiceDetailModel> serviceDetailList = null;
    public static List<PartNormModel.PartDetailModel> partDetailList = null;
    public static List<OtherPriceModel> otherList = null;
    /**
     * Running total in yuan. It starts from the intent's "charge", and each add or delete changes
     * it by that line's rounded amount. The lists are never summed again, so any code that changes
     * a list must also adjust this value.
     */
    public static float sumPrice = 0;
    /**
     * When set, onResume clears the flag and rebuilds the editable service or part list from the
     * static list.
     */
    public static boolean isRefreshService = false;
    public static boolean isRefreshPart = false;
    /**
     * Static reference to the latest instance, assigned in onCreate.
     */
    public static BalanceActivity activityInstance = null;
    private TopBarTitle tbt;
    /**
     * True while the prices and photos can be edited: from initData when the status is YFW, or
     * after 修改. It decides whether a tapped photo offers deletion and whether the add-photo button
     * comes back after uploads.
     */
    private boolean isEditable = false;
    private EditText et_repair_remark;
    private ListView lv_show_service_price;
    private ListView lv_show_part_price;
    private ListView lv_show_other_price;
    private ListView lv_service_price;
    private ListView lv_part_price;
    private ListView lv_other_price;
    private Button btn_save_balance;
    private Button btn_update_balance;
    private ImageView iv_add_service_price;
    private ImageView iv_add_part_price;
    private Button btn_sure_balance;
    private LinearLayout ll_show_price;
    private LinearLayout ll_edit_price;
    private LinearLayout ll_jiesuan;
    private TextView tv_show_total_price;
    private TextView tv_total_price;
    private CommonAdapter showServiceAdapter;
    private CommonAdapter showPartAdapter;
    private CommonAdapter showOtherAdapter;
    private CommonAdapter serviceAdapter;
    private CommonAdapter partAdapter;
    private CommonAdapter otherAdapter;
    private EditText et_other_remark;
    private EditText et_other_money;
    /**
     * Holds the other-fee line built most recently from the input fields. A new object is created
     * on each add, so earlier lines in otherList are not affected.
     */
    private OtherPriceModel otherPriceModel = null;
    private EditText et_cost_money;
    private ImageOptions imageOptions;
    private ImageView iv_add_photo;
    private LinearLayout ll_img_set;
    /**
     * File written by the camera or crop step. It is uploaded when the crop result comes back.
     */
    private File tempFile;
    private PictureModel pictureModel;
    private LayoutInflater mInflater;
    private String taskId;
    private String summary;
    private String taskStatus;
    private ImageView iv_add_other;
    private ImageView iv_other_hint;
    private LinearLayout ll_other_hint;
    private LinearLayout ll_other_cost_hint;
    private ImageView iv_other_cost_hint;
    private String path = "";
    /**
     * Static timestamp file name. camera() or the gallery result sets it, and onActivityResult
     * reads it back to rebuild tempFile after the other activity returns.
     */
    private static String PHOTO_FILE_NAME = "";
    private String body;
    private String out_trade_no;
    private PopupWindow popWindow;
    private Uri uri;
    private CustomProgressDialog progressDialog;
    private DeletePhotoPopupWindow popupWindow;
    /**
     * Paths returned by the multi-image selector. The list is cleared before each launch, so the
     * selector opens with nothing preselected.
     */
    private ArrayList<String> results = new ArrayList<>();
    /**
     * Number of photos that may still be picked in one selection. It starts at 10 and drops by one
     * for each existing picture in addRepairPicture. Each successful delete adds one, and the
     * handler recomputes it from the strip after an upload batch.
     */
    private int maxPhoto = 10;
    /**
     * 本批还未结束的上传数, 最后一个结束时才放回添加按钮
     */
    private int uploadingNum = 0;
    /**
     * Created during field initialisation, so it is bound to the thread that builds the activity.
     * Upload callbacks post to it to restore the add-photo button after the last upload of a
     * batch.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPLOAD_FINSH_SUCCESS:
                    // This runs before the add button is put back, so the child count holds only
                    // photo tiles. For example, 7 photos give maxPhoto 3.
                    maxPhoto = 10 - ll_img_set.getChildCount();
                    if (isEditable) {
                        // At 10 photos the button is still added, but hidden. deletePhoto can then
                        // make it visible again without adding it twice.
                        if (ll_img_set.getChildCount() < 10) {
                            ll_img_set.addView(iv_add_photo);
                        } else {
                            ll_img_set.addView(iv_add_photo);
                            iv_add_photo.setVisibility(View.GONE);
                        }
                    }
                    break;
            }
        }
    };
    /**
     * One square size shared by every photo tile and the add button; set in initData.
     */
    private LinearLayout.LayoutParams layoutParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.balance_activity);
        serviceDetailList = new ArrayList<ServiceNormModel.ServiceDetailModel>();
        partDetailList = new ArrayList<PartNormModel.PartDetailModel>();
        otherList = new ArrayList<OtherPriceModel>();
        Intent intent = getIntent();
        taskId = intent.getStringExtra("taskId");
        summary = intent.getStringExtra("summary");
        // The "charge" extra must be a numeric string. Float.parseFloat throws
        // NullPointerException if it is missing and NumberFormatException if it is not a number.
        // The value is rounded to two decimals, for example "37.456" becomes 37.46.
        sumPrice = NumberUtil.round2Float(Float.parseFloat(intent.getStringExtra("charge")));
        pictureModel = intent.getParcelableExtra("pictureModel");
        taskStatus = intent.getStringExtra("taskStatus");
        body = intent.getStringExtra("body");
        out_trade_no = intent.getStringExtra("out_trade_no");
        // These extras replace the empty lists created above and may be null. The init and show
        // list methods replace a null list with an empty one.
        serviceDetailList = intent.getParcelableArrayListExtra("serviceDetailList");
        partDetailList = intent.getParcelableArrayListExtra("partDetailList");
        otherList = intent.getParcelableArrayListExtra("otherList");
        // The dialog stays up through initView and initData, and initData dismisses it at its end.
        progressDialog = CustomProgressDialog.createDialog(this);
        progressDialog.show();
        activityInstance = this;
        imageOptions = HttpUtil.getImageOptions2(false, 0);
        // initView must run first, because initData and addListener use the views it looks up.
        initView();
        initData();
        addListener();
        tbt.setLeft(true);
        tbt.setRight(true);
        tbt.setTitleText("结算");
        tbt.setLeftDrawable(getResources().getDrawable(R.mipmap.back_left));
        tbt.setRightDrawable(getResources().getDrawable(R.mipmap.task_menu));
        // The payment menu button appears only for a settled (YJS) task. A successful 暂存 also
        // reveals it.
        if (Constants.TaskStatus.YJS.getStatusCode().equals(taskStatus)) {
            tbt.getRightButton().setVisibility(View.VISIBLE);
        } else {
            tbt.getRightButton().setVisibility(View.INVISIBLE);
        }
        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
                // Resets the shared static state before finishing, so a later instance or screen
                // does not read stale fee lines or the old total.
                serviceDetailList = null;
                partDetailList = null;
                otherList = null;
                sumPrice = 0;
                BalanceActivity.this.finish();
            }

            @Override
            public void setRightBack() {
                View view = LayoutInflater.from(BalanceActivity.this).inflate(R.layout.pay_menu, null);
                // Focusable, with a background drawable and outside touch enabled, so a tap
                // outside dismisses the menu.
                popWindow = new PopupWindow(view,
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                popWindow.setFocusable(true);
                popWindow.setOutsideTouchable(true);
                popWindow.setBackgroundDrawable(new BitmapDrawable());
                int[] location = new int[2];
                tbt.getLocationOnScreen(location);
                int xpos = location[0];
                int ypos = location[1];
                // The offset is taken from the top bar's on-screen position minus fixed pixel
                // amounts, relative to the right button.
                popWindow.showAsDropDown(tbt.getRightButton(), xpos - 150, ypos - 40);

                TextView tv_zhifubao_pay = (TextView) view.findViewById(R.id.tv_zhifubao_pay);
                // The Alipay entry is shown and wired only when the flag equals 1; otherwise it is
                // removed from the layout.
                if (Setting.getAliPayFlag() == 1) {
                    tv_zhifubao_pay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popWindow.dismiss();
                            //支付宝支付
                            Intent intent = new Intent(BalanceActivity.this, ZhifubaoPayActivity.class);
                            intent.putExtra("body", body);
                            intent.putExtra("out_trade_no", out_trade_no);

                            // Alipay gets the total in yuan as the float's string form. For
                            // example, 12.5 yuan becomes "12.5".
                            intent.putExtra("total_fee", "" + sumPrice);
                            startActivity(intent);
                        }
                    });
                } else {
                    tv_zhifubao_pay.setVisibility(View.GONE);
                }
                TextView tv_weixin_pay = (TextView) view.findViewById(R.id.tv_weixin_pay);
                // The WeChat entry follows the same rule: wired only when its flag equals 1.
                if (Setting.getWxPayFlag() == 1) {
                    tv_weixin_pay.setVisibility(View.VISIBLE);
                    tv_weixin_pay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popWindow.dismiss();
                            //微信支付
                            Intent intent = new Intent(BalanceActivity.this, WeixinPayActivity.class);
                            intent.putExtra("body", body);
                            intent.putExtra("out_trade_no", out_trade_no);
                            intent.putExtra("product_id", taskId);
                            // WeChat gets the total in fen as an integer string, rounded to the
                            // nearest fen. For example, 12.5 yuan becomes "1250".
                            intent.putExtra("total_fee", "" + Math.round(sumPrice * 100));
                            startActivity(intent);
                        }
                    });
                } else {
                    tv_weixin_pay.setVisibility(View.GONE);
                }
            }
        });
    }

    //初始化界面
    private void initView() {
        tbt = (TopBarTitle) findViewById(R.id.tbt);
        et_repair_remark = (EditText) findViewById(R.id.et_repair_remark);
        et_other_remark = (EditText) findViewById(R.id.et_other_remark);
        et_other_money = (EditText) findViewById(R.id.et_other_money);
        et_cost_money = (EditText) findViewById(R.id.et_cost_money);
        btn_save_balance = (Button) findViewById(R.id.btn_save_balance);
        ll_show_price = (LinearLayout) findViewById(R.id.ll_show_price);
        ll_edit_price = (LinearLayout) findViewById(R.id.ll_edit_price);
        ll_jiesuan = (LinearLayout) findViewById(R.id.ll_jiesuan);
        ll_other_hint = (LinearLayout) findViewById(R.id.ll_other_hint);
        ll_other_cost_hint = (LinearLayout) findViewById(R.id.ll_other_cost_hint);
        btn_update_balance = (Button) findViewById(R.id.btn_update_balance);
        btn_sure_balance = (Button) findViewById(R.id.btn_sure_balance);
        iv_add_service_price = (ImageView) findViewById(R.id.iv_add_service_price);
        iv_add_part_price = (ImageView) findViewById(R.id.iv_add_part_price);
        iv_add_other = (ImageView) findViewById(R.id.iv_add_other);
        iv_other_hint = (ImageView) findViewById(R.id.iv_other_hint);
        iv_other_cost_hint = (ImageView) findViewById(R.id.iv_other_cost_hint);
        lv_service_price = (ListView) findViewById(R.id.lv_service_price);
        lv_part_price = (ListView) findViewById(R.id.lv_part_price);
        lv_other_price = (ListView) findViewById(R.id.lv_other_price);
        lv_show_service_price = (ListView) findViewById(R.id.lv_show_service_price);
        lv_show_part_price = (ListView) findViewById(R.id.lv_show_part_price);
        lv_show_other_price = (ListView) findViewById(R.id.lv_show_other_price);
        tv_show_total_price = (TextView) findViewById(R.id.tv_show_total_price);
        tv_total_price = (TextView) findViewById(R.id.tv_total_price);
        ll_img_set = (LinearLayout) findViewById(R.id.ll_img_set);
        mInflater = LayoutInflater.from(this);
        // YFW shows the editable section; the lists are filled later by initData. YJS shows the
        // read-only lists and total right away. Any other status leaves both sections as the
        // layout defines them.
        if (Constants.TaskStatus.YFW.getStatusCode().equals(taskStatus)) {
            ll_show_price.setVisibility(View.GONE);
            ll_edit_price.setVisibility(View.VISIBLE);
        } else if (Constants.TaskStatus.YJS.getStatusCode().equals(taskStatus)) {
            ll_show_price.setVisibility(View.VISIBLE);
            ll_edit_price.setVisibility(View.GONE);
            showServiceList();
            showPartList();
            showOtherList();
            // Shows the total as onCreate rounded it.
            tv_show_total_price.setText(sumPrice + "");
        }
    }

    private void initData() {
        // Square tiles a third of the screen width minus 80 px. For example, a 1080 px wide screen
        // gives 333 px tiles, plus 5 px left and right margins.
        layoutParams = new LinearLayout.LayoutParams((ScreenUtil.getWidth(this) - 80) / 3, (ScreenUtil.getWidth(this) - 80) / 3);
        layoutParams.setMargins(5, 0, 5, 0);
        //设置维修图片
        if (!TextUtils.isEmpty(summary)) {
            et_repair_remark.setText(summary);
        }

        // Existing pictures are added before the add button is created and attached, so the button
        // ends up last in the strip.
        if (pictureModel != null) {
            addRepairPicture(layoutParams, pictureModel.getPic0());
            addRepairPicture(layoutParams, pictureModel.getPic1());
            addRepairPicture(layoutParams, pictureModel.getPic2());
            addRepairPicture(layoutParams, pictureModel.getPic3());
            addRepairPicture(layoutParams, pictureModel.getPic4());
            addRepairPicture(layoutParams, pictureModel.getPic5());
            addRepairPicture(layoutParams, pictureModel.getPic6());
            addRepairPicture(layoutParams, pictureModel.getPic7());
            addRepairPicture(layoutParams, pictureModel.getPic8());
            addRepairPicture(layoutParams, pictureModel.getPic9());
        }
        //初始化添加图片按钮
        iv_add_photo = new ImageView(this);
        iv_add_photo.setLayoutParams(layoutParams);
        iv_add_photo.setBackgroundResource(R.mipmap.add_photo);
        iv_add_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The child count includes the add button, so fewer than 11 children means at most
                // 10 photos. With 10 photos plus the button, the count is 11 and the hint appears
                // instead.
                if (ll_img_set.getChildCount() < 11) {
                    // maxPhoto can rise above 10 through repeated deletes, so it is capped before
                    // being passed to the selector.
                    if (maxPhoto > 10) {
                        maxPhoto = 10;
                    }
                    results.clear();
                    Intent imgIntent = new Intent(BalanceActivity.this, ImagesSelectorActivity.class);
                    imgIntent.putExtra("selector_max_image_number", maxPhoto);
                    imgIntent.putExtra("selector_min_image_size", 1000000);
                    imgIntent.putExtra("selector_show_camera", true);
                    imgIntent.putStringArrayListExtra("selector_initial_selected_list", results);
                    startActivityForResult(imgIntent, MULTI_SELECT_PHOTO);
                } else {
                    CustomHintDialog.showCustomHintDialog(BalanceActivity.this, "最多只能添加10张照片");
                }
            }
        });
        // With an empty status neither branch runs: isEditable stays false and the buttons keep
        // their layout visibility.
        if (!TextUtils.isEmpty(taskStatus)) {
            if (Constants.TaskStatus.YFW.getStatusCode().equals(taskStatus)) { //已服务
                // Editable state: build the three editable lists and put the add-photo button
                // after the existing pictures.
                isEditable = true;
                btn_save_balance.setVisibility(View.VISIBLE);
                ll_jiesuan.setVisibility(View.GONE);
                //初始化服务项目、配件项目费报价列表
                initServiceList();
                initPartList();
                initOtherList();
                //可编辑时显示添加图片按钮
                ll_img_set.addView(iv_add_photo);
                et_repair_remark.setEnabled(true);
            } else { //已结算
                et_repair_remark.setEnabled(false);
                isEditable = false;
                btn_save_balance.setVisibility(View.GONE);
                ll_jiesuan.setVisibility(View.VISIBLE);
            }
        }
        //初始化完成 关闭转圈圈
        progressDialog.dismiss();

        //创建图片保存目录
        path = getSavePath();
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    //初始化服务费报价列表
    private void initServiceList() {
        // Builds a new adapter on every call; onCreate, onResume and 修改 all reach this. It binds
        // directly to serviceDetailList, so later adds and removes on that list show after
        // notifyDataSetChanged.
        if (serviceDetailList != null && serviceDetailList.size() > 0) {
            serviceAdapter = new CommonAdapter<ServiceNormModel.ServiceDetailModel>(this,
                    serviceDetailList, R.layout.service_price_list_item) {
                @Override
                public void convert(ViewHolderModel helper, ServiceNormModel.ServiceDetailModel item, int position) {
                    ImageView serviceImageView = helper.getView(R.id.iv_delete_service_price);
                    helper.setText(R.id.tv_service_type, item.getName());
                    helper.setText(R.id.tv_service_spec, item.getSpec());
                    helper.setText(R.id.tv_service_each_price, item.getPrice() + "");
                    helper.setText(R.id.tv_service_each_count, item.getCount() + "");
                    helper.setText(R.id.tv_service_each_unit, item.getUnit() + "");
                    // Line total is price times count, rounded to two decimals. For example, 12.5
                    // × 3 gives "共37.5元".
                    helper.setText(R.id.tv_service_all_price,
                            "共" + NumberUtil.round2Float(item.getPrice() * item.getCount()) + "元");

                    serviceImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DeletePriceDialog.showDeletePriceDialog(BalanceActivity.this,
                                    "是否确定删除服务费报价", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Subtracts the same rounded amount that the row
                                            // displays. position is the row index captured when
                                            // the row was bound.
                                            sumPrice -= NumberUtil.round2Float(item.getPrice() * item.getCount());
                                            serviceDetailList.remove(position);
                                            serviceAdapter.setmDatas(serviceDetailList);
                                            serviceAdapter.notifyDataSetChanged();
                                            // The adapter is set again on the ListView after the
                                            // data change, and the read-only list gets the same
                                            // editable adapter until showServiceList replaces it.
                                            lv_service_price.setAdapter(serviceAdapter);
                                            tv_total_price.setText("" + NumberUtil.round2Float(sumPrice));
                                            lv_show_service_price.setAdapter(serviceAdapter);
                                        }
                                    });
                        }
                    });
                }
            };
            lv_service_price.setAdapter(serviceAdapter);
            MeasureHeight.getListViewHeight(lv_service_price);
            // Shows the total rounded to two decimals, whatever list was last rebuilt.
            tv_total_price.setText("" + NumberUtil.round2Float(sumPrice));
        } else {
            // A null or empty list becomes a fresh empty list, so adds and the Gson serialisation
            // in savePayInfo get a non-null list.
            serviceDetailList = new ArrayList<ServiceNormModel.ServiceDetailModel>();
        }
    }

    //初始化配件费报价列表
    private void initPartList() {
        // Same pattern as initServiceList, for parts: rebuild the adapter, delete rows with a
        // confirmation, and keep sumPrice in step.
        if (partDetailList != null && partDetailList.size() > 0) {
            partAdapter = new CommonAdapter<PartNormModel.PartDetailModel>(this, partDetailList,
                    R.layout.part_price_list_item) {
                @Override
                public void convert(ViewHolderModel helper, PartNormModel.PartDetailModel item, int position) {
                    ImageView partImageView = helper.getView(R.id.iv_delete_part_price);
                    helper.setText(R.id.tv_part_type, item.getName());
                    helper.setText(R.id.tv_part_spec, item.getSpec());
                    helper.setText(R.id.tv_part_each_price, item.getPrice() + "");
                    helper.setText(R.id.tv_part_each_count, item.getCount() + "");
                    helper.setText(R.id.tv_part_each_unit, item.getUnit() + "");
                    helper.setText(R.id.tv_part_all_price,
                            "共" + NumberUtil.round2Float(item.getPrice() * item.getCount()) + "元");

                    partImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DeletePriceDialog.showDeletePriceDialog(BalanceActivity.this,
                                    "是否确定删除配件费报价", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Removes the row's rounded price × count from the
                                            // total before removing the row by its bound position.
                                            sumPrice -= NumberUtil.round2Float(item.getPrice() * item.getCount());
                                            partDetailList.remove(position);
                                            partAdapter.setmDatas(partDetailList);
                                            partAdapter.notifyDataSetChanged();
                                            lv_part_price.setAdapter(partAdapter);
                                            tv_total_price.setText("" + NumberUtil.round2Float(sumPrice));
                                            lv_show_part_price.setAdapter(partAdapter);
                                        }
                                    });
                        }
                    });
                }
            };
            lv_part_price.setAdapter(partAdapter);
            MeasureHeight.getListViewHeight(lv_part_price);
            tv_total_price.setText("" + NumberUtil.round2Float(sumPrice));
        } else {
            partDetailList = new ArrayList<PartNormModel.PartDetailModel>();
        }
    }

    //初始化其他费用列表
    private void initOtherList() {
        // Same pattern for other fees. These rows have only a description and a single price, with
        // no count.
        if (otherList != null && otherList.size() > 0) {
            otherAdapter = new CommonAdapter<OtherPriceModel>(this, otherList, R.layout.other_price_list_item) {
                @Override
                public void convert(ViewHolderModel helper, OtherPriceModel item, int position) {
                    ImageView otherImageView = helper.getView(R.id.iv_delete_other_price);
                    helper.setText(R.id.tv_other_desc, item.getInfo());
                    helper.setText(R.id.tv_other_price, NumberUtil.round2Float(item.getPrice()) + "元");

                    otherImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DeletePriceDialog.showDeletePriceDialog(BalanceActivity.this,
                                    "是否确定删除其他费报价", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // An other-fee line contributes only its rounded
                                            // price, which matches what was added in onClick.
                                            sumPrice -= NumberUtil.round2Float(item.getPrice());
                                            otherList.remove(position);
                                            otherAdapter.setmDatas(otherList);
                                            otherAdapter.notifyDataSetChanged();
                                            lv_other_price.setAdapter(otherAdapter);
                                            tv_total_price.setText("" + NumberUtil.round2Float(sumPrice));
                                            lv_show_other_price.setAdapter(otherAdapter);
                                        }
                                    });
                        }
                    });
                }
            };
            lv_other_price.setAdapter(otherAdapter);
            MeasureHeight.getListViewHeight(lv_other_price);
            tv_total_price.setText("" + NumberUtil.round2Float(sumPrice));
        } else {
            otherList = new ArrayList<OtherPriceModel>();
        }
    }

    //(不可编辑)显示服务费报价
    private void showServiceList() {
        // Read-only service list for the settled view. It shows the same line totals as the
        // editable one, without delete buttons.
        if (serviceDetailList != null && serviceDetailList.size() > 0) {
            showServiceAdapter = new CommonAdapter<ServiceNormModel.ServiceDetailModel>(this, serviceDetailList,
                    R.layout.service_price_list_item_two) {
                @Override
                public void convert(ViewHolderModel helper, ServiceNormModel.ServiceDetailModel item, int position) {
                    helper.setText(R.id.tv_service_type, item.getName());
                    helper.setText(R.id.tv_service_spec, item.getSpec());
                    helper.setText(R.id.tv_service_each_price, item.getPrice() + "");
                    helper.setText(R.id.tv_service_each_count, item.getCount() + "");
                    helper.setText(R.id.tv_service_each_unit, item.getUnit() + "");
                    helper.setText(R.id.tv_service_all_price,
                            "共" + NumberUtil.round2Float(item.getPrice() * item.getCount()) + "元");
                }
            };
            // The read-only list uses the layout without delete buttons. Its rows are bound to the
            // same static list as the editable one.
            lv_show_service_price.setAdapter(showServiceAdapter);
            MeasureHeight.getListViewHeight(lv_show_service_price);
        } else {
            serviceDetailList = new ArrayList<ServiceNormModel.ServiceDetailModel>();
        }
    }

    //(不可编辑)显示配件费费报价
    private void showPartList() {
        // Read-only counterpart of initPartList. A null list is replaced with an empty one here
        // too.
        if (partDetailList != null && partDetailList.size() > 0) {
            showPartAdapter = new CommonAdapter<PartNormModel.PartDetailModel>(this, partDetailList,
                    R.layout.part_price_list_item_two) {
                @Override
                public void convert(ViewHolderModel helper, PartNormModel.PartDetailModel item, int position) {
                    helper.setText(R.id.tv_part_type, item.getName());
                    helper.setText(R.id.tv_part_spec, item.getSpec());
                    helper.setText(R.id.tv_part_each_price, item.getPrice() + "");
                    helper.setText(R.id.tv_part_each_count, item.getCount() + "");
                    helper.setText(R.id.tv_part_each_unit, item.getUnit() + "");
                    helper.setText(R.id.tv_part_all_price,
                            "共" + NumberUtil.round2Float(item.getPrice() * item.getCount()) + "元");
                }
            };
            lv_show_part_price.setAdapter(showPartAdapter);
            MeasureHeight.getListViewHeight(lv_show_part_price);
        } else {
            partDetailList = new ArrayList<PartNormModel.PartDetailModel>();
        }
    }

    //(不可编辑)显示其他费用列表报价
    private void showOtherList() {
        // Read-only counterpart of initOtherList. Rows show the description and the price rounded
        // to two decimals.
        if (otherList != null && otherList.size() > 0) {
            showOtherAdapter = new CommonAdapter<OtherPriceModel>(this, otherList, R.layout.other_price_list_item_two) {
                @Override
                public void convert(ViewHolderModel helper, OtherPriceModel item, int position) {
                    helper.setText(R.id.tv_other_desc, item.getInfo());
                    helper.setText(R.id.tv_other_price, NumberUtil.round2Float(item.getPrice()) + "元");
                }
            };
            lv_show_other_price.setAdapter(showOtherAdapter);
            MeasureHeight.getListViewHeight(lv_show_other_price);
        } else {
            otherList = new ArrayList<OtherPriceModel>();
        }
    }

    /**
     * Every button and hint area here is dispatched by id in onClick.
     */
    private void addListener() {
        btn_save_balance.setOnClickListener(this);
        btn_update_balance.setOnClickListener(this);
        btn_sure_balance.setOnClickListener(this);
        iv_add_service_price.setOnClickListener(this);
        iv_add_part_price.setOnClickListener(this);
        iv_add_other.setOnClickListener(this);
        ll_other_hint.setOnClickListener(this);
        ll_other_cost_hint.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Read on every click because both the + button and 暂存 need the pending other-fee inputs.
        String otherRemark = et_other_remark.getText().toString();
        String otherPrice = et_other_money.getText().toString();

        switch (v.getId()) {
            case R.id.iv_add_service_price: //添加服务中标报价
                Intent intent = new Intent(this, ServicePriceActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_add_part_price: //添加配件中标报价
                Intent intent1 = new Intent(this, PartPriceActivity.class);
                startActivity(intent1);
                break;
            case R.id.iv_add_other: //添加其他费
                // Checks in order: description present, amount present, amount well formed. Only
                // the first failing check shows a hint.
                if (TextUtils.isEmpty(otherRemark)) {
                    CustomHintDialog.showCustomHintDialog(this, "其他备注不能为空");
                } else if (TextUtils.isEmpty(otherPrice)) {
                    CustomHintDialog.showCustomHintDialog(this, "其他金额不能为空");
                } else if (!otherPrice.matches(AMOUNT_PATTERN)) {
                    CustomHintDialog.showCustomHintDialog(this, "其他金额输入有误");
                } else {
                    otherPriceModel = new OtherPriceModel();
                    //去掉换行符
                    otherPriceModel.setInfo(otherRemark.replace("\n", ""));
                    // The amount was checked above as digits with at most one point.
                    otherPriceModel.setPrice(Float.parseFloat(otherPrice));
                    // The cost amount is stored as the raw text with no format check, and it may
                    // be empty.
                    otherPriceModel.setOutbound_price(et_cost_money.getText().toString());
                    otherList.add(otherPriceModel);
                    // The total grows by the rounded amount, the same value the delete path later
                    // subtracts. For example, 19.999 adds 20.0.
                    sumPrice += NumberUtil.round2Float(otherPriceModel.getPrice());
                    // Rebuilds both the editable and read-only adapters, so the new line appears
                    // in either section.
                    initOtherList();
                    showOtherList();
                    // Clears the inputs, so a later 暂存 does not add the same fee a second time.
                    et_other_remark.setText("");
                    et_other_money.setText("");
                    et_cost_money.setText("");
                }
                break;
            case R.id.ll_other_hint:
                iv_other_hint.setVisibility(View.VISIBLE);
                // A 2 s countdown with a 1 ms tick and an empty onTick. Only onFinish matters: it
                // hides the hint image 2 s after the tap. Each tap starts another timer.
                CountDownTimer otherTimer = new CountDownTimer(2 * 1000, 1) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        iv_other_hint.setVisibility(View.INVISIBLE);
                    }
                };
                otherTimer.start();
                break;
            case R.id.ll_other_cost_hint://出库费提示
                iv_other_cost_hint.setVisibility(View.VISIBLE);
                CountDownTimer costHintTimer = new CountDownTimer(2 * 1000, 1) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        iv_other_cost_hint.setVisibility(View.INVISIBLE);
                    }
                };
                costHintTimer.start();
                break;
            case R.id.btn_save_balance: //暂存
                if (!TextUtils.isEmpty(taskId)) {
                    // Pending other-fee inputs: if both are empty, the save goes ahead. If exactly
                    // one is empty, or the amount is malformed, a hint shows and nothing is saved.
                    // If both are valid, the fee is added first, as with the + button.
                    if (TextUtils.isEmpty(otherRemark) && !TextUtils.isEmpty(otherPrice)) {
                        CustomHintDialog.showCustomHintDialog(this, "其他备注不能为空");
                        return;
                    } else if (!TextUtils.isEmpty(otherRemark) && TextUtils.isEmpty(otherPrice)) {
                        CustomHintDialog.showCustomHintDialog(this, "其他金额不能为空");
                        return;
                    } else if (!TextUtils.isEmpty(otherRemark) && !otherPrice.matches(AMOUNT_PATTERN)) {
                        CustomHintDialog.showCustomHintDialog(this, "其他金额输入有误");
                        return;
                    } else if (!TextUtils.isEmpty(otherRemark) && !TextUtils.isEmpty(otherPrice)) {
                        otherPriceModel = new OtherPriceModel();
                        //去掉换行符
                        otherPriceModel.setInfo(otherRemark.replace("\n", ""));
                        otherPriceModel.setPrice(Float.parseFloat(otherPrice));
                        otherPriceModel.setOutbound_price(et_cost_money.getText().toString());
                        otherList.add(otherPriceModel);
                        sumPrice += NumberUtil.round2Float(otherPriceModel.getPrice());
                        initOtherList();
                        et_other_remark.setText("");
                        et_other_money.setText("");
                        et_cost_money.setText("");
                    }
                    // The request is asynchronous. The screen switches to read-only at once,
                    // without waiting for the reply. Only a successful reply clears isEditable and
                    // shows the settlement buttons; a failure only shows a toast.
                    progressDialog.show();
                    savePayInfo(taskId, "" + NumberUtil.round2Float(sumPrice),
                            et_repair_remark.getText().toString().replace("\n", "")); //防止报告换行符错误
                    ll_show_price.setVisibility(View.VISIBLE);
                    ll_edit_price.setVisibility(View.GONE);
                    //初始化显示列表
                    showServiceList();
                    showPartList();
                    showOtherList();
                    tv_show_total_price.setText("" + NumberUtil.round2Float(sumPrice));
                    // Reveals the payment menu, the same as opening the screen for a settled task.
                    tbt.getRightButton().setVisibility(View.VISIBLE);
                    //暂存时去掉添加图片按钮
                    ll_img_set.removeView(iv_add_photo);
                }
                break;
            case R.id.btn_update_balance://修改
                if (!TextUtils.isEmpty(taskId)) {
                    // 修改 toggles between states. While editable it saves and shows the read-only
                    // lists, like 暂存 but without taking the pending other-fee inputs. Otherwise it
                    // enters edit mode.
                    if (isEditable) { //再次暂存一次,之后显示列表不可编辑状态
                        progressDialog.show();
                        // The remark is locked immediately, before the server reply.
                        et_repair_remark.setEnabled(false);
                        savePayInfo(taskId, "" + NumberUtil.round2Float(sumPrice),
                                et_repair_remark.getText().toString().replace("\n", "")); //防止报告换行符错误
                        ll_show_price.setVisibility(View.VISIBLE);
                        ll_edit_price.setVisibility(View.GONE);
                        //初始化显示列表
                        showServiceList();
                        showPartList();
                        showOtherList();
                        tv_show_total_price.setText("" + NumberUtil.round2Float(sumPrice));
                        ll_img_set.removeView(iv_add_photo);
                    } else {
                        // Edit mode rebuilds the editable lists from the current static lists, so
                        // lines added or deleted earlier are kept.
                        isEditable = true;
                        et_repair_remark.setEnabled(true);
                        btn_save_balance.setVisibility(View.VISIBLE);
                        ll_jiesuan.setVisibility(View.GONE);
                        ll_show_price.setVisibility(View.GONE);
                        ll_edit_price.setVisibility(View.VISIBLE);
                        //初始化服务费报价列表、配件费报价列表、其他费报价列表
                        initServiceList();
                        initPartList();
                        initOtherList();
                        //可编辑时显示添加图片按钮
                        if (ll_img_set.getChildCount() < 10) {
                            ll_img_set.addView(iv_add_photo);
                        } else {
                            ll_img_set.addView(iv_add_photo);
                            iv_add_photo.setVisibility(View.GONE);
                        }

                    }
                }
                break;
            case R.id.btn_sure_balance://确定收款
                if (!TextUtils.isEmpty(taskId)) {
                    // Asks for confirmation. Only a positive answer shows progress and posts pay
                    // "1" for the task.
                    DeletePriceDialog.showDeletePriceDialog(this, "是否确认收款",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    progressDialog.show();
                                    havePayMoney(taskId, "1");
                                }
                            });
                }
                break;
        }
    }

    /**
     * Starts the system camera. When storage is mounted it asks for the photo to be written to a
     * new file in the save directory. When storage is not mounted no output file is set, and the
     * camera result case also skips cropping.
     */
    public void camera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        path = getSavePath();
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The name is static, so onActivityResult can rebuild the same file once the camera
        // returns.
        PHOTO_FILE_NAME = System.currentTimeMillis() + ".png";
        // 指定照片保存路径（SD卡）
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(file, PHOTO_FILE_NAME)));
        }
        startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
    }

    // 从相册中取图片
    public void gallery() {
        // Lets the user pick one image from the media store. The result arrives as
        // PHOTO_REQUEST_GALLERY with the image's URI in data.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }

    /**
     * Uses a repairphoto folder on external storage when it is mounted, otherwise under the app's
     * files directory. For example, with external storage mounted the result is <external
     * root>/repairphoto.
     */
    private String getSavePath() {
        String savePath;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            savePath = Environment.getExternalStorageDirectory().getPath()
                    + "/repairphoto";
        } else {
            savePath = getFilesDir().getPath()
                    + "/repairphoto";
        }
        return savePath;
    }

    // 调用系统的裁剪功能
    private void corpImage(Uri uri, Uri outUri) {
        // Asks the system crop activity for a square crop. The output side is a third of the
        // screen width minus 70 px; on a 1080 px wide screen that is (1080 − 70) / 3 = 336.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", (ScreenUtil.getWidth(this) - 70) / 3);
        intent.putExtra("outputY", (ScreenUtil.getWidth(this) - 70) / 3);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        // For the camera flow the crop overwrites the photo file in place. For the gallery flow it
        // writes into tempFile and leaves the picked image untouched.
        if (outUri == null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        }
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results from any of the four requests are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PHOTO_REQUEST_CAMERA: //相机返回结果
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        // Rebuilds the camera's output file from path and PHOTO_FILE_NAME as
                        // camera() set them, then crops that file in place.
                        tempFile = new File(path, PHOTO_FILE_NAME);
                        uri = Uri.fromFile(tempFile);
                        corpImage(uri, null);
                    }
                    break;
                case PHOTO_REQUEST_GALLERY: //相册返回结果
                    if (data != null &&
                            Environment.getExternalStorageState().equals(
                                    Environment.MEDIA_MOUNTED)) {
                        path = getSavePath();
                        File file = new File(path);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        // A fresh timestamp name gives the cropped copy its own file in the save
                        // directory.
                        PHOTO_FILE_NAME = System.currentTimeMillis() + ".png";
                        tempFile = new File(file, PHOTO_FILE_NAME);
                        uri = data.getData();
                        corpImage(uri, Uri.fromFile(tempFile));
                    }
                    break;
                case PHOTO_REQUEST_CUT: //图片截取返回
                    if (data != null) {
                        // The tile is inflated with the strip as its parent only for layout, not
                        // attached. It is attached only when the upload succeeds.
                        final ImageView imageView = (ImageView) mInflater.inflate(R.layout.new_add_photo, ll_img_set, false);
                        imageView.setLayoutParams(layoutParams);
                        //移除当前上传的按钮
                        ll_img_set.removeView(iv_add_photo);
                        progressDialog.show();
                        // A single cropped image is uploaded as item 1 of 1.
                        uploadPayImg(taskId, tempFile, imageView, 1, 1);
                    }
                    break;
                case MULTI_SELECT_PHOTO:
                    // The selector returns the chosen image paths under "selector_results"; each
                    // one is compressed and uploaded.
                    results = data.getStringArrayListExtra("selector_results");
                    addPhoto(results);
                    break;
            }
        }
    }

    /**
     * @param taskId -任务列表id
     * @desc 保存上传维修报价
     */
    private void savePayInfo(String taskId, String money, String summary) {
        // Form post with the task id, the rounded total as text, the remark, and "detail".
        // "detail" is the JSON of a model whose labor, device and other parts are the three static
        // lists.
        RequestParams requestParams = new RequestParams(Constants.TASK_PAY);
        requestParams.addBodyParameter("list_id", taskId);
        requestParams.addBodyParameter("charge", money);
        requestParams.addBodyParameter("summary", summary);
        RepairPriceDetailModel repairPriceDetail = new RepairPriceDetailModel();
        repairPriceDetail.setLabor(serviceDetailList);
        repairPriceDetail.setDevice(partDetailList);
        repairPriceDetail.setOther(otherList);
        Gson gson = new Gson();
        String repairPriceJson = gson.toJson(repairPriceDetail);
        requestParams.addBodyParameter("detail", repairPriceJson);
        HttpUtil.httpPost(requestParams, new HttpUtil.HttpCallBack<String>() {
            @Override
            public void onSuccess(String json) {
                progressDialog.dismiss();
                // An empty body or a model that does not parse only dismisses the progress dialog;
                // no message is shown.
                if (!TextUtils.isEmpty(json)) {
                    BackResultModel backResultModel = GsonTools.changeJsonToBean(json,
                            BackResultModel.class);
                    if (backResultModel != null) {
                        // Only a success code leaves edit mode and shows the settlement buttons.
                        // It also sets TaskDetailActivity.isRefresh.
                        if (Constants.SUCCESS_CODE.equals(backResultModel.getCode())) {
                            isEditable = false;
                            et_repair_remark.setEnabled(false);
                            TaskDetailActivity.isRefresh = true;
                            LogUtil.i(TAG, "结算信息保存成功:" + json);
                            btn_save_balance.setVisibility(View.GONE);
                            ll_jiesuan.setVisibility(View.VISIBLE);
                            ToastUtil.textToast(BalanceActivity.this, "结算信息保存成功");
                        } else {
                            LogUtil.i(TAG, "结算信息提交失败:" + json);
                            ToastUtil.textToast(BalanceActivity.this, "结算信息保存失败");
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                progressDialog.dismiss();
                ToastUtil.textToast(BalanceActivity.this, "结算信息保存失败");
            }
        });
    }

    /**
     * @param taskId -任务列表id
     * @param pay    -外勤已收款
     * @desc 已收款
     */
    private void havePayMoney(String taskId, String pay) {
        // Uses the same endpoint as savePayInfo but sends only the task id and the pay flag.
        RequestParams requestParams = new RequestParams(Constants.TASK_PAY);
        requestParams.addBodyParameter("list_id", taskId);
        requestParams.addBodyParameter("pay", pay);
        HttpUtil.httpPost(requestParams, new HttpUtil.HttpCallBack<String>() {
            @Override
            public void onSuccess(String json) {
                progressDialog.dismiss();
                if (!TextUtils.isEmpty(json)) {
                    BackResultModel backResultModel = GsonTools.changeJsonToBean(json,
                            BackResultModel.class);
                    if (backResultModel != null) {
                        if (Constants.SUCCESS_CODE.equals(backResultModel.getCode())) {
                            TaskDetailActivity.isRefresh = true;
                            LogUtil.i(TAG, "外勤已收款成功:" + json);
                            ToastUtil.textToast(BalanceActivity.this, "外勤已收款成功");
                            btn_save_balance.setVisibility(View.GONE);
                            ll_jiesuan.setVisibility(View.GONE);
                            // Once the payment is recorded, this activity is closed through
                            // AppManager.
                            AppManager.getAppManager().finishActivity(getCurrentActivity());
                        } else {
                            LogUtil.i(TAG, "外勤已收款失败:" + json);
                            ToastUtil.textToast(BalanceActivity.this, "外勤已收款失败");
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                progressDialog.dismiss();
                LogUtil.i(TAG, "外勤已收款失败:" + ex.getMessage());
                ToastUtil.textToast(BalanceActivity.this, "外勤已收款失败");
            }
        });
    }

    /**
     * @param taskId  -任务id
     * @param file    -需要上传的图片文件
     * @param imgView -需要绑定图片的imageView
     *                desc:单独的上传图片请求
     */
    private void uploadPayImg(String taskId, final File file, final View imgView, final int totalNum, final int currentNum) {
        // totalNum and currentNum number this file within a batch. The request that finishes
        // last, whatever its currentNum, posts UPLOAD_FINSH_SUCCESS after 1.5 s, on success or
        // error alike.
        RequestParams requestParams = new RequestParams(Constants.UPLOAD_REPAIR_IMG);
        // One multipart request per file: the task id and the image file.
        requestParams.addBodyParameter("list_id", taskId);
        requestParams.addBodyParameter("image", file);
        HttpUtil.httpPost(requestParams, new HttpUtil.HttpCallBack<String>() {
            @Override
            public void onSuccess(String json) {
                progressDialog.dismiss();
                if (!TextUtils.isEmpty(json)) {
                    ImgSuccessModel successModel = GsonTools.changeJsonToBean(json, ImgSuccessModel.class);
                    if (successModel != null) {
                        if (Constants.SUCCESS_CODE.equals(successModel.getCode())) {
                            LogUtil.i(TAG, "工单维修图片上传成功:" + json);
                            TaskDetailActivity.isRefresh = true;
                            PictureModel pictureModel = successModel.getResult();
                            // The tile is added only when the reply carries a picture URL and a
                            // file name can be taken from it. That name is later sent as the
                            // delete key.
                            if (pictureModel != null && !TextUtils.isEmpty(pictureModel.getPic())) {
                                final String fileName = FileUtil.getFileNameByUrl(pictureModel.getPic());
                                if (!TextUtils.isEmpty(fileName)) {
                                    //展示图片
                                    x.image().bind((ImageView) imgView,
                                            pictureModel.getPic(), HttpUtil.getImageOptions2(false, 10));
                                    // Tiles are appended in the order replies arrive, so after a
                                    // multi-photo batch the strip follows server response order,
                                    // not selection order.
                                    ll_img_set.addView(imgView);
                                    imgView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Ignores rapid repeat taps, and offers deletion only
                                            // while editable.
                                            if (!ClickUtils.isFastClick()) {
                                                if (isEditable) {
                                                    showDeleteWindow(taskId, fileName, imgView);
                                                }
                                            }
                                        }
                                    });
                                    //上传成功后删除本地文件
                                    file.delete();
                                }
                            }
                        } else {
                            LogUtil.i(TAG, "工单维修图片上传失败:" + json);
                            ToastUtil.textToast(BalanceActivity.this, "工单维修图片上传失败");
                        }
                    }
                }
                // Counts down the batch started in addPhoto. The reply that brings the count to
                // zero schedules the handler to restore the add button 1.5 s later.
                if (--uploadingNum == 0) {
                    handler.sendEmptyMessageDelayed(UPLOAD_FINSH_SUCCESS, 1500);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                progressDialog.dismiss();
                LogUtil.i(TAG, "工单维修图片上传失败:" + ex.getMessage());
                ToastUtil.textToast(BalanceActivity.this, "工单维修图片上传失败");
                if (--uploadingNum == 0) {
                    handler.sendEmptyMessageDelayed(UPLOAD_FINSH_SUCCESS, 1500);
                }
                // The compressed local copy is removed when the request fails.
                file.delete();
            }
        });
    }

    /**
     * @param fileName -图片名称
     * @desc 展示popupWindow
     */
    private void showDeleteWindow(final String taskId, final String fileName, final View imgView) {
        // Bottom popup with a delete button. While it is open the window is dimmed to half
        // opacity, and on dismiss full opacity is restored.
        popupWindow = new DeletePhotoPopupWindow(BalanceActivity.this);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);

        // Anchored to the bottom of the root layout.
        popupWindow.showAtLocation((View) findViewById(R.id.ll_root), Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        // Dismisses first, then sends the delete request. The tile stays in the strip until the
        // server confirms.
        popupWindow.btn_delete_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                deletePhoto(taskId, fileName, imgView);
            }
        });
    }

    /**
     * @param taskId   -工单id
     * @param fileName -文件名称（url的最后一个）
     * @param imgView  -文件所在的imageView
     * @desc 删除维修照片请求操作
     */
    private void deletePhoto(String taskId, String fileName, final View imgView) {
        // Deletion uses the upload endpoint, with file_name instead of an image.
        RequestParams requestParams = new RequestParams(Constants.UPLOAD_REPAIR_IMG);
        requestParams.addBodyParameter("list_id", taskId);
        requestParams.addBodyParameter("file_name", fileName);
        HttpUtil.httpPost(requestParams, new HttpUtil.HttpCallBack<String>() {
            @Override
            public void onSuccess(String json) {
                LogUtil.i(TAG, "维修图片删除" + json);
                if (!TextUtils.isEmpty(json)) {
                    BackResultModel resultModel = GsonTools.changeJsonToBean(json, BackResultModel.class);
                    if (resultModel != null) {
                        if (Constants.SUCCESS_CODE.equals(resultModel.getCode())) {
                            LogUtil.i(TAG, "维修图片删除成功:" + json);
                            TaskDetailActivity.isRefresh = true;
                            // Only a success code removes the tile and frees a slot. Failures keep
                            // the tile and show a toast.
                            ll_img_set.removeView(imgView);
                            // Adds one free slot. For example, going from 10 photos to 9 raises
                            // maxPhoto from 0 to 1.
                            maxPhoto = maxPhoto + 1;
                            // Reveals the add button hidden when the strip was full.
                            if (iv_add_photo.getVisibility() == View.GONE) {
                                iv_add_photo.setVisibility(View.VISIBLE);
                            }
                        } else {
                            LogUtil.i(TAG, "维修图片删除失败:" + json);
                            ToastUtil.textToast(BalanceActivity.this, "维修图片删除失败");
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.i(TAG, "维修图片删除失败:" + ex.getMessage());
                ToastUtil.textToast(BalanceActivity.this, "维修图片删除失败");
            }
        });
    }

    @Override
    public void onResume() {
        // Flags are cleared before the rebuild, so each request to refresh rebuilds the list once.
        // Only the service and part lists have such flags.
        if (isRefreshService) {
            isRefreshService = false;
            initServiceList();
        }
        if (isRefreshPart) {
            isRefreshPart = false;
            initPartList();
        }
        super.onResume();
    }

    //弹出对话框选择拍照上传还是相册上传
    private void showChoicePhotoDialog() {
        // Offers gallery, camera or cancel. Each choice dismisses the dialog after starting its
        // action.
        ChoicePhotoDialog dialog = new ChoicePhotoDialog(BalanceActivity.this, "上传现场照片");
        dialog.setFromGalleryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //相册上传图片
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
     * @param pictureUrl -维修图片url
     * @desc 添加维修图片(网络展示)
     */
    private void addRepairPicture(LinearLayout.LayoutParams layoutParams, final String pictureUrl) {
        // Empty URLs are skipped, so each picture field that is present uses one of the 10 slots.
        // For example, 3 pictures leave maxPhoto at 7.
        if (!TextUtils.isEmpty(pictureUrl)) {
            maxPhoto--;
            final ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(layoutParams);
            ll_img_set.addView(imageView);
            // Loads the picture from the network into its tile using the options from onCreate.
            x.image().bind(imageView, pictureUrl, imageOptions);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap handler is always set, but it acts only while editable and only when
                    // a file name can be taken from the URL.
                    if (isEditable) {
                        LogUtil.i(TAG, "---pictureUrl---" + pictureUrl);
                        String fileName = FileUtil.getFileNameByUrl(pictureUrl);
                        if (!TextUtils.isEmpty(fileName)) {
                            LogUtil.i(TAG, "---fileName---" + fileName);
                            showDeleteWindow(taskId, fileName, imageView);
                        }
                    }
                }
            });
        }
    }

    //添加图片到维修界面，处理图片压缩存储
    private void addPhoto(List<String> list) {
        // The add button is removed for the whole batch; the handler adds it back after the last
        // upload of the batch finishes.
        ll_img_set.removeView(iv_add_photo);
        // Set before any request starts, so each reply can count it down to zero.
        uploadingNum = list.size();
        for (int i = 0; i < list.size(); i++) {
            final ImageView imgView = (ImageView) mInflater.inflate(R.layout.new_add_photo, ll_img_set, false);
            imgView.setLayoutParams(layoutParams);
            //压缩图片
            String desPath = compressPicture(list.get(i), getSavePath().concat(File.separator)
                    .concat(FileUtil.getFileNameByUrl(list.get(i))));
            // Each file is compressed and uploaded in turn. Uploads run in parallel, and the first
            // reply dismisses the progress dialog.
            progressDialog.show();
            // Passes the batch size and the file's 1-based position; the compressed copy is the
            // file uploaded.
            uploadPayImg(taskId, new File(desPath), imgView, list.size(), i + 1);
        }
    }

    /**
     * @param srcPath -原图片路径
     * @param desPath -保存后的图片路径
     * @return -保存后的图片路径
     * @desc 压缩图片
     */
    public String compressPicture(String srcPath, String desPath) {
        // First pass reads only the image size. The second pass decodes a subsampled bitmap, which
        // is then scaled to the original size divided by 5.5 and written to desPath.
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        //读取图片不加载到内存，只返回宽高到op中
        BitmapFactory.decodeFile(srcPath, op);
        op.inJustDecodeBounds = false;
        float w = op.outWidth;
        float h = op.outHeight;
        // (int) 5.5f gives inSampleSize 5. Android's decoder rounds a sample size down to a power
        // of two, so the decode is at a quarter of each side.
        float be = 5.5f;
        op.inSampleSize = (int) be;
        //重新读图片压缩到指定大小
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, op);
        // Target size comes from the full original size, not the decoded one. For example, 4000 ×
        // 3000 becomes 727 × 545.
        int desWidth = (int) (w / be);
        int desHeight = (int) (h / be);
        FileOutputStream fos;
        try {
            // An image that cannot be decoded writes no file, so its upload fails and says so. An
            // IOException is only logged. desPath is returned either way.
            if (bitmap != null) {
                // An image that cannot be decoded gives a null bitmap, so no file is created at
                // desPath.
                fos = new FileOutputStream(desPath);
                bitmap = Bitmap.createScaledBitmap(bitmap, desWidth, desHeight, true);
                //100表示不压缩
                bitmap.compress(Bitmap.CompressFormat.PNG, 70, fos);
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return desPath;
    }
}
