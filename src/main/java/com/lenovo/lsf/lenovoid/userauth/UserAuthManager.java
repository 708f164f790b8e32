/*
 * Single entry point apps use for sign-in state, STs, profile data and logout notices. getStData,
 * getLoginStatus and getAccountName choose SsoUserAuth or SingleUserAuth by StringUtil.isSsoMode,
 * while getSt always uses SingleUserAuth. Profile lookups run on NameInfoThread or
 * ProfileInfoThread and report through listeners. init registers a LogoutReceiver on the
 * application context; a matching broadcast with status 1 makes it call notifyLogoutFinish on the
 * current singleton, which forwards to the listener from setLogoutListener. logout clears the
 * singleton and the receiver so a later getInstance and init start afresh.
 */
package com.lenovo.lsf.lenovoid.userauth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.AccountInfo;
import com.lenovo.lsf.lenovoid.LOGIN_STATUS;
import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.OnInitFinishListener;
import com.lenovo.lsf.lenovoid.OnLogoutFinishListener;
import com.lenovo.lsf.lenovoid.OnSTInfoListener;
import com.lenovo.lsf.lenovoid.OnUkiInfoListener;
import com.lenovo.lsf.lenovoid.STInfo;
import com.lenovo.lsf.lenovoid.data.AccountDataCache;
import com.lenovo.lsf.lenovoid.resource.AccountRequest;
import com.lenovo.lsf.lenovoid.net.BindingInfo;
import com.lenovo.lsf.lenovoid.resource.UserAccountInfo;
import com.lenovo.lsf.lenovoid.utility.LenovoSetBean;
import com.lenovo.lsf.lenovoid.utility.RegionUtil;
import com.lenovo.lsf.lenovoid.utility.SetBeanReader;
import com.lenovo.lsf.lenovoid.utility.StringUtil;
import com.lenovo.lsf.lenovoid.utility.Logger;

public class UserAuthManager
{
    /**
     * Set by init and cleared by logout, so a repeated init only reports completion instead of
     * registering again.
     */
    private volatile boolean initialized;
    private OnLogoutFinishListener logoutListener;
    /**
     * Created lazily in getInstance and set back to null by logout. A reference kept from before
     * logout is therefore a different object from the one getInstance returns afterwards.
     */
    private static UserAuthManager instance;
    private LogoutReceiver logoutReceiver;
    private UserAuthManager()
    {
    	initialized = false;
    	logoutReceiver = null;
    }
    
    public static synchronized UserAuthManager getInstance()
    {
        if(instance==null)
        {
            instance = new UserAuthManager();
        }
        return instance;
    }
    
    public void getUkiInfo(Context ctx, OnUkiInfoListener l,String accountName)
    {
        NameInfoThread nameInfoThread = new NameInfoThread(this,ctx,accountName,l);
        nameInfoThread.start();
    }
    
    /**
     * A failed query returns its error code as the error message, and a missing login name gives
     * "USS-C0203". A verified login name without "@" is returned as the bound phone number.
     * Otherwise the binding info decides: only a bound account without "@" and bind status "1" is
     * reported as a bound phone.
     */
    public AccountInfo getAccountInfo(Context ctx, String st,String version)
    {
        AccountInfo accountInfo = new AccountInfo();
        UserAccountInfo userAccountInfo = AccountRequest.queryAccountInfo(ctx, st,version);
        String errorcode = userAccountInfo.getErrorCode();
        if (!TextUtils.isEmpty(errorcode))
        {
            accountInfo.setErrorMessage(errorcode);
            return accountInfo;
        }
        accountInfo.setVerified(userAccountInfo.isVerified());
        String loginName = userAccountInfo.getLoginName();
        if (null == loginName)
        {
            accountInfo.setErrorMessage("USS-C0203");
            return accountInfo;
        }
        else if(!(loginName.contains("@")))
        {
        	if(userAccountInfo.isVerified())
        	{
        		accountInfo.setBinded(true);
        		accountInfo.setPhoneNumber(loginName);
        		return accountInfo;
        	}
        }
        BindingInfo bindingInfo = userAccountInfo.getBindingInfo();
        if (bindingInfo == null)
        {
            return accountInfo;
        }
        String phonenumber = bindingInfo.getBoundAccount();
        if (phonenumber == null)
        {
            return accountInfo;
        }
        else if(!(phonenumber.contains("@")))
        {
        	String result = bindingInfo.getBindStatus();
        	if("1".equals(result))
        	{
        		accountInfo.setBinded(true);
        		accountInfo.setPhoneNumber(phonenumber);
        	}
        }
        return accountInfo;
    }
    
