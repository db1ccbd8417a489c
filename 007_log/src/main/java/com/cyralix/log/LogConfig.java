/*
 * Points log4j2 at a log4j2.xml file, rewrites that file for a project or for the install
 * directory, and reloads it, then offers static helpers that write messages and throwables to the
 * log. The first setLogFormat call registers the handlers and finds the XML file. Each call then
 * picks RootDir, rewrites the file's appender references, rollover limits and path properties
 * through modifyName, and reconfigures the LoggerContext. The helpers consult the isLog switch and
 * pull context from DataInfo. logMessageWithLevel also uses the derived ErrorLogPath when a test
 * ends.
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
	private static String xmlPath = "";
	private static final Logger logger = LogManager.getLogger(LogConfig.class);
	private static String SoftWarePath = "";
	private static String InfoLogPath = "";
	private static String ErrorLogPath = "";
	private static String ProjectName = "";
	/**
	 * One-shot flag: when it is set, the next setLogFormat call clears it and returns without
	 * reconfiguring.
	 */
	private static boolean isAddProject = false;
	private static boolean isProject = false;
	/**
	 * Becomes true after the first setup attempt even when the XML file was not found, so neither
	 * the setup nor the file lookup is repeated.
	 */
	private static boolean isWorkBenchListener = false;
	private static boolean isLog = true;
	private static boolean isXmlCorrect = false;
	/**
	 * Installs the JVM-wide default uncaught exception handler and a workbench listener, then
	 * locates the XML file; it needs a running workbench.
	 */
	private static void setWorkbenchListener() {
		UncaughtExceptionLogger.registerExceptionHandler();
		IWorkbench workbench = PlatformUI.getWorkbench();
		WorkbenchListener listener = new WorkbenchListener();
		workbench.addWorkbenchListener(listener);
		setXmlPath();
		isWorkBenchListener = true;
	}
	
	public static boolean isWindows() {
		String TargetOSName=System.getProperty("os.name");
		TargetOSName=TargetOSName.toLowerCase();
		if (TargetOSName.startsWith("win"))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Takes the path as given and marks it usable without checking that the file exists; after
	 * this, the install-location lookup records only the install directory.
	 */
	public static void setXmlPath(String XmlPath) {
		xmlPath = XmlPath;
		isXmlCorrect = true;
	}
	
	private static void setXmlPath() {
	 	try {
			Location myLocation = Platform.getInstallLocation();
			if((myLocation==null) || !myLocation.isSet()) {
				logger.error("Obtaining the xml file fails!");
				return;
			}
			SoftWarePath = myLocation.getURL().getPath();
			// strip the leading slash of URL paths such as "/C:/..." on Windows
			if (SoftWarePath.startsWith("/")&&isWindows())
		      {
				SoftWarePath = SoftWarePath.substring(1,SoftWarePath.length());
		      }
			// Returns once any path has been recorded, so a path set explicitly is kept; the
			// install directory above is recorded either way, as the root of the session logs.
			if(!"".equals(xmlPath)) return;
			// The location path is used as it stands, so the install path "/C:/app/" on Windows
			// gives "C:/app/log4j2.xml".
			xmlPath = SoftWarePath + "log4j2.xml";
			File xmlFile = new File(xmlPath);
			if(!xmlFile.exists()) 
			{
				// A missing file clears isXmlCorrect, so every later setLogFormat call returns
				// early until setXmlPath(String) is used.
				JOptionPane.showMessageDialog(null, xmlPath+" File does not exist", "Tip" ,JOptionPane.ERROR_MESSAGE);
				logger.error(xmlPath+" File does not exist");
				isXmlCorrect = false;
				return;
			}
			isXmlCorrect = true;
	 	}catch(Throwable e) {
	 		logThrowableWithMessage("Obtaining the xml file fails!",e);
	 	}
	}
	
	public static void setLogFormat(String ProjectPath) {
		setLogFormat(ProjectPath,null);
	}
	
	/**
	 * The order matters: one-time setup, choose the root, rewrite the XML for it, then point the
	 * current LoggerContext at the rewritten file so the new paths take effect.
	 */
	public static void setLogFormat(String ProjectPath, String message) {
		try {
			if(!isLog) return;
			if(isAddProject) {
				isAddProject = false;
				return;
			}
			if(!isWorkBenchListener) setWorkbenchListener();
			if(isXmlCorrect==false) return;
			// A null or empty project path selects the install directory and the non-project
			// layout in modifyName.
			if(ProjectPath == null || ProjectPath.equals("")) {
				RootDir = SoftWarePath;
				isProject = false;
			}
			else {
				RootDir = ProjectPath;
				isProject = true;
			}
			// This timestamp becomes part of the project-mode file names, so each call starts new
			// log files.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
			Date date = new Date();
			String currentDate = simpleDateFormat.format(date);
			modifyName(currentDate,message);
			LoggerContext context = (LoggerContext) LogManager.getContext(false);
			File xmlFile = new File(xmlPath);
			// setConfigLocation makes log4j2 reload its configuration from the file that was just
			// written.
			context.setConfigLocation(xmlFile.toURI());
		}catch(Throwable e) {
			logThrowable(e);
		}
	}
	
	/**
	 * Parses the XML and edits it in memory, then writes the whole document back over the same
	 * file, so the file on disk keeps the last layout chosen.
	 */
	private static void modifyName(String currentDate, String message) {
		 try {
			  // 创建DocumentBuilderFactory实例  
	          DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();  
	          // do not resolve external entities
	          factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	          factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	          factory.setExpandEntityReferences(false);
	            
	          // 创建DocumentBuilder实例  
	          DocumentBuilder builder = factory.newDocumentBuilder();  
	          // 解析XML文件  
	          Document document = builder.parse(new File(xmlPath));  
	         
	          NodeList propertyElements = document.getElementsByTagName("property");
	          NodeList RolloverStrategyElements = document.getElementsByTagName("DefaultRolloverStrategy");
	          NodeList RefElements = document.getElementsByTagName("appender-ref");
	          int count = RefElements.getLength();
	          // Normalises separators: "D:\work\proj" becomes "D:/work/proj".
	          RootDir = RootDir.replace("\\", "/");
	          String ErrorLogRootPath,InfoLogRootPath;
	          String ErrorLogName,InfoLogName;
	          // Traced for RootDir "D:/work/proj" and message "Demo": error logs go under
	          // D:/work/proj/logs/error as "Demo_<stamp>_Error", info logs under
	          // D:/work/proj/logs/info as "Demo_<stamp>_Info".
	          if(isProject) {
		          ErrorLogRootPath = RootDir + "/logs/error";
		          InfoLogRootPath = RootDir + "/logs/info";
		          ErrorLogName = currentDate+"_Error";
		          InfoLogName = currentDate+"_Info";
		          if(message != null && !message.equals("")) {
		        	  ErrorLogName = message + "_" + ErrorLogName;
		        	  InfoLogName = message + "_" + InfoLogName;
		          }
		          // A single appender-ref means the error reference is not there yet. A shallow
		          // clone keeps the original's attributes, is renamed to RollingFileError and is
		          // added beside it. With two references nothing is added, so repeated calls do
		          // not duplicate it.
		          if(count==1) {
		        	  Node node = RefElements.item(0);
		        	  Node clonedNode = node.cloneNode(false);
		        	  clonedNode.getAttributes().getNamedItem("ref").setNodeValue("RollingFileError");
		        	  node.getParentNode().appendChild(clonedNode);
		          }
		          // Project mode keeps up to five rolled files per strategy; non-project mode
		          // keeps one.
		          for(int i = 0;i<RolloverStrategyElements.getLength();i++) {
		        	  Element RolloverStrategyElement = (Element) RolloverStrategyElements.item(i);
		        	  Attr maxAttr = RolloverStrategyElement.getAttributeNode("max");
		        	  maxAttr.setValue("5");
		          }
	          } else {
	        	  // Non-project mode puts both logs directly in RootDir, with empty file names.
	        	  ErrorLogRootPath = RootDir;
		          InfoLogRootPath = RootDir;
		          ErrorLogName = "";
		          InfoLogName = "";
		          // Two references mean project mode added the error reference earlier; it is
		          // removed so only the original remains.
		          if(count==2) {
		        	  for(int i = 0;i<count;i++) {
		        		  Node node = RefElements.item(i);
			        	  Element element = (Element) node;
			        	  String name = element.getAttributeNode("ref").getValue();
			        	  if(name.equals("RollingFileError")) {
			        		  node.getParentNode().removeChild(node);
			        	  }
		        	  }
		          }
		          for(int i = 0;i<RolloverStrategyElements.getLength();i++) {
		        	  Element RolloverStrategyElement = (Element) RolloverStrategyElements.item(i);
		        	  Attr maxAttr = RolloverStrategyElement.getAttributeNode("max");
		        	  maxAttr.setValue("1");
		          }
	          }
	          
	          // logMessageWithLevel later checks ErrorLogPath when a test ends; both paths follow
	          // the same root and name values written into the properties below.
	          ErrorLogPath = ErrorLogRootPath +"/"+ ErrorLogName+".log";
	          InfoLogPath = InfoLogRootPath + "/"+ InfoLogName +".log";
	          
	          
	          // Only property elements with these four names change; the others keep their text.
	          for(int i = 0;i<propertyElements.getLength();i++)
	          {
	        	  Element propertyElement = (Element) propertyElements.item(i);
	        	  String name = propertyElement.getAttributeNode("name").getValue();
	        	  if(name.equals("ERROR_LOG_HOME")) {
	        		  propertyElement.setTextContent(ErrorLogRootPath);
	        	  }
	        	  else if(name.equals("INFO_LOG_HOME")) {
	        		  propertyElement.setTextContent(InfoLogRootPath);
	        	  }else if(name.equals("ERROR_FILE_NAME")) {
	        		  propertyElement.setTextContent(ErrorLogName); 
	        	  }else if(name.equals("INFO_FILE_NAME")) {
	        		  propertyElement.setTextContent(InfoLogName);
	        	  }
	          }
	          
	          TransformerFactory transformerFactory = TransformerFactory.newInstance();  
	     	  
	     	  Transformer transformer = transformerFactory.newTransformer();  
	     	  DOMSource source = new DOMSource(document);  
	     	  
	     	  // 将修改后的XML内容写回到原文件  
	     	  StreamResult result = new StreamResult(new File(xmlPath));  
	     	  transformer.transform(source, result);  
		} catch (Throwable e) {  
			logThrowable(e);
	      } 
	}
	
	/**
	 * Same rewrite without a message prefix on the file names.
	 */
	private static void modifyName(String currentDate) {
		modifyName(currentDate,null);
	}
	
	/**
	 * Another rewrite that sets the fileName and filePattern attributes of the RollingFileError
	 * and RollingFileInfo elements directly. Project mode uses .txt files; otherwise it uses a
	 * file named ".log" under RootDir. It reads RootDir and isProject as setLogFormat leaves them.
	 */
	private static void modifyRollingFilePaths(String currentDate) {
		try {
			  // 创建DocumentBuilderFactory实例  
	          DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();  
	          // do not resolve external entities
	          factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	          factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	          factory.setExpandEntityReferences(false);
	            
	          // 创建DocumentBuilder实例  
	          DocumentBuilder builder = factory.newDocumentBuilder();  
	          // 解析XML文件  
	          Document document = builder.parse(new File(xmlPath));  
	         
	         
	          NodeList rollingFileElements = document.getElementsByTagName("RollingFile");
	          NodeList RefElements = document.getElementsByTagName("appender-ref");
	          int count = RefElements.getLength();
	          if(isProject) {
		          ErrorLogPath = RootDir + "/logs/error/" + currentDate+"_Error.txt";
		          InfoLogPath = RootDir + "/logs/info/" + currentDate+"_Info.txt";
		          if(count==1) {
		        	  Node node = RefElements.item(0);
		        	  Node clonedNode = node.cloneNode(false);
		        	  clonedNode.getAttributes().getNamedItem("ref").setNodeValue("RollingFileError");
		        	  node.getParentNode().appendChild(clonedNode);
		          }
	          } else {
	        	  ErrorLogPath = RootDir + "/.log";
		          InfoLogPath = RootDir + "/.log";
		          if(count==2) {
		        	  for(int i = 0;i<count;i++) {
		        		  Node node = RefElements.item(i);
			        	  Element element = (Element) node;
			        	  String name = element.getAttributeNode("ref").getValue();
			        	  if(name.equals("RollingFileError")) {
			        		  node.getParentNode().removeChild(node);
			        	  }
		        	  }
		          }
	          }
	          ErrorLogPath = ErrorLogPath.replace("\\", "/");
	          InfoLogPath = InfoLogPath.replace("\\", "/");
	          for(int i = 0;i<rollingFileElements.getLength();i++)
	          {
	        	  Element rollingFileElement = (Element) rollingFileElements.item(i);
	        	  String name = rollingFileElement.getAttributeNode("name").getValue();
	        	  if(name.equals("RollingFileError")) {
	        		  Attr fileNameAttr = rollingFileElement.getAttributeNode("fileName");
		        	  fileNameAttr.setValue(ErrorLogPath);
		        	  Attr filePatternAttr = rollingFileElement.getAttributeNode("filePattern");
		        	  filePatternAttr.setValue(ErrorLogPath);
	        	  }
	        	  else if(name.equals("RollingFileInfo")) {
	        		  Attr fileNameAttr = rollingFileElement.getAttributeNode("fileName");
		        	  fileNameAttr.setValue(InfoLogPath);
		        	  Attr filePatternAttr = rollingFileElement.getAttributeNode("filePattern");
		        	  filePatternAttr.setValue(InfoLogPath);
	        	  }
	          }
	          
	          
	          
	          
	          TransformerFactory transformerFactory = TransformerFactory.newInstance();  
	     	  
	     	  Transformer transformer = transformerFactory.newTransformer();  
	     	  DOMSource source = new DOMSource(document);  
	     	  
	     	  // 将修改后的XML内容写回到原文件  
	     	  StreamResult result = new StreamResult(new File(xmlPath));  
	     	  transformer.transform(source, result);  
		}catch(Throwable e) {
			logThrowable(e);
		}
	}
	
	/**
	 * Always prints the stack trace; writing to the log depends on isLog, with Error subclasses
	 * logged as fatal and everything else as error.
	 */
	public static void logThrowable(Throwable throwable) {
	        throwable.printStackTrace(); // 打印到控制台以便调试
	        // 将错误信息记录到日志文件
	        if(isLog) {
	        	if(throwable instanceof Error)
	        		logger.fatal("",throwable);
	        	else 
	        		logger.error("",throwable);
	        }
	    }

	public static void logException(Exception exception) {
		exception.printStackTrace();
        if(isLog) {
	        logger.error("",exception);
        }
	}
	
	/**
	 * Uses the last message stored by logMessage or logMessageWithLevel as context; this is null
	 * if neither has run.
	 */
	public static void logExceptionWithMessage(Exception e) {
		e.printStackTrace();
		if(isLog) {
			String message = DataInfo.getMessage();
			logger.error(message,e);
		}
	}
	
	/**
	 * Same as the two-argument form, but lets the caller skip the console stack trace.
	 */
	public static void logExceptionWithMessage(String message, Exception e, boolean printStackTrace) {
		if(printStackTrace)
			e.printStackTrace();
		if(isLog) {
			logger.error(message,e);
		}
	}
	
	public static void logExceptionWithMessage(String message, Exception e) {
		e.printStackTrace();
		if(isLog) {
			logger.error(message,e);
		}
	}
	
	public static void logThrowableWithMessage(String message, Throwable e) {
		e.printStackTrace();
		if(isLog) {
			if(e instanceof Error) logger.fatal(message,e);
			else logger.error(message,e);
		}
	}
	
	/**
	 * getDetectInfo clears the detect flag and advances the case index, so the context goes with
	 * this entry only; a second failure in the same case logs an empty message.
	 */
	public static void logThrowableWithDetectInfo(Throwable throwable) {
		throwable.printStackTrace();
		if(isLog) {
			String DetectInfo = "";
			if(DataInfo.isDetect()) {
				DetectInfo = DataInfo.getDetectInfo();
			}
			if(throwable instanceof Error)
        		logger.fatal(DetectInfo,throwable);
        	else 
        		logger.error(DetectInfo,throwable);
		}
	}
	
	public static void logExceptionWithDetectInfo(Exception e) {
		e.printStackTrace();
		if(isLog) {
			String DetectInfo = "";
			if(DataInfo.isDetect()) {
				DetectInfo = DataInfo.getDetectInfo();
			}
			logger.error(DetectInfo,e);
		}
	}
	
	/**
	 * Writes the detect context as a completion record; an empty block, from the level filter or a
	 * failure, writes nothing.
	 */
	public static void logDectionInfo() {
		if(DataInfo.isDetect() && isLog) {
			String DetectInfo = DataInfo.getDetectInfo();
			if(DetectInfo.equals("")) return;
			DetectInfo = "Complete current detect: " + System.getProperty("line.separator") + DetectInfo;
			logger.info(DetectInfo);
		}
	}
	
	public static void logMessage(String Message) {
		DataInfo.setMessage(Message);
		if(isLog) {
			logger.info(Message);
		}
	}
	
	/**
	 * The message is stored in DataInfo even when its level is filtered out, so later exception
	 * logs can still use it.
	 */
	public static void logMessageWithLevel(int level, String Message) {
		DataInfo.setMessage(Message);
		if(isLog && level >= DataInfo.getLOWER_LEVEL()) {
			// 在开始和结束的header和footer进行修改
			if(Message.contains("Start testing")) {
				// Restarts numbering so the first detect header of the run reads [1].
				DataInfo.setCaseIndex(0);
			}
			if(Message.contains("Test over")) {
				// Clears the detect context. If the error log exists and is still empty, a
				// timestamped line is appended so a run without exceptions still leaves a record.
				DataInfo.initialize();
					// 创建一个File对象来表示文件
				    File ErrorFile = new File(ErrorLogPath);
				    if(ErrorFile.exists()) {
					    // 使用SimpleDateFormat来格式化日期和时间
				        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SSS");
				        Date date = new Date();
				        String currentDate = simpleDateFormat.format(date);
					    try {
					    	// 判断是否为空
					    	if(ErrorFile.length() == 0) {
						    	// 创建一个FileWriter对象，指定追加模式为true
						    	FileWriter writerInfo = new FileWriter(ErrorFile,true);
						    	// 向文件中追加内容
						    	writerInfo.write("["+currentDate+"] "+ "No software exception occurred in this test!\n");
						    	// 关闭FileWriter对象以释放资源
						    	writerInfo.close();
					    	}
					    }catch(Throwable e) {
					        logThrowableWithMessage("Write to "+ErrorLogPath+" fails!",e);
					    }
				    }
			}
			// With ProjectName "Demo" the entry reads "[Demo Project]  <message>".
			if(!ProjectName.equals(""))
				Message = "["+ProjectName+" Project]  "+ Message;
			logger.info(Message+System.getProperty("line.separator"));
		}
	}
	
	public static void setProjectName(String projectName) {
		ProjectName = projectName;
	}
	
	public static boolean isLog() {
		return isLog;
	}
	
	/**
	 * Turns log writes off or on; console stack traces are printed either way.
	 */
	public static void setIsLogOpen(boolean isLog) {
		LogConfig.isLog = isLog;
	}
	
	public static void setAddProject(boolean isAddProject) {
		LogConfig.isAddProject = isAddProject;
	}

	public static String getXmlPath() {
		return xmlPath;
	}

	public static String getInfoLogPath() {
		return InfoLogPath;
	}
	
	public static String getErrorLogPath() {
		return ErrorLogPath;
	}

	/**
	 * setLogFormat assigns RootDir again before each rewrite, so the next call replaces this
	 * value.
	 */
	public static void setProjectDir(String ProjectDir) {
		RootDir = ProjectDir;
	}
}
