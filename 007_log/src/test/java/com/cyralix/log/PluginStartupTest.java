/*
 * Checks that PluginStartup.earlyStartup makes an exception thrown inside a UI-thread task get
 * logged as an error instead of breaking the SWT event loop.
 */
package com.cyralix.log;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.logging.log4j.core.LoggerContext;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PluginStartupTest {
	@TempDir
	Path dir;

	@Test
	void exceptionOnTheUiThreadIsLoggedAndDoesNotEscapeTheEventLoop() throws Exception {
		Path log = dir.resolve("session.log");
		// The pattern is level, message and exception. The expected "ERROR  " with two spaces
		// shows the exception is logged with an empty message.
		Path config = Files.writeString(dir.resolve("log4j2.xml"), "<Configuration><Appenders><File name=\"f\" fileName=\""
				+ log + "\"><PatternLayout pattern=\"%p %m %ex%n\"/></File></Appenders>"
				+ "<Loggers><Root level=\"info\"><AppenderRef ref=\"f\"/></Root></Loggers></Configuration>");
		((LoggerContext) org.apache.logging.log4j.LogManager.getContext(false)).setConfigLocation(config.toUri());

		Display display = Display.getDefault();
		// Must run before the task is queued, so that its handling is in place when the task
		// throws.
		new PluginStartup().earlyStartup();
		display.asyncExec(() -> {
			throw new IllegalStateException("thrown on the UI thread");
		});
		// Dispatches events until none are pending. An exception escaping the loop would end the
		// test before the assertion.
		while (display.readAndDispatch()) {
		}
		assertTrue(Files.readString(log).contains("ERROR  java.lang.IllegalStateException: thrown on the UI thread"),
				Files.readString(log));
	}
}
