/*
 * Wraps one accepted TCP socket. The constructor immediately starts a reader thread that reads
 * framed packets: an 8-byte little-endian header holding type and length, then that many payload
 * bytes. Complete packets of type 1 or 2 go to the DataListener on that reader thread. Reading
 * stops on interrupt, disconnect, or end of stream or a read error, after which the socket is
 * closed and its field nulled. send writes raw bytes on the caller's thread and does nothing once
 * the field is null.
 */
package com.zenvivio.liborbwebiot.service;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SocketConnection {

    private Socket socket;
    private SocketServer.DataListener listener;
    private Thread readThread = null;
    private boolean debug = false;
    private String tag;

    public class Packet {
        public int type;
        public int length;
        public byte[] data;
    }

    public SocketConnection(SocketServer.DataListener listener, Socket socket) {
        this.listener = listener;
        this.socket = socket;
        // The reader starts inside the constructor, so the listener can receive this object before
        // its creator has stored it.
        startReading();
    }

    private void startReading() {
        // The log tag uses the remote port of the socket.
        tag = "TCPConnect " + socket.getPort();
        if (debug) {
            Log.i(tag, "createConnect: " + socket.getPort());
        }
        readThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Ends on interrupt, on disconnect, or when readPacket returns -1 (end of stream
                // or a read error).
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        if (!socket.isConnected()) {
                            break;
                        }
                    } catch (Exception e) {
                        break;
                    }
                    if (readPacket() == -1) {
                        break;
                    }
                }
                if (debug) {
                    Log.i(tag, "closeConnect");
                }
                // Nulling the field afterwards makes later send calls return without writing.
                if (socket != null && socket.isConnected()) {
                    try {
                        socket.close();
                    } catch (Exception ignored) {
                    }
                    socket = null;
                }
                readThread = null;
            }
        });
        readThread.start();
    }

    private int readPacket() {
        byte[] headbuf = new byte[8]; // type + length
        int nread = 0;
        InputStream in = null;
        try {
            in = socket.getInputStream();
            // Read until all 8 header bytes arrive. End of stream closes the connection.
            while (nread < headbuf.length) {
                // A read can return fewer bytes than asked for, so the loop keeps filling from
                // offset nread until all 8 arrive.
                int n = in.read(headbuf, nread, headbuf.length - nread);
                if (n == -1) {
                    return -1;
                }
                nread += n;
            }
        } catch (IOException e) {
            return -1;
        }
        ByteBuffer buf = ByteBuffer.wrap(headbuf);
        // Little-endian order means the bytes 01 00 00 00 decode as type 1.
        buf.order(ByteOrder.LITTLE_ENDIAN);
        Packet packet = new Packet();
        packet.type = buf.getInt();
        packet.length = buf.getInt();
        // Other types, and a zero or negative length, consume only the header and return 0, so the
        // next 8 bytes are read as a new header.
        if (packet.type > 0 && packet.type < 3) {
            if (packet.length > 0) {
                // grow the buffer as bytes arrive instead of trusting the header up front
                byte[] chunk = new byte[Math.min(packet.length, 8192)];
                ByteArrayOutputStream received = new ByteArrayOutputStream(chunk.length);
                int remaining = packet.length;
                try {
                    while (remaining > 0) {
                        int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
                        if (n == -1) {
                            // Early end of stream leaves a short payload. That packet is dropped,
                            // and the next header read returns -1.
                            break;
                        }
                        received.write(chunk, 0, n);
                        remaining -= n;
                    }
                } catch (IOException e) {
                    packet.data = null;
                    return -1;
                }
                packet.data = received.toByteArray();
                nread = packet.data.length;
                // Only a payload whose size matches the header reaches the listener.
                if (nread == packet.length) {
                    listener.onReceiveData(this, packet);
                }
            }
        }
        return 0;
    }

    // 发送数据
    public void send(byte[] msg) {
        try {
            // The local copy keeps the null check and the write on the same reference while the
            // reader thread may null the field.
            Socket s = socket;
            if (s == null) {
                return;
            }
            OutputStream os = s.getOutputStream();
            os.write(msg);
        } catch (IOException e) {
            // Write failures are printed, not reported to the caller.
            e.printStackTrace();
        }
    }
}
