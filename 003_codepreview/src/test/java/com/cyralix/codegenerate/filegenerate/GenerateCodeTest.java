package com.cyralix.codegenerate.filegenerate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyralix.periconfigview.utils.GeneralPeriConfigUtil;
import com.cyralix.venustool.ConstantsUtil;
import com.cyralix.venustool.GeneralPathUtil;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.generalperi.GeneralPeriVariables;
import com.cyralix.venustool.baseinfo.jtreenode.AbstractJTreeNode;
import com.cyralix.venustool.baseinfo.jtreenode.JTreeComboxNode;
import com.cyralix.venustool.mcuxmlinfo.McuFactory;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J22: "Generate Code" writes the configured code into the project; an illegal value blocks it. */
class GenerateCodeTest {
	@TempDir
	Path dir;

	@Test
	void configuredValuesReachTheCodeAndAnIllegalValueBlocksIt() throws Exception {
		GeneralPathUtil.ResourcePath = "install/Resource/";
		assertTrue(McuFactory.selectMcu("GD32F303CCT6"));
		GlobalVariables.getInstance().PeripheralConfigObjMap.put("USART0", new LinkedHashMap<>());
		GeneralPeriConfigUtil.getInstance().InitPeriConfigInfo("USART0");
		AbstractJTreeNode tree = GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.get("USART0").PeriParaTreeApply;
		JTreeComboxNode combo = (JTreeComboxNode) firstNode(tree, ConstantsUtil.ControlType.Combox);
		List<String> items = new ArrayList<>(combo.getPossibleValueList().keySet());

		Path kept = Files.createDirectories(dir.resolve("p1/inc")).resolve("gd32f30x_libopt.h");
		Files.writeString(kept, "kept");
		combo.setValue(items.get(0));
		assertTrue(FileGenerate.GenerateProjectCode(dir.resolve("p1").toString()).isEmpty());
		combo.setValue(items.get(1));
		assertTrue(FileGenerate.GenerateProjectCode(dir.resolve("p2").toString()).isEmpty());

		String first = Files.readString(dir.resolve("p1/inc/peri_init.h"));
		assertTrue(first.contains("#define USART0_"));
		assertNotEquals(first, Files.readString(dir.resolve("p2/inc/peri_init.h")));
		assertTrue(Files.readString(dir.resolve("p1/src/peri_init.c")).contains("rcu_periph_clock_enable(RCU_USART0);"));
		// an existing configuration file is kept (OverwriteCFGFile is off by default), a missing one is written
		assertEquals("kept", Files.readString(kept));
		assertTrue(Files.exists(dir.resolve("p2/inc/gd32f30x_libopt.h")));

		AbstractJTreeNode edit = firstNode(tree, ConstantsUtil.ControlType.Edit);
		edit.setValue("x");
		Map<String, Map<String, String>> invalid = FileGenerate.GenerateProjectCode(dir.resolve("p3").toString());
		assertTrue(invalid.containsKey("USART0"));
		assertFalse(Files.exists(dir.resolve("p3")));
	}

	@AfterEach
	void forgetConfiguration() {
		GlobalVariables.getInstance().PeripheralConfigObjMap.clear();
		GeneralPeriConfigUtil.getInstance().ClearAllGlobalVars();
	}

	private static AbstractJTreeNode firstNode(AbstractJTreeNode tree, ConstantsUtil.ControlType type) {
		for (Enumeration<TreeNode> e = tree.depthFirstEnumeration(); e.hasMoreElements();) {
			AbstractJTreeNode node = (AbstractJTreeNode) e.nextElement();
			if (node.isVisible() && node.getType() == type.ordinal()) {
				return node;
			}
		}
		throw new AssertionError("USART0 has no " + type);
	}
}
