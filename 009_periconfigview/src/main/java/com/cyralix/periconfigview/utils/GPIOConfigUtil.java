/*
 * Keeps the GPIO configuration table, peripheral name to pin name to one row of column values held
 * in GPIOInfoUtil.GPIOConfigInfoMap, and tracks which values the user changed from the defaults.
 * UpdatePeriConfigInfo applies the pins queued in PerisConfigUtil's add and delete lists, and
 * GetTableRowData builds each new row from the XML rules in GPIOXMLRegularMap while recording the
 * pin's defaults and combo box choices. Project state is saved either as Java objects or as dotted
 * key=value text. For text, DeSerialize(String,int) only splits the input into sections, and
 * LoadAllGlobalVars then decodes them into rows and reconciles CodeLocation so all peripherals
 * sharing a pin agree. All state is static and shared, so the XML must be parsed before rows are
 * built, and the Clear methods reset it.
 */
package com.cyralix.periconfigview.utils;

import com.cyralix.conflict.ConflictCheck;
import com.cyralix.conflict.baseinfo.ConflictGroupInfo;
import com.cyralix.logging.ide.LogManager;
import com.cyralix.periconfigview.baseinfo.systemperi.GPIOConfigCtrlStruct;
import com.cyralix.periconfigview.baseinfo.systemperi.GPIOConfigInfo;
import com.cyralix.periconfigview.baseinfo.systemperi.GPIORulesStruct;
import com.cyralix.periconfigview.xmlparse.GPIOConfigXMLParse;
import com.cyralix.periconfigview.xmlparse.PeriConfigXMLParse;
import com.cyralix.venustool.GdcMismatchRecorder;
import com.cyralix.venustool.GlobalPathUtil;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.GD32PinPad;
import com.cyralix.venustool.baseinfo.PeriAssignment;
import com.cyralix.venustool.gpio.GPIOInfoUtil;
import com.cyralix.venustool.gpio.GPIOVariables;
import com.cyralix.venustool.gpio.PinCodeLocation;
import com.cyralix.venustool.gpio.PinCodeLocationProvider;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.function.BiPredicate;

public class GPIOConfigUtil {

	public static final String PERI_GPIO = "GPIO";
	/**
	 * Rules per configuration item, keyed by item name such as GPIOMode, PullUpDown or MaxSpeed;
	 * an empty map means the GPIO XML has not been parsed yet, and UpdatePeriConfigInfo parses it
	 * on demand.
	 */
	public static Map<String, GPIOConfigInfo> GPIOXMLRegularMap = new HashMap<String, GPIOConfigInfo>();
	public static Map<String,String> GPIOXMLCodeDefineMap = new HashMap<String, String>();
	/**
	 * Copy of the main table made by GlobalVariables.cloneFrom at the end of every
	 * UpdatePeriConfigInfo; it is written and read with the main table and padded with it when
	 * columns are added.
	 */
	public static Map<String,Map<String,Vector<String>>> GPIORestoreConfigInfoMap = new HashMap<String,Map<String,Vector<String>>>();
	/**
	 * Working table: when it holds a peripheral and pin, row lookups use it before the main table,
	 * and updatePinUserConfig and UnifyPinChange edit its rows.
	 */
	public static Map<String,Map<String,Vector<String>>> GPIOConfigInfoMapTemp = new HashMap<String,Map<String,Vector<String>>>();
	/**
	 * Filled only when the MCU object reports remap support.
	 */
	public static Map<String, List<String>> GPIOXMLRemapMap = new HashMap<String, List<String>>();
	/**
	 * Chosen code location per pin name; cachePinAssignment never stores an empty or N/A value, so
	 * a present entry is always a real location.
	 */
	private static Map<String, String> pinCodeLocationCache = new HashMap<String, String>();

    /**
     * Controls parsed from the GPIO UI XML; an empty list makes GPIOXMLInfoParse parse that file
     * again.
     */
    public static List<GPIOConfigCtrlStruct> lstConfigControls = new ArrayList<GPIOConfigCtrlStruct>();
	
    /**
     * Per pin, configuration item to the choices offered in its combo box; an empty list means the
     * item has no choices, as happens for N/A values.
     */
    public static Map<String,Map<String,List<String>>> PinComboBoxItemsMap = new HashMap<String,Map<String,List<String>>>();

    //mStrName mStrValue
    public static Map<String,Map<String,Map<String,String>>> mapPinUserConfig = new  HashMap<String,Map<String,Map<String,String>>>();
    /**
     * Edited by updatePinUserConfig: a pin stays here only while at least one of its items differs
     * from its default, and each such pin also carries ModifyFlag "TRUE".
     */
    public static Map<String,Map<String,Map<String,String>>> mapPinUserConfigTemp = new  HashMap<String,Map<String,Map<String,String>>>();
    /**
     * Defaults per pin recorded by GetTableRowData; keyed by pin only, so a pin used by several
     * peripherals keeps the defaults of the row built last.
     */
    private static Map<String, Map<String, String>> pinConfigObjDefault = new HashMap<String, Map<String,String>>();
    
    /**
     * With the two names below this forms the text keys, for example
     * GPIOCONFIG.CONFIGINFO.GPIO.PA0.UserLabel=LED and the GPIOCONFIG.MULTICORE section.
     */
    public static final String STR_SERIALIZE = "GPIOCONFIG";
    public static final String SERIALIZE_INFO = "CONFIGINFO";
    public static final String SERIALIZE_CORE = "MULTICORE";
    
    /**
     * Sections found under the MULTICORE prefix by DeSerializeV1(String);
     * pinMultiCoreInfoMigrationV1 consumes and clears them.
     */
    static Map<String, Map<String, String>> mapMultiCore = new HashMap<String, Map<String, String>>();
    /**
     * Sections found under the CONFIGINFO prefix, keyed by the full dotted section name;
     * pinConfigInfoDecodingV1 consumes and clears them.
     */
    static Map<String, Map<String, String>> mapDecodingInfo = new HashMap<String, Map<String, String>>();
	
	/**
	 * Applies queued pin changes to the table: removals first, then additions, then a fresh
	 * restore copy. If the rules are still empty after parsing, it returns before touching the
	 * queues, so the changes stay pending for a later call.
	 */
	public static void UpdatePeriConfigInfo(){
		if(GPIOXMLRegularMap.size() <= 0){
			GPIOXMLInfoParse();
			if(GPIOXMLRegularMap.size() <= 0){
				return;
			}
		}
		
        // A pin in both lists is removed and then rebuilt, so its row and defaults are created
        // fresh from the rules.
        for(GD32PinPad PinPad : PerisConfigUtil.DeletePinList)
        {
        	    	
        	String strModuleName = "";
    	
        	// The module key must match the one chosen for added pins below, or a removal would
        	// look in the wrong peripheral and leave the row behind. Used type 1 and EXTI or IFRP
        	// signals go under GPIO; anything else goes under its peripheral name in upper case.
        	if(PinPad.getPinUsedType() == 1 || PinPad.getPinUsedFunctionStr().contains("EXTI") || PinPad.getPinUsedFunctionStr().contains("IFRP")) {
        		strModuleName = PERI_GPIO;  		
            }else {
            	strModuleName = PinPad.getPinUsedPeri().toUpperCase();
            }
        	
        	if(GPIOInfoUtil.GPIOConfigInfoMap.containsKey(strModuleName))
        	{
        		Map<String,Vector<String>> TableData = GPIOInfoUtil.GPIOConfigInfoMap.get(strModuleName);
				String strPinName = PinPad.getPinName();
				if(TableData.containsKey(strPinName)){
					TableData.remove(strPinName);
				}
				
				// Peripherals whose last pin is removed are dropped, so later code can treat every
				// peripheral key as having at least one pin.
				if(TableData.size() <= 0){
					GPIOInfoUtil.GPIOConfigInfoMap.remove(strModuleName);
				}
        	}
        	        	
        	// Both user configuration maps are cleaned as well, so a deleted pin's changes are
        	// neither serialized nor restored when the pin comes back.
        	if(mapPinUserConfig.containsKey(strModuleName)){
        		Map<String, Map<String, String>> mapConfig = mapPinUserConfig.get(strModuleName);
        		String strPinName = PinPad.getPinName();
        		
        		if(mapConfig.containsKey(strPinName)){
        			mapConfig.remove(strPinName);
        		}
        		
        		if(mapConfig.size() <= 0){
        			mapPinUserConfig.remove(strModuleName);
        		}
        	}
        	
        	if(mapPinUserConfigTemp.containsKey(strModuleName)){
        		Map<String, Map<String, String>> mapConfig = mapPinUserConfigTemp.get(strModuleName);
        		String strPinName = PinPad.getPinName();
 
        		if(mapConfig.containsKey(strPinName)){
        			mapConfig.remove(strPinName);
        		}
        		
        		if(mapConfig.size() <= 0){
        			mapPinUserConfigTemp.remove(strModuleName);
        		}
        	}
        	
        }
        
        for(GD32PinPad PinPad : PerisConfigUtil.AddPinList)
        {
        	
        	// Loads the no-code lists once, and only while all three are empty.
        	if(GPIOVariables.GPIONoCodeSignal.size() == 0 && GPIOVariables.GPIONoCodePin.size() == 0
        			&&GPIOVariables.GPIOSharePin.size() == 0){
        		GPIOVariables.GetGPIONoCodeInfo();
        	}
        	
        	String strPinName = PinPad.getPinName();
        	String strSignal = PinPad.getPinUsedFunctionStr();
        	
        	// Pins whose signal or pin name is in a no-code list get no row at all.
        	if(GPIOVariables.GPIONoCodeSignal.contains(strSignal) || GPIOVariables.GPIONoCodePin.contains(strPinName)) {
        		continue;
        	}
        	
        	String strModuleName = "";
        	
        	if(PinPad.getPinUsedType() == 1 || PinPad.getPinUsedFunctionStr().contains("EXTI") || PinPad.getPinUsedFunctionStr().contains("IFRP")) {
        		strModuleName = PERI_GPIO;  		
            }else {
            	strModuleName = PinPad.getPinUsedPeri().toUpperCase();
            }
        	
        	if(GPIOInfoUtil.GPIOConfigInfoMap.containsKey(strModuleName))
        	{
        		// Besides returning the row, GetTableRowData records this pin's defaults and combo
        		// items. An existing row for the pin is replaced, so earlier values in it are
        		// lost.
        		Vector<String> RowData = GetTableRowData(PinPad, strModuleName);
        		
        		Map<String,Vector<String>> TableData = GPIOInfoUtil.GPIOConfigInfoMap.get(strModuleName);
				TableData.put(strPinName, RowData);
        		                
            }else
            {
            	Map<String,Vector<String>> TableData = new HashMap<String,Vector<String>>();
            	Vector<String> RowData = GetTableRowData(PinPad, strModuleName);
				TableData.put(strPinName, RowData);
            	
            	GPIOInfoUtil.GPIOConfigInfoMap.put(strModuleName, TableData);
            }
        	
        }
        
        // Emptying the queues keeps the next call from applying the same changes again.
        PerisConfigUtil.AddPinList.clear();
        PerisConfigUtil.DeletePinList.clear();


        // The restore copy is taken only after all changes, so it matches the table as it now
        // stands.
        GPIORestoreConfigInfoMap = (Map<String, Map<String, Vector<String>>>) GlobalVariables.getInstance().cloneFrom(GPIOInfoUtil.GPIOConfigInfoMap);
        
	}

