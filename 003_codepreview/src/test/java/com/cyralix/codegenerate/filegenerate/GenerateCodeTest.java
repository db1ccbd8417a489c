/*
 * Two end-to-end tests set up the global configuration, run GenerateProjectCode into temporary
 * project folders and search the written files. The first builds a USART0 configuration in memory
 * and changes one combo box between two runs; the second loads whole .gdc texts and joins every
 * file written. The configuration lives in singletons and static fields, so the method after each
 * test clears it, and each test sets the resource path itself.
 */
package com.cyralix.codegenerate.filegenerate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyralix.periconfigview.utils.GeneralPeriConfigUtil;
import com.cyralix.venustool.ConstantsUtil;
import com.cyralix.venustool.GdcFile;
import com.cyralix.venustool.GeneralPathUtil;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.generalperi.GeneralPeriVariables;
import com.cyralix.venustool.baseinfo.jtreenode.AbstractJTreeNode;
import com.cyralix.venustool.baseinfo.jtreenode.JTreeComboxNode;
import com.cyralix.venustool.mcuxmlinfo.McuFactory;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** "Generate Code" writes the configured code into the project; an illegal value blocks it. */
class GenerateCodeTest {
	@TempDir
	Path dir;

	@Test
	void configuredValuesReachTheCodeAndAnIllegalValueBlocksIt() throws Exception {
		GeneralPathUtil.ResourcePath = "install/Resource/";
		assertTrue(McuFactory.selectMcu("GD32F303CCT6"));
		// createDataModel lists only keys of this map whose module type is Peripheral, so this
		// entry is what puts USART0 into the data model.
		GlobalVariables.getInstance().PeripheralConfigObjMap.put("USART0", new LinkedHashMap<>());
		GeneralPeriConfigUtil.getInstance().InitPeriConfigInfo("USART0");
		AbstractJTreeNode tree = GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.get("USART0").PeriParaTreeApply;
		// The first visible combo box in depth-first order; its first two items give two
		// configurations that differ in one value.
		JTreeComboxNode combo = (JTreeComboxNode) firstNode(tree, ConstantsUtil.ControlType.Combox);
		List<String> items = new ArrayList<>(combo.getPossibleValueList().keySet());

		// p1 gets this header in advance with marker text so that the overwrite rule can be
		// checked; p2 has none.
		Path kept = Files.createDirectories(dir.resolve("p1/inc")).resolve("gd32f30x_libopt.h");
		Files.writeString(kept, "kept");
		combo.setValue(items.get(0));
		assertTrue(FileGenerate.GenerateProjectCode(dir.resolve("p1").toString()).isEmpty());
		combo.setValue(items.get(1));
		assertTrue(FileGenerate.GenerateProjectCode(dir.resolve("p2").toString()).isEmpty());

		String first = Files.readString(dir.resolve("p1/inc/peri_init.h"));
		assertTrue(first.contains("#define USART0_"));
		// The two runs differ only in the chosen combo item, so the headers must differ too.
		assertNotEquals(first, Files.readString(dir.resolve("p2/inc/peri_init.h")));
		assertTrue(Files.readString(dir.resolve("p1/src/peri_init.c")).contains("rcu_periph_clock_enable(RCU_USART0);"));
		// an existing configuration file is kept (OverwriteCFGFile is off by default), a missing one is written
		assertEquals("kept", Files.readString(kept));
		assertTrue(Files.exists(dir.resolve("p2/inc/gd32f30x_libopt.h")));

		AbstractJTreeNode edit = firstNode(tree, ConstantsUtil.ControlType.Edit);
		// The test expects "x" in an edit box to fail the legality check.
		edit.setValue("x");
		Map<String, Map<String, String>> invalid = FileGenerate.GenerateProjectCode(dir.resolve("p3").toString());
		assertTrue(invalid.containsKey("USART0"));
		// The check fails before CodePreviewUtil.GenerateCode runs, so not even the p3 folder is
		// created.
		assertFalse(Files.exists(dir.resolve("p3")));
	}

