// Stand-in for a shop visitor's chat client (the member side of wss://www.chatserver.example/websocket):
// verifies as a member, sends text to the customer-service member in its live session and keeps what the
// chat server pushes to it. Used by tests and the start command.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.protobuf.ByteString;
import com.protobuf.MsgProtobuf.MsgPb;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static standin.Store.str;

public class Visitor extends WebSocketClient {
    public final String memberId;
    /** ChatBean JSON of every push (type 1) received, in order. */
    public final List<JsonObject> pushes = new CopyOnWriteArrayList<>();
    /** ChatBean JSON of every reply (type 2) to this visitor's commands; "error" is set when it failed. */
    public final List<JsonObject> replies = new CopyOnWriteArrayList<>();
    private int msgId;

    private Visitor(String memberId) {
        super(URI.create("wss://www.chatserver.example/websocket"));
        this.memberId = memberId;
    }

    /** Connects and verifies as the member with this id (e.g. "101"). */
    public static Visitor connect(String memberId) {
        Visitor v = new Visitor(memberId);
        try {
            if (!v.connectBlocking(10, TimeUnit.SECONDS)) throw new IllegalStateException("visitor could not connect");
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        JsonObject auth = new JsonObject();
        auth.addProperty("id", Integer.valueOf(memberId));
        auth.addProperty("uriType", "command");
        auth.addProperty("channel", "wap");
        auth.addProperty("type", 2);
        auth.addProperty("session_id", "wap::" + System.currentTimeMillis());
        v.frame("/auth/verify", "", auth);
        return v;
    }

    /** Sends a text to the customer-service member in this member's live session (one is opened if none). */
    public String sendText(String text) {
        JsonObject body = new JsonObject();
        body.addProperty("text", text);
        return command("/service/send_message", "text", body);
    }

    /** Sends a command such as "typing", "untyping", "set_read" or "stop_session" to the customer service. */
    public String command(String msgType) {
        return command("/service/" + msgType, msgType, new JsonObject());
    }

    private String command(String uri, String msgType, JsonObject inner) {
        Store s = StandInBackend.store();
        JsonObject session = s.openSessionOf(memberId);
        String sessionId = session != null ? str(session, "id") : "";
        JsonObject member = s.member(memberId);
        JsonObject body = new JsonObject();
        body.add("body", inner);
        body.addProperty("to_user", Integer.valueOf(ChatServer.customerId(s)));
        body.addProperty("from_user", Integer.valueOf(memberId));
        body.addProperty("session_id", sessionId);
        body.addProperty("shop_id", Integer.valueOf(str(s.obj("shop"), "id")));
        body.addProperty("nickname", member != null ? str(member, "nickname") : memberId);
        String id = "v" + memberId + "-" + (++msgId);
        String uriType = uri.endsWith("send_message") ? "message" : "command";
        frame(uri, "msg_type=" + msgType + "&uri_type=" + uriType + "&msg_id=" + id
                + (sessionId.isEmpty() ? "" : "&session_id=" + sessionId) + "&from=" + memberId + "&channel=wap", body);
        return id;
    }

    /** Texts of the message pushes received so far (decoded from base64). */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        for (JsonObject p : pushes) {
            if ("message".equals(str(p, "uri_type")) && "text".equals(str(p, "msg_type"))) {
                out.add(new String(Base64.getDecoder().decode(str(p.getAsJsonObject("body"), "text")), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    private void frame(String uri, String header, JsonObject body) {
        send(MsgPb.newBuilder().setId("0").setType(1).setUri(uri).setHeader(header)
                .setCode("/auth/verify".equals(uri) ? 0x73 : 0x6a)
                .setBody(ByteString.copyFromUtf8(body.toString())).build().toByteArray());
    }

    @Override
    public void onMessage(ByteBuffer bytes) {
        try {
            MsgPb f = MsgPb.parseFrom(bytes);
            JsonObject bean = JsonParser.parseString(f.getBody().toStringUtf8()).getAsJsonObject();
            if (f.getType() == 2) {
                if (f.getHeader().contains("X-Reply-Error")) bean.addProperty("error", 1);
                replies.add(bean);
            } else {
                pushes.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
    }

    @Override
    public void onError(Exception ex) {
        ex.printStackTrace();
    }
}
