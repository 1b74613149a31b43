package com.tellefen.airepairservice;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * Robolectric's stand-in for the host values that a device always sets: the native library folder that
 * Fresco's SoLoader reads, and mounted external storage (else the app writes under the host's /data).
 * Everything else is the real AiRepairApplication.
 */
public class TestAiRepairApplication extends AiRepairApplication {

    @Override
    public void onCreate() {
        File lib = new File(getFilesDir(), "lib");
        lib.mkdirs();
        getApplicationInfo().nativeLibraryDir = lib.getAbsolutePath();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        super.onCreate();
    }
}
