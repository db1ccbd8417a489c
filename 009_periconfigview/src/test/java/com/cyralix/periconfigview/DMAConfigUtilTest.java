/*
 * Round-trips DMA and MDMA .gdc text through the static state of DMAConfigUtil. It also checks the
 * mismatch report of a dry run, the address check of an edit, and how ConflictCheck joins
 * request-rule conditions. Each test starts from ClearAllGlobalVars, and the load helper runs a
 * fixed order of calls: clear, DeSerialize, LoadAllGlobalVars, Serialize. The MCU picked through
 * McuFactory decides which key shape is valid. One MCU takes three-level keys for the table
 * screen; another adds a request-instance level for the tree screen and also knows MDMA.
 */
package com.cyralix.periconfigview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.cyralix.conflict.ConflictCheck;
import com.cyralix.conflict.baseinfo.ConditionInfo;
import com.cyralix.conflict.baseinfo.ConflictGroupInfo;
import com.cyralix.conflict.xmlparse.NewConditionXmlParse;
import com.cyralix.periconfigview.baseinfo.PeriConfigPart;
import com.cyralix.periconfigview.utils.DMAConfigUtil;
import com.cyralix.periconfigview.utils.MDMAConfigUtil;
import com.cyralix.venustool.GdcMismatchRecorder;
import com.cyralix.venustool.GeneralPathUtil;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.mcuxmlinfo.McuFactory;

/** The .gdc lines of the DMA and MDMA settings, the check of a hexadecimal address and the conditions of request rules. */
class DMAConfigUtilTest {

	/**
	 * Serialize ends each line with the platform separator, so the expected text is built with it
	 * to allow an exact string match.
	 */
	private static final String NL = System.lineSeparator();

	@BeforeEach
	void clear() {
		// Set before anything reads MCU data, so the resources are looked up below this path.
		GeneralPathUtil.ResourcePath = "install/Resource/";
		DMAConfigUtil.ClearAllGlobalVars();
	}

	@Test
	void gdcLinesOfBothScreensAndMdmaRoundTrip() {
		// With this MCU a DMA key has three levels after DMA: peripheral, channel and setting.
		McuFactory.selectMcu("GD32F303CCT6");
		String table = "DMA.USART0.DMA0_CH3.DMA Request=USART0_TX" + NL
				+ "DMA.USART0.DMA0_CH3.Channel=DMA0_CH3" + NL
				+ "DMA.USART0.DMA0_CH3.Priority=High" + NL;
		// An equal result means every line read was kept and was written back in the same order.
		assertEquals(table, load(table));

		// Without this, settings left from the first round trip would be written out with the
		// second one.
		DMAConfigUtil.ClearAllGlobalVars();
		McuFactory.selectMcu("GD32G553RET6");
		String tree = "DMA.USART0.DMA0_CH3.USART0_TX%1.DMA Request=USART0_TX" + NL
				+ "DMA.USART0.DMA0_CH3.USART0_TX%1.Channel=DMA0_CH3" + NL
				+ "DMA.USART0.DMA0_CH3.USART0_TX%1.Mode=Circular" + NL
				+ "MDMA.MDMA.MDMA_CH0.SW%1.MDMA Request=SW%1" + NL
				+ "MDMA.MDMA.MDMA_CH0.SW%1.Channel=MDMA_CH0" + NL
				+ "MDMA.MDMA.MDMA_CH0.SW%1.List Type=Linear List" + NL;
		assertEquals(tree, load(tree));
		// the channels in use are the channels, not the peripheral they belong to
		MDMAConfigUtil.LoadUserConfigInfo();
		assertEquals(List.of("MDMA_CH0"), MDMAConfigUtil.mdmaUsedChannelList);
	}

	@Test
	void dryRunReportsWhatTheDataDoesNotKnow() {
		McuFactory.selectMcu("GD32G553RET6");
		GdcMismatchRecorder recorder = GlobalVariables.getInstance().getGdcMismatchRecorder();
		recorder.clear();
		// Only the first of the four lines names a request, channel and value this MCU knows. Each
		// of the other three carries one item its data lacks: the Mode value, the DMA1_CH0 channel
		// and the SPI9 request.
		DMAConfigUtil.dryRunCheck("DMA.USART0.DMA0_CH3.USART0_TX%1.DMA Request=USART0_TX" + NL
				+ "DMA.USART0.DMA0_CH3.USART0_TX%1.Mode=Sometimes" + NL
				+ "DMA.USART0.DMA1_CH0.USART0_TX%1.DMA Request=USART0_TX" + NL
				+ "MDMA.MDMA.MDMA_CH0.SPI9%1.MDMA Request=SPI9%1" + NL, 1);
		// The records are passed as the failure message, so a wrong count shows them. They are
		// expected in the order of the input lines.
		assertEquals(3, recorder.getRecords().size(), recorder.getRecords().toString());
		assertTrue(recorder.getRecords().get(0).contains("Mode"));
		assertTrue(recorder.getRecords().get(1).contains("DMA1_CH0"));
		assertTrue(recorder.getRecords().get(2).contains("SPI9"));
	}

