/*
 * Checks that general-peripheral values written as .gdc text come back after a clear and reload,
 * that Project Manager setting lines are kept and checked, and that a failed stream write reaches
 * the caller. The tests share singleton and static state: the util instance, the GlobalVariables
 * maps and ProjectManagerSettingUtil. The AfterEach method therefore empties all three after every
 * test. The round trip needs its steps in this order: Serialize, ClearAllGlobalVars, DeSerialize,
 * then LoadAllGlobalVars.
 */
package com.cyralix.periconfigview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.cyralix.periconfigview.privilege.PrivilegeInfoExecute;
import com.cyralix.periconfigview.utils.GeneralPeriConfigUtil;
import com.cyralix.periconfigview.utils.PerisConfigUtil;
import com.cyralix.periconfigview.utils.ProjectManagerSettingUtil;
import com.cyralix.venustool.GeneralPathUtil;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.generalperi.GeneralPeriVariables;
import com.cyralix.venustool.baseinfo.jtreenode.AbstractJTreeNode;
import com.cyralix.venustool.mcubasestruct.NodeStruct;
import com.cyralix.venustool.mcuxmlinfo.McuFactory;

/** The .gdc lines of the general peripherals and of the Project Manager settings. */
class GeneralPeriGdcTest {

	/**
	 * Comes from getInstance, so its state outlives this test instance; that is why clear() resets
	 * it after every test.
	 */
	private final GeneralPeriConfigUtil util = GeneralPeriConfigUtil.getInstance();

	@AfterEach
	void clear() {
		util.ClearAllGlobalVars();
		GlobalVariables.getInstance().PeripheralConfigObjMap.clear();
		ProjectManagerSettingUtil.ClearAllGlobalVars();
	}

	/**
	 * Looks up a control in the "Basic" group of USART0's applied tree (PeriParaTreeApply); the
	 * two false flags are passed through unchanged.
	 */
	private static AbstractJTreeNode applied(String control) {
		return GeneralPeriConfigUtil.GetTreeNodeDependNodePath(
				GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.get("USART0").PeriParaTreeApply, "Basic", control,
				false, false);
	}

	@Test
	void valuesSurviveSaveAndLoad() {
		GeneralPathUtil.ResourcePath = "install/Resource/";
		assertTrue(McuFactory.selectMcu("GD32G553RET6"));
		// Resets state, marks USART0 enabled with an empty node map, and only then lets
		// InitPeriConfigInfo build USART0's trees.
		util.ClearAllGlobalVars();
		PrivilegeInfoExecute.PeriPrivilegeInfos.clear();
		PerisConfigUtil.InitAllGlobalVars();
		GlobalVariables.getInstance().PeripheralConfigObjMap.put("USART0", new LinkedHashMap<String, NodeStruct>());
		util.InitPeriConfigInfo("USART0");
		applied("BaudRate").setValue("9600");
		// a value that only a dependency rule offers: loading must keep it
		applied("Mode").setValue("Smartcard");
		applied("StopBits").setValue("1.5 bits");

		// The whole text is the assertion message, so a failure shows what was written; each line
		// has the form GENERALCONGIG.<peri>.<group>##<control>=<value>.
		String gdc = util.Serialize();
		assertTrue(gdc.contains("GENERALCONGIG.USART0.Basic##BaudRate=9600"), gdc);
		// Clearing first proves the values checked below come from the text, not from memory left
		// by the edits.
		util.ClearAllGlobalVars();
		util.DeSerialize(gdc, 1);
		util.LoadAllGlobalVars();

		assertEquals("9600", applied("BaudRate").getValue());
		assertEquals("Smartcard", applied("Mode").getValue());
		assertEquals("1.5 bits", applied("StopBits").getValue());
		// Also checks the working tree in PeriParaTreeObj, not only the applied tree.
		assertEquals("9600", GeneralPeriConfigUtil.GetTreeNodeDependNodePath(
				GlobalVariables.getInstance().PeriParaTreeObj.get("USART0"), "Basic", "BaudRate", false, false).getValue());
	}

	@Test
	void projectManagerSettingsAreKeptAndCheckedOnLoad() {
		// Lines are joined with the platform separator, the same form Serialize output is expected
		// to have.
		String nl = System.getProperty("line.separator");
		ProjectManagerSettingUtil.DeSerialize("ProjectManagerSetting.OverwriteLDFile=true" + nl, 1);
		// saved without the Project Manager page open
		assertTrue(ProjectManagerSettingUtil.Serialize().contains("ProjectManagerSetting.OverwriteLDFile=true"));
		// Reads the loaded line back as a boolean true.
		assertTrue(ProjectManagerSettingUtil.getOverwriteState(ProjectManagerSettingUtil.SubKey_OverwriteLDFile));

		// The recorder is global, so it is emptied and only this dry run's records are counted.
		GlobalVariables.getInstance().getGdcMismatchRecorder().clear();
		// Three lines: the unknown key Bogus and the non-boolean "maybe" should each give one
		// record, in line order, and the valid false line none.
		ProjectManagerSettingUtil.dryRunCheck("ProjectManagerSetting.Bogus=true" + nl
				+ "ProjectManagerSetting.OverwriteCFGFile=maybe" + nl + "ProjectManagerSetting.OverwriteStartupFile=false" + nl, 1);
		List<String> records = GlobalVariables.getInstance().getGdcMismatchRecorder().getRecords();
		assertEquals(2, records.size(), records.toString());
		assertTrue(records.get(0).contains("Bogus") && records.get(1).contains("OverwriteCFGFile"), records.toString());
	}

	@Test
	void aWriteErrorReachesTheCaller() throws Exception {
		// A one-element array lets the anonymous stream see a flag the test changes later; it
		// stays false while the ObjectOutputStream constructor writes its header.
		boolean[] full = { false };
		ObjectOutputStream out = new ObjectOutputStream(new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				if (full[0]) {
					throw new IOException("disk full");
				}
			}
		});
		// Set only after construction, so the next write throws, and Serialize(out) must rethrow
		// it as UncheckedIOException.
		full[0] = true;
		assertThrows(UncheckedIOException.class, () -> util.Serialize(out));
	}
}
