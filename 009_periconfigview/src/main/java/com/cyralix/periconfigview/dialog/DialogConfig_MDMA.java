/*
 * Runs the MDMA configuration dialog around one MDMAConfigView. InitPeriConfigInfo parses the MDMA
 * XML info and loads the user settings, and then Dialog_Init adds the view's panel as a tab, but
 * only for the name "MDMA". Dialog_Apply copies MDMAConfigUtil.temMDMAConfigInfo into the shared
 * MDMA info, updates and reloads the configuration, runs the NVIC conflict check and refreshes the
 * view.
 */
package com.cyralix.periconfigview.dialog;

import com.cyralix.conflict.NVICConflictExecute;
import com.cyralix.periconfigview.MDMAConfigView;
import com.cyralix.periconfigview.utils.MDMAConfigUtil;
import com.cyralix.venustool.baseinfo.dma.MDMAInfoUtil;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DialogConfig_MDMA implements DialogPeri_Interface {

	MDMAConfigView MDMAConfigTabObj;
	
	private int width = 0;
	private int height = 0;
	
	private String periName;
	
	public void DialogConfig_MDMA() {
	}

	@Override
	public boolean Dialog_Init(String PeriName, JTabbedPane tabbedPane) {
		periName = PeriName;
		
		// For any other name no view is created and MDMAConfigTabObj stays null, so Restore, Apply
		// and Update need an "MDMA" init first.
		if ("MDMA".equals(PeriName)) {
			MDMAConfigTabObj = new MDMAConfigView("MDMA");
			MDMAConfigTabObj.setSize(this.width, this.height);
			tabbedPane.addTab("MDMA" , null, MDMAConfigTabObj.returnDMAConfigPanel(),null);
			
			tabbedPane.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					MDMAConfigTabObj.ReloadDMAConfigPanel();
				}
			});
		}
		
		tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		return true;
	}

	@Override
	public boolean InitPeriConfigInfo(String PeriName) {
		if ("MDMA".equals(PeriName)) {
			MDMAConfigUtil.MDMAXMLInfoParse();
			MDMAConfigUtil.LoadUserConfigInfo();
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void Dialog_Apply() {
		//复制
		MDMAInfoUtil.getInstance().getmDMAConfigInfo().clear();
		MDMAInfoUtil.getInstance().getmDMAConfigInfo().putAll(MDMAConfigUtil.temMDMAConfigInfo);
		
		// The peripheral info and user config are refreshed before the NVIC check runs against the
		// new MDMA state.
		MDMAConfigUtil.UpdatePeriConfigInfo(periName);
		MDMAConfigUtil.LoadUserConfigInfo();
		
		NVICConflictExecute.NVICConflictExecuteByMDMA();
		
		Dialog_Update();
	}

	@Override
	public void Dialog_Restore() {
		MDMAConfigTabObj.RestoreDMAConfigInfo();
	}

	@Override
	public void Dialog_OK() {
		// OK only applies; unlike Cancel, it does not dispose the view.
		Dialog_Apply();
	}

	@Override
	public void Dialog_Cancel() {
		if(MDMAConfigTabObj != null) {
			MDMAConfigTabObj.dispose();
			// Nulling the field means later Restore or Update calls need a fresh Dialog_Init.
			MDMAConfigTabObj = null;
		}
	}

	@Override
	public void setSize(int newWidth, int newHeight) {
		this.width = newWidth;
		this.height = newHeight;
	}

	@Override
	public void Dialog_Update() {
		MDMAConfigTabObj.UpdateView();
	}
}
