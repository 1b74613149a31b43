package com.tellefen.airepairservice;

import java.io.File;

/**
 * Robolectric's stand-in for the host value that a device always sets: the native library folder that
 * Fresco's SoLoader reads. Everything else is the real AiRepairApplication.
 */
public class TestAiRepairApplication extends AiRepairApplication {

    @Override
    public void onCreate() {
        File lib = new File(getFilesDir(), "lib");
        lib.mkdirs();
        getApplicationInfo().nativeLibraryDir = lib.getAbsolutePath();
        super.onCreate();
    }
}
