// Stand-in for the shop's customer-service chat server (wss://www.chatserver.example/websocket): MsgPb frames
// over a TLS WebSocket. /auth/verify records who is on a connection; each /service/* command is answered
// with a type-2 reply (header msg_id, session_id, msg_type, X-Reply-Error on failure, MessageListBean.ChatBean
// JSON body) and messages and commands are pushed (type 1) to the to_user when connected.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.protobuf.ByteString;
import com.protobuf.MsgProtobuf.MsgPb;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.SSLContext;

import static standin.Store.str;

class ChatServer extends WebSocketServer {
    /** Open connections by the member id they verified as. */
    final Map<String, WebSocket> members = new ConcurrentHashMap<>();
    final CountDownLatch started = new CountDownLatch(1);
    Exception failure;

    ChatServer(SSLContext ssl, InetSocketAddress address) {
        super(address);
        setWebSocketFactory(new DefaultSSLWebSocketServerFactory(ssl));
        setReuseAddr(true);
        setDaemon(true);
    }

    boolean isOnline(String memberId) {
        WebSocket c = memberId == null ? null : members.get(memberId);
        return c != null && c.isOpen();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        if (!handshake.getResourceDescriptor().startsWith("/websocket")) conn.close(1008, "not found");
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        if (conn.getAttachment() != null) members.remove((String) conn.getAttachment(), conn);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
        if (conn == null) {
            failure = ex;
            started.countDown();
        }
    }

