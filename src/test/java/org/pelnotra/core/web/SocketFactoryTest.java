/*
 * Holds port 8997 with a plain ServerSocket and checks that SocketFactory.start returns false
 * instead of binding.
 */
package org.pelnotra.core.web;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

/**
 * SocketFactory测试
 */
class SocketFactoryTest {

    /**
     * 端口被占用时启动失败
     */
    @Test
    void startFailsOnBusyPort() throws Exception {
        try (ServerSocket busy = new ServerSocket(8997)) {
            assertFalse(SocketFactory.start());
        }
    }
}