	  /**
	   * Parses the three GPIO XML files named by GlobalPathUtil. The UI and rules files are parsed
	   * only while their targets are empty, so repeated calls cost little; the remap file is
	   * parsed on every call while the MCU reports remap.
	   */
	  public static void GPIOXMLInfoParse(){

		  GlobalPathUtil.SysPeriXmlPaths sysPeriXmlPathsObj =  GlobalPathUtil.getSysPeriXmlPaths();
		  String GPIOUIXmlPath = sysPeriXmlPathsObj.GPIOConfigUIXmlPath;
		  String GPIOXmlPath = sysPeriXmlPathsObj.GPIOConfigXmlPath;
		  String remapXmlPath = sysPeriXmlPathsObj.GPIORemapXmlPath;		
	    	
	        if(lstConfigControls.size() <= 0){
	        	GPIOConfigXMLParse.parseGPIOUIXML(GPIOUIXmlPath);       	
	        }
	        
	        if(GPIOXMLRegularMap.size() <= 0){
	        	GPIOConfigXMLParse.parseGPIOXML(GPIOXmlPath, GPIOXMLRegularMap);       	
	        }
	        
	        if(GlobalVariables.getInstance().getGd32mcuObj().getisRemap()) {
	        	PeriConfigXMLParse.parseGPIORemapXML(remapXmlPath, GPIOXMLRemapMap);
	        }
	   }

	  /**
	   * Resets per-project data: table rows, user changes, defaults, cache and pending decode
	   * sections. Parsed XML rules, combo items, the column index and the UI controls are kept, so
	   * new rows can be built without parsing again.
	   */
	  public static void ClearUserConfigVars(){
		  
	        GPIOInfoUtil.GPIOConfigInfoMap.clear();
			GPIORestoreConfigInfoMap.clear();
			GPIOConfigInfoMapTemp.clear();
			
	        mapPinUserConfig.clear();
	        mapPinUserConfigTemp.clear();
	        pinCodeLocationCache.clear();
	        pinConfigObjDefault.clear();
	        mapDecodingInfo.clear();
	        mapMultiCore.clear();
	 }

	 /**
	  * Also drops the parsed rules, combo items, column index and UI controls, so the next
	  * InitAllGlobalVars or UpdatePeriConfigInfo parses the XML again.
	  */
	 public static void ClearAllGlobalVars(){
		        
		    	GPIOInfoUtil.clearCache();
		    	
				GPIORestoreConfigInfoMap.clear();
				GPIOConfigInfoMapTemp.clear();
				
				GPIOXMLRegularMap.clear();
				GPIOXMLCodeDefineMap.clear();
				
				PinComboBoxItemsMap.clear();
		    	
				mapPinUserConfig.clear();
				mapPinUserConfigTemp.clear(); 
				pinCodeLocationCache.clear();
		    	
				GPIOInfoUtil.mapGPIOConfigObjsIndex.clear();
			    lstConfigControls.clear();
			    
			    pinConfigObjDefault.clear();
		        mapDecodingInfo.clear();
		        mapMultiCore.clear();
		 }

	 public static void InitAllGlobalVars(){
		   	GPIOXMLInfoParse();
	 }

	 /**
	  * Must run after DeSerialize(String,int) has filled the decode sections and after rows exist.
	  * Item values are decoded first, older MULTICORE data then becomes CodeLocation values, and
	  * reconciliation runs last so migrated values are arbitrated too.
	  */
	 public static void LoadAllGlobalVars(){
	        pinConfigInfoDecodingV1();
	        pinMultiCoreInfoMigrationV1();
	        reconcilePinAssignments();
	 }

	 /**
	  * Five objects are written in a fixed order that DeSerializeV1(ObjectInputStream) reads back
	  * in the same order, so a change to one method needs the same change in the other.
	  * IOException is rethrown unchecked.
	  */
	 public static void Serialize(ObjectOutputStream out){
		   try {
			    
			    out.writeObject(GPIOInfoUtil.GPIOConfigInfoMap);
			    out.writeObject(GPIORestoreConfigInfoMap);
				out.writeObject(GPIOXMLRegularMap);
				out.writeObject(GPIOXMLCodeDefineMap);
				out.writeObject(PinComboBoxItemsMap);
			} catch (IOException e) {
				 throw new UncheckedIOException(e);
			}
	 }

	 /**
	  * Only "1.1" is handled; any other version leaves the current state unchanged.
	  */
	 public static void DeSerialize(ObjectInputStream ins,String version){
	    	switch (version) {
	           case "1.1":
	               DeSerializeV1(ins);
	               break;
	  		}
	 }

	 /**
	  * After reading, rows are padded to the current column count, user changes are rebuilt by
	  * comparing rows with recorded defaults, and code locations are reconciled. Read or class
	  * errors become IllegalStateException.
	  */
	 private static void DeSerializeV1(ObjectInputStream ins){
		    try {
		        GPIOInfoUtil.GPIOConfigInfoMap =(Map<String,Map<String,Vector<String>>>)ins.readObject();
			    GPIORestoreConfigInfoMap = (Map<String,Map<String,Vector<String>>>)ins.readObject();
				GPIOXMLRegularMap = (Map<String, GPIOConfigInfo>) ins.readObject();
				GPIOXMLCodeDefineMap = (Map<String,String>)ins.readObject();
				PinComboBoxItemsMap = (Map<String,Map<String,List<String>>>)ins.readObject();
				
				padRowDataToCurrentColumns();
			    ConfigInfo2UserConfig();
                reconcilePinAssignments();
			} catch (ClassNotFoundException | IOException e) {
				throw new IllegalStateException(e);
			}
	}

    /**
     * Text form of the user changes; see pinConfigInfoEncodingV1.
     */
    public static String Serialize(){

        String out="";
        out +=pinConfigInfoEncodingV1();

        return out;

    }

    /**
     * Only version 1 is handled; others are ignored.
     */
    public static void DeSerialize(String ins,int version){
        switch (version) {
            case 1: DeSerializeV1(ins);
                break;
        }
    }
    /**
     * Only splits the text into sections by prefix and replaces both decode maps; nothing reaches
     * the table until LoadAllGlobalVars runs.
     */
    private static void DeSerializeV1(String input){
    	
    	mapMultiCore = GlobalVariables.getInstance().serializeStrClassification(
    			input, String.join(".", STR_SERIALIZE, SERIALIZE_CORE));
    	mapDecodingInfo = GlobalVariables.getInstance().serializeStrClassification(
    			input, String.join(".", STR_SERIALIZE, SERIALIZE_INFO));
    }

    /**
     * Checks saved text against the current rules and pins without writing rows or user changes,
     * and reports each problem to the GdcMismatchRecorder before moving to the next entry. The XML
     * is parsed first because the column index and value lists come from it.
     */
    public static void dryRunCheck(String input, int version) {
        if (version != 1) return;

        GPIOXMLInfoParse();

        GdcMismatchRecorder recorder = GlobalVariables.getInstance().getGdcMismatchRecorder();
        String prefix = String.join(".", STR_SERIALIZE, SERIALIZE_INFO);
        Map<String, Map<String, String>> decodingInfo =
                GlobalVariables.getInstance().serializeStrClassification(input, prefix);
        int colCount = GPIOInfoUtil.mapGPIOConfigObjsIndex.size();

        for (Map.Entry<String, Map<String, String>> entry : decodingInfo.entrySet()) {
            // A section such as GPIOCONFIG.CONFIGINFO.GPIO.PA0 becomes GPIO.PA0 and splits into
            // [GPIO, PA0]; a key with fewer or more dotted parts is rejected. The encoder replaces
            // dots inside names, so a valid key always has exactly two parts.
            String strPeriNoPrefix = entry.getKey().replace(prefix + ".", "");
            List<String> lstPeriAndPin = new ArrayList<String>(Arrays.asList(strPeriNoPrefix.split("\\.")));
            if (lstPeriAndPin.size() != 2) {
                recorder.record("GPIOConfig", strPeriNoPrefix, "invalid GPIO key format");
                continue;
            }
            String strPeriOnly = lstPeriAndPin.get(0);
            String strPinOnly = lstPeriAndPin.get(1);
            // GPIO is always accepted; any other peripheral must be a module of the MCU object, so
            // with no MCU object only GPIO passes.
            boolean validPeri = PERI_GPIO.equals(strPeriOnly)
                    || (GlobalVariables.getInstance().getMCUObj() != null
                        && GlobalVariables.getInstance().getMCUObj().getModules().containsKey(strPeriOnly));
            if (!validPeri) {
                recorder.record("GPIOConfig", strPeriOnly, "GPIO peripheral not found");
                continue;
            }
            // Without a pin object every pin counts as not found.
            int pinIndex = GlobalVariables.getInstance().getGd32mcuObj() == null ? -1
                    : GlobalVariables.getInstance().getGd32mcuObj().GetPinIndexByPinName(strPinOnly);
            if (pinIndex < 0) {
                recorder.record("GPIOConfig", strPeriOnly + "." + strPinOnly, "GPIO pin not found");
                continue;
            }
            for (String strConfigObj : entry.getValue().keySet()) {
                int index = GPIOInfoUtil.getConfigColIndex(strConfigObj);
                // Negative indexes and indexes beyond the current column count both count as
                // unknown items.
                if (index < 0 || index >= colCount) {
                    recorder.record("GPIOConfig", strPeriOnly + "." + strPinOnly + "." + strConfigObj, "GPIO config item not found");
                    continue;
                }
                GPIOConfigInfo configInfo = GPIOXMLRegularMap.get(strConfigObj);
                // Values are checked only for items whose rule has a non-empty source list, the
                // same rule isValidConfigObjValue applies when loading.
                if (configInfo != null && !configInfo.getSource().isEmpty()) {
                    String strValue = entry.getValue().get(strConfigObj);
                    if (!configInfo.getSource().contains(strValue)) {
                        recorder.record("GPIOConfig", strPeriOnly + "." + strPinOnly + "." + strConfigObj, "GPIO config value not valid: " + strValue);
                    }
                }
            }
        }
    }

