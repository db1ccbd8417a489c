/*
 * Holds one lazily created Log4j logger for IDE messages and offers info, warn, error, debug,
 * fatal and throwable helpers on top of it. Each helper first takes the logger from the
 * synchronized getIDELogger, which builds it through LogConfigurationUtil.configureIDELogger if
 * the field is null, then writes the message with a bracketed source in front. Where a code is
 * given it comes first, so error("E1", "Build", "failed") logs "[E1] [Build] failed". The
 * one-argument forms use IDE as the source. closeIDELogger and shutdown clear the field, so the
 * next helper call configures the logger again.
 */
package com.cyralix.logging.ide;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.Platform;

public class LogManager {

	/**
	 * This is the cached logger named ide. It is null until first use and again after
	 * closeIDELogger or shutdown.
	 */
	private Logger ideLoggers = null;
	/**
	 * Read once, when the singleton is created, from the Eclipse platform instance location. The
	 * IDE log and its log4j.xml go under its .metadata folder.
	 */
	private final String workspacePath = Platform.getLocation().toOSString();

	/**
	 * The instance is created eagerly when the class initializes, so the workspace path is read at
	 * that moment.
	 */
	private static final LogManager INSTANCE = new LogManager();
	private LogManager() {}
	public static LogManager getInstance() {return INSTANCE;}

	/**
	 * Returns the cached logger, or configures it once. The first creation also writes a "log4j2
	 * initialized" line.
	 */
	public synchronized Logger getIDELogger() {
		if (ideLoggers != null) return ideLoggers;
		ideLoggers = LogConfigurationUtil.configureIDELogger(LoggingConstants.LOGGER_TYPE_IDE, workspacePath);
		ideLoggers.info("log4j2 initialized");
		return ideLoggers;
	}

	public void setProjectLogLevel(String projectName, Level level) {
		// The project name is used directly as the logger name. The level changes only if that
		// logger has its own config.
		LogConfigurationUtil.setLogLevel(projectName, level);
	}

	public void setIDELogLevel(String loggerName, Level level) {
		// The name gets an "IDE." prefix, so setIDELogLevel("Build", level) targets logger
		// IDE.Build. The change takes effect only if that logger has its own config.
		LogConfigurationUtil.setLogLevel("IDE." + loggerName, level);
	}

	public void info(String message) {
		// It initializes here as well, so the delegated call below finds the logger already set.
		getIDELogger();
		info("IDE", message);
	}
	public void info(String source, String message) {
		Logger ideLoggers = getIDELogger();
		ideLoggers.info("[{}] {}", source, message);
	}

	public void warn(String message) {
		getIDELogger();
		warn("IDE", message);
	}
	public void warn(String source, String message) {
		Logger ideLoggers = getIDELogger();
		ideLoggers.warn("[{}] {}", source, message);
	}
	public void warn(String warningCode, String source, String message) {
		Logger ideLoggers = getIDELogger();
		ideLoggers.warn("[{}] [{}] {}", warningCode, source, message);
	}

	public void error(String message) {
		getIDELogger();
		error("IDE", message);
	}
	public void error(String source, String message) {
		Logger ideLoggers = getIDELogger();
		ideLoggers.error("[{}] {}", source, message);
	}
	public void error(String errorCode, String source, String message) {
		Logger ideLoggers = getIDELogger();
		ideLoggers.error("[{}] [{}] {}", errorCode, source, message);
	}

	public void debug(String message) {
		getIDELogger();
		debug("IDE", message);
	}
	public void debug(String source, String message) {
		Logger ideLoggers = getIDELogger();
		ideLoggers.debug("[{}] {}", source, message);
	}

	public void fatal(String message) {
		getIDELogger();
		fatal("IDE", message);
	}
	public void fatal(String source, String message) {
		Logger ideLoggers = getIDELogger();
		ideLoggers.fatal("[{}] {}", source, message);
	}

	public void logThrowable(Throwable throwable) {
		Logger ideLoggers = getIDELogger();
		// Errors and other throwables both go out at fatal level with the stack trace attached.
		// Only the message text, "Throwable Error" or "Throwable Exception", tells them apart.
		if (throwable instanceof Error)
			ideLoggers.fatal("Throwable Error: ", throwable);
		else
			ideLoggers.fatal("Throwable Exception: ", throwable);
	}
	public void logThrowable(String source, Throwable throwable) {
		Logger ideLoggers = getIDELogger();
		// The bracketed source becomes the whole message. For example, source Build logs "[Build]"
		// followed by the throwable's stack trace.
		ideLoggers.fatal("[" + source + "]", throwable);
	}

	/**
	 * Clears only the cached reference. The Log4j configuration and its appenders stay in place,
	 * and the next helper call rebuilds the logger.
	 */
	public synchronized void closeIDELogger(String name) {ideLoggers = null;}

	public synchronized void shutdown() {
		ideLoggers = null;
		// Shuts down Log4j for the whole application after clearing the field, so every logger in
		// that context is affected, not just the IDE one.
		org.apache.logging.log4j.LogManager.shutdown();
	}
}
