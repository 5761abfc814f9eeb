/*
 * Handles JSON scan requests against a local SANE daemon and wraps each outcome in an R result
 * returned as a JSON string. selectOperational parses the message and uses the operational field
 * to choose between listing devices and scanning one page; anything else gets a fail result. Both
 * actions use the shared session from SaneSessionUtils. On any exception that session is released,
 * so the next request reconnects. The method is synchronized, so requests run one at a time over
 * that single session.
 */
package org.pelnotra.core.sane;

import au.com.southsky.jfreesane.SaneDevice;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import org.pelnotra.core.result.R;
import org.pelnotra.core.sane.utils.SaneSessionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SANE扫描操作
 */
public class SaneOperational {

    /**
     * 日志类
     */
    private static final Logger log = LoggerFactory.getLogger(SaneOperational.class);

    /**
     * 无参构造函数
     */
    private SaneOperational() {
    }

    /**
     * 按operational字段执行操作
     *
     * @param message JSON请求
     * @return {@link R} 的JSON字符串
     */
    public static synchronized String selectOperational(String message) {
        try {
            JSONObject json = JSONUtil.parseObj(message);
            String operational = json.getStr("operational");
            if ("getDevices".equals(operational)) {
                return R.ok(getDevices()).toJsonStr();
            }
            if ("scan".equals(operational)) {
                String deviceName = json.getStr("deviceName");
                // A missing key and an empty string are both rejected before any SANE call, so no
                // session is requested.
                if (deviceName == null || deviceName.isEmpty()) {
                    return R.fail("deviceName is required").toJsonStr();
                }
                return R.ok(scan(deviceName)).toJsonStr();
            }
            return R.fail("Unknown operational: " + operational).toJsonStr();
        } catch (Exception e) {
            log.error("operational failed", e);
            // 连接可能已断，下次请求重连
            SaneSessionUtils.release();
            // The exception's toString is appended, so the client sees its class name and message,
            // for example a SANE status such as STATUS_INVAL.
            return R.fail("Operational failed: " + e).toJsonStr();
        }
    }

    /**
     * 列出扫描仪
     *
     * @return 设备列表
     * @throws Exception SANE或IO异常
     */
    private static List<JSONObject> getDevices() throws Exception {
        List<JSONObject> devices = new ArrayList<>();
        for (SaneDevice device : SaneSessionUtils.getSession().listDevices()) {
            devices.add(new JSONObject().set("name", device.getName()).set("vendor", device.getVendor())
                    .set("model", device.getModel()).set("type", device.getType()));
        }
        return devices;
    }

    /**
     * 扫描一页
     *
     * @param deviceName 设备名
     * @return base64编码的PNG
     * @throws Exception SANE或IO异常
     */
    private static String scan(String deviceName) throws Exception {
        SaneDevice device = SaneSessionUtils.getSession().getDevice(deviceName);
        device.open();
        // try-with-resources closes the device after acquisition even when acquireImage or the PNG
        // encoding throws; if open itself fails, the exception propagates before this block.
        try (device) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(device.acquireImage(), "png", png);
            return Base64.getEncoder().encodeToString(png.toByteArray());
        }
    }
}
