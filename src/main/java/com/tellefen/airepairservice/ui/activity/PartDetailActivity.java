/*
 * Shows the specs for one part, lets the user pick a spec and a quantity, and adds that choice to
 * the bill held in BalanceActivity's static fields. onCreate reads the part name from the Intent,
 * shows the progress dialog and posts a query with that name and type "2". The reply fills
 * lv_part_detail. Tapping a row stores it in partDetailModel and fills the spec, unit price and
 * total fields. The title bar's right button then merges partDetailModel into
 * BalanceActivity.partDetailList by code, adjusts sumPrice, sets isRefreshPart, and finishes both
 * this screen and PartPriceActivity's static instance.
 */
package com.tellefen.airepairservice.ui.activity;

import android.graphics.drawable.Drawable;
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
import com.tellefen.airepairservice.entity.PartNormModel;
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
 * 配件费明细
 */
public class PartDetailActivity extends BaseActivity{

    private TopBarTitle tbt;

    private static final String TAG = "PartDetailActivity";
    private ListView lv_part_detail;
    private TextView tv_part_norm,tv_part_unit_price,tv_part_total_price;
    /**
     * Despite its tv_ prefix this is an EditText holding the quantity; when it is empty the code
     * treats the quantity as 1.
     */
    private EditText tv_part_count;
    /**
     * Root layout; touching it takes focus off the quantity field and recomputes the total.
     */
    private RelativeLayout ll_root;

    /**
     * Part name passed by PartPriceActivity under the "partName" extra; used both as the title and
     * as the query's name parameter.
     */
    private String partName;
    /**
     * The spec row tapped last. It stays null until a row is clicked, and the Done handler skips
     * the bill update while it is null.
     */
    private PartNormModel.PartDetailModel partDetailModel;

