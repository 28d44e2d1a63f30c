/*
 * WebSocket client using the RFC 6455 draft whose callbacks do nothing except clear the stored
 * chat session id on close; WebSocketUtil subclasses it and calls through to these. It also offers
 * static helpers that decode a protobuf ByteString or raw bytes into text.
 */
package com.evtevia.shopassistant.websocket;

import com.blankj.utilcode.util.StringUtils;
import com.evtevia.shopassistant.utils.SpManager;
import com.google.protobuf.ByteString;

import java.net.URI;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

public class JWebSClient extends WebSocketClient {

    public JWebSClient(URI serverUri) {
        super(serverUri, new Draft_6455());
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {

    }

    @Override
    public void onMessage(String message) {

    }

    /**
     * Subclasses that override onClose must call super so the stale chat session id is removed
     * from preferences.
     */
    @Override
    public void onClose(int code, String reason, boolean remote) {
        SpManager.clearChatSessionId();
    }

    @Override
    public void onError(Exception e) {

    }

    @Override
    public void onMessage(ByteBuffer bytes) {

    }

    public static String decodeByteString(ByteString value, String charsetName) {

        String defaultCharsetName = "utf-8";
        // A null or empty charset name falls back to utf-8.
        if (StringUtils.isEmpty(charsetName)) {
            charsetName = defaultCharsetName;
        }
        return decodeBytes(value.toByteArray(), charsetName);
    }

    /**
     * Copies the bytes into a new buffer and flips it so decoding reads from index 0 to the end. A
     * fresh CharsetDecoder reports malformed or unmappable input, so such bytes, like an unknown
     * charset name, land in the catch and the method returns null.
     */
    public static String decodeBytes(byte[] value, String charsetName) {
        ByteBuffer buff = ByteBuffer.allocate(value.length);
        buff.put(value);
        ((Buffer) buff).flip();
        String s = null;
        try {
            Charset charset = Charset.forName(charsetName);
            CharsetDecoder decoder = charset.newDecoder();
            CharBuffer charBuffer = decoder.decode(buff.asReadOnlyBuffer());
            s = charBuffer.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return s;
    }
}
