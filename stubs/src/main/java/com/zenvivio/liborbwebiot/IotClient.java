// Stand-in for the closed P2P connection engine, which cannot be had: only what the wrapper calls.
package com.zenvivio.liborbwebiot;

public class IotClient {
    public interface ReqCallback {
        void onReqComplete(boolean ok, String response);
    }
}
