package com.cyralix.logging.ide;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogConfigurationUtilTest {
	@TempDir
	Path workspace;

	@Test
	void ideLoggerWritesToMetadataAndKeepsWritingWhenTheSharedContextIsReconfigured() throws Exception {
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
}
