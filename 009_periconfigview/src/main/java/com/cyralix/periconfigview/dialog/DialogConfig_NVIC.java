/*
 * Wraps a single NVICConfigView in one tab and links it to the NVIC apply state. Apply and Cancel
 * both capture the enable-state differences from NVICConfigUtil first and hand them to
 * executeEnableStatePermission after the apply data or the view has changed. setSize must come
 * before Dialog_Init, and Dialog_Init must come before Restore, OK, Cancel and Update, which all
 * use the view it creates.
 */
package com.cyralix.periconfigview.dialog;

import com.cyralix.periconfigview.NVICConfigView;
import com.cyralix.periconfigview.utils.NVICConfigUtil;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.nvic.NVICVariables;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JTabbedPane;

public class DialogConfig_NVIC implements DialogPeri_Interface{
    
	private NVICConfigView NVICConfigViewObj;
	private int width = 0;
	private int height = 0;
	private String periName = "";
	
	public void DialogConfig_NVIC() {
	}

	public boolean Dialog_Init(String PeriName,JTabbedPane tabbedPane) {
		periName = PeriName;
		NVICConfigViewObj = new NVICConfigView(periName);
		NVICConfigViewObj.setSize(width, height);
		// Names containing "NVIC" keep their own title; any other caller, such as a peripheral's
		// sub-dialog, gets "NVIC Settings".
		if(PeriName.contains("NVIC")) {
			tabbedPane.addTab(PeriName, null, NVICConfigViewObj.ReturnNVICConfigTab(), null);
		}else {
			tabbedPane.addTab("NVIC Settings", null, NVICConfigViewObj.ReturnNVICConfigTab(), null);
		}
    	tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		return true;
	}

	public boolean InitPeriConfigInfo(String PeriName) {
	    NVICConfigUtil.getInstance().InitConfigInfo();
		return true;
	}

	public void Dialog_Apply() {
		// Read before the assignment below replaces NVICConfigApplyObj with a clone of the
		// temporary object.
		Map<String ,Map<String, String>> diffInfo = NVICConfigUtil.getInstance().getDifferentEnableStateMap();
		NVICVariables.NVICConfigApplyObj = (LinkedHashMap) GlobalVariables.getInstance().cloneFrom(GlobalVariables.getInstance().NVICConfigTempObj);
		NVICConfigUtil.getInstance().executeEnableStatePermission(diffInfo);
	}

	public void Dialog_Restore() {
		NVICConfigViewObj.RestoreNVICConfigInfo();
		Dialog_Update();
	}

	public void Dialog_OK() {
		Dialog_Apply();
		NVICConfigViewObj.dispose();
	}

	public void Dialog_Cancel() {
		Map<String ,Map<String, String>> diffInfo = NVICConfigUtil.getInstance().getDifferentEnableStateMap();
		// The differences are captured before the view restores its data, then passed on in the
		// same way as in Apply.
		NVICConfigViewObj.RestoreNVICConfigInfo();
		NVICConfigUtil.getInstance().executeEnableStatePermission(diffInfo);
		Dialog_Update();
		// Disposed last, after the final view refresh.
		NVICConfigViewObj.dispose();
	}

	public void setSize(int arg0, int arg1) {
		width = arg0;
		height = arg1;
	}

	public void Dialog_Update() {
		NVICConfigViewObj.UpdateView(periName);
	}

}
