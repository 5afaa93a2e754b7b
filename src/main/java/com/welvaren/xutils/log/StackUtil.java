/*
 * Walks the current thread's stack from the innermost frame outward to find Logger's caller;
 * frames before the first Logger frame are skipped.
 */
package com.welvaren.xutils.log;

public class StackUtil {

    // The first frame after Logger's own frames: the code that called Logger.
    public static StackTraceElement getCallerStackTraceElement() {
        final StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        boolean inLogger = false;
        for (StackTraceElement element : stack) {
            final boolean isLogger = element.getClassName().equals(Logger.class.getName());
            if (inLogger && !isLogger) {
                return element;
            }
            inLogger = isLogger;
        }
        // With no Logger frame on the stack, the outermost frame is returned.
        return stack[stack.length - 1];
    }
}
