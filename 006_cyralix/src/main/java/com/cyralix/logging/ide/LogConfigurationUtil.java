/*
 * Builds and adjusts Log4j 2 loggers at run time for project, IDE and console output. The IDE path
 * writes a log4j.xml into the workspace .metadata folder on first use and loads its own context from
 * it. The project and console paths add appenders and logger configs straight into the live
 * configuration of the shared context from LogManager.getContext(false), then call updateLoggers so
 * that existing loggers see the change.
 */
package com.cyralix.logging.ide;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.ConsoleAppender;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.appender.rolling.CompositeTriggeringPolicy;
import org.apache.logging.log4j.core.appender.rolling.DefaultRolloverStrategy;
import org.apache.logging.log4j.core.appender.rolling.SizeBasedTriggeringPolicy;
import org.apache.logging.log4j.core.appender.rolling.TimeBasedTriggeringPolicy;
import org.apache.logging.log4j.core.appender.rolling.TriggeringPolicy;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.filter.ThresholdFilter;
import org.apache.logging.log4j.core.layout.PatternLayout;

public class LogConfigurationUtil {
	/**
	 * 配置项目特定的日志记录器
	 */
	public static Logger configureProjectLogger(String projectName, String logStoragePath) {
		// 确保日志目录存在
		File logDir = new File(logStoragePath);
		if (!logDir.exists()) {
			logDir.mkdirs();
		}

		// 构建完整的日志文件路径
		String logFileName = String.format(LoggingConstants.PROJECT_LOG_PATTERN, projectName, LoggingConstants.LOG_FILE_EXTENSION);
		// Example: projectName demo under /w/logs gives demo.log (PROJECT_LOG_PATTERN %s.%s with
		// extension log), so the path is /w/logs/demo.log. Rolled files are named
		// demo-yyyy-MM-dd-N.log in the same folder, N counting the rolls of the day.
		String logFilePath = logStoragePath + File.separator + logFileName;

		// 构建文件模式
		String filePattern = logStoragePath + File.separator + projectName + "-%d{yyyy-MM-dd}-%i." + LoggingConstants.LOG_FILE_EXTENSION;

		// 配置日志记录器
		return configureRollingFileLogger(projectName, logFilePath, filePattern, LoggingConstants.DEFAULT_MAX_FILE_SIZE,
				LoggingConstants.DEFAULT_MAX_BACKUP_INDEX,
				Level.INFO, LoggingConstants.PATTERN_DETAILED);
	}

	// 专用方法，用于配置IDE日志记录器
	public static Logger configureIDELogger(String loggerName, String workspacePath) {
		// Construct log file path in workspace metadata directory
		String logDir = workspacePath + File.separator + ".metadata";
		// The IDE log always lives in the .metadata folder of the given workspace, which is
		// created here when it is missing.
		File logDirFile = new File(logDir);
		if (!logDirFile.exists()) {
			logDirFile.mkdirs();
		}

		// With loggerName ide, IDE_LOG_PATTERN .%s.%s gives .ide.log, so the file is
		// <workspace>/.metadata/.ide.log.
		String logFileName = String.format(LoggingConstants.IDE_LOG_PATTERN, loggerName, LoggingConstants.LOG_FILE_EXTENSION);
		String logFilePath = logDir + File.separator + logFileName;

		// Rolled files keep the full .ide.log name, followed by a dash, the day, a dash, the count of
		// the day's rolls and .log.
		String filePattern = logDir + File.separator + logFileName + "-%d{yyyy-MM-dd}-%i." + LoggingConstants.LOG_FILE_EXTENSION;

		// Use log4j.xml configuration file
		String logConfigFilePath = logDir + File.separator + "log4j.xml";
		// An existing log4j.xml is kept as it is. Later changes to the generated content, such as
		// the layout or the sizes, only reach workspaces that have no such file yet.
		File logConfigFile = new File(logConfigFilePath);

		// If configuration file doesn't exist, create one
		if (!logConfigFile.exists()) {
			generateLog4jXml(logConfigFilePath, loggerName, logFilePath, filePattern);
		}

		// The IDE log gets a context of its own, loaded from the generated file, so that the session
		// logs of LogConfig, which reconfigure the shared context, and this log keep writing side by side.
		LoggerContext context = new LoggerContext(loggerName, null, logConfigFile.toURI());
		context.start();

		// In the generated XML this logger has additivity off and level info. The root logger at
		// level all writes to the same RollingFile appender.
		return context.getLogger(loggerName);
	}

