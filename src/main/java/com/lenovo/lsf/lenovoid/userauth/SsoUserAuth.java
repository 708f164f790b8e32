/*
 * Obtains and caches the ST (auth token) through the platform AccountManager in SSO mode, and
 * provides the account lookups used by UserAuthManager. getStData2 either hands the work to a
 * SsoUserAuthThread when a listener is given, or runs synchronously. In the synchronous path it
 * checks the ST cached in AccountDataCache with isStValid, otherwise calls
 * AccountManager.getAuthToken, and converts the answer with makeStInfo. parseBundleResult does the
 * same conversion for a future's Bundle. Accounts are found by the type from
 * StringUtil.getAccountType, and the first account of that type is treated as the signed-in one.
 */
package com.lenovo.lsf.lenovoid.userauth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.lenovo.lsf.lenovoid.OnSTInfoListener;
import com.lenovo.lsf.lenovoid.STInfo;
import com.lenovo.lsf.lenovoid.data.AccountDataCache;
import com.lenovo.lsf.lenovoid.resource.AccountRequest;
import com.lenovo.lsf.lenovoid.resource.UserAccountInfo;
import com.lenovo.lsf.lenovoid.utility.DeviceIdentifier;
import com.lenovo.lsf.lenovoid.utility.RegionUtil;
import com.lenovo.lsf.lenovoid.utility.StringUtil;
import com.lenovo.lsf.lenovoid.utility.ErrorManager;
import com.lenovo.lsf.lenovoid.utility.Logger;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class SsoUserAuth
{
    /**
     * With a listener this returns at once with a blank STInfo, and the real result reaches the
     * listener from SsoUserAuthThread. Without a listener it blocks until AccountManager answers.
     * isCacheST true discards the cached token and always asks the authenticator. false lets a
     * cached token be returned when isStValid accepts it.
     */
    @SuppressWarnings("deprecation")
    public static STInfo getStData2(Context context, String packageName, boolean isCacheST, final OnSTInfoListener listener,
            final Bundle param)
    {
        if (null != listener)
        {
            STInfo stInfo = new STInfo();
            SsoUserAuthThread loginThread = new SsoUserAuthThread(isCacheST,context,packageName,param,listener);
            loginThread.start();
            return stInfo;
        }
        else
        {
            try
            {
                Account account = getAccount(context, StringUtil.getAccountType(context));
                if (null == account)
                {
                    Logger.debug("SSOSingleUserAuth", "account == null");
                    return makeStInfo(false,null,null);
                }
                
                String accountName2 = account.name;
                String token2 = AccountDataCache.getInstance().getTokenData(context, accountName2, packageName, "authtoken");
                String soldtime2 = AccountDataCache.getInstance().getTokenData(context, accountName2, packageName, "authtokenTime");
                String soldttl2 = AccountDataCache.getInstance().getTokenData(context, accountName2, packageName, "authtokenTtl");
                // When isCacheST is true, the old token is invalidated so it cannot be handed
                // back, and the cache check is skipped entirely.
                if (isCacheST)
                {
                    AccountDataCache.getInstance().invalidateToken(context, token2, true);
                }
                else if (isStValid(token2, soldttl2, soldtime2))
                {
                    return makeStInfo(true,token2,soldttl2);
                }
                // These options identify the calling app to the authenticator and repeat the
                // isCacheST choice under "get_st_no_from_catche".
                Bundle bundle = new Bundle();
                bundle.putString("source", DeviceIdentifier.getUserAgent(context));
                bundle.putString("androidPackageName", context.getPackageName());
                String appName = RegionUtil.getInstance().getApplicationName();
                bundle.putString("androidApplicationName", appName);
                bundle.putBoolean("get_st_no_from_catche", isCacheST);
                AccountManager accountManager = AccountManager.get(context);
                AccountManagerFuture<Bundle> accountManagerFuture;
                // Given an Activity, AccountManager can start any sign-in screen itself. From
                // other contexts the answer may instead contain an intent, which is handled below.
                // Below API 14 the overload taking an Activity (null here) is used; otherwise the
                // overload with notifyAuthFailure false is used.
                if (context instanceof Activity)
                {
                    accountManagerFuture = accountManager.getAuthToken(account, packageName, bundle,(Activity) context, null, null);
                }
                else
                {
                    int version = Build.VERSION.SDK_INT;
                    int version2 = 14;
                    if (version < version2)
                    {
                        accountManagerFuture = accountManager.getAuthToken(account, packageName, bundle, null, null, null);
                    }
                    else
                    {
                        accountManagerFuture = accountManager.getAuthToken(account, packageName, bundle, false, null, null);
                    }
                }
                Bundle bundle2;
                // Only the non-Activity wait is bounded. There getResult gives up after 120
                // seconds and throws, and the catch below turns that into a failure.
                long timeout = 120;
                if (context instanceof Activity)
                {
                	bundle2 = (Bundle) accountManagerFuture.getResult();
                }
                else
                {
                	bundle2 = (Bundle) accountManagerFuture.getResult(timeout,
                        TimeUnit.SECONDS);
                }
                if (null == bundle2)
                {
                    Logger.debug("SSOSingleUserAuth", "getAuthToken result == null");
                    return makeStInfo(false,null,null);
                }
                // An "intent" entry means the authenticator needs the user. It is started as a new
                // task because the context may not be an Activity, and the call still returns a
                // failure with a null error code.
                Intent intent = (Intent) bundle2.getParcelable("intent");
                if (null == intent)
                {
                    String token = bundle2.getString("authtoken");
                    String errorcode = bundle2.getString("errorCode");
                    Logger.debug("SSOSingleUserAuth", "syncGetStData error code === " + errorcode);
                    String soldttl = bundle2.getString("authtoken_ttl");
                    // The token field also carries errors: a value not starting with "USS" is a
                    // real ST. Otherwise the error code is the token minus its first five
                    // characters, e.g. "USS-1234" gives "234", and it stays empty when there is no
                    // token. "USS-0195" in errorCode is passed on unchanged.
                    if ((null != token) && !token.substring(0, 3).equalsIgnoreCase("USS"))
                    {
                        return makeStInfo(true,token,soldttl);
                    }
                    if ("USS-0195".equalsIgnoreCase(errorcode))
                    {
                        return makeStInfo(false,"USS-0195",null);
                    }
                    String errorCode = "";
                    if((null != token)&&(token.length() >= 5))
                    {
                    	errorCode = token.substring(5);
                    }
                    Logger.debug("SSOSingleUserAuth", "syncGetStData errorCode === " + errorCode);
                    ErrorManager.getInstance().updateErrorMessage(errorCode, context);
                    return makeStInfo(false,errorCode,null);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                UserAuthManager.getInstance();
                context.startActivity(intent);
            }
            catch (Exception e)
            {
                // Any exception, including the timeout or a non-numeric cached time or TTL, ends
                // as a failure with a null error code.
                Logger.debug("SSOSingleUserAuth", "syncGetStData exception === " + e.toString());
            }
            return makeStInfo(false,null,null);
        }
    }

    /**
     * The second argument is the ST on success and the error code on failure. The TTL is stored
     * only on success, so a failure never carries one.
     */
    public static STInfo makeStInfo(boolean isStSuccess,String sodetime,String sodttl)
    {
        STInfo stInfo = new STInfo();
        stInfo.setStinfo(isStSuccess);
        if(isStSuccess)
        {
        	stInfo.setSt(sodetime);
        	stInfo.setStTTL(sodttl);
        }
        else
        {
        	stInfo.setErrorCode(sodetime);
        }
        return stInfo;
    }

    
    /**
     * As side effects, the user id and phone number are cached under accountName whenever they are
     * non-null. Returns null when either argument is null or when the query itself returns null.
     */
    public static UserAccountInfo getAuthTokenInfo(Context context, String accountName, String authtoken)
    {
        if (accountName == null || authtoken == null)
        {
            Logger.info("UserAuthHelper", "authToken is null or authTokenType is null");
            return null;
        }
        else
        {
            UserAccountInfo info = AccountRequest.queryAccountInfo(context, accountName, authtoken);
            if (info != null)
            {
                String id = info.getUserId();
                if (id != null)
                {
                    AccountDataCache.getInstance().saveUserId(context, accountName, id);
                }
                String phone = info.getPhoneNumber();
                if (phone != null)
                {
                    AccountDataCache.getInstance().savePhoneNumber(context, accountName, phone);
                    return info;
                }
            }
            return info;
        }
    }

    /**
     * Turns the result of an asynchronous getAuthToken request into an STInfo for the listener.
     */
    static void parseBundleResult(AccountManagerFuture<Bundle> future, OnSTInfoListener listener, String packageName, Context context)
    {
        Logger.debug("SSOSingleUserAuth", "[sdk parseBuddleResultInfo] ==AccountManagerCallback==");
        String soldttl = null;
        boolean isStSuccess = false;
        String result;
        String errorMessage;
        try
        {
            // A null bundle is thrown as AuthenticatorException so that it ends as "USS-C0208",
            // like other authenticator failures.
            Bundle bundle = (Bundle) future.getResult();
            if (null == bundle)
            {
                throw new AuthenticatorException();
            }
            result = bundle.getString("errorCode");
            // A non-empty errorCode takes precedence over any token. With neither present, the
            // result is "USS-C1000".
            if ((null != result) && !"".equals(result))
            {
                Logger.debug("SSOSingleUserAuth", "[sdk parseBuddleResult] errorCode:********** " + result);
                errorMessage = bundle.getString("errorMessage");
            }
            else
            {
                result = bundle.getString("authtoken");
                if (null != result)
                {
                    isStSuccess = true;
                    soldttl = bundle.getString("authtoken_ttl");
                    errorMessage = null;
                }
                else
                {
                    result = "USS-C1000";
                    errorMessage = null;
                }
            }
        }
        catch (IOException e)
        {
            // Failures map to fixed codes: IOException gives "USS-C1000", cancellation gives
            // "USS-C0001", and an authenticator or any other exception gives "USS-C0208".
            Logger.debug("SSOSingleUserAuth", "[sdk parseBuddleResult] IOException:" + e.getMessage());
            result = "USS-C1000";
            errorMessage = null;
        }
        catch (OperationCanceledException e)
        {
            Logger.info("SSOSingleUserAuth", "[sdk parseBuddleResult] android.accounts.OperationCanceledException");
            result = "USS-C0001";
            errorMessage = "OperationCanceledException";
        }
        catch (AuthenticatorException e)
        {
            Logger.info("SSOSingleUserAuth", "[sdk parseBuddleResult] AuthenticatorException:" + e.getMessage());
            result = "USS-C0208";
            errorMessage = "AuthenticatorException";
        }
        catch (Exception e)
        {
            Logger.info("SSOSingleUserAuth", "[sdk parseBuddleResult] AuthenticatorException:" + e.getMessage());
            result = "USS-C0208";
            errorMessage = "AuthenticatorException";
        }
        // Only failures are recorded in ErrorManager. With a null listener the outcome is only
        // recorded, never delivered.
        if (!isStSuccess)
        {
            ErrorManager.getInstance().setError(result, errorMessage);
        }
        if (listener != null)
        {
            listener.onFinished(makeStInfo(isStSuccess, result, soldttl));
        }
    }

    /**
     * Requires token, time and TTL to all be present, with time and TTL in seconds, and the clock
     * to lie in [soldtime, soldtime + ttl - 7200). Example: soldtime 1000 and ttl 10000 give a
     * cut-off of 3800. A clock reading of 3000 passes, while 900 (clock moved back) or 4000 does
     * not. A TTL of 7200 or less never passes.
     */
    static boolean isStValid(String token, String ttl, String soldtime)
    {
        if (null != token)
        {
            Logger.info("UserAuthHelper", "getStData(): cache soldtime == " + soldtime);
            Logger.info("UserAuthHelper", "getStData(): cache soldttl == " + ttl);
            if ((null != soldtime) && (null != ttl))
            {
                long soldtimeLong = Long.valueOf(soldtime).longValue();
                long soldttlLong = Long.valueOf(ttl).longValue();
                // a cached token is only reused until 7200 seconds before it expires
                long impolTime = (soldttlLong + soldtimeLong) - 7200L;
                long timeTemp = System.currentTimeMillis() / 1000;
                if (timeTemp < soldtimeLong)
                {
                    Logger.info("UserAuthHelper", "getStData(): system time changed, st is invalid");
                    return false;
                }
                else if (timeTemp < impolTime)
                {
                    Logger.info("UserAuthHelper", "getStData(): cache stdata is valid");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Callers here pass an account type. When several accounts share that type, the first one
     * returned is used, and null means there are none.
     */
    public static Account getAccount(Context context, String packageName)
    {
        AccountManager am = AccountManager.get(context);
        Account[] accounts = am.getAccountsByType(packageName);
        if ((accounts != null) && (accounts.length > 0))
        {
            return accounts[0];
        }
        return null;
    }

    // 1 = offline, 2 = online
    public static int getStatus(Context context)
    {
        // Online only means an account of the app's type exists on the device; no token is
        // checked.
        Account account = getAccount(context, StringUtil.getAccountType(context));
        int logininfotatus = (null == account?1:2);
        if(logininfotatus == 1)
        {
        	Logger.debug("SSOSingleUserAuth","getStatus offline");
        }
        return logininfotatus;
    }

    /**
     * Exact, case-sensitive match on the name among accounts of the app's type; returns null when
     * nothing matches.
     */
    public static Account getAccountByName(Context context,String name) 
    {
        AccountManager am = AccountManager.get(context);
        String serverName = StringUtil.getAccountType(context);
        Account[] accounts = am.getAccountsByType(serverName);
        Log.d("UserAuthHelper", "getAccountByName:accounts.length ==" + accounts.length);
        int len = accounts.length;
        for (int i = 0; i < len; i++)
        {   
            Account account = accounts[i];
            if (account.name.equals(name))
            {
                return account;
            }
        }
        return null;
    }

    /**
     * Returns the name of the first account of the app's type, or null when there is none.
     */
    public static String getAccountName(Context context) 
    {
        Account account = getAccount(context, StringUtil.getAccountType(context));
        return (account == null)? null:account.name;
    }
    
}
