/*
 * Holds the shared static peripheral configuration state: the configured peripheral list, the type
 * map and the GPIO pin add/delete lists. It also drives setup, reset and stream persistence of
 * that state together with the general, DMA, MDMA, NVIC and GPIO config utilities. Serialize
 * writes the three base collections and then lets each sub-utility append its own data.
 * DeSerialize reads them back in the same sequence.
 */
package com.cyralix.periconfigview.utils;

import com.cyralix.periconfigview.privilege.PrivilegeInfoExecute;
import com.cyralix.venustool.GlobalPathUtil;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.GD32PinPad;
import com.cyralix.venustool.baseinfo.nvic.NVICVariables;
import com.cyralix.venustool.xmlparse.PeiConfigViewXmlParse;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PerisConfigUtil
{
	/**
	 * DeSerializeV1 replaces this map and the list below with new objects, so references taken
	 * before a load point to stale data.
	 */
	public static Map<String, String> PeriTypeMap = new HashMap<String, String>();
	public static List<String> CofigPeriList = new ArrayList<>();
	public static List<GD32PinPad> AddPinList = new ArrayList<GD32PinPad>();
	public static List<GD32PinPad> DeletePinList = new ArrayList<GD32PinPad>();
	
	public final static int isText = 0;
	public final static int isCheckBox = 1;
	public final static int isComBox = 2;
	
	public final static String IOdevice = "I/O Device";
	public final static String Analog = "Analog";
	public final static String Internal = "Internal";
	public final static String Ticker = "Ticker";
	public final static String General = "General";

	public PerisConfigUtil()
	{
	}
	
	/**
	 * CofigPeriList and PeriTypeMap are left untouched here; only the parsed context, NVIC
	 * contexts, privilege map and the two pin lists are emptied.
	 */
	public static void ClearAllGlobalVars()
	{
		//清空Peri Context解析数据
		GlobalVariables.getInstance().PeriConfigViewObj = null;
		
		//清空NVIC Context列表
		NVICVariables.clearNVICContextList();
		
		//清空驱动特权信息
		PrivilegeInfoExecute.PeriPrivilegeInfos.clear();
		
		//清空GPIO引脚具体配置值
		AddPinList.clear();
		DeletePinList.clear();
	}
	
	/**
	 * The write sequence is a stream contract: every sub-utility reads at the position the
	 * previous one stopped. Reordering any step here without mirroring it in DeSerialize misaligns
	 * all later reads. An IOException is rethrown unchecked.
	 */
	public static void Serialize(ObjectOutputStream out)
	{ 
		try
		{
			//the same order DeSerializeV1 reads
			out.writeObject(CofigPeriList);
			out.writeObject(PeriTypeMap);
			//序列化驱动特权配置信息
			out.writeObject(PrivilegeInfoExecute.PeriPrivilegeInfos);
			
			GeneralPeriConfigUtil.getInstance().Serialize(out);
			
			DMAConfigUtil.Serialize(out);
			
			NVICConfigUtil.getInstance().Serialize(out);
			
			GPIOConfigUtil.Serialize(out);
		} catch (IOException e) 
		{
			throw new UncheckedIOException(e);
		}
	}
	
	/**
	 * Only the version string "1.1" reads the three base collections; any other string skips
	 * straight to the sub-utilities, and a null version throws NullPointerException from the
	 * String switch.
	 */
	public static void DeSerialize(ObjectInputStream ins, String version)
	{
		switch (version)
		{	
			case "1.1":
				DeSerializeV1(ins);
				break;
		}
		//Global模型反序列化
		GeneralPeriConfigUtil.getInstance().DeSerialize(ins, version);
		
		//DMA模型反序列化
		DMAConfigUtil.DeSerialize(ins, version);
		
		//NVIC模型反序列化
		NVICConfigUtil.getInstance().DeSerialize(ins, version);
		
		//GPIO模型反序列化
		GPIOConfigUtil.DeSerialize(ins, version);
	}

	/**
	 * 反序列化1.1版本的外设基础配置信息
	 * @param ins 输入流
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void DeSerializeV1(ObjectInputStream ins) 
	{
		try 
		{
			// The casts are unchecked, so a stream holding other element types only fails later,
			// when elements are used. Read or class errors surface as IllegalStateException.
			CofigPeriList = (List<String>) ins.readObject();
			PeriTypeMap = (Map<String, String>) ins.readObject();
			PrivilegeInfoExecute.PeriPrivilegeInfos = (Map) ins.readObject();
		} catch (ClassNotFoundException | IOException e) 
		{
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * The NVIC context list is built from the freshly parsed object, so the parse must run first.
	 */
	public static void InitAllGlobalVars()
	{
		GlobalPathUtil.GlobalXmlPaths globalXmlPathsObj = GlobalPathUtil.getGlobalXmlPaths();
		//解析Peri Context
		GlobalVariables.getInstance().PeriConfigViewObj = PeiConfigViewXmlParse.parsePeiConfigViewXml(globalXmlPathsObj.PeriConfigXmlPath);
		
		//重建NVIC Context列表
		NVICVariables.rebuildNVICContextList(PeiConfigViewXmlParse.collectNVICContexts(GlobalVariables.getInstance().PeriConfigViewObj));
	}
	
	/**
	 * The sub-utilities are set up in this fixed sequence, with the special peripheral privilege
	 * check running last.
	 */
	public static void InitGeneralandSysPeriCofigInfo()
	{
		//DMA配置初始化
		DMAConfigUtil.DMAXMLInfoParse();
		
		//MDMA配置初始化
		MDMAConfigUtil.MDMAXMLInfoParse();
		
		//NVIC配置初始化
		NVICConfigUtil.getInstance().InitConfigInfo();
		
		//GPIO配置初始化
		GPIOConfigUtil.GPIOXMLInfoParse();
		
		//特殊外设特权check
		GeneralPeriConfigUtil.getInstance().CheckSpecialPeriPrivilege();
	}
	
	public static boolean CheckPeriParaValuesLegality(Map<String, Map<String, String>> periParaInvalidMap)
	{
		//检查外设配置参数值合法性
		return GeneralPeriConfigUtil.getInstance().CheckPeriConfigValuesLegality(periParaInvalidMap);
	}
}