	/** The pins, the DMA and MDMA channels and the middleware of a loaded .gdc become C values */
	@Test
	void pinsDmaMdmaAndMiddlewareOfALoadedGdcBecomeCode() throws Exception {
		GeneralPathUtil.ResourcePath = "install/Resource/";
		// The pin's UserLabel "abc" names the pin in the generated defines, and MaxSpeed is mapped
		// to its C value through GPIOXMLCodeDefineMap.
		String f303 = generate("f303", "MCU=GD32F303CCT6", "Version=1", "Peripheral.I2C0=I2C0_SCL:PB6,I2C0_SDA:PB7",
				"GPIOCONFIG.CONFIGINFO.I2C0.PB6.MaxSpeed=50MHz", "GPIOCONFIG.CONFIGINFO.I2C0.PB6.UserLabel=abc",
				"DMA.I2C0.DMA0_CH6.DMA Request=I2C0_RX", "DMA.I2C0.DMA0_CH6.Channel=DMA0_CH6",
				"DMA.I2C0.DMA0_CH6.Direction=Peripheral To Memory", "DMA.I2C0.DMA0_CH6.PeriphIncLabel=Peripheral Increment",
				"DMA.I2C0.DMA0_CH6.Peripheral Increment=False");
		assertTrue(f303.contains("gpio_init(GPIOB, GPIO_MODE_AF_OD, GPIO_OSPEED_50MHZ, GPIO_PIN_6);"), f303);
		assertTrue(f303.contains("#define abc_PORT GPIOB"), f303);
		assertTrue(f303.contains("dma_init_struct.direction = DMA_PERIPHERAL_TO_MEMORY;"), f303);
		assertTrue(f303.contains("dma_init_struct.periph_inc = DMA_PERIPH_INCREASE_DISABLE;"), f303);
		// getDMAChannel replaces each chosen item with its C value from the DMA data, so the item
		// text itself must not reach the code.
		assertFalse(f303.contains("Peripheral Increment"), f303);

		// The DMA and MDMA keys carry a "%1" request suffix, and the middleware's tick rate is
		// given through its tab parameters.
		String g553 = generate("g553", "MCU=GD32G553RET6", "Version=1", "Peripheral.ADC0=ADC0_IN0:PA0", "Peripheral.FreeRTOS=",
				"GENERALCONGIG.FreeRTOSKernel.Kernel##TICK_RATE_HZ=500", "DMA.ADC0.DMA0_CH0.ADC0%1.DMA Request=ADC0",
				"DMA.ADC0.DMA0_CH0.ADC0%1.Channel=DMA0_CH0", "DMA.ADC0.DMA0_CH0.ADC0%1.Mode=Circular",
				"MDMA.MDMA.MDMA_CH0.SW%1.MDMA Request=SW%1", "MDMA.MDMA.MDMA_CH0.SW%1.Channel=MDMA_CH0",
				"MDMA.MDMA.MDMA_CH0.SW%1.Priority=High");
		assertTrue(g553.contains("gpio_mode_set(GPIOA, GPIO_MODE_ANALOG, GPIO_PUPD_NONE, GPIO_PIN_0);"), g553);
		assertTrue(g553.contains("dma_circulation_enable(DMA0, DMA_CH0);"), g553);
		assertTrue(g553.contains("mdma_init_struct.priority = MDMA_PRIORITY_HIGH;"), g553);
		assertTrue(g553.contains("#define configTICK_RATE_HZ 500"), g553);
	}

	/** @return every file that Generate Code writes for the .gdc, one after another */
	private String generate(String project, String... gdc) throws Exception {
		// The .gdc lines are joined with newlines; close() in finally releases the loaded
		// configuration even when generation fails its assertion.
		assertTrue(GdcFile.load(String.join("\n", gdc).getBytes(StandardCharsets.UTF_8)));
		try {
			assertTrue(FileGenerate.GenerateProjectCode(dir.resolve(project).toString()).isEmpty());
		} finally {
			GdcFile.close();
		}
		StringBuilder code = new StringBuilder();
		// The stream from Files.walk is closed by the try; the walk order is not fixed, which is
		// enough because the callers only search the joined text.
		try (Stream<Path> files = Files.walk(dir.resolve(project))) {
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				code.append(Files.readString(file));
			}
		}
		return code.toString();
	}

	@AfterEach
	void forgetConfiguration() {
		// Both singletons outlive a test, so without this the next test would still see the
		// previous peripherals.
		GlobalVariables.getInstance().PeripheralConfigObjMap.clear();
		GeneralPeriConfigUtil.getInstance().ClearAllGlobalVars();
	}

	private static AbstractJTreeNode firstNode(AbstractJTreeNode tree, ConstantsUtil.ControlType type) {
		// depthFirstEnumeration visits children before their parent, so the first match is the
		// deepest one on the leftmost path.
		for (Enumeration<TreeNode> e = tree.depthFirstEnumeration(); e.hasMoreElements();) {
			AbstractJTreeNode node = (AbstractJTreeNode) e.nextElement();
			if (node.isVisible() && node.getType() == type.ordinal()) {
				return node;
			}
		}
		throw new AssertionError("USART0 has no " + type);
	}
}
