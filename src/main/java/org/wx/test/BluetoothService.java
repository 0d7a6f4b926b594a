/*
 * Keeps one Bluetooth RFCOMM connection to a printer and reports every state change, received
 * chunk, sent buffer, device name and error to the UI through the given Handler. connect() starts
 * a ConnectThread. Once that socket connects, connected() hands it to a ConnectedThread, which
 * reads until the stream ends. write() forwards bytes only while the state is STATE_CONNECTED.
 * Every transition first cancels both threads under the object lock, so at most one of each is
 * alive. A failed connect or a dropped link falls back to start().
 */
package org.wx.test;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.rentetra.mxydhapp.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

//蓝牙打印机的串口（SPP）连接，状态和数据经 Handler 通知界面
public class BluetoothService {

    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothAdapter mAdapter;
    private final Handler mHandler;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;
    /**
     * Read and written only inside synchronized methods or blocks, so getState() and write() see
     * the latest transition.
     */
    private int mState;

    public BluetoothService(Context context, Handler handler) {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mState = STATE_NONE;
        mHandler = handler;
    }

    private synchronized void setState(int state) {
        mState = state;
        // The new state travels as arg1 of MESSAGE_STATE_CHANGE.
        mHandler.obtainMessage(MainActivity.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    public synchronized int getState() {
        return mState;
    }

    /**
     * Closing the sockets makes a blocked connect() or read() throw, which ends those threads.
     */
    private synchronized void cancelThreads() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
    }

    public synchronized void start() {
        cancelThreads();
        setState(STATE_LISTEN);
    }

    public synchronized void connect(BluetoothDevice device) {
        // Cancels first so a second connect() drops the earlier attempt or link instead of running
        // two sockets.
        cancelThreads();
        mConnectThread = new ConnectThread(device);
        mConnectThread.start();
        setState(STATE_CONNECTING);
    }

    /**
     * Called from ConnectThread. If the stream getters throw, the IOException reaches that
     * thread's catch, which closes the socket and falls back to start().
     */
    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) throws IOException {
        mConnectThread = null;
        mConnectedThread = new ConnectedThread(socket);
        mConnectedThread.start();
        notify(MainActivity.MESSAGE_DEVICE_NAME, MainActivity.DEVICE_NAME, device.getName());
        setState(STATE_CONNECTED);
    }

    public synchronized void stop() {
        cancelThreads();
        setState(STATE_NONE);
    }

    public void write(byte[] out) {
        // Takes the thread reference under the lock, then writes outside it, so a slow socket
        // write never blocks the synchronized state methods.
        ConnectedThread r;
        synchronized (this) {
            if (mState != STATE_CONNECTED) return;
            r = mConnectedThread;
        }
        r.write(out);
    }

    private void notify(int what, String key, String value) {
        Message msg = mHandler.obtainMessage(what);
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    private void toast(String text) {
        notify(MainActivity.MESSAGE_TOAST, MainActivity.TOAST, text);
    }

    private static void close(BluetoothSocket socket) {
        try {
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
    }

    private class ConnectThread extends Thread {
        private final BluetoothDevice mmDevice;
        private BluetoothSocket mmSocket;

        ConnectThread(BluetoothDevice device) {
            mmDevice = device;
        }

        public void run() {
            try {
                mmSocket = mmDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                // Discovery is cancelled before connect() because a running scan slows down a
                // connection attempt.
                if (mAdapter != null) mAdapter.cancelDiscovery();
                mmSocket.connect();
                connected(mmSocket, mmDevice);
            } catch (Exception e) {
                close(mmSocket);
                toast("无法连接设备");
                // Failure resets the service to STATE_LISTEN, so a later connect() starts cleanly.
                BluetoothService.this.start();
            }
        }

        void cancel() {
            close(mmSocket);
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;
        /**
         * Volatile so run() sees a cancel() made on another thread.
         */
        private volatile boolean canceled = false;

        ConnectedThread(BluetoothSocket socket) throws IOException {
            mmSocket = socket;
            mmInStream = socket.getInputStream();
            mmOutStream = socket.getOutputStream();
        }

        public void run() {
            byte[] buffer = new byte[1024];
            try {
                int bytes;
                // read() returns -1 at end of stream, which ends the loop. An IOException,
                // including the one caused by cancel() closing the socket, also ends it.
                while ((bytes = mmInStream.read(buffer)) >= 0) {
                    // The buffer is cloned because the next read reuses it while the Handler may
                    // not yet have handled this message.
                    mHandler.obtainMessage(MainActivity.MESSAGE_READ, bytes, -1, buffer.clone()).sendToTarget();
                }
            } catch (IOException ignored) {
            }
            // Only a loss that cancel() did not cause produces the disconnect toast and the reset.
            // A deliberate stop or reconnect stays silent.
            if (!canceled) {
                toast("设备连接已断开");
                BluetoothService.this.start();
            }
        }

        void write(byte[] buffer) {
            try {
                mmOutStream.write(buffer);
                mHandler.obtainMessage(MainActivity.MESSAGE_WRITE, -1, -1, buffer).sendToTarget();
            } catch (IOException e) {
                toast("打印数据发送失败");
            }
        }

        void cancel() {
            canceled = true;
            close(mmSocket);
        }
    }
}
