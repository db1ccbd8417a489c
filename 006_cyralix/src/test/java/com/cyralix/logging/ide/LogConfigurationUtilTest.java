/*
 * Checks the two file loggers of LogConfigurationUtil. The IDE logger must keep writing after
 * log4j's shared context loads another configuration. Both the IDE logger and a project logger
 * must keep every rolled file when two rollovers fall on the same day.
 */
package com.cyralix.logging.ide;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogConfigurationUtilTest {
	@TempDir
	Path workspace;

	@Test
	void ideLoggerWritesToMetadataAndKeepsWritingWhenTheSharedContextIsReconfigured() throws Exception {
		// Besides the logger, this writes .metadata/log4j.xml in the workspace, which must declare
		// the logger "ide".
		Logger ide = LogConfigurationUtil.configureIDELogger(LoggingConstants.LOGGER_TYPE_IDE, workspace.toString());
		Path config = workspace.resolve(".metadata/log4j.xml");
		assertTrue(Files.readString(config).contains("<Logger name=\"ide\""));

		ide.info("[IDE] first");
		// what LogConfig.setLogFormat does to the shared context: load another configuration
		Path session = Files.writeString(workspace.resolve("log4j2.xml"),
				"<Configuration><Loggers><Root level=\"off\"/></Loggers></Configuration>");
		((LoggerContext) org.apache.logging.log4j.LogManager.getContext(false)).setConfigLocation(session.toUri());
		ide.info("[IDE] second");

		String log = Files.readString(workspace.resolve(".metadata/.ide.log"));
		assertTrue(log.contains("[IDE] first") && log.contains("[IDE] second"), log);
	}

	@Test
	void aSecondRolloverOnTheSameDayKeepsTheFirstRolledLog() throws Exception {
		// One logger for a project whose logs go under logs, and the IDE logger, which writes
		// under the workspace's .metadata.
		for (Logger logger : List.of(LogConfigurationUtil.configureProjectLogger("demo", workspace.resolve("logs").toString()),
				LogConfigurationUtil.configureIDELogger(LoggingConstants.LOGGER_TYPE_IDE, workspace.toString()))) {
			// Takes the first appender and casts it, so the cast fails if that appender is not a
			// RollingFileAppender.
			RollingFileAppender appender = (RollingFileAppender) logger.getAppenders().values().iterator().next();
			logger.info(logger.getName() + " first");
			appender.getManager().rollover();
			logger.info(logger.getName() + " second");
			// Both rollovers happen on the same date, so if the second rolled file took the first
			// one's name, "first" would be lost.
			appender.getManager().rollover();
		}
		StringBuilder rolled = new StringBuilder();
		try (Stream<Path> files = Files.walk(workspace)) {
			// Rolled files are recognised by a yyyy-MM-dd date before the .log suffix.
			for (Path file : files.filter(f -> f.getFileName().toString().matches(".+-\\d{4}-\\d{2}-\\d{2}.*\\.log")).toList()) {
				rolled.append(Files.readString(file));
			}
		}
		for (String name : List.of("demo", "ide")) {
			assertTrue(rolled.indexOf(name + " first") >= 0 && rolled.indexOf(name + " second") >= 0, rolled.toString());
		}
	}
}
