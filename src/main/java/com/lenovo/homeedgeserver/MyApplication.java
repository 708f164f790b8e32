package com.lenovo.homeedgeserver;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Process;

import com.bosphere.filelogger.FL;
import com.bosphere.filelogger.FLConfig;
import com.bosphere.filelogger.FLConst;
import com.lenovo.homeedgeserver.constant.Constants;
import com.lenovo.homeedgeserver.db.SharedPreferencesHelper;
import com.lenovo.homeedgeserver.db.helper.DatabaseHelper;
import com.lenovo.homeedgeserver.service.OneSpaceService;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.tencent.bugly.Bugly;
import com.zenvivio.libm2m.manager.M2MDeviceManager;

import java.io.File;

/**
 * The app: gives the app context and the bound transfer service to every part, and at start sets
 * up the file log, the database, the P2P SDK and the crash and upgrade reporting, then starts and
 * binds OneSpaceService.
 */
public class MyApplication extends Application {
    private static MyApplication instance;
    private static OneSpaceService service;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (binder instanceof OneSpaceService.ServiceBinder) {
                service = ((OneSpaceService.ServiceBinder) binder).getService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /** The transfer service, or null until it is bound. */
    public static OneSpaceService getService() {
        return service;
    }

    /** Stops the service and ends the process. */
    public static void exit() {
        instance.unbindService(instance.serviceConnection);
        instance.stopService(new Intent(instance, OneSpaceService.class));
        service = null;
        Process.killProcess(Process.myPid());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The logger makes only the last folder of its path, and logs each failure to make it, to a file.
        new File(Constants.LOG_DIR).mkdirs();
        FL.init(new FLConfig.Builder(this).logToFile(true).dir(new File(Constants.LOG_DIR))
                .minLevel(FLConst.Level.V).build());
        FL.setEnabled(true);
        DatabaseHelper.getInstance(this);
        M2MDeviceManager.initializeSDKWithChina();
        Bugly.init(this, getString(R.string.bugly_app_id), false);
        if (SharedPreferencesHelper.get("ludp", false)) {
            AnalyticsTracker.getInstance().enableReport();
        }
        Intent intent = new Intent(this, OneSpaceService.class);
        startService(intent);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }
}
