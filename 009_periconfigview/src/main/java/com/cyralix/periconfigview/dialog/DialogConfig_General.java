/*
 * Builds configuration tabs for one module found in the MCU module map, branching on its type
 * string. "MiddleWare" gets one GeneralPeriParaConfigTab per entry of its middleware tab list.
 * "Peripheral" gets one tab of its own plus a sub-dialog for each name in its SystemPeris list,
 * loaded by reflection. Apply, Restore, Cancel and the conflict step repeat the same lookup and
 * branch on the PeriName field. That field is set only by InitPeriConfigInfo, so that call must
 * come before those methods. Sub-dialogs are driven through DialogPeri_Interface and receive
 * Apply, Update and Cancel from this class.
 */
package com.cyralix.periconfigview.dialog;

import com.cyralix.logging.ide.LogManager;
import com.cyralix.periconfigview.GeneralPeriParaConfigTab;
import com.cyralix.periconfigview.utils.GeneralPeriConfigUtil;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.generalperi.GeneralPeriVariables;
import com.cyralix.venustool.mcubasestruct.ModuleStruct;
import com.cyralix.venustool.periconfigbasestruct.PeriConfigViewTabStruct;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DialogConfig_General implements DialogPeri_Interface{
	
	private String PeriName = "";
	private GeneralPeriParaConfigTab generalperiparaconfigTab;
	/**
	 * Keyed by system peripheral name; the tab listener also uses the keys to recognise sub-dialog
	 * tabs by substring of their titles.
	 */
	private Map<String, DialogPeri_Interface>  DialogPeriInterfaceList = new HashMap<String, DialogPeri_Interface>();
	private int width = 0;
	private int height = 0;
	/**
	 * Keyed by the original tab-list key, not the shortened title, in tab-list order; Apply,
	 * Restore, Cancel and the conflict step iterate it.
	 */
	private LinkedHashMap<String, GeneralPeriParaConfigTab>mWconfigTabMap = new LinkedHashMap<String, GeneralPeriParaConfigTab>();;

	/**
	 * Holds the last middleware tab created; OK and Cancel dispose every tab of mWconfigTabMap.
	 */
	private GeneralPeriParaConfigTab mWconfigTab;
	
	public boolean Dialog_Init(String PeriName,JTabbedPane tabbedPane) {	
		LinkedHashMap<String, ModuleStruct> modules_map = GlobalVariables.getInstance().getMCUObj().getModules();
		// Returns false before adding any tab when the module map or the module entry is missing.
		if(modules_map==null) {
			return false;
		}
		if(modules_map.get(PeriName)==null) {
			return false;
		}
		
		String moduleType = modules_map.get(PeriName).getModuleType();
		if(moduleType.equals("MiddleWare") ) {
			// Cleared so a repeated Init does not keep tabs from an earlier call.
			mWconfigTabMap.clear();
			LinkedHashMap<String, PeriConfigViewTabStruct> TabList =GlobalVariables.getInstance().getMiddleWareTabList(PeriName);
			for (String key : TabList.keySet()) {
				String tabTitle = key;
				// Every occurrence of the module name is removed from the title: key "XYZSettings"
				// with PeriName "XYZ" shows as "Settings".
				if(key.contains(PeriName)) {
					tabTitle = key.replace(PeriName, "");
				}
				mWconfigTab = new GeneralPeriParaConfigTab(key,PeriName);
				tabbedPane.addTab(tabTitle, null, mWconfigTab, null);
				// Sized with the width and height from setSize, after the tab is already in the
				// pane.
				mWconfigTab.InitTab(width,height);
				mWconfigTabMap.put(key,  mWconfigTab);
			}
		}else if(moduleType.equals("Peripheral")){
			generalperiparaconfigTab = new GeneralPeriParaConfigTab(PeriName,"");
			tabbedPane.addTab(PeriName, null, generalperiparaconfigTab, null);
			generalperiparaconfigTab.InitTab(width,height);
			
			 // Each system peripheral has its own dialog class, loaded by name
			 Class<?> aClass=null;
			 String SystemPeriName;
			 // The SystemPeris list is looked up again on each pass; the module must have an entry
			 // in GeneralPeriParaObjectList or the lookup gives null.
			 for(int s = 0;s<GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.get(PeriName).SystemPeris.size();s++) {
		      	SystemPeriName = GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.get(PeriName).SystemPeris.get(s);
		      	aClass = null;
		      	try {
		      		// The class name is the package prefix plus the system peripheral name, so
		      		// "NVIC" loads DialogConfig_NVIC and "DMA" loads DialogConfig_DMA.
		      		aClass = Class.forName("com.cyralix.periconfigview.dialog.DialogConfig_"+SystemPeriName);
				} catch (ClassNotFoundException e) {
					LogManager.getInstance().logThrowable("GDLogTest", e);
				}
		        if(aClass == null) {
		        	// Stops the loop and returns false; tabs and sub-dialogs created so far stay
		        	// in the pane and the map.
		        	return false;
		        }
		        DialogPeri_Interface Instance = null;
		        try {
					// newInstance needs an accessible no-argument constructor; failures are logged
					// and end Init with false.
					Instance = (DialogPeri_Interface) aClass.newInstance();
				} catch (InstantiationException | IllegalAccessException e) {
					LogManager.getInstance().logThrowable("GDLogTest", e);
				}
		        if(Instance == null) {
		        	return false;
		        }
		        // Order: size first so the views get dimensions, then load the data, then build
		        // tabs. The sub-dialog receives this module's name, so, for example, DMA shows a
		        // "DMA Settings" tab rather than the full DMA view.
		        Instance.setSize(width,height);
		        Instance.InitPeriConfigInfo(PeriName);
		        Instance.Dialog_Init(PeriName,tabbedPane);
		        DialogPeriInterfaceList.put(SystemPeriName, Instance);
		        
			}
		}
		
		// On each selection change, tabs whose title contains a sub-dialog key are skipped, and
		// any other tab is cast to GeneralPeriParaConfigTab and has its tree model refreshed. For
		// example, "DMA Settings" contains "DMA", so it is skipped.
		tabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				int index = ((JTabbedPane)e.getSource()).getSelectedIndex();
				String title = ((JTabbedPane)e.getSource()).getTitleAt(index);
				boolean isSystemPeri = false;
				for (Iterator<String> iterator = DialogPeriInterfaceList.keySet().iterator(); iterator.hasNext();) {
					String key = iterator.next();
					if(title.contains(key)) {
						isSystemPeri =true;
					}
				}
				
				if(!isSystemPeri) {
					GeneralPeriParaConfigTab tab = (GeneralPeriParaConfigTab)((JTabbedPane)e.getSource()).getSelectedComponent();
					tab.UpdateTreeModel();
				}
			}
		});
		tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		
		return true;
	}

	public boolean InitPeriConfigInfo(String PeriName) {
		this.PeriName = PeriName;
		GeneralPeriConfigUtil.getInstance().InitPeriConfigInfo(PeriName);
		return true;
	}

	public void Dialog_Apply() {
		// Cross-peripheral conflicts are handled before any tree is copied.
		executeCrossPeriConflictBaseConfig();
		LinkedHashMap<String, ModuleStruct> modules_map = GlobalVariables.getInstance().getMCUObj().getModules();
		if(modules_map==null) {
			return;
		}
		if(modules_map.get(PeriName)==null) {
			return;
		}
		String moduleType = modules_map.get(PeriName).getModuleType();
		if(moduleType.equals("MiddleWare") ) {
			for (String key : mWconfigTabMap.keySet()) {
				GeneralPeriParaConfigTab configTab = mWconfigTabMap.get(key);
				// Passes the module's PeriParaTreeApply and the tab's edited tree to
				// traverseCopyTreeNodeNoUI, one pair per middleware key.
				GeneralPeriConfigUtil.getInstance().traverseCopyTreeNodeNoUI(GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.get(key).PeriParaTreeApply, configTab.GetPeriParaTreeNode());
			}
		}else if(moduleType.equals("Peripheral")){
			GeneralPeriConfigUtil.getInstance().traverseCopyTreeNodeNoUI(GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.get(PeriName).PeriParaTreeApply, generalperiparaconfigTab.GetPeriParaTreeNode());
			
			String SystemPeriName;
			for(int s = 0;s<GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.get(PeriName).SystemPeris.size(); s++) {					      	
				SystemPeriName = GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.get(PeriName).SystemPeris.get(s);
				// Each sub-dialog gets Apply and then Update; a name whose Init never reached the
				// put returns null from the map.
				DialogPeriInterfaceList.get(SystemPeriName).Dialog_Apply();
				DialogPeriInterfaceList.get(SystemPeriName).Dialog_Update();
			}
		}
	}

	public void Dialog_Restore() {
		LinkedHashMap<String, ModuleStruct> modules_map = GlobalVariables.getInstance().getMCUObj().getModules();
		if(modules_map==null) {
			return;
		}
		if(modules_map.get(PeriName)==null) {
			return;
		}
		String moduleType = modules_map.get(PeriName).getModuleType();
		if(moduleType.equals("MiddleWare") ) {
			for (String key : mWconfigTabMap.keySet()) {
				GeneralPeriParaConfigTab configTab = mWconfigTabMap.get(key);
				configTab.RestoreTree();
			}
		}else if(moduleType.equals("Peripheral")){
			// Only this module's own tabs are restored; sub-dialogs are not told to restore.
			generalperiparaconfigTab.RestoreTree();
		}
	}

	/**
	 * Applies first, then disposes this dialog's own tabs; the tab map keeps its entries and the
	 * sub-dialogs are left as they are.
	 */
	public void Dialog_OK() {
		Dialog_Apply();
		for (GeneralPeriParaConfigTab tab : mWconfigTabMap.values()) {
			tab.dispose();
		}
		if(generalperiparaconfigTab!=null) {
			generalperiparaconfigTab.dispose();
		}
	}

	public void Dialog_Cancel() {
		
		LinkedHashMap<String, ModuleStruct> modules_map = GlobalVariables.getInstance().getMCUObj().getModules();
		if(modules_map!=null&&modules_map.get(PeriName)!=null) {
			String moduleType = modules_map.get(PeriName).getModuleType();
			if(moduleType.equals("MiddleWare") ) {
				for (String key : mWconfigTabMap.keySet()) {
					// Passes the global PeriParaTreeObj tree and PeriParaTreeApply to
					// traverseCopyTreeNodeNoUI, the reverse pairing of Apply.
					GeneralPeriConfigUtil.getInstance().traverseCopyTreeNodeNoUI(GlobalVariables.getInstance().PeriParaTreeObj.get(key),GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.get(key).PeriParaTreeApply);
				}
			}else if(moduleType.equals("Peripheral")){
				// Unlike the middleware branch, this branch copies only when PeriParaTreeObj holds
				// the module.
				if (GlobalVariables.getInstance().PeriParaTreeObj.containsKey(PeriName)) {
					GeneralPeriConfigUtil.getInstance().traverseCopyTreeNodeNoUI(GlobalVariables.getInstance().PeriParaTreeObj.get(PeriName), GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.get(PeriName).PeriParaTreeApply);	
				}
			}
		}
		
		
		// Sub-dialogs are cancelled even if the module lookup above failed, as long as the module
		// has a parameter object.
		if(GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.containsKey(PeriName)) {
			String SystemPeriName;
			for(int s = 0;s<GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.get(PeriName).SystemPeris.size(); s++) {					      	
				SystemPeriName = GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.get(PeriName).SystemPeris.get(s);
				DialogPeriInterfaceList.get(SystemPeriName).Dialog_Cancel();
			}
		}
		
		
		for (GeneralPeriParaConfigTab tab : mWconfigTabMap.values()) {
			tab.dispose();
		}
		if(generalperiparaconfigTab!=null) {
			generalperiparaconfigTab.dispose();
		}
	}

	public void setSize(int arg0, int arg1) {
		width = arg0;
		height = arg1;
	}

	/**
	 * Left empty: tree refreshes happen through the tab listener instead.
	 */
	public void Dialog_Update() {
		
	}

	/**
	 * Runs the utility's conflict handling once per middleware key, or once for the peripheral's
	 * own name.
	 */
	public void executeCrossPeriConflictBaseConfig() {
		LinkedHashMap<String, ModuleStruct> modules_map = GlobalVariables.getInstance().getMCUObj().getModules();
		if(modules_map==null) {
			return;
		}
		if(modules_map.get(PeriName)==null) {
			return;
		}
		String moduleType = modules_map.get(PeriName).getModuleType();
		if(moduleType.equals("MiddleWare") ) {
			for (String key : mWconfigTabMap.keySet()) {
				GeneralPeriConfigUtil.getInstance().executeCrossPeriConflictBaseConfig(key);
			}
		}else if(moduleType.equals("Peripheral")){
			GeneralPeriConfigUtil.getInstance().executeCrossPeriConflictBaseConfig(PeriName);
		}
	}
	
}
