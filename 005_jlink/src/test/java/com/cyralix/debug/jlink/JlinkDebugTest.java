/*
 * Checks the J-Link settings of the Debugger tab in three steps: the defaults written for a RISC-V
 * target, what the tab's fields write to the launch configuration on apply, and whether a second
 * tab reloads and re-applies those values unchanged. The working copy wc is shared state that
 * carries each step's result into the next.
 */
package com.cyralix.debug.jlink;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyralix.adapter.TargetAdapter.MbsType;
import com.cyralix.debug.DebugTabFixture;
import com.cyralix.debug.ui.DebugTab;
import com.cyralix.utils.constants.DebugConstants;
import com.cyralix.venustool.GeneralPathUtil;

import java.nio.file.Path;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The J-Link server's settings in the Debugger tab. */
class JlinkDebugTest {
	@TempDir
	Path project;

	@Test
	void resetTypeCommandsAndInterfaceSwapApplyAndReload() throws Exception {
		ILaunchConfigurationWorkingCopy wc = DebugTabFixture.workingCopy(project);
		// With MbsType.RISCV the defaults hold reset type "1", a reset script ending in "monitor
		// reset 1" followed by "load", and a run script that sets a temporary breakpoint at main.
		new JlinkDebug().setDefaults(wc, MbsType.RISCV, "JGDBServer", "");
		assertEquals("1", wc.getAttribute(DebugConstants.resetType, ""));
		assertTrue(wc.getAttribute(DebugConstants.resetCommandsinDebug, "").endsWith("monitor reset 1" + System.lineSeparator() + "load" + System.lineSeparator()));
		assertTrue(wc.getAttribute(DebugConstants.runCommandsinDebug, "").contains("tbreak main"));

		// A static field, so it must be set before the tab is built and stays set for every later
		// DebugTab here.
		GeneralPathUtil.ResourcePath = "install/Resource/";
		DebugTab tab = new DebugTab();
		tab.createControl(new Shell(Display.getDefault()));
		wc.setAttribute(DebugConstants.GdlinkDebuggerServer, "JGDBServer");
		wc.setAttribute(DebugConstants.launchDevice, "GD32VF103CBT6");
		tab.initializeFrom(wc);
		// The arguments pick a field of the tab by position; this one shows the reset type.
		Text resetType = DebugTabFixture.text(tab, 1, 3);
		assertEquals("1", resetType.getText());
		DebugTabFixture.combo(tab, 1).setText("jtag");
		resetType.setText("2");
		tab.performApply(wc);
		// The device reaches the server parameters through getJlinkMCUPart: GD32VF103CBT6 loses
		// its trailing letter and digit and becomes GD32VF103CB. The interface comes from the
		// combo just set to "jtag".
		assertEquals("-device GD32VF103CB -if jtag -speed 4000", wc.getAttribute(DebugConstants.serverParam, ""));
		assertEquals("2", wc.getAttribute(DebugConstants.resetType, ""));

		// A new tab must read the interface and device back from wc, or applying it would rewrite
		// serverParam with other values.
		DebugTab reopened = new DebugTab();
		reopened.createControl(new Shell(Display.getDefault()));
		reopened.initializeFrom(wc);
		reopened.performApply(wc);
		assertEquals("-device GD32VF103CB -if jtag -speed 4000", wc.getAttribute(DebugConstants.serverParam, ""));

		DebugTabFixture.combo(reopened, 2).setText("GD32F303CCT6");
		reopened.performApply(wc);
		reopened.initializeFrom(wc);
		// The part GD32F303CCT6 is shortened to GD32F303CC in the same way, and after the reload
		// the reset-type field can no longer be edited.
		assertEquals("-device GD32F303CC -if jtag -speed 4000", DebugTabFixture.text(reopened, 1, 1).getText());
		assertFalse(DebugTabFixture.text(reopened, 1, 3).isEnabled());
	}
}
