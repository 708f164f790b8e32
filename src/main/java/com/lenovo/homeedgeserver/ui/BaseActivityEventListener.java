/*
 * Relays events from the background service to its host activity on the UI thread. Unbind,
 * user-deletion and client-deletion events call the host's status checks, which wipe local records
 * and send the user back to the device list. For JSON messages, a backup-root change stores the
 * reported status in the host and may open the removal screen.
 */
package com.lenovo.homeedgeserver.ui;

import android.content.Intent;
import android.util.Log;

import com.lenovo.homeedgeserver.model.EventMsgManager;
import com.lenovo.homeedgeserver.model.EventMsgType;
import com.lenovo.homeedgeserver.ui.main.backup.RemoveBackupRootActivity;

import org.json.JSONException;
import org.json.JSONObject;

//监听系统事件
class BaseActivityEventListener implements EventMsgManager.OnEventMsgListener {

    /**
     * Both callbacks post their work to this activity's UI thread, so dialogs and activity starts
     * run there whatever thread delivers the event.
     */
    final MyBaseActivity host;

    BaseActivityEventListener(MyBaseActivity host) {
        this.host = host;
    }

    @Override
    public void onEventAction(EventMsgType eventMsgType) {

        host.runOnUiThread(() -> {
            // An unbind passes true and a user deletion passes false, which only changes the
            // dialog text. Any other event type is ignored.
            if (eventMsgType == EventMsgType.UNBIND) {
                host.checkUserStatus(true);
            } else if (eventMsgType == EventMsgType.USER_DELETE) {
                host.checkUserStatus(false);
            } else if (eventMsgType == EventMsgType.CLIENT_DELETE) {
                host.checkClientStatus();
                Log.d(MyBaseActivity.TAG, "handleMessage: 333");
            }
        });
    }

    @Override
    public void onEventMsg(JSONObject jsonObject) {
        host.runOnUiThread(() -> {
            try {
                String channel = jsonObject.getString("channel");
                String action = jsonObject.getString("action");
                // Only a sys_backup channel with a chdir action is acted on. A missing channel,
                // action, content or status key throws JSONException, which is printed, and the
                // message is dropped.
                if (channel.equalsIgnoreCase("sys_backup")) { //判断备份根目录是否改变
                    if (action.equalsIgnoreCase("chdir")) {
                        JSONObject content = jsonObject.getJSONObject("content");
                        host.removeBackupStatus = content.getInt("status");
                        // Status 0 or 1 opens the removal screen. Any other value is still stored
                        // in the host but opens nothing.
                        if (host.removeBackupStatus == 0 || host.removeBackupStatus == 1) {
                            Intent intent = new Intent(host, RemoveBackupRootActivity.class);
                            host.startActivity(intent);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }
}
