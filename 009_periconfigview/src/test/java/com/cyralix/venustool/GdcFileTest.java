/*
 * Opens, saves, clears and closes .gdc content through GdcFile, as the editor does. The sample
 * holds an MCU line, a version line, a pin line, a general-peripheral value, a malformed line and
 * a Project Manager line. Load records the malformed line in the mismatch recorder and still
 * succeeds. Saving, reloading and saving again must give the same text. The legacy tests write the
 * older ObjectOutputStream form and check it either loads or fails with IllegalStateException;
 * AfterEach close resets between tests.
 */
package com.cyralix.venustool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import java.awt.Component;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.awt.Container;
import java.awt.Point;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.cyralix.periconfigview.ProjectManagerView;
import com.cyralix.periconfigview.baseinfo.systemperi.NVICConfigInfo;
import com.cyralix.periconfigview.messages.Messages;
import com.cyralix.periconfigview.privilege.PrivilegeInfoExecute;
import com.cyralix.periconfigview.utils.NVICConfigUtil;
import com.cyralix.periconfigview.utils.PerisConfigUtil;

/** Open and save a .gdc, the Project Manager lines, Clear: through GdcFile, as the editor calls it. */
class GdcFileTest {

	/**
	 * Joined with "\n", and the trailing empty string gives the last line its newline.
	 */
	private static final String GDC = String.join("\n",
			"MCU=GD32F303CCT6",
			"Version=1",
			"Peripheral.USART0=USART0_TX:PA9,USART0_RX:PA10",
			"GENERALCONGIG.USART0.Basic##BaudRate=9600",
			"this line is malformed",
			"ProjectManagerSetting.OverwriteLDFile=true",
			"");

	@BeforeEach
	void resources() {
		GeneralPathUtil.ResourcePath = "install/Resource/";
	}

	@AfterEach
	void close() {
		GdcFile.close();
	}

	private static boolean load(String text) throws Exception {
		return GdcFile.load(text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	void roundTripKeepsEveryPartAndReportsTheMalformedLine() throws Exception {
		assertTrue(load(GDC));
		// The malformed line is recorded, yet load still returned true.
		assertTrue(GlobalVariables.getInstance().getGdcMismatchRecorder().getRecords().stream()
				.anyMatch(r -> r.contains("this line is malformed")));
		assertEquals("GD32F303CCT6", GlobalVariables.McuSeletorInfo.getMcuName());
		String saved = GdcFile.save();
		assertTrue(saved.contains("Peripheral.USART0=USART0_TX:PA9,USART0_RX:PA10"), saved);
		assertTrue(saved.contains("GENERALCONGIG.USART0.Basic##BaudRate=9600"), saved);
		assertTrue(saved.contains("ProjectManagerSetting.OverwriteLDFile=true"), saved);

		// Closing first means the second load starts empty, so an identical second save shows
		// nothing was lost or added.
		GdcFile.close();
		assertTrue(load(saved));
		assertEquals(saved, GdcFile.save());
	}

	@Test
	void projectManagerPageChangesAreSaved() throws Exception {
		assertTrue(load(GDC));
		// The page is built and clicked on the event thread; clicking Overwrite Startup sets the
		// dirty flag, and the saved text keeps the loaded LD line beside the new Startup line.
		SwingUtilities.invokeAndWait(() -> find(ProjectManagerView.getInstance().createPartControl(),
				Messages.SwitchLanguageHandler_OverwriteStartup).doClick());
		assertTrue(GlobalVariables.getInstance().isDirtyFlag);
		String saved = GdcFile.save();
		assertTrue(saved.contains("ProjectManagerSetting.OverwriteLDFile=true"), saved);
		assertTrue(saved.contains("ProjectManagerSetting.OverwriteStartupFile=true"), saved);
	}

	@Test
	void clearSetsEveryPartBackToItsDefaults() throws Exception {
		assertTrue(load(GDC));
		// Clear drops the general-peripheral values, but the Peripheral.USART0 pin line is still
		// written.
		GdcFile.clear();
		String saved = GdcFile.save();
		assertFalse(saved.contains("GENERALCONGIG"), saved);
		assertTrue(saved.contains("Peripheral.USART0="), saved);
	}

	/**
	 * Lets each legacy test choose what follows the header; PerisConfigUtil::Serialize fits
	 * because it takes an ObjectOutputStream.
	 */
	private interface Parts {
		void write(ObjectOutputStream out) throws IOException;
	}

	/** @return a file in the older binary form: the MCU, the format version, then the parts */
	private static byte[] legacy(Parts parts) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Closing in try-with-resources flushes the stream before toByteArray; without it buffered
		// bytes would be missing.
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject("GD32F303CCT6");
			out.writeObject("1.1");
			parts.write(out);
		}
		return bytes.toByteArray();
	}

	@Test
	void legacyBinaryFileLoads() throws Exception {
		assertTrue(load(GDC));
		// The text file is loaded first so PerisConfigUtil holds the state that gets serialized.
		byte[] legacy = legacy(PerisConfigUtil::Serialize);
		GdcFile.close();
		assertTrue(GdcFile.load(legacy));
		assertTrue(GdcFile.save().contains("GENERALCONGIG.USART0.Basic##BaudRate=9600"));
	}

	@Test
	@SuppressWarnings({ "unchecked", "rawtypes" })
	void legacyFileWithAnotherClassOrCutShortIsNotLoaded() throws Exception {
		assertTrue(load(GDC));
		((Map) PerisConfigUtil.PeriTypeMap).put("USART0", new Point());
		byte[] other = legacy(PerisConfigUtil::Serialize);
		PerisConfigUtil.PeriTypeMap.clear();
		assertTrue(assertThrows(IllegalStateException.class, () -> GdcFile.load(other)).getCause() instanceof InvalidClassException);
		// the file ends after the peripheral lists
		assertThrows(IllegalStateException.class, () -> GdcFile.load(legacy(out -> {
			out.writeObject(PerisConfigUtil.CofigPeriList);
			out.writeObject(PerisConfigUtil.PeriTypeMap);
			out.writeObject(PrivilegeInfoExecute.PeriPrivilegeInfos);
		})));
	}

	@Test
	void legacyFileSkipsAnUnknownNVICType() throws Exception {
		assertTrue(load(GDC));
		// NVIC9 is an NVIC type the loader does not know, yet the load must still return true.
		NVICConfigInfo info = new NVICConfigInfo();
		info.setActive(true);
		NVICConfigUtil.getInstance().NVICConfigInfoMap.put("NVIC9", Map.of("USART0", Map.of("USART0 global interrupt", info)));
		assertTrue(GdcFile.load(legacy(PerisConfigUtil::Serialize)));
	}

	/**
	 * Depth-first search by exact check-box text; returns the first match, or null if none.
	 */
	private static JCheckBox find(Container root, String text) {
		for (Component c : root.getComponents()) {
			if (c instanceof JCheckBox && text.equals(((JCheckBox) c).getText())) {
				return (JCheckBox) c;
			}
			JCheckBox box = c instanceof Container ? find((Container) c, text) : null;
			if (box != null) {
				return box;
			}
		}
		return null;
	}
}
