/*
 * Builds a small Swing window that starts the local socket service while it is being constructed,
 * shows the service state in a colored label at the top, and writes progress lines into a
 * read-only log area in the center that is created on first use. The log area and status label are
 * static, so every instance shares them. Starting and stopping go through the static SocketFactory
 * calls. A failed start and the exit button both end the process with System.exit after a pause on
 * a background thread.
 */
package org.pelnotra.core.swing;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.pelnotra.core.web.SocketFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 界面库
 *
 */
public class NewWindow extends JFrame {

    /**
     * 日志类
     */
    private static final Logger log = LoggerFactory.getLogger(NewWindow.class);

    /**
     * 日志输入框
     */
    private static JTextArea logTextArea;

    /**
     * 服务状态标签
     */
    private static final JLabel statusLabel = new JLabel();

    /**
     * 无参构造函数
     */
    public NewWindow() {
        setTitle("扫描前端");
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setSize(400, 300);
        setLocationRelativeTo(null);
        initializeComponents();
    }

    /**
     * 初始化组件
     */
    private void initializeComponents() {
        statusLabel.setForeground(Color.GRAY);
        statusLabel.setText("服务状态：启动中...");
        // The setView calls inside create the log area and add it to the center, and the start
        // result replaces the label text set just above.
        initSocket();
        JButton stopButton = new JButton("退出");
        stopButton.setEnabled(true);
        stopButton.addActionListener(e -> {
            stopButton.setEnabled(false);
            // Writes to the field directly, which works because initSocket has already created the
            // log area.
            logTextArea.append("关闭服务中...\n");
            // Stopping and the pauses run on a separate thread, so the event thread is not held
            // for the roughly 2.1 seconds before exit (1000 ms inside stopSocket, then 1000 ms and
            // 100 ms here).
            new Thread(() -> {
                stopSocket();
                sleep(1000);
                statusLabel.setForeground(Color.RED);
                statusLabel.setText("服务状态：关闭");
                sleep(100);
                System.exit(0);
            }).start();
        });
        getContentPane().add(statusLabel, BorderLayout.NORTH);
        getContentPane().add(stopButton, BorderLayout.SOUTH);
    }

    /**
     * 设置日志输入框内容
     *
     * @param view 日志输入框内容
     */
    public void setView(String view) {
        getLogTextArea().append(view + "\n");
    }

    /**
     * 初始化Socket
     */
    public void initSocket() {
        if (SocketFactory.start()) {
            setView("socket 服务启动成功");
            statusLabel.setForeground(Color.GREEN);
            statusLabel.setText("服务状态：启动");
        } else {
            setView("socket 服务启动失败");
            setView("请检查8997端口是否被占用,或是否重复打开此程序");
            setView("应用退出中...");
            // Exit waits five seconds on its own thread so the failure messages stay visible in
            // the window.
            new Thread(() -> {
                sleep(5000);
                System.exit(0);
            }).start();
        }
    }

    /**
     * 关闭socket资源
     */
    public void stopSocket() {
        try {
            if (SocketFactory.stop()) {
                setView("服务停止成功");
            } else {
                setView("服务停止失败");
            }
            // 按照实际情况，给出适当的等待时间
            Thread.sleep(1000);
            log.info("服务关闭");
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 获取日志输入框
     *
     * @return {@link JTextArea} 日志输入框
     */
    public JTextArea getLogTextArea() {
        // Builds the area on first use; later calls return the same shared instance.
        if (logTextArea == null) {
            initLogTextArea();
        }
        return logTextArea;
    }

    /**
     * 初始化日志输入框
     */
    public void initLogTextArea() {
        logTextArea = new JTextArea();
        logTextArea.setEditable(false);
        logTextArea.setEnabled(false);
        JScrollPane scrollPane = new JScrollPane(logTextArea);
        getContentPane().add(scrollPane, BorderLayout.CENTER);
    }

    /**
     * Turns an interrupt into an unchecked exception so lambdas can pause without a checked catch.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

}
