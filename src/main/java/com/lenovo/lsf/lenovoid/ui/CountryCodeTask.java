/*
 * Fetches country data in the background and loads a web selection page for it into the activity's
 * WebView, showing a loading dialog before the request starts. When data arrives, the page URL is
 * built from the base URL, fixed select parameters, the device locale, an overseas flag and the
 * package name, with the URL-encoded data appended last. On a null result the dialog is dismissed
 * here and a network error shown; on success this task leaves the dialog open.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.resource.AccountRequest;
import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.utility.DeviceIdentifier;
import com.lenovo.lsf.lenovoid.utility.Logger;
import com.lenovo.lsf.lenovoid.utility.ProgressDialogUtil;
import com.lenovo.lsf.lenovoid.utility.RegionUtil;

import java.net.URLEncoder;

class CountryCodeTask extends AsyncTask {
    final CountryCodeH5Activity activity;

    CountryCodeTask(CountryCodeH5Activity countrycodeh5activity) {

        super();
        activity = countrycodeh5activity;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return AccountRequest.getCountryData(activity, "country");
    }

    @Override
    protected void onPostExecute(Object result) {
        String data = (String) result;
        // Cleared so the activity can start another fetch.
        activity.countryTask = null;
        if (data != null) {
            String url;
            try {
                // If encoding throws, the exception is only logged and the raw data is appended as
                // it is.
                data = URLEncoder.encode(data, "utf-8");
            } catch (Exception e) {
                Logger.debug("CountryCodeH5Activity", e.toString());
            }
            url = (new StringBuilder()).append(ResourceUtil.getBaseUrl(activity)).append("wauthen2/sdk/select?").toString();
            String sOversea;
            // The overseas flag is "1" when RegionUtil reports an overseas region and "0"
            // otherwise.
            if (RegionUtil.isOverseas(activity))
                sOversea = "1";
            else
                sOversea = "0";
            url = (new StringBuilder()).append(url).append("select=country&lpsust=country").append("&realm=").append("realm_sample.idservice.example").append("&lang=").append(DeviceIdentifier.getLocale(activity)).append("&oversea=").append(sOversea).append("&packagename=").append(activity.getPackageName()).toString();
            // the secret parameter is appended after logging so it never reaches the log
            Logger.debug("CountryCodeH5Activity", (new StringBuilder()).append("url:").append(url).toString());
            url = (new StringBuilder()).append(url).append("&secret=").append(data).toString();
            // The client is set before loadUrl so it receives the callbacks for this first page.
            activity.webView.setWebViewClient(activity.webClient);
            activity.webView.loadUrl(url);
        } else {
            ProgressDialogUtil.dismiss();
            ResourceUtil.showNetworkError(activity);
        }
    }

    protected void onPreExecute() {
        ProgressDialogUtil.show(activity, ResourceUtil.getResourceId(activity, "string", "common_msg_loading"));
    }
}
