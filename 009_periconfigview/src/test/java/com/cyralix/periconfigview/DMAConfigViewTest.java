/*
 * Drives DialogConfig_DMA and DialogConfig_MDMA the way the peripheral frame would: setSize,
 * InitPeriConfigInfo, Dialog_Init into a JTabbedPane, edits on the Swing components found in that
 * pane, then Dialog_Apply or Dialog_Cancel. Results are read back from DMAConfigUtil.Serialize,
 * whose keys name the peripheral, channel, request instance and setting. Controls are found by
 * what they hold, such as a combo listing "Circular" or a button titled "Add", through a
 * depth-first search. The tests therefore depend on item texts and on the layout order of
 * components. One MCU shows requests as JTable rows, the other as a JTree of channel and request
 * nodes.
 */
package com.cyralix.periconfigview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.cyralix.periconfigview.baseinfo.PeriConfigItem;
import com.cyralix.periconfigview.baseinfo.PeriConfigPart;
import com.cyralix.periconfigview.dialog.DialogConfig_DMA;
import com.cyralix.periconfigview.dialog.DialogConfig_MDMA;
import com.cyralix.periconfigview.model.ComboBoxTreeNode;
import com.cyralix.periconfigview.model.JComboBoxCellEditor;
import com.cyralix.periconfigview.utils.DMAConfigUtil;
import com.cyralix.periconfigview.utils.MDMAConfigUtil;
import com.cyralix.periconfigview.utils.NVICConfigUtil;
import com.cyralix.venustool.GdcFile;
import com.cyralix.venustool.GeneralPathUtil;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.mComboBox;
import com.cyralix.venustool.mcubasestruct.NodeStruct;
import com.cyralix.venustool.mcuxmlinfo.McuFactory;

/**
 * DMA settings (on the table and on the tree screen) and MDMA settings, each through its
 * dialog as the peripheral frame drives it: Init, add a request, set its settings, Apply; and the
 * NVIC entries of the channels in use.
 */
class DMAConfigViewTest {

	@BeforeEach
	void clear() {
		GeneralPathUtil.ResourcePath = "install/Resource/";
		// Each test starts with USART0 as the only configured peripheral; tests that need ADC0
		// requests register it themselves.
		DMAConfigUtil.ClearAllGlobalVars();
		GlobalVariables.getInstance().PeripheralConfigObjMap.clear();
		GlobalVariables.getInstance().PeripheralConfigObjMap.put("USART0", new LinkedHashMap<String, NodeStruct>());
	}

	@Test
	void tableScreenAddsARequestAndAppliesItsSettings() {
		McuFactory.selectMcu("GD32F303CCT6");
		DialogConfig_DMA dialog = new DialogConfig_DMA();
		JTabbedPane pane = open(dialog, "DMA");
		// On this MCU the DMA pane has a second tab, titled MEMTOMEM, after the DMA tab.
		assertEquals("MEMTOMEM", pane.getTitleAt(1));
		Container dmaTab = (Container) pane.getComponentAt(0);
		// Add appends row 0, whose request is chosen through the column-0 editor.
		click(dmaTab, "Add");
		JTable table = find(dmaTab, JTable.class, t -> true).get(0);
		// Choosing the request in row 0 fills the channel and direction columns without further
		// input, as the next two asserts show.
		editorCombo(table, 0, 0).setSelectedItem("USART0_TX");
		assertEquals("DMA0_CH3", table.getValueAt(0, 1));
		assertEquals("Memory To Peripheral", table.getValueAt(0, 2));
		// The cell edit is started before the column-3 combo is used, as a user's click would
		// start it.
		table.editCellAt(0, 3);
		editorCombo(table, 0, 3).setSelectedItem("High");
		// The settings panel follows the selected row, so row 0 is selected before its mode and
		// width combos are looked for.
		table.setRowSelectionInterval(0, 0);
		combo(dmaTab, "Circular").setSelectedItem("Circular");
		// The first combo holding "Word" is the peripheral width, as the Peripheral Data Width
		// line below shows.
		find(dmaTab, mComboBox.class, c -> has(c, "Word")).get(0).setSelectedItem("Half Word");
		dialog.Dialog_Apply();

		String gdc = DMAConfigUtil.Serialize();
		assertTrue(gdc.contains("DMA.USART0.DMA0_CH3.DMA Request=USART0_TX"), gdc);
		assertTrue(gdc.contains("DMA.USART0.DMA0_CH3.Priority=High"), gdc);
		assertTrue(gdc.contains("DMA.USART0.DMA0_CH3.Mode=Circular"), gdc);
		assertTrue(gdc.contains("DMA.USART0.DMA0_CH3.Peripheral Data Width=Half Word"), gdc);

		// an edit after Apply is dropped by Cancel
		table = find(dmaTab, JTable.class, t -> true).get(0);
		table.editCellAt(0, 3);
		editorCombo(table, 0, 3).setSelectedItem("Low");
		// Cancel keeps the applied Priority=High and drops the Low chosen after Apply.
		dialog.Dialog_Cancel();
		assertTrue(DMAConfigUtil.Serialize().contains("DMA.USART0.DMA0_CH3.Priority=High"));
		// the pane's tabs may still change after Cancel
		pane.setSelectedIndex(1);
	}

