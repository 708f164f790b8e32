/*
 * Listens on a TCP port and creates a SocketConnection for each accepted client, with all of them
 * sharing one DataListener. The constructor starts a thread that opens the ServerSocket, and that
 * thread starts a second one for the accept loop. Replies go through sendTo with the sender object
 * the listener received. The connections list is only added to.
 */
package com.zenvivio.liborbwebiot.service;

import android.util.Log;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;

public class SocketServer {

    private ServerSocket serverSocket = null;
    private DataListener listener;
    private int port;
    private Thread acceptThread = null;
    private ArrayList<SocketConnection> connections = new ArrayList<>();
    private boolean debug = false;
    private String tag;

    /**
     * sender is the SocketConnection that read the packet; pass it back to sendTo to reply on the
     * same socket.
     */
    public interface DataListener {
        public void onReceiveData(Object sender, SocketConnection.Packet packet);
    }

    public SocketServer(int port, DataListener listener) {
        this.listener = listener;
        this.port = port;
        tag = "Server " + this.port;
        startListening();
    }

    private void startListening() {
        // 启动接收线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If binding fails, the error is logged and the accept thread is never
                    // started.
                    serverSocket = new ServerSocket(port);
                    serverSocket.setReuseAddress(true);
                    if (debug) {
                        Log.i(tag, "Start server ");
                    }
                    acceptLoop();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(tag, "Socket server error " + e.getMessage());
                }
            }
        }).start();
    }

    private void acceptLoop() {
        acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        Socket s = serverSocket.accept();
                        connections.add(new SocketConnection(listener, s));
                    } catch (SocketException ex) {
                        // A SocketException, such as the one thrown when the server socket is
                        // closed, ends the loop. Other IOExceptions are printed and accepting
                        // continues.
                        break;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        // Pauses 10 ms between accepts; an interrupt during the pause stops the
                        // loop.
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        });
        acceptThread.start();
    }

    public void sendTo(Object sender, byte[] msg) {
        if (sender == null)
            return;

        // sender must be a SocketConnection, or the cast throws ClassCastException.
        SocketConnection connection = (SocketConnection) sender;
        connection.send(msg);
    }
}
