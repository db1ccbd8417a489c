package com.cyralix.periconfigview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.cyralix.periconfigview.dialog.DialogConfig_General;
import com.cyralix.periconfigview.privilege.PrivilegeInfoExecute;
import com.cyralix.periconfigview.utils.GeneralPeriConfigUtil;
import com.cyralix.periconfigview.utils.GeneralPeriConfigUtil.EditReturnType;
import com.cyralix.periconfigview.utils.PerisConfigUtil;
import com.cyralix.venustool.GeneralPathUtil;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.generalperi.GeneralPeriVariables;
import com.cyralix.venustool.baseinfo.jtreenode.AbstractJTreeNode;
import com.cyralix.venustool.baseinfo.jtreenode.JTreeCheckboxNode;
import com.cyralix.venustool.baseinfo.jtreenode.JTreeComboxNode;
import com.cyralix.venustool.baseinfo.jtreenode.JTreeTextNode;
import com.cyralix.venustool.mcubasestruct.NodeStruct;
import com.cyralix.venustool.mcuxmlinfo.McuFactory;

/** J15: the general peripheral dialog (USART0) driven through its own editors. */
class GeneralPeriDialogTest {

	private final GeneralPeriConfigUtil util = GeneralPeriConfigUtil.getInstance();
	private DialogConfig_General dialog;
	private JTabbedPane tabs;

	@BeforeEach
	void open() {
		GeneralPathUtil.ResourcePath = "install/Resource/";
		assertTrue(McuFactory.selectMcu("GD32F303CCT6"));
		util.ClearAllGlobalVars();
		PrivilegeInfoExecute.PeriPrivilegeInfos.clear();
		PerisConfigUtil.InitAllGlobalVars();
		GlobalVariables.getInstance().PeripheralConfigObjMap.clear();
		GlobalVariables.getInstance().PeripheralConfigObjMap.put("USART0", new LinkedHashMap<String, NodeStruct>());
		dialog = new DialogConfig_General();
		dialog.setSize(800, 600);
		dialog.InitPeriConfigInfo("USART0");
		tabs = new JTabbedPane();
		assertTrue(dialog.Dialog_Init("USART0", tabs));
	}

	@AfterEach
	void close() {
		dialog.Dialog_Cancel();
		GlobalVariables.getInstance().PeripheralConfigObjMap.clear();
	}

	/** @return the node of the tab's (UI) tree, whose editor the user works */
	private static AbstractJTreeNode ui(String group, String control) {
		return GeneralPeriConfigUtil.GetTreeNodeDependNodePath(
				GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.get("USART0").PeriParaTreeUI, group, control, false, false);
	}

	/** @return the node of the tree being edited */
	private static AbstractJTreeNode temp(String group, String control) {
		return GeneralPeriConfigUtil.GetTreeNodeDependNodePath(GlobalVariables.getInstance().PeriParaTreeObj.get("USART0"),
				group, control, false, false);
	}

	private static List<String> items(JComboBox<?> box) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < box.getItemCount(); i++) {
			items.add(String.valueOf(box.getItemAt(i)));
		}
		return items;
	}

	private String message() {
		return find((Container) tabs.getComponentAt(0), JTextArea.class).get(0).getText();
	}

	private static <T> List<T> find(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(find((Container) c, type));
			}
		}
		return found;
	}

	private static void enter(String control, String text) {
		JTreeTextNode node = (JTreeTextNode) ui("Basic", control);
		node.getJTextField().setText(text);
		node.getJTextField().postActionEvent();
	}

	@Test
	void editApplyRestoreAndSerialize() {
		assertTrue(tabs.getComponentAt(0) instanceof GeneralPeriParaConfigTab);
		assertEquals(List.of("USART0", "NVIC Settings", "DMA Settings"),
				List.of(tabs.getTitleAt(0), tabs.getTitleAt(1), tabs.getTitleAt(2)));
		// DefaultValue="true" shows checked
		assertTrue(((JTreeCheckboxNode) ui("Advanced", "ReceiverEnable")).getJCheckBox().isSelected());

		JComboBox<?> wordLength = ((JTreeComboxNode) ui("Basic", "WordLength")).getJComboBox();
		wordLength.setSelectedItem("9 bits");
		assertEquals("9 bits", temp("Basic", "WordLength").getValue());
		dialog.Dialog_Restore();
		assertEquals("8 bits", temp("Basic", "WordLength").getValue());
		assertEquals("8 bits", wordLength.getSelectedItem());

		wordLength.setSelectedItem("9 bits");
		dialog.Dialog_Apply();
		assertTrue(util.Serialize().contains("GENERALCONGIG.USART0.Basic##WordLength=9 bits"));
	}

	@Test
	void outOfRangeValueIsRejectedWithItsMessage() {
		JTreeTextNode baud = (JTreeTextNode) ui("Basic", "BaudRate");
		assertEquals(EditReturnType.OUTOFRANGE, GeneralPeriConfigUtil.checkEditLegality("5000000", baud));
		enter("BaudRate", "5000000");
		assertEquals("115200", temp("Basic", "BaudRate").getValue());
		assertEquals("115200", baud.getJTextField().getText());
		assertTrue(message().contains("1200 to 4000000"), message());

		enter("BaudRate", "9600");
		assertEquals("9600", temp("Basic", "BaudRate").getValue());
	}

	@Test
	void functionCheckRefusesBaudRateWithoutReceiverAndTransmitter() {
		((JTreeCheckboxNode) ui("Advanced", "ReceiverEnable")).getJCheckBox().setSelected(false);
		((JTreeCheckboxNode) ui("Advanced", "TransmitterEnable")).getJCheckBox().setSelected(false);
		assertEquals("false", temp("Advanced", "ReceiverEnable").getValue());

		enter("BaudRate", "9600");
		assertEquals("115200", temp("Basic", "BaudRate").getValue());
		assertTrue(message().contains("Enable the receiver or the transmitter"), message());

		((JTreeCheckboxNode) ui("Advanced", "TransmitterEnable")).getJCheckBox().setSelected(true);
		enter("BaudRate", "9600");
		assertEquals("9600", temp("Basic", "BaudRate").getValue());
	}

	@Test
	void dependencyRuleShowsAndHidesAnItem() {
		JComboBox<?> mode = ((JTreeComboxNode) ui("Basic", "Mode")).getJComboBox();
		JComboBox<?> stopBits = ((JTreeComboxNode) ui("Basic", "StopBits")).getJComboBox();
		assertEquals(List.of("1 bit", "2 bits"), items(stopBits));

		mode.setSelectedItem("Smartcard");
		assertEquals(List.of("1 bit", "2 bits", "1.5 bits"), items(stopBits));
		stopBits.setSelectedItem("1.5 bits");
		assertEquals("1.5 bits", temp("Basic", "StopBits").getValue());

		mode.setSelectedItem("Asynchronous");
		assertEquals(List.of("1 bit", "2 bits"), items(stopBits));
		assertFalse("1.5 bits".equals(temp("Basic", "StopBits").getValue()));
	}
}