    private static String pinConfigInfoEncodingV1(){
        String out= "";
        for (String strPeri : mapPinUserConfig.keySet()) {
            Map<String, Map<String, String>> mapPinInfo = mapPinUserConfig.get(strPeri);
            for (String strPinName : mapPinInfo.keySet()) {
                Map<String, String> mapConfigInfo = mapPinInfo.get(strPinName);
                for (String strConfigObj : mapConfigInfo.keySet()) {
                    String strVal = mapConfigInfo.get(strConfigObj);
                    strPeri = strPeri.replaceAll("\\.", "@2E@");
                    strPinName = strPinName.replaceAll("\\.", "@2E@");
                    strConfigObj = strConfigObj.replaceAll("\\.", "@2E@");
                    // GPIOCONFIG.CONFIGINFO.Peri.PinName.ConfigObj=Value
                    String str = String.join(".", STR_SERIALIZE, SERIALIZE_INFO, strPeri, strPinName, strConfigObj) + "=" + strVal + System.getProperty("line.separator");
                    out += str;
                }
            }
        }
       return out;
    }

    /**
     * For every section, the prefix is stripped to leave peripheral.pin, and each item that passes
     * isValidConfigObjValue is written both into the matching row and into mapPinUserConfig. Bad
     * keys and rejected values are logged and dropped.
     */
    private static void pinConfigInfoDecodingV1(){

    	for(String strPeri: mapDecodingInfo.keySet()) {
    		
        	Map<String,String> mapConfigInfo = mapDecodingInfo.get(strPeri); 	
        	for (String strConfigObj : mapConfigInfo.keySet()) {
        		String strVal= mapConfigInfo.get(strConfigObj);
                String strPeriNoPrefix = strPeri.replace(String.join(".", STR_SERIALIZE, SERIALIZE_INFO, ""), "");
                
                List<String> lstPeriAndPin = new ArrayList<String>(Arrays.asList(strPeriNoPrefix.split("\\.")));
                if(lstPeriAndPin.size() == 2) {
    	            String strPeriOnly = lstPeriAndPin.get(0);
    	            String strPinOnly = lstPeriAndPin.get(1);
    	            if(isValidConfigObjValue(strConfigObj, strVal)){
    	            	updateGPIOConfigInfoMap(strPeriOnly, strPinOnly, strConfigObj, strVal);
    	                addSerialPinUserConfig(strPeriOnly, strPinOnly, strConfigObj, strVal);	
    	            } else {
    	            	LogManager.getInstance().error( "<GPIOConfigContent>", 
    	            			"The value of config item is invalid and has been discarded. Serialize Error"
    	                		+ " Peri: " + strPeriOnly + ", Pin: " + strPinOnly
    	                		+ ", ConfigObj: " + strConfigObj + ", Val: " + strVal + ".");
    	        	}
                } else {
                	LogManager.getInstance().error( "<GPIOConfigContent>", 
                			"The format of the GPIO pin information is incorrect, the gdc file "
                			+ "may have been manually modified. Serialize Error: " + strPeriNoPrefix);
                }
                
            }
       	
       }
    	
      // Clearing the sections keeps a second LoadAllGlobalVars from applying the same values
      // again.
      mapDecodingInfo.clear();
    }

    /**
     * Unknown items and items with an empty source list accept any value; otherwise the value must
     * be in the list, so with source [High, Low] "Low" passes and "Mid" fails.
     */
    private static boolean isValidConfigObjValue(String strConfigObj, String strVal) {
    	
    	GPIOConfigInfo configInfo = GPIOXMLRegularMap.get(strConfigObj);
         if(configInfo != null && !configInfo.getSource().isEmpty()) {
         	if(!configInfo.getSource().contains(strVal)) {
         		return false;
         	}
         }
         
        return true;
    }

    /**
     * Older files store one core per pin name in a MULTICORE section. Each such value becomes the
     * CodeLocation of every peripheral row holding that pin; pins that no longer have a row are
     * logged and skipped, and the section is cleared afterwards.
     */
    private static void pinMultiCoreInfoMigrationV1() {
    	if(mapMultiCore.isEmpty()) {
    		return;
    	}
    	
    	Map<String, String> mapCoreInfo = mapMultiCore.get(String.join(".", STR_SERIALIZE, SERIALIZE_CORE));
    	if(mapCoreInfo != null) {
    		for (String strPinName : mapCoreInfo.keySet()) {
    			String strCore= mapCoreInfo.get(strPinName);
    			List<String> lstPeri = getPerisContainsPin(strPinName);
    	
    			if(lstPeri.isEmpty()) {
    				LogManager.getInstance().error("<GPIOConfigContent>",
    						"The pin " + strPinName + " of the obsolete " + SERIALIZE_CORE 
    						+ " section does not exist in the current project, the migration of"
    						+ " core " + strCore + " is skipped.");
    				continue;
    			}
    			
    			for(String strPeri : lstPeri) {
    				updateGPIOConfigInfoMap(strPeri, strPinName, "CodeLocation", strCore);
    				addSerialPinUserConfig(strPeri, strPinName, "CodeLocation", strCore);
    			}
    			
    		}
    	}
    	
    	mapMultiCore.clear();
    }

    /**
     * Value given to a column added by padding: CodeLocation gets the general default from
     * getCodeLocation(null), and every other column gets "".
     */
    private static String getColumnPaddingValue(String strConfigObj) {
        if("CodeLocation".equals(strConfigObj)) {
            return getCodeLocation(null);
        }

        return "";
    }
    
    /**
     * Makes every peripheral row of a pin carry the same CodeLocation value. The cache is cleared
     * first so it is rebuilt from the rows; without a CodeLocation column nothing else happens.
     * Per pin, a location derived from peripheral assignments wins, otherwise the stored values
     * are arbitrated. Rows that differ are rewritten and the change is also recorded in
     * mapPinUserConfig so it is saved.
     */
    public static void reconcilePinAssignments() {
        pinCodeLocationCache.clear();
        
        int index = GPIOInfoUtil.getConfigColIndex("CodeLocation");
        if(index < 0) {
        	return;
        }
        
        List<String> lstVisible = PinCodeLocationProvider.getVisibleCodeLocations();
        
        // Collecting pins into a set means a pin shared by several peripherals is reconciled once.
        Set<String> lstPinName = new LinkedHashSet<String>();
        for(Map<String, Vector<String>> mapPinConfig : GPIOInfoUtil.GPIOConfigInfoMap.values()) {
        	lstPinName.addAll(mapPinConfig.keySet());
        }
        
        for(String strPinName : lstPinName) {
        	String strDerived = derivePinAssignment(strPinName);
        	boolean bDerived = strDerived != null;
        	String strArbitrated = bDerived ? strDerived : arbitrateAssignment(strPinName, index);
        	// No derived and no stored value: the pin is left alone and gets no cache entry.
        	if(strArbitrated == null) {
        		continue;
        	}
        	
        	// A location that is no longer offered is replaced by the first visible one; with
        	// visible [A, B] and a stored C, the result is A. An empty visible list skips this
        	// check.
        	if(!lstVisible.isEmpty() && !lstVisible.contains(strArbitrated)) {
        		LogManager.getInstance().error("<GPIOConfigContent>",
        				"The code location " + strArbitrated + " of pin " + strPinName
        				+ " is no longer available, " + lstVisible.get(0) + " is used instead.");
        		strArbitrated = lstVisible.get(0);
        	}
        	
        	for(String strPeri : getPerisContainsPin(strPinName)) {
        		Vector<String> RowData = GPIOInfoUtil.GPIOConfigInfoMap.get(strPeri).get(strPinName);
        		// Rows too short to hold the column are skipped here and in arbitrateAssignment.
        		if(RowData.size() <= index) {
        			continue;
        		}
        		
        		if(!strArbitrated.equals(RowData.get(index))) {
        			RowData.setElementAt(strArbitrated, index);
        			addSerialPinUserConfig(strPeri, strPinName, "CodeLocation", strArbitrated);
        		}
        	}
        	
        	cachePinAssignment(strPinName, strArbitrated);
        	syncCodeLocationItems(strPinName, bDerived, strArbitrated, lstVisible);
        }
    }

    /**
     * Refreshes the CodeLocation choices for a pin when more than one location is visible. A
     * derived location is fixed by the peripheral, so it becomes the only choice; otherwise every
     * visible location is offered. Pins without combo items are skipped.
     */
    private static void syncCodeLocationItems(String strPinName, boolean bDerived,
    		String strArbitrated, List<String> lstVisible) {
    	
    	if(lstVisible.size() <= 1) {
    		return;
    	}
    	
    	Map<String, List<String>> mapItems = PinComboBoxItemsMap.get(strPinName);
    	if(mapItems == null) {
    		return;
    	}
    	
    	List<String> lstItems = new ArrayList<String>();
    	if(bDerived) {
    		lstItems.add(strArbitrated);
    	} else {
    		lstItems.addAll(lstVisible);
    	}
    	
    	mapItems.put("CodeLocation", lstItems);
    }

