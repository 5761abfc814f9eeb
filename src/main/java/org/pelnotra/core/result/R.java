package org.pelnotra.core.result;

import cn.hutool.json.JSONConfig;
import cn.hutool.json.JSONUtil;

/**
 * 统一返回结果
 */
public class R {

    /**
     * 状态码：200成功，500失败
     */
    public final int code;

    /**
     * 消息
     */
    public final String msg;

    /**
     * 数据
     */
    public final Object data;

    /**
     * 构造函数
     *
     * @param code 状态码
     * @param msg  消息
     * @param data 数据
     */
    private R(int code, String msg, Object data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    /**
     * 成功结果
     *
     * @param data 数据
     * @return {@link R}
     */
    public static R ok(Object data) {
        return new R(200, "success", data);
    }

    /**
     * 失败结果
     *
     * @param msg 失败原因
     * @return {@link R}
     */
    public static R fail(String msg) {
        return new R(500, msg, null);
    }

    /**
     * 转为JSON字符串
     *
     * @return JSON字符串
     */
    public String toJsonStr() {
        return JSONUtil.toJsonStr(this, JSONConfig.create().setIgnoreNullValue(false));
    }
}