	@Test
	void anInvalidHexadecimalAddressIsRefused() {
		McuFactory.selectMcu("GD32F303CCT6");
		DMAConfigUtil.DMAXMLInfoParse();
		// The "Memory Address" part from the parsed request map supplies the rules that
		// checkEditValid applies below.
		PeriConfigPart address = DMAConfigUtil.getControlObj("", "Memory Address",
				DMAConfigUtil.dmaAllInfo.getRequsteInfoMap());
		// 0x20000100 passes, but the same number in decimal, 536871168 (0x20000000 = 536870912,
		// plus 256), is refused. A non-hex digit, a negative value and 0x30000000 are refused as
		// well.
		assertTrue(DMAConfigUtil.checkEditValid("0x20000100", address));
		assertFalse(DMAConfigUtil.checkEditValid("0x2000G100", address));
		assertFalse(DMAConfigUtil.checkEditValid("536871168", address));
		assertFalse(DMAConfigUtil.checkEditValid("0x30000000", address));
		assertFalse(DMAConfigUtil.checkEditValid("-0x10", address));
	}

	@Test
	void ruleConditionsAreJoinedByTheirRelation() throws Exception {
		// USART0 counts as present only as a key of PeripheralTreeMap; its value map stays empty.
		GlobalVariables.getInstance().PeripheralTreeMap.put("USART0", new LinkedHashMap<>());
		// USART0 is in the device tree, I2C0 is not
		ConflictGroupInfo lists = new ConflictGroupInfo();
		// With USART0 present and I2C0 absent, the first list is (true, false) and the second is
		// (false, true).
		lists.getConditionsList().add(List.of(condition("Equal", "USART0"), condition("Equal", "I2C0")));
		lists.getConditionsList().add(List.of(condition("Equal", "I2C0"), condition("NotEqual", "I2C0")));
		// AND is false and OR is true because each list has one true and one false condition.
		// OR_AND gives false, which matches ANDing inside each list (false, false) and then ORing
		// the lists. AND_OR gives true, which matches ORing inside each list (true, true) and then
		// ANDing the lists.
		lists.setType("AND");
		assertFalse(ConflictCheck.ConditionCheck(lists));
		lists.setType("OR");
		assertTrue(ConflictCheck.ConditionCheck(lists));
		lists.setType("OR_AND");
		assertFalse(ConflictCheck.ConditionCheck(lists));
		lists.setType("AND_OR");
		assertTrue(ConflictCheck.ConditionCheck(lists));

		ConflictGroupInfo nested = new ConflictGroupInfo();
		nested.setConditionType(1);
		// The parsed group is OR(I2C0 Equal = false, AND(USART0 Equal = true, I2C0 NotEqual =
		// true)), which gives OR(false, true) = true.
		nested.setNestConditionGroupObj(NewConditionXmlParse.ParseNewConditionRelationNode(DocumentHelper.parseText(
				"<Relation Name='OR'><PrivilegeUser Oper='Equal' RelateFrom='1' PeriName='I2C0'/><Relation Name='AND'>"
						+ "<PrivilegeUser Oper='Equal' RelateFrom='1' PeriName='USART0'/>"
						+ "<PrivilegeUser Oper='NotEqual' RelateFrom='1' PeriName='I2C0'/></Relation></Relation>")
				.getRootElement()));
		assertTrue(ConflictCheck.ConditionCheck(nested));
		// Only the outer relation changes, so the result is AND(false, true) = false.
		nested.getNestConditionGroupObj().setRelation("AND");
		assertFalse(ConflictCheck.ConditionCheck(nested));
		// The whole map is cleared, not only USART0, so later tests see no device left from here.
		GlobalVariables.getInstance().PeripheralTreeMap.clear();
	}

	/** a condition on the device tree: the peripheral is there (Equal) or is not (NotEqual) */
	private static ConditionInfo condition(String oper, String peri) {
		// Carries the same three attributes as a PrivilegeUser element of the nested XML: Oper,
		// RelateFrom and PeriName.
		ConditionInfo condition = new ConditionInfo();
		condition.setAttrValue("Oper", oper);
		condition.setAttrValue("RelateFrom", "1");
		condition.setPeriName(peri);
		return condition;
	}

	/** Reads .gdc text into the applied settings and writes them back. */
	private static String load(String gdc) {
		// Clears only the user settings, not everything that ClearAllGlobalVars clears.
		DMAConfigUtil.ClearUserConfigVars();
		DMAConfigUtil.DeSerialize(gdc, 1);
		DMAConfigUtil.LoadAllGlobalVars();
		return DMAConfigUtil.Serialize();
	}
}
