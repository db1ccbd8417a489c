/*
 * Drives the NVIC dialog through its Swing table as a user would: it filters rows with the search
 * field, toggles Enabled, picks priorities, and then applies or cancels. It then checks the NVIC
 * .gdc lines that result. Helpers walk the component tree to find widgets, find a table row by the
 * interrupt name in column 0, and edit a cell through its live editor. The remaining tests call
 * NVICConfigUtil directly for a round trip and a dry-run check, and try the two combo cell editors
 * on their own. Before each test the NVIC state is cleared, and open() must run before any helper
 * that reads the table field.
 */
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
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.cyralix.periconfigview.dialog.DialogConfig_NVIC;
import com.cyralix.periconfigview.model.JComboBoxCellEditor;
import com.cyralix.periconfigview.model.NVICTableModel;
import com.cyralix.periconfigview.model.nvicComboxCellEditor;
import com.cyralix.periconfigview.utils.NVICConfigUtil;
import com.cyralix.venustool.GeneralPathUtil;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.nvic.NVICVariables;
import com.cyralix.venustool.baseinfo.nvic.nvicCheckBox;
import com.cyralix.venustool.mcuxmlinfo.McuFactory;

/** The NVIC dialog and its .gdc lines. */
class NVICConfigDialogTest {

	/**
	 * Serialized NVIC lines are asserted to end with the platform separator, not a fixed "\n".
	 */
	private static final String NL = System.getProperty("line.separator");
	private static final String USART0 = "USART0 global interrupt";

	private final NVICConfigUtil nvic = NVICConfigUtil.getInstance();
	/**
	 * Assigned by open(); row, edit and priorityGroup all read it.
	 */
	private JTable table;

	@BeforeEach
	void clear() {
		GeneralPathUtil.ResourcePath = "install/Resource/";
		nvic.ClearAllGlobalVars();
		// Rebuilding from an empty list empties the context list before each test.
		NVICVariables.rebuildNVICContextList(new ArrayList<String>());
	}

	/**
	 * InitPeriConfigInfo runs before Dialog_Init, which must add a first tab titled "NVIC"; the
	 * first JTable found under that tab is taken as the interrupt table.
	 */
	private DialogConfig_NVIC open(String mcu) {
		assertTrue(McuFactory.selectMcu(mcu));
		DialogConfig_NVIC dialog = new DialogConfig_NVIC();
		dialog.setSize(800, 600);
		dialog.InitPeriConfigInfo("NVIC");
		JTabbedPane tabs = new JTabbedPane();
		assertTrue(dialog.Dialog_Init("NVIC", tabs));
		assertEquals("NVIC", tabs.getTitleAt(0));
		table = find((Container) tabs.getComponentAt(0), JTable.class).get(0);
		return dialog;
	}

	/**
	 * Depth-first and parent before children, so results come in component-tree order, and callers
	 * rely on .get(0).
	 */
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

	/** @return the "Configuration" combo box above the table */
	private JComboBox<?> priorityGroup() {
		// Searches from three levels above the table, the container where the search field is also
		// found, and matches by component name rather than position.
		for (JComboBox<?> combo : find(table.getParent().getParent().getParent(), JComboBox.class)) {
			if ("PriorityGroup".equals(combo.getName())) {
				return combo;
			}
		}
		throw new AssertionError("no priority group");
	}

	/**
	 * Only rows the filter leaves visible are searched, so an interrupt hidden by the search text
	 * throws here.
	 */
	private int row(String interrupt) {
		for (int r = 0; r < table.getRowCount(); r++) {
			if (interrupt.equals(table.getValueAt(r, 0))) {
				return r;
			}
		}
		throw new AssertionError("no row " + interrupt);
	}

	/** Edits a cell as the user does: select it, click the check box or choose the combo item. */
	private void edit(String interrupt, int col, String item) {
		// A check-box editor is toggled with doClick, so editing that column twice turns it back;
		// item is ignored there. stopCellEditing commits the editor value to the model.
		int r = row(interrupt);
		table.changeSelection(r, col, false, false);
		assertTrue(table.editCellAt(r, col));
		Component editor = table.getEditorComponent();
		if (editor instanceof nvicCheckBox) {
			((nvicCheckBox) editor).doClick();
		} else {
			((JComboBox<?>) editor).setSelectedItem(item);
		}
		table.getCellEditor().stopCellEditing();
	}

