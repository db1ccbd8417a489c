/*
 * Builds the DMA configuration tabs inside a shared tabbed pane, choosing between the V2 view and
 * the older view from the UI version reported by DMAConfigUtil.dmaAllInfo. InitPeriConfigInfo
 * first parses the DMA XML and loads user settings into DMAConfigUtil's static state. Dialog_Init
 * then creates views that read that state. Dialog_Apply copies the temporary maps into the
 * DMAInfoUtil singleton and then propagates the change to the peripheral, NVIC and MDMA data.
 * setSize must be called before Dialog_Init, because the views are sized from the stored width and
 * height, which are 0 by default.
 */
package com.cyralix.periconfigview.dialog;

import com.cyralix.conflict.NVICConflictExecute;
import com.cyralix.periconfigview.DMAConfigView;
import com.cyralix.periconfigview.DMAConfigViewV2;
import com.cyralix.periconfigview.utils.DMAConfigUtil;
import com.cyralix.periconfigview.utils.MDMAConfigUtil;
import com.cyralix.venustool.baseinfo.dma.DMAInfoUtil;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DialogConfig_DMA implements DialogPeri_Interface{
	 
	DMAConfigView DMAConfigTabObj;
	DMAConfigView DMAAllConfigTabObj;
	private int width = 0;
	private int height = 0;
	private String periName;
    DMAConfigViewV2 DMAConfigTabObjV2;
	DMAConfigViewV2 DMAAllConfigTabObjV2;
	/**
	 * Set only by Dialog_Init, so any Apply, Restore, Cancel or Update call made before it takes
	 * the older-view branch.
	 */
	private boolean isV2 = false;
	/** The pane and the older DMA path's listener on it, removed again by Cancel. */
	private JTabbedPane pane;
	private ChangeListener reloadListener;
    public void DialogConfig_DMA() {
	
	}

	public boolean Dialog_Init(String PeriName,JTabbedPane tabbedPane) {
		periName = PeriName;
        String version = DMAConfigUtil.dmaAllInfo.getUiVersion();
        // Only the exact string "2" selects the V2 views; any other value, including null, selects
        // the older ones.
        isV2 = "2".equals(version);
		// The name "DMA" builds the full controller view: two tabs in the older UI and one in V2.
		// Any other name builds a single "DMA Settings" tab scoped to that peripheral.
		if("DMA".equals(PeriName))
		{
			if(isV2){
				DMAAllConfigTabObjV2 = new DMAConfigViewV2("DMA");
				DMAAllConfigTabObjV2.setSize(width, height);
				tabbedPane.addTab("DMA", null, DMAAllConfigTabObjV2.returnDMAConfigPanel(), null);
			}else{
				// Restore on this path acts on the MEMTOMEM view alone; Update refreshes and Cancel
				// disposes both views.
				DMAAllConfigTabObj = new DMAConfigView("DMA");
				DMAAllConfigTabObj.setSize(width, height);
				tabbedPane.addTab("DMA", null, DMAAllConfigTabObj.returnDMAConfigPanel(), null);
				DMAConfigTabObj = new DMAConfigView("MEMTOMEM");
				DMAConfigTabObj.setSize(width, height);
				tabbedPane.addTab("MEMTOMEM", null, DMAConfigTabObj.returnDMAConfigPanel(), null);
				// Fires on every selection change in the whole pane, including tabs added by other
				// dialogs, and reloads both panels each time, until Cancel removes it.
				reloadListener = new ChangeListener() {
					public void stateChanged(ChangeEvent e) {
						DMAConfigTabObj.ReloadDMAConfigPanel();
						DMAAllConfigTabObj.ReloadDMAConfigPanel();
					}
				};
				pane = tabbedPane;
				tabbedPane.addChangeListener(reloadListener);
			}
		}else
		{
			if(isV2){
				DMAConfigTabObjV2 = new DMAConfigViewV2(PeriName);
				DMAConfigTabObjV2.setSize(width, height);
				tabbedPane.addTab("DMA Settings", null, DMAConfigTabObjV2.returnDMAConfigPanel(), null);
	        }else {
			   DMAConfigTabObj = new DMAConfigView(PeriName);
			   DMAConfigTabObj.setSize(width, height);
			   tabbedPane.addTab("DMA Settings", null, DMAConfigTabObj.returnDMAConfigPanel(), null);
			}
		}
    	tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		return true;
	}

	public boolean InitPeriConfigInfo(String PeriName) {
		DMAConfigUtil.DMAXMLInfoParse();
		DMAConfigUtil.LoadUserConfigInfo();
		return true;
	}

	public void Dialog_Apply() {
		// Both maps are cleared, but only the one matching isV2 is refilled, so the other stays
		// empty after an apply.
		DMAInfoUtil.getInstance().getDMAConfigInfo().clear();
		DMAInfoUtil.getInstance().getDMAConfigGroupInfo().clear();
		if(isV2){
			DMAInfoUtil.getInstance().getDMAConfigGroupInfo().putAll(DMAConfigUtil.TemDMAConfigInfoV2);
		}else {
		    DMAInfoUtil.getInstance().getDMAConfigInfo().putAll(DMAConfigUtil.TemDMAConfigInfo);
		}
		// Order matters: the peripheral data is updated from the new maps, user settings are
		// reloaded from it, and then NVIC conflicts and the MDMA entry for "DMA" are handled
		// before the view refreshes.
		DMAConfigUtil.UpdatePeriConfigInfo(periName);
		DMAConfigUtil.LoadUserConfigInfo();
		NVICConflictExecute.NVICConflictExecuteByDMA();
		MDMAConfigUtil.UpdatePeriConfigInfo("DMA");
		Dialog_Update();
	}

	public void Dialog_Restore() {
        if(isV2){
        	if (DMAAllConfigTabObjV2 != null) {
                DMAAllConfigTabObjV2.RestoreDMAConfigInfo();
            }
        	if (DMAConfigTabObjV2 != null) {
                DMAConfigTabObjV2.RestoreDMAConfigInfo();
            }
		}else {
			if(DMAConfigTabObj !=null){
		            DMAConfigTabObj.RestoreDMAConfigInfo();
	        }
		}
			
	}
    
	public void Dialog_OK() {
		Dialog_Apply();
	}
	
	/**
	 * Disposes the views and nulls their fields, so later Restore and Update calls become no-ops
	 * through their null checks; the older DMA path's listener leaves the pane.
	 */
	public void Dialog_Cancel() {
		if(isV2){
		  if (DMAAllConfigTabObjV2 != null) {
              DMAAllConfigTabObjV2.dispose();
              DMAAllConfigTabObjV2 = null;
          }
		  if (DMAConfigTabObjV2 != null) {
              DMAConfigTabObjV2.dispose();
              DMAConfigTabObjV2 = null;
          }
		}else {
			if (reloadListener != null) {
				pane.removeChangeListener(reloadListener);
				reloadListener = null;
			}
			if (DMAConfigTabObj != null) { 
				 DMAConfigTabObj.dispose();
				 DMAConfigTabObj = null;
			}
			if (DMAAllConfigTabObj != null) {
				 DMAAllConfigTabObj.dispose();
				 DMAAllConfigTabObj = null;
			}
		}
	}
     	
	public void setSize(int arg0, int arg1) {
		width = arg0;
		height = arg1;
	}

	public void Dialog_Update() {
		 if(isV2){
			 if (DMAAllConfigTabObjV2 != null) {
				 DMAAllConfigTabObjV2.UpdateView();
             }
			 if (DMAConfigTabObjV2 != null) {
				 DMAConfigTabObjV2.UpdateView();
			 }
		}else {
			 if (DMAAllConfigTabObj != null) {
				 DMAAllConfigTabObj.UpdateView();
			 }
			 if(DMAConfigTabObj !=null){
				 DMAConfigTabObj.UpdateView();
			 } 
		}
	}

}
