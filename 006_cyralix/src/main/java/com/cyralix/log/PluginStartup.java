/*
 * Eclipse early-startup hook that installs SWT display handlers, so runtime exceptions and errors
 * thrown on the UI thread are logged (fatal for Error) while LogConfig logging is on.
 */
package com.cyralix.log;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;

public class PluginStartup implements IStartup {

	private static Logger logger = LogManager.getLogger(PluginStartup.class);

	public void earlyStartup() {

		// earlyStartup does not run on the UI thread, so the handlers are installed through
		// asyncExec on the display thread.
		Display.getDefault().asyncExec(() -> 
        {
			try 
			{
				Display.getDefault().setRuntimeExceptionHandler(throwable -> logUncaughtThrowable(throwable));
				Display.getDefault().setErrorHandler(exception -> logUncaughtThrowable(exception));
			} 
			catch (Throwable e) 
			{
				logUncaughtThrowable(e);
			}
                
		});

	}

	private void logUncaughtThrowable(Throwable throwable) {
		throwable.printStackTrace();
		if(LogConfig.isLog())
		{
			if(throwable instanceof Error)
				logger.fatal("", throwable);
			else 
				logger.error("", throwable);
		}

	}

}
