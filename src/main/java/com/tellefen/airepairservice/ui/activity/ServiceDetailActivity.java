/*
 * Lets the user pick one priced spec of a named service and a quantity, then merges that choice
 * into the shared BalanceActivity.serviceDetailList and BalanceActivity.sumPrice. onCreate reads
 * serviceName from the intent and asks the server for that service's specs. Tapping a row stores
 * its model in serviceDetailModel and fills the spec, unit price and total fields. Touching the
 * root layout moves focus off the quantity field and recomputes the total. The 完成 action adds a
 * new line or adjusts an existing one with the same code, sets BalanceActivity.isRefreshService,
 * and closes this screen and ServicePriceActivity.
 */
package com.tellefen.airepairservice.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellefen.airepairservice.AppManager;
import com.tellefen.airepairservice.Constants;
import com.tellefen.airepairservice.R;
import com.tellefen.airepairservice.Setting;
import com.tellefen.airepairservice.adapter.CommonAdapter;
import com.tellefen.airepairservice.base.BaseActivity;
import com.tellefen.airepairservice.entity.ServiceNormModel;
import com.tellefen.airepairservice.model.ViewHolderModel;
import com.tellefen.airepairservice.util.GsonTools;
import com.tellefen.airepairservice.util.HttpUtil;
import com.tellefen.airepairservice.util.LogUtil;
import com.tellefen.airepairservice.util.NumberUtil;
import com.tellefen.airepairservice.util.ToastUtil;
import com.tellefen.airepairservice.view.CustomHintDialog;
import com.tellefen.airepairservice.view.CustomProgressDialog;
import com.tellefen.airepairservice.widget.TopBarTitle;

import java.util.List;

import org.xutils.http.RequestParams;

/**
 * Description:项目详情费用添加.
 */
