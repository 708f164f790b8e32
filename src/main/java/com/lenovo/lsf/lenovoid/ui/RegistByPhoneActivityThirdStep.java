/*
 * Final step of phone registration: a password screen built on a shared layout, where the password
 * from the earlier step can be prefilled and edited. onCreate reads the account, rid, captcha,
 * password and package name from the launching intent. It also wires the back, submit and eye
 * buttons to onClick. A valid submit tap creates one RegistByPhoneTask and runs it, and onDestroy
 * cancels that task and closes any progress dialog. The static updateLoading lets another class
 * show or hide the shared loading dialog for this activity.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.utility.ProgressDialogUtil;
import com.lenovo.lsf.lenovoid.utility.StringUtil;

public class RegistByPhoneActivityThirdStep extends BaseActivity
  implements View.OnClickListener
{

  /**
   * Time of the last accepted click in milliseconds; it starts at 0, so the first click always
   * passes the one-second check.
   */
  private long lastClickTime;
  String account;

  Button loginButton;

  EditText passwordInput;

  RegistByPhoneTask submitTask;

  private ProgressDialog progressDialog;

  /**
   * True while the password is shown as plain text; onClick flips it together with the
   * transformation method and the eye icon.
   */
  private boolean passwordVisible;

  private String pwd;

  private ImageView backButton;

  private ImageView logoView;

  private TextView titleView;

  private ImageView eyeButton;

  private TextView subtitleView;

  String region = "cn";
  String clientId = StringUtil.getClientId();
  String rid;
  String captcha;
  String appPackageName;

  // state 0 shows the loading dialog with the given string resource, state 1 hides it
  static void updateLoading(RegistByPhoneActivityThirdStep step, int state, String messageName)
  {
    // Any state other than 0 or 1 does nothing, and messageName is only read for state 0.
    if (state != 0)
    {
      if (state == 1)
        ProgressDialogUtil.dismiss();
    }
    else
    {
      ProgressDialogUtil.show(step, ResourceUtil.getResourceId(step, "string", messageName));
    }
  }

  @Override
  public void onClick(View paramView)
  {
    long current = System.currentTimeMillis();
    boolean isFastDoubleClick = false;

    // ignore clicks that follow the previous one within a second
    long time = current -lastClickTime;
    // Math.abs also treats a clock that moved backwards by under a second as a fast repeat.
    // Example: taps at 5000, 5600 and 6100 ms: the second is dropped (600 < 1000) without moving
    // lastClickTime, and the third passes (1100).
    if (Math.abs(time) < 1000) {
      isFastDoubleClick = true;
    } else {
      lastClickTime = current;
    }
    if (isFastDoubleClick) {
      return;
    }

    if (paramView.getId() == ResourceUtil.getIdentifier(this, "id", "iv_back"))
      super.onBackPressed();
    else if(paramView.getId()==ResourceUtil.getIdentifier(this, "id", "bt_common_button"))
    {

        // Network and password format are checked before any task exists, so a rejected tap leaves
        // submitTask null and a later tap can still submit.
        if (!ResourceUtil.isNetworkAvailable(this))
        {
          ResourceUtil.showNetworkError(this);
          return;
        }

        if (!ResourceUtil.isValidPassword(this.passwordInput.getText().toString())) {
          ResourceUtil.showInvalidPasswordError(this);
          return;
        }
        // While submitTask holds a task, further taps start nothing; onDestroy is where it is
        // cancelled and cleared.
        if(this.submitTask==null)
      {
        this.submitTask=new RegistByPhoneTask(this);

        RegistByPhoneTask loginTask;
        loginTask = submitTask;
        String[] arrayOfString = new String[0];
        loginTask.execute(arrayOfString);
      }
      return;
    }
    else if (paramView.getId() == ResourceUtil.getIdentifier(this, "id", "iv_common_img"))
    {
      if (this.passwordVisible)
      {
        this.passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        this.eyeButton.setBackgroundResource(ResourceUtil.getResourceId(this, "drawable", "password_visible_icon"));
        this.passwordVisible = false;
      }
      else
      {
        // HideReturnsTransformationMethod displays the characters as typed.
        this.passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        this.eyeButton.setBackgroundResource(ResourceUtil.getResourceId(this, "drawable", "password_invisible_icon"));
        this.passwordVisible = true;
      }
      // Puts the cursor after the last character so typing continues at the end after the switch.
      this.passwordInput.setSelection(this.passwordInput.getText().length());
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // common_layout is a generic screen, so the title, subtitle, hint, button text and eye icon
    // are all set up here.
    setContentView(ResourceUtil.getResourceId(this, "layout", "common_layout"));
    Intent localIntent = getIntent();
    account = localIntent.getStringExtra("current_account");
    rid = localIntent.getStringExtra("rid");
    captcha = localIntent.getStringExtra("captcha");
    this.pwd = localIntent.getStringExtra("pwd");
    this.appPackageName=localIntent.getStringExtra("appPackageName");
    this.titleView = findViewById(ResourceUtil.getIdentifier(this, "id", "tv_title"));
    this.subtitleView = findViewById(ResourceUtil.getIdentifier(this, "id", "tv_subtitle"));
    this.backButton = findViewById(ResourceUtil.getIdentifier(this, "id", "iv_back"));
    this.logoView = findViewById(ResourceUtil.getIdentifier(this, "id", "iv_lenovo_logo"));
    this.logoView.setVisibility(View.VISIBLE);

    this.backButton.setOnClickListener(this);

    this.passwordInput = findViewById(ResourceUtil.getIdentifier(this, "id", "et_common_input"));

    this.loginButton = findViewById(ResourceUtil.getIdentifier(this, "id", "bt_common_button"));
    this.loginButton.setOnClickListener(this);

    this.eyeButton = findViewById(ResourceUtil.getIdentifier(this, "id", "iv_common_img"));
    eyeButton.setVisibility(View.VISIBLE);
    eyeButton.setOnClickListener(this);

    this.titleView.setText(ResourceUtil.getResourceId(this, "string", "regist"));
    this.subtitleView.setText(ResourceUtil.getResourceId(this, "string", "findpwd_subtitle3"));
    subtitleView.setVisibility(View.VISIBLE);
    this.passwordInput.setHint(ResourceUtil.getResourceId(this, "string", "findpwd_pwd_hint"));
    this.loginButton.setText(ResourceUtil.getResourceId(this, "string", "registration_login"));
    this.passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
    // The 20-character limit is installed before any prefilled password is written into the field.
    this.passwordInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });

    // A password handed over by the earlier step makes the submit button active at once; otherwise
    // the button stays as the layout defines it.
    if (this.pwd != null)
    {
      this.passwordInput.setText(this.pwd);
      this.passwordInput.setSelection(this.pwd.length());
      this.loginButton.setEnabled(true);
      this.loginButton.setSelected(true);
      this.loginButton.setTextColor(Color.parseColor("#ffffff"));
    }

    // Added last, so writing the prefilled password above does not reach the watcher.
    this.passwordInput.addTextChangedListener(new RegistByPhoneThirdStepWatcher(this));
  }

  @Override
  protected void onDestroy()
  {
    // Closing the dialog and cancelling the task with interruption before super.onDestroy keeps
    // neither running past the activity.
    if (this.progressDialog != null)
    {
      this.progressDialog.dismiss();
      this.progressDialog = null;
    }
    if (this.submitTask != null)
    {
      this.submitTask.cancel(true);
      this.submitTask = null;
    }
    super.onDestroy();
  }
}
