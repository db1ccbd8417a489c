/*
 * Keeps the current detection context (MCU part, peripheral, mode, case) and a running case index
 * in static state shared by the whole process. The setters fill the context top-down, and each one
 * clears the levels below it. getDetectInfo renders the context as an indented, numbered block and
 * clears the detect flag. LogConfig and UncaughtExceptionLogger check isDetect and attach that
 * block to their log entries, so the context goes only with the first entry after it changes.
 */
package com.cyralix.log;

import java.util.LinkedHashMap;

public class DataInfo{
	
	private static String Message;
	
	private static String currentDetectMCUPart;
	private static String currentDetectPeri;
	private static String currentDetectMode;
	private static String currentDetectCase;
	/**
	 * Set by every detect setter; cleared by getDetectInfo and initialize.
	 */
	private static boolean isDetectInfo = false;
	
	private static boolean isDetectInfoIndex = true;
	/**
	 * Keyed by an InfoStruct built from key and value, with the level as the value; whether equal
	 * pairs replace each other depends on InfoStruct's equality.
	 */
	private static LinkedHashMap<InfoStruct, Integer> InfoMap = new LinkedHashMap<InfoStruct,Integer>();
	
	/**
	 * Threshold that LogConfig.logMessageWithLevel checks with level >= LOWER_LEVEL, and that
	 * getDetectInfo checks against Test_Data_Level; with the default 0 every level passes.
	 */
	private static int LOWER_LEVEL = 0;
	private static int User_Oper_Level = 2;
	private static int User_OperInfo_Level = 1;
	private static int Test_Data_Level = 3;
	private static int HeadLength = 0;
	private static String head = "";
	
	public static int getTest_Data_Level() {
		return Test_Data_Level;
	}

	private static boolean isAddCases = false;
	public static boolean isAddCases() {
		return isAddCases;
	}

	public static void setAddCases(boolean isAddCases) {
		DataInfo.isAddCases = isAddCases;
	}

	public static int getUser_OperInfo_Level() {
		return User_OperInfo_Level;
	}

	/**
	 * Incremented before each header is built, so after setCaseIndex(0) the next header reads [1].
	 */
	private static int CaseIndex = 0;
	
	public static void setCaseIndex(int caseIndex) {
		CaseIndex = caseIndex;
	}
	
	public static int getUser_Oper_Level() {
		return User_Oper_Level;
	}

	public static void setUser_Oper_Level(int user_Oper_Level) {
		User_Oper_Level = user_Oper_Level;
	}

	public static int getLOWER_LEVEL() {
		return LOWER_LEVEL;
	}

	public static void setLOWER_LEVEL(int lOWER_LEVEL) {
		LOWER_LEVEL = lOWER_LEVEL;
	}

	public static String getDetectInfo(){
		String DetectInfo = "";
		// Below the threshold this returns empty without advancing the index or clearing the flag.
		if(Test_Data_Level<LOWER_LEVEL) return DetectInfo;
		try{
			if(isDetectInfoIndex) {
				CaseIndex++;
				DetectInfo = "[" + CaseIndex + "]";
				// When the prefix widens, as from [9] to [10] (3 to 4 characters), head is rebuilt
				// so the later lines stay aligned under it.
				int length = DetectInfo.length();
				if(HeadLength != length) {
					HeadLength = length;
					// padding that aligns the following lines under the index prefix
					head = String.format("%"+HeadLength+"s", "");
				}
			}
			else {
				DetectInfo = "    ";
				head = "    ";
			}
			// These fields are null until initialize or setCurrentDetectMCUPart runs; a null
			// throws here, the catch logs it, and the method returns an empty string after
			// CaseIndex has already advanced.
			if(!currentDetectMCUPart.equals("")) {
				DetectInfo = DetectInfo + "Detect MCUPart: "+ currentDetectMCUPart +
						System.getProperty("line.separator");
			}
			if(!currentDetectPeri.equals("")) {
				DetectInfo = DetectInfo + head + "Detect Peripheral: "+ currentDetectPeri+
						System.getProperty("line.separator");
			}
			if(!currentDetectMode.equals("")) {
				DetectInfo = DetectInfo + head + "Detect Mode: "+ currentDetectMode +
						System.getProperty("line.separator");
			}
			if(!currentDetectCase.equals("")) {
				DetectInfo = DetectInfo + head + "Detect Case: "+ currentDetectCase +
						System.getProperty("line.separator");
			}
			isDetectInfo = false;
		}catch(Throwable e){
			LogConfig.logThrowableWithMessage(DetectInfo,e);
			isDetectInfo = false;
			return "";
		}
		return DetectInfo;
	}
	
	public static void setInfoWithLevel(int level, String key, String value) {
		InfoStruct infoStruct = new InfoStruct(key,value);
		InfoMap.put(infoStruct,level);
	}
	
	/**
	 * A new MCU part clears every level first; Peri resets Mode and Case, and Mode resets Case.
	 */
	public static void setCurrentDetectMCUPart(String currentDetectMCUPart) {
		initialize();
		DataInfo.currentDetectMCUPart = currentDetectMCUPart;
		isDetectInfo = true;
	}
	
	public static void setCurrentDetectPeri(String currentDetectPeri) {
		DataInfo.currentDetectPeri = currentDetectPeri;
		isDetectInfo = true;
		currentDetectMode = "";
		currentDetectCase = "";
	}

	public static void setCurrentDetectMode(String currentDetectMode) {
		DataInfo.currentDetectMode = currentDetectMode;
		isDetectInfo = true;
		currentDetectCase = "";
	}
	
	public static void setCurrentDetectCase(String currentDetectCase) {
		DataInfo.currentDetectCase = currentDetectCase;
		isDetectInfo = true;
	}

	public static void setMessage(String Message) {
		DataInfo.Message = Message;
	}

	public static boolean isDetect(){
		return isDetectInfo;
	}
		
	public static String getMessage() {
		return Message;
	}

	public static void initialize(){
		isDetectInfo = false;
		currentDetectMCUPart = "";
		currentDetectPeri = "";
		currentDetectMode = "";
		currentDetectCase = "";
	}
}
