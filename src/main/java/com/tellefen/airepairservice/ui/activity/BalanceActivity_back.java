/*
 * Lets a worker record billing for a repair task: an amount, a remark and up to three repair
 * photos, plus a final "payment collected" confirmation. onCreate reads the task data from the
 * launching Intent, initData builds the photo grid and sets editability from the task status, and
 * onClick sends each of the three buttons to an HTTP post. A photo goes camera() →
 * onActivityResult (camera) → corpImage → onActivityResult (crop) → uploadPayImg, which stores the
 * server file name in the view's tag so a later tap can open showDeleteWindow and deletePhoto. The
 * flow layout's child count, imageCount and the single add-photo tile together track whether the
 * grid is full, while PHOTO_FILE_NAME, tempFile and uri carry one capture across the two activity
 * results.
 */
package com.tellefen.airepairservice.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow.OnDismissListener;

import com.tellefen.airepairservice.AiRepairApplication;
import com.tellefen.airepairservice.AppManager;
import com.tellefen.airepairservice.Constants;
import com.tellefen.airepairservice.R;
import com.tellefen.airepairservice.base.BaseActivity;
import com.tellefen.airepairservice.entity.BackResultModel;
import com.tellefen.airepairservice.entity.ImgSuccessModel;
import com.tellefen.airepairservice.entity.PictureModel;
import com.tellefen.airepairservice.util.FileUtil;
import com.tellefen.airepairservice.util.GsonTools;
import com.tellefen.airepairservice.util.HttpUtil;
import com.tellefen.airepairservice.util.HttpUtil.HttpCallBack;
import com.tellefen.airepairservice.util.LogUtil;
import com.tellefen.airepairservice.util.ScreenUtil;
import com.tellefen.airepairservice.view.CustomHintDialog;
import com.tellefen.airepairservice.view.CustomProgressDialog;
import com.tellefen.airepairservice.view.DeletePhotoPopupWindow;
import com.tellefen.airepairservice.widget.FlowLayout;
import com.tellefen.airepairservice.widget.TopBarTitle;
import com.tellefen.airepairservice.widget.TopBarTitle.TopBarSetOnClickListent;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.http.RequestParams;

import java.io.File;

public class BalanceActivity_back extends BaseActivity implements OnClickListener{
	private static final String TAG = "BalanceActivity";
	private TopBarTitle tbt;
	private FlowLayout fl_repair_photo;
	private EditText et_repair_remark;
	private EditText et_repair_money;
	private Button btn_save_balance;
	private LinearLayout ll_jiesuan;
	private Button btn_update_balance;
	private Button btn_sure_balance;
	
	private String taskId;
	private LayoutInflater mInflater;
	private String summary;
	private String charge;
	private PictureModel pictureModel;
	private String taskStatus;
	/**
	 * Starts false and becomes true only for the YFW status or after the first tap on the update
	 * button; it decides whether that button unlocks the fields or saves them.
	 */
	private boolean isEditable = false;
	//相机请求码
	private static final int PHOTO_REQUEST_CAMERA = 1;
	/**
	 * The camera and crop request codes let onActivityResult tell which activity returned.
	 */
	private static final int PHOTO_REQUEST_CUT = 3;
	/**
	 * Only ever 0 or 3: it is set to 3 when three photos fill the grid and the add tile is left
	 * out, and reset to 0 in deletePhoto when the tile is put back.
	 */
	private int imageCount = 0;
	private ImageView iv_add_photo;
	
