/*
 * Holds one static web-socket server and offers static start and stop calls that report the
 * outcome as a boolean instead of throwing.
 */
package org.pelnotra.core.web;

import java.net.UnknownHostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SocketFactory {

    /**
     * 日志类
     */
    private static final Logger log = LoggerFactory.getLogger(SocketFactory.class);

    /**
     * SocketServer
     */
    private static SocketServer socketServer;

    /**
     * 无参构造函数
     */
    private SocketFactory() {
    }

    /**
     * 获取socket服务
     *
     * @return {@link SocketServer}
     * @throws UnknownHostException 未知主机异常
     */
    private static SocketServer getSocket() throws UnknownHostException {
        log.info("Create Socket ...");
        // socket port
        socketServer = new SocketServer(8997);
        socketServer.setReuseAddr(true);
        return socketServer;
    }

    /**
     * 开启socket服务
     */
    public static boolean start() {
        try {
            getSocket().start();
            // The start call only launches the server thread. A bind failure makes awaitStart
            // return false, and waiting longer than five seconds throws into the catch below.
            if (!socketServer.awaitStart()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        log.info("socket 已启动");
        return true;
    }

    /**
     * 关闭socket资源
     */
    public static boolean stop() {
        try {
            // A stop before any start still counts as success; only an interrupt gives false.
            if (socketServer != null) {
                socketServer.stop();
            }
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }

    public static SocketServer getSocketServer() {
        return socketServer;
    }
}