    public void getFullUkiInfo(Context ctx, OnUkiInfoListener l,String accountName)
    {
        ProfileInfoThread profileInfoThread = new ProfileInfoThread(this,ctx,accountName,l);
        profileInfoThread.start();
    }
    
    /**
     * A missing param becomes an empty Bundle. In SSO mode, SsoUserAuth.getStData2 returns a blank
     * STInfo whenever a listener is given. In the other mode, a listener makes this return null
     * and deliver the result later, while no listener makes it block and return the STInfo.
     */
    public STInfo getStData(Context ctx, String packageName, boolean isCache,OnSTInfoListener l, Bundle param)
    {
        if(null == param)
        {
            param = new Bundle();
        }
        if(StringUtil.isSsoMode((ctx)))
        {
            return SsoUserAuth.getStData2(ctx, packageName, isCache, l, param);
        }
        else
        {
            if(null == l)
            {
                return SingleUserAuth.fetchSTInfoForAccount(ctx, packageName, isCache);
            }
            else
            {
                SingleUserAuth.fetchSTInfoAsync(ctx, packageName, l, isCache, param);
                Logger.debug("UserAuthManager","getStData == null");
                return null;
            }
        }
    }

    /**
     * Uses SingleUserAuth whatever the mode. Without a listener it blocks and returns either the
     * ST or the error code in the same String, so callers must check the value itself. With a
     * listener it returns null and the adapter delivers the flag and string.
     */
    public String getSt(Context ctx, String packageName, boolean isCache, OnAuthenListener listener, Bundle param)
    {
        if(null == param)
        {
        	param = new Bundle();
        }
        AuthenListenerAdapter adapter = new AuthenListenerAdapter(this,listener);
        if(null == listener)
        {
        	STInfo stinfo = SingleUserAuth.fetchSTInfoForAccount(ctx, packageName, isCache);
        	if(stinfo.isStinfo())
        	{
        		return stinfo.getSt();
        	}
        	else
        	{
        		return stinfo.getErrorCode();
        	}
        }
        SingleUserAuth.fetchSTInfoAsync(ctx, packageName, adapter, isCache, param);
        return null;
    }

    public void notifyLogoutFinish()
    {
        if(null!=logoutListener)
        {
        	logoutListener.onLogoutFinish();
        }
    }
    
    /**
     * The static instance is cleared under the class lock that getInstance uses. This object's
     * state is cleared under its own lock, the same one init holds. The receiver is unregistered
     * from the application context, where init registered it.
     */
    public void logout(Context context)
    {
        synchronized(UserAuthManager.class)
        {
            instance = null;
        }
        synchronized(this)
        {
	        initialized = false;
	        if(logoutReceiver!=null)
	        {
	        	context.getApplicationContext().unregisterReceiver(logoutReceiver);
	        	logoutReceiver = null;
	        }
        }
        RegionUtil.getInstance().release();
    }
    
    public void setLogoutListener(OnLogoutFinishListener listener)
    {
        this.logoutListener = listener;
    }

