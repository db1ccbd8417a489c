/*
 * Keeps one static insertion-ordered map of project manager settings: file overwrite flags and
 * secure/non-secure project flags, possibly suffixed per key. The map is written as lines of the
 * form "ProjectManagerSetting.<key>=<value>" and rebuilt from such content. Content can also be
 * checked for unknown keys or non-boolean values without changing state. Queries fall back to
 * fixed defaults when the map is null or empty.
 */
package com.cyralix.periconfigview.utils;

import com.cyralix.periconfigview.ProjectManagerView;
import com.cyralix.venustool.GdcMismatchRecorder;
import com.cyralix.venustool.GlobalVariables;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ProjectManagerSettingUtil
{
	public static final String Key_ProjectSetting = "ProjectManagerSetting";
	
	public static final String SubKey_OverwriteFirmwareLib = "OverwriteFirmwareLib";
	public static final String SubKey_OverwriteLDFile = "OverwriteLDFile";
	public static final String SubKey_OverwriteStartupFile = "OverwriteStartupFile";
	public static final String SubKey_OverwriteCFGFile = "OverwriteCFGFile";
	public static final String SubKey_SecureProject = "SecureProject";
	public static final String SubKey_NonSecureProject = "NonSecureProject";
	
	/**
	 * The setter and DeSerialize can swap in another map, and the setter can even set null, which
	 * is why readers test for null. The getter hands out this live map, so caller edits change the
	 * stored settings.
	 */
	private static LinkedHashMap<String, String> ProjectManagerSettingMap = new LinkedHashMap<>();
	
	public ProjectManagerSettingUtil()
	{}
	
	public static void addProjectManagerSettingItem(String Key, String Value)
	{
		ProjectManagerSettingMap.put(Key, Value);
	}
	
	public static void addProjectManagerSettingItems(LinkedHashMap<String, String> SubProjectSettingMap)
	{    
		ProjectManagerSettingMap.putAll(SubProjectSettingMap);
	}

	public static LinkedHashMap<String, String> getProjectManagerSettingMap()
	{
		return ProjectManagerSettingMap;
	}

	public static void setProjectManagerSettingMap(LinkedHashMap<String, String> projectSettingMap)
	{
		ProjectManagerSettingMap = projectSettingMap;
	}
	
	/**
	 * Empties the current map in place, so a map passed in through the setter, or the view's map
	 * adopted by Serialize, is emptied as well.
	 */
	public static void ClearAllGlobalVars()
	{
		if(ProjectManagerSettingMap != null && ProjectManagerSettingMap.size() > 0)
			ProjectManagerSettingMap.clear();
	}
	
	/**
	 * Builds one line per entry in insertion order. For example, {OverwriteLDFile=false} gives
	 * "ProjectManagerSetting.OverwriteLDFile=false" plus the platform line separator. An empty or
	 * null map yields "", and a null value is written as "null".
	 */
	public static String Serialize()
	{
		String out = "";
		// The view's map is adopted by reference, so the stored map and the view share one object
		// afterwards.
		LinkedHashMap<String, String> viewSetting = ProjectManagerView.getInstance().getGDProjectManagerSetting();
		if(viewSetting != null)
			ProjectManagerSettingMap = viewSetting;
		if(ProjectManagerSettingMap == null || ProjectManagerSettingMap.size() <= 0)
			return out;
		
		Set<String> KeySet = ProjectManagerSettingMap.keySet();
		for (String Key : KeySet) 
		{
			String line = String.join(".", Key_ProjectSetting, Key) + "=" + ProjectManagerSettingMap.get(Key) + System.getProperty("line.separator");
			out += line;
		}
		
		return out;
	}
	
	public static void DeSerialize(String content, @SuppressWarnings("unused") int cur_GDCFile_Version)
	{
		ClearAllGlobalVars();
		
	    // Only the first group's inner map is copied; if no group is found, the map stays empty
	    // from the clear above.
	    Map<String, Map<String, String>> DeSerializeConfigInfo = GlobalVariables.getInstance().serializeStrClassification(content, Key_ProjectSetting);
	    if(DeSerializeConfigInfo != null && DeSerializeConfigInfo.size() > 0)
	    	ProjectManagerSettingMap = new LinkedHashMap<>(DeSerializeConfigInfo.values().iterator().next());
	}

	/**
	 * Records problems but leaves the stored map alone. A key that is neither one of the four
	 * overwrite keys nor prefixed as a project-structure key is reported as unknown and skips the
	 * value test. For a known key, any value other than true/false in any case, such as
	 * "OverwriteCFGFile=yes", is reported as invalid.
	 */
	public static void dryRunCheck(String content, @SuppressWarnings("unused") int cur_GDCFile_Version)
	{
		GdcMismatchRecorder recorder = GlobalVariables.getInstance().getGdcMismatchRecorder();
		Set<String> knownKeys = new HashSet<>(Arrays.asList(SubKey_OverwriteFirmwareLib, SubKey_OverwriteLDFile, SubKey_OverwriteStartupFile, SubKey_OverwriteCFGFile));
		Map<String, Map<String, String>> DeSerializeConfigInfo = GlobalVariables.getInstance()
				.serializeStrClassification(content, Key_ProjectSetting);
		if(DeSerializeConfigInfo == null)
			return;
		for(Map<String, String> settingMap : DeSerializeConfigInfo.values())
		{
			for(Map.Entry<String, String> entry : settingMap.entrySet())
			{
				String key = entry.getKey();
				if(!knownKeys.contains(key) && !isProjectStructureSubKey(key))
				{
					recorder.record("ProjectSetting", key, "unknown project setting item");
					continue;
				}
				if(!isValidBooleanValue(entry.getValue()))
					recorder.record("ProjectSetting", key, "project setting value not valid: " + entry.getValue());
			}
		}
	}

	private static boolean isValidBooleanValue(String value)
	{
		return "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value);
	}
	
	/**
	 * With a non-empty map, the result is false unless a key matching FileType ignoring case holds
	 * "true"; if several keys match, the last one wins. So {OverwriteLDFile=TRUE} gives true for
	 * "overwriteldfile" but false for OverwriteFirmwareLib.
	 */
	public static boolean getOverwriteState(String FileType)
	{
		boolean OverwriteState = true;
		if(ProjectManagerSettingMap != null && ProjectManagerSettingMap.size() > 0)
		{
			OverwriteState = false;
			Set<String> KeySet = ProjectManagerSettingMap.keySet();
			for(String Key : KeySet)
			{
				if(Key.equalsIgnoreCase(FileType))
				{
					OverwriteState = Boolean.parseBoolean(ProjectManagerSettingMap.get(Key));
				}
			}
			
			return OverwriteState;
		}
		
		// These defaults apply only to a null or empty map, and any unlisted type stays true. A
		// null FileType throws NullPointerException here.
		switch(FileType)
		{
		case SubKey_OverwriteFirmwareLib:
			OverwriteState = true;
			break;
		case SubKey_OverwriteLDFile:
			OverwriteState = false;
			break;
		case SubKey_OverwriteStartupFile:
			OverwriteState = false;
			break;
		case SubKey_OverwriteCFGFile:
			OverwriteState = false;
			break;
		default:
			break;
		}
		return OverwriteState;
	}

	/**
	 * For example, ("SecureProject", "core1") gives "SecureProject_core1", while a null or empty
	 * APKey returns the base key unchanged.
	 */
	public static String buildProjectStructureSubKey(String BaseSubKey, String APKey)
	{
		if(APKey == null || APKey.isEmpty())
			return BaseSubKey;
		return BaseSubKey + "_" + APKey;
	}

	public static boolean isProjectStructureSubKey(String Key)
	{
		if(Key == null)
			return false;
		return Key.startsWith(SubKey_SecureProject) || Key.startsWith(SubKey_NonSecureProject);
	}

	/**
	 * Unlike getOverwriteState, an absent key or an empty map yields true. A present key is
	 * parsed, so any value other than "true" in some case gives false.
	 */
	private static boolean getProjectStructureState(String BaseSubKey, String APKey)
	{
		String Key = buildProjectStructureSubKey(BaseSubKey, APKey);
		if(ProjectManagerSettingMap == null || ProjectManagerSettingMap.size() <= 0)
			return true;
		Set<String> KeySet = ProjectManagerSettingMap.keySet();
		for(String SettingKey : KeySet)
		{
			if(SettingKey.equalsIgnoreCase(Key))
				return Boolean.parseBoolean(ProjectManagerSettingMap.get(SettingKey));
		}
		return true;
	}

	public static boolean isSecureProjectEnabled(String APKey)
	{
		return getProjectStructureState(SubKey_SecureProject, APKey);
	}

	public static boolean isNonSecureProjectEnabled(String APKey)
	{
		return getProjectStructureState(SubKey_NonSecureProject, APKey);
	}
}
