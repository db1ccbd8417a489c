/*
 * Serves as the JVM-wide default handler for uncaught exceptions; LogConfig registers it on its
 * first setLogFormat. It logs each throwable with the current test state from DataInfo, fatal for
 * Error, only while logging is on.
 */
package com.cyralix.log;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UncaughtExceptionLogger implements Thread.UncaughtExceptionHandler {
	private static final Logger logger = LogManager
			.getLogger(UncaughtExceptionLogger.class);

	@Override
	public void uncaughtException(final Thread t, final Throwable e) {
		logUncaughtException(e);
	}

	public static void registerExceptionHandler() {
		Thread
				.setDefaultUncaughtExceptionHandler(new UncaughtExceptionLogger());
	}

	public static void logUncaughtException(Throwable throwable) {
		throwable.printStackTrace();
		if (LogConfig.isLog()) 
		{
			String DetectInfo = "";
			// Reading the block clears DataInfo's detect flag, so the test state appears only with
			// the first uncaught failure after it changes.
			if(DataInfo.isDetect())
				DetectInfo += DataInfo.getDetectInfo();
			if(throwable instanceof Error)
				logger.fatal(DetectInfo, throwable);
			else 
				logger.error(DetectInfo, throwable);
		}
	}
}