	@Test
	void tableScreenKeepsTheRulesBetweenSettings() {
		McuFactory.selectMcu("GD32F303CCT6");
		// ADC0 is registered as well, so its request can be chosen in a row.
		GlobalVariables.getInstance().PeripheralConfigObjMap.put("ADC0", new LinkedHashMap<String, NodeStruct>());
		DialogConfig_DMA dialog = new DialogConfig_DMA();
		Container dmaTab = (Container) open(dialog, "DMA").getComponentAt(0);
		JTable table = find(dmaTab, JTable.class, t -> true).get(0);
		click(dmaTab, "Add");
		editorCombo(table, 0, 0).setSelectedItem("MEMTOMEM");
		click(dmaTab, "Add");
		editorCombo(table, 1, 0).setSelectedItem("ADC0");
		// a channel taken by a row is not given again
		assertEquals("DMA0_CH0", table.getValueAt(0, 1));
		assertEquals("DMA1_CH4", table.getValueAt(1, 1));
		// a request taken by a row is no longer offered, MEMTOMEM always is
		click(dmaTab, "Add");
		// Row 2 comes from the third Add. Its request combo lacks ADC0, which row 1 holds, but
		// still lists MEMTOMEM although row 0 uses it.
		assertFalse(has(editorCombo(table, 2, 0), "ADC0"));
		assertTrue(has(editorCombo(table, 2, 0), "MEMTOMEM"));
		// a channel given up is offered to the other rows again
		table.editCellAt(0, 1);
		editorCombo(table, 0, 1).setSelectedItem("DMA0_CH1");
		assertTrue(has(editorCombo(table, 1, 1), "DMA0_CH0"));
		// MEMTOMEM may not run circular
		table.setRowSelectionInterval(0, 0);
		// The mode combos are those holding "Normal". For the MEMTOMEM row none of them lists
		// Circular; for the ADC0 row each of them does.
		assertTrue(find(dmaTab, mComboBox.class, c -> has(c, "Normal")).stream().noneMatch(c -> has(c, "Circular")));
		table.setRowSelectionInterval(1, 1);
		assertTrue(find(dmaTab, mComboBox.class, c -> has(c, "Normal")).stream().allMatch(c -> has(c, "Circular")));
		dialog.Dialog_Cancel();
	}