	// Method to generate log4j.xml configuration file
	private static void generateLog4jXml(String filePath, String loggerName, String logFilePath, String filePattern) {
		// Placeholders are filled in this order: file name, file pattern, layout pattern, interval
		// 1, modulate true, size 50MB, logger name. Both paths have backslashes turned into
		// forward slashes and are then XML-escaped. The layout pattern goes in unescaped.
		String xmlContent = String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + "<Configuration status=\"WARN\">\n" + "    <Appenders>\n" + "        <RollingFile name=\"RollingFile\" fileName=\"%s\" filePattern=\"%s\">\n"
				+ "            <PatternLayout pattern=\"%s\"/>\n" + "            <Policies>\n"
				+ "                <TimeBasedTriggeringPolicy interval=\"%s\" modulate=\"%s\" />\n" + "                <SizeBasedTriggeringPolicy size=\"%s\"/>\n" + "            </Policies>\n"
				+ "        </RollingFile>\n" + "    </Appenders>\n" + "    <Loggers>\n"
				+ "        <Logger name=\"%s\" level=\"info\" additivity=\"false\">\n" + "            <AppenderRef ref=\"RollingFile\"/>\n" + "        </Logger>\n"
				+ "        <Root level=\"all\">\n" + "            <AppenderRef ref=\"RollingFile\"/>\n" + "        </Root>\n" + "    </Loggers>\n" + "</Configuration>", escapeXml(logFilePath.replace('\\', '/')),
				escapeXml(filePattern.replace('\\', '/')), LoggingConstants.PATTERN_IDE, 1, "true", "50MB", escapeXml(loggerName));

