/*
 * Shared folder names, file-name templates, level strings, size limits and layout patterns for the
 * logging code. The file-name templates are String.format patterns filled with a name and
 * LOG_FILE_EXTENSION. For example, IDE_LOG_PATTERN with ide gives .ide.log, PROJECT_LOG_PATTERN
 * with demo gives demo.log, and TOOL_LOG_PATTERN with demo gives tool-demo.log.
 */
package com.cyralix.logging.ide;

public class LoggingConstants {

	// 日志文件夹名称
	public static final String LOG_FOLDER = "logs";
	public static final String PROJECT_LOG_FOLDER = ".projects";
	public static final String IDE_LOG_FOLDER = "ide";
	public static final String TOOL_LOG_FOLDER = "tools";

	public static final String LOG_FILE_EXTENSION = "log";
	public static final String PROJECT_LOG_PATTERN = "%s.%s";
	public static final String IDE_LOG_PATTERN = ".%s.%s";
	public static final String TOOL_LOG_PATTERN = "tool-%s.%s";

	// 日志级别
	public static final String LEVEL_INFO = "INFO";
	public static final String LEVEL_WARN = "WARN";
	public static final String LEVEL_ERROR = "ERROR";
	public static final String LEVEL_DEBUG = "DEBUG";
	public static final String LEVEL_TRACE = "TRACE";

	// 日志配置
	/**
	 * Example: 50 * 1024 * 1024 is 52428800 bytes, which matches the 50MB size policy used
	 * elsewhere.
	 */
	public static final long DEFAULT_MAX_FILE_SIZE = 50 * 1024 * 1024; // 50MB
	public static final int DEFAULT_MAX_BACKUP_INDEX = 5;

	// 日志记录器名称前缀
	public static final String LOGGER_TYPE_PROJECT = "project";
	public static final String LOGGER_TYPE_IDE = "ide";
	public static final String LOGGER_TYPE_TOOL = "tool";

	// 日志格式
	public static final String PATTERN_IDE = "%d{yyyy-MM-dd HH:mm:ss.SSS} [%-5level] %C{1}:%L - %msg%n";
	/**
	 * The IDE layout above prints the calling class's simple name and line (%C{1}:%L). This layout
	 * prints the logger name instead.
	 */
	public static final String PATTERN_DETAILED = "%d{yyyy-MM-dd HH:mm:ss.SSS} %-5level %logger{36} - %msg%n";
	public static final String PATTERN_SIMPLE = "%d{HH:mm:ss.SSS} %-5level - %msg%n";
	/**
	 * The console layout adds the thread name (%t) and leaves the date out of the timestamp.
	 */
	public static final String PATTERN_CONSOLE = "%d{HH:mm:ss.SSS} [%t] %-5level %logger{36} - %msg%n";
}