	@Test
	void treeScreenAddsARequestAndAppliesItsSettings() {
		McuFactory.selectMcu("GD32G553RET6");
		DialogConfig_DMA dialog = new DialogConfig_DMA();
		JTabbedPane pane = open(dialog, "DMA");
		// This MCU's DMA pane has just one tab, so MEMTOMEM is not a tab of its own here.
		assertEquals(1, pane.getTabCount());
		Container dmaTab = (Container) pane.getComponentAt(0);
		JTree tree = find(dmaTab, JTree.class, t -> true).get(0);
		// The root's first child is a channel node, and that node's first child is the request
		// node whose combo picks the request.
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
		ComboBoxTreeNode channel = (ComboBoxTreeNode) root.getChildAt(0);
		((ComboBoxTreeNode) channel.getChildAt(0)).getComboBox().setSelectedItem("USART0_TX");
		// The channel node takes DMA0_CH3 from the request chosen under it.
		assertEquals("DMA0_CH3", channel.getValue());
		// The priority combo is found by its item "Ultra High" and is then set to High.
		combo(dmaTab, "Ultra High").setSelectedItem("High");
		combo(dmaTab, "Circular").setSelectedItem("Circular");
		// The second combo holding "Word" is the memory width, per the Memory Data Width line; the
		// first is the peripheral width.
		find(dmaTab, mComboBox.class, c -> has(c, "Word")).get(1).setSelectedItem("Word");
		// a second instance of the request on the same channel
		tree.setSelectionPath(new TreePath(channel.getPath()));
		click(dmaTab, "Add Request");
		((ComboBoxTreeNode) channel.getChildAt(1)).getComboBox().setSelectedItem("USART0_TX");
		dialog.Dialog_Apply();

		String gdc = DMAConfigUtil.Serialize();
		assertTrue(gdc.contains("DMA.USART0.DMA0_CH3.USART0_TX%1.DMA Request=USART0_TX"), gdc);
		assertTrue(gdc.contains("DMA.USART0.DMA0_CH3.USART0_TX%1.Priority=High"), gdc);
		assertTrue(gdc.contains("DMA.USART0.DMA0_CH3.USART0_TX%1.Mode=Circular"), gdc);
		assertTrue(gdc.contains("DMA.USART0.DMA0_CH3.USART0_TX%1.Memory Data Width=Word"), gdc);
		// the channel's settings are shared by its requests
		assertTrue(gdc.contains("DMA.USART0.DMA0_CH3.USART0_TX%11.Mode=Circular"), gdc);
		// the settings shown from the objects Apply replaced are no longer offered for editing
		assertTrue(find(dmaTab, mComboBox.class, c -> has(c, "Circular")).isEmpty());
		dialog.Dialog_Cancel();
	}

	@Test
	void treeScreenKeepsAChannelsCommonSettingForItsNextRequest() {
		McuFactory.selectMcu("GD32G553RET6");
		DialogConfig_DMA dialog = new DialogConfig_DMA();
		JTabbedPane pane = new JTabbedPane();
		// The dialog is built by hand instead of through open(), so the extra part can be put into
		// dmaAllInfo after InitPeriConfigInfo and before Dialog_Init.
		dialog.setSize(900, 600);
		dialog.InitPeriConfigInfo("DMA");
		// a setting of the "DMA Common Setting" group, kept on the channel
		PeriConfigPart burst = new PeriConfigPart();
		burst.setName("Burst");
		// The type is the ordinal of ControlStyle.isComBox, so the part shows as a combo box.
		burst.setType(DMAConfigView.ControlStyle.isComBox.ordinal());
		burst.setValue("Single");
		// Two items, so there is a value other than the initial Single to pick.
		for (String name : List.of("Single", "Burst 4")) {
			PeriConfigItem item = new PeriConfigItem();
			item.setName(name);
			burst.getIemList().add(item);
		}
		// Puts an immutable one-part list under this key, replacing whatever the key held.
		DMAConfigUtil.dmaAllInfo.getRequsteInfoMap().put("DMA Common Setting", List.of(burst));
		dialog.Dialog_Init("DMA", pane);
		Container dmaTab = (Container) pane.getComponentAt(0);
		JTree tree = find(dmaTab, JTree.class, t -> true).get(0);
		ComboBoxTreeNode channel = (ComboBoxTreeNode) ((DefaultMutableTreeNode) tree.getModel().getRoot()).getChildAt(0);
		((ComboBoxTreeNode) channel.getChildAt(0)).getComboBox().setSelectedItem("USART0_TX");
		// "Burst 4" is an item only this combo has, so it locates the Burst combo.
		combo(dmaTab, "Burst 4").setSelectedItem("Burst 4");
		tree.setSelectionPath(new TreePath(channel.getPath()));
		click(dmaTab, "Add Request");
		((ComboBoxTreeNode) channel.getChildAt(1)).getComboBox().setSelectedItem("USART0_TX");
		// Once the second request is added and chosen, the combo still shows the Burst 4 picked
		// for the first request.
		assertEquals("Burst 4", combo(dmaTab, "Burst 4").getSelectedItem());
		dialog.Dialog_Apply();
		assertTrue(DMAConfigUtil.Serialize().contains("DMA.USART0.DMA0_CH3.USART0_TX%1.Burst=Burst 4"));
		dialog.Dialog_Cancel();
	}

