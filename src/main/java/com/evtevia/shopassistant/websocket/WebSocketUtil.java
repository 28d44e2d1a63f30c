/*
 * Runs one chat connection for a member: connect builds a JWebSClient subclass, opens it on a
 * background thread, then sends the auth frame. Each outgoing request builds a body map and, for
 * service calls, a header map, and goes through send, which wraps them in a MsgPb protobuf frame
 * and writes it only while the socket is open. Incoming binary frames are parsed back into MsgPb,
 * their JSON body decoded into a ChatBean and passed to ChatInterface as a reply (type 2) or as a
 * new message. The connected flag follows onOpen and onClose.
 */
package com.evtevia.shopassistant.websocket;

import android.text.TextUtils;

import com.easy.module.utils.GsonUtil;
import com.evtevia.shopassistant.bean.chat.ChatInitBean;
import com.evtevia.shopassistant.bean.chat.MessageListBean;
import com.evtevia.shopassistant.utils.CommentUtils;
import com.evtevia.shopassistant.utils.MyStringUtils;
import com.evtevia.shopassistant.utils.SpManager;
import com.google.protobuf.ByteString;
import com.protobuf.MsgProtobuf;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.java_websocket.handshake.ServerHandshake;

public class WebSocketUtil {

    private JWebSClient client;

    private String memberId;
    private String channel = "app";
    /**
     * Fixed for the life of this object as "app::" plus the creation time in milliseconds, for
     * example "app::123"; it goes into every header and into the auth and heartbeat bodies.
     */
    private String clientSessionId;
    private int clientType = 1;
    /**
     * Set true by onOpen and false by onClose.
     */
    private boolean connected = false;


    private ChatInitBean.MemberBean member;

    /**
     * member must be non-null; its id becomes the from entry of every header.
     */
    private WebSocketUtil(ChatInitBean.MemberBean member) {
        this.member = member;
        this.memberId = member.id;
        clientSessionId = channel + "::" + System.currentTimeMillis();
    }