    @Override
    public void onStart() {
        // Java-WebSocket's selector sets a connection back to read-only when it has written what was
        // queued; a frame queued in that moment by a worker thread (a reply, or the upgrade response)
        // lost its write demand and was never sent. Frames still queued are demanded again here.
        new Timer("chat-write-demand", true).schedule(new TimerTask() {
            @Override
            public void run() {
                for (WebSocket conn : getConnections()) {
                    if (conn.hasBufferedData()) onWriteDemand(conn);
                }
            }
        }, 50, 50);
        started.countDown();
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer buf) {
        try {
            MsgPb f = MsgPb.parseFrom(buf);
            JsonObject body = JsonParser.parseString(f.getBody().toStringUtf8()).getAsJsonObject();
            Map<String, String> h = new LinkedHashMap<>();
            for (String kv : f.getHeader().split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) h.put(kv.substring(0, i), kv.substring(i + 1));
            }
            if ("/auth/verify".equals(f.getUri())) {
                String id = str(body, "id");
                conn.setAttachment(id);
                members.put(id, conn);
                return;
            }
            if (!f.getUri().startsWith("/service/")) return; // /heartbeat: nothing to answer
            String from = conn.getAttachment() != null ? (String) conn.getAttachment() : str(body, "from_user");
            String sessionId = h.containsKey("session_id") ? h.get("session_id") : str(body, "session_id");
            Store s = StandInBackend.store();
            JsonObject reply;
            String error = null;
            synchronized (s) {
                try {
                    reply = command(s, f.getUri().substring(9), from, sessionId, h, body);
                } catch (IllegalStateException e) {
                    error = e.getMessage();
                    reply = bean(s, "command", h.get("msg_type"), sessionId, from, str(body, "to_user"), new JsonObject());
                    reply.addProperty("message", error);
                }
            }
            StringBuilder header = new StringBuilder("msg_id=" + h.get("msg_id"));
            if (sessionId != null && !sessionId.isEmpty()) header.append("&session_id=").append(sessionId);
            if (h.get("msg_type") != null) header.append("&msg_type=").append(h.get("msg_type"));
            if (error != null) header.append("&X-Reply-Error=1");
            frame(conn, 2, f.getUri(), header.toString(), reply);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private JsonObject command(Store s, String cmd, String from, String sessionId, Map<String, String> h,
                               JsonObject body) {
        JsonObject inner = body.has("body") && body.get("body").isJsonObject() ? body.getAsJsonObject("body") : new JsonObject();
        String to = str(body, "to_user");
        JsonObject session = s.session(sessionId);
        switch (cmd) {
            case "send_message": {
                if (session == null && !from.equals(customerId(s))) {
                    session = s.openSessionOf(from);
                    if (session == null) session = newSession(s, from);
                }
                if (session == null) throw new IllegalStateException("会话不存在");
                if ("history".equals(str(session, "list"))) throw new IllegalStateException("会话已结束");
                if ("queue".equals(str(session, "list"))) to = "0"; // nobody has received it yet
                JsonObject m = new JsonObject();
                m.addProperty("id", s.newId());
                m.addProperty("session_id", str(session, "id"));
                m.addProperty("from_user", from);
                m.addProperty("to_user", to);
                m.addProperty("msg_type", h.get("msg_type"));
                m.add("body", inner.deepCopy());
                m.addProperty("create_time", Store.now());
                m.addProperty("read", 0);
                s.messages().add(m);
                if (body.has("from_data") && !session.has("from_data")) session.add("from_data", body.get("from_data"));
                JsonObject push = message(s, m, true);
                push(to, push);
                return push;
            }
            case "create_session":
                if (session == null) throw new IllegalStateException("会话不存在");
                session.addProperty("list", "live");
                session.addProperty("customer_id", from);
                session.addProperty("start_time", Store.now());
                session.remove("end_time");
                break;
            case "receive_session":
                if (session == null) session = s.session(str(inner, "session_id"));
                if (session == null || !"queue".equals(str(session, "list"))) throw new IllegalStateException("会话已被接待");
                session.addProperty("list", "live");
                session.addProperty("customer_id", from);
                to = str(session, "member_id");
                break;
            case "set_read":
                if (session == null) throw new IllegalStateException("会话不存在");
                for (JsonObject m : s.messagesOf(sessionId)) {
                    if (from.equals(str(m, "to_user"))) m.addProperty("read", 1);
                }
                break;
            case "set_work_status": {
                int status = inner.has("work_status") ? inner.get("work_status").getAsInt() : -1;
                if (status < 0 || status > 2 || s.customer() == null) throw new IllegalStateException("状态错误");
                s.customer().addProperty("work_status", status);
                s.customer().addProperty("manual_work_status", status);
                inner.addProperty("work_status", status);
                return bean(s, "command", h.get("msg_type"), null, from, to, inner);
            }
            case "get_queue_sessions_count":
                inner.addProperty("count", s.sessionsIn("queue").size());
                return bean(s, "command", h.get("msg_type"), null, from, to, inner);
            case "get_new_order_count":
                inner.addProperty("count", s.orderNotices().size());
                return bean(s, "command", h.get("msg_type"), null, from, to, inner);
            case "stop_session":
                if (session == null) throw new IllegalStateException("会话不存在");
                session.addProperty("list", "history");
                session.addProperty("end_time", Store.now());
                break;
            default:
                if (to == null || "0".equals(to)) throw new IllegalStateException("未知命令 " + cmd);
        }
        // commands reach the other side of the session too (typing, set_read, stop_session, ...)
        JsonObject b = bean(s, "command", cmd, sessionId, from, to, inner);
        if (!"receive_session".equals(cmd)) push(to, b);
        return bean(s, "command", h.get("msg_type"), sessionId, from, to, inner);
    }

    private static JsonObject newSession(Store s, String memberId) {
        JsonObject member = s.member(memberId);
        String from = str(member, "come_from");
        JsonObject session = new JsonObject();
        session.addProperty("id", String.format("5f%022d", Long.parseLong(s.newId())));
        session.addProperty("member_id", memberId);
        session.addProperty("customer_id", customerId(s));
        session.addProperty("list", "live");
        session.addProperty("channel", from != null && "wechat,app,wxapp,pc,wap".contains(from) ? from : "wap");
        session.addProperty("from", "shop");
        session.addProperty("is_online", 1);
        session.addProperty("start_time", Store.now());
        s.sessions().add(session);
        return session;
    }

    static String customerId(Store s) {
        return s.customer() != null ? str(s.customer(), "uid") : str(s.user(), "uid");
    }

    private static JsonObject bean(Store s, String uriType, String msgType, String sessionId, String from, String to,
                                   JsonObject body) {
        JsonObject b = new JsonObject();
        b.addProperty("shop_id", Integer.valueOf(str(s.obj("shop"), "id")));
        b.addProperty("uri_type", uriType);
        b.addProperty("msg_type", msgType);
        b.addProperty("session_id", sessionId);
        b.addProperty("from_user", from);
        b.addProperty("to_user", to);
        b.add("body", body);
        return b;
    }

    /** A stored message as MessageListBean.ChatBean JSON; pushes and replies carry the text base64. */
    static JsonObject message(Store s, JsonObject m, boolean base64) {
        String from = str(m, "from_user");
        JsonObject body = m.getAsJsonObject("body").deepCopy();
        if (base64 && body.has("text")) {
            body.addProperty("text", Base64.getEncoder().encodeToString(str(body, "text").getBytes(StandardCharsets.UTF_8)));
        }
        JsonObject b = bean(s, "message", str(m, "msg_type"), str(m, "session_id"), from, str(m, "to_user"), body);
        JsonObject sender = from.equals(customerId(s)) ? s.customer() : s.member(from);
        b.addProperty("id", str(m, "id"));
        b.addProperty("nickname", sender != null ? str(sender, "nickname") : "");
        b.addProperty("avatar", sender != null ? str(sender, "avatar") : "");
        JsonObject session = s.session(str(m, "session_id"));
        b.addProperty("channel", session != null ? str(session, "channel") : "app");
        b.add("create_time", m.get("create_time"));
        b.addProperty("time", Store.time(m.get("create_time").getAsLong()));
        b.add("read", m.get("read"));
        return b;
    }

    void push(String to, JsonObject bean) {
        WebSocket c = to == null ? null : members.get(to);
        if (c != null && c.isOpen()) frame(c, 1, "/push", "", bean);
    }

    static void frame(WebSocket c, int type, String uri, String header, JsonElement body) {
        c.send(MsgPb.newBuilder().setId("0").setType(type).setUri(uri).setHeader(header).setCode(0x6a)
                .setBody(ByteString.copyFromUtf8(body.toString())).build().toByteArray());
    }
}
