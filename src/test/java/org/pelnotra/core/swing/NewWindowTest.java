/*
 * Integration tests that open NewWindow once, which starts the WebSocket server on port 8997, and
 * talk to it through a small blocking client. Each test connects, consumes the welcome message,
 * sends requests and checks fields of the returned R JSON. The device tests rely on a SANE daemon
 * that exposes test:0 and test:1. The server is stopped once after all tests.
 */
package org.pelnotra.core.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.URI;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.pelnotra.core.web.SocketFactory;

/**
 * 窗口启动的扫描服务测试（需Xvfb与stubs/start-saned.sh）
 */
class NewWindowTest {

    /**
     * 被测窗口
     */
    private static NewWindow window;

    /**
     * 打开窗口，即启动服务（只听本机）
     */
    @BeforeAll
    static void open() {
        window = new NewWindow();
        // The window log is checked to confirm the server started during construction, since no
        // explicit start call is made here.
        assertTrue(window.getLogTextArea().getText().contains("socket 服务启动成功"));
        // The bound address must be loopback, so the service accepts only local connections.
        assertTrue(SocketFactory.getSocketServer().getAddress().getAddress().isLoopbackAddress());
    }

    /**
     * 关闭服务
     */
    @AfterAll
    static void close() {
        window.stopSocket();
        assertTrue(window.getLogTextArea().getText().contains("服务停止成功"));
    }

    /**
     * 连接即收到欢迎语，非JSON消息得到失败结果
     */
    @Test
    void welcomesAndRejectsNonJson() throws Exception {
        try (Client client = new Client()) {
            assertEquals("Welcome to the scan-server!", client.next());
            JSONObject r = client.ask("hello");
            assertEquals("Illegal parameters, not of json type", r.getStr("msg"));
            assertEquals(500, r.getInt("code"));
        }
    }

    /**
     * 列出虚拟扫描仪
     */
    @Test
    void listsDevices() throws Exception {
        try (Client client = new Client()) {
            // Discards the welcome message so that the next queued message is the reply to this
            // request.
            client.next();
            String data = client.ask("{\"operational\":\"getDevices\"}").getStr("data");
            assertTrue(data.contains("\"test:0\"") && data.contains("\"test:1\""), data);
        }
    }

    /**
     * 扫描一页得到PNG
     */
    @Test
    void scansPage() throws Exception {
        try (Client client = new Client()) {
            client.next();
            JSONObject r = client.ask("{\"operational\":\"scan\",\"deviceName\":\"test:0\"}");
            // Decodes the base64 data back into a PNG image; the test expects a page of 157 by 196
            // pixels from test:0.
            BufferedImage page = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(r.getStr("data"))));
            assertEquals(157, page.getWidth());
            assertEquals(196, page.getHeight());
        }
    }

    /**
     * 错误请求得到失败结果，服务继续可用
     */
    @Test
    void failsClearly() throws Exception {
        try (Client client = new Client()) {
            client.next();
            assertEquals("deviceName is required", client.ask("{\"operational\":\"scan\"}").getStr("msg"));
            assertEquals("Unknown operational: copy", client.ask("{\"operational\":\"copy\"}").getStr("msg"));
            JSONObject r = client.ask("{\"operational\":\"scan\",\"deviceName\":\"none:9\"}");
            assertEquals(500, r.getInt("code"));
            // An unknown device fails inside SANE, and the status name reaches the client through
            // the exception text.
            assertTrue(r.getStr("msg").contains("STATUS_INVAL"), r.getStr("msg"));
            // A later getDevices still succeeds, which shows that the session released after the
            // failure is reopened on demand.
            assertEquals(200, client.ask("{\"operational\":\"getDevices\"}").getInt("code"));
        }
    }

    /**
     * 测试用WebSocket客户端
     */
    static class Client extends WebSocketClient implements AutoCloseable {

        /**
         * 收到的消息
         */
        private final BlockingQueue<String> messages = new LinkedBlockingQueue<>();

        /**
         * Blocks up to five seconds for the handshake and fails the test if it does not complete.
         */
        Client() throws Exception {
            super(new URI("ws://localhost:8997"));
            assertTrue(connectBlocking(5, TimeUnit.SECONDS));
        }

        String next() throws InterruptedException {
            // Waits up to 30 seconds and returns null if no message arrives in time.
            return messages.poll(30, TimeUnit.SECONDS);
        }

        JSONObject ask(String message) throws InterruptedException {
            // Takes the next queued message, which assumes replies arrive one per request and in
            // request order.
            send(message);
            return JSONUtil.parseObj(next());
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onMessage(String message) {
            messages.add(message);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
        }
    }
}
