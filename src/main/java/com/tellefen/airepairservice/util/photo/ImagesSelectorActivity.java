/*
 * Lets the user pick several images from the media store in a grid and returns their file paths.
 * onCreate reads the limit, camera flag, minimum size and any preselected paths from the intent.
 * It then queries the media store once into images and binds ImagesAdapter. Taps toggle paths in
 * selected, which the adapter reads to tick check boxes and updateConfirm reads for the button
 * label. With the camera cell on, position 0 maps to a null path; tapping it starts the camera,
 * and a successful shot is added to selected and returned at once.
 */
package com.tellefen.airepairservice.util.photo;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.tellefen.airepairservice.R;
import com.tellefen.airepairservice.base.BaseActivity;
import com.tellefen.airepairservice.util.LogUtil;
import com.tellefen.airepairservice.util.ScreenUtil;
import com.tellefen.airepairservice.util.ToastUtil;
import com.tellefen.airepairservice.widget.TopBarTitle;

import org.xutils.image.ImageOptions;
import org.xutils.x;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * desc:多图选择。列出手机里不小于selector_min_image_size字节的图片，最多勾选selector_max_image_number张，
 * selector_show_camera为true时第一格是拍照；完成后以selector_results返回所选图片的文件路径。
 */
public class ImagesSelectorActivity extends BaseActivity {

    private static final String TAG = "ImagesSelectorActivity";
    /**
     * Request code that onActivityResult matches to recognise the camera result.
     */
    private static final int REQUEST_CAMERA = 201;
    private TopBarTitle tbt;
    private GridView gv_images;
    private Button btn_selector_confirm;
    private int maxNumber;
    private boolean showCamera;
    /**
     * Paths from the media store, newest first; filled once in onCreate, so a photo taken here is
     * not added to it.
     */
    private List<String> images = new ArrayList<>();
    /**
     * Picked paths in tap order, with any initial paths first; this same list is sent back as
     * selector_results.
     */
    private ArrayList<String> selected = new ArrayList<>();
    /**
     * Target file of the last camera launch; null until camera() runs.
     */
    private File cameraFile;
    private ImagesAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.images_selector);
        Intent intent = getIntent();
        // Defaults to 9 when the caller passes no limit.
        maxNumber = intent.getIntExtra("selector_max_image_number", 9);
        showCamera = intent.getBooleanExtra("selector_show_camera", false);
        ArrayList<String> initial = intent.getStringArrayListExtra("selector_initial_selected_list");
        // Initial paths are added as given, without trimming to maxNumber and without checking
        // that they appear in images.
        if (initial != null) {
            selected.addAll(initial);
        }
        tbt = (TopBarTitle) findViewById(R.id.tbt);
        gv_images = (GridView) findViewById(R.id.gv_images);
        btn_selector_confirm = (Button) findViewById(R.id.btn_selector_confirm);
        tbt.setLeft(true);
        tbt.setRight(false);
        tbt.setTitleText("选择图片");
        tbt.setLeftDrawable(getResources().getDrawable(R.mipmap.back_left));
        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
                finish();
            }

            @Override
            public void setRightBack() {
            }
        });

        // The query must run before the adapter is built, since getCount reads images; a minimum
        // size of 0 keeps every image.
        queryImages(intent.getIntExtra("selector_min_image_size", 0));
        adapter = new ImagesAdapter();
        gv_images.setAdapter(adapter);
        gv_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = (String) adapter.getItem(position);
                // Branch order matters: a picked path can always be unpicked even at the limit,
                // and the limit check comes before the camera check. For example, with 9 of 9
                // picked, tapping a picked image drops to 8, but tapping the camera cell only
                // shows the toast.
                if (selected.contains(path)) {
                    selected.remove(path);
                } else if (selected.size() >= maxNumber) {
                    ToastUtil.textToast(ImagesSelectorActivity.this, "最多只能选择" + maxNumber + "张照片");
                } else if (path == null) { //拍照
                    camera();
                } else {
                    selected.add(path);
                }
                // Runs after every tap, including the toast and camera cases where nothing
                // changed.
                adapter.notifyDataSetChanged();
                updateConfirm();
            }
        });
        btn_selector_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResults();
            }
        });
        updateConfirm();
    }

    //查询媒体库里不小于minSize字节的图片,新的在前
    private void queryImages(int minSize) {
        // Only the DATA column is fetched, so column 0 of each row is the file path; minSize is
        // passed as a string selection argument.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA},
                MediaStore.Images.Media.SIZE + ">=?", new String[]{"" + minSize},
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves images empty, and the grid then shows only the camera cell, if it
        // is enabled.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                images.add(cursor.getString(0));
            }
            cursor.close();
        }
        LogUtil.i(TAG, "图片数量:" + images.size());
    }

    private void updateConfirm() {
        btn_selector_confirm.setText("完成(" + selected.size() + "/" + maxNumber + ")");
        // Disabled while nothing is picked, so the button never returns an empty list.
        btn_selector_confirm.setEnabled(selected.size() > 0);
    }

    //拍照,照片存到图片目录
    private void camera() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The current milliseconds in the name give each shot a new file.
        cameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes the full image to this file URI; the result intent is not read,
        // and cameraFile's path is used instead.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void finishWithResults() {
        Intent data = new Intent();
        data.putStringArrayListExtra("selector_results", selected);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //拍好的照片和已勾选的一起返回
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && cameraFile != null) {
            // Only a successful shot reaches here; a cancelled one leaves the screen open and the
            // selection unchanged.
            selected.add(cameraFile.getAbsolutePath());
            finishWithResults();
        }
    }

    /**
     * Maps grid positions to paths, shifting by one when the camera cell is shown, and reads
     * images, selected and showCamera from the activity.
     */
    private class ImagesAdapter extends BaseAdapter {
        /**
         * Cell height and decode size are a third of the screen width; for example, a
         * 1080-pixel-wide screen gives 360 by 360.
         */
        private int size = ScreenUtil.getWidth(ImagesSelectorActivity.this) / 3;
        private ImageOptions options = new ImageOptions.Builder().setSize(size, size)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP).build();

        @Override
        public int getCount() {
            return showCamera ? images.size() + 1 : images.size();
        }

        //拍照格返回null
        @Override
        public Object getItem(int position) {
            if (showCamera) {
                // For example, with the camera cell on, position 3 maps to images[2].
                return position == 0 ? null : images.get(position - 1);
            }
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.images_selector_item, parent, false);
                // Layout params are set only on a new view, since recycled views already carry the
                // height.
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            }
            ImageView iv_selector_image = (ImageView) convertView.findViewById(R.id.iv_selector_image);
            CheckBox cb_selector = (CheckBox) convertView.findViewById(R.id.cb_selector);
            String path = (String) getItem(position);
            // Every property is set in both branches, because a recycled view may have been either
            // a camera cell or an image cell.
            if (path == null) {
                iv_selector_image.setScaleType(ImageView.ScaleType.CENTER);
                iv_selector_image.setImageResource(android.R.drawable.ic_menu_camera);
                cb_selector.setVisibility(View.GONE);
            } else {
                iv_selector_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // xUtils loads the image from a file URI built from the path, decoded at the size
                // set in options.
                x.image().bind(iv_selector_image, Uri.fromFile(new File(path)).toString(), options);
                cb_selector.setVisibility(View.VISIBLE);
                cb_selector.setChecked(selected.contains(path));
            }
            return convertView;
        }
    }
}