    /**
     * With at most one visible location nothing is derived and the caller arbitrates. Otherwise
     * the pin's non-GPIO peripherals are read in sorted order and the first assigned location
     * wins; a later peripheral with a different location is only logged. Example: SPI0 with A and
     * USART1 with B gives A plus an error.
     */
    private static String derivePinAssignment(String strPinName) {
    	if(PinCodeLocationProvider.getVisibleCodeLocations().size() <= 1) {
    		return null;
    	}
    	
    	String strDerived = null;
    	String strConflictPeri = null;
    	
    	for(String strPeri : getPerisContainsPin(strPinName)) {
    		if(PERI_GPIO.equals(strPeri)) {
    			continue;
    		}
    		
    		String strLocation = derivePeriCodeLocation(strPeri);
    		if(strLocation == null) {
    			continue;
    		}
    		
    		if(strDerived == null) {
    			strDerived = strLocation;
    			strConflictPeri = strPeri;
    		} else if(!strDerived.equals(strLocation)) {
    			LogManager.getInstance().error("<GPIOConfigContent>",
    					"The pin " + strPinName + " is shared by " + strConflictPeri + " and "
    					+ strPeri + " whose code locations differ (" + strDerived + " / "
    					+ strLocation + "), the peripheral assignment must be corrected"
    					+ " in the peripheral tree.");
    		}
    	}
    	
    	return strDerived;
    }

    /**
     * Reads the pin's stored values in sorted peripheral order, ignoring empty and N/A ones. The
     * GPIO row's value wins if present, otherwise the first value found; any difference between
     * two values is logged. Example: ADC "A" and GPIO "B" gives "B" with a conflict; no values
     * gives null.
     */
    private static String arbitrateAssignment(String strPinName, int index) {
    	String strGpioVal = null;
    	String strFirstVal = null;
    	boolean conflict = false;
    	
    	for(String strPeri : getPerisContainsPin(strPinName)) {
    		Vector<String> RowData = GPIOInfoUtil.GPIOConfigInfoMap.get(strPeri).get(strPinName);
    		if(RowData.size() <= index) {
    			continue;
    		}
    		
    		String strVal = RowData.get(index);
    		if(strVal == null || strVal.isEmpty() || "N/A".equals(strVal)) {
    			continue;
    		}
    		
    		if(PERI_GPIO.equals(strPeri)) {
    			strGpioVal = strVal;
    		}
    		
    		if(strFirstVal == null) {
    			strFirstVal = strVal;
    		} else if(!strFirstVal.equals(strVal)) {
    			conflict = true;
    		}
    	}
    	
    	String strArbitrated = strGpioVal != null ? strGpioVal : strFirstVal;
    	if(conflict) {
    		LogManager.getInstance().error("<GPIOConfigContent>",
    				"The pin " + strPinName + " has conflicting code location values across"
    				+ " peripherals, " + strArbitrated + " is used for all of them.");
    	}
    	
    	return strArbitrated;
    }

    /**
     * Sorting makes the order of peripherals fixed, since the table is a HashMap; first-match
     * choices above depend on it.
     */
    private static List<String> getPerisContainsPin(String strPinName){
    	List<String> lstPeri = new ArrayList<String>();
    	
    	for(String strPeri : GPIOInfoUtil.GPIOConfigInfoMap.keySet()) {
    		Map<String, Vector<String>> mapPinConfig = GPIOInfoUtil.GPIOConfigInfoMap.get(strPeri);
    		if(mapPinConfig != null && mapPinConfig.containsKey(strPinName)) {
    			lstPeri.add(strPeri);
    		}
    	}
    	Collections.sort(lstPeri);
    	
    	return lstPeri;
    }

    /**
     * Empty and N/A values remove the pin's entry instead of storing it, so a cache hit always
     * means a real location.
     */
    private static void cachePinAssignment(String strPinName, String strVal) {
    	if(strVal == null || strVal.isEmpty() || "N/A".equals(strVal)) {
    		pinCodeLocationCache.remove(strPinName);
    	} else {
    		pinCodeLocationCache.put(strPinName, strVal);
    	}
    }

    /**
     * Appends missing columns to every row of the main table and the restore copy. Positions are
     * matched to column ids by the key order of mapGPIOConfigObjsIndex, the same order
     * GetTableRowData follows when building rows.
     */
    private static void padRowDataToCurrentColumns() {
        if(GPIOInfoUtil.mapGPIOConfigObjsIndex.isEmpty()) {
            return;
        }

        List<String> lstColId = new ArrayList<String>(GPIOInfoUtil.mapGPIOConfigObjsIndex.keySet());
        padRowDataToCurrentColumns(GPIOInfoUtil.GPIOConfigInfoMap, lstColId);
        padRowDataToCurrentColumns(GPIORestoreConfigInfoMap, lstColId);
    }

    /**
     * Example: a row of 7 values with 9 column ids gains values for ids 7 and 8; a CodeLocation id
     * gets the general default and any other id gets "".
     */
    private static void padRowDataToCurrentColumns(Map<String,Map<String,Vector<String>>> mapConfig, List<String> lstColId) {
        for(Map<String,Vector<String>> mapPinConfig : mapConfig.values()) {
            for(Vector<String> RowData : mapPinConfig.values()) {
                while(RowData.size() < lstColId.size()) {
                    RowData.add(getColumnPaddingValue(lstColId.get(RowData.size())));
                }
            }
        }
    }

    //查询接口
    public static PinCodeLocation getPinCodeLocation(String strPeri, String strPinName){
    	// Null arguments, or a pin with no row in either table, give null. The cached choice for
    	// the pin wins over the row's value, since edits update the cache at once.
    	if(strPeri == null || strPinName == null) {
    		return null;
    	}
    
    	Vector<String> RowData = findRowData(strPeri, strPinName);
    	if(RowData == null) {
    		return null;
    	}

    	String strLocation = pinCodeLocationCache.get(strPinName);
    	if(strLocation == null) {
    		strLocation = readAssignment(RowData, "CodeLocation");
    	}
        
        return PinCodeLocationProvider.toPinCodeLocation(strLocation);
    }

    /**
     * Reads the working table when it holds anything, otherwise the main table. Pins without a
     * location are left out, but every peripheral gets an entry, which may be empty.
     */
    public static Map<String, Map<String, PinCodeLocation>> getAllPinCodeLocations(){
        Map<String, Map<String, PinCodeLocation>> result = new HashMap<String, Map<String, PinCodeLocation>>();
        
        Map<String,Map<String,Vector<String>>> mapSource = GPIOConfigInfoMapTemp.isEmpty() ? 
        		GPIOInfoUtil.GPIOConfigInfoMap : GPIOConfigInfoMapTemp ;
        
        for(String strPeri : mapSource.keySet()){
        	Map<String, PinCodeLocation> mapPinLocation = new HashMap<String, PinCodeLocation>();
        	for(String strPinName : mapSource.get(strPeri).keySet()){
        		PinCodeLocation location = getPinCodeLocation(strPeri, strPinName);
        		if(location != null){
        			mapPinLocation.put(strPinName, location);
        		}
        	}
        	result.put(strPeri, mapPinLocation);
        }
        
        return result;
    }

    /**
     * The working table is used only when it holds this exact peripheral and pin; otherwise the
     * main table answers.
     */
    private static Vector<String> findRowData(String strPeri, String strPinName){
        Map<String,Vector<String>> mapPinConfig = GPIOConfigInfoMapTemp.get(strPeri);
        if(mapPinConfig == null || !mapPinConfig.containsKey(strPinName)) {
        	mapPinConfig = GPIOInfoUtil.GPIOConfigInfoMap.get(strPeri);
        }
        if(mapPinConfig == null) {
            return null;
        }
        
        return mapPinConfig.get(strPinName);
    }
    
    /**
     * Returns null for an unknown column, a row too short to hold it, or an empty or N/A value, so
     * callers need one null check.
     */
    private static String readAssignment(Vector<String> RowData, String strConfigObj) {
    	int index = GPIOInfoUtil.getConfigColIndex(strConfigObj);
    	if(index < 0 || RowData.size() <= index) {
    		return null;
    	}
    	
    	String strVal = RowData.get(index);
    	if(strVal == null || strVal.isEmpty() || "N/A".equals(strVal)) {
    		return null;
    	}
    	
    	return strVal;
    }

    /**
     * Writes a decoded value only into a row that already exists; a missing peripheral, pin or
     * column is logged and nothing is written. UserLabel is passed to the pin pad even when the
     * row write was skipped.
     */
    private static void updateGPIOConfigInfoMap(String strPeri, String strPinName, String strConfigObj, String strVal){
        if(GPIOInfoUtil.GPIOConfigInfoMap.containsKey(strPeri)){
            Map<String,Vector<String>> mapRowData = GPIOInfoUtil.GPIOConfigInfoMap.get(strPeri);
            if(mapRowData.containsKey(strPinName)){
                Vector<String> RowData = mapRowData.get(strPinName);
                int index = GPIOInfoUtil.getConfigColIndex(strConfigObj);
                if(index >= 0 && index < RowData.size()) {
                    RowData.setElementAt(strVal, index);
                } else {
                	LogManager.getInstance().error("<GPIOConfigContent>",
	            			"The config item " + strConfigObj + " does not exist. Serialize Error"
	            			+ " Peri: " + strPeri + ", Pin: " + strPinName + ", ConfigObj: " 
	                    	+ strConfigObj + ", Val: " + strVal + ".");
                }
            } else {
                	LogManager.getInstance().error("<GPIOConfigContent>",
	            			 "The pin " + strPinName + " of peripheral " + strPeri
	                    	 + " does not exist in the change items. Serialize Error"
	                    	 + " Peri: " + strPeri + ", Pin: " + strPinName + ", ConfigObj: " 
	                    	 + strConfigObj + ", Val: " + strVal + ".");
            	}
        } else {
            	LogManager.getInstance().error("<GPIOConfigContent>",
	            		"There are no changed pins for the peripheral " + strPeri
	            		+ ". Serialize Error"
	            		+ " Peri: " + strPeri + ", Pin: " + strPinName + ", ConfigObj: " 
	                	+ strConfigObj + ", Val: " + strVal + ".");
        }
        
        if(strConfigObj.equals("UserLabel")){
            GlobalVariables.getInstance().UpdatePinPadUserLabel(strPinName,strVal);
        }
    }
	 

