/*
 * Holds one lazily created SaneSession to saned on the loopback address, shared by all callers.
 * getSession connects on first use and returns the same session after that. release closes the
 * session and clears the field, so the next getSession reconnects. Both methods synchronize on the
 * class, so creation and teardown cannot interleave.
 */
package org.pelnotra.core.sane.utils;

import au.com.southsky.jfreesane.SaneSession;

import java.io.IOException;
import java.net.InetAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SANE会话工具类：本机saned的唯一会话
 */
public class SaneSessionUtils {

    /**
     * 日志类
     */
    private static final Logger log = LoggerFactory.getLogger(SaneSessionUtils.class);

    /**
     * 当前会话
     */
    private static SaneSession session;

    /**
     * 无参构造函数
     */
    private SaneSessionUtils() {
    }

    /**
     * 获取会话，首次使用时连接本机saned
     *
     * @return {@link SaneSession}
     * @throws IOException 连接失败
     */
    public static synchronized SaneSession getSession() throws IOException {
        if (session == null) {
            session = SaneSession.withRemoteSane(InetAddress.getLoopbackAddress());
        }
        return session;
    }

    /**
     * 关闭并释放会话
     */
    public static synchronized void release() {
        if (session == null) {
            return;
        }
        try {
            session.close();
        } catch (IOException e) {
            log.warn("close sane session failed: {}", e.getMessage());
        }
        // The field is cleared even when close failed, so a broken connection is not handed out
        // again.
        session = null;
    }
}
