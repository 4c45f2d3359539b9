// A stand-in for the Mac companion app, which is not part of this project: a WebSocket server on
// 127.0.0.1 (port from the first argument, default 8765) that prints every message the phone sends
// and sends the phone each line typed on standard input. It ends at end of input.
package com.evdadex.stub;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class MacStandIn {

    /** The phone's latest open socket; null while none is open. */
    private static volatile WebSocket phone;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;

        WebSocketListener listener = new WebSocketListener() {
            @Override public void onOpen(WebSocket ws, Response response) {
                phone = ws;
                System.out.println("phone connected");
            }
            @Override public void onMessage(WebSocket ws, String text) {
                System.out.println("phone> " + text);
            }
            @Override public void onClosing(WebSocket ws, int code, String reason) {
                ws.close(code, null);   // completes the close handshake
            }
            @Override public void onClosed(WebSocket ws, int code, String reason) {
                if (phone == ws) phone = null;
                System.out.println("phone closed: " + code + " " + reason);
            }
            @Override public void onFailure(WebSocket ws, Throwable t, Response response) {
                if (phone == ws) phone = null;
                System.out.println("phone lost: " + t);
            }
        };

        MockWebServer server = new MockWebServer();
        // Every request is upgraded, so the phone can reconnect as often as it likes.
        server.setDispatcher(new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().withWebSocketUpgrade(listener);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), port);
        System.out.println("Mac stand-in listening on ws://127.0.0.1:" + port + "; type JSON lines to send");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            WebSocket ws = phone;
            System.out.println(ws != null && ws.send(line.trim()) ? "mac> " + line.trim() : "(no phone connected)");
        }
        WebSocket ws = phone;
        if (ws != null) ws.close(1001, "Mac stand-in ending");
        server.shutdown();
        System.out.println("Mac stand-in ended");
    }
}
