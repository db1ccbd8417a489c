/*
 * Builds the peripheral overview for an MCU with USART0, I2C0 and ADC0 enabled, shows it in a
 * frame, and checks the group panels, the visible peripheral buttons, and how the filter toggles
 * narrow them. A peripheral counts as enabled when its name is a key in PeripheralConfigObjMap.
 * The view and frame are made inside the test. AfterEach disposes them, releases the view's static
 * state and empties the map.
 */
package com.cyralix.periconfigview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.cyralix.venustool.GeneralPathUtil;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.mcubasestruct.NodeStruct;
import com.cyralix.venustool.mcuxmlinfo.McuFactory;

/** The peripheral overview built from the shipped view XML, with its filters. */
class PeriConfigurationViewTest {

	private JComponent view;
	private JFrame frame;

	@AfterEach
	void dispose() {
		frame.dispose();
		// The view keeps static state, so it is released separately from the frame.
		PeriConfigurationView.dispose();
		GlobalVariables.getInstance().PeripheralConfigObjMap.clear();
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

	/** The peripheral buttons, each laid out on screen once the pending Swing events have run. */
	private List<String> buttons() throws Exception {
		// An empty invokeAndWait returns only after events queued before it have run, so rebuilds
		// and layout caused by filter changes are done before sizes are read.
		SwingUtilities.invokeAndWait(() -> { });
		List<String> names = new ArrayList<String>();
		for (JButton button : find(view, JButton.class)) {
			// Only named buttons count as peripheral buttons; a width above zero shows each one
			// was laid out, not merely added.
			if (button.getName() != null) {
				assertTrue(button.getWidth() > 0, button.getName() + " is not laid out");
				names.add(button.getName());
			}
		}
		return names;
	}

	private AbstractButton filter(String text) {
		for (AbstractButton button : find(view, AbstractButton.class)) {
			// Filters are buttons that are not JButton, such as toggles or check boxes, and are
			// matched by their text.
			if (!(button instanceof JButton) && text.equals(button.getText())) {
				return button;
			}
		}
		throw new AssertionError("no filter " + text);
	}

	@Test
	void groupsButtonsAndFilters() throws Exception {
		GeneralPathUtil.ResourcePath = "install/Resource/";
		assertTrue(McuFactory.selectMcu("GD32F303CCT6"));
		for (String peri : new String[] { "USART0", "I2C0", "ADC0" }) {
			GlobalVariables.getInstance().PeripheralConfigObjMap.put(peri, new LinkedHashMap<String, NodeStruct>());
		}
		view = PeriConfigurationView.createPartControl();
		frame = new JFrame();
		frame.add(view);
		frame.pack();
		// Pack and show give the components real sizes for the width check in buttons().
		frame.setVisible(true);

		List<String> groups = new ArrayList<String>();
		// Group panels are the named JPanels, listed in component-tree order.
		for (JPanel panel : find(view, JPanel.class)) {
			if (panel.getName() != null) {
				groups.add(panel.getName());
			}
		}
		assertEquals(List.of("System", "Connectivity", "Analog", "MiddleWare"), groups);
		// USART1 and FreeRTOS are not enabled; the system peripherals are always listed
		assertEquals(List.of("NVIC", "GPIO", "DMA", "USART0", "I2C0", "ADC0"), buttons());

		// The sequence shows filters combine: DMA drops I2C0, adding APB1 leaves only the system
		// buttons, and dropping DMA brings back I2C0 alone. NVIC, GPIO and DMA stay through every
		// filter.
		filter("DMA").setSelected(true);
		assertEquals(List.of("NVIC", "GPIO", "DMA", "USART0", "ADC0"), buttons());
		filter("APB1").setSelected(true);
		assertEquals(List.of("NVIC", "GPIO", "DMA"), buttons());
		filter("DMA").setSelected(false);
		assertEquals(List.of("NVIC", "GPIO", "DMA", "I2C0"), buttons());
		filter("All").setSelected(true);
		assertEquals(List.of("NVIC", "GPIO", "DMA", "USART0", "I2C0", "ADC0"), buttons());
		// a middleware is listed once its Peripheral. line enables it
		GlobalVariables.getInstance().PeripheralConfigObjMap.put("FreeRTOS", new LinkedHashMap<String, NodeStruct>());
		// The map change alone does not rebuild the panel; after this call FreeRTOS is the last
		// button.
		PeriConfigurationView.UpdatePeriConfigPanel();
		assertEquals(List.of("NVIC", "GPIO", "DMA", "USART0", "I2C0", "ADC0", "FreeRTOS"), buttons());
	}
}
