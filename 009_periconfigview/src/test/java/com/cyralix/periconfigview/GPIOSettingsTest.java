/*
 * Drives DialogConfig_GPIO on the Swing event thread and checks what its edits leave in
 * GPIOInfoUtil.GPIOConfigInfoMap and in GPIOConfigUtil.Serialize. It also checks a .gdc round trip
 * and a dry run. Before each test, pins of USART0 and I2C0 are listed in
 * PerisConfigUtil.AddPinList, and UpdatePeriConfigInfo turns them into the rows the tabs show. UI
 * steps go through onEdt, which also waits for the tasks each step queued, so a later assert reads
 * settled state.
 */
package com.cyralix.periconfigview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.cyralix.periconfigview.dialog.DialogConfig_GPIO;
import com.cyralix.periconfigview.utils.GPIOConfigUtil;
import com.cyralix.periconfigview.utils.PerisConfigUtil;
import com.cyralix.venustool.GdcMismatchRecorder;
import com.cyralix.venustool.GeneralPathUtil;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.GD32PinPad;
import com.cyralix.venustool.gpio.GPIOInfoUtil;
import com.cyralix.venustool.mcuxmlinfo.McuFactory;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The GPIO settings dialog and its .gdc lines. */
class GPIOSettingsTest {

	/** The pins of two peripherals are assigned, as the .gdc editor does when it opens a file. */
	@BeforeEach
	void assignPins() {
		GeneralPathUtil.ResourcePath = "install/Resource/";
		assertTrue(McuFactory.selectMcu("GD32F303CCT6"));
		// Cleared before the pins are listed, so pins from an earlier test add no rows.
		GPIOConfigUtil.ClearAllGlobalVars();
		PerisConfigUtil.AddPinList.add(new GD32PinPad("PA9", "USART0", "USART0_TX"));
		PerisConfigUtil.AddPinList.add(new GD32PinPad("PA10", "USART0", "USART0_RX"));
		PerisConfigUtil.AddPinList.add(new GD32PinPad("PB6", "I2C0", "I2C0_SCL"));
		PerisConfigUtil.AddPinList.add(new GD32PinPad("PB7", "I2C0", "I2C0_SDA"));
		// Builds the per-peripheral config info from the four pins listed above.
		GPIOConfigUtil.UpdatePeriConfigInfo();
	}

	@Test
	void pinEditsInTheFormAreFilteredAppliedAndSaved() throws Exception {
		DialogConfig_GPIO dialog = new DialogConfig_GPIO();
		JTabbedPane tabs = new JTabbedPane();
		onEdt(() -> {
			dialog.setSize(900, 600);
			dialog.Dialog_Init("GPIO", tabs);
			tabs.setSelectedIndex(1);
		});
		// The tabs come out as I2C0 then USART0, not in the order the pins were added.
		assertEquals(Arrays.asList("I2C0", "USART0"), Arrays.asList(tabs.getTitleAt(0), tabs.getTitleAt(1)));
		GPIOConfigTab usart = (GPIOConfigTab) tabs.getComponentAt(1);

		select(usart, "PA9");
		JComboBox<?> mode = comboWith(usart, "Alternate Function Open Drain");
		// Before any edit, PA9 shows Alternate Function Push Pull.
		assertEquals("Alternate Function Push Pull", mode.getSelectedItem());
		onEdt(() -> mode.setSelectedItem("Alternate Function Open Drain"));
		JCheckBox modifiedOnly = find(usart, JCheckBox.class).get(0);
		// The first check box limits the table to modified rows, leaving only PA9.
		onEdt(() -> modifiedOnly.setSelected(true));
		assertEquals(1, usart.table.getRowCount());

		// an edit made after Apply still shows as modified
		onEdt(() -> modifiedOnly.setSelected(false));
		onEdt(dialog::Dialog_Apply);
		select(usart, "PA10");
		JComboBox<?> pull = comboWith(usart, "Pull-down");
		assertEquals("Pull-up", pull.getSelectedItem());
		onEdt(() -> pull.setSelectedItem("Pull-down"));
		onEdt(() -> modifiedOnly.setSelected(true));
		// Two rows: PA9, applied earlier, stays marked as modified, along with PA10's new edit.
		assertEquals(2, usart.table.getRowCount());
		// The lowercase text still finds PA10, the USART0_RX pin, among the modified rows.
		onEdt(() -> searchField(usart).setText("rx"));
		assertEquals(1, usart.table.getRowCount());
		assertEquals("PA10", usart.table.getValueAt(0, 0));

		// After OK, the map and the .gdc keys of the form
		// GPIOCONFIG.CONFIGINFO.<peripheral>.<pin>.<column> hold the edits.
		onEdt(dialog::Dialog_OK);
		assertEquals("Alternate Function Open Drain", cell("USART0", "PA9", "GPIOMode"));
		String gdc = GPIOConfigUtil.Serialize();
		assertTrue(gdc.contains("GPIOCONFIG.CONFIGINFO.USART0.PA9.GPIOMode=Alternate Function Open Drain"), gdc);
		assertTrue(gdc.contains("GPIOCONFIG.CONFIGINFO.USART0.PA10.PullUpDown=Pull-down"), gdc);
	}

