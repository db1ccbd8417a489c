/*
 * Holds NVIC settings read from XML in serializable form: common and configuration parts are
 * appended to lists, interrupt table data is kept per peripheral type as named lists of part rows,
 * and head columns and action node maps are stored by name. Getters return the fields themselves,
 * so changes made through them change this object.
 */
package com.cyralix.periconfigview.baseinfo.systemperi;

import com.cyralix.periconfigview.baseinfo.PeriConfigPart;
import com.cyralix.venustool.GlobalVariables;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * use to save NVIC informations from XML file
 *
 */
public class NVICConfigXmlInfoStruct implements Serializable{
	private static final long serialVersionUID = 1L;
	private List<NVICCommonPartStruct> CommonPartList = new ArrayList<>();//for NVIC part attributes use
	private List<PeriConfigPart> ConfigurationPartList = new ArrayList<>();
	/**
	 * Keyed by peripheral type, then by entry name; each value is a list of rows of parts.
	 */
	private Map<String,Map<String, List<List<PeriConfigPart>>>> NVICInfoMap = new HashMap<>();//save interrupt table data
	/**
	 * Insertion order is kept; putting an existing name again replaces its type but keeps its
	 * position.
	 */
	private LinkedHashMap<String, Integer> HeadColumns = new LinkedHashMap<>();
	Map<String, Map<String, String>> ActionInfos = new HashMap<>();
	
	//save common part data
		public void putCommonPartList(NVICCommonPartStruct NVICCommonPartStructObj) {
			this.CommonPartList.add(NVICCommonPartStructObj);
		}

		public List<NVICCommonPartStruct> getCommonPartList() {
			return CommonPartList;
		}
		
		//save Configuration part data
		public void putConfigurationPartList(PeriConfigPart PeriConfigPartObj) {
			this.ConfigurationPartList.add(PeriConfigPartObj);
		}

		public List<PeriConfigPart> getConfigurationPartList() {
			return ConfigurationPartList;
		}
		
		//save interrupt table data, merging lists of keys already present for this peri type
		public void putNVICInfoMap(String periType, Map<String, List<List<PeriConfigPart>>> periInfo) {
			// The first put for a type stores the result of GlobalVariables.cloneFrom on periInfo;
			// later puts merge into that stored map.
			if(this.NVICInfoMap.containsKey(periType)){
				Map<String, List<List<PeriConfigPart>>> value = this.NVICInfoMap.get(periType);
				for (Map.Entry<String, List<List<PeriConfigPart>>> entry : periInfo.entrySet()) {
					if(value.containsKey(entry.getKey())){
						List<List<PeriConfigPart>> tempParts = value.get(entry.getKey());
						// Incoming rows are appended to the stored list, e.g. 2 stored rows plus 3
						// incoming give 5.
						tempParts.addAll(entry.getValue());
						value.remove(entry.getKey());
						value.put(entry.getKey(), tempParts);
					}else{
						// A key new to this type stores the caller's list itself, so later changes
						// by the caller show here.
						value.put(entry.getKey(), entry.getValue());
					}
				}
				this.NVICInfoMap.remove(periType);
				this.NVICInfoMap.put(periType, value);
			}else{
				Map<String, List<List<PeriConfigPart>>> tempPeriInfo = (Map<String, List<List<PeriConfigPart>>>) GlobalVariables.getInstance().cloneFrom(periInfo);
				this.NVICInfoMap.put(periType, tempPeriInfo);
			}
			
		}

		public Map<String, Map<String, List<List<PeriConfigPart>>>> getNVICInfoMap() {
			return NVICInfoMap;
		}

		public LinkedHashMap<String, Integer> getHeadColumns() {
			return HeadColumns;
		}

		public void setHeadColumns(String name, Integer type) {
			HeadColumns.put(name, type);
		}

		public Map<String, Map<String, String>> getActionInfos() {
			return ActionInfos;
		}

		public void setActionInfos(String actionName, Map<String, String> actionNodes) {
			// A repeated actionName replaces its earlier node map.
			ActionInfos.put(actionName, actionNodes);
		}
}