    private CustomProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.part_detail);
        partName = getIntent().getStringExtra("partName");
        progressDialog = CustomProgressDialog.createDialog(this);
        // Shown before the query is posted and dismissed in either HTTP callback.
        progressDialog.show();
        initView();
        initData();
        addListener();

        //标题栏............
        tbt.setLeft(true);
        tbt.setRight(true);
        tbt.setTitleText(partName);
        Drawable drawableLeft = getResources().getDrawable(R.mipmap.back_left);
        tbt.setLeftDrawable(drawableLeft);
        tbt.setRightText("完成");
        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
                finish();
            }

            @Override
            public void setRightBack() {
                //校验规格是否选择了
                if(TextUtils.isEmpty(tv_part_norm.getText().toString())){
                    CustomHintDialog.showCustomHintDialog(PartDetailActivity.this, "请选择一项费用");
                }else{
                    if(partDetailModel!=null){
                        // An empty quantity field means one item.
                        int nCount = 1;

                        if(!TextUtils.isEmpty(tv_part_count.getText().toString())){
                            nCount = Integer.parseInt(tv_part_count.getText().toString());
                        }

                        // Walks the bill looking for an entry with the same code. The last index
                        // doubles as the not-found case, so a new entry is only added after every
                        // earlier entry has been compared.
                        if(BalanceActivity.partDetailList!=null && BalanceActivity.partDetailList.size()>0){
                            int size = BalanceActivity.partDetailList.size();
                            for (int i = 0; i <BalanceActivity.partDetailList.size(); i++) {
                                PartNormModel.PartDetailModel tempModel = BalanceActivity.partDetailList.get(i);
                                if( partDetailModel.getCode().equals(tempModel.getCode())){
                                    //如果数量变化了,同样的项目,叠加数量和价格
                                    if(nCount!=tempModel.getCount()){
                                        BalanceActivity.sumPrice = BalanceActivity.sumPrice +NumberUtil.round2Float(partDetailModel.getPrice()*(nCount-tempModel.getCount()));
                                        BalanceActivity.partDetailList.get(i).setCount(nCount);
                                        BalanceActivity.isRefreshPart = true;
                                    }else {
                                        //同样的项目,同样的数量,不做处理
                                    }
                                    break;
                                }else {
                                    // Reached only when no entry matched. For a one-entry bill
                                    // with a different code, i is 0, which equals size-1, so the
                                    // new part is appended on the first pass.
                                    if(i==size-1){
                                        //已经到最后面了,也没有找到一样的,就加一个新的
                                        partDetailModel.setCount(nCount);
                                        BalanceActivity.sumPrice = BalanceActivity.sumPrice + NumberUtil.round2Float(partDetailModel.getPrice() * nCount);;
                                        BalanceActivity.partDetailList.add(partDetailModel);
                                        BalanceActivity.isRefreshPart = true;
                                        break;
                                    }
                                }

                            }
                        }else{
                            //数量和当前账单都为空
                            partDetailModel.setCount(nCount);
                            // An empty bill takes the part as its first entry and adds price ×
                            // count to sumPrice.
                            BalanceActivity.sumPrice = BalanceActivity.sumPrice + NumberUtil.round2Float(partDetailModel.getPrice() * nCount);;
                            BalanceActivity.partDetailList.add(partDetailModel);
                            BalanceActivity.isRefreshPart = true;
                        }
                    }
                    //结束当前界面和配件费界面
                    AppManager.getAppManager().finishActivity(getCurrentActivity());
                    PartPriceActivity.partPriceActivity.finish();
                }


            }
        });


    }

    private void initView() {

        tbt = (TopBarTitle)findViewById(R.id.tbt);

        lv_part_detail = (ListView)findViewById(R.id.lv_part_detail);
        tv_part_norm = (TextView)findViewById(R.id.tv_part_norm);
        tv_part_unit_price = (TextView)findViewById(R.id.tv_part_unit_price);
        tv_part_total_price = (TextView)findViewById(R.id.tv_part_total_price);
        tv_part_count = (EditText)findViewById(R.id.tv_part_count);
        ll_root = (RelativeLayout)findViewById(R.id.ll_root);

    }

    /**
     * Type "2" with the part name fetches that part's specs; PartPriceActivity sends type "1"
     * without a name to fetch its list.
     */
    private void initData() {
        //接口访问
        queryPartDetail(partName, "2");
    }

    private void addListener() {
        ll_root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Making the root focusable and requesting focus pulls focus off the quantity
                // field, so a tap outside the field finishes the edit.
                ll_root.setFocusable(true);
                ll_root.setFocusableInTouchMode(true);
                ll_root.requestFocus();

                // The total is recomputed only when both quantity and unit price hold text; for
                // example, quantity 3 and unit price 2.5 give round2Float(7.5).
                if(!TextUtils.isEmpty(tv_part_count.getText().toString()) && !TextUtils.isEmpty(tv_part_unit_price.getText().toString())){
                    tv_part_total_price.setText(""+NumberUtil.round2Float((Integer.parseInt(tv_part_count.getText().toString())*Float.parseFloat(tv_part_unit_price.getText().toString()))));
                }
                // Returning false leaves the touch unconsumed, so the event still reaches any
                // other handling.
                return false;
            }
        });
    }

    private void queryPartDetail(String name, String type) {

        RequestParams requestParams = new RequestParams(Constants.PART_PRICE);
        requestParams.addBodyParameter("company_id", Setting.getCompanyId());
        requestParams.addBodyParameter("name",name);
        requestParams.addBodyParameter("type",type);

        HttpUtil.httpPost(requestParams, new HttpUtil.HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {

                progressDialog.dismiss();
                // An empty reply, unmapped JSON or a non-success code leaves the list empty and
                // the dialog closed with no message; only a network error shows a toast.
                if(!TextUtils.isEmpty(result)){

                    PartNormModel partNorm = GsonTools.changeJsonToBean(result, PartNormModel.class);
                    if(partNorm!=null){
                        if(Constants.SUCCESS_CODE.equals(partNorm.getCode())){
                            LogUtil.i(TAG,"配件费明细查询成功:"+result);

                            final List<PartNormModel.PartDetailModel> typeList = partNorm.getResult();

                            if(typeList!=null && typeList.size()>0){
                                CommonAdapter<PartNormModel.PartDetailModel> commonAdapter = new CommonAdapter<PartNormModel.PartDetailModel>(PartDetailActivity.this,typeList,R.layout.part_detail_item) {
                                    @Override
                                    public void convert(ViewHolderModel helper, final PartNormModel.PartDetailModel item, final int position) {

                                        // A listener is attached on every convert call and
                                        // captures that row's item, so a recycled view always
                                        // selects the item it currently shows.
                                        LinearLayout linearLayout = helper.getView(R.id.ll_part_detail_item);
                                        linearLayout.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                // Selecting a row also stamps the current quantity,
                                                // or 1 if the field is empty, onto the item, so
                                                // partDetailModel carries a count before Done sets
                                                // it again.
                                                partDetailModel = item;
                                                tv_part_norm.setText(partDetailModel.getSpec());
                                                tv_part_unit_price.setText(""+partDetailModel.getPrice());

                                                if(TextUtils.isEmpty(tv_part_count.getText().toString())){
                                                    tv_part_total_price.setText(""+partDetailModel.getPrice());
                                                    partDetailModel.setCount(1);
                                                }else {
                                                    tv_part_total_price.setText(""+NumberUtil.round2Float(Integer.parseInt(tv_part_count.getText().toString())*partDetailModel.getPrice()));
                                                    partDetailModel.setCount(Integer.parseInt(tv_part_count.getText().toString()));
                                                }

                                            }
                                        });

                                        helper.setText(R.id.tv_part_detail,item.getSpec());
                                    }
                                };

                                lv_part_detail.setAdapter(commonAdapter);
                            }

                        }else{
                            LogUtil.i(TAG,"配件费明细查询失败:"+result);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                progressDialog.dismiss();
                LogUtil.i(TAG,"配件费明细查询失败:"+ex.getMessage());
                ToastUtil.textToast(PartDetailActivity.this,"配件费明细查询失败");
            }
        });


    }

}
