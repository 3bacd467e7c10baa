package com.belnovia.g_flechas;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Keeps the serial (RFCOMM) link to the lamp: one thread connects, another reads. State changes,
 * reads, writes and the device name go to MainActivity's handler. States: 0 none, 1 listening
 * (ready), 2 connecting, 3 connected.
 */
public class BluetoothConnectionService {

    private static final String TAG = "BluetoothConnection";
    // Serial Port Profile
    static final UUID SERIAL_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final Handler handler;
    private int state = 0;
    private ConnectThread connectThread;
    private ConnectedThread connectedThread;

    public BluetoothConnectionService(Context context, Handler handler) {
        this.handler = handler;
    }

    private synchronized void setState(int state) {
        this.state = state;
        handler.obtainMessage(MainActivity.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    public synchronized int getState() {
        return state;
    }

    /** Drops any link and waits, ready to connect. */
    public synchronized void start() {
        cancelThreads();
        setState(1);
    }

    public synchronized void connect(BluetoothDevice device, boolean secure) {
        cancelThreads();
        connectThread = new ConnectThread(device, secure);
        connectThread.start();
        setState(2);
    }

    private synchronized void connected(ConnectThread thread, BluetoothSocket socket, BluetoothDevice device) {
        if (thread != connectThread) {
            // stop() or another connect() came first.
            close(socket);
            return;
        }
        connectThread = null;
        connectedThread = new ConnectedThread(socket);
        connectedThread.start();

        Message msg = handler.obtainMessage(MainActivity.MESSAGE_DEVICE_NAME);
        Bundle bundle = new Bundle();
        bundle.putString(MainActivity.DEVICE_NAME, device.getName());
        msg.setData(bundle);
        handler.sendMessage(msg);
        setState(3);
    }

    /** A failed or lost link goes back to listening; a thread already cancelled reports nothing. */
    private synchronized void linkEnded(Thread thread) {
        if (thread != connectThread && thread != connectedThread) return;
        cancelThreads();
        setState(1);
    }

    public synchronized void stop() {
        cancelThreads();
        setState(0);
    }

    public void write(byte[] out) {
        ConnectedThread thread;
        synchronized (this) {
            if (state != 3) return;
            thread = connectedThread;
        }
        thread.write(out);
    }

    private void cancelThreads() {
        if (connectThread != null) {
            close(connectThread.socket);
            connectThread = null;
        }
        if (connectedThread != null) {
            // Closing the socket ends a pending read on a device; the interrupt ends one that
            // waits on a stream which ignores the close.
            connectedThread.interrupt();
            close(connectedThread.socket);
            connectedThread = null;
        }
    }

    private static void close(BluetoothSocket socket) {
        if (socket == null) return;
        try {
            socket.close();
        } catch (IOException e) {
            Log.e(TAG, "close() failed", e);
        }
    }

    private class ConnectThread extends Thread {
        private final BluetoothDevice device;
        private final boolean secure;
        private volatile BluetoothSocket socket;

        ConnectThread(BluetoothDevice device, boolean secure) {
            this.device = device;
            this.secure = secure;
        }

        @Override
        public void run() {
            try {
                socket = secure ? device.createRfcommSocketToServiceRecord(SERIAL_UUID)
                        : device.createInsecureRfcommSocketToServiceRecord(SERIAL_UUID);
                socket.connect();
            } catch (IOException e) {
                Log.e(TAG, "connect() failed", e);
                close(socket);
                linkEnded(this);
                return;
            }
            connected(this, socket, device);
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket socket;

        ConnectedThread(BluetoothSocket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try {
                InputStream in = socket.getInputStream();
                byte[] buffer;
                int bytes;
                // A fresh buffer for every read: the handler parses it after this loop goes on.
                while ((bytes = in.read(buffer = new byte[1024])) >= 0) {
                    handler.obtainMessage(MainActivity.MESSAGE_READ, bytes, -1, buffer).sendToTarget();
                }
            } catch (IOException e) {
                Log.e(TAG, "link lost", e);
            }
            // linkEnded, or the stop() that came first, closes the socket.
            linkEnded(this);
        }

        void write(byte[] out) {
            try {
                OutputStream stream = socket.getOutputStream();
                stream.write(out);
                stream.flush();
                handler.obtainMessage(MainActivity.MESSAGE_WRITE, -1, -1, out).sendToTarget();
            } catch (IOException e) {
                Log.e(TAG, "write() failed", e);
            }
        }
    }
}