public class ServiceDetailActivity extends BaseActivity {
    private static final String TAG = "ServicePriceActivity";
    private TopBarTitle tbt;
    private ListView lv_service_detail;
    private TextView tv_service_norm;
    private TextView tv_service_unit_price;
    private TextView tv_service_total_price;
    private EditText tv_service_count;
    private String serviceName;
    private CustomProgressDialog progressDialog;
    /**
     * Null until a row is tapped; it is the same object as the tapped list item, so setCount on it
     * also changes that row's model.
     */
    private ServiceNormModel.ServiceDetailModel serviceDetailModel;
    private RelativeLayout ll_root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_detail);
        serviceName = getIntent().getStringExtra("serviceName");
        progressDialog = CustomProgressDialog.createDialog(this);
        progressDialog.show();
        initView();
        initData();
        addListener();
        tbt.setLeft(true);
        tbt.setRight(true);
        tbt.setTitleText(serviceName);
        tbt.setLeftDrawable(getResources().getDrawable(R.mipmap.back_left));
        tbt.setRightText("完成");
        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
                ServiceDetailActivity.this.finish();
            }

            @Override
            public void setRightBack() {
                // The spec field stays empty until a row is tapped, so this blocks finishing with
                // no selection.
                if (TextUtils.isEmpty(tv_service_norm.getText().toString())) {
                    CustomHintDialog.showCustomHintDialog(ServiceDetailActivity.this,"请选择一项费用");
                } else {
                    if (serviceDetailModel != null) {
                        // Quantity defaults to 1 when the field is empty; otherwise it is parsed
                        // as an int from the field's text.
                        int count = 1;
                        if (!TextUtils.isEmpty(tv_service_count.getText().toString())) {
                            count = Integer.parseInt(tv_service_count.getText().toString());
                        }
                        // 将模型添加到总价中
                        if (BalanceActivity.serviceDetailList != null && BalanceActivity.serviceDetailList.size() > 0) {
                            // Searches the shared list for an entry with the same code. A match
                            // with a different count updates that count and adds only the price
                            // difference. A match with the same count leaves everything unchanged.
                            // The new spec is appended only when the last index is passed with no
                            // match.
                            int len = BalanceActivity.serviceDetailList.size();
                            boolean isSelectValueChanged;
                            for (int i = 0; i < BalanceActivity.serviceDetailList.size(); i++) {
                                ServiceNormModel.ServiceDetailModel tempModel = BalanceActivity.serviceDetailList.get(i);
                                isSelectValueChanged = false;
                                if (serviceDetailModel.getCode().equals(tempModel.getCode())) {
                                    if (count != tempModel.getCount()) {
                                        // The stored count is subtracted, so a smaller count
                                        // lowers sumPrice. For example, with price 10, stored
                                        // count 3 and new count 1, round2Float(10 * -2) is added.
                                        BalanceActivity.sumPrice = BalanceActivity.sumPrice + NumberUtil.round2Float(serviceDetailModel.getPrice() * (count - tempModel.getCount()));
                                        BalanceActivity.serviceDetailList.get(i).setCount(count);
                                        BalanceActivity.isRefreshService = true;
                                        isSelectValueChanged = false;
                                        break;
                                    } else {
                                        isSelectValueChanged = false;
                                        break;
                                    }
                                } else {
                                    isSelectValueChanged = true;
                                }
                                // 全部匹配后才添加
                                if (isSelectValueChanged && (i == len - 1)) {
                                    // Reached only at the last index with no code match, so each
                                    // code appears at most once in the shared list.
                                    serviceDetailModel.setCount(count);
                                    BalanceActivity.sumPrice = BalanceActivity.sumPrice + NumberUtil.round2Float(serviceDetailModel.getPrice() * count);
                                    BalanceActivity.serviceDetailList.add(serviceDetailModel);
                                    BalanceActivity.isRefreshService = true;
                                    break;
                                }
                            }
                        } else {
                            // When the shared list is empty, the choice is appended without any
                            // search.
                            serviceDetailModel.setCount(count);
                            BalanceActivity.sumPrice = BalanceActivity.sumPrice + NumberUtil.round2Float(serviceDetailModel.getPrice() * count);
                            BalanceActivity.serviceDetailList.add(serviceDetailModel);
                            BalanceActivity.isRefreshService = true;
                        }
                    }
                    // Both this screen and the ServicePriceActivity held in its static field are
                    // closed, returning the user to the screen beneath them.
                    AppManager.getAppManager().finishActivity(getCurrentActivity());
                    ServicePriceActivity.servicePriceActivity.finish();
                }
            }
        });
    }

    private void initView() {
        tbt = (TopBarTitle) findViewById(R.id.tbt);
        lv_service_detail = (ListView) findViewById(R.id.lv_service_detail);
        tv_service_norm = (TextView) findViewById(R.id.tv_service_norm);
        tv_service_unit_price = (TextView) findViewById(R.id.tv_service_unit_price);
        tv_service_total_price = (TextView) findViewById(R.id.tv_service_total_price);
        tv_service_count = (EditText) findViewById(R.id.tv_service_count);
        ll_root = (RelativeLayout) findViewById(R.id.ll_root);
    }

    private void initData() {
        // 从接口获取服务费用明细
        queryServiceDetail(serviceName, "2");
    }

    private void addListener() {
        // Moving focus to the root takes it away from the quantity field; returning false leaves
        // the touch unconsumed for other handlers.
        ll_root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 屏蔽输入法
                ll_root.setFocusable(true);
                ll_root.setFocusableInTouchMode(true);
                ll_root.requestFocus();

                // The total is recomputed only when quantity and unit price are both non-empty.
                // For example, quantity 3 and unit price 12.5 shows round2Float(37.5).
                if (!TextUtils.isEmpty(tv_service_count.getText().toString())
                        && !TextUtils.isEmpty(tv_service_unit_price.getText().toString())) {
                    tv_service_total_price.setText("" + NumberUtil.round2Float(Integer.parseInt(tv_service_count.getText().toString())
                            * Float.parseFloat(tv_service_unit_price.getText().toString())));
                }

                return false;
            }
        });
    }

    /**
     * 根据公司id、服务名称和名称类型查询某个费用名称下面的详情,包括规格和价格
     *
     * @param name 服务名称
     * @param type 名称类型
     */
    private void queryServiceDetail(final String name, String type) {
        // Sends the company id from Setting together with the service name and type. Only a
        // success code with a non-empty result list fills the list; a failure code is only logged,
        // and an empty list is ignored.
        RequestParams requestParams = new RequestParams(Constants.SERVICE_PRICE);
        requestParams.addBodyParameter("company_id", Setting.getCompanyId());
        requestParams.addBodyParameter("name", name);
        requestParams.addBodyParameter("type", type);
        HttpUtil.httpPost(requestParams, new HttpUtil.HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                progressDialog.dismiss();
                ServiceNormModel serviceNorm;
                if (!TextUtils.isEmpty(result)) {
                    serviceNorm = GsonTools.changeJsonToBean(result, ServiceNormModel.class);
                    if (serviceNorm != null) {
                        if (Constants.SUCCESS_CODE.equals(serviceNorm.getCode())) {
                            LogUtil.i(TAG, "服务费明细查询成功:" + result);
                            List<ServiceNormModel.ServiceDetailModel> typeList = serviceNorm.getResult();
                            if (typeList != null && typeList.size() > 0) {
                                // Each row shows its spec and carries its own click listener bound
                                // to that row's item.
                                CommonAdapter<ServiceNormModel.ServiceDetailModel> adapter = new CommonAdapter<ServiceNormModel.ServiceDetailModel>(ServiceDetailActivity.this, typeList, R.layout.service_detail_item) {
                                    @Override
                                    public void convert(ViewHolderModel helper, final ServiceNormModel.ServiceDetailModel item, final int position) {
                                        LinearLayout linearLayout = helper.getView(R.id.ll_service_detail_item);
                                        linearLayout.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // A tap replaces the selection and recomputes the
                                                // total from the current quantity. An empty quantity
                                                // field shows the unit price as the total and stores
                                                // count 1.
                                                serviceDetailModel = item;
                                                tv_service_norm.setText(serviceDetailModel.getSpec());
                                                tv_service_unit_price.setText("" + serviceDetailModel.getPrice());
                                                if (TextUtils.isEmpty(tv_service_count.getText().toString())) {
                                                    tv_service_total_price.setText("" + serviceDetailModel.getPrice());
                                                    serviceDetailModel.setCount(1);
                                                } else {
                                                    tv_service_total_price.setText("" + NumberUtil.round2Float(Integer.parseInt(tv_service_count.getText().toString()) * serviceDetailModel.getPrice()));
                                                    // The count is stored here as well, but the 完成
                                                    // action parses the quantity field again before
                                                    // merging.
                                                    serviceDetailModel.setCount(Integer.parseInt(tv_service_count.getText().toString()));
                                                }
                                            }
                                        });
                                        helper.setText(R.id.tv_service_detail, item.getSpec());
                                    }
                                };
                                lv_service_detail.setAdapter(adapter);
                            }
                        } else {
                            LogUtil.i(TAG, "服务费明细查询失败:" + result);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures dismiss the spinner and show a toast; the list stays empty, so no spec
                // can be picked.
                progressDialog.dismiss();
                LogUtil.i(TAG, "服务费明细查询失败:" + ex.getMessage());
                ToastUtil.textToast(ServiceDetailActivity.this, "服务费明细查询失败");
            }
        });
    }
}