		// Overwrites any file at filePath. An IOException is only printed to standard error and is
		// not rethrown.
		try (FileWriter writer = new FileWriter(filePath)) {
			writer.write(xmlContent);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 转义XML属性值中的特殊字符
	private static String escapeXml(String value) {
		// The ampersand is replaced first so that the ampersands inside the entities added later
		// are not escaped again. For example, a<&b becomes a<&amp;b, then a&lt;&amp;b. Single
		// quotes are left as they are because the attributes use double quotes.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * 配置滚动文件日志记录器
	 */
	public static Logger configureRollingFileLogger(String loggerName, String logFilePath, String filePattern, long maxFileSize, int maxBackupIndex, Level level, String layoutPattern) {

		// This is the same shared context that configureIDELogger reconfigures, so appenders added
		// here live in whatever configuration is active at the time.
		LoggerContext context = (LoggerContext) org.apache.logging.log4j.LogManager.getContext(false);
		Configuration config = context.getConfiguration();

		// 创建格式布局
		PatternLayout layout = PatternLayout.newBuilder().withPattern(layoutPattern).withConfiguration(config).build();

		// 触发策略
		// 创建组合触发策略
		List<TriggeringPolicy> policies = new ArrayList<>();

		// 时间策略 - 每天滚动
		TimeBasedTriggeringPolicy timePolicy = TimeBasedTriggeringPolicy.newBuilder().withInterval(1).withModulate(true).build();
		// Interval 1 with the day-level date in filePattern rolls once a day. Modulate aligns the
		// roll to the day boundary rather than to the time the appender started.
		policies.add(timePolicy);

		// 大小策略 - 超过maxFileSize字节滚动
		SizeBasedTriggeringPolicy sizePolicy = SizeBasedTriggeringPolicy.createPolicy(String.valueOf(maxFileSize));
		// The composite policy rolls when either policy fires: at the day boundary, or once the
		// file grows past maxFileSize bytes.
		policies.add(sizePolicy);

		// 组合策略
		CompositeTriggeringPolicy compositeTriggeringPolicy = CompositeTriggeringPolicy.createPolicy(policies.toArray(new TriggeringPolicy[0]));

		// 创建滚动文件追加器
		RollingFileAppender appender = RollingFileAppender.newBuilder().setName("RollingFile-" + loggerName).withFileName(logFilePath).withFilePattern(filePattern).withLayout(layout)
				.withPolicy(compositeTriggeringPolicy).withStrategy(DefaultRolloverStrategy.newBuilder().withMax(String.valueOf(maxBackupIndex)).withConfig(config).build()).withAppend(true).withConfiguration(config).build();
		// The appender is started before it is attached, so it can accept events as soon as a
		// logger refers to it.
		appender.start();

		// 添加追加器到配置
		config.addAppender(appender);

		// 获取指定名称的logger配置
		LoggerConfig loggerConfig = config.getLoggerConfig(loggerName);

		// 如果loggerConfig的名称与我们想要的loggerName相同，表示有明确配置
		if (loggerConfig.getName().equals(loggerName)) {
			// 更新现有的logger配置
			loggerConfig.addAppender(appender, level, null);
		} else {
			// 创建新的特定logger配置
			loggerConfig = new LoggerConfig(loggerName, level, false); // 不继承父配置
			// getLoggerConfig falls back to the closest configured ancestor, ending at the root. A
			// name mismatch therefore means no config exists yet for this name. The new config has
			// additivity off, so events do not also reach the parent's appenders.
			loggerConfig.addAppender(appender, level, null);
			config.addLogger(loggerName, loggerConfig);
		}

		// 重新配置并返回
		context.updateLoggers();
		// updateLoggers makes existing Logger objects pick up the changed configuration before the
		// logger is returned.
		return context.getLogger(loggerName);
	}

	/**
	 * 确保日志目录存在
	 */
	public static String ensureLogDirectory(String basePath, String... folderPath) {
		// Example: basePath /w with folders logs and ide gives /w/logs/ide on Unix. With no
		// folders, it returns basePath unchanged and still creates that folder.
		StringBuilder pathBuilder = new StringBuilder(basePath);
		for (String folder : folderPath) {
			pathBuilder.append(File.separator).append(folder);
		}

		String fullPath = pathBuilder.toString();
		File directory = new File(fullPath);
		if (!directory.exists()) {
			directory.mkdirs();
		}
		return fullPath;
	}

	/**
	 * 配置控制台日志记录器（用于调试）
	 */
	public static Logger configureConsoleLogger(String loggerName, Level level) {
		LoggerContext context = (LoggerContext) org.apache.logging.log4j.LogManager.getContext(false);
		Configuration config = context.getConfiguration();

		// 创建格式布局
		PatternLayout layout = PatternLayout.newBuilder().withPattern(LoggingConstants.PATTERN_CONSOLE).withConfiguration(config).build();

		// 创建过滤器
		ThresholdFilter filter = ThresholdFilter.createFilter(level, Filter.Result.ACCEPT, Filter.Result.DENY);

		// 创建控制台追加器
		ConsoleAppender appender = ConsoleAppender.newBuilder().setName("Console-" + loggerName).withLayout(layout).withFilter(filter).build();
		// The ThresholdFilter accepts events at the given level or more severe and denies the
		// rest. The same level is set on the appender reference below, so the console shows only
		// those events.
		appender.start();

		// 添加追加器到配置
		config.addAppender(appender);

		// 获取指定名称的logger配置
		LoggerConfig loggerConfig = config.getLoggerConfig(loggerName);

		// 如果loggerConfig的名称与我们想要的loggerName相同，表示有明确配置
		if (loggerConfig.getName().equals(loggerName)) {
			// 更新现有的logger配置
			loggerConfig.addAppender(appender, level, null);
		} else {
			// 创建新的特定logger配置
			loggerConfig = new LoggerConfig(loggerName, level, false); // 不继承父配置
			// This uses the same ancestor fallback as configureRollingFileLogger. Additivity off
			// keeps console events out of the parent's appenders.
			loggerConfig.addAppender(appender, level, null);
			config.addLogger(loggerName, loggerConfig);
		}

		// 重新配置并返回
		context.updateLoggers();
		return context.getLogger(loggerName);
	}

	/**
	 * 设置日志级别
	 */
	public static void setLogLevel(String loggerName, Level level) {
		LoggerContext context = (LoggerContext) org.apache.logging.log4j.LogManager.getContext(false);
		Configuration config = context.getConfiguration();

		// 获取指定名称的logger配置
		LoggerConfig loggerConfig = config.getLoggerConfig(loggerName);

		// 如果loggerConfig的名称与我们想要的loggerName相同，表示有明确配置
		if (loggerConfig.getName().equals(loggerName)) {
			// 更新现有的logger配置
			loggerConfig.setLevel(level);
			// Only an explicitly configured logger is changed. For any other name, getLoggerConfig
			// yields an ancestor, and the call does nothing rather than change that ancestor's
			// level.
			context.updateLoggers();
		}
	}
}
