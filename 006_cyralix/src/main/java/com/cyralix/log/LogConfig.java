/*
 * Points Log4j 2 at log4j2.xml in the install directory and rewrites that file before each reload.
 * The rewrite sends info and error logs either to the install directory or to a project's logs
 * folder under timestamped names. It also offers logging helpers that respect a global on/off
 * switch and can prepend the current test state from DataInfo. setLogFormat is the entry point.
 * Its first call registers the uncaught-exception handler and the workbench listener and locates
 * the XML. Every call then picks RootDir, edits the XML through modifyName and sets the config
 * location so Log4j reloads. The paths computed there are the ones logMessageWithLevel uses to
 * stamp the error file when a test ends.
 */
package com.cyralix.log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LogConfig {
	
	private static String RootDir;
	private static String SoftWarePath = "";
	private static String xmlPath;
	
	private static String InfoLogPath = "";
	private static String ErrorLogPath = "";

	
	private static final Logger logger = LogManager
			.getLogger(LogConfig.class);
	private static String ProjectName = "";
	
	/**
	 * One-shot flag: the next setLogFormat call returns at once and clears it, so the logging
	 * setup stays as it was.
	 */
	private static boolean isAddProject = false;
	private static boolean isProject = false;
	private static boolean isWorkBenchListener = false;
	private static boolean isLog = true;
	/**
	 * Stays false if the install location is unset or the file is missing, and setLogFormat then
	 * never reconfigures Log4j.
	 */
	private static boolean isXmlCorrect = false;
	
	/**
	 * Called once from setLogFormat. The flag is set only at the end, so if getting the workbench
	 * throws, the next call tries again.
	 */
	private static void setWorkbenchListener()
	{
		//注册线程未捕获异常处理器
		UncaughtExceptionLogger.registerExceptionHandler();
		//获取workbench
		IWorkbench workbench = PlatformUI.getWorkbench();
		//workbench添加Listener监听器
		WorkbenchListener listener = new WorkbenchListener();
		workbench.addWorkbenchListener(listener);
		setXmlPath();
		isWorkBenchListener = true;
	}
	public static boolean isWindows()
	{
		String TargetOSName = System.getProperty("os.name");
		TargetOSName = TargetOSName.toLowerCase();
		if(TargetOSName.startsWith("win")) return true;
		return false;
	}
	private static void setXmlPath()
	{
		try 
		{
			Location MyLocation = Platform.getInstallLocation();
			if (MyLocation != null && MyLocation.isSet())
			{
				SoftWarePath = MyLocation.getURL().getPath();
				// On Windows the URL path puts a slash before the drive letter, e.g. "/C:/app/"
				// becomes "C:/app/", which File accepts.
				if(SoftWarePath.startsWith("/") && isWindows())
				{
					SoftWarePath = SoftWarePath.substring(1, SoftWarePath.length());
				}
				xmlPath = SoftWarePath + "log4j2.xml";
				File xmlFile = new File(xmlPath);
				if (!xmlFile.exists()) 
				{
					// Shows a dialog and logs the same text, then leaves isXmlCorrect false so no
					// reconfiguration happens.
					JOptionPane.showMessageDialog(null, xmlPath + " \u93c2\u56e6\u6b22\u6d93\u5d85\u74e8\u9366\ufffd", "Tip",  JOptionPane.ERROR_MESSAGE);
					logger.error(xmlPath + " \u93c2\u56e6\u6b22\u6d93\u5d85\u74e8\u9366\ufffd");
					isXmlCorrect = false;
	                return;
				}
				isXmlCorrect = true;
			}
			else
			{
				logger.error("Obtaining the xml file fails!");
			}
			
		} 
		catch (Throwable e) 
		{
			logThrowableWithMessage("Obtaining the xml file fails!", e);
		}
	}
	public static void setLogFormat(String ProjectPath)
	{
		try 
		{
			if(isLog == false) return;//如果用户选择不打印log，则直接返回
			if(isAddProject)
			{
				isAddProject = false;
				return;
			}
			// Must come before the isXmlCorrect check, because setXmlPath is what sets that flag.
			if (!isWorkBenchListener) setWorkbenchListener();//设置workbench监听器
			if (!isXmlCorrect) return;//如果日志配置文件不存在，则直接返回
			// A null or empty path means no project is open: logs go to the install directory and
			// the files have fixed names.
			if(ProjectPath == null || ProjectPath.equals(""))
			{
				//无工程,则为软件安装目录下日志
				RootDir = SoftWarePath;
				isProject = false;
			}
			else
			{
				//有工程,则为具体对应工程下日志
				RootDir = ProjectPath;//工程目录
				isProject = true;
			}
			// A sortable timestamp of the form yyyyMMdd_HHmmss gives each project session its own
			// pair of log files.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
			Date date = new Date();
			String currentDate = simpleDateFormat.format(date);			
			modifyName(currentDate);
			// setConfigLocation makes Log4j reload from the file, so the XML has to be rewritten
			// before this point or the old settings would be loaded.
			LoggerContext context = (LoggerContext) LogManager.getContext(false);
			File xmlFile = new File(xmlPath);
			context.setConfigLocation(xmlFile.toURI());
		} 
		catch (Throwable  e) 
		{
			logThrowable(e);		
		} 
	}
	/**
	 * Parses log4j2.xml and sets the log-home and file-name properties, the appender references
	 * and the rollover limits for the current mode, then writes the document back over the same
	 * file.
	 */
	private static void modifyName(String currentDate)
	{
		try 
		{
				//创建一个Document工厂类
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				//通过DocumentBuilderFactory创建实例DocumentBuilder
				DocumentBuilder builder = factory.newDocumentBuilder();
				//解析log4j2.xml文件生成document
				Document document = builder.parse(new File(xmlPath));
				//获取出所有"property"的节点
				NodeList PropertyElements = document.getElementsByTagName("property");
				//获取DefaultRolloverStrategy节点
				NodeList RolloverStrategyElements = document.getElementsByTagName("DefaultRolloverStrategy");
				NodeList RefElements = document.getElementsByTagName("appender-ref");
				int count = RefElements.getLength();
				//统一路径分隔符
				RootDir = RootDir.replace("\\", "/");
				String ErrorLogRootPath;//Error日志跟路径
				String InfoLogRootPath;//Info日志跟路径
				String ErrorLogName;//Error日志名字
				String InfoLogName;//Info日志名字
				if(isProject)
				{		
					ErrorLogRootPath = RootDir + "/logs/error";//Error日志跟路径
					InfoLogRootPath = RootDir + "/logs/info";//Info日志跟路径
					ErrorLogName = currentDate + "_Error";//Error日志名字
					InfoLogName = currentDate + "_Info";//Info日志名字
					// With a project, a lone appender-ref is shallow-cloned and pointed at
					// RollingFileError so errors also get their own file. A count of 2 means this
					// has already been done.
					if(count == 1)
					{
						Node node = RefElements.item(0);
						Node node2 = node.cloneNode(false);
						node2.getAttributes().getNamedItem("ref").setNodeValue("RollingFileError");
						node.getParentNode().appendChild(node2);
					}
					for (int i = 0 ; i < RolloverStrategyElements.getLength(); i++)
					{
						Element RolloverStrategyElement = (Element) RolloverStrategyElements.item(i);
						Attr fileNameAttr = RolloverStrategyElement.getAttributeNode("max");
						// Keeps up to 5 rolled files per project; the install-directory branch
						// keeps 1.
						fileNameAttr.setValue("5");
					}
				}
				else 
				{
					//无工程,则为软件安装目录下日志
					ErrorLogRootPath = RootDir;//Error日志跟路径
					InfoLogRootPath = RootDir;//Info日志跟路径
					ErrorLogName = "";//Error日志名字
					InfoLogName = "";//Info日志名字
				
					// Without a project, a count of 2 means the error reference from a project run
					// is still present, so it is removed and only the other reference remains.
					if(count == 2)
					{
						for (int i = 0; i < count; i++)
						{
							Node node = RefElements.item(i);
							Element element = (Element)node;
							Attr attr = element.getAttributeNode("ref");
							String name = attr.getValue();
							if(name.equals("RollingFileError"))
							{
								node.getParentNode().removeChild(node);
							}
						}
					}
					for (int i = 0 ; i < RolloverStrategyElements.getLength(); i++)
					{
						Element RolloverStrategyElement = (Element) RolloverStrategyElements.item(i);
						Attr fileNameAttr = RolloverStrategyElement.getAttributeNode("max");
						fileNameAttr.setValue("1");
					}
				}
				// For example, with RootDir "D:/work/p" and timestamp T, the error log becomes
				// "D:/work/p/logs/error/T_Error.log". Without a project both names are empty, so
				// the path ends in "/.log".
				ErrorLogPath = ErrorLogRootPath + "/" + ErrorLogName + ".log";
				InfoLogPath = InfoLogRootPath + "/" + InfoLogName + ".log";
				// Only the four property names below are changed; any other property keeps its
				// value.
				for (int i = 0 ; i < PropertyElements.getLength(); i++) 
				{
					Element PropertyElement = (Element) PropertyElements.item(i);
					Attr attr = PropertyElement.getAttributeNode("name");
					String name = attr.getValue();
					if(name.equals("ERROR_LOG_HOME"))
					{
						PropertyElement.setTextContent(ErrorLogRootPath);	
					}
					else if(name.equals("INFO_LOG_HOME"))
					{
						PropertyElement.setTextContent(InfoLogRootPath);
					}
					else if(name.equals("ERROR_FILE_NAME"))
					{
						PropertyElement.setTextContent(ErrorLogName);
					}
					else if(name.equals("INFO_FILE_NAME"))
					{
						PropertyElement.setTextContent(InfoLogName);
					}
				}
				// A default Transformer serializes the edited DOM back to xmlPath, where
				// setConfigLocation reads it.
				TransformerFactory transformerFactory= TransformerFactory.newInstance();
				Transformer transformer;
				transformer = transformerFactory.newTransformer();
				DOMSource source = new DOMSource(document);
				StreamResult result = new StreamResult(new File(xmlPath));
				transformer.transform(source, result);	

		} 
		catch (Throwable e) 
		{
			logThrowable(e);
		} 

	}
	/**
	 * Same mode handling as modifyName, but it writes full ".txt" paths straight into the fileName
	 * and filePattern attributes of the RollingFile elements named RollingFileError and
	 * RollingFileInfo.
	 */
	private static void modifyName1(String currentDate)
	{
		try 
		{
				//创建一个Document工厂类
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				//通过DocumentBuilderFactory创建实例DocumentBuilder
				DocumentBuilder builder = factory.newDocumentBuilder();
				//解析log4j2.xml文件生成document
				Document document = builder.parse(new File(xmlPath));
				//获取出所有"RollingFile"的节点
				NodeList RollingFileElements = document.getElementsByTagName("RollingFile");
				NodeList RefElements = document.getElementsByTagName("appender-ref");
				int count = RefElements.getLength();
				if(isProject)
				{
					
					//有工程
					ErrorLogPath = RootDir + "/logs/error/" + currentDate + "_Error" + ".txt";
					InfoLogPath = RootDir + "/logs/info/" + currentDate + "_Info" + ".txt";
					if(count == 1)
					{
						Node node = RefElements.item(0);
						Node node2 = node.cloneNode(false);
						node2.getAttributes().getNamedItem("ref").setNodeValue("RollingFileError");
						node.getParentNode().appendChild(node2);
					}
				}
				else 
				{
					//无工程,则为软件安装目录下日志
					ErrorLogPath = RootDir + "/.log";
					InfoLogPath = RootDir + "/.log";
				
					if(count == 2)
					{
						for (int i = 0; i < count; i++)
						{
							Node node = RefElements.item(i);
							Element element = (Element)node;
							Attr attr = element.getAttributeNode("ref");
							String name = attr.getValue();
							if(name.equals("RollingFileError"))
							{
								node.getParentNode().removeChild(node);
							}
						}
					}
				}
				// The separators are normalized after the paths are built, because RootDir can
				// still hold backslashes here.
				ErrorLogPath = ErrorLogPath.replace("\\", "/");
				InfoLogPath = InfoLogPath.replace("\\", "/");
				for (int i = 0 ; i < RollingFileElements.getLength(); i++) 
				{
					Element RollingFileElement = (Element) RollingFileElements.item(i);
					Attr attr = RollingFileElement.getAttributeNode("name");
					String name = attr.getValue();
					if(name.equals("RollingFileError"))
					{
						Attr fileNameAttr = RollingFileElement.getAttributeNode("fileName");
						fileNameAttr.setValue(ErrorLogPath);					
						Attr filePatternAttr = RollingFileElement.getAttributeNode("filePattern");
						filePatternAttr.setValue(ErrorLogPath);		
					}
					else if(name.equals("RollingFileInfo"))
					{
						Attr fileNameAttr = RollingFileElement.getAttributeNode("fileName");
						fileNameAttr.setValue(InfoLogPath);
						Attr filePatternAttr = RollingFileElement.getAttributeNode("filePattern");
						filePatternAttr.setValue(InfoLogPath);	
					}
				}
				
				TransformerFactory transformerFactory= TransformerFactory.newInstance();
				Transformer transformer;
				transformer = transformerFactory.newTransformer();
				DOMSource source = new DOMSource(document);
				StreamResult result = new StreamResult(new File(xmlPath));
				transformer.transform(source, result);	

		} 
		catch (Throwable e) 
		{
			logThrowable(e);
		} 

	}
	
	
	/**
	 * The stack trace always goes to stderr, even when logging is off. An Error is logged as fatal
	 * and anything else as error.
	 */
	public static void logThrowable(Throwable throwable) {
		throwable.printStackTrace();
		 if (isLog)
		 {
			 if(throwable instanceof Error)
				 logger.fatal("", throwable);
			 else 
				 logger.error("", throwable);
		 }
	}

	public static void logException(Exception exception) {
		exception.printStackTrace();
		if (isLog) {
			logger.error("", exception);
		}
	}

	/**
	 * Uses the last message recorded in DataInfo by logMessage or logMessageWithLevel as context
	 * for the exception.
	 */
	public static void logExceptionWithMessage(Exception e) {
		e.printStackTrace();
		if (isLog) {
			String message = DataInfo.getMessage();
			logger.error(message, e);
		}
	}
	public static void logExceptionWithMessage(String message, Exception e) {
		e.printStackTrace();
		if (isLog) {
			logger.error(message, e);
		}
	}
	public static void logThrowableWithMessage(String message, Throwable e) {
		e.printStackTrace();
		if (isLog) {
			if(e instanceof Error)
				logger.fatal(message, e);
			else 
				logger.error(message, e);
		}
	}
	/**
	 * getDetectInfo clears the detect flag, so only the first failure after a change of test state
	 * carries the block; later ones get an empty message.
	 */
	public static void logThrowableWithDetectInfo(Throwable throwable) {
		throwable.printStackTrace();
		if (isLog)
		{
			String DetectInfo = "";
			if(DataInfo.isDetect())
			{
				DetectInfo = DataInfo.getDetectInfo();
			}
			if(throwable instanceof Error)
				logger.fatal(DetectInfo, throwable);
			else 
				logger.error(DetectInfo, throwable);	
		}
	}	
	public static void logExceptionWithDetectInfo(Exception e) {
		e.printStackTrace();
		if (isLog)
		{
			String DetectInfo = "";
			if(DataInfo.isDetect())
			{
				DetectInfo = DataInfo.getDetectInfo();
			}
			logger.error(DetectInfo, e);	
		}
	}
	/**
	 * Logs the test state as info at most once per change, and only if the block is not empty (it
	 * is empty when the level threshold suppresses it).
	 */
	public static void logDectionInfo() {
		if(!DataInfo.isDetect()) return;
		if(!isLog) return;
		
		String DetectInfo = DataInfo.getDetectInfo();
		if(!DetectInfo.equals(""))
		{
			DetectInfo = "Complete current detect: " + System.getProperty("line.separator") + DetectInfo;
			logger.info(DetectInfo);
		}
	}
	public static void logMessage(String Message) {
		DataInfo.setMessage(Message);
		if (isLog) {
			logger.info(Message);
		}
	}	
	
	/**
	 * The message is stored in DataInfo before any filtering, so even a dropped message becomes
	 * the context for logExceptionWithMessage.
	 */
	public static void logMessageWithLevel(int level, String Message) {
		DataInfo.setMessage(Message);

		if (isLog)
		{
			// This return comes before the marker checks, so a filtered "Start testing" does not
			// reset the case index.
			if (level < DataInfo.getLOWER_LEVEL())  return;
			if(Message.contains("Start testing"))
				DataInfo.setCaseIndex(0);
			// At the end of a test the test state is reset. If the error log exists but is still
			// empty, one line is appended to say that no exception occurred, so the empty file
			// becomes an explicit record.
			if(Message.contains("Test over"))
			{
				DataInfo.initialize();
				File ErrorFile = new File(ErrorLogPath);
				if (ErrorFile.exists()) {		
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SSS");
					Date date = new Date();
					String currentDate = simpleDateFormat.format(date);
					try 
					{
						// Only an empty file is written to, and in append mode, so existing error
						// entries are never touched.
						if (ErrorFile.length() == 0)
						{
							FileWriter writerInfo = new FileWriter(ErrorFile, true);
							writerInfo.write("[" + currentDate + "] " + "No software exception occurred in this test!\n");
							writerInfo.close();
						}

					}
					catch (Throwable  e) 
					{
						logThrowableWithMessage("Write to " + ErrorLogPath + " fails!", e);
					}
						
				}
			}
			if(!ProjectName.equals(""))
			{
				Message = "[" + ProjectName + " Project]  " + Message;
			}
			// The extra line separator leaves a blank line after each message.
			logger.info(Message + System.getProperty("line.separator"));
		}
	}

	public static void setProjectName(String projectName) {
		ProjectName = projectName;
	}	
	public static boolean isLog() {
		return isLog;
	}
	public static void setIsLogOpen(boolean isLog) {
		LogConfig.isLog = isLog;
	}	
	public static void setAddProject(boolean isAddProject) {
		LogConfig.isAddProject = isAddProject;
	}
	public static String getXmlPath()
	{
		return xmlPath;
	}
	public static String getInfoLogPath()
	{
		return InfoLogPath;
	}
	public static String getErrorLogPath()
	{
		return ErrorLogPath;
	}
	/**
	 * Overwritten by the next setLogFormat call, which sets RootDir again.
	 */
	public static void setProjectDir(String ProjectDir)
	{
		RootDir = ProjectDir;
	}
}
