/*
 * Shared base for transfer-screen fragments: a host MainActivity field that subclasses assign, a
 * generic findViewById shortcut and four control-title string ids.
 */
package com.lenovo.homeedgeserver.ui.trans.maintrans;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.ui.MainActivity;

public class BaseNavFragment extends Fragment {

    static final int[] TRANS_CONTROL_TITLE = {R.string.stop_transfer_tasks, R.string.clear_transfer_tasks,
            R.string.retry_failed_tasks, R.string.clear_failed_tasks};

    MainActivity transActivity = null;

    public <T extends View> T $(View mainView, int id) {
        return mainView.findViewById(id);
    }

    /**
     * Default returns false, leaving the back press unhandled.
     */
    public boolean onBackPressed() {
        return false;
    }
}