	   /**
	    * Stores a value in mapPinUserConfig, creating the peripheral and pin maps as needed.
	    * Unlike updatePinUserConfig, it does not compare with defaults and sets no ModifyFlag.
	    */
	   private static void addSerialPinUserConfig(String strPeri,String strPinName,String strConfigObj,String strVal){
	    	if(mapPinUserConfig.containsKey(strPeri)){
	    		Map<String,Map<String,String>> mapPinInfo = mapPinUserConfig.get(strPeri);
	    		if(mapPinInfo.containsKey(strPinName)){
	    			Map<String,String> mapConfigInfo = mapPinInfo.get(strPinName);
	    			if(mapConfigInfo.containsKey(strConfigObj)){
	    				String strCurrentValue = mapConfigInfo.get(strConfigObj);
	    				if(!strCurrentValue.equals(strVal)) {
	    					mapConfigInfo.put(strConfigObj, strVal);
	    				}
	    			}else {
	    				mapConfigInfo.put(strConfigObj, strVal);
	    			}
	    		}else{
	    			Map<String,String> mapConfigInfo = new HashMap<String,String>();
	    			
	    			mapConfigInfo.put(strConfigObj, strVal);			
	    			mapPinInfo.put(strPinName, mapConfigInfo);
	    		}
		    }
		    else{
		    	Map<String,String> mapConfigInfo = new HashMap<String,String>();
		    	
		    	mapConfigInfo.put(strConfigObj,strVal);
		    	
		    	Map<String,Map<String,String>> mapPinInfo = new HashMap<String,Map<String,String>>();
		    	
		    	mapPinInfo.put(strPinName, mapConfigInfo);
		    	
		    	mapPinUserConfig.put(strPeri, mapPinInfo);
		    }
		    
	    } 

	   /**
	    * Records an edit in mapPinUserConfigTemp. A default value removes the item, and when only
	    * ModifyFlag is left the pin and then an emptied peripheral are removed. Any other value is
	    * stored with ModifyFlag "TRUE". Example: default X, user picks Y gives {item: Y,
	    * ModifyFlag: TRUE}; picking X again removes the pin.
	    */
	   public static void updatePinUserConfig(String strPeri,String strPinName,String strConfigObj,String strVal){
		    
	    	if(mapPinUserConfigTemp.containsKey(strPeri)){
	    		Map<String,Map<String,String>> mapPinInfo = mapPinUserConfigTemp.get(strPeri);
	    		if(mapPinInfo.containsKey(strPinName)){
	    			Map<String,String> mapConfigInfo = mapPinInfo.get(strPinName);
	    			if(mapConfigInfo.containsKey(strConfigObj)){
	    				if(isDefaultValue(strPinName, strConfigObj, strVal))
	    				{
	    					mapConfigInfo.remove(strConfigObj);
	    					if(mapConfigInfo.size() == 1 && mapConfigInfo.containsKey("ModifyFlag")) {
	    						mapPinInfo.remove(strPinName);
	    						if(mapPinInfo.size() == 0) {
	    						mapPinUserConfigTemp.remove(strPeri);}
	    					}
	    				}
	    				else
	    				{
	    					mapConfigInfo.put(strConfigObj, strVal);
	    					mapConfigInfo.put("ModifyFlag", "TRUE");    					
	    				}
	    			}else
						if (!isDefaultValue(strPinName, strConfigObj, strVal)) {
							mapConfigInfo.put(strConfigObj, strVal);
							mapConfigInfo.put("ModifyFlag", "TRUE");
						}
	    		}else
					if (!isDefaultValue(strPinName, strConfigObj, strVal)) {
						Map<String, String> mapConfigInfo = new HashMap<String, String>();
						mapConfigInfo.put(strConfigObj, strVal);
						mapConfigInfo.put("ModifyFlag", "TRUE");

						mapPinInfo.put(strPinName, mapConfigInfo);
					}
		    }
		    else
				if (!isDefaultValue(strPinName, strConfigObj, strVal)) {
					Map<String, String> mapConfigInfo = new HashMap<String, String>();

					mapConfigInfo.put(strConfigObj, strVal);
					mapConfigInfo.put("ModifyFlag", "TRUE");

					Map<String, Map<String, String>> mapPinInfo = new HashMap<String, Map<String, String>>();

					mapPinInfo.put(strPinName, mapConfigInfo);

					mapPinUserConfigTemp.put(strPeri, mapPinInfo);
				}
		    
           // The ModifyFlag column of the working row then shows "TRUE" while the pin still has an
           // entry, and "" otherwise.
           String state = getModifyState(strPeri,strPinName);
	    	if(GPIOConfigInfoMapTemp.containsKey(strPeri)){
	    		Map<String,Vector<String>> mapConfig = GPIOConfigInfoMapTemp.get(strPeri);
	    		if(mapConfig.containsKey(strPinName)){
	    			Vector<String> RowData = mapConfig.get(strPinName);
	    			
	    			// Assumes the ModifyFlag column exists in the current column index.
	    			int index = GPIOInfoUtil.getConfigColIndex("ModifyFlag");
	    			RowData.setElementAt(state, index);    			
	    		}
	    	}
	    	
	    	// The cache is updated at once so getPinCodeLocation sees the edit before any
	    	// reconciliation.
	    	if("CodeLocation".equals(strConfigObj)) {
	    		cachePinAssignment(strPinName, strVal);
	    	}
	    }

	   /**
	    * Pins or items with no recorded default are never treated as default, so their edits are
	    * always stored.
	    */
	   private static boolean isDefaultValue(String strPinName,String strConfigObj,String strVal){
	    	if(pinConfigObjDefault.containsKey(strPinName)){
	    		Map<String,String> mapConfigObjInfo = pinConfigObjDefault.get(strPinName);
	    		if(mapConfigObjInfo.containsKey(strConfigObj)){
	    			String valDefault = mapConfigObjInfo.get(strConfigObj);
	    			if( valDefault.equals(strVal)){
	    				return true;
	    			}			
	    		}
	    	}

	    	return false;
	    }

	   /**
	    * Returns null when no default was recorded for the pin or item.
	    */
	   public static String getPinConfigObjDefault(String strPinName,String strConfigObj){
	    	if(pinConfigObjDefault.containsKey(strPinName)){
	    		Map<String,String> mapConfigObjInfo = pinConfigObjDefault.get(strPinName);
	    		if(mapConfigObjInfo.containsKey(strConfigObj)){
	    			return mapConfigObjInfo.get(strConfigObj);
	    		}
	    	}
	    	return null;
	    }

	    /**
	     * Builds one row in column order. For each column, the matching rule helper picks the
	     * default and fills that item's combo choices. The defaults go to pinConfigObjDefault and
	     * the choices to PinComboBoxItemsMap, replacing whatever the pin had before.
	     */
	    private static Vector<String> GetTableRowData(GD32PinPad PinPad,String strModuleName){
	        
	    	Vector<String> RowData = new Vector<String>();
	    	Map<String, List<String>> comboBoxItemsMap = new HashMap<String, List<String>>();
	    	
	    	String strPinName = PinPad.getPinName();
	        String strSignal = PinPad.getPinUsedFunctionStr();
			String strSignalOrig = strSignal;
			
			// A pin in GPIO model 1 whose signal contains a comma is looked up as GPIO_Analog
			// under GPIO. The original signal is still shown in SignalOnPin.
			if (PinPad.getGPIOModel() == 1) {
				if (strSignal.contains(",")) {
					strSignal = "GPIO_Analog";
					strModuleName = "GPIO";
				}
			}
			
			// getMode also returns the module owning the rule it matched; later lookups use that
			// module, which may differ from the one passed in.
			ModeResult modeResult = getMode(strModuleName, strSignal, comboBoxItemsMap);
			String realModule = modeResult.realModule;
			String strMode = modeResult.mode;
			
			Map<String,String> mapConfigObjInfo = new HashMap<String,String>();
			for(String strConfigObj : GPIOInfoUtil.mapGPIOConfigObjsIndex.keySet()){
				switch(strConfigObj){
					case "PinName"				: RowData.add(strPinName);break;
					case "SignalOnPin" 			: RowData.add(strSignalOrig);break;
					case "GPIOMode"		  	 	: RowData.add(strMode);
													mapConfigObjInfo.put("GPIOMode", strMode);
													break;
					case "InputFilterType" 		: String strInputFilterType = getConfigObjSettingInfo("InputFilterType",realModule,strMode,true,comboBoxItemsMap);
													RowData.add(strInputFilterType);
													mapConfigObjInfo.put("InputFilterType", strInputFilterType);
													break;
					case "InputFilter" 			: String strInputFilter = getConfigObjSettingInfo("InputFilter",realModule,strMode,false,comboBoxItemsMap);
													RowData.add(strInputFilter);
													mapConfigObjInfo.put("InputFilter", strInputFilter);
													break;
					case "DigitalFilterSelect"  : String strDigitalFilterSel = getDigitalFilterSelect(realModule,strSignal,comboBoxItemsMap);
													RowData.add(strDigitalFilterSel);
													mapConfigObjInfo.put("DigitalFilterSelect", strDigitalFilterSel);
													break;
					case "PullUpDown"			: String strPull = getPullUpDown(realModule,strSignal,comboBoxItemsMap);
													RowData.add(strPull);
													mapConfigObjInfo.put("PullUpDown", strPull);
													break;
					case "OutputLevel" 			: String strLevel = getConfigObjSettingInfo("OutputLevel",realModule,strMode,true,comboBoxItemsMap);
													RowData.add(strLevel);
													mapConfigObjInfo.put("OutputLevel", strLevel);
													break;
					case "MaxSpeed" 			: String strSpeed = getSpeed(realModule,strSignal,comboBoxItemsMap);
													RowData.add(strSpeed);
													mapConfigObjInfo.put("MaxSpeed", strSpeed);
													break;	

					// The row shows the cached choice when it is still among the offered items,
					// but the recorded default is the computed one, so a kept choice still counts
					// as a change.
					case "CodeLocation" 			: String strLocationDefault = getCodeLocation(realModule,comboBoxItemsMap);
													RowData.add(getCodeLocationValue(strPinName,strLocationDefault,comboBoxItemsMap));
													mapConfigObjInfo.put("CodeLocation", strLocationDefault);
													break;	
					case "UserLabel"			: RowData.add("");	
													mapConfigObjInfo.put("UserLabel", "");
													break;
					case "ModifyFlag"			: RowData.add("");	
													mapConfigObjInfo.put("ModifyFlag", "");
													break;
					// Unknown columns still get "" so every later value stays at its column's
					// position.
					default						: RowData.add("");break;
				}
			}
			pinConfigObjDefault.put(strPinName,mapConfigObjInfo);

			PinComboBoxItemsMap.put(strPinName, comboBoxItemsMap);
			
			return RowData;
	    }