    public static WebSocketUtil create(ChatInitBean.MemberBean member) {
        return new WebSocketUtil(member);
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * URI.create throws IllegalArgumentException for a malformed address before any client is
     * built.
     */
    public void connect(String serverUri, ChatInterface listener) {

        URI uri = URI.create(serverUri);

        client = new JWebSClient(uri) {

            @Override
            public void onOpen(ServerHandshake handshakedata) {
                super.onOpen(handshakedata);
                connected = true;
                listener.onConnected();
            }


            @Override
            public void onError(Exception ex) {
                super.onError(ex);
                ex.printStackTrace();
                listener.onError();
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                super.onClose(code, reason, remote);
                connected = false;
                listener.onClosed();
            }

            @Override
            public void onMessage(ByteBuffer buf) {
                try {
                    // Reads the whole backing array of the buffer as one MsgPb; any parse or
                    // decode exception is printed and the frame is dropped.
                    MsgProtobuf.MsgPb msgPb = MsgProtobuf.MsgPb.parseFrom(buf.array());
                    String bodyStr = decodeByteString(msgPb.getBody(), "utf-8");
                    MessageListBean.ChatBean chatBean = GsonUtil.fromJson(bodyStr, MessageListBean.ChatBean.class);
                    // Type 2 frames answer a frame this client sent. The header is a query-style
                    // string such as "msg_id=7&session_id=s1&X-Reply-Error=x", split into a map,
                    // so here onReply gets false because X-Reply-Error is present. A reply with an
                    // empty header is ignored.
                    if (msgPb.getType() == 2) {
                        //消息收到的回复
                        if (!TextUtils.isEmpty(msgPb.getHeader())) {
                            String[] pairs = msgPb.getHeader().split("&");
                            Map<String, String> map = new HashMap<>(16);
                            for (int i = 0; i < pairs.length; i++) {
                                // A pair without "=" maps its key to an empty string; with more
                                // than one "=" only the second piece is kept, so "a=b=c" gives key
                                // a and value b.
                                String[] keyValue = pairs[i].split("=");
                                map.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
                            }
                            listener.onReply(!map.containsKey("X-Reply-Error"), map.get("msg_id"), map.get("session_id"), map.get("msg_type"),chatBean);
                        }
                    } else {
                        // Any other frame type delivers the ChatBean, saving its session id first
                        // so fillCommonParams stops adding from_data, unless the id matches the
                        // literal on the next line.
                        if (null != chatBean) {
                            if (!"000000000000000000000000".equals(chatBean.session_id)) {
                                SpManager.setChatSessionId(chatBean.session_id);
                            }
                            listener.onMessage(chatBean);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };

        startConnectThread();

    }

    /**
     * Runs on a new thread because connectBlocking waits for the handshake; authVerify follows
     * only after it returns, and if the socket did not open, send skips the frame.
     */
    private void startConnectThread() {
        new Thread() {
            @Override
            public void run() {
                try {
                    client.connectBlocking();
                    authVerify();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Does nothing when the client is null or not open, so calls before connect or after close are
     * dropped silently. The frame always carries id "0" and type 1; a null header becomes an empty
     * string, otherwise uri_type is set from the URL, overriding the caller's value.
     */
    private void send(String url, Map<String, Object> data, Map<String, Object> header, ChatInitBean.FromDataBean fromDataBean) {
        if (client != null && client.isOpen()) {
            MsgProtobuf.MsgPb.Builder builder = MsgProtobuf.MsgPb.newBuilder();
            builder.setId("0");
            if (header == null) {
                builder.setHeader("");
            } else {
                if ("/service/send_message".equals(url)) {
                    header.put("uri_type", "message");
                } else {
                    header.put("uri_type", "command");
                }
                builder.setHeader(encodeParams(header));
            }
            builder.setType(1);
            builder.setUri(url);

            // Only the verify URI gets code 0x73; heartbeat and service URIs get 0x6a, and only
            // service URIs have the shared member and shop fields added to the body.
            if ("/auth/verify".equals(url)) {
                builder.setCode(0x73);
            } else if ("/heartbeat".equals(url)) {
                builder.setCode(0x6a);
            } else {
                builder.setCode(0x6a);
                fillCommonParams(data, fromDataBean);
            }
            // The body map, including any added fields, is serialized to JSON and stored as the
            // protobuf body bytes.
            builder.setBody(ByteString.copyFrom(GsonUtil.toJson(data, false).getBytes()));
            MsgProtobuf.MsgPb build = builder.build();
            byte[] bytes = build.toByteArray();
            client.send(bytes);
        }
    }

    /**
     * Adds the four identity entries to the caller's map, then joins every entry as key=value
     * followed by "&" and cuts the last "&". With {msg_id=9} the result holds five pairs, such as
     * "msg_id=9&client_type=1&from=…&channel=app&client_session_id=app::123", in HashMap order;
     * the four added entries mean the buffer is never empty before the cut.
     */
    private String encodeParams(Map<String, Object> args) {
        args.put("client_type", clientType);
        args.put("from", memberId);
        args.put("channel", channel);
        args.put("client_session_id", clientSessionId);

        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, Object> entry : args.entrySet()) {
            sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        return sb.substring(0, sb.length() - 1);
    }

    /**
     * Requires the stored shop id to be a decimal integer, otherwise Integer.valueOf throws, the
     * frame is not sent and the exception reaches the caller. from_data is added only while no
     * chat session id is stored and fromData is given.
     */
    private void fillCommonParams(Map<String, Object> data, ChatInitBean.FromDataBean fromData) {
        data.put("shop_id", Integer.valueOf(SpManager.getShopId()));
        data.put("from_user", MyStringUtils.parseId(member.id));
        data.put("avatar", member.avatar);
        data.put("nickname", member.nickname);
        if (TextUtils.isEmpty(SpManager.getChatSessionId()) && fromData != null) {
            data.put("from_data", CommentUtils.toMap(fromData));
        }
    }

    /**
     * 用于向服务端传递用户身份的认证信息
     */
    public void authVerify() {
        // Called by the connect thread right after the handshake; with a null header the frame's
        // header is empty and no common params are added. A non-numeric stored shop id makes
        // Integer.valueOf throw, which that thread catches.
        Map<String, Object> body = new HashMap<>();
        body.put("id", MyStringUtils.parseId(member.id));
        body.put("uriType", "command");
        body.put("channel", channel);
        body.put("type", clientType);
        body.put("shop_id", Integer.valueOf(SpManager.getShopId()));
        body.put("session_id", clientSessionId);
        send("/auth/verify", body, null, null);
    }

    /**
     * 发送正常文字消息
     */
    public void sendText(String sessionId, String messageId, String text, String memberIdFrom, ChatInitBean.FromDataBean fromData) {

        // memberIdFrom must be a decimal integer string and becomes to_user; fromData is handed to
        // send so it can be attached as from_data.
        Map<String, Object> textMap = new HashMap<>();
        textMap.put("text", text);

        Map<String, Object> body = new HashMap<>();
        body.put("body", textMap);
        body.put("to_user", Integer.valueOf(memberIdFrom));
        body.put("session_id", sessionId);

        Map<String, Object> header = new HashMap<>();
        header.put("msg_type", "text");
        header.put("uri_type", "message");
        header.put("msg_id", messageId);
        header.put("session_id", sessionId);


        send("/service/send_message", body, header, fromData);
    }

    /**
     * 发送图片
     */
    public void sendImage(String sessionId, String messageId, String memberIdFrom, String url) {
        // Passes null fromData, so image frames never carry from_data.
        Map<String, Object> image = new HashMap<>();
        image.put("image", url);


        Map<String, Object> body = new HashMap<>();
        body.put("body", image);
        body.put("to_user", Integer.valueOf(memberIdFrom));
        body.put("session_id", sessionId);

        Map<String, Object> header = new HashMap<>();
        header.put("msg_type", "image");
        header.put("uri_type", "message");
        header.put("msg_id", messageId);
        header.put("session_id", sessionId);


        send("/service/send_message", body, header, null);
    }


    /**
     * 发送商品卡片
     */
    public void sendGoods(String sessionId, String messageId, String memberIdFrom, ChatInitBean.FromDataBean fromData) {
        // The same goods data can go out twice: as body.goods here and as from_data while no chat
        // session id is stored.
        Map<String, Object> goodsMap = CommentUtils.toMap(fromData);

        Map<String, Object> goods = new HashMap<>();
        goods.put("goods", goodsMap);

        Map<String, Object> body = new HashMap<>();
        body.put("body", goods);
        body.put("to_user", Integer.valueOf(memberIdFrom));
        body.put("session_id", sessionId);

        Map<String, Object> header = new HashMap<>();
        header.put("msg_type", "goods");
        header.put("uri_type", "message");
        header.put("msg_id", messageId);
        header.put("session_id", sessionId);


        send("/service/send_message", body, header, fromData);
    }

    /**
     * 用于向服务端发送心跳监测包
     */
    public void sendHeartbeat() {
        // Same identity fields as the auth body without uriType and channel; how often it is sent
        // is up to the caller.
        Map<String, Object> body = new HashMap<>();
        body.put("id", MyStringUtils.parseId(member.id));
        body.put("type", clientType);
        body.put("shop_id", Integer.valueOf(SpManager.getShopId()));
        body.put("session_id", clientSessionId);

        send("/heartbeat", body, null, null);
    }

    /**
     * 建立会话
     */
    public void createSession(String sessionId, String toUser, int type, String messageId) {
        // toUser is parsed in two places and must be a decimal integer; the frame gets code 0x6a
        // and the common member fields.
        Map<String, Object> body = new HashMap<>();
        body.put("session_id", sessionId);
        body.put("to_user", Integer.valueOf(toUser));

        Map<String, Object> bodyDetail = new HashMap<>();
        bodyDetail.put("type", type);
        bodyDetail.put("member_id", Integer.valueOf(toUser));
        body.put("body", bodyDetail);

        Map<String, Object> header = new HashMap<>();
        header.put("msg_type", "create_session");
        header.put("uri_type", "command");
        header.put("msg_id", messageId);
        header.put("session_id", sessionId);

        send("/service/create_session", body, header, null);
    }

    /**
     * 接待用户
     */
    public void receiveSession(String sessionId, String customerMemberId, String messageId) {
        Map<String, Object> body = new HashMap<>();
        body.put("session_id", sessionId);

        Map<String, Object> bodyDetail = new HashMap<>();
        bodyDetail.put("member_id", Integer.valueOf(customerMemberId));
        bodyDetail.put("session_id", sessionId);
        body.put("body", bodyDetail);

        Map<String, Object> header = new HashMap<>();
        header.put("msg_type", "receive_session");
        header.put("uri_type", "command");
        header.put("msg_id", messageId);
        header.put("session_id", sessionId);


        send("/service/receive_session", body, header, null);
    }

    /**
     * 设置已读
     */
    public void setRead(String sessionId, String memberIdFrom, String messageId) {
        // The inner body is empty; only to_user and session_id say which conversation is marked
        // read.
        Map<String, Object> body = new HashMap<>();
        body.put("body", new HashMap<>());
        body.put("to_user", Integer.valueOf(memberIdFrom));
        body.put("session_id", sessionId);

        Map<String, Object> header = new HashMap<>();
        header.put("msg_type", "set_read");
        header.put("uri_type", "command");
        header.put("msg_id", messageId);
        header.put("session_id", sessionId);


        send("/service/set_read", body, header, null);
    }

    /**
     * 设置工作状态
     */
    public void setWorkStatus(String messageId, int status) {
        // Status 0 sends sync_offline "1" and any other status "0", so setWorkStatus("m", 2) sends
        // work_status 2 with sync_offline "0". The header has no session_id and to_user is 0.
        HashMap<String, Object> args = new HashMap<>();
        Map<String, Object> body = new HashMap<>();
        args.put("work_status", status);
        args.put("client_session_id", clientSessionId);
        if (status == 0) {
            args.put("sync_offline", "1");
        } else {
            args.put("sync_offline", "0");
        }
        body.put("body", args);
        body.put("to_user", 0);

        Map<String, Object> header = new HashMap<>();
        header.put("msg_type", "set_work_status");
        header.put("uri_type", "command");
        header.put("msg_id", messageId);
        send("/service/set_work_status", body, header, null);
    }

    /**
     * 获取排队数
     */
    public void getQueueSessionsCount(String messageId) {
        // to_user 0 and an empty inner body; the request is identified only by its msg_type and
        // msg_id.
        Map<String, Object> body = new HashMap<>();
        body.put("body", new HashMap<>());
        body.put("to_user", 0);

        Map<String, Object> header = new HashMap<>();
        header.put("msg_type", "get_queue_sessions_count");
        header.put("uri_type", "command");
        header.put("msg_id", messageId);

        send("/service/get_queue_sessions_count", body, header, null);

    }

    /**
     * 获取新订单数
     */
    public void getNewOrderCount(String messageId) {

        // Built like getQueueSessionsCount, differing only in msg_type and URI.
        Map<String, Object> body = new HashMap<>();
        body.put("body", new HashMap<>());
        body.put("to_user", 0);

        Map<String, Object> header = new HashMap<>();
        header.put("msg_type", "get_new_order_count");
        header.put("uri_type", "command");
        header.put("msg_id", messageId);
        send("/service/get_new_order_count", body, header, null);

    }

    /**
     * client is nulled even when close throws, so later sends do nothing until connect runs again;
     * connected is reset only through the onClose callback.
     */
    public void close() {
        try {
            if (client != null) {
                client.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            client = null;
        }
    }


}