	private String path="";
	private Uri uri;
	/**
	 * Static and set in camera() to the current millis plus ".png". onActivityResult reads it
	 * again to rebuild the capture file's path, because no path is read from the returned Intent.
	 */
	private static String PHOTO_FILE_NAME="";
	/**
	 * The captured file is both the crop target and the upload source; uri points at the same file
	 * and is also used to show the cropped image.
	 */
	private File tempFile;
	private CustomProgressDialog progressDialog;
	private DeletePhotoPopupWindow popupWindow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.balance_activity);
		
		//获得传递过来的值
		Intent intent = getIntent();
		taskId = intent.getStringExtra("taskId");
		summary = intent.getStringExtra("summary");
		charge = intent.getStringExtra("charge");
		pictureModel = (PictureModel) intent.getParcelableExtra("pictureModel");
		taskStatus = intent.getStringExtra("taskStatus");
		// One dialog serves the whole screen: it is shown here and dismissed at the end of
		// initData, then shown again before each save, confirm or upload request and dismissed in
		// its callbacks.
		progressDialog = CustomProgressDialog.createDialog(BalanceActivity_back.this);
		progressDialog.show();
		
		initView();
		initData();
		addListener();
		
		// The top bar can only be set up after initView, because tbt is assigned there.
		tbt.setLeft(true);
		tbt.setRight(false);
		tbt.setTitleText("结算");
		tbt.setLeftDrawable(getResources().getDrawable(R.mipmap.back_left));
		tbt.setTopBarSetOnClickListent(new TopBarSetOnClickListent() {
			@Override
			public void setRightBack() {
				
			}
			
			@Override
			public void setLeftBack() {
				finish();
			}
		});

		
	}
	
	private void initView() {
		tbt = (TopBarTitle) findViewById(R.id.tbt);
		fl_repair_photo = (FlowLayout) findViewById(R.id.fl_repair_photo);
		et_repair_remark = (EditText) findViewById(R.id.et_repair_remark);
		et_repair_money = (EditText) findViewById(R.id.et_repair_money);
		btn_save_balance = (Button) findViewById(R.id.btn_save_balance);
		ll_jiesuan = (LinearLayout) findViewById(R.id.ll_jiesuan);
		btn_update_balance = (Button) findViewById(R.id.btn_update_balance);
		btn_sure_balance = (Button) findViewById(R.id.btn_sure_balance);
		mInflater = LayoutInflater.from(BalanceActivity_back.this);
		
	}
	
	/**
	 * Each tile is a square of (screen width − 70) / 3 pixels with 5-pixel margins; for example, a
	 * 1080-pixel screen gives 1010 / 3 = 336 pixels after integer division.
	 */
	private void initData() {
		//计算得到每张图片展示的大小
		MarginLayoutParams lp = new MarginLayoutParams(
				(ScreenUtil.getWidth(BalanceActivity_back.this)-70)/3,
				(ScreenUtil.getWidth(BalanceActivity_back.this)-70)/3);
		lp.setMargins(5,5,5,5);
		if (!TextUtils.isEmpty(summary)) {
			et_repair_remark.setText(summary);
		}
		// A charge of "0" counts as no amount, so the money field stays empty instead of showing
		// 0.
		if (!TextUtils.isEmpty(charge) && !"0".equals(charge)) {
			et_repair_money.setText(charge);
		}
		
		// Each non-empty pic0, pic1 and pic2 gets its own tile. Tapping it takes the file name
		// from the URL and opens the delete popup, and an empty file name makes the tap do
		// nothing.
		if (pictureModel != null) {
			if (!TextUtils.isEmpty(pictureModel.getPic0())) {
				ImageView iv_repair_photo = (ImageView) mInflater.inflate(R.layout.new_add_photo,fl_repair_photo,false);
				iv_repair_photo.setLayoutParams(lp);
				fl_repair_photo.addView(iv_repair_photo);
				AiRepairApplication.bitmapUtils.display(iv_repair_photo, pictureModel.getPic0(), new BitmapDisplayConfig());
				iv_repair_photo.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String fileName = FileUtil.getFileNameByUrl(pictureModel.getPic0());
						if (!TextUtils.isEmpty(fileName)) {
							showDeleteWindow(taskId,fileName,v);
						}
					}
				});
			}
			if (!TextUtils.isEmpty(pictureModel.getPic1())) {
				ImageView iv_repair_photo = (ImageView) mInflater.inflate(R.layout.new_add_photo,fl_repair_photo,false);
				iv_repair_photo.setLayoutParams(lp);
				fl_repair_photo.addView(iv_repair_photo);
				AiRepairApplication.bitmapUtils.display(iv_repair_photo, pictureModel.getPic1(), new BitmapDisplayConfig());
				iv_repair_photo.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String fileName = FileUtil.getFileNameByUrl(pictureModel.getPic1());
						if (!TextUtils.isEmpty(fileName)) {
							showDeleteWindow(taskId,fileName,v);
						}
					}
				});
			}
			if (!TextUtils.isEmpty(pictureModel.getPic2())) {
				ImageView iv_repair_photo = (ImageView) mInflater.inflate(R.layout.new_add_photo,fl_repair_photo,false);
				iv_repair_photo.setLayoutParams(lp);
				fl_repair_photo.addView(iv_repair_photo);
				AiRepairApplication.bitmapUtils.display(iv_repair_photo, pictureModel.getPic2(), new BitmapDisplayConfig());
				iv_repair_photo.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String fileName = FileUtil.getFileNameByUrl(pictureModel.getPic2());
						if (!TextUtils.isEmpty(fileName)) {
							showDeleteWindow(taskId,fileName,v);
						}
					}
				});
			}
			
		}
		// A single add-tile instance is created here and only ever removed and re-added, so layout
		// checks can test for it by reference.
		iv_add_photo = new ImageView(BalanceActivity_back.this);
		iv_add_photo.setLayoutParams(lp);
		iv_add_photo.setImageResource(R.mipmap.add_photo);
		//删除照片后会放回+号, 所以三张照片时也设置监听
		iv_add_photo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The child count includes the add tile itself whenever the tile is in the grid.
				if (fl_repair_photo.getChildCount() <= 3) {
					camera();
				}else {
					CustomHintDialog.showCustomHintDialog(BalanceActivity_back.this, "最多只能添加3张照片");
				}
			}
		});
		// Three children at this point are all photos, since the tile has not been added yet, so
		// the grid is full and the tile is left out; otherwise the tile goes after the photos.
		if (fl_repair_photo.getChildCount() == 3) {
			imageCount = 3;
		}else {
			fl_repair_photo.addView(iv_add_photo);
		}
		
		
		// YFW makes the form editable and shows only the save button. Any other non-empty status
		// sets TYPE_NULL on both fields to block typing and shows the settlement row instead. An
		// empty status leaves the layout's default visibility and isEditable false.
		if (!TextUtils.isEmpty(taskStatus)) {
			if (Constants.TaskStatus.YFW.getStatusCode().equals(taskStatus)) {
				isEditable = true;
				btn_save_balance.setVisibility(View.VISIBLE);
				ll_jiesuan.setVisibility(View.GONE);
			}else {
				et_repair_remark.setInputType(InputType.TYPE_NULL);
				et_repair_money.setInputType(InputType.TYPE_NULL);
				isEditable = false;
				btn_save_balance.setVisibility(View.GONE);
				ll_jiesuan.setVisibility(View.VISIBLE);
			}
		}
		progressDialog.dismiss();
	}
	
	private void addListener() {
		btn_save_balance.setOnClickListener(this);
		btn_update_balance.setOnClickListener(this);
		btn_sure_balance.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		// Every branch needs a non-empty taskId and silently does nothing without one. Save and
		// update also refuse an empty amount, while the remark may be empty.
		switch (v.getId()) {
		case R.id.btn_save_balance: //保存结算信息
			if (!TextUtils.isEmpty(taskId)) {
				if(!TextUtils.isEmpty(et_repair_money.getText().toString())){
					progressDialog.show();
					savePayInfo(taskId,et_repair_money.getText().toString(),et_repair_remark.getText().toString());
				}else{
					CustomHintDialog.showCustomHintDialog(this, "收款金额不能为空");
				}
			}
			break;
		case R.id.btn_update_balance: //修改结算信息
			if (!TextUtils.isEmpty(taskId)) {
				if (isEditable) {
					if(!TextUtils.isEmpty(et_repair_money.getText().toString())){
						progressDialog.show();
						savePayInfo(taskId,et_repair_money.getText().toString(),et_repair_remark.getText().toString());
					}else{
						CustomHintDialog.showCustomHintDialog(this, "收款金额不能为空");
					}
				}else {
					// The first tap on update only unlocks both fields, and the next tap, with
					// isEditable now true, saves.
					isEditable = true;
					et_repair_remark.setInputType(InputType.TYPE_CLASS_TEXT);
					et_repair_money.setInputType(InputType.TYPE_CLASS_TEXT);
				}
				
			}
			break;
		case R.id.btn_sure_balance: //外勤已收款
			if (!TextUtils.isEmpty(taskId)) {
				progressDialog.show();
				// The pay flag "1" is sent to the same billing endpoint as the save request.
				havePayMoney(taskId, "1");
			}
			
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * The file name is chosen even without external storage, but EXTRA_OUTPUT is only added when
	 * storage is mounted. Without it the camera is not told where to save, and the camera branch
	 * of onActivityResult also skips cropping.
	 */
	public void camera(){
		Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		path = getSavePath();
		File dir = new File(path);
		if(!dir.exists()){
			dir.mkdirs();
		}
		//sd卡存在时才指定拍照输出文件
		PHOTO_FILE_NAME = (System.currentTimeMillis()+".png");
    	if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
    		intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, 
    				Uri.fromFile(new File(dir,PHOTO_FILE_NAME)));
    	}
		startActivityForResult(intentFromCapture, PHOTO_REQUEST_CAMERA );
	}
	
	/**
	 * Returns "<external storage>/repairphoto" when storage is mounted, and an empty string
	 * otherwise.
	 */
	private String getSavePath(){
    	String path = "";
    	//判断sd卡是否存在
    	if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
    		path = Environment.getExternalStorageDirectory().toString()+"/repairphoto";
    	}
		return path;
    }
	
	/**
	 * Asks the system crop activity for a 1:1 crop scaled to the tile size and written back over
	 * the same uri. With return-data false the image is read from that file, not from the result
	 * extras.
	 */
	private void corpImage(Uri uri) {
		int width = (ScreenUtil.getWidth(this)-70)/3;
		int height = (ScreenUtil.getWidth(this)-70)/3;
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
    	// Camera step: on RESULT_OK with storage mounted, the capture path is rebuilt from
    	// getSavePath and PHOTO_FILE_NAME and handed to the crop step.
    	switch (requestCode) {
		case PHOTO_REQUEST_CAMERA:
			if(resultCode == RESULT_OK){
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					//裁剪图片
					tempFile = new File(getSavePath(),PHOTO_FILE_NAME);
					uri = Uri.fromFile(tempFile);
					corpImage(uri);
				}
			}
			break;
		case PHOTO_REQUEST_CUT:
			// Crop step: it only runs when the result Intent has extras. The add tile is removed
			// before the photo is added so the photo lands before it, and the tile goes back
			// unless the grid now holds three children.
			if(data!=null && data.getExtras()!=null){
				//获得图片并设置在ImageView控件上显示
				ImageView iv_repair_photo = (ImageView) mInflater.inflate(R.layout.new_add_photo,fl_repair_photo,false);
				MarginLayoutParams lp = new MarginLayoutParams((ScreenUtil.getWidth(BalanceActivity_back.this)-70)/3, (ScreenUtil.getWidth(BalanceActivity_back.this)-70)/3);
				lp.setMargins(5,5,5,5);
				iv_repair_photo.setLayoutParams(lp);
				fl_repair_photo.removeView(iv_add_photo);
				fl_repair_photo.addView(iv_repair_photo);
				//判断过后，又把+号放置进去
				if (fl_repair_photo.getChildCount() == 3) {
					imageCount = 3;
				}else {
					fl_repair_photo.addView(iv_add_photo);
				}
				iv_repair_photo.setImageURI(uri);
				
				//进行图片上传操作
				progressDialog.show();
				// The upload runs in the background, and the view's tag stays unset until it
				// succeeds.
				uploadPayImg(taskId,tempFile,iv_repair_photo);
				
				iv_repair_photo.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//上传成功后才有服务器上的文件名
						String fileName = (String) v.getTag();
						if (!TextUtils.isEmpty(fileName)) {
							showDeleteWindow(taskId,fileName,v);
						}
					}
				});
				
			}
			break;
		default:
			break;
		}
    	super.onActivityResult(requestCode, resultCode, data);
    }
	
    /**
     * Returns null on any exception after printing the stack trace, so callers must check for
     * null.
     */
    public static Bitmap getBitmapFromUri(Uri uri,Context mContext)  
    {  
        try   
        {  
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(  
            		mContext.getContentResolver(), uri);

            return bitmap;  
        }   
        catch (Exception e)   
        {  
            e.printStackTrace();  
            return null;  
        }  
    }
	
	
	/**
	 * 保存结算信息
	 * @param taskId
	 * @param money
	 * @param summary
	 */
	private void savePayInfo(String taskId,String money,String summary) {
		// Posts list_id, charge and summary. On the success code it locks both fields, sets
		// TaskDetailActivity.isRefresh and swaps the save button for the settlement row. An empty
		// or unparsable response only dismisses the progress dialog and shows no message.
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("list_id", taskId);
		requestParams.addBodyParameter("charge", money);
		requestParams.addBodyParameter("summary", summary);
		HttpUtil.httpPost("http://service.example/api/list/billing.html", requestParams, new HttpCallBack() {
			
			@Override
			public void callSuccessBack(String json) {
				progressDialog.dismiss();
				if (!TextUtils.isEmpty(json)) {
					BackResultModel backResultModel = GsonTools.changeJsonToBean(json,BackResultModel.class);
					if (backResultModel != null) {
						if (Constants.SUCCESS_CODE.equals(backResultModel.getCode())) {
							isEditable = false;
							et_repair_remark.setInputType(InputType.TYPE_NULL);
							et_repair_money.setInputType(InputType.TYPE_NULL);
							TaskDetailActivity.isRefresh = true;
							LogUtil.i(TAG, "结算信息保存成功:"+json);
							btn_save_balance.setVisibility(View.GONE);
							ll_jiesuan.setVisibility(View.VISIBLE);
							CustomHintDialog.showCustomHintDialog(BalanceActivity_back.this, "结算信息保存成功");
						}else {
							LogUtil.i(TAG, "结算信息提交失败:"+json);
							CustomHintDialog.showCustomHintDialog(BalanceActivity_back.this, "结算信息保存失败");
						}
					}
					
				}
			}
			
			@Override
			public void callFailureBack(String json) {
				progressDialog.dismiss();
				CustomHintDialog.showCustomHintDialog(BalanceActivity_back.this, "结算信息保存失败");
			}
		});
	}
	
	/**
	 * Posts list_id and the pay flag to the billing endpoint. On the success code it sets the
	 * refresh flag, hides both button areas and finishes the current activity through AppManager.
	 */
	private void havePayMoney(String taskId,String pay) {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("list_id", taskId);
		requestParams.addBodyParameter("pay", pay);
		HttpUtil.httpPost("http://service.example/api/list/billing.html", requestParams, new HttpCallBack() {
			
			@Override
			public void callSuccessBack(String json) {
				progressDialog.dismiss();
				if (!TextUtils.isEmpty(json)) {
					BackResultModel backResultModel = GsonTools.changeJsonToBean(json,BackResultModel.class);
					if (backResultModel != null) {
						if (Constants.SUCCESS_CODE.equals(backResultModel.getCode())) {
							TaskDetailActivity.isRefresh = true;
							LogUtil.i(TAG, "外勤已收款成功:"+json);
							CustomHintDialog.showCustomHintDialog(BalanceActivity_back.this, "外勤已收款成功");
							btn_save_balance.setVisibility(View.GONE);
							ll_jiesuan.setVisibility(View.GONE);
							AppManager.getAppManager().finishActivity(getCurrentActivity());
						}else {
							LogUtil.i(TAG, "外勤已收款失败:"+json);
							CustomHintDialog.showCustomHintDialog(BalanceActivity_back.this, "外勤已收款失败");
						}
					}
					
				}
			}
			
			@Override
			public void callFailureBack(String json) {
				progressDialog.dismiss();
				LogUtil.i(TAG, "外勤已收款失败:"+json);
				CustomHintDialog.showCustomHintDialog(BalanceActivity_back.this, "外勤已收款失败");
			}
		});
	}
	
	/**
	 * Sends the image file with list_id. On the success code the view's tag becomes the file name
	 * parsed from the returned pic URL; a null result leaves the tag unset, so that photo cannot
	 * be deleted from this screen.
	 */
	private void uploadPayImg(String taskId,File file,final View imgView) {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("list_id", taskId);
		requestParams.addBodyParameter("image", file);
		HttpUtil.httpPost("http://service.example/api/list/upload.html", requestParams, new HttpCallBack() {
			
			@Override
			public void callSuccessBack(String json) {
				progressDialog.dismiss();
				if (!TextUtils.isEmpty(json)) {
					ImgSuccessModel successModel = GsonTools.changeJsonToBean(json,ImgSuccessModel.class);
					if (successModel != null) {
						if (Constants.SUCCESS_CODE.equals(successModel.getCode())) {
							LogUtil.i(TAG, "工单维修图片上传成功:"+json);
							if (successModel.getResult() != null) {
								imgView.setTag(FileUtil.getFileNameByUrl(successModel.getResult().getPic()));
							}
							CustomHintDialog.showCustomHintDialog(BalanceActivity_back.this, "工单维修图片上传成功");
						}else {
							LogUtil.i(TAG, "工单维修图片上传失败:"+json);
							CustomHintDialog.showCustomHintDialog(BalanceActivity_back.this, "工单维修图片上传失败");
						}
					}
				}
			}
			
			@Override
			public void callFailureBack(String json) {
				progressDialog.dismiss();
				LogUtil.i(TAG, "工单维修图片上传失败:"+json);
				CustomHintDialog.showCustomHintDialog(BalanceActivity_back.this, "工单维修图片上传失败");
			}
		});
	}
	
	/**
	 * Dims the window to 0.5 alpha while the popup is open, and the dismiss listener puts it back
	 * to 1.0.
	 */
	private void showDeleteWindow(final String taskId,final String fileName,final View imgView) {
		popupWindow = new DeletePhotoPopupWindow(BalanceActivity_back.this);
        // A non-null background drawable lets the popup close on an outside touch on older
        // platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
     // 设置背景颜色变暗  
        WindowManager.LayoutParams l = getWindow().getAttributes();  
        l.alpha = 0.5f;  
        getWindow().setAttributes(l);   
         
        //设置PopupWindow消失监听
        popupWindow.showAtLocation(this.findViewById(R.id.ll_root),Gravity.BOTTOM,0,0);
        popupWindow.setOnDismissListener(new OnDismissListener() {   
            @Override  
            public void onDismiss() {  
                WindowManager.LayoutParams l = getWindow().getAttributes();  
                l.alpha = 1.0f;  
                getWindow().setAttributes(l);  
            }  
        }); 
        
        popupWindow.btn_delete_photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is dismissed first, which restores the window's alpha, and then the
				// delete request is sent.
				popupWindow.dismiss();
				deletePhoto(taskId,fileName,imgView);
				
			}
		});
	}
	
	/**
	 * Sends no progress dialog and only logs failures. On the success code the photo view is
	 * removed, and if the grid was full (imageCount 3) the counter resets and the add tile is put
	 * back.
	 */
	private void deletePhoto(String taskId,String fileName,final View imgView) {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("list_id", taskId);
		requestParams.addBodyParameter("file_name", fileName);
		HttpUtil.httpPost("http://service.example/api/list/upload.html", requestParams, new HttpCallBack() {
			
			@Override
			public void callSuccessBack(String json) {
				if (!TextUtils.isEmpty(json)) {
					BackResultModel resultModel = GsonTools.changeJsonToBean(json,BackResultModel.class);
					if (resultModel != null) {
						if (Constants.SUCCESS_CODE.equals(resultModel.getCode())) {
							LogUtil.i(TAG, "维修图片删除成功:"+json);
							fl_repair_photo.removeView(imgView);
							if (imageCount == 3) {
								imageCount = 0;
								fl_repair_photo.addView(iv_add_photo);
							}
						}else {
							LogUtil.i(TAG, "维修图片删除失败:"+json);
						}
					}
				}
			}
			
			@Override
			public void callFailureBack(String json) {
				LogUtil.i(TAG, "维修图片删除失败:"+json);
			}
		});
	}



}
