/*
 * Measures elapsed time per thread. A mark kept in a ThreadLocal is compared with the clock when
 * printing, and each print sets a new mark, so successive prints report consecutive intervals.
 */
package net.mitaren.j9.framework.util;

import org.slf4j.Logger;

/**
 * 记录日志点
 */
public class LogUtil {

    /**
     * 记录当前 点
     */
    private static final ThreadLocal<Long> markTime = new ThreadLocal<>();

    /**
     * 记录当前时间
     */
    public static void markCurrentTimeMillis() {
        markTime.set(System.currentTimeMillis());
    }

    /**
     * 输出时间间隔
     */
    public static void printOutTime(Logger log, String displayContent, boolean clearData) {
        printOutTime(log, displayContent);
        if (clearData) {
            clearCurrentTimeMillis();
        }
    }

    /**
     * 输出时间间隔
     */
    public static void printOutTime(Logger log, String displayContent) {
        Long last = markTime.get();
        Long interval = null;
        // With no mark the interval is 0, for example on the first call or after
        // clearCurrentTimeMillis.
        if (last == null) {
            interval = 0L;
        } else {
            interval = System.currentTimeMillis() - last;
        }
        markCurrentTimeMillis();
        // Produces text such as "load 15ms."; without a logger it goes to standard output.
        String content = (displayContent == null ? "" : displayContent) + interval + "ms.";
        if (log == null) {
            System.out.println(content);
        } else {
            log.debug(content);
        }
    }

    /**
     * 清理当前点的时间
     */
    public static void clearCurrentTimeMillis() {
        markTime.set(null);
    }
}
