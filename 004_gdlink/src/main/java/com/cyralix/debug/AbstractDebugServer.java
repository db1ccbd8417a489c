/*
 * One GDB server's block inside the Debugger tab (DebugTab): its controls, its launch settings, and
 * the executable, port and start-up time the launch needs to start it.
 */
package com.cyralix.debug;

import com.cyralix.adapter.TargetAdapter.MbsType;
import com.cyralix.debug.ui.DebugTab;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.widgets.Composite;

public abstract class AbstractDebugServer {

	protected DebugTab debuggerTab;	// the tab holding this block

	/**
	 * Create the block's controls in parent; this base only keeps the tab.
	 */
	public void createControl(Composite parent, DebugTab dt) {
		debuggerTab = dt;
	}

	/**
	 * Tell the tab that a control of the block changed (the dialog applies and re-validates).
	 */
	protected void updateLaunchDialog() {
		debuggerTab.updateLaunchConfigurationDialog();
	}

	public abstract Composite getControl();

	public abstract void setDefaults(ILaunchConfigurationWorkingCopy configuration, MbsType clientTool, String GdbServer, String ServerArgs);

	public abstract void initializeFrom(ILaunchConfiguration configuration, MbsType clientTool, String GdbServer, String ServerArgs);

	public abstract void performApply(ILaunchConfigurationWorkingCopy configuration, MbsType clientTool);

	/**
	 * Update the block when the server, the interface or the MCU changed.
	 */
	public abstract void UpdateGroup(ILaunchConfigurationWorkingCopy configuration, String GdbServer, String Interface, String McuNo);

	public abstract String getServerLocation(MbsType clientTool, String McuNo, String GdbServer, String GdbServerLocation);

	public abstract String getDefaultPortNumber();

	/**
	 * @return the seconds the server needs before a GDB client can connect.
	 */
	public abstract int getSleepTime();

	/**
	 * @return the GDB commands run after the reset; none unless the server has its own.
	 */
	public String getRunCommands(boolean isDebugging) {
		return "";
	}

	/**
	 * @return the GDB commands that reset the target and load the image; none unless the server has its own.
	 */
	public String getResetCommands(boolean isDebugging, MbsType coreType) {
		return "";
	}
}
