/*
 * Launches the program by building NewWindow and making it visible; the command-line arguments are
 * ignored.
 */
package org.pelnotra.core;

import org.pelnotra.core.swing.NewWindow;

/**
 * 程序入口
 */
public class ScanApplication {

    /**
     * 打开窗口（窗口自行启动socket服务）
     *
     * @param args 参数（未使用）
     */
    public static void main(String[] args) {
        new NewWindow().setVisible(true);
    }
}
