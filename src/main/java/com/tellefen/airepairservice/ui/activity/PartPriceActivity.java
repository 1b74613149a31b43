/*
 * Lists the part types for the user's company and opens PartDetailActivity for the one tapped.
 * onCreate stores this instance in the static partPriceActivity, shows the progress dialog and
 * posts a type "1" query. The reply fills lv_part_price with each type's name. Each row passes its
 * name to PartDetailActivity under the "partName" extra. PartDetailActivity later finishes this
 * screen through the static field once a spec has been added to the bill.
 */
package com.tellefen.airepairservice.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.tellefen.airepairservice.entity.PartPriceModel;
import com.tellefen.airepairservice.model.ViewHolderModel;
import com.tellefen.airepairservice.util.GsonTools;
import com.tellefen.airepairservice.util.HttpUtil;
import com.tellefen.airepairservice.util.LogUtil;
import com.tellefen.airepairservice.util.ToastUtil;
import com.tellefen.airepairservice.view.CustomProgressDialog;
import com.tellefen.airepairservice.widget.TopBarTitle;

import java.util.List;

import org.xutils.http.RequestParams;

/**
 * 配件费规格表界面
 */
public class PartPriceActivity extends BaseActivity implements View.OnClickListener{

    private TopBarTitle tbt;

    private static final String TAG = "PartPriceActivity";

    private ListView lv_part_price;

    private CustomProgressDialog progressDialog;

    /**
     * Set in onCreate so PartDetailActivity can finish this screen along with itself; it holds the
     * most recently created instance.
     */
    public static PartPriceActivity partPriceActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.part_price);
        partPriceActivity = this;

        progressDialog = CustomProgressDialog.createDialog(this);
        // Shown before the query and dismissed in both HTTP callbacks.
        progressDialog.show();
        initView();
        initData();
        addListener();

        //标题栏.........
        tbt.setLeft(true);
        tbt.setRight(false);
        tbt.setTitleText("详细");
        Drawable drawableLeft = getResources().getDrawable(R.mipmap.back_left);
        tbt.setLeftDrawable(drawableLeft);
        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
                finish();
            }

            @Override
            public void setRightBack() {

            }
        });
    }

    private void initView() {
        tbt = (TopBarTitle)findViewById(R.id.tbt);
        lv_part_price = (ListView)findViewById(R.id.lv_part_price);
    }

    private void initData() {
        //接口访问
        queryPartPrice("1");
    }

    private void addListener() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            default:break;
        }
    }

    private void queryPartPrice(String type) {
        // Only company_id and type are sent. Unlike PartDetailActivity's query there is no name,
        // and the reply is read as a PartPriceModel with one entry per part type.
        RequestParams requestParams = new RequestParams(Constants.PART_PRICE);
        requestParams.addBodyParameter("company_id", Setting.getCompanyId());
        requestParams.addBodyParameter("type",type);

        HttpUtil.httpPost(requestParams, new HttpUtil.HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {

                progressDialog.dismiss();
                // An empty reply, JSON that GsonTools cannot map, or a non-success code leaves the
                // list blank with only a log line. An empty result list sets no adapter.
                if(!TextUtils.isEmpty(result)){

                    PartPriceModel partPrice = GsonTools.changeJsonToBean(result, PartPriceModel.class);
                    if(partPrice!=null){
                        if(Constants.SUCCESS_CODE.equals(partPrice.getCode())){
                            LogUtil.i(TAG,"配件费类型查询成功:"+result);

                            final List<PartPriceModel.PartTypeModel> typeList = partPrice.getResult();

                            if(typeList!=null && typeList.size()>0){
                                CommonAdapter<PartPriceModel.PartTypeModel> commonAdapter = new CommonAdapter<PartPriceModel.PartTypeModel>(PartPriceActivity.this,typeList,R.layout.part_price_item) {
                                    @Override
                                    public void convert(ViewHolderModel helper, PartPriceModel.PartTypeModel item, int position) {

                                        // Copied into a final local so the click listener below
                                        // can capture this row's name. The listener is attached
                                        // again on every convert call, so a recycled row opens the
                                        // name it currently shows.
                                        final String partName = item.getName();

                                        helper.setText(R.id.tv_part_type,partName);
                                        /**
                                         * 点击之后进入详细页面
                                         */
                                        RelativeLayout relativeLayout = helper.getView(R.id.rl_part_type_item);
                                        relativeLayout.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                Intent intent = new Intent(PartPriceActivity.this,PartDetailActivity.class);
                                                // The key must match the "partName" extra read by
                                                // PartDetailActivity.onCreate.
                                                intent.putExtra("partName",partName);
                                                startActivity(intent);
                                            }
                                        });
                                    }
                                };

                                lv_part_price.setAdapter(commonAdapter);
                            }

                        }else{
                            LogUtil.i(TAG,"配件费类型查询失败:"+result);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                progressDialog.dismiss();
                LogUtil.i(TAG,"配件费类型查询失败:"+ex.getMessage());

                // Only network failures get a toast; the other failure paths only log.
                ToastUtil.textToast(PartPriceActivity.this,"配件费类型查询失败");
            }
        });
    }
}
