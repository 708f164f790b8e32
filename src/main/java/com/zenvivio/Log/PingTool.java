/*
 * Measures round-trip time to a host by opening TCP connections to port 443 and timing a one-byte
 * write followed by a read. A singleton runs ten such probes one second apart on a new thread and
 * stores each result in pingTimes; getPingTime averages the ones that succeeded. The pinging flag
 * keeps a second run from starting while one is in progress.
 */
package com.zenvivio.Log;

import android.util.Log;

import com.zenvivio.m2m.ORBConnectObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class PingTool  {
    /**
     * Timestamps around one probe; -1 marks a failed step, and then pingOnce records nothing.
     */
    private long sendTime;
    private long receiveTime;
    /**
     * Last computed average; it keeps its old value when a run has no successful probes.
     */
    public int mAvg = 0;

    private PingTool(){
        pingPayload[0] = 1;
    }

    private static PingTool instance = null;

    private String ip = "";

    /**
     * One slot per probe, where 0 means no result; StartPingWithAddress zeroes each slot before
     * its probe.
     */
    private int[] pingTimes = new int[10];
    private byte[] pingPayload = new byte[1];

    /**
     * Waits for up to 256 bytes, bounded by the 3-second socket timeout. Errors are logged and
     * swallowed, so the caller records the time either way.
     */
    private void readReply(InputStream in){
        if(in!=null) {
            byte[] buf = new byte[256];
            try {
                in.read(buf);
            } catch (Exception e) {
               LogObject.V("PingTool", e.getLocalizedMessage());
            }
        }
    }

    private void sendPing(OutputStream out){
        if(out!=null) {
            try {
                out.write(pingPayload, 0, pingPayload.length);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Indexes of 10 or more are ignored so writes stay inside pingTimes. A probe that can't
     * connect sets sendTime to -1 and leaves its slot at 0. The stored value is the milliseconds
     * from just before the write to just after the read returns.
     */
    private void pingOnce(String ip , int index){
        if(index>=10)
            return;
        Socket sock = null;
        try {
            sock = new Socket(ip, 443);
            sock.setSoTimeout(3000);
        }catch (Exception e){
            sock = null;
            sendTime = -1;
        }

        if(sock != null){
            try {
                sendTime = System.currentTimeMillis();
                sendPing(sock.getOutputStream());
            } catch (Exception e) {
                e.printStackTrace();
                sendTime = -1;
            }

            try {
                readReply(sock.getInputStream());
                receiveTime = System.currentTimeMillis();
            } catch (Exception e) {
                e.printStackTrace();
                receiveTime = -1;
            }

            try {
                if (!sock.isClosed())
                    sock.close();
            }catch (IOException e){
            }
        }

        if(sendTime == -1)
            return;
        if(receiveTime == -1)
            return;
        pingTimes[index] = (int)(receiveTime - sendTime);
    }

    private boolean pinging=false;

    public static PingTool getInstance(){
        if(instance ==null)
            instance = new PingTool();
        return instance;
    }

    /**
     * Ignores a null address and any call while a run is in progress.
     */
    public void StartPingWithAddress(String ip){
        if(ip == null)
            return;
        if(pinging)
            return;

        pinging = true;
        this.ip = ip;

        final PingTool pt = this;
        (new Thread(new Runnable() {
            @Override
            public void run() {
                if(ORBConnectObject.LOG_DEBUG)
                    Log.i("ping", "start ");
                for(int i=0;i<10;++i) {
                    pingTimes[i] = 0;
                    pt.pingOnce(pt.ip, i);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                }
                if(ORBConnectObject.LOG_DEBUG) {
                    Log.i("ping", "end finish "+ pt.getPingTime());
                }
                pinging = false;
            }
        })).start();
    }

    public String getIP(){
        return ip;
    }

    /**
     * Averages only the positive entries: slots of 12, 0 and 30 ms give 42/2 = 21, and integer
     * division drops any remainder.
     */
    public int getPingTime(){
        int total = 0;
        int count = 0;
        for(int i=0;i<10;++i){
            if(pingTimes[i] > 0){
                total += pingTimes[i];
                ++count;
            }
        }
        if(count>0)
            mAvg = total/count;
        LogObject.V("Ping","ping avg "+ mAvg + " count " + count);
        return mAvg;
    }
}
