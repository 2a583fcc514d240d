package com.evlavio.evlavio;

import com.google.mlkit.common.sdkinternal.MlKitContext;

/**
 * Robolectric takes this class (named Test + the manifest's application) in place of MyApplication.
 * It starts ML Kit as MlKitInitProvider does on a device, since Robolectric starts no manifest provider.
 */
public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
        MlKitContext.initializeIfNeeded(this);
        super.onCreate();
    }
}
