/*
 * Shows the service-fee types of the current company as a tappable list. onCreate shows a progress
 * dialog, finds the views, posts a query with type "1" and sets up the top bar; the asynchronous
 * response fills the list later. A reply that parses and carries Constants.SUCCESS_CODE with a
 * non-empty result gets an adapter in which each row shows an entry's name, and tapping a row
 * opens ServiceDetailActivity with that name. Both callbacks close the dialog, and the static
 * field keeps the newest instance.
 */
package com.tellefen.airepairservice.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.tellefen.airepairservice.Constants;
import com.tellefen.airepairservice.R;
import com.tellefen.airepairservice.Setting;
import com.tellefen.airepairservice.adapter.CommonAdapter;
import com.tellefen.airepairservice.base.BaseActivity;
import com.tellefen.airepairservice.entity.ServicePriceModel;
import com.tellefen.airepairservice.model.ViewHolderModel;
import com.tellefen.airepairservice.util.GsonTools;
import com.tellefen.airepairservice.util.HttpUtil;
import com.tellefen.airepairservice.util.LogUtil;
import com.tellefen.airepairservice.util.ToastUtil;
import com.tellefen.airepairservice.view.CustomProgressDialog;
import com.tellefen.airepairservice.widget.TopBarTitle;

import java.util.List;

import org.xutils.http.RequestParams;

public class ServicePriceActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ServicePriceActivity";
    private TopBarTitle tbt;
    private ListView lv_service_price;
    /**
     * Overwritten with the newest instance each time onCreate runs.
     */
    public static ServicePriceActivity servicePriceActivity;
    private CustomProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_price);
        servicePriceActivity = this;
        // The dialog stays up while the query is in flight; both the success and the error
        // callback dismiss it.
        progressDialog = CustomProgressDialog.createDialog(ServicePriceActivity.this);
        progressDialog.show();
        // initView must come before initData, because the response callback writes into
        // lv_service_price, and before the top-bar setup below, which needs tbt.
        initView();
        initData();
        addListener();

        tbt.setLeft(true);
        tbt.setRight(false);
        tbt.setTitleText("详细");
        tbt.setLeftDrawable(getResources().getDrawable(R.mipmap.back_left));
        // The left button finishes this screen; the right button is hidden and its handler does
        // nothing.
        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
                ServicePriceActivity.this.finish();
            }

            @Override
            public void setRightBack() {
            }
        });

    }

    private void initView() {
        tbt = (TopBarTitle) findViewById(R.id.tbt);
        lv_service_price = (ListView) findViewById(R.id.lv_service_price);
    }

    private void initData() {
        // The type sent is always "1".
        queryServicePrice("1");
    }

    private void addListener() {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 服务费类型查询接口
     */
    private void queryServicePrice(String type) {
        RequestParams requestParams = new RequestParams(Constants.SERVICE_PRICE);
        // The server gets the stored company id and the type as form body fields.
        requestParams.addBodyParameter("company_id", Setting.getCompanyId());
        requestParams.addBodyParameter("type", type);
        HttpUtil.httpPost(requestParams, new HttpUtil.HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                // Dismissed first so the dialog closes on every path, including an empty or
                // unparseable reply.
                progressDialog.dismiss();
                if (!TextUtils.isEmpty(result)) {
                    ServicePriceModel servicePrice = GsonTools.changeJsonToBean(result, ServicePriceModel.class);
                    if (servicePrice != null) {
                        // A code other than SUCCESS_CODE is only logged; the list stays empty and
                        // no toast is shown.
                        if (Constants.SUCCESS_CODE.equals(servicePrice.getCode())) {
                            LogUtil.i(TAG, "服务费类型查询成功:" + result);
                            List<ServicePriceModel.ServiceTypeModel> servicePriceList = servicePrice.getResult();
                            // A null or empty list sets no adapter, so the screen shows an empty
                            // list.
                            if (servicePriceList != null && servicePriceList.size() > 0) {
                                CommonAdapter<ServicePriceModel.ServiceTypeModel> serviceTypeAdapter = new CommonAdapter<ServicePriceModel.ServiceTypeModel>(ServicePriceActivity.this, servicePriceList, R.layout.service_price_item) {
                                    @Override
                                    public void convert(ViewHolderModel helper, ServicePriceModel.ServiceTypeModel item, final int position) {
                                        // Final so that the click listener below keeps this row's
                                        // name.
                                        final String serviceName = item.getName();
                                        helper.setText(R.id.tv_service_type, serviceName);
                                        RelativeLayout rl_service_type_item = helper.getView(R.id.ll_service_type_item);
                                        // A new listener replaces the old one on each bind, so a
                                        // recycled row opens the detail screen for its current
                                        // item rather than a previous one.
                                        rl_service_type_item.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(ServicePriceActivity.this, ServiceDetailActivity.class);
                                                // ServiceDetailActivity receives only the name,
                                                // under the key "serviceName".
                                                intent.putExtra("serviceName", serviceName);
                                                startActivity(intent);
                                            }
                                        });
                                    }
                                };
                                lv_service_price.setAdapter(serviceTypeAdapter);
                            }

                        } else {
                            LogUtil.i(TAG, "服务费类型查询失败:" + result);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A transport error closes the dialog, logs the message and tells the user with a
                // toast.
                progressDialog.dismiss();
                LogUtil.i(TAG, "服务费类型查询失败:" + ex.getMessage());
                ToastUtil.textToast(ServicePriceActivity.this, "服务费类型查询失败");
            }
        });
    }
}
