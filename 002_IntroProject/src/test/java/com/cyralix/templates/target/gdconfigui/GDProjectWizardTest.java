/*
 * Tests writeLinkerScript directly on projects in a temporary folder, then checks in a real dialog
 * that the wizard page allows Finish only with a non-blank name. The linker test swaps the
 * workspace-backed project preferences for an in-memory map through the two overridden methods, so
 * the test needs no running workspace. MCU data comes from the shipped resource folder set once
 * before the tests.
 */
package com.cyralix.templates.target.gdconfigui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyralix.utils.preferences.EclipsePreferences;
import com.cyralix.venustool.GeneralPathUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.makegen.gnu2.LinkerScriptExample;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The linker script from the wizard's side, and the wizard page's own check (Finish itself needs a running workspace). */
class GDProjectWizardTest {
	@TempDir
	Path dir;

	@BeforeAll
	static void shippedMcuData() {
		// Static and relative to the working directory, so it must be set before any ProjectPage
		// is built, because its MCU map is filled when the field is initialised.
		GeneralPathUtil.ResourcePath = "install/Resource/";
	}

	@Test
	void linkerScriptIsWrittenFromTheSeriesTemplateWithTheChosenMcuMemory() throws Exception {
		// the project scope needs a running workspace: the project's preferences are kept in a map
		Map<String, String> values = new HashMap<>();
		EclipsePreferences preferences = new EclipsePreferences("com.cyralix") {
			@Override
			protected void putProjectString(String key, String value, IProject project) {
				// Every project's values go into the one map, so the second MCU's memory replaces
				// the first one's under the same keys.
				values.put(key, value);
			}

			@Override
			protected String getString(String key, String defaultValue, IProject project) {
				return values.getOrDefault(key, defaultValue);
			}
		};
		// The page is only constructed to read its MCU map; no controls exist until createControl
		// runs.
		Map<String, File> mcus = new GDProjectWizard.ProjectPage().mcus;
		// Each row holds the MCU name, then the text expected after "ORIGIN = " in the FLASH line
		// and in the RAM line.
		String[][] memory = { { "GD32F303CCT6", "0x08000000, LENGTH = 256K", "0x20000000, LENGTH = 48K" },
				{ "GD32G553RET6", "0x08000000, LENGTH = 512K", "0x20000000, LENGTH = 96K" } };
		for (String[] mcu : memory) {
			// Each MCU gets its own project folder, so the second script cannot overwrite the
			// first before it is read.
			IProject project = LinkerScriptExample.project(Files.createDirectory(dir.resolve(mcu[0])).toFile());
			assertTrue(GDProjectWizard.writeLinkerScript(project, mcus.get(mcu[0]), preferences));
			String script = Files.readString(dir.resolve(mcu[0] + "/ldscripts/gd32_flash.ld"));
			assertTrue(script.contains("  FLASH (rx) : ORIGIN = " + mcu[1] + "\n"), script);
			assertTrue(script.contains("  RAM (xrw) : ORIGIN = " + mcu[2] + "\n"), script);
			// No "$(" may remain, so every placeholder in the template must have been substituted.
			assertFalse(script.contains("$("));
		}
	}

	@Test
	void emptyProjectNameKeepsFinishDisabledWithAnErrorMessage() {
		Shell shell = new Shell(Display.getDefault());
		GDProjectWizard wizard = new GDProjectWizard();
		WizardDialog dialog = new WizardDialog(shell, wizard);
		// create() builds the page, which runs createControl and its validate() with an empty
		// name, so Finish starts disabled and an error message is already shown.
		dialog.create();
		// The expected order is the key order of the page's MCU map, which fills the combo.
		assertArrayEquals(new String[] { "GD32F303CCT6", "GD32G553RET6" }, wizard.page.mcu.getItems());
		assertFalse(wizard.canFinish());
		assertNotNull(wizard.page.getErrorMessage());
		wizard.page.name.setText("demo");
		assertTrue(wizard.canFinish());
		assertNull(wizard.page.getErrorMessage());
		// validate() trims the name, so a single space counts as empty and disables Finish again.
		wizard.page.name.setText(" ");
		assertFalse(wizard.canFinish());
		assertNotNull(wizard.page.getErrorMessage());
		dialog.close();
	}
}
