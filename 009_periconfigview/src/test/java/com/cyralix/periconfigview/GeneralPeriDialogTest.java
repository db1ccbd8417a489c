/*
 * Opens the general peripheral dialog for USART0 before each test and cancels it afterwards. Tests
 * work the editors held by the nodes of its UI tree and read results from a separate tree that the
 * edits are written to. They cover restore and apply, range and function checks with their
 * messages, a dependency rule on stop bits, and listener counts across restores. Focus loss is
 * tested with a real frame and Robot, and some parsers and checkers are called directly. Setup
 * clears the singletons and static maps first.
 */
package com.cyralix.periconfigview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.cyralix.periconfigview.baseinfo.PeriConfigPart;
import com.cyralix.periconfigview.dialog.DialogConfig_General;
import com.cyralix.periconfigview.privilege.PrivilegeInfoExecute;
import com.cyralix.periconfigview.privilege.ReflectionFunc;
import com.cyralix.periconfigview.utils.DMAConfigUtil;
import com.cyralix.periconfigview.utils.GeneralPeriConfigUtil;
import com.cyralix.periconfigview.utils.GeneralPeriConfigUtil.EditReturnType;
import com.cyralix.periconfigview.utils.PerisConfigUtil;
import com.cyralix.periconfigview.xmlparse.GeneralPeriParaXmlParse;
import com.cyralix.periconfigview.xmlparse.PeriConfigPrivilegeXmlParse;
import com.cyralix.venustool.GeneralPathUtil;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.generalperi.GeneralPeriVariables;
import com.cyralix.venustool.baseinfo.jtreenode.AbstractJTreeNode;
import com.cyralix.venustool.baseinfo.jtreenode.JTreeCheckboxNode;
import com.cyralix.venustool.baseinfo.jtreenode.JTreeComboxNode;
import com.cyralix.venustool.baseinfo.jtreenode.JTreeTextNode;
import com.cyralix.venustool.mcubasestruct.NodeStruct;
import com.cyralix.venustool.mcuxmlinfo.McuFactory;

/** The general peripheral dialog (USART0) driven through its own editors. */
class GeneralPeriDialogTest {

	/**
	 * A singleton shared by all tests; ClearAllGlobalVars resets it in each setup.
	 */
	private final GeneralPeriConfigUtil util = GeneralPeriConfigUtil.getInstance();
	private DialogConfig_General dialog;
	private JTabbedPane tabs;

	@BeforeEach
	void open() {
		GeneralPathUtil.ResourcePath = "install/Resource/";
		assertTrue(McuFactory.selectMcu("GD32F303CCT6"));
		util.ClearAllGlobalVars();
		// The privilege infos are static and would otherwise carry over from earlier tests.
		PrivilegeInfoExecute.PeriPrivilegeInfos.clear();
		PerisConfigUtil.InitAllGlobalVars();
		GlobalVariables.getInstance().PeripheralConfigObjMap.clear();
		GlobalVariables.getInstance().PeripheralConfigObjMap.put("USART0", new LinkedHashMap<String, NodeStruct>());
		dialog = new DialogConfig_General();
		dialog.setSize(800, 600);
		dialog.InitPeriConfigInfo("USART0");
		tabs = new JTabbedPane();
		// Dialog_Init returns a boolean, so a failed build stops the test already in setup.
		assertTrue(dialog.Dialog_Init("USART0", tabs));
	}

	@AfterEach
	void close() {
		// Cancel drops each test's unapplied edits before the peripheral map is cleared.
		dialog.Dialog_Cancel();
		GlobalVariables.getInstance().PeripheralConfigObjMap.clear();
	}

	/** @return the node of the tab's (UI) tree, whose editor the user works */
	private static AbstractJTreeNode ui(String group, String control) {
		// Looks the node up in the tree that owns the Swing editors, so its getters give the live
		// controls.
		return GeneralPeriConfigUtil.GetTreeNodeDependNodePath(
				GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.get("USART0").PeriParaTreeUI, group, control, false, false);
	}

	/** @return the node of the tree being edited */
	private static AbstractJTreeNode temp(String group, String control) {
		// PeriParaTreeObj holds the tree that edits are written to, and the asserts read from it.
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
		// The first text area of the USART0 tab shows the message of a refused edit.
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
		// postActionEvent fires the field's action listeners as Enter would, which submits the
		// text.
		node.getJTextField().postActionEvent();
	}

