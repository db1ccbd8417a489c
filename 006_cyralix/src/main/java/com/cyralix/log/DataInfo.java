/*
 * Keeps, in static fields shared by the whole program, what is being tested right now (MCU part,
 * peripheral, mode and case) and the last logged message, and renders the test state as a
 * numbered, indented block for the logs. The setters are meant to be called from the top of the
 * hierarchy down. Setting the MCU part clears everything through initialize, a new peripheral
 * clears mode and case, and a new mode clears the case. Each setter raises the detect flag, which
 * getDetectInfo clears again. LogConfig resets CaseIndex when a test starts.
 */
package com.cyralix.log;

import java.util.LinkedHashMap;

public class DataInfo {
	// 当前测试的内容
	private static String currentDetectMCUPart;
	private static String currentDetectPeri;
	private static String currentDetectMode;
	private static String currentDetectCase;
	private static String Message;
	private static boolean isDetectInfo = false;
	private static boolean isDetectInfoIndex = true;
	/**
	 * Pairs each key/value InfoStruct with its level, in insertion order; in this class only
	 * setInfoWithLevel writes to it.
	 */
	private static LinkedHashMap<InfoStruct, Integer> InfoMap = new LinkedHashMap<InfoStruct, Integer>();
	/**
	 * Threshold shared with LogConfig.logMessageWithLevel, which drops messages whose level is
	 * below it. The default of 0 lets every level through.
	 */
	private static int LOWER_LEVEL = 0;
	private static int User_Oper_Level = 2;
	private static int User_OperInfo_Level = 1;
	private static int Test_Data_Level = 3;
	/**
	 * Width of the last "[n]" prefix. It is cached so the indent string is rebuilt only when the
	 * digit count changes, e.g. "[9]" (3) to "[10]" (4).
	 */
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
	 * Incremented before each block is built, so the first block after a reset shows "[1]".
	 */
	private static int CaseIndex = 0;
	
	public  static void setCaseIndex(int caseIndex)
	{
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
	

	public static String getDetectInfo()
	{
		String DetectInfo = "";
		// Returns without clearing isDetectInfo, so the pending state is kept for a later call
		// once the threshold allows it.
		if (Test_Data_Level < LOWER_LEVEL) return DetectInfo;
		try 
		{
			// Nothing in this class ever assigns false here, so the numbered branch is always
			// taken.
			if (isDetectInfoIndex == true)
			{
				CaseIndex++;
				DetectInfo = "[" + String.valueOf(CaseIndex) + "]";
				int l = DetectInfo.length();
				if (HeadLength != l)
				{
					HeadLength = l;
					// Formatting "" with "%4s" gives four spaces, which lines the following rows
					// up under the text after "[10]".
					head = String.format("%" + HeadLength + "s", "");
				}
			}
			else
			{
				DetectInfo = "    ";
				head = "    ";
			}
			// The fields are null until initialize or a setter has run; the resulting exception is
			// caught below, logged, and turned into an empty result. The MCU line takes no indent
			// because it shares a line with the index.
			if(!currentDetectMCUPart.equals(""))
			{
				//当前测试MCU器件的部件
				DetectInfo += "Detect MCUPart: " + currentDetectMCUPart + System.getProperty("line.separator");
			}		
			if(!currentDetectPeri.equals(""))
			{
				//当前测试的外设
				DetectInfo += head + "Detect Peripheral: " + currentDetectPeri + System.getProperty("line.separator");
			}
			if(!currentDetectMode.equals(""))
			{
				//当前测试的模式
				DetectInfo += head + "Detect Mode: " + currentDetectMode + System.getProperty("line.separator");
			}
			if(!currentDetectCase.equals(""))
			{
				//当前测试的用例
				DetectInfo += head + "Detect Case: " + currentDetectCase + System.getProperty("line.separator");
			}
			// Clearing the flag makes callers that check isDetect first emit the block only once
			// per change of test state.
			isDetectInfo = false;
			return DetectInfo;
		} 
		catch (Throwable e) {
			LogConfig.logThrowableWithMessage(DetectInfo, e);
			isDetectInfo = false;		
			return "";
		}		
	}
	public static void setInfoWithLevel(int level, String key, String value)
	{
		InfoStruct infoStruct = new InfoStruct(key, value);
		DataInfo.InfoMap.put(infoStruct, level);
	}
	public static void setCurrentDetectMCUPart(String currentDetectMCUPart) {
		// Run first so that the peripheral, mode and case of the previous part do not carry over.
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
	public static boolean isDetect() {
		return isDetectInfo;
	}
	public static String getMessage() {
		return Message;
	}
	public static void initialize() {
		isDetectInfo = false;
		currentDetectMCUPart = "";
		currentDetectPeri = "";
		currentDetectMode = "";
		currentDetectCase = "";
	}
}
