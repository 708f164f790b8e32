/*
 * Base for the transfer-screen fragments: it holds the TransActivity reference that subclasses
 * assign, a back handler that does not consume the press, and a findViewById helper that casts to
 * the caller's type.
 */
package com.lenovo.homeedgeserver.ui.trans.othertrans;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.lenovo.homeedgeserver.R;

public class BaseNavFragment extends Fragment {
    static final int[] TRANS_CONTROL_TITLE = {
            R.string.stop_transfer_tasks,
            R.string.clear_transfer_tasks,
            R.string.retry_failed_tasks,
            R.string.clear_failed_tasks
    };

    TransActivity transActivity;

    public boolean onBackPressed() {
        return false;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T $(View view, int id) {
        return (T) view.findViewById(id);
    }
}