	@Test
	void editApplyRestoreAndSerialize() {
		assertTrue(tabs.getComponentAt(0) instanceof GeneralPeriParaConfigTab);
		// Besides the peripheral's own tab, the dialog adds NVIC and DMA tabs.
		assertEquals(List.of("USART0", "NVIC Settings", "DMA Settings"),
				List.of(tabs.getTitleAt(0), tabs.getTitleAt(1), tabs.getTitleAt(2)));
		// DefaultValue="true" shows checked
		assertTrue(((JTreeCheckboxNode) ui("Advanced", "ReceiverEnable")).getJCheckBox().isSelected());

		JComboBox<?> wordLength = ((JTreeComboxNode) ui("Basic", "WordLength")).getJComboBox();
		wordLength.setSelectedItem("9 bits");
		// A choice in the UI combo reaches the edited tree at once, before any Apply.
		assertEquals("9 bits", temp("Basic", "WordLength").getValue());
		// Restore returns both the edited value and the combo to the default 8 bits.
		dialog.Dialog_Restore();
		assertEquals("8 bits", temp("Basic", "WordLength").getValue());
		assertEquals("8 bits", wordLength.getSelectedItem());

		wordLength.setSelectedItem("9 bits");
		dialog.Dialog_Apply();
		// Serialize carries the new word length once Apply has run.
		assertTrue(util.Serialize().contains("GENERALCONGIG.USART0.Basic##WordLength=9 bits"));
	}

	@Test
	void outOfRangeValueIsRejectedWithItsMessage() {
		JTreeTextNode baud = (JTreeTextNode) ui("Basic", "BaudRate");
		// The range check alone already returns OUTOFRANGE for 5000000.
		assertEquals(EditReturnType.OUTOFRANGE, GeneralPeriConfigUtil.checkEditLegality("5000000", baud));
		enter("BaudRate", "5000000");
		// Entering the value leaves both the edited value and the field text at 115200, and the
		// message shows the allowed range 1200 to 4000000.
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
		// Unchecking a box writes "false" into the edited tree.
		assertEquals("false", temp("Advanced", "ReceiverEnable").getValue());

		// With receiver and transmitter both off, the baud rate edit is refused with a message,
		// even though 9600 is within range.
		enter("BaudRate", "9600");
		assertEquals("115200", temp("Basic", "BaudRate").getValue());
		assertTrue(message().contains("Enable the receiver or the transmitter"), message());

		((JTreeCheckboxNode) ui("Advanced", "TransmitterEnable")).getJCheckBox().setSelected(true);
		// Turning the transmitter back on is enough for the same edit to pass.
		enter("BaudRate", "9600");
		assertEquals("9600", temp("Basic", "BaudRate").getValue());
	}

	@Test
	void dependencyRuleShowsAndHidesAnItem() {
		JComboBox<?> mode = ((JTreeComboxNode) ui("Basic", "Mode")).getJComboBox();
		JComboBox<?> stopBits = ((JTreeComboxNode) ui("Basic", "StopBits")).getJComboBox();
		// Asynchronous mode offers two stop-bit items.
		assertEquals(List.of("1 bit", "2 bits"), items(stopBits));

		mode.setSelectedItem("Smartcard");
		// Smartcard mode appends 1.5 bits to the list.
		assertEquals(List.of("1 bit", "2 bits", "1.5 bits"), items(stopBits));
		stopBits.setSelectedItem("1.5 bits");
		assertEquals("1.5 bits", temp("Basic", "StopBits").getValue());

		mode.setSelectedItem("Asynchronous");
		assertEquals(List.of("1 bit", "2 bits"), items(stopBits));
		// Leaving Smartcard removes 1.5 bits, and the edited value no longer holds it.
		assertFalse("1.5 bits".equals(temp("Basic", "StopBits").getValue()));
	}

	@Test
	void restoreKeepsOneListenerPerControl() {
		JCheckBox receiver = ((JTreeCheckboxNode) ui("Advanced", "ReceiverEnable")).getJCheckBox();
		JTextField baud = ((JTreeTextNode) ui("Basic", "BaudRate")).getJTextField();
		// Counts are taken after setup. Two Restores must leave them unchanged, so a Restore adds
		// no listeners of its own.
		int items = receiver.getItemListeners().length;
		int focus = baud.getFocusListeners().length;
		dialog.Dialog_Restore();
		dialog.Dialog_Restore();
		assertEquals(items, receiver.getItemListeners().length);
		assertEquals(focus, baud.getFocusListeners().length);
	}

	/** Leaves the field towards opposite, as the focus manager reports it. */
	private static void leave(JTextField field, String text, Component opposite, Robot robot) throws Exception {
		field.setText(text);
		// The opposite component is where the focus goes. The event is handed straight to each
		// listener on this thread, not dispatched through the queue.
		FocusEvent lost = new FocusEvent(field, FocusEvent.FOCUS_LOST, false, opposite);
		for (FocusListener l : field.getFocusListeners()) {
			l.focusLost(lost);
		}
		// Two empty round trips through the event queue let the tasks the listeners posted run,
		// and the tasks those posted. waitForIdle then lets a replayed click settle.
		SwingUtilities.invokeAndWait(() -> { });
		SwingUtilities.invokeAndWait(() -> { });
		robot.waitForIdle();
	}