	private static List<String> items(JComboBox<?> combo) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < combo.getItemCount(); i++) {
			items.add(String.valueOf(combo.getItemAt(i)));
		}
		return items;
	}

	@Test
	void enableInterruptSetPriorityApplyAndCancel() {
		DialogConfig_NVIC dialog = open("GD32F303CCT6");
		// 14 interrupt rows for this MCU with an empty search.
		assertEquals(14, table.getRowCount());
		// The group is chosen before the priorities: with 4 pre-emption bits the pre-emption
		// column offers 16 levels, 0 to 15, so 12 is valid.
		priorityGroup().setSelectedItem("4 bits pre-emption, 0 bits subpriority");
		JTextField search = find(table.getParent().getParent().getParent(), JTextField.class).get(0);
		search.setText("USART");
		assertEquals(2, table.getRowCount());
		edit(USART0, 1, null);
		edit(USART0, 2, "12");
		// Clearing the search brings back all 14 rows, and the edits made while filtered are kept.
		search.setText("");
		assertEquals(14, table.getRowCount());
		assertEquals(Boolean.TRUE, table.getValueAt(row(USART0), 1));
		assertEquals("12", table.getValueAt(row(USART0), 2));
		// After Apply, each enabled interrupt gives three lines in the order Enabled,
		// PreemptPriority, SubPriority; USART1, never enabled, gives none.
		dialog.Dialog_Apply();
		String saved = nvic.Serialize();
		assertTrue(saved.contains("NVIC.Configuration##PriorityGroup=4 bits pre-emption, 0 bits subpriority" + NL));
		assertTrue(saved.contains("NVIC." + USART0 + "##Enabled=TRUE" + NL + "NVIC." + USART0 + "##PreemptPriority=12" + NL
				+ "NVIC." + USART0 + "##SubPriority=0" + NL));
		assertFalse(saved.contains("USART1"));

		// The temporary object is keyed by USART1_IRQn, not the display name; after Cancel it
		// still holds FALSE, and the saved text is unchanged.
		edit("USART1 global interrupt", 1, null);
		dialog.Dialog_Cancel();
		assertEquals("FALSE", GlobalVariables.getInstance().NVICConfigTempObj.get("NVIC").getNVICParameterGroupInfo()
				.get("USART1_IRQn").getNVICParameterInfo().get("Enabled").getValue());
		assertEquals(saved, nvic.Serialize());
	}

	@Test
	void priorityGroupLimitsTheLevelsAndResetsHiddenPriorities() {
		open("GD32F303CCT6");
		// SubPriority 3 is set under the default group; switching to 0 subpriority bits must reset
		// it to "0" and offer only "0", while pre-emption offers 16 items.
		edit(USART0, 3, "3");
		priorityGroup().setSelectedItem("4 bits pre-emption, 0 bits subpriority");
		assertEquals("0", table.getValueAt(row(USART0), 3));
		table.editCellAt(row(USART0), 3);
		assertEquals(List.of("0"), items((JComboBox<?>) table.getEditorComponent()));
		table.getCellEditor().stopCellEditing();
		table.editCellAt(row(USART0), 2);
		assertEquals(16, items((JComboBox<?>) table.getEditorComponent()).size());
	}

	@Test
	void gdcRoundTrip() {
		// Under "3 bits pre-emption, 1 bit subpriority", pre-emption 5 is within 0 to 7 and
		// subpriority 1 within 0 to 1. The output must equal the input exactly, so the group line
		// comes first.
		assertTrue(McuFactory.selectMcu("GD32G553RET6"));
		nvic.InitAllGlobalVars();
		String text = "NVIC.Configuration##PriorityGroup=3 bits pre-emption, 1 bit subpriority" + NL
				+ "NVIC.DMA0 channel0 global interrupt##Enabled=TRUE" + NL
				+ "NVIC.DMA0 channel0 global interrupt##PreemptPriority=5" + NL
				+ "NVIC.DMA0 channel0 global interrupt##SubPriority=1" + NL;
		nvic.DeSerialize(text, 1);
		nvic.LoadAllGlobalVars();
		String saved = nvic.Serialize();
		assertEquals(text, saved);

		// After a fresh init DMA0 is absent, so the second load must restore it from the saved
		// text alone.
		nvic.ClearAllGlobalVars();
		nvic.InitAllGlobalVars();
		assertFalse(nvic.Serialize().contains("DMA0"));
		nvic.DeSerialize(saved, 1);
		nvic.LoadAllGlobalVars();
		assertEquals(saved, nvic.Serialize());
	}

	@Test
	void dryRunRecordsUnknownInterruptsAndInvalidValues() {
		assertTrue(McuFactory.selectMcu("GD32F303CCT6"));
		nvic.InitAllGlobalVars();
		GlobalVariables.getInstance().getGdcMismatchRecorder().clear();
		// The CAN0 line names an interrupt this MCU lacks and 99 is out of range, giving two
		// records; the valid Enabled line gives none, and Serialize shows the dry run left USART0
		// unchanged.
		nvic.dryRunCheck("NVIC.CAN0 interrupt##Enabled=TRUE" + NL + "NVIC." + USART0 + "##PreemptPriority=99" + NL
				+ "NVIC." + USART0 + "##Enabled=TRUE" + NL, 1);
		List<String> records = GlobalVariables.getInstance().getGdcMismatchRecorder().getRecords();
		assertEquals(2, records.size());
		assertTrue(records.get(0).contains("CAN0 interrupt##Enabled"));
		assertTrue(records.get(1).contains("99"));
		assertFalse(nvic.Serialize().contains("USART0"));
	}

	@Test
	void selectAllChecksTheEnabledColumn() {
		open("GD32F303CCT6");
		((NVICTableModel) table.getModel()).selectAllOrNull(true);
		assertEquals(Boolean.TRUE, table.getValueAt(row(USART0), 1));
	}

	@Test
	void comboEditorsFollowTheChoiceAndTakeNewItemsForARowWithoutSelection() {
		// getCellEditorValue follows the selection of the editor's first combo box.
		JComboBoxCellEditor editor = new JComboBoxCellEditor(new String[] { "A", "B" });
		editor.getJComboBoxList().get(0).setSelectedItem("B");
		assertEquals("B", editor.getCellEditorValue());
		nvicComboxCellEditor nvicEditor = new nvicComboxCellEditor(new String[] { "A", "B" });
		nvicEditor.getJComboBoxList().get(0).setSelectedItem("B");
		assertEquals("B", nvicEditor.getCellEditorValue());

		// Giving row 1 an empty list and then ["C"] must leave "C" as that row's first item; the
		// three-argument nvic overload replaces it the same way.
		editor.setItem(List.of(), 1);
		editor.setItem(List.of("C"), 1);
		assertEquals("C", editor.getJComboBoxList().get(1).getItemAt(0));
		nvicEditor.setItem(List.of(), 1);
		nvicEditor.setItem(List.of("C"), 1);
		nvicEditor.setItem(List.of("D"), new LinkedHashMap<String, Integer>(), 1);
		assertEquals("D", nvicEditor.getJComboBoxList().get(1).getItemAt(0));
	}
}
