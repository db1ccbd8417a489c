/*
 * Handles any thread that dies from an uncaught throwable: the throwable is printed and, when
 * logging is on, logged as fatal for Error types and as error otherwise.
 */
package com.cyralix.log;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UncaughtExceptionLogger implements Thread.UncaughtExceptionHandler{

	    private static final Logger logger = LogManager.getLogger(UncaughtExceptionLogger.class);
	    
	    @Override  
	    public void uncaughtException(Thread t, Throwable e) {  
	        logUncaughtException(e);  
	    }  
	    
	    /**
	     * Called from LogConfig's one-time setup; it replaces any default handler that was
	     * installed before.
	     */
	    public static void registerExceptionHandler() { 	  
	        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionLogger());  
	    }  
	   
	    public static void logUncaughtException(Throwable throwable) {
	        // 将未捕获的异常信息记录到日志文件或进行相应的处理  
	        throwable.printStackTrace();
	        if(LogConfig.isLog()) {
	        	String dataInfo = "";
	        	if(DataInfo.isDetect()) {
	        		// This consumes the detect context, so only the first failure after a change
	        		// carries it.
	        		dataInfo = DataInfo.getDetectInfo();
	        	}
	        	if(throwable instanceof Error)
	        		logger.fatal(dataInfo,throwable);
	        	else logger.error(dataInfo,throwable);
	        }
	    }
}
