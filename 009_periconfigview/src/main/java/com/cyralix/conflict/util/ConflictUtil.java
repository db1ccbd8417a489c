package com.cyralix.conflict.util;

import com.cyralix.periconfigview.privilege.PrivilegeInfoExecute;

/** Switches of the rule execution: while a project is loaded, rules must not overwrite the values being loaded. */
public class ConflictUtil {

	private static final ConflictUtil INSTANCE = new ConflictUtil();

	private boolean updateValuePrivilege = true;

	public static ConflictUtil getInstance() {
		return INSTANCE;
	}

	/** @param open false while loaded values are set: rules then change visibility but no value */
	public void openUpdateValuePrivilege(boolean open) {
		updateValuePrivilege = open;
	}

	public boolean isUpdateValuePrivilegeOpen() {
		return updateValuePrivilege;
	}

	/** Loads the rule (privilege) file of a peripheral, PeriConflict/&lt;peri&gt;.xml, once. */
	public void InitPrivilegeXmlInfo(String PeriName) {
		PrivilegeInfoExecute.InitPrivilegeInfo(PeriName);
	}
}
