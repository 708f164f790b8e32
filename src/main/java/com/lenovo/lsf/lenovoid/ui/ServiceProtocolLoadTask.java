/*
 * Builds the protocol page URL off the UI thread with ServiceProtocolActivity.buildUrl. Then, on
 * the UI thread, it clears the activity's task field, attaches its WebViewClient and loads the
 * URL.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;

class ServiceProtocolLoadTask extends AsyncTask<Void,Void,String>
{
  ServiceProtocolLoadTask(ServiceProtocolActivity activity)
  {
    this.activity=activity;
  }
  protected void onPreExecute()
  {
  }
  @Override
  protected String doInBackground(Void[] params)
  {
    return ServiceProtocolActivity.buildUrl(activity);
  }
  
  protected void onPostExecute(String url){
    activity.loadTask=null;
    // The client is set before loadUrl so that it also handles this first load.
    activity.webView.setWebViewClient(activity.webViewClient);
    activity.webView.loadUrl(url);
  }
  final ServiceProtocolActivity activity;
}
