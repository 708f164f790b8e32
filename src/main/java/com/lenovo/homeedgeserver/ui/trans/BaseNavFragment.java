/*
 * Base for the transfer page fragments: it holds the MainActivity reference that subclasses
 * assign, shared control-title string ids, a typed findViewById helper, and a back-press hook that
 * returns false unless overridden.
 */
package com.lenovo.homeedgeserver.ui.trans;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.ui.MainActivity;

public class BaseNavFragment extends Fragment {

    protected MainActivity transActivity;

    protected static final int[] TRANS_CONTROL_TITLE = new int[]{
            R.string.stop_transfer_tasks, R.string.clear_transfer_tasks,
            R.string.retry_failed_tasks, R.string.clear_failed_tasks
    };


    public <T extends View> T $(View view, int id) {
        return view.findViewById(id);
    }

    /**
     * 处理后退事件
     */
    public boolean onBackPressed() {
        return false;
    }
}
