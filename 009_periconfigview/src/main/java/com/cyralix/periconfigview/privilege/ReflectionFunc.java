/*
 * Helper routines that turn string values from peripheral configuration fields into derived
 * strings and booleans: CRC polynomial checking and encoding, clock and CAN bit-timing arithmetic,
 * RTC alarm-mask and timestamp text, and AND, OR and NOT over "true"/"false" strings. The class
 * holds no state, so its public methods can be called in any order. The four clock calculations
 * return an empty string when any required input is empty. GetCRCPolynomialCode first locates
 * every X with SearchAllIndex and then reads the digits after each one with GetAllNum.
 */
package com.cyralix.periconfigview.privilege;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReflectionFunc {

	/**
	 * Returns the string "true" only if every "+"-separated term is exactly one of X0 to X15, e.g.
	 * "X5+X0" passes while "X16+X0" or "X5 + X0" (spaces kept) gives "false"; Boolean.parseBoolean
	 * reads the result.
	 */
	public String CheckCRCPolynomialInput(String CRCPolynomial)
	{
		String strRet="true";
		
		String strSrc[] = { "X0", "X1", "X2", "X3", "X4", "X5", "X6",
				"X7", "X8", "X9", "X10", "X11", "X12", "X13", "X14", "X15" };

		String strArray[] = CRCPolynomial.split("\\+"); 

		for(int i = 0;i < strArray.length;i++)
		{
			String str = strArray[i];
			if(!Arrays.asList(strSrc).contains(str)){
				strRet = "false";
				break;
			}
		}
		
		return strRet;
	}
	
	/**
	 * 计算多项式的十进制的值
	 * 
	 * @param CRCPolynomial
	 *            多项式式子
	 * @return 十进制结果
	 */
	public String GetCRCPolynomialCode(String CRCPolynomial) {

		String strRet="";
		
		int Sum  = 0;

		// Example "X16+X12+X5+X0": X positions 0,4,8,12 give exponents 16,12,5,0, so the sum is
		// 65536+4096+32+1 = 69665.
		List lstIndex = SearchAllIndex(CRCPolynomial, "X");
		List lstNum = GetAllNum(CRCPolynomial, lstIndex);

		for (int i = 0; i < lstNum.size(); i++) {

			double a = 2.0;
			int b = (int) lstNum.get(i);
			
			// Math.pow returns a double, so the running sum is cast back to int at each step.
			Sum = (int)(Sum + Math.pow(a, b));
		}
		
		strRet = Integer.toString(Sum);

		return strRet;
	}
	
	/**
	 * 乘法
	 * 
	 * @param a
	 *            乘数1
	 * @param b
	 *            乘数2
	 * @return 结果
	 */
	public String Multiply(String a,String b) {
		String result = "";
	    // Non-integer input leaves the result as an empty string; an int product that overflows
	    // wraps around.
	    try {
			int aa = Integer.parseInt(a);
			int bb = Integer.parseInt(b);
			result = String.valueOf(aa * bb);
		} catch (NumberFormatException e) {
			e.printStackTrace(); 
		}
	    return result;
	}
	
	/**
	 * 字符串中查找所有子字符串的索引
	 * @param str 字符串
	 * @param key 子字符串
	 * @return 查找到的索引List
	 */
	private List SearchAllIndex(String str, String key) {
		List lst = new ArrayList();
		
	    int index = str.indexOf(key);
	    while(index!=-1){
	    	lst.add(index);
	        // Searching from index+1 finds every occurrence; no match returns an empty list.
	        index = str.indexOf(key,index+1);
	    }
	    
	    return lst;
	}

	/**
	 * 取出所有的数字
	 * @param str 字符串
	 * @param allIndex 所有X的索引
	 * @return 所有的数字List
	 */
	private List GetAllNum(String str, List allIndex)
	{
		
		List lst = new ArrayList();
		
		for(int i = 0;i<allIndex.size();i++){
			int Pos = (int)allIndex.get(i) + 1;
			int tempPos = Pos;
			int len = 0;
			String strNum = "";
			// Counts the run of decimal digits directly after the X, stopping at a non-digit or
			// the end of the string.
			while(tempPos <= str.length() - 1 && (str.charAt(tempPos)>='0' && str.charAt(tempPos)<='9')){
				tempPos++;
				len++;
			}
			// An X with no digits after it yields an empty substring, and Integer.valueOf then
			// throws NumberFormatException.
			strNum = str.substring(Pos, Pos + len);
			lst.add(Integer.valueOf(strNum).intValue());
		}
		
		return lst;
	}
	
	/**
	 * 计算波特率
	 * @param strPBxClock PBx时钟
	 * @param strPrescaler 预分频器
	 * @return 波特率数值
	 */
	public String GetBaudRate(String strPBxClock,String strPrescaler){
		
		String strRet="";
		
		if(strPBxClock.equals("") || strPrescaler.equals("")){
			return strRet;
		}
		
		// The clock may carry a "MHz" suffix, which must be removed before parsing.
		strPBxClock = strPBxClock.replaceAll("MHz", "");
		
		double douClock = Double.parseDouble(strPBxClock);
		double douPrescaler = Double.parseDouble(strPrescaler);
		
		double BaudRate = douClock / douPrescaler;
		
		// "%6f" sets a minimum width of six and keeps the default six decimals, e.g. "72MHz" and
		// "4" give "18.000000 MBits/s".
		strRet = String.format("%6f", BaudRate);
		
		strRet = strRet + " MBits/s";
		
		return strRet;
	}
	
	/**
	 * 计算时间单元
	 * @param strPCLK1 PCLK1时钟频率
	 * @param strPrescaler 预分频器
	 * @return 时间单元，单位为纳秒
	 */
	public String GetTimeQuantum(String strPCLK1,String strPrescaler){
		
		String strRet = "";
		
		if(strPCLK1.equals("") || strPrescaler.equals("")){
			return strRet;
		}
		
		// The clock is entered in MHz and scaled to Hz; scaling the prescaler by 1e9 makes the
		// quotient come out in nanoseconds, e.g. 36 and 4 give "111.1 ns".
		double PCLK1 = Double.parseDouble(strPCLK1) * 1000000.0d;
		double Prescaler = Double.parseDouble(strPrescaler) * 1000000000.0d;
		
		double TimeQuantum = Prescaler / PCLK1;
		
		strRet = String.format("%.1f", TimeQuantum);
		
		strRet = strRet + " ns";
		
		return strRet;
	}
	
	/**
	 * 传输一个数据位的时间
	 * @param strPCLK1 PCLK1时钟频率
	 * @param strPrescaler 预分频器
	 * @param strBTS1 位时间段1
	 * @param strBTS2 位时间段2
	 * @return 传输一个数据位的时间，单位为纳秒
	 */
	public String GetTimeForOneBit(String strPCLK1,String strPrescaler,String strBTS1,String strBTS2){
		
		String strRet = "";
		
		if(strPCLK1.equals("") || strPrescaler.equals("") || strBTS1.equals("") || strBTS2.equals("")){
			return strRet;
		}
		
		double PCLK1 = Double.parseDouble(strPCLK1) * 1000000.0d;
		double Prescaler = Double.parseDouble(strPrescaler) * 1000000000.0d;
		// Only the first space-separated token is parsed, so a segment such as "13 xxx" counts as
		// 13 quanta.
		double BTS1 = Double.parseDouble(strBTS1.split(" ")[0]);
		double BTS2 = Double.parseDouble(strBTS2.split(" ")[0]);
		
		// One bit is one quantum plus BTS1 and BTS2 quanta, e.g. 36, 4, 13 and 2 give 111.11 × 16
		// = 1777.78 ns.
		double TimeForOneBit = Prescaler / PCLK1 + BTS1 * Prescaler / PCLK1 + BTS2 * Prescaler / PCLK1;
		
		strRet = String.format("%.2f", TimeForOneBit);
		
		strRet = strRet + " ns";
		
		return strRet;
	}
	
	/**
	 * can通讯波特率
	 * @param strPCLK1 PCLK1时钟频率
	 * @param strPrescaler 预分频器
	 * @param strBTS1 位时间段1
	 * @param strBTS2 位时间段2
	 * @return can通讯波特率，单位为bit/s
	 */
	public String GetCanBaudRate(String strPCLK1,String strPrescaler,String strBTS1,String strBTS2){

		String strRet = "";
		
		if(strPCLK1.equals("") || strPrescaler.equals("") || strBTS1.equals("") || strBTS2.equals("")){
			return strRet;
		}
		
		double PCLK1 = Double.parseDouble(strPCLK1) * 1000000.0d;
		double Prescaler = Double.parseDouble(strPrescaler) * 1000000000.0d;
		double BTS1 = Double.parseDouble(strBTS1.split(" ")[0]);
		double BTS2 = Double.parseDouble(strBTS2.split(" ")[0]);
		
		double TimeForOneBit = Prescaler / PCLK1 + BTS1 * Prescaler / PCLK1 + BTS2 * Prescaler / PCLK1;
		// Inverting the bit time in ns and scaling by 1e9 gives bit/s, e.g. 1e9 / 1777.78 ≈
		// 562500, floored and printed with no decimals.
		double CanBaudRate = 1 /TimeForOneBit * 1000000000.0d;
		strRet = String.format("%.0f", Math.floor(CanBaudRate));
		
		strRet = strRet + " bit/s";
		
		return strRet;
	}
	
	/**
	 * 判断字符串中X后的数字是否都在0~15之间
	 * @param strDefaultValue 默认值
	 * @param strInput 字符串
	 * @return 全部合法时返回空字符串，否则返回默认值
	 */
	public String StringJudge(String strDefaultValue,String strInput){
		
		String strRet = "";
		
		// With the plus signs removed, splitting on X leaves one numeric string per term, e.g.
		// "X1+X15" becomes "X1X15" and then "", "1", "15".
		strInput = strInput.replace("+", "");
		
		// Input with no X at all is rejected outright with the default value.
		if(strInput.contains("X")){
			
			String strArray[] = strInput.split("X"); 

			// a leading X leaves an empty first element, which is no term
			for(int i = strInput.startsWith("X") ? 1 : 0;i < strArray.length;i++)
			{
				String str = strArray[i];
				
				int Num = 0;
				
				try {
					Num = Integer.parseInt(str);
				} catch (Exception e) {
					strRet = strDefaultValue;
					break; 
				}
				
				// A term is rejected if it is not an integer or lies outside 0 to 15; the first
				// rejection stops the loop.
				if(Num > 15 || Num < 0){
					strRet = strDefaultValue;
					break; 
				}
				
			}
			
		}
		else
		{
			strRet = strDefaultValue;
		}
	
		return strRet;
	}

	/**
	 * 与条件组合（默认值：true）
	 * @param conditions 条件组合
	 * @return 最后的组合结果
	 */
	public boolean GetConditionsAND(String... conditions){
		
		// With no arguments the result is true; Boolean.parseBoolean is true only for "true" in
		// any letter case and false for null, so any other text counts as false.
		for (String strbl : conditions) 
		{
			if(!Boolean.parseBoolean(strbl))
			{
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * 与条件组合
	 * @return 最后的组合结果
	 */
	public boolean GetConditionsAND(String strbl1,String strbl2){
		
		if(Boolean.parseBoolean(strbl1) && Boolean.parseBoolean(strbl2)){
			return true;
		}
		
		return false;
	}
	
	/**
	 * 与条件组合
	 * @return 最后的组合结果
	 */
	public boolean GetConditionsAND(String strbl1,String strbl2,String strbl3){
		
		if(Boolean.parseBoolean(strbl1) && Boolean.parseBoolean(strbl2) && Boolean.parseBoolean(strbl3)){
			return true;
		}
		
		return false;
	}
	
	/**
	 * 与条件组合
	 * @return 最后的组合结果
	 */
	public boolean GetConditionsAND(String strbl1,String strbl2,String strbl3,String strbl4){
		
		if(Boolean.parseBoolean(strbl1) && Boolean.parseBoolean(strbl2) && Boolean.parseBoolean(strbl3) && Boolean.parseBoolean(strbl4)){
			return true;
		}
		
		return false;
	}
	
	/**
	 *或条件组合
	 * @return 最后的组合结果
	 */
	public boolean GetConditionsOR(String strbl1,String strbl2){
		
		if(Boolean.parseBoolean(strbl1) || Boolean.parseBoolean(strbl2)){
			return true;
		}
		
		return false;
	}
	
	/**
	 *或条件组合
	 * @return 最后的组合结果
	 */
	public boolean GetConditionsOR(String strbl1,String strbl2,String strbl3,String strbl4){
		
		if(Boolean.parseBoolean(strbl1) || Boolean.parseBoolean(strbl2) || Boolean.parseBoolean(strbl3) || Boolean.parseBoolean(strbl4)){
			return true;
		}
		
		return false;
	}
	
	/**
	 *获得条件的相反结果 
	 * @param strbl 条件
	 * @return 相反的结果
	 */
	public boolean GetConditionOpposite(String strbl){
		
		return !Boolean.parseBoolean(strbl);
	}
	
	/**
	 * 闹钟掩码组合
	 */
	public String GetAlarmMaskValue(String Alarm0DateMask,String Alarm0HoursMask,String Alarm0MinutesMask,String Alarm0SecondsMask){
		
		String value = "";
		
		//4个都选中
		if(Alarm0DateMask.equals("Enable") && Alarm0HoursMask.equals("Enable") && Alarm0MinutesMask.equals("Enable") && Alarm0SecondsMask.equals("Enable")){
			value = "HAL_RTC_ALARM_ALL_MASK";
		}
		//4个都没选中
		else if(Alarm0DateMask.equals("Disable") && Alarm0HoursMask.equals("Disable") && Alarm0MinutesMask.equals("Disable") && Alarm0SecondsMask.equals("Disable")){
			value = "HAL_RTC_ALARM_NONE_MASK";
		}
		else
		{
			// Fields that are not "Enable" are left out, so a mix with no "Enable" at all yields
			// an empty string.
			if(Alarm0DateMask.equals("Enable")){
				value = value + "HAL_RTC_ALARM_DATE_MASK | ";
			}
			
			if(Alarm0HoursMask.equals("Enable")){
				value = value + "HAL_RTC_ALARM_HOUR_MASK | ";
			}
			
			if(Alarm0MinutesMask.equals("Enable")){
				value = value + "HAL_RTC_ALARM_MINUTE_MASK | ";
			}
			
			if(Alarm0SecondsMask.equals("Enable")){
				value = value + "HAL_RTC_ALARM_SECOND_MASK | ";
			}
			
		}
		
		// Cuts everything after the last letter, removing the trailing " | ", e.g. Date and
		// Minutes enabled give "HAL_RTC_ALARM_DATE_MASK | HAL_RTC_ALARM_MINUTE_MASK".
		for(int i=value.length() - 1;i>=0;i--){
			char v = value.charAt(i);
			if((v >= 'a' && v <= 'z') || (v >= 'A' && v <= 'Z')){
				value = value.substring(0, i+1);
				break;
			}
		}
		
		return value;
	}
	
	/**
	 * Builds a Unix timestamp in seconds from a year counted from 2000, an HAL_RTC_ month name and
	 * numeric day and time strings that are taken as UTC+8.
	 */
	public String TimeRegulate(String strY,String strM,String strD,String strHH,String strMM,String strSS){

		String value = "";
		
		int month = 0;
		
		
		List<String> monthlist = Arrays.asList("HAL_RTC_JAN", "HAL_RTC_FEB", "HAL_RTC_MAR", "HAL_RTC_APR", "HAL_RTC_MAY", "HAL_RTC_JUN", "HAL_RTC_JUL", "HAL_RTC_AUG", "HAL_RTC_SEP", "HAL_RTC_OCT", "HAL_RTC_NOV", "HAL_RTC_DEC");
		
		for(int i = 0; i < monthlist.size(); i++){
			// Maps the month name to 1 to 12; an unknown name leaves month at 0, which selects the
			// fixed fallback timestamp.
			if(monthlist.get(i).compareTo(strM)==0){
				month = i + 1;
				break;
			}
		}
		
		// These parses run even when the month is unknown, so any non-numeric field throws
		// NumberFormatException.
		int year = Integer.parseInt(strY);
		int date = Integer.parseInt(strD);
		int hour = Integer.parseInt(strHH);
		int minute = Integer.parseInt(strMM);
		int second = Integer.parseInt(strSS);

		
		long unix_TimeStamp = 0;

		int Day_Count[][] = { { 0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334 },
				{ 0, 31, 60, 91, 121, 152, 182, 213, 244, 274, 305, 335 } };

		if (month > 0) {
			// 1970-01-01 到 2000-01-01 的天数
			unix_TimeStamp = 10957;
			// The year is added as an offset from 2000; (year + 3) / 4 counts the leap days of the
			// years before it, e.g. year 1 adds 365 + 1 for 2000.
			unix_TimeStamp = unix_TimeStamp + year * 365 + (year + 3) / 4;
			unix_TimeStamp = unix_TimeStamp + Day_Count[0][month - 1];

			// The first row of Day_Count holds days before each month in a common year, so one day
			// is added after February of a leap year.
			if (year % 4 == 0 && (month > 2)) // 闰年且在二月之后
			{
				unix_TimeStamp = unix_TimeStamp + 1;
			}
			// Example: year 1, HAL_RTC_MAR, day 1, 00:00:00 gives 10957 + 366 + 59 = 11382 days,
			// then (11382 × 24 − 8) × 3600 = 983376000.
			unix_TimeStamp = unix_TimeStamp + (date - 1);
			unix_TimeStamp = unix_TimeStamp * 24;
			// 北京时间 UTC+8
			unix_TimeStamp = unix_TimeStamp + hour - 8;
			unix_TimeStamp = unix_TimeStamp * 3600;
			unix_TimeStamp = unix_TimeStamp + minute * 60 + second;
		} else {
			unix_TimeStamp = 1514779200;
		}

		value = String.valueOf(unix_TimeStamp);
		
		return value;
	}
}
