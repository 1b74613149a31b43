package com.tellefen.airepairservice.util.photo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import com.tellefen.airepairservice.AppTestSupport;
import com.tellefen.airepairservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesSelectorActivityTest {

    /** The device's media store, as far as the selector reads it: one table of images. */
    public static class Media extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("create table images (_data text, _size integer, date_added integer)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query("images", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            db.insert("images", null, values);
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void listsImagesNoSmallerThanTheMinimumAndReturnsTheTickedPaths() {
        Robolectric.setupContentProvider(Media.class, "media");
        image("/sdcard/DCIM/big.jpg", 2000000, 1);
        image("/sdcard/DCIM/small.jpg", 300000, 2);
        image("/sdcard/DCIM/edge.jpg", 1000000, 3);

        // the extras BalanceActivity sends
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagesSelectorActivity.class)
                .putExtra("selector_max_image_number", 10).putExtra("selector_min_image_size", 1000000)
                .putExtra("selector_show_camera", true)
                .putStringArrayListExtra("selector_initial_selected_list", new ArrayList<String>());
        ImagesSelectorActivity a = Robolectric.buildActivity(ImagesSelectorActivity.class, intent).setup().get();
        GridView grid = (GridView) a.findViewById(R.id.gv_images);
        assertEquals(3, grid.getAdapter().getCount()); // camera, edge, big
        AppTestSupport.savePng(a, "images_selector");

        grid.performItemClick(null, 2, 2);
        a.findViewById(R.id.btn_selector_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(Collections.singletonList("/sdcard/DCIM/big.jpg"),
                shadowOf(a).getResultIntent().getStringArrayListExtra("selector_results"));
    }

    private static void image(String path, long size, long added) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.SIZE, size);
        values.put(MediaStore.Images.Media.DATE_ADDED, added);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
}
