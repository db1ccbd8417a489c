/*
 * Drives a DebugTab on a Shell against DebugTabFixture's map-backed working copy, which is mapped
 * to a temp project holding one empty .cfg file. A single test applies the GD-Link defaults, then
 * edits the tab's combos and the GD-Link block's options text. Each step depends on the attributes
 * the previous performApply left stored.
 */
package com.cyralix.debug.gdlink;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cyralix.adapter.TargetAdapter.MbsType;
import com.cyralix.debug.DebugTabFixture;
import com.cyralix.debug.ui.DebugTab;
import com.cyralix.utils.constants.DebugConstants;
import com.cyralix.venustool.GeneralPathUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The GD-Link servers' settings in the Debugger tab, on a project with one OpenOCD .cfg file. */
class OpenocdDebugTest {
	@TempDir
	Path project;

	@Test
	void argumentLinesApplyAndReloadAndAMissingCfgGivesWayToTheProjects() throws Exception {
		// The file may be empty; it only has to exist, and as the only .cfg file it is the first
		// one by name.
		Path cfg = Files.createDirectories(project.resolve("openocd_gdlink")).resolve("gd32f30x.cfg");
		Files.writeString(cfg, "");
		ILaunchConfigurationWorkingCopy wc = DebugTabFixture.workingCopy(project);
		// Set before the tab is created, because DebugTab reads the MCU list in a field
		// initializer.
		GeneralPathUtil.ResourcePath = "install/Resource/";
		DebugTab tab = new DebugTab();
		tab.createControl(new Shell(Display.getDefault()));
		// the MCUs offered are those of the MCU data
		assertEquals(List.of("GD32F303CCT6", "GD32G553RET6"), List.of(DebugTabFixture.combo(tab, 2).getItems()));

		new OpenocdDebug().setDefaults(wc, MbsType.ARM, "GDLinkGDBServer", "");
		assertEquals(cfg.toString(), wc.getAttribute(DebugConstants.OpenocdFilePath, ""));
		assertEquals("target remote", wc.getAttribute(DebugConstants.remoteCommand, ""));
		tab.initializeFrom(wc);
		DebugTabFixture.combo(tab, 1).setText("jtag");
		// The working copy holds no server, interface or MCU yet, so this apply updates the block;
		// the stored arguments take -device from the MCU and -if from jtag.
		tab.performApply(wc);
		assertEquals("GDLinkGDBServer", wc.getAttribute(DebugConstants.GdlinkDebuggerServer, ""));
		assertEquals("-device GD32F303CCT6 -speed 2000 -if jtag", wc.getAttribute(DebugConstants.serverParam, ""));

		Text options = DebugTabFixture.text(tab, 0, 1);
		options.setText("-device GD32F303CCT6 -speed 4000 -if jtag");
		tab.performApply(wc);
		tab.initializeFrom(wc);
		assertEquals("-device GD32F303CCT6 -speed 4000 -if jtag", options.getText());
		// a new MCU replaces only the word after -device, wherever the options stand
		options.setText("-speed 4000 -device GD32F303CCT6 -if jtag");
		tab.performApply(wc);
		// A new MCU differs from the stored one, so the block is updated and only the word after
		// -device changes.
		DebugTabFixture.combo(tab, 2).setText("GD32G553RET6");
		tab.performApply(wc);
		assertEquals("-speed 4000 -device GD32G553RET6 -if jtag", wc.getAttribute(DebugConstants.serverParam, ""));
		options.setText("-device GD32G553RET6 -speed 4000 -if jtag");
		DebugTabFixture.combo(tab, 2).setText("GD32F303CCT6");
		tab.performApply(wc);

		// Switching to Openocd makes the arguments -f followed by the project's .cfg path.
		DebugTabFixture.combo(tab, 0).setText("Openocd");
		tab.performApply(wc);
		assertEquals("-f " + cfg, wc.getAttribute(DebugConstants.serverParam, ""));
		// a .cfg file that does not exist is kept on apply, and replaced by the project's on reload
		options.setText("-f /nowhere/board.cfg");
		tab.performApply(wc);
		assertEquals("/nowhere/board.cfg", wc.getAttribute(DebugConstants.OpenocdFilePath, ""));
		// Reloading and then applying replaces the stored path of the missing file with the
		// project's.
		tab.initializeFrom(wc);
		tab.performApply(wc);
		assertEquals("-f " + cfg, wc.getAttribute(DebugConstants.serverParam, ""));
		assertEquals("-f " + cfg, options.getText());
	}
}