    /**
     * While initialized is true, later calls only notify the listener. Any old receiver is
     * unregistered before the new one is registered, so this object keeps at most one receiver for
     * the three status actions.
     */
    public synchronized void init(Context context,final OnInitFinishListener listener)
    {
    	if(initialized)
    	{
    		if(listener!=null)
    		{
    			listener.onInitFinish();
    		}
    		return ;
    	}
    	initialized = true;
    	RegionUtil.getInstance().init(context);
    	
    	if(logoutReceiver!=null)
    	{
    		context.getApplicationContext().unregisterReceiver(logoutReceiver);
    	}
    	logoutReceiver = new LogoutReceiver();
    	final IntentFilter filter = new IntentFilter("com.lenovo.lsf.sdk.LENOVOUSER_STATUS");
    	filter.addAction("android.intent.action.LENOVOUSER_STATUS");
    	filter.addAction("com.lenovo.lsf.user.LENOVOUSER_STATUS");
        context.getApplicationContext().registerReceiver(logoutReceiver, filter);
        if(listener!=null)
        {
        	listener.onInitFinish();
        }
    }
    
    /**
     * Both modes yield 1 for offline and 2 for online; anything other than 2 maps to OFFLINE.
     */
    public LOGIN_STATUS getLoginStatus(Context ctx)
    {
        int status;
        if(StringUtil.isSsoMode((ctx)))
        {
            status = SsoUserAuth.getStatus(ctx);
        }
        else
        {
        	if(null == SingleUserAuth.getAccountName(ctx))
        	{
        		Logger.debug("NormalSingleUserAuth","getStatus offline");
        		status = 1;
        	}
        	else
        	{
        		status = 2;
        	}
        }
        return (status == 2)?LOGIN_STATUS.ONLINE : LOGIN_STATUS.OFFLINE;
    }

    /** The id the app knows the account by: the account's user id. */
    public String getOpenID(Context ctx, String appId, String accountName)
    {
        // Reads whatever AccountDataCache holds under "Userid" for accountName. getUserId's
        // non-SSO path saves under that same key.
        return AccountDataCache.getInstance().getValue(ctx, "Userid", accountName);
    }

    public String getAccountName(Context context)
    { 
        if (StringUtil.isSsoMode((context))){
        	return SsoUserAuth.getAccountName(context);
        	} else {
        		return SingleUserAuth.getAccountName(context);
        	}
        }
    
    /**
     * Unlike init, this listens only for the first status action, leaves initialized unchanged and
     * keeps an existing receiver instead of replacing it. RegionUtil is initialised on every call.
     */
    public synchronized void registerReceiver2(Context context)
    {
    	RegionUtil.getInstance().init(context);
	    if(logoutReceiver!=null)
	    {
	    	return;
	    }
	    logoutReceiver = new LogoutReceiver();
		final IntentFilter filter = new IntentFilter("com.lenovo.lsf.sdk.LENOVOUSER_STATUS");
	    context.getApplicationContext().registerReceiver(logoutReceiver, filter);
    }
    /**
     * Returns either a user id or an error code string. In SSO mode, inside the app whose package
     * equals the literal below, the id comes straight from the account's user data, with
     * "USS-C0202" when there is no account. Otherwise the id cached for st is tried, then a server
     * query whose id is cached under the current account name. Outside SSO mode, SingleUserAuth's
     * id comes first. A null query result gives "USS-C0206", and a result without an id gives its
     * error code.
     */
    public String getUserId(Context ctx,String st,String region)
    {
        if(StringUtil.isSsoMode((ctx)))
        {
            String userid = null;
            if("com.lenovo.lsf.user".equals(ctx.getPackageName()))
            {
                Logger.debug("SSOSingleUserAuth","getUserId  case 0");
                try
                {
                    Account account = SsoUserAuth.getAccount(ctx, StringUtil.getAccountType(ctx));
                    if(null == account)
                    {
                    	return "USS-C0202";
                    }
                    
                    AccountManager am = AccountManager.get(ctx);
                    userid = am.getUserData(account, "LenovoUser#Userid");
                    
                    if(!TextUtils.isEmpty(userid))
                    {
                    	return userid;
                    }
                }
                catch (Exception e)
                {
                }
            }
            
            // Reached when the package differs, the stored id is empty or reading it threw; the
            // exception is dropped and the cache lookup follows.
            Logger.debug("SSOSingleUserAuth","getUserId  case 1");
            String nameTemp = null;
            userid = AccountDataCache.getInstance().getUserId(ctx, st);
            if(TextUtils.isEmpty(userid))
            {
            	Logger.debug("SSOSingleUserAuth","getUserId  case 2");
            	nameTemp = SsoUserAuth.getAccountName(ctx);
            	Logger.debug("SSOSingleUserAuth","getUserId  case 3");
            	UserAccountInfo info = SsoUserAuth.getAuthTokenInfo(ctx, st, region);
            	Logger.debug("SSOSingleUserAuth","info == "+info);
        		if(info != null)
        		{
        			userid = info.getUserId();
        			if(!TextUtils.isEmpty(userid))
        			{
        				Logger.debug("SSOSingleUserAuth","getUserId  case 4");
        				AccountDataCache.getInstance().saveUserId(ctx, nameTemp,userid);
        			}
        			else
        			{ 			
        				userid = info.getErrorCode();
        			}   			
        		}
        		else
        		{
        			userid = "USS-C0206";
        		}
            }
            return userid;
        }
        else
        {
	        String useridTemp = SingleUserAuth.getUserId(ctx);
	        if(!TextUtils.isEmpty(useridTemp))
	        {
	            return useridTemp;
	        }
	        else
	        {
	        	Logger.debug("UserAuthManager","getUserId  case 3");
	    		UserAccountInfo info = SsoUserAuth.getAuthTokenInfo(ctx, st, region);
	    		Logger.debug("UserAuthManager","info == "+info);
	    		String userid = null;
	    		if(info != null)
	    		{
	    			userid = info.getUserId();
	    			if(!TextUtils.isEmpty(userid))
	    			{
	    				Logger.debug("UserAuthManager","getUserId  case 4");
	    				String nameTemp = getAccountName(ctx);
	    				AccountDataCache.getInstance().saveData(ctx, "Userid", nameTemp, userid, null);
	    			}
	    			else
	    			{ 			
	    				userid = info.getErrorCode();
	    			}   			
	    		}
	    		else
	    		{
	    			userid = "USS-C0206";
	    		}
	    		return userid;
	        }
        }
    }