	    /**
	     * With at most one visible location the item is N/A with no choices; otherwise every
	     * visible location is offered and the first is the default. A null map skips the choices,
	     * as for padding.
	     */
	    private static String getCodeLocation(Map<String, List<String>> comboBoxItemsMap){
	    	List<String> lstLocation = PinCodeLocationProvider.getVisibleCodeLocations();
	    	
	    	if(lstLocation.size() <= 1) {
	    		if(comboBoxItemsMap != null) {
	    			comboBoxItemsMap.put("CodeLocation",new ArrayList<String>());
	    		}
	    		return "N/A";
	    	} else {
	    		if(comboBoxItemsMap != null) {
	    			comboBoxItemsMap.put("CodeLocation",lstLocation);
	    		}
	    		return lstLocation.get(0);
	    	}
	    }
	    
	    /**
	     * GPIO, a null peripheral, or at most one visible location use the general rule. Another
	     * peripheral is fixed to its assigned location as the only choice; without an assignment
	     * the value is N/A, with no choices, and an error is logged.
	     */
	    private static String getCodeLocation(String strPeri, Map<String, List<String>> comboBoxItemsMap){
            if(strPeri == null || PERI_GPIO.equals(strPeri)) {
                return getCodeLocation(comboBoxItemsMap);
            }

            List<String> lstLocation = PinCodeLocationProvider.getVisibleCodeLocations();
            if(lstLocation.size() <= 1) {
                return getCodeLocation(comboBoxItemsMap);
            }

            String strDerived = derivePeriCodeLocation(strPeri);
            if(strDerived == null) {
                LogManager.getInstance().error("<GPIOConfigContent>",
                        "The peripheral " + strPeri + " has no single code location,"
                        + " the code location of its pins cannot be derived.");
                if(comboBoxItemsMap != null) {
                    comboBoxItemsMap.put("CodeLocation",new ArrayList<String>());
                }
                return "N/A";
            }

            if(comboBoxItemsMap != null) {
                List<String> lstSingle = new ArrayList<String>();
                lstSingle.add(strDerived);
                comboBoxItemsMap.put("CodeLocation", lstSingle);
            }

            return strDerived;
        }

    private static String derivePeriCodeLocation(String strPeri) {
        PeriAssignment location = GlobalVariables.getInstance().getCodeLocation(strPeri);
        return location == null ? null : location.getColumnId();
    }
	    
	    /**
	     * A cached choice is kept only if the current items still contain it: cache "B" with items
	     * [A, B] gives B, and with [A] gives the default A. The result is written back to the
	     * cache, where N/A removes the entry.
	     */
	    private static String getCodeLocationValue(String strPinName,String strDefault,Map<String, List<String>> comboBoxItemsMap){

	    	String strCached = pinCodeLocationCache.get(strPinName);
	    	List<String> items = comboBoxItemsMap.get("CodeLocation");
	    	String strVal = (strCached != null && items != null && items.contains(strCached)) ? strCached : strDefault;
	    	
	    	cachePinAssignment(strPinName, strVal);

			return strVal;
		}

	    public static boolean isCodeLocationApplicable(){
	    	List<String> lstLocation = PinCodeLocationProvider.getVisibleCodeLocations();
	    
	        if(lstLocation.size() > 1) {
	        	return true;
	        } else {
	        	return false;
	        }
	    }
	    
	    /**
	     * Starts from the item's default and scans every rule of the module. A rule with items
	     * applies only when the mode is among them, while a rule without items always applies, and
	     * later matches overwrite earlier ones because only the inner loop stops. The choices come
	     * from the source list, sorted when asked, or are empty for N/A.
	     */
	    private static String getConfigObjSettingInfo(String strConfigObj,String strModuleName,String mStrMode,Boolean sortEnable, Map<String, List<String>> comboBoxItemsMap){
	    	GPIOConfigInfo ConfigInfo = GPIOXMLRegularMap.get(strConfigObj);		
		    String strRet = ConfigInfo.getDefault();
		    List<GPIORulesStruct> lstRules = ConfigInfo.getRules();
			for(int i=0;i < lstRules.size();i++){
				GPIORulesStruct temp = lstRules.get(i);
				if(temp.getModule().equals(strModuleName))
				  {
			          List<String> items =temp.getItems();
			          if(items.size() > 0)
			          {
			              for(int j=0;j<items.size();j++)
			              {
			                  if(items.get(j).equals(mStrMode))
			                  {
			                        strRet = temp.getlstValue().get(0);
			                      break;

			                  }
			              }
			          }
			          else
			          {
			                strRet = temp.getlstValue().get(0);
			          }
				  }
  
			}

			List<String> lstItems = ConfigInfo.getSource();
			
            if (strRet.equals("N/A")){				
				List<String> temp = new ArrayList<String>();
				comboBoxItemsMap.put(strConfigObj,temp);
			}else {
				
				if(sortEnable){
					List<String> sortedItems = new ArrayList<>(lstItems);
		            Collections.sort(sortedItems);
		        	comboBoxItemsMap.put(strConfigObj, sortedItems);
		        	
				}else{
					comboBoxItemsMap.put(strConfigObj, lstItems);
				}
			}
		    
		    return strRet;
		   
	    }
	    
	    
	    /**
	     * Tries three passes over the PullUpDown rules and returns at the first hit. First, same
	     * module and exact signal whose conditions pass ConflictCheck. Then same module and exact
	     * signal with no items and no conditions. Last, same module where the rule's signal is
	     * empty, contained in the signal, or equals it after removeNum. A hit offers its own value
	     * list, sorted; otherwise the default with the source list.
	     */
	    private static String getPullUpDown(String strModuleName, String mStrSignal, Map<String, List<String>> comboBoxItemsMap){
	    	GPIOConfigInfo ConfigInfo = GPIOXMLRegularMap.get("PullUpDown");		
		    List<String> lstItems = ConfigInfo.getSource();
		    String strRet = ConfigInfo.getDefault();	    
		    List<GPIORulesStruct> lstRules = ConfigInfo.getRules();
			for(int i=0;i < lstRules.size();i++){
				GPIORulesStruct temp = lstRules.get(i);
  			    if(temp.getModule().equals(strModuleName)&&mStrSignal.equals(temp.getSignal())){
  			    	ConflictGroupInfo GroupInfoObj = temp.getGroupInfoObj();
  			    	boolean flag = false;
  			    	
  			    	// Type 0 checks the flat condition list and other types the nested group; a
  			    	// rule with no conditions never passes this first pass.
  			    	if(GroupInfoObj.getConditionType() == 0){
  						if(GroupInfoObj.getConditionsList().size() > 0){
  							if(ConflictCheck.ConditionCheck(GroupInfoObj)){
  								flag = true;								
  							}
  						}	
  					}else{
  						if(GroupInfoObj.getNestConditionGroupObj().getConditionsList().size()>0||GroupInfoObj.getNestConditionGroupObj().getNestConditionGroupObj().size()>0){
  							 if(ConflictCheck.ConditionCheck(GroupInfoObj)){
  								flag =true;
  							 }
  						}
  					}
  			    	 
					if(flag){
                        lstItems = temp.getlstValue();
                        strRet = lstItems.get(0);                   
                        List<String> sortedItems = new ArrayList<>(lstItems);
                        Collections.sort(sortedItems);
                    	comboBoxItemsMap.put("PullUpDown",sortedItems);
                    	
					    return strRet;
					}
  			    	    
				}
  			    
			}
			for(int i=0;i < lstRules.size();i++){
				GPIORulesStruct temp = lstRules.get(i);
  			    if(temp.getModule().equals(strModuleName)){
  			    	ConflictGroupInfo GroupInfoObj = temp.getGroupInfoObj();
  			    	if (mStrSignal.equals(temp.getSignal())){

				          List<String> items =temp.getItems();
				          if(items.size() == 0 && GroupInfoObj.getConditionsList().size() == 0)
				          {
				                lstItems = temp.getlstValue();
				                strRet = lstItems.get(0);
				                
				                List<String> sortedItems = new ArrayList<>(lstItems);
				                Collections.sort(sortedItems);
			                	comboBoxItemsMap.put("PullUpDown",sortedItems);
				            	
						        return strRet;
				          }
  			    		
  			    	}
  			    }
			}
			for(int i=0;i < lstRules.size();i++){
				GPIORulesStruct temp = lstRules.get(i);
  			    ConflictGroupInfo GroupInfoObj = temp.getGroupInfoObj();
  			    if(temp.getModule().equals(strModuleName)){
  			    	 if(temp.getSignal().equals("")||mStrSignal.contains(temp.getSignal())||removeNum(mStrSignal).equals(temp.getSignal())){
					
				          List<String> items =temp.getItems();
				          if(items.size() == 0 && GroupInfoObj.getConditionsList().size() == 0)
				          {
				                lstItems = temp.getlstValue();
				                strRet = lstItems.get(0);                   
				                List<String> sortedItems = new ArrayList<>(lstItems);
				                Collections.sort(sortedItems);
			                	comboBoxItemsMap.put("PullUpDown",sortedItems);
				            	
						        return strRet;
				          }
				      }
  			    }
			}
            
			List<String> sortedItems = new ArrayList<>(lstItems);
            Collections.sort(sortedItems);
        	comboBoxItemsMap.put("PullUpDown",sortedItems);
		    
		     return strRet;
		  
	    }

