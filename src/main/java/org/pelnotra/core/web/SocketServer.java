package org.pelnotra.core.web;

import cn.hutool.json.JSONUtil;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.pelnotra.core.result.R;
import org.pelnotra.core.sane.SaneOperational;
import org.pelnotra.core.sane.utils.SaneSessionUtils;
import org.pelnotra.core.utils.SystemUtils;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SocketServer extends WebSocketServer {

    /**
     * 日志
     */
    private static final Logger log = LoggerFactory.getLogger(SocketServer.class);

    /**
     * 启动结果：监听成功为true，端口绑定失败为false
     */
    private final CompletableFuture<Boolean> started = new CompletableFuture<>();

    /**
     * 构造函数
     *
     * @param port 端口
     * @throws UnknownHostException 未知主机异常
     */
    public SocketServer(int port) throws UnknownHostException {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    }

    /**
     * 构造函数
     *
     * @param port 端口号
     * @param path 路径（未使用）
     * @throws UnknownHostException 未知主机异常
     */
    public SocketServer(int port, String path) throws UnknownHostException {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    }

    /**
     * 构造函数
     *
     * @param address InetSocketAddress
     */
    public SocketServer(InetSocketAddress address) {
        super(address);
    }

    /**
     * 客户端开启链接
     *
     * @param conn      会话
     * @param handshake 握手信息
     */
    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        conn.send("Welcome to the scan-server!");
        log.info("client is open ,client system is: {}", SystemUtils.getOsName());
    }

    /**
     * 客户端关闭链接
     *
     * @param conn   会话
     * @param code   状态码
     * @param reason 原因
     * @param remote 是否远程
     */
    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        log.info("client is closed , client system is : {}", SystemUtils.getOsName());
        conn.close();
        SaneSessionUtils.release();
    }

    /**
     * 收到信息
     *
     * @param conn    会话
     * @param message 消息
     */
    @Override
    public void onMessage(WebSocket conn, String message) {
        log.info("User send Data: \n{}", message);
        String result;
        if (!JSONUtil.isTypeJSON(message)) {
            result = R.fail("Illegal parameters, not of json type").toJsonStr();
        } else {
            result = SaneOperational.selectOperational(message);
        }
        log.info("Return data: \n {}", result);
        conn.send(result);
    }

    /**
     * 出错
     *
     * @param conn 会话
     * @param ex   异常
     */
    @Override
    public void onError(WebSocket conn, Exception ex) {
        log.error("error :{}", ex.getMessage(), ex);
        if (conn != null) {
            // some errors like port binding failed may not be assignable to a specific websocket
            log.error("System error ", ex);
        } else {
            started.complete(false);
        }
    }

    /**
     * server开启
     */
    @Override
    public void onStart() {
        log.info("Server started!");
        setConnectionLostTimeout(0);
        setConnectionLostTimeout(100);
        started.complete(true);
    }

    /**
     * 等待服务线程绑定端口
     *
     * @return 是否在监听
     * @throws Exception 等待超时或被中断
     */
    public boolean awaitStart() throws Exception {
        return started.get(5, TimeUnit.SECONDS);
    }

}
