/*
 * Dispatches account requests arriving over binder by transaction code. Each case checks the
 * interface token, reads its arguments in a fixed order, calls the auth, cache, request or error
 * helpers with the service's application context, and writes a no-exception marker followed by the
 * result. Several codes start an activity in a new task and answer with null when it was launched
 * or an error code string otherwise. Codes 17 to 19 take a client callback binder and wrap it in
 * an adapter so results can arrive later through that callback rather than in the reply.
 */
package com.lenovo.lsf.lenovoid.aidl;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.AccountInfo;
import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.data.AccountDataCache;
import com.lenovo.lsf.lenovoid.resource.AccountRequest;
import com.lenovo.lsf.lenovoid.userauth.SingleUserAuth;
import com.lenovo.lsf.lenovoid.userauth.UserAuthManager;
import com.lenovo.lsf.lenovoid.utility.AppUtil;
import com.lenovo.lsf.lenovoid.utility.DeviceIdentifier;
import com.lenovo.lsf.lenovoid.utility.ErrorManager;
import com.lenovo.lsf.lenovoid.utility.Logger;

import java.util.HashMap;

/**
 * Abstract so that the concrete binder subclass carries the service reference; every handler below
 * downcasts this to that subclass to reach it.
 */
public abstract class LenovoIDIpcStub extends Binder implements LenovoIDIpcInterface {
    public LenovoIDIpcStub() {
        // Registers the local interface under the descriptor that every handler enforces, so
        // queryLocalInterface resolves to this object for in-process callers.
        attachInterface(this, "com.lenovo.lsf.lenovoid.aidl.LenovoIDIpcInterface");
    }
 
    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * Each case must read arguments in exactly the order the client wrote them; one mismatch
     * shifts every later read in the parcel.
     */
    @Override
    public boolean onTransact(final int code, final Parcel data,
            final Parcel reply, int flags) throws RemoteException {
        final String descriptor = "com.lenovo.lsf.lenovoid.aidl.LenovoIDIpcInterface";
        switch (code) {
            // Answers the framework's descriptor query without checking a token, as Binder's
            // default does.
            case IBinder.INTERFACE_TRANSACTION: {
                reply.writeString(descriptor);
                return true;
            }
            case 1: {
                // 查询当前登录状态
                data.enforceInterface(descriptor);
                // appContext is set in onBind before this binder is returned, so any client
                // holding the binder sees it filled in.
                final LenovoIDIpcService context = ((LenovoIDIpcBinder) this).service;
                // The status is flattened to its int value, so the client receives a number and
                // must map it back to a status itself.
                final int status = UserAuthManager.getInstance()
                        .getLoginStatus(context.appContext).value();
                reply.writeNoException();
                reply.writeInt(status);
                return true;
            }
            case 2: {
                // 获取当前登录的账号名
                data.enforceInterface(descriptor);
                final LenovoIDIpcService context = ((LenovoIDIpcBinder) this).service;
                final String account = UserAuthManager.getInstance().getAccountName(
                        context.appContext);
                reply.writeNoException();
                reply.writeString(account);
                return true;
            }
            case 3: {
                // 获取STOKEN，先查缓存，没有再请求
                data.enforceInterface(descriptor);
                // Argument order is account name then app id; the app id is only used when the
                // cache misses.
                final String accountName = data.readString();
                final String appId = data.readString();
                final LenovoIDIpcService context = ((LenovoIDIpcBinder) this).service;
                String cached = AccountDataCache.getInstance().getStoken(
                        context.appContext, accountName);
                // Only a null cache entry triggers a request; an empty string in the cache is
                // returned as it is.
                String stoken = cached == null
                        ? AccountRequest.requestStoken(context.appContext, accountName, appId).getStoken()
                        : cached;
                reply.writeNoException();
                reply.writeString(stoken);
                return true;
            }
            case 4: {
                // 查询USERVALUE，始终返回 null
                data.enforceInterface(descriptor);
                // The argument is consumed but ignored.
                data.readString();
                reply.writeNoException();
                reply.writeString(null);           
                return true;
            }
            case 5: {
                // 获取错误码
                data.enforceInterface(descriptor);
                // Read from a process-wide singleton with no per-caller argument.
                String errorCode = ErrorManager.getInstance().getErrorCode();
                reply.writeNoException();
                reply.writeString(errorCode);
                return true;                
            }
            case 6: {
                // 获取错误信息
                data.enforceInterface(descriptor);
                String errorCode = ErrorManager.getInstance().getErrorMessage();
                reply.writeNoException();
                reply.writeString(errorCode);
                return true;  
            }
            // Case order inside the switch has no effect on dispatch, so 8 sitting before 7
            // changes nothing.
            case 8: {
                // 查询SN
                data.enforceInterface(descriptor);
                final LenovoIDIpcService context = ((LenovoIDIpcBinder) this).service;
                String snCode = DeviceIdentifier.getDeviceId(context.appContext);
                reply.writeNoException();
                reply.writeString(snCode);
                return true;
            }
            case 7: {
                // 显示设置页面
                data.enforceInterface(descriptor);
                // The string argument is read and discarded.
                data.readString();
                final UserAuthManager userAuthManager = UserAuthManager.getInstance();
                final Context context = ((LenovoIDIpcBinder) this).service.appContext;
                try {
                    Intent intent = new Intent();
                    // Chooses the target package by whether this app runs as the user package; the
                    // activity class is the same either way.
                    intent.setClassName(AppUtil.isUserPackage(context) ? "com.lenovo.lsf.user" : "com.lenovo.lsf",
                            "com.lenovo.lsf.account.PsUserSettingActivity");
                    String accountName = userAuthManager.getAccountName(context);
                    // The account extra is attached only when an account name is present; the
                    // settings page is still opened without it.
                    if (!TextUtils.isEmpty(accountName)) {
                        intent.putExtra("account", new Account(accountName, AppUtil.getAccountType(context)));
                    }
                    // NEW_TASK is required because the activity is started from an application
                    // context, not from an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    // A launch failure is only printed; the caller still gets a normal reply, and
                    // this case writes no result value at all.
                    e.printStackTrace();
                }
                reply.writeNoException();
                return true;
            }
            case 9: {
                data.enforceInterface(descriptor);
                // Parcel order is user id, name, image URI, level info; the helper's parameter
                // order puts level info before the image URI.
                final String userId = data.readString();
                final String userName = data.readString();
                final String imageUriString = data.readString();
                final String levelInfo = data.readString();
                final LenovoIDIpcService context = ((LenovoIDIpcBinder) this).service;
                String result = AccountRequest.saveUrlInLPS(context.appContext, userId, userName,
                        levelInfo, imageUriString);
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            case 10: {
                // 显示设置密保或者绑定手机页面
                data.enforceInterface(descriptor);
                final UserAuthManager userAuthManager = UserAuthManager.getInstance();
                final Context context = ((LenovoIDIpcBinder) this).service.appContext;
                // Stays null when the page is launched; otherwise it carries one of the error code
                // strings set below.
                String result = null;
                try {
                    Intent intent = new Intent();
                    // Support is checked before the account, so an unsupported page reports
                    // USS-C0306 even when no account is logged in.
                    if (!AppUtil.isSetSecPageSupported(context)) {
                        result = "USS-C0306";
                    } else {
                        intent.setClassName(AppUtil.isUserPackage(context) ? "com.lenovo.lsf.user" : "com.lenovo.lsf",
                                "com.lenovo.lsf.lenovoid.ui.SetSafemailOrBindPhoneNumActivity");
                        String accountName = userAuthManager.getAccountName(context);
                        // With the page supported but no account name, nothing is launched and the
                        // reply carries USS-C0202; unlike the settings case, this page needs an
                        // account.
                        if (TextUtils.isEmpty(accountName)) {
                            result = "USS-C0202";
                        } else {
                            intent.putExtra("current_account", accountName);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    // Any exception during the checks or the launch is logged and mapped to
                    // USS-C1000.
                    Logger.error("UserAuthManager", e.toString());
                    result = "USS-C1000";
                }
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            case 11: {
                // 显示激活页面，邮箱账号与手机账号分别跳转
                data.enforceInterface(descriptor);
                final UserAuthManager userAuthManager = UserAuthManager.getInstance();
                final Context context = ((LenovoIDIpcBinder) this).service.appContext;
                String result = null;
                try {
                    Intent intent = new Intent();
                    if (!AppUtil.isActivationPageSupported(context)) {
                        result = "USS-C0306";
                    } else {
                        String accountName = userAuthManager.getAccountName(context);
                        if (!TextUtils.isEmpty(accountName)) {
                            intent.putExtra("current_account", accountName);
                            String packageName;
                            String className;
                            if (accountName.contains("@")) {
                                // Within each branch only the package differs, chosen by
                                // isUserPackage.
                                if (AppUtil.isUserPackage(context)) {
                                    packageName = "com.lenovo.lsf.user";
                                    className = "com.lenovo.lsf.lenovoid.ui.ActivationbyMailActivity";
                                } else {
                                    packageName = "com.lenovo.lsf";
                                    className = "com.lenovo.lsf.lenovoid.ui.ActivationbyMailActivity";
                                }
                            } else if (AppUtil.isUserPackage(context)) {
                                packageName = "com.lenovo.lsf.user";
                                className = "com.lenovo.lsf.lenovoid.ui.ActivationbyPhoneActivity";
                            } else {
                                packageName = "com.lenovo.lsf";
                                className = "com.lenovo.lsf.lenovoid.ui.ActivationbyPhoneActivity";
                            }
                            intent.setClassName(packageName, className);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } else {
                            result = "USS-C0202";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = "USS-C1000";
                }
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            case 12: {
                // 显示个人信息页面
                data.enforceInterface(descriptor);
                final UserAuthManager userAuthManager = UserAuthManager.getInstance();
                final Context context = ((LenovoIDIpcBinder) this).service.appContext;
                // Same flow as the activation case: support check, then account check, then
                // launch, with null meaning the page was started.
                String errorCode = null;
                try {
                    if (!AppUtil.isUserInfoPageSupported(context)) {
                        errorCode = "USS-C0306";
                    } else {
                        String accountName = userAuthManager.getAccountName(context);
                        if (!TextUtils.isEmpty(accountName)) {
                            Intent intent = new Intent();
                            intent.putExtra("current_account", accountName);
                            intent.setClassName(AppUtil.isUserPackage(context) ? "com.lenovo.lsf.user" : "com.lenovo.lsf",
                                    "com.lenovo.lsf.lenovoid.ui.MyselfInformationActivity");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } else {
                            errorCode = "USS-C0202";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    errorCode = "USS-C1000";
                }
                reply.writeNoException();
                reply.writeString(errorCode);
                return true;
            }
            case 13: {
                // 登出
                data.enforceInterface(descriptor);
                final LenovoIDIpcService context = ((LenovoIDIpcBinder) this).service;
                // The reply has no value; the client only learns whether the call threw.
                UserAuthManager.getInstance().logout(context.appContext);
                reply.writeNoException();
                return true;
            }
            case 14: {
                // 注册广播接收器
                data.enforceInterface(descriptor);
                // The string argument is read and ignored; registration uses only the context.
                data.readString();
                LenovoIDIpcService context = ((LenovoIDIpcBinder) this).service;
                UserAuthManager.getInstance().registerReceiver2(context.appContext);
                reply.writeNoException();
                return true;
            }
            case 15: {
                // 获取OPENID
                data.enforceInterface(descriptor);
                // The order here is app id then account name, the reverse of code 3.
                String appId = data.readString();
                String accountName = data.readString();               
                LenovoIDIpcService context = ((LenovoIDIpcBinder) this).service;
                String userId = UserAuthManager.getInstance().getOpenID(
                        context.appContext, appId, accountName);
                reply.writeNoException();
                reply.writeString(userId);
                return true;
            }
            case 16: {
                // 获取用户信息
                data.enforceInterface(descriptor);
                final String appId = data.readString();
                final String accountName = data.readString();
                final LenovoIDIpcService context = ((LenovoIDIpcBinder) this).service;
                AccountInfo info = UserAuthManager.getInstance().getAccountInfo(
                        context.appContext, appId, accountName);               
                // The account info is flattened into a map with four fixed keys so it can travel
                // through writeMap, which writes each value with Parcel.writeValue.
                HashMap<String, Object> result = new HashMap<String, Object>();
                result.put("userid", info.getUserId());
                result.put("error",
                        info.getErrorMessage());
                result.put("isbinded",
                        info.isBinded());
                result.put("phonenum",
                        info.getPhoneNumber());
                reply.writeNoException();
                reply.writeMap(result);
                return true;
            }
            case 17: {
                // 用户认证，结果通过回调返回
                data.enforceInterface(descriptor);
                String appid = data.readString();
                // Parcel layout read here: app id, register flag as int, callback binder, then a
                // presence int and an optional Bundle.
                boolean isRegister = data.readInt() != 0;
                AuthenListenerIpc listenerIpc;
                // A null binder yields a null listenerIpc, and getSt then receives a null
                // listener.
                listenerIpc = AuthenListenerStub.asInterface(data.readStrongBinder());

                Bundle bundle = null;              
                // A nonzero marker means a Bundle follows, the same layout AIDL uses for a
                // nullable parcelable.
                if (data.readInt() != 0) {
                    bundle = Bundle.CREATOR.createFromParcel(data);
                }

                LenovoIDIpcService context = ((LenovoIDIpcBinder) this).service;
                // 注意，这里存在回调，所以需要保持远端回调代理的句柄
                OnAuthenListener listener = (listenerIpc != null) ? new AuthenListenerAdapter(
                        (LenovoIDIpcBinder) this, listenerIpc) : null;
                // The synchronous return value of getSt goes into the reply as a string, ahead of
                // the bundle.
                String accountName = UserAuthManager.getInstance().getSt(
                        context.appContext, appid, isRegister, listener, bundle);
                reply.writeNoException();
                reply.writeString(accountName);
                // 原路输出bundle
                if (bundle != null) {
                    // The client must read string, marker, then bundle in that order; the same
                    // Bundle object passed to getSt is the one written back.
                    reply.writeInt(1);
                    // PARCELABLE_WRITE_RETURN_VALUE marks this as a value written into a reply.
                    bundle.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }

            case 18: {
                // 通过快速登录获取ST
                data.enforceInterface(descriptor);
                String appId = data.readString();
                // The order differs from code 17: here the callback binder comes before the
                // one-key flag.
                AuthenListenerIpc listenerIpc = AuthenListenerStub.asInterface(data.readStrongBinder());
                boolean isOneKeyLogin = data.readInt() != 0;
                Bundle bundle = null;
                if (data.readInt() != 0) {
                    bundle = Bundle.CREATOR.createFromParcel(data);
                }
                final Context context = ((LenovoIDIpcBinder) this).service.appContext;

                // The adapter is created even when listenerIpc is null; it skips the callback in
                // that case.
                STInfoListenerAdapter listener = new STInfoListenerAdapter((LenovoIDIpcBinder) this, listenerIpc);

                Logger.info("UserAuthManager", "getStDataByQuickLogin");
                Bundle options;
                // A missing bundle is replaced with a fresh one so the option below can be set;
                // the reply still reports no bundle because it tests the original variable.
                if (bundle == null) {
                    options = new Bundle();
                } else {
                    options = bundle;
                }
                // Only forces the flag off; when auto one-key login is allowed, whatever value the
                // client passed is left unchanged.
                if (AppUtil.isAutoOneKeyLoginDisabled(context)) {
                    options.putBoolean("auto_onekey_login", false);
                }
                // The reply written below carries no ST; the ST or error code reaches the client
                // through the callback adapter.
                SingleUserAuth.fetchSTInfoAsync(context, appId, listener, isOneKeyLogin, options);
               
                reply.writeNoException();
                // 原路输出bundle_reply
                if (bundle != null) {
                    // Echoes the client's bundle after the no-exception marker, with a 1 or 0
                    // presence int as in code 17.
                    reply.writeInt(1);
                    bundle.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case 19: {
                // 获取完整UKI信息，结果通过回调返回
                data.enforceInterface(descriptor);
                // Here the callback binder is read before the app id.
                UkiInfoListenerIpc listenerIpc = UkiInfoListenerStub.asInterface(data.readStrongBinder());
                String appId = data.readString();
                LenovoIDIpcService context = ((LenovoIDIpcBinder) this).service;
                UkiInfoListenerAdapter listener = new UkiInfoListenerAdapter((LenovoIDIpcBinder) this,
                        listenerIpc);
                // The reply carries only the no-exception marker; the UKI fields reach the client
                // as a map through the callback.
                UserAuthManager.getInstance().getFullUkiInfo(context.appContext, listener, appId);
                reply.writeNoException();
                return true;
            }
        }
        // Unlisted codes fall through to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }

}
