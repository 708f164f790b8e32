/*
 * Profile screen that only inflates its layout by resource name; its click handler is empty, so
 * any view it is set on does nothing when tapped.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.Bundle;
import android.view.View;

/**
 * 个人信息页面
 */
public class MyselfInformationActivity extends BaseActivity implements View.OnClickListener {
   

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        setContentView(com.lenovo.lsf.lenovoid.resource.ResourceUtil.getIdentifier(this, "layout", "com_lenovo_lsf_activity_myself_information"));
        
    }

	@Override
	public void onClick(View view) {
		
	}
    
    
}