	@Test
	void peripheralTabOffersOnlyThePeripheralsRequests() {
		McuFactory.selectMcu("GD32G553RET6");
		GlobalVariables.getInstance().PeripheralConfigObjMap.put("ADC0", new LinkedHashMap<String, NodeStruct>());
		DialogConfig_DMA dialog = new DialogConfig_DMA();
		// Opened for USART0 instead of DMA, the first tab is "DMA Settings" and the choices are
		// limited to USART0's requests.
		JTabbedPane pane = open(dialog, "USART0");
		assertEquals("DMA Settings", pane.getTitleAt(0));
		Container tab = (Container) pane.getComponentAt(0);
		JTree tree = find(tab, JTree.class, t -> true).get(0);
		ComboBoxTreeNode channel = (ComboBoxTreeNode) ((DefaultMutableTreeNode) tree.getModel().getRoot()).getChildAt(0);
		JComboBox<String> request = ((ComboBoxTreeNode) channel.getChildAt(0)).getComboBox();
		// Three items, two of them USART0_RX and USART0_TX. ADC0's requests are not offered here,
		// although ADC0 is registered.
		assertEquals(3, request.getItemCount());
		assertTrue(has(request, "USART0_RX") && has(request, "USART0_TX"));
		request.setSelectedItem("USART0_RX");
		dialog.Dialog_Apply();
		// RX is given channel DMA0_CH4, while TX went to DMA0_CH3 in the tests above.
		assertTrue(DMAConfigUtil.Serialize().contains("DMA.USART0.DMA0_CH4.USART0_RX%1.DMA Request=USART0_RX"));
		assertTrue(find(tab, mComboBox.class, c -> has(c, "Circular")).isEmpty());
		dialog.Dialog_Cancel();
	}

