/*
 * A WebViewClient with default behaviour; its constructor accepts the protocol activity but does
 * not keep it.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.webkit.WebViewClient;

/**
 * The Class ServiceProtocolWebViewClient.
 */
class ServiceProtocolWebViewClient extends WebViewClient {

    ServiceProtocolWebViewClient(ServiceProtocolActivity activity) {
        super();
    }

}