	@Test
	void leavingAFieldReplaysOnlyAClickOnTheNewFocusOwner() throws Exception {
		JTextField baud = ((JTreeTextNode) ui("Basic", "BaudRate")).getJTextField();
		int[] clicks = { 0 };
		JButton other = new JButton("other");
		other.addActionListener(e -> clicks[0]++);
		JTextField next = new JTextField(5);
		// A JFrame and a Robot need a screen; in a headless run, creating the JFrame throws
		// HeadlessException.
		JFrame frame = new JFrame();
		try {
			SwingUtilities.invokeAndWait(() -> {
				frame.setLayout(new FlowLayout());
				frame.add(other);
				frame.add(next);
				frame.pack();
				frame.setVisible(true);
			});
			Robot robot = new Robot();
			robot.waitForIdle();
			Point p = other.getLocationOnScreen();
			// The pointer rests inside the button, 5 pixels from its top-left corner.
			robot.mouseMove(p.x + 5, p.y + 5);
			robot.waitForIdle();
			// Tab to the next field while the pointer rests on the button: nothing is clicked
			leave(baud, "9600", next, robot);
			// The value is taken on focus loss even though no click follows.
			assertEquals("9600", temp("Basic", "BaudRate").getValue());
			assertEquals(0, clicks[0]);
			// a click on the button took the focus: it is replayed there
			leave(baud, "19200", other, robot);
			// Only a focus loss towards the button itself yields one click.
			assertEquals(1, clicks[0]);
		} finally {
			// Disposed in finally, so a failed assert leaves no window open.
			frame.dispose();
		}
	}

	@Test
	void partBoundsAndPolynomialTerms() {
		PeriConfigPart part = new PeriConfigPart();
		part.setAttrValue("maxValue", "10");
		// With only maxValue 10 set, 11 is refused and -1 passes, since no lower bound applies.
		assertFalse(DMAConfigUtil.checkEditValid("11", part));
		assertTrue(DMAConfigUtil.checkEditValid("-1", part));
		part = new PeriConfigPart();
		part.setAttrValue("minValue", "5");
		// With only minValue 5 set, 4 is refused and 99 passes.
		assertFalse(DMAConfigUtil.checkEditValid("4", part));
		assertTrue(DMAConfigUtil.checkEditValid("99", part));

		ReflectionFunc func = new ReflectionFunc();
		// Empty when X1 is one of the terms joined by +. X1 itself comes back when it appears only
		// as the start of X16.
		assertEquals("", func.StringJudge("X1", "X3+X1+X0"));
		assertEquals("X1", func.StringJudge("X1", "X3+X16"));
	}

	@Test
	void unreadablePrivilegeFileIsReported(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("USART.xml");
		// Cut off inside a tag, the XML cannot be read and the parse returns false.
		Files.writeString(file, "<Root><Peris Name=\"USART0\"");
		assertFalse(PeriConfigPrivilegeXmlParse.ParsePrivilegeXml(file.toString(), new HashMap<>()));
		// Well-formed XML with an empty ConflictGroup also returns false.
		Files.writeString(file, "<Root><Peris Name=\"USART0\"><ConflictGroup/></Peris></Root>");
		assertFalse(PeriConfigPrivilegeXmlParse.ParsePrivilegeXml(file.toString(), new HashMap<>()));
	}

	private static List<String> names(AbstractJTreeNode node) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < node.getChildCount(); i++) {
			// Child names in tree order.
			names.add(((AbstractJTreeNode) node.getChildAt(i)).getName());
		}
		return names;
	}

	@Test
	void referencedParametersAreAddedOnce(@TempDir Path dir) throws Exception {
		Files.createDirectory(dir.resolve("PeriPara"));
		// The parameter file is named USART.xml, while the parse below is asked for USART0. Group
		// A refers to node R and group B to node C of USARTAddInfo.xml.
		Files.writeString(dir.resolve("PeriPara/USART.xml"), "<Peripheral addInfo=\"true\"><PeriParameters>"
				+ "<Group Type=\"0\" Name=\"A\" Content=\"A\" Ref=\"R\"/>"
				+ "<Group Type=\"0\" Name=\"B\" Content=\"B\" Ref=\"C\"><Parameter Type=\"1\" Name=\"own\" Content=\"own\"/></Group>"
				+ "</PeriParameters></Peripheral>");
		String two = "<Parameter Type=\"1\" Name=\"p\" Content=\"p\"/><Parameter Type=\"1\" Name=\"q\" Content=\"q\"/>";
		// Both nodes hold the same two parameters, p and q; R has oper 0 and C has oper 1.
		Files.writeString(dir.resolve("PeriPara/USARTAddInfo.xml"), "<AddInfo><Node Name=\"R\" oper=\"0\">" + two
				+ "</Node><Node Name=\"C\" oper=\"1\">" + two + "</Node></AddInfo>");
		// SeriesPath is global, so it is saved here and restored in finally for later tests.
		String series = GlobalVariables.getInstance().SeriesPath;
		try {
			GlobalVariables.getInstance().SeriesPath = dir.toString() + "/";
			AbstractJTreeNode tree = GeneralPeriParaXmlParse.ParseFrmoGeneralPeriXML("USART0", null);
			// replace: the reference's parameters instead of A; add child: B's own, then the reference's
			assertEquals(List.of("p", "q", "B"), names(tree));
			// Index 2 is B, because p and q fill indexes 0 and 1.
			assertEquals(List.of("own", "p", "q"), names((AbstractJTreeNode) tree.getChildAt(2)));
		} finally {
			GlobalVariables.getInstance().SeriesPath = series;
		}
	}
}
