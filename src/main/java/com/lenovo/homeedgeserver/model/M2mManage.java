/*
 * Singleton that manages a peer-to-peer link to one device, identified by its sid. doLoginM2m
 * builds a new device manager for HTTP port 80 and registers two receivers. The network receiver
 * forwards each network mode change to the manager. The P2P status receiver records the link type
 * and notifies the single listener. When a link is up and the sid matches the logged-in device, it
 * writes the mapped local port into that session device and posts a sticky EventBus event.
 * loginOutM2m unregisters both receivers and releases the manager.
 */
package com.lenovo.homeedgeserver.model;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.lenovo.homeedgeserver.MyApplication;
import com.lenovo.homeedgeserver.model.eventbus.EventZenviVioMsg;
import com.lenovo.homeedgeserver.model.zenvivio.utils.M2mStatusReceiver;
import com.lenovo.homeedgeserver.model.orbweb.utils.network.NetUtils;
import com.lenovo.homeedgeserver.model.orbweb.utils.network.NetworkStatusReceiver;
import com.zenvivio.libm2m.common.CameraInfo;
import com.zenvivio.libm2m.manager.M2MDeviceManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class M2mManage {
    private static final String TAG = M2mManage.class.getSimpleName();
    private static final M2mManage INSTANCE = new M2mManage();
    private final Context context = MyApplication.getAppContext();
    private LoginSession mLoginSession;
    private M2MDeviceManager m2mDeviceManager = null;
    private M2mStatusReceiver mM2mStatusReceiver = null;
    private NetworkStatusReceiver mNetworkStatusReceiver;
    /**
     * Stays -1 until the first network change callback.
     */
    private int networkMode = -1;
    /**
     * Stays -1 until the first P2P status broadcast.
     */
    private int currentP2pType = -1;
    /**
     * Makes removeReceiver unregister only once per registration; unregistering an unknown context
     * receiver throws IllegalArgumentException.
     */
    private boolean isAddedReceiver = false;
    /**
     * Only one listener is held, so adding a listener replaces the previous one.
     */
    private OnM2MChangeListener listener ;
    private M2mManage() {
    }
    public static M2mManage getInstance() {
        return INSTANCE;
    }
    private void registerReceiver() {
        // Stores the new mode first, then forwards it only if a manager exists.
        mNetworkStatusReceiver = new NetworkStatusReceiver(networkMode -> {
            Log.w(TAG, "onNetworkChange " + M2mManage.this.networkMode + " -> " + networkMode);
            M2mManage.this.networkMode = networkMode;
            if (m2mDeviceManager != null) {
                m2mDeviceManager.onNetworkChange(M2mManage.this.networkMode);
            }
        });
        NetUtils.registerNetworkStatusReceiver(context, mNetworkStatusReceiver);
        mM2mStatusReceiver = new M2mStatusReceiver((sid, currentP2pType, extra) -> {
            // The session is read again on every broadcast, so the sid check always uses the
            // current login.
            mLoginSession = LoginManage.getInstance().getLoginSession();
            Log.i(TAG, "onM2mChange, p2pType " + M2mManage.this.currentP2pType + " change to " + currentP2pType);
            M2mManage.this.currentP2pType = currentP2pType;
            if(listener != null){
                listener.OnM2MChange(m2mDeviceManager,sid,currentP2pType,extra);
            }
            // Only a positive type triggers the port lookup; the device's HTTP port 80 is mapped
            // to a local port, for example 80 to 50123. That port replaces the session device's
            // LAN port, so getUrl() and getPort() return it.
            if (currentP2pType > 0) {
                CameraInfo cameraInfo = (CameraInfo) m2mDeviceManager.getCameraInfo();
                final int port = m2mDeviceManager.getLocalPort(cameraInfo.HTTP_PORT);
                if (port > 0 && mLoginSession != null
                        && mLoginSession.getDeviceInfo() != null
                        && mLoginSession.getDeviceInfo().getSid().equalsIgnoreCase(sid)) {
                    LoginManage.getInstance().getLoginSession().getDeviceInfo().setLanPort(String.valueOf(port));
                    // Sticky, so subscribers that register later still receive the latest port.
                    EventBus.getDefault().postSticky(new EventZenviVioMsg(currentP2pType, port, extra));
                }
            }
        });
        final IntentFilter filter = new IntentFilter();
        filter.addAction("BROADCAST_P2P_STATUS_CHANGE_ACTION");
        // From API 33 the flag can be passed; RECEIVER_NOT_EXPORTED limits delivery to broadcasts
        // from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(mM2mStatusReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(mM2mStatusReceiver, filter);
        }
        isAddedReceiver = true;
    }
    private void removeReceiver() {
        if (isAddedReceiver) {
            // The flag is cleared first, so a repeated call skips unregistering.
            isAddedReceiver = false;
            if (mM2mStatusReceiver!= null) {
                context.unregisterReceiver(mM2mStatusReceiver);
            }
            if (mNetworkStatusReceiver != null) {
                NetUtils.unRegisterNetworkStatusReceiver(context, mNetworkStatusReceiver);
            }

        }
    }

    public void addM2mChangeListener(OnM2MChangeListener listener){
        this.listener = listener;
    }

    /**
     * Removes any earlier receivers first so that repeated logins do not stack registrations. The
     * manager is created before registerReceiver so that callbacks find it.
     */
    public void doLoginM2m(String sid) {
        removeReceiver();
        final CameraInfo cameraInfo = new CameraInfo();
        cameraInfo.setSID(sid);
        cameraInfo.setName("NAS demo");
        cameraInfo.setHttpPort(Integer.parseInt("80"));
        final List<Integer> port = new ArrayList<>();
        port.add(Integer.parseInt("80"));
        cameraInfo.setPort(port);
        m2mDeviceManager = new M2MDeviceManager(context, cameraInfo, 5000L);
        registerReceiver();
    }

    public void loginOutM2m() {
        // Unregistering before the release stops callbacks from reaching the released manager.
        removeReceiver();
        if (m2mDeviceManager != null) {
            m2mDeviceManager.release();
        }
    }


    public void removeM2mChangeListener(OnM2MChangeListener listener){
         // Clears the listener only when the same instance is passed, so a stale caller cannot
         // drop a newer listener.
         if(this.listener == listener){
             this.listener = null;
         }
    }
    public interface  OnM2MChangeListener{
        void OnM2MChange(M2MDeviceManager deviceManager,String sid,int p2pType,int extra);
    }
}