    /**
     * Registered for up to three actions, but acts only on the one chosen below, so other matching
     * broadcasts are ignored. The "status" extra must parse as an integer; a missing or
     * non-numeric value is ignored. Only status 1 triggers notifyLogoutFinish.
     */
    public static class LogoutReceiver extends BroadcastReceiver
    {
      public void onReceive(Context context, Intent intent)
      {
        LenovoSetBean setBean = SetBeanReader.readSetBean(context);
        // Pick the user status action this setup listens for
        String statusAction = null;
        // Without a set bean, the choice follows the same rules as a bean whose is_contect_apk is
        // true.
        if (setBean != null)
        {
          if (!setBean.is_contect_apk)
            statusAction = "com.lenovo.lsf.sdk.LENOVOUSER_STATUS";
          else if (!StringUtil.useUserAction(context))
            if (StringUtil.useSystemAction(context))
              statusAction = "android.intent.action.LENOVOUSER_STATUS";
            else
              statusAction = "com.lenovo.lsf.sdk.LENOVOUSER_STATUS";
          else
            statusAction = "com.lenovo.lsf.user.LENOVOUSER_STATUS";
        }
        else if (!StringUtil.useUserAction(context))
        {
          if (StringUtil.useSystemAction(context))
            statusAction = "android.intent.action.LENOVOUSER_STATUS";
          else
            statusAction = "com.lenovo.lsf.sdk.LENOVOUSER_STATUS";
        }
        else
          statusAction = "com.lenovo.lsf.user.LENOVOUSER_STATUS";
        if (statusAction.equals(intent.getAction()))
        {
          int state;
          try
          {
            state = Integer.parseInt(intent.getStringExtra("status"));
          }
          catch (NumberFormatException e)
          {
            return;
          }
          Logger.info("UserAuthManager", state + "--state");
          // getInstance may create a fresh manager here after logout. Only a listener set on that
          // current instance is notified.
          if (state == 1)
            UserAuthManager.getInstance().notifyLogoutFinish();
        }
      }
    }
}
