/*
 * Shared base for the box transfer fragments, holding the host activity that subclasses assign,
 * the transfer control menu titles, and defaults for view lookup and back presses.
 */
package com.lenovo.homeedgeserver.ui.trans.boxtrans;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.lenovo.homeedgeserver.R;

public class BaseBoxFragment extends Fragment {

    protected BoxTransActivity transActivity;
    protected static final int[] TRANS_CONTROL_TITLE = new int[]{
            R.string.stop_transfer_tasks,
            R.string.clear_transfer_tasks,
            R.string.retry_failed_tasks,
            R.string.clear_failed_tasks
    };

    public <T extends View> T $(View view, int id){
        return view.findViewById(id);
    }

    /**
     * Default of false leaves the back press unconsumed.
     */
    public boolean onBackPressed(){
        return false;
    }
}