	@Test
	void mdmaScreenAddsRequestsAndKeepsTheListTypeRule() {
		McuFactory.selectMcu("GD32G553RET6");
		DialogConfig_MDMA dialog = new DialogConfig_MDMA();
		JTabbedPane pane = new JTabbedPane();
		dialog.setSize(900, 600);
		dialog.InitPeriConfigInfo("MDMA");
		dialog.Dialog_Init("MDMA", pane);
		Container tab = (Container) pane.getComponentAt(0);
		JTree tree = find(tab, JTree.class, t -> true).get(0);
		ComboBoxTreeNode channel = (ComboBoxTreeNode) ((DefaultMutableTreeNode) tree.getModel().getRoot()).getChildAt(0);
		((ComboBoxTreeNode) channel.getChildAt(0)).getComboBox().setSelectedItem("SW");
		assertEquals("MDMA_CH0", channel.getValue());
		channel.getComboBox().setSelectedItem("MDMA_CH1");
		// The first combo holding "Word" is the source width.
		find(tab, mComboBox.class, c -> has(c, "Word")).get(0).setSelectedItem("Word");
		// Trigger Mode is chosen while only SW exists, yet the assert below finds it under the
		// DMA0_CH0_TC request added afterwards.
		combo(tab, "Block Transfer").setSelectedItem("Block Transfer");
		// getValidIndexCount reports how many of the combo's items may be chosen at the moment.
		mComboBox listType = (mComboBox) combo(tab, "Linear List");
		// one request on the channel: no circular list
		assertEquals(1, listType.getValidIndexCount());
		tree.setSelectionPath(new TreePath(channel.getPath()));
		click(tab, "Add Request");
		((ComboBoxTreeNode) channel.getChildAt(1)).getComboBox().setSelectedItem("DMA0_CH0_TC");
		// two requests allow looping on the first transfer, not on the second
		assertEquals(2, listType.getValidIndexCount());
		// With two valid items, index 2 is refused and Linear List stays. Index 1 is Circular List
		// Looping On First Transfer, which is the value serialized.
		listType.setSelectedIndex(2);
		assertEquals("Linear List", listType.getSelectedItem());
		listType.setSelectedIndex(1);
		dialog.Dialog_Apply();

		String gdc = DMAConfigUtil.Serialize();
		assertTrue(gdc.contains("MDMA.MDMA.MDMA_CH1.SW%1.MDMA Request=SW%1"), gdc);
		assertTrue(gdc.contains("MDMA.MDMA.MDMA_CH1.SW%1.Source Data Width=Word"), gdc);
		assertTrue(gdc.contains("MDMA.MDMA.MDMA_CH1.DMA0_CH0_TC%1.Trigger Mode=Block Transfer"), gdc);
		assertTrue(gdc.contains("MDMA.MDMA.MDMA_CH1.SW%1.List Type=Circular List Looping On First Transfer"), gdc);
		dialog.Dialog_Cancel();
	}

	@Test
	void mdmaRequestNamedInsideAnotherGetsItsOwnUniqueName() {
		McuFactory.selectMcu("GD32G553RET6");
		DialogConfig_MDMA dialog = new DialogConfig_MDMA();
		JTabbedPane pane = new JTabbedPane();
		dialog.setSize(900, 600);
		dialog.InitPeriConfigInfo("MDMA");
		Map<String, List<PeriConfigPart>> requests = MDMAConfigUtil.mdmaAllInfo.getConfigInfoMap().get("MDMA");
		// SW2 is given SW's very list of parts, and "SW" is a prefix of "SW2".
		requests.put("SW2", requests.get("SW"));
		dialog.Dialog_Init("MDMA", pane);
		Container tab = (Container) pane.getComponentAt(0);
		JTree tree = find(tab, JTree.class, t -> true).get(0);
		ComboBoxTreeNode channel = (ComboBoxTreeNode) ((DefaultMutableTreeNode) tree.getModel().getRoot()).getChildAt(0);
		((ComboBoxTreeNode) channel.getChildAt(0)).getComboBox().setSelectedItem("SW2");
		tree.setSelectionPath(new TreePath(channel.getPath()));
		click(tab, "Add Request");
		((ComboBoxTreeNode) channel.getChildAt(1)).getComboBox().setSelectedItem("SW");
		dialog.Dialog_Apply();
		String gdc = DMAConfigUtil.Serialize();
		// The SW request added second still gets the key SW%1.
		assertTrue(gdc.contains("MDMA.MDMA.MDMA_CH0.SW%1.MDMA Request=SW%1"), gdc);
		dialog.Dialog_Cancel();
	}

