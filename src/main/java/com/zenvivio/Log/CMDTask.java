package com.zenvivio.Log;

import android.util.Log;

import com.zenvivio.liborbwebiot.IotClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CMDTask {

    private String tag = "CMDTask";

    private Socket socket = null;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;

    /**
     * Pending commands in arrival order, guarded by lock. sendCommand appends to it and
     * flushCommand removes one from the front on each call.
     */
    private ArrayList<String> commandQueue = new ArrayList<>();
    /**
     * Text before the first NUL of the last complete payload. Its length is returned when a frame
     * arrives whose first int is not 1.
     */
    private String lastResponse = null;

    private Thread connectThread = null;
    private Thread writeThread = null;
    private Thread readThread = null;

    /**
     * A ReentrantLock lets writeRunnable hold the lock while flushCommand locks it again on the
     * same thread.
     */
    private Lock lock;

    private IotClient.ReqCallback callback = null;
    private int port = 0;


    public CMDTask(int port, IotClient.ReqCallback callback){
        this.port = port;
        this.callback = callback;

        lock = new ReentrantLock();
    }

    /**
     * One pass sends at most one queued command, so a backlog of three commands takes three
     * passes. When the queue is empty the loop sleeps 1 s before it checks again.
     */
    private Runnable writeRunnable = new Runnable(){

        @Override
        public void run() {

            while (!Thread.interrupted()) {

                try {

                    if( socket == null)
                        break;

                    if( socket.isClosed())
                        break;

                } catch (Exception e) {
                    break;
                }

                // The streams become null after closeSocket, or after readResponse hits a socket
                // error, and either case ends this loop.
                if( inputStream == null || outputStream == null)
                    break;

                // The size is checked outside the lock. flushCommand checks it again while holding
                // the lock.
                if( commandQueue != null && commandQueue.size() > 0 ) {

                    lock.lock();
                    flushCommand();
                    lock.unlock();
                }
                else {

                    try {
                        // An interrupt during this sleep is caught, and the interrupt flag is
                        // cleared when it is thrown. The loop then stops only through the socket
                        // and stream checks.
                        Thread.sleep(1000);

                    } catch (InterruptedException e) {
                    }
                }
            }
        }
    };

    /**
     * Each pass reads at most one frame. Because of the 3 s read timeout, an idle connection
     * returns 0 about every 3 s and the checks run again.
     */
    private Runnable readRunnable = new Runnable(){

        @Override
        public void run() {

            while (!Thread.interrupted()) {

                if( socket == null)
                    break;

                if( socket.isClosed())
                    break;

                if( inputStream == null || outputStream == null)
                    break;

                // -1 means end of stream and -2 a socket error. 0 and positive values keep the
                // loop going.
                int ret = readResponse();
                if( ret < 0)
                    break;
            }
        }
    };

    // Frame: little-endian int 1, little-endian payload length, payload.
    private int readResponse(){

        // Returns -1 at end of stream, -2 when a socket error closes the stream, otherwise 0 or
        // the response length.
        if( inputStream == null)
            return 0;

        // The header is two 4-byte ints: a marker and the payload length.
        byte[] temp = new byte[8];

        int len = 0;

        try {

            // Read until all 8 header bytes arrive. End of stream returns -1.
            while (len < temp.length) {
                int n = inputStream.read(temp, len, temp.length - len);
                if (n == -1) {
                    len = -1;
                    break;
                }
                len += n;
            }

        } catch (SocketTimeoutException e) {
            // A timeout before the header is complete returns 0, so the read loop polls again.
            return 0;

        } catch (SocketException e) {

            try{

                inputStream.close();
            }
            catch (Exception ex){

            }

            // With inputStream cleared, both loops stop at their next stream check. len becomes 0,
            // so the short-header branch below returns -2.
            inputStream = null;

            len = 0;

        } catch (IOException e) {

            e.printStackTrace();

            return 0;

        } catch (Exception e) {

            e.printStackTrace();

            return 0;
        }

        if( len < 0){

            try {
                Thread.sleep(1000);

            } catch (InterruptedException e) {
            }

            return -1;
        }

        // The read loop above ends with len at 8 or -1. A value below 8 here therefore only comes
        // from the socket-error path.
        if( len < 8){

            try {
                Thread.sleep(1000);

            } catch (InterruptedException e) {
            }

            return -2;
        }

        ByteBuffer buf = ByteBuffer.wrap(temp);
        buf.order(ByteOrder.LITTLE_ENDIAN);

        // The marker must be 1, the value flushCommand writes. For example, the bytes 01 00 00 00
        // 05 00 00 00 give value 1 and dataSize 5.
        int value = buf.getInt();
        if( value != 1){

            // A frame with another marker is dropped without reading a payload. Returning a length
            // of 0 or more keeps the read loop running.
            return lastResponse == null ? 0 : lastResponse.length();
        }

        int dataSize = buf.getInt();

        if( dataSize <= 0)
            return 0;

        byte[] json = null;

        try {

            json = new byte[dataSize];
            len  = 0;
            // The payload is read until dataSize bytes arrive. If the stream ends first, the length
            // check below drops the frame.
            int n;
            // A read that returns 0 or -1 ends this loop before dataSize bytes have arrived.
            while (len < dataSize && (n = inputStream.read(json, len, dataSize - len)) > 0)
                len += n;

        } catch (SocketTimeoutException e) {
            return 0;

        } catch (SocketException e) {

            try{
                inputStream.close();
            }
            catch (Exception ex){

            }

            // len stays short of dataSize here, so the length check returns 0 and the next pass
            // stops on the null stream.
            inputStream = null;

        } catch (IOException e) {
            e.printStackTrace();

            return 0;

        } catch (Exception e) {
            e.printStackTrace();

            return 0;
        }

        if( len != dataSize){
            Log.e(tag, "json length fail " + len + "/" + dataSize);
            return 0;
        }

        // new String uses the platform default charset. Splitting on NUL keeps only the text
        // before the first NUL, so "ok\0\0" becomes "ok".
        String jsonstr = new String(json);
        String[] list  = jsonstr.split("\0");

        lastResponse = new String(list[0]);

        // An empty first part produces no callback.
        if( lastResponse.length() > 0) {

            if (callback != null) {
                callback.onReqComplete(true, lastResponse);
            }
        }

        return lastResponse.length();
    }

    /**
     * Takes the front command under the lock and encodes it as ISO-8859-1, which gives one byte
     * per character. It then writes an 8-byte header plus the bytes. For example, "ping" becomes
     * 12 bytes: 01 00 00 00, 04 00 00 00, then p i n g.
     */
    private void flushCommand(){

        String commandStr = null;

        byte[] bytes = null;

        try{
            // Called from writeRunnable, this adds a second hold on the lock, and unlock releases
            // only this one.
            lock.lock();
            if( commandQueue.size() > 0) {
                commandStr = commandQueue.get(0);
                commandQueue.remove(0);
            }
            bytes = commandStr.getBytes("ISO-8859-1");

            lock.unlock();

        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
            lock.unlock();
        }

        if (commandStr == null)
            return;

        // Using the character count as the byte count works because ISO-8859-1 produces exactly
        // one byte per character.
        byte[] commandByte = new byte[commandStr.length()];
        byte[] outByte = new byte[(commandStr.length() + 8)];

        System.arraycopy(bytes, 0, commandByte, 0, commandStr.length());

        ByteBuffer buf = ByteBuffer.wrap(outByte);
        buf.order(ByteOrder.LITTLE_ENDIAN);

        buf.putInt(1);
        buf.putInt(commandStr.length());
        buf.put(commandByte, 0, commandStr.length());

        try {

            if( outputStream != null)
                outputStream.write(buf.array());
            else
                return;

            // The callback also receives each command it sends, so it sees outgoing commands and
            // incoming responses through the same method. An IOException from write skips the
            // callback.
            if (callback != null) {
                callback.onReqComplete(true, commandStr);
            }

        } catch (IOException e) {
        }

    }

    /**
     * Does nothing while a connect attempt is running. If the socket cannot be opened, the attempt
     * ends without starting the loops and clears connectThread, so startConnect can be called
     * again.
     */
    private void openSocket(){

        if( connectThread != null)
            return;

        connectThread = new Thread(new Runnable(){

            @Override
            public void run() {

                Socket client = null;
                InputStream input = null;
                OutputStream output = null;

                try {
                    client = new Socket("127.0.0.1", port);
                    input  = client.getInputStream();
                    output = client.getOutputStream();

                    // The streams are stored before the socket. The loops check the socket first,
                    // so a non-null socket means the streams are already set.
                    inputStream  = input;
                    outputStream = output;
                    socket = client;

                    socket.setKeepAlive(true);
                    // This 3 s read timeout is why readResponse returns 0 periodically instead of
                    // blocking forever.
                    socket.setSoTimeout(3000);

                } catch (Exception e) {

                    Log.i(tag, "Client open socket fail.");

                    connectThread = null;
                    return;
                }

                // connectThread is cleared before the loops start, so a later openSocket call is
                // not blocked.
                connectThread = null;

                writeThread = new Thread(writeRunnable);
                writeThread.start();
                readThread = new Thread(readRunnable);
                readThread.start();

            }
        });

        connectThread.start();
    }

    /**
     * Closing the streams and socket makes a blocked read fail with an exception. Nulling the
     * fields makes both loops stop at their next check.
     */
    private void closeSocket(){

        if( connectThread != null)
            connectThread.interrupt();

        if( writeThread != null)
            writeThread.interrupt();

        if( readThread != null)
            readThread.interrupt();

        if( outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            outputStream = null;
        }

        if( inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            inputStream = null;
        }

        if( socket != null){

            try {

                if( socket.isConnected()) {
                    socket.close();
                }
            }catch (NullPointerException e) {
            }catch (IOException e){
            }

            socket = null;
        }
    }

    /**
     * Safe to call from any thread. The command is sent only while the write thread is running.
     */
    public void sendCommand(String command){

        lock.lock();
        commandQueue.add(command);
        lock.unlock();
    }

    public void startConnect(){

        openSocket();
    }

    public void stopConnect(){

        closeSocket();
    }
}
