/*
 * Sends every uncaught exception from any thread to the shared IDE log at fatal level, once
 * registerExceptionHandler installs it as the JVM-wide default handler.
 */
package com.cyralix.logging.ide;

public class IDEUncaughtExceptionLogger implements Thread.UncaughtExceptionHandler {
	private static final LogManager logManager = LogManager.getInstance();

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		// 使用IDE专用日志记录
		logManager.logThrowable(e);
	}

	public static void registerExceptionHandler() {
		Thread.setDefaultUncaughtExceptionHandler(new IDEUncaughtExceptionLogger());
	}
}