	    /**
	     * Mode chosen by getMode together with the module whose rule supplied it.
	     */
	    private static class ModeResult {
	        String mode;
	        String realModule;
	        
	        ModeResult(String mode, String realModule) {
	            this.mode = mode;
	            this.realModule = realModule;
	        }
	    }

	    /**
	     * Same pass order as getPullUpDown, except the first two passes match the signal under any
	     * module and return that rule's module. If nothing matched and the default is N/A, the
	     * third pass runs again under the module getRealModuleName gives for the signal. With no
	     * match, the default mode and the given module are returned.
	     */
	    private static ModeResult getMode(String strModuleName, String mStrSignal, Map<String, List<String>> comboBoxItemsMap) {
	        GPIOConfigInfo ConfigInfo = GPIOXMLRegularMap.get("GPIOMode");		
	        List<String> lstItems = new ArrayList<>();
	        String strRet = ConfigInfo.getDefault();
	        String realModule = strModuleName;
	        
	        List<GPIORulesStruct> lstRules = ConfigInfo.getRules();
	        for(int i=0; i < lstRules.size(); i++) {
	            GPIORulesStruct temp = lstRules.get(i);
	            if(mStrSignal.equals(temp.getSignal())){
	                ConflictGroupInfo GroupInfoObj = temp.getGroupInfoObj();
	                boolean flag = false;
	                
	                if(GroupInfoObj.getConditionType() == 0){
	                    if(GroupInfoObj.getConditionsList().size() > 0){
	                        if(ConflictCheck.ConditionCheck(GroupInfoObj)){
	                            flag = true;
	                        }
	                    }	
	                } else {
	                    if(GroupInfoObj.getNestConditionGroupObj().getConditionsList().size() > 0 ||
	                       GroupInfoObj.getNestConditionGroupObj().getNestConditionGroupObj().size() > 0){
	                        if(ConflictCheck.ConditionCheck(GroupInfoObj)){
	                            flag = true;
	                        }
	                    }
	                }
	                
	                if(flag){
	                    lstItems = temp.getlstValue();
	                    strRet = lstItems.get(0);
	                    List<String> sortedItems = new ArrayList<>(lstItems);
	                    Collections.sort(sortedItems);
	                    comboBoxItemsMap.put("GPIOMode", sortedItems);
	                    return new ModeResult(strRet, temp.getModule());
	                }
	            }
	        }
	        
	        for(int i=0; i < lstRules.size(); i++) {
	            GPIORulesStruct temp = lstRules.get(i);
	            ConflictGroupInfo GroupInfoObj = temp.getGroupInfoObj();
	            if(mStrSignal.equals(temp.getSignal())){
	                List<String> items = temp.getItems();
	                if(items.size() == 0 && GroupInfoObj.getConditionsList().size() == 0) {
	                    lstItems = temp.getlstValue();
	                    strRet = lstItems.get(0);
	                    List<String> sortedItems = new ArrayList<>(lstItems);
	                    Collections.sort(sortedItems);
	                    comboBoxItemsMap.put("GPIOMode", sortedItems);
	                    return new ModeResult(strRet, temp.getModule());
	                }
	            }
	        }
	        
	        for(int i=0; i < lstRules.size(); i++) {
	            GPIORulesStruct temp = lstRules.get(i);
	            ConflictGroupInfo GroupInfoObj = temp.getGroupInfoObj();
	            if(temp.getModule().equals(strModuleName)){
	                 if(temp.getSignal().equals("") || mStrSignal.contains(temp.getSignal()) || 
	                    removeNum(mStrSignal).equals(temp.getSignal())){
	                    List<String> items = temp.getItems();
	                    if(items.size() == 0 && GroupInfoObj.getConditionsList().size() == 0) {
	                        lstItems = temp.getlstValue();
	                        strRet = lstItems.get(0);
	                        List<String> sortedItems = new ArrayList<>(lstItems);
	                        Collections.sort(sortedItems);
	                        comboBoxItemsMap.put("GPIOMode", sortedItems);
	                        return new ModeResult(strRet, realModule);
	                    }
	                }
	            }
	        }
	        
	        // lstItems stays empty only when no pass matched, so this fallback runs only then.
	        if(strRet.equals("N/A") && lstItems.size() == 0){
	            String realModuleName = GlobalVariables.getInstance().getRealModuleName(mStrSignal);
	            if(realModuleName != null && realModuleName != ""){
	                for(int i=0; i < lstRules.size(); i++) {
	                    GPIORulesStruct temp = lstRules.get(i);
	                    ConflictGroupInfo GroupInfoObj = temp.getGroupInfoObj();
	                    if(temp.getModule().equals(realModuleName)){
	                        if(temp.getSignal().equals("") || mStrSignal.contains(temp.getSignal()) || 
	                            removeNum(mStrSignal).equals(temp.getSignal())){
	                            List<String> items = temp.getItems();
	                            if(items.size() == 0 && GroupInfoObj.getConditionsList().size() == 0) {
	                                lstItems = temp.getlstValue();
	                                strRet = lstItems.get(0);
	                                List<String> sortedItems = new ArrayList<>(lstItems);
	                                Collections.sort(sortedItems);
	                                comboBoxItemsMap.put("GPIOMode", sortedItems);
	                                return new ModeResult(strRet, realModuleName);
	                            }
	                        }
	                    }
	                }
	            }
	        }
	        
	        List<String> sortedItems = new ArrayList<>(lstItems);
	        Collections.sort(sortedItems);
	        comboBoxItemsMap.put("GPIOMode", sortedItems);
	        return new ModeResult(strRet, strModuleName);
	    }
	    
	    /**
	     * Same module-based passes as the later passes of getPullUpDown, but a rule's value is
	     * accepted only if it is in the source list. A rejected value still replaces strRet, so if
	     * no later rule is accepted that value is returned with the full source list. Choices are
	     * sorted with NumberStringComparator.
	     */
	    private static String getSpeed(String strModuleName, String mStrSignal, Map<String, List<String>> comboBoxItemsMap){
	    	GPIOConfigInfo ConfigInfo = GPIOXMLRegularMap.get("MaxSpeed");		
		    String strRet = ConfigInfo.getDefault();
		    List<String> lstItems = ConfigInfo.getSource();

		    List<GPIORulesStruct> lstRules = ConfigInfo.getRules();
			for(int i=0;i < lstRules.size();i++){
				GPIORulesStruct temp = lstRules.get(i);
  			    if(temp.getModule().equals(strModuleName)){
  			    	ConflictGroupInfo GroupInfoObj = temp.getGroupInfoObj();
  			    	if (mStrSignal.equals(temp.getSignal())){

				          List<String> items =temp.getItems();
				          if(items.size() == 0 && GroupInfoObj.getConditionsList().size() == 0)
				          {
				                strRet = temp.getlstValue().get(0);
				                
				                if(lstItems.contains(strRet)){
				                List<String> sortedItems = new ArrayList<>(lstItems);	                
				                NumberStringComparator comparator = new NumberStringComparator();
				                Collections.sort(sortedItems, comparator);
			                	comboBoxItemsMap.put("MaxSpeed",sortedItems);                                                    
			            	
					            return strRet;
				                }
				          }
  			    		
  			    	}
  			    }
			}
			for(int i=0;i < lstRules.size();i++){
				GPIORulesStruct temp = lstRules.get(i);
  			    ConflictGroupInfo GroupInfoObj = temp.getGroupInfoObj();
  			    if(temp.getModule().equals(strModuleName)){
  			    	 if(temp.getSignal().equals("")||mStrSignal.contains(temp.getSignal())||removeNum(mStrSignal).equals(temp.getSignal())){
  					   
  			    		  List<String> items =temp.getItems();
  				          if(items.size() == 0 && GroupInfoObj.getConditionsList().size() == 0)
  				          {
  				                strRet = temp.getlstValue().get(0);
  				                if(lstItems.contains(strRet)){
  				                List<String> sortedItems = new ArrayList<>(lstItems);	                
  				                NumberStringComparator comparator = new NumberStringComparator();
  				                Collections.sort(sortedItems, comparator);
  			                	comboBoxItemsMap.put("MaxSpeed",sortedItems);                   
  				            	
  						        return strRet;
  				                }

  				          }
				      }
  			    }
			}
        if (strRet.equals("N/A")){
			
			List<String> temp = new ArrayList<String>();
			comboBoxItemsMap.put("MaxSpeed",temp);
			
		}else {
			List<String> sortedItems = new ArrayList<>(lstItems);

			 NumberStringComparator comparator = new NumberStringComparator();
		    Collections.sort(sortedItems, comparator);
		    comboBoxItemsMap.put("MaxSpeed",sortedItems);
            
		}
       
	       return strRet;
	    
	    }
	    
