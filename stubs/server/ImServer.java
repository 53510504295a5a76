// Stand-in for the app's unreachable servers: the chat server (chat-server.example:996).
package com.qm.marry.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qm.marry.module.function.encrypt.SecurityUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

/**
 * Frames, both ways: 4-byte big-endian length + UTF-8 body; a body is SecurityUtil.encrypt(json) and every
 * received one goes through SecurityUtil.decrypt. Frames are {"cmdcode", "code"?, "msg"?, "body"}:
 * 2001 login (userId + md5 password or token) -> 2001 code 200, then the queued messages as one 1009;
 * a second login of the same user sends 6000 {type 1002} to the older connection;
 * 3001 heartbeat -> 3001 (ping(userId) sends the server's own 3002); 1000 message -> to the receiver as 1000 (body + msgTime) or queued while
 * offline, and 1008 {code 200} to the sender; the client's 1008 receipts and 3002 answers are dropped.
 */
public final class ImServer {
    /** Every chat message body accepted (with msgTime), in order. */
    public final List<JSONObject> messages = new CopyOnWriteArrayList<>();
    /** Every frame received from the clients (decrypted), in order. */
    public final List<JSONObject> received = new CopyOnWriteArrayList<>();
    /** Messages waiting for their offline receiver, by user id. */
    public final Map<String, List<JSONObject>> offline = new ConcurrentHashMap<>();
    private final Map<String, Conn> online = new ConcurrentHashMap<>();
    private final List<Conn> conns = new CopyOnWriteArrayList<>();
    private final Api api;
    private final ServerSocket server;

    ImServer(Api api, ExecutorService pool, InetAddress lo) throws IOException {
        this.api = api;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new java.net.InetSocketAddress(lo, 996));
        pool.execute(() -> {
            while (!server.isClosed()) {
                try {
                    Conn c = new Conn(server.accept());
                    conns.add(c);
                    pool.execute(c::run);
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    /** Is this user logged in on the socket now? */
    public boolean isOnline(String userId) {
        return online.containsKey(userId);
    }

    /**
     * Hands a message body (fromId, toId, msgId, type, tag, text...) to its receiver as the server does
     * for a 1000 from a client: returns 200, or 2002 when the receiver does not exist.
     */
    public int deliver(JSONObject body) {
        String to = body.getString("toId");
        if (api.user(to) == null) return 2002;
        JSONObject m = new JSONObject(body);
        m.put("msgTime", System.currentTimeMillis());
        messages.add(m);
        Conn c = online.get(to);
        if (c == null || !c.send(frame(1000, 200, null, m))) {
            offline.computeIfAbsent(to, k -> new CopyOnWriteArrayList<>()).add(m);
        }
        return 200;
    }

    /** The server's own heartbeat (3002) to a logged-in user, which the client answers; false when offline. */
    public boolean ping(String userId) {
        Conn c = online.get(userId);
        return c != null && c.send(frame(3002, 200, null, new JSONObject().fluentPut("text", "ping")));
    }

    private static JSONObject frame(int cmd, int code, String msg, Object body) {
        JSONObject f = new JSONObject().fluentPut("cmdcode", cmd).fluentPut("code", code);
        if (msg != null) f.put("msg", msg);
        if (body != null) f.put("body", body);
        return f;
    }

    void close() throws IOException {
        server.close();
        for (Conn c : conns) c.close();
    }

    private final class Conn {
        final Socket socket;
        DataOutputStream out;
        volatile String userId;

        Conn(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
                out = new DataOutputStream(socket.getOutputStream());
                while (true) {
                    byte[] b = new byte[in.readInt()];
                    in.readFully(b);
                    String plain = SecurityUtil.decrypt(new String(b, StandardCharsets.UTF_8));
                    if (plain.isEmpty()) continue;
                    JSONObject f = JSON.parseObject(plain);
                    received.add(f);
                    receive(f);
                }
            } catch (Exception e) {
                // closed by either side, or a frame that is not ours: drop the connection
            } finally {
                close();
            }
        }

        void receive(JSONObject f) {
            int cmd = f.getIntValue("cmdcode");
            JSONObject body = f.getJSONObject("body");
            if (body == null) body = new JSONObject();
            if (cmd == 2001) {
                String id = body.getString("userId");
                int code = api.imLogin(id, body.getString("password"), body.getString("token"));
                send(frame(2001, code, code == 200 ? "登录成功" : "登录失败", null));
                if (code != 200) return;
                userId = id;
                Conn old = online.put(id, this);
                if (old != null && old != this) {
                    old.userId = null;
                    old.send(frame(6000, 200, "该账户已在其他设备登录", new JSONObject().fluentPut("type", 1002)));
                }
                List<JSONObject> queued = offline.remove(id);
                if (queued != null && !send(frame(1009, 200, null, new JSONArray(new ArrayList<Object>(queued))))) {
                    offline.computeIfAbsent(id, k -> new CopyOnWriteArrayList<>()).addAll(queued);
                }
            } else if (cmd == 3001) {
                send(frame(3001, 200, null, new JSONObject().fluentPut("text", "pong")));
            } else if (cmd == 1000) {
                if (userId == null) {
                    send(frame(1008, 1001, "未登录", null));
                    return;
                }
                body.put("fromId", userId);
                int code = deliver(body);
                send(frame(1008, code, code == 200 ? "发送成功" : "接收方不存在",
                        new JSONObject().fluentPut("msgId", body.getString("msgId"))));
            }
            // 1008 (the client's receipt of a message it got) and 3002 (its heartbeat answer): nothing to do
        }

        synchronized boolean send(JSONObject f) {
            try {
                byte[] b = SecurityUtil.encrypt(f.toJSONString()).getBytes(StandardCharsets.UTF_8);
                out.writeInt(b.length);
                out.write(b);
                out.flush();
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        void close() {
            if (userId != null) online.remove(userId, this);
            conns.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
