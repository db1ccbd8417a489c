/*
 * Installs SWT display handlers at workbench startup, so that throwables raised while the display
 * dispatches events are printed and, when logging is on, logged.
 */
package com.cyralix.log;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;

public class PluginStartup implements IStartup{
	private static Logger logger = LogManager.getLogger(PluginStartup.class);	
	public void earlyStartup() {
		// Session logs go to the install folder until a project is opened. A .gdc that the
		// workbench restored before this call has already set them to its project.
		if("".equals(LogConfig.getInfoLogPath())) LogConfig.setLogFormat("");
		// earlyStartup does not run on the UI thread, so the handlers are set from a task queued
		// on the display's thread.
		Display.getDefault().asyncExec(()-> {
			try {
				Display.getDefault().setRuntimeExceptionHandler(throwable ->{
					logUncaughtThrowable(throwable);
				});
				Display.getDefault().setErrorHandler(exception -> {
					logUncaughtThrowable(exception);
				});
			}catch(Throwable e) {
				logUncaughtThrowable(e);
			}
		});
	}
	
	/**
	 * Unlike UncaughtExceptionLogger, it adds no detect context.
	 */
	private void logUncaughtThrowable(Throwable throwable) {
		throwable.printStackTrace();
		if(LogConfig.isLog()) {
			if(throwable instanceof Error)
        		logger.fatal("",throwable);
        	else 
        		logger.error("",throwable);
		}
	}
}