	    /**
	     * Two passes: same module and exact signal, then the looser signal match, both only for
	     * rules without items or conditions. N/A yields no choices, and a fallback default of
	     * "Disable" is offered as the only choice.
	     */
	    private static String getDigitalFilterSelect(String strModuleName, String mStrSignal, Map<String, List<String>> comboBoxItemsMap){
		    GPIOConfigInfo ConfigInfo = GPIOXMLRegularMap.get("DigitalFilterSelect");		
	        String strRet = ConfigInfo.getDefault();
	        List<String> lstItems = ConfigInfo.getSource();
		    List<GPIORulesStruct> lstRules = ConfigInfo.getRules();
			 for(int i=0;i < lstRules.size();i++){
				  GPIORulesStruct temp = lstRules.get(i);
				  if(temp.getModule().equals(strModuleName)&&mStrSignal.equals(temp.getSignal())){	
				      List<String> items =temp.getItems();
				      ConflictGroupInfo GroupInfoObj = temp.getGroupInfoObj();
				      if(items.size() == 0 && GroupInfoObj.getConditionsList().size() == 0)
				      {
					         lstItems = temp.getlstValue();
					         strRet = lstItems.get(0);
					         if(strRet.equals("N/A")){
					        	 
					        	 comboBoxItemsMap.put("DigitalFilterSelect",new ArrayList<String>());
					        	
					         }else {
					        	    List<String> sortedItems = new ArrayList<>(lstItems);
								    Collections.sort(sortedItems);
								    comboBoxItemsMap.put("DigitalFilterSelect",sortedItems);
					         }
			                
						     return strRet;

				      }	
				  }
			 }
			 
			 for(int i=0;i < lstRules.size();i++){
				  GPIORulesStruct temp = lstRules.get(i);
				  ConflictGroupInfo GroupInfoObj = temp.getGroupInfoObj();
				  if(temp.getModule().equals(strModuleName)){
				     if(temp.getSignal().equals("")||mStrSignal.contains(temp.getSignal())||removeNum(mStrSignal).equals(temp.getSignal())){

					    List<String> items =temp.getItems();
					    if(items.size() == 0 && GroupInfoObj.getConditionsList().size() == 0)
					    {
						       lstItems = temp.getlstValue();
						       strRet = lstItems.get(0);
						       if(strRet.equals("N/A")){
						        	 
						        	 comboBoxItemsMap.put("DigitalFilterSelect",new ArrayList<String>());
						        	
						         }else {
						        	    List<String> sortedItems = new ArrayList<>(lstItems);
									    Collections.sort(sortedItems);
									    comboBoxItemsMap.put("DigitalFilterSelect",sortedItems);
						         }

							     return strRet;

					    }	
				      }
				  }
			 }

			 
       if (strRet.equals("N/A")){
			
			comboBoxItemsMap.put("DigitalFilterSelect",new ArrayList<String>());
			
		}else if("Disable".equals(strRet)) {
			List<String> defaultItems = new ArrayList<String>();
			defaultItems.add(strRet);
			comboBoxItemsMap.put("DigitalFilterSelect",defaultItems);
		}else  {
			List<String> sortedItems = new ArrayList<>(lstItems);
		    Collections.sort(sortedItems);
		    comboBoxItemsMap.put("DigitalFilterSelect",sortedItems);
      
		}
	    
	     return strRet;

	    }

  //Get Used GPIO and Port
    public static  List<String> GetUsedGPIOPort(){
    	    // Same as the filtered form with every pin accepted.
    	    return GetUsedGPIOPort(null);
    }

    /**
     * Collects the ports of pins whose names start with 'P', reading the second character: "PA0"
     * gives "GPIOA". Map keys remove duplicates, so pins PA0 and PA5 give GPIOA once; the order of
     * the result is not fixed. The filter receives the peripheral and pin name.
     */
    public static  List<String> GetUsedGPIOPort(BiPredicate<String, String> pinFilter){
	      Map<String,String> PinPortMap = new HashMap<String,String>();
	      List<String> lstUsedPinPort = new ArrayList<String>();
        for(String key:GPIOInfoUtil.GPIOConfigInfoMap.keySet())
        {
               Map<String,Vector<String>> GPIOTableDataMap = GPIOInfoUtil.GPIOConfigInfoMap.get(key);
               for(String PinName:GPIOTableDataMap.keySet())
               {
                   if(PinName.charAt(0)=='P')
                   {
                       if(pinFilter == null || pinFilter.test(key, PinName))
                       {
                           String strPort = PinName.substring(1, 2);
                           String strPinPort = "GPIO" + strPort;
                           PinPortMap.put(strPinPort, "");
                       }
                   }
               }
        }       

        for(String PinPort:PinPortMap.keySet()){
		  lstUsedPinPort.add(PinPort);
		}

        return lstUsedPinPort;
    }

    /**
     * Copies one edit to the same pin under every other peripheral of the working table, compared
     * ignoring case. Each copy goes through updatePinUserConfig, so default checks and ModifyFlag
     * apply there too.
     */
    public static void UnifyPinChange(String strPeri,String strPinName,String strConfigObj,String strVal){
	    for(String peri:GPIOConfigInfoMapTemp.keySet()){
		    if(strPeri.equalsIgnoreCase(peri)){
			    continue;
		    }
		    Map<String,Vector<String>> mapPinConfig = GPIOConfigInfoMapTemp.get(peri);
		
		    for(String pinName:mapPinConfig.keySet()){
			    if(pinName.equals(strPinName)){
			    	Vector<String> RowData = mapPinConfig.get(pinName);
			    	
			    	int index = GPIOInfoUtil.getConfigColIndex(strConfigObj);
			    	RowData.setElementAt(strVal, index);
			    	
			    	updatePinUserConfig(peri, pinName, strConfigObj, strVal);
			    }
		    }
	    }
    }

    /**
     * "TRUE" while the pin has an entry in mapPinUserConfigTemp, "" otherwise, matching what the
     * ModifyFlag column expects.
     */
    private static String getModifyState(String strModuleName,String strPinName){
    	if(mapPinUserConfigTemp.containsKey(strModuleName)){
    		Map<String,Map<String,String>> mapPinInfo = mapPinUserConfigTemp.get(strModuleName);
    		if(mapPinInfo.containsKey(strPinName)){
    			return "TRUE";
    		}
    	}
    	
    	return "";
    }
    
    /**
     * Rebuilds mapPinUserConfig after object deserialization by comparing fixed row positions 2
     * through 7 with the defaults recorded under OutputLevel, GPIOMode, PullUpDown, MaxSpeed,
     * UserLabel and ModifyFlag. Only pins with recorded defaults are compared.
     */
    private static void ConfigInfo2UserConfig(){
    	for(String strPeri : GPIOInfoUtil.GPIOConfigInfoMap.keySet()){
    		Map<String,Vector<String>> mapPinConfig = GPIOInfoUtil.GPIOConfigInfoMap.get(strPeri);
    		for(String strPinName : mapPinConfig.keySet()){
    			if(pinConfigObjDefault.containsKey(strPinName)){
    				Vector<String> RowDataCurrent = mapPinConfig.get(strPinName);
    				
    				 if(!RowDataCurrent.get(2).toString().equals(pinConfigObjDefault.get(strPinName).get("OutputLevel"))){
    					 addSerialPinUserConfig(strPeri, strPinName, "OutputLevel", RowDataCurrent.get(2).toString());
    				 }
    				
    	    		 if(!RowDataCurrent.get(3).toString().equals(pinConfigObjDefault.get(strPinName).get("GPIOMode"))){
    	    			 addSerialPinUserConfig(strPeri, strPinName, "GPIOMode", RowDataCurrent.get(3).toString());
    	    		 }
    	    		 
    	    		 if(!RowDataCurrent.get(4).toString().equals(pinConfigObjDefault.get(strPinName).get("PullUpDown"))){
    	    			 addSerialPinUserConfig(strPeri, strPinName, "PullUpDown", RowDataCurrent.get(4).toString());
    	    		 }
    	    		 
    	    		 if(!RowDataCurrent.get(5).toString().equals(pinConfigObjDefault.get(strPinName).get("MaxSpeed"))){
    	    			 addSerialPinUserConfig(strPeri, strPinName, "MaxSpeed", RowDataCurrent.get(5).toString());
    	    		 }
    	    		 
    	    		 if(!RowDataCurrent.get(6).toString().equals(pinConfigObjDefault.get(strPinName).get("UserLabel"))){
    	    			 addSerialPinUserConfig(strPeri, strPinName, "UserLabel", RowDataCurrent.get(6).toString());
    	    			 
    	    		 }
    	    		 
    	    		 if(!RowDataCurrent.get(7).toString().equals(pinConfigObjDefault.get(strPinName).get("ModifyFlag"))){
    	    			 addSerialPinUserConfig(strPeri, strPinName, "ModifyFlag", RowDataCurrent.get(7).toString());
    	    		 }
    	    		 
    			}
    		}
    	}
    }
    
    public static String removeNum(String input) {
        // Example: "USART0_TX" becomes "USART_TX", and "TIMER1_CH0" becomes "TIMER_CH0" here and
        // "TIMER_CH" after the next step.
        String result = input.replaceAll("\\d+_", "_"); // 匹配 "(number)_"
        result = result.replaceAll("\\d+$", ""); // 匹配末尾的 "(number)"
        return result;
    }

    /**
     * 获取GPIO占用的信号，模块的映射关系
     */
    public static Map<String, String> getGPIOUsedSignal(){
        // Maps each non-empty signal in the GPIOMode rules to its module; when a signal appears in
        // several rules, the later rule wins. Missing rules give an empty map.
        Map<String, String> retMap = new HashMap<String, String>();
        
        GPIOConfigInfo configInfo = GPIOXMLRegularMap.get("GPIOMode");
        if (configInfo == null){
            return retMap;
        }
        
        List<GPIORulesStruct> lstRules = configInfo.getRules();
        if (lstRules == null){
            return retMap;
        }
        
        for (int i = 0; i < lstRules.size(); i++) {
            GPIORulesStruct temp = lstRules.get(i);
            String signalOnPin = temp.getSignal();
            String module = temp.getModule();
            
            if (signalOnPin != null && !signalOnPin.isEmpty()) {
                retMap.put(signalOnPin, module);
            }
        }
        return retMap;
    }
    
    /**
     * 获取没有Signal的模块
     */
    public static List<String> getNoSignalModule() {
    	// Lists modules of GPIOMode rules whose signal is empty, once each and in the order first
    	// seen.
    	Set<String> seen = new LinkedHashSet<>();
    	
        GPIOConfigInfo configInfo = GPIOXMLRegularMap.get("GPIOMode");
        if (configInfo == null){
            return new ArrayList<>(seen);
        }
        
        List<GPIORulesStruct> lstRules = configInfo.getRules();
        if (lstRules == null){
            return new ArrayList<>(seen);
        }
        
        for (int i = 0; i < lstRules.size(); i++) {
            GPIORulesStruct temp = lstRules.get(i);
            String signalOnPin = temp.getSignal();
            String module = temp.getModule();
            if (signalOnPin != null && signalOnPin.isEmpty()) {
            	seen.add(module);
            }
        }
        
        return new ArrayList<>(seen);
    }
 
}
