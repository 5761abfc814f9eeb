/*
 * Returns the JVM's os.name system property for the running platform.
 */
package org.pelnotra.core.utils;

/**
 * 系统工具类
 */
public class SystemUtils {

    /**
     * 无参构造函数
     */
    private SystemUtils() {
    }

    /**
     * 获取操作系统名称
     *
     * @return 操作系统名称
     */
    public static String getOsName() {
        return System.getProperty("os.name");
    }
}
