/*
 * Runs the GPIO configuration dialog on working copies of the shared GPIO tables. Dialog_Init
 * clones the committed maps into the Temp maps of GPIOConfigUtil and builds GPIOConfigTab pages,
 * either one per key or a single page for another peripheral. The tabs are kept in a list so that
 * a tab-change listener can reload them all. Dialog_Apply copies the Temp maps back and runs the
 * GPIO conflict check. OK applies and then disposes the tabs, while Cancel only disposes them.
 */
package com.cyralix.periconfigview.dialog;

import com.cyralix.conflict.ConflictExecute;
import com.cyralix.periconfigview.GPIOConfigTab;
import com.cyralix.periconfigview.utils.GPIOConfigUtil;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.gpio.GPIOInfoUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DialogConfig_GPIO implements DialogPeri_Interface {
	
    /**
     * Holds the tabs built by the latest Dialog_Init; the change listener, Dialog_Apply and
     * cleanupAllTabs all iterate over this list.
     */
    private List<GPIOConfigTab> lstGPIOTabs = new ArrayList<>();
	
	public JTabbedPane mTabbedPane;
	private GPIOConfigTab gpioconfigTab;
	/**
	 * Stored by setSize and applied to each tab only when it is created, so setSize must come
	 * before Dialog_Init to take effect.
	 */
	private int width = 0;
	private int height = 0;

	@SuppressWarnings("unchecked")
	@Override
	public boolean Dialog_Init(String PeriName, JTabbedPane tabbedPane) {
		// Disposes any tabs from an earlier init before new ones take their place.
		cleanupAllTabs();
		
		mTabbedPane = tabbedPane;
		//temp
		GPIOConfigUtil.GPIOConfigInfoMapTemp.clear();
		GPIOConfigUtil.GPIOConfigInfoMapTemp = 
				(Map<String, Map<String, Vector<String>>>) GlobalVariables.getInstance().cloneFrom(GPIOInfoUtil.GPIOConfigInfoMap);
		
		GPIOConfigUtil.mapPinUserConfigTemp.clear();
		GPIOConfigUtil.mapPinUserConfigTemp = 
				(Map<String, Map<String, Map<String, String>>>) GlobalVariables.getInstance().cloneFrom(GPIOConfigUtil.mapPinUserConfig);
	
		if("GPIO".equals(PeriName)) {
			lstGPIOTabs.clear();
			
			// A TreeMap orders the keys, so tabs appear in natural String order; for example,
			// "GPIOA" comes before "GPIOB".
			Map<String, Map<String, Vector<String>>>sortedMap = new TreeMap<>(GPIOInfoUtil.GPIOConfigInfoMap);
			for(String key : sortedMap.keySet()) {
	     		gpioconfigTab = new GPIOConfigTab();
	     		gpioconfigTab.load(key);
	     		gpioconfigTab.setSize(this.width, this.height);
	    		tabbedPane.addTab(key, null, gpioconfigTab, null);

	    		lstGPIOTabs.add(gpioconfigTab);
			}
		}
		else {
			// A page is added only when this peripheral has a non-empty entry; otherwise
			// lstGPIOTabs stays empty.
			if(GPIOInfoUtil.GPIOConfigInfoMap.containsKey(PeriName)) {
				Map<String, Vector<String>> map = GPIOInfoUtil.GPIOConfigInfoMap.get(PeriName);
				if(map.size() > 0) {
					lstGPIOTabs.clear();
		     		gpioconfigTab = new GPIOConfigTab();
		     		gpioconfigTab.load(PeriName);
		     		gpioconfigTab.setSize(this.width, this.height);
		    		tabbedPane.addTab("GPIO Settings", null, gpioconfigTab, null);
		    		lstGPIOTabs.add(gpioconfigTab);
				}
			}
		}
		
		// Every tab switch reloads all GPIO tabs so that each one shows edits made in another tab.
		tabbedPane.addChangeListener(new ChangeListener() {
    		public void stateChanged(ChangeEvent e) {

    			//刷新组件数据
    			for(GPIOConfigTab gpioConfigTab : lstGPIOTabs) {
    				gpioConfigTab.reload();
    			}
    		}
    	});
		
		tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		return true;
	}

	@Override
	public boolean InitPeriConfigInfo(String PeriName) {
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void Dialog_Apply() {
		//在这里先保存数据
		for(GPIOConfigTab tab : lstGPIOTabs) {
			// Every tab saves its sorting order before the Temp maps are copied into the committed
			// maps.
			tab.saveSortingOrder();
		}
		//赋值
		GPIOInfoUtil.GPIOConfigInfoMap.clear(); 	
		GPIOInfoUtil.GPIOConfigInfoMap = (Map<String, Map<String, Vector<String>>>) GlobalVariables.getInstance().cloneFrom(GPIOConfigUtil.GPIOConfigInfoMapTemp);
		GPIOConfigUtil.mapPinUserConfig.clear();
		GPIOConfigUtil.mapPinUserConfig = (Map<String, Map<String, Map<String, String>>>) GlobalVariables.getInstance().cloneFrom(GPIOConfigUtil.mapPinUserConfigTemp);		
		
		// The conflict check runs after both committed maps have been replaced, so it sees the
		// applied state.
		ConflictExecute.ConflictExecuteByGPIO();
	}
	
	@Override
	public void Dialog_Restore() {
	}

	@Override
	public void Dialog_OK() {
		Dialog_Apply();
		// OK releases the tabs after committing, whereas Apply alone leaves them open.
		cleanupAllTabs();
	}

	@Override
	public void Dialog_Cancel() {
		cleanupAllTabs();
	}
	
	@Override
	public void setSize(int newWidth, int newHeight) {
		this.width = newWidth;
		this.height = newHeight;
	}

	@Override
	public void Dialog_Update() {
		
	}
	
	private void cleanupAllTabs() {
		// Returns early when no tabs exist, for example before the first init.
		if(lstGPIOTabs == null || lstGPIOTabs.isEmpty()) return;
		
		for(GPIOConfigTab tab : lstGPIOTabs) {
			if(tab != null) {
				tab.dispose();
			}
		}
		
		lstGPIOTabs.clear();
	}
}