	@Test
	void nvicEnablesTheInterruptsOfTheChannelsInUse() throws Exception {
		// The file is closed before each load and again at the end, so no loaded file stays open
		// for later tests.
		GdcFile.close();
		// load takes the file's bytes, and the trailing "" ends the last line with a newline. The
		// expected interrupt names follow the channels in these lines: DMA0_CH0 and MDMA_CH1.
		assertTrue(GdcFile.load(String.join("\n", "MCU=GD32G553RET6", "DMA.ADC0.DMA0_CH0.ADC0%1.DMA Request=ADC0",
				"MDMA.MDMA.MDMA_CH1.SW%1.MDMA Request=SW%1", "").getBytes(StandardCharsets.UTF_8)));
		assertEquals(Set.of("DMA0 channel0 global interrupt", "MDMA channel1 global interrupt"),
				NVICConfigUtil.getEnabledInfo("NVIC").keySet());

		GdcFile.close();
		// The Peripheral lines register USART0 and I2C0, so the screen offers I2C0_RX. The file
		// already fills row 0, so Add makes row 1.
		assertTrue(GdcFile.load(String.join("\n", "MCU=GD32F303CCT6", "Peripheral.USART0=", "Peripheral.I2C0=",
				"DMA.USART0.DMA0_CH3.DMA Request=USART0_TX", "DMA.USART0.DMA0_CH3.Channel=DMA0_CH3", "")
				.getBytes(StandardCharsets.UTF_8)));
		DialogConfig_DMA dialog = new DialogConfig_DMA();
		Container dmaTab = (Container) open(dialog, "DMA").getComponentAt(0);
		JTable table = find(dmaTab, JTable.class, t -> true).get(0);
		click(dmaTab, "Add");
		// I2C0_RX lands on the channel whose interrupt is "DMA0 channel6 global interrupt", as the
		// next assert shows.
		editorCombo(table, 1, 0).setSelectedItem("I2C0_RX");
		dialog.Dialog_Apply();
		assertEquals(Set.of("DMA0 channel3 global interrupt", "DMA0 channel6 global interrupt"),
				NVICConfigUtil.getEnabledInfo("NVIC").keySet());
		find(dmaTab, JTable.class, t -> true).get(0).setRowSelectionInterval(0, 0);
		// Deleting row 0 frees DMA0_CH3, and after Apply its interrupt leaves the enabled set.
		click(dmaTab, "Delete");
		dialog.Dialog_Apply();
		assertEquals(Set.of("DMA0 channel6 global interrupt"), NVICConfigUtil.getEnabledInfo("NVIC").keySet());
		dialog.Dialog_Cancel();
		GdcFile.close();
	}

	private static JTabbedPane open(DialogConfig_DMA dialog, String name) {
		JTabbedPane pane = new JTabbedPane();
		dialog.setSize(900, 600);
		// InitPeriConfigInfo runs before Dialog_Init, the order every test in this class keeps.
		dialog.InitPeriConfigInfo(name);
		dialog.Dialog_Init(name, pane);
		return pane;
	}

	/** the combo box the table's cell editor holds for a row of a column */
	private static JComboBox<String> editorCombo(JTable table, int row, int col) {
		// The column's single cell editor keeps one combo per row in getJComboBoxList, so the row
		// index picks the combo.
		return ((JComboBoxCellEditor) table.getColumnModel().getColumn(col).getCellEditor()).getJComboBoxList().get(row);
	}

	private static JComboBox<String> combo(Container parent, String item) {
		// Takes the first mComboBox in depth-first order that holds the item, so an item unique to
		// one combo picks that combo.
		return find(parent, mComboBox.class, c -> has(c, item)).get(0);
	}

	private static boolean has(JComboBox<?> comboBox, String item) {
		for (int i = 0; i < comboBox.getItemCount(); i++) {
			// Compares from the item side, so a null entry in the combo simply does not match.
			if (item.equals(comboBox.getItemAt(i))) {
				return true;
			}
		}
		return false;
	}

	private static void click(Container parent, String text) {
		// Takes the first button whose text is exactly the given text; get(0) throws when none is
		// found.
		find(parent, AbstractButton.class, b -> text.equals(b.getText())).get(0).doClick();
	}

	/**
	 * Searches depth-first in component order. A match is listed before its own descendants, and a
	 * matching container is still searched inside.
	 */
	private static <T extends Component> List<T> find(Container parent, Class<T> type, Predicate<T> test) {
		List<T> found = new ArrayList<T>();
		for (Component child : parent.getComponents()) {
			if (type.isInstance(child) && test.test(type.cast(child))) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				found.addAll(find((Container) child, type, test));
			}
		}
		return found;
	}
}
