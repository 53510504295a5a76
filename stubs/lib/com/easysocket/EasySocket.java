package com.easysocket;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.easysocket.config.EasySocketOptions;
import com.easysocket.entity.OriginReadData;
import com.easysocket.entity.SocketAddress;
import com.easysocket.entity.exception.NoNullException;
import com.easysocket.interfaces.conn.ISocketActionListener;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the unpublished-here "EasySocket" TCP socket client: only the members this app calls.
 *
 * Framing, the same in both directions: a 4-byte big-endian body length, then the body as UTF-8
 * bytes. upString(s) sends one frame (written in pieces of at most the options' maxWriteBytes);
 * every frame read arrives as OriginReadData in onSocketResponse.
 *
 * createConnection() opens a new connection to the options' address on a background thread; while
 * the current one is open or opening it does nothing. All listener calls run on the main thread:
 * onSocketConnSuccess, onSocketConnFail(address, false) when connecting fails,
 * onSocketDisconnect(address, false) when reading or writing fails or the peer closes, and
 * onSocketDisconnect(address, isNeedReconnect) after disconnect(isNeedReconnect). Nothing
 * reconnects by itself.
 */
public class EasySocket {

    private static final String TAG = "EasySocket";
    private static EasySocket instance;

    private final List<ISocketActionListener> listeners = new CopyOnWriteArrayList<>();
    private EasySocketOptions options;
    private volatile Connection connection;
    private boolean debug;

    public static synchronized EasySocket getInstance() {
        if (instance == null) instance = new EasySocket();
        return instance;
    }

    public EasySocket options(EasySocketOptions options) {
        if (options == null) throw new NoNullException("options can not be null");
        this.options = options;
        return this;
    }

    public EasySocket createConnection() {
        if (options == null || options.getSocketAddress() == null) {
            throw new NoNullException("socket address can not be null");
        }
        Connection old = connection;
        if (old != null && !old.isClosed()) return this;
        connection = new Connection(options);
        connection.open();
        return this;
    }

    public void subscribeSocketAction(ISocketActionListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void upString(String text) {
        Connection c = connection;
        if (c != null) c.send(text.getBytes(StandardCharsets.UTF_8));
    }

    public void disconnect(boolean isNeedReconnect) {
        Connection c = connection;
        connection = null;
        if (c != null && c.close()) c.fire(2, isNeedReconnect, null);
    }

    private void log(String msg) {
        if (debug) Log.d(TAG, msg);
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    private final class Connection {
        private final SocketAddress address;
        private final int maxWrite;
        private final Socket socket = new Socket();
        /** One thread, in order: the connect first, then every write. */
        private final ExecutorService writer = new ThreadPoolExecutor(0, 1, 5, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), r -> daemon(r, "EasySocket-write"));
        private boolean closed;

        Connection(EasySocketOptions options) {
            address = options.getSocketAddress();
            maxWrite = Math.max(1, options.getMaxWriteBytes());
        }

        void open() {
            writer.execute(() -> {
                try {
                    socket.connect(new InetSocketAddress(address.getIp(), address.getPort()), 15000);
                } catch (IOException e) {
                    log("connect " + address + " failed: " + e);
                    if (close()) fire(1, false, null);
                    return;
                }
                log("connected " + address);
                fire(0, false, null);
                daemon(this::read, "EasySocket-read").start();
            });
        }

        private void read() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    int length = in.readInt();
                    byte[] body = new byte[length];
                    in.readFully(body);
                    fire(3, false, new OriginReadData(body));
                }
            } catch (IOException | RuntimeException e) {
                log("read ended: " + e);
                if (close()) fire(2, false, null);
            }
        }

        void send(final byte[] body) {
            writer.execute(() -> {
                if (isClosed()) return;
                try {
                    byte[] frame = ByteBuffer.allocate(4 + body.length).putInt(body.length).put(body).array();
                    OutputStream out = socket.getOutputStream();
                    for (int off = 0; off < frame.length; off += maxWrite) {
                        out.write(frame, off, Math.min(maxWrite, frame.length - off));
                    }
                    out.flush();
                } catch (IOException e) {
                    log("write failed: " + e);
                    if (close()) fire(2, false, null);
                }
            });
        }

        synchronized boolean isClosed() {
            return closed;
        }

        /** Closes once; true for the call that did it. */
        synchronized boolean close() {
            if (closed) return false;
            closed = true;
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            return true;
        }

        /** 0 connected, 1 connect failed, 2 disconnected, 3 frame read. */
        void fire(final int event, final boolean reconnect, final OriginReadData data) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (event == 0 && connection != this) return;
                for (ISocketActionListener l : listeners) {
                    if (event == 0) l.onSocketConnSuccess(address);
                    else if (event == 1) l.onSocketConnFail(address, reconnect);
                    else if (event == 2) l.onSocketDisconnect(address, reconnect);
                    else l.onSocketResponse(address, data);
                }
            });
        }
    }
}
