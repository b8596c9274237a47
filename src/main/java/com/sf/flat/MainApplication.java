/*
 * Process start-up: initialises XFramework with the application, then UMConfigure with the app key
 * read through Utils.getString under the name umengAppKey.
 */
package com.sf.flat;

import android.app.Application;

import com.sf.flat.support.utils.Utils;
import com.sf.flat.support.utils.XFramework;
import com.umeng.commonsdk.UMConfigure;

public class MainApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        XFramework.init(this);
        UMConfigure.init(this, Utils.getString(this, "umengAppKey"), "default", UMConfigure.DEVICE_TYPE_PHONE, null);
    }
}