	@Test
	void gdcLinesRoundTripAndADryRunReportsAnInvalidValue() {
		// The final "" makes the joined text end with a separator, so the wrong line appended
		// below starts on a line of its own.
		String gdc = String.join(System.lineSeparator(),
				"GPIOCONFIG.CONFIGINFO.I2C0.PB7.PullUpDown=Pull-up",
				"GPIOCONFIG.CONFIGINFO.I2C0.PB7.UserLabel=SDA_LINE",
				"GPIOCONFIG.CONFIGINFO.I2C0.PB7.ModifyFlag=TRUE", "");
		String wrong = "GPIOCONFIG.CONFIGINFO.I2C0.PB6.PullUpDown=Pull-sideways";
		GdcMismatchRecorder recorder = GlobalVariables.getInstance().getGdcMismatchRecorder();
		recorder.clear();
		// Only the Pull-sideways line is reported; the three valid lines give no record.
		GPIOConfigUtil.dryRunCheck(gdc + wrong, 1);
		assertEquals(1, recorder.getRecords().size(), recorder.getRecords().toString());
		assertTrue(recorder.getRecords().get(0).contains("I2C0.PB6.PullUpDown"));

		// Only the valid text is deserialized.
		GPIOConfigUtil.DeSerialize(gdc, 1);
		GPIOConfigUtil.LoadAllGlobalVars();
		assertEquals("SDA_LINE", cell("I2C0", "PB7", "UserLabel"));
		assertEquals("TRUE", cell("I2C0", "PB7", "ModifyFlag"));
		// Sets of lines are compared, so neither line order nor the kind of separator matters, and
		// split drops the trailing empty string.
		assertEquals(lines(gdc), lines(GPIOConfigUtil.Serialize()));
	}

	@Test
	void anInvalidUserLabelIsRefused() throws Exception {
		DialogConfig_GPIO dialog = new DialogConfig_GPIO();
		JTabbedPane tabs = new JTabbedPane();
		onEdt(() -> {
			dialog.setSize(900, 600);
			dialog.Dialog_Init("I2C0", tabs);
		});
		// Opened for I2C0 alone, the dialog has a single tab titled "GPIO Settings".
		assertEquals("GPIO Settings", tabs.getTitleAt(0));
		GPIOConfigTab tab = (GPIOConfigTab) tabs.getComponentAt(0);
		select(tab, "PB6");
		// The user-label field is the first text field that is not the search field.
		JTextField label = find(tab, JTextField.class).stream().filter(f -> f != searchField(tab)).findFirst().get();

		// A label starting with a digit is refused. The field is emptied, and neither the table
		// model nor mapPinUserConfigTemp keeps the text.
		onEdt(() -> label.setText("1scl"));
		assertEquals("", label.getText());
		// The selected view row is converted to a model row before the model is read.
		assertEquals("", tab.model.getValueAt(tab.table.convertRowIndexToModel(tab.table.getSelectedRow()),
				GPIOInfoUtil.getConfigColIndex("UserLabel")));
		assertTrue(GPIOConfigUtil.mapPinUserConfigTemp.isEmpty());

		onEdt(() -> label.setText("SCL_1"));
		assertEquals("SCL_1", tab.table.getValueAt(tab.table.getSelectedRow(), GPIOInfoUtil.getConfigColIndex("UserLabel")));
		// Cancel drops the accepted SCL_1, so no UserLabel line is written.
		onEdt(dialog::Dialog_Cancel);
		assertFalse(GPIOConfigUtil.Serialize().contains("UserLabel"));
	}

	private static String cell(String peri, String pin, String column) {
		// The map is keyed by peripheral, then by pin, and ends in a list indexed by column
		// position.
		return GPIOInfoUtil.GPIOConfigInfoMap.get(peri).get(pin).get(GPIOInfoUtil.getConfigColIndex(column));
	}

	private static Set<String> lines(String text) {
		return new HashSet<String>(Arrays.asList(text.split("\\R")));
	}

	/** Runs on the event thread, then lets the tasks it queued run too. */
	private static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
		// The event queue runs tasks in order, so this empty task runs only after every task that
		// r posted while it ran.
		SwingUtilities.invokeAndWait(() -> {
		});
	}

	private static void select(GPIOConfigTab tab, String pin) throws Exception {
		for (int row = 0; row < tab.table.getRowCount(); row++) {
			if (pin.equals(tab.table.getValueAt(row, 0))) {
				// A copy in an effectively final local, which the lambda needs.
				int r = row;
				onEdt(() -> tab.table.setRowSelectionInterval(r, r));
				return;
			}
		}
		// Fails the test when no view row shows the pin.
		fail("no row for " + pin);
	}

	private static JComboBox<?> comboWith(Container tab, String item) {
		for (JComboBox<?> box : find(tab, JComboBox.class)) {
			for (int i = 0; i < box.getItemCount(); i++) {
				if (item.equals(box.getItemAt(i))) {
					return box;
				}
			}
		}
		// fail always throws; its generic return type lets it stand as the returned value.
		return fail("no combo box with " + item);
	}

	private static JTextField searchField(Container tab) {
		// The search field is the one whose parent also holds the "Search Signal" label.
		return find(tab, JTextField.class).stream().filter(f -> Arrays.stream(f.getParent().getComponents())
				.anyMatch(c -> c instanceof JLabel && "Search Signal".equals(((JLabel) c).getText()))).findFirst().get();
	}

	private static <T> List<T> find(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			// Depth-first search, with a match listed before its descendants.
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(find((Container) c, type));
			}
		}
		return found;
	}
}
