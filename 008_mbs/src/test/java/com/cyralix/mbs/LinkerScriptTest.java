/*
 * Checks how the build handles linker scripts. It covers the makefile dependency of the link rule,
 * the command written for the script option, reading script lists from the project configuration,
 * finding and filing project files by name and type, and writing a linker script from a template
 * filled with memory values kept in project preferences.
 */
package com.cyralix.mbs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.Option;
import org.eclipse.cdt.managedbuilder.makegen.gnu2.LinkerScriptExample;
import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.cyralix.utils.ProjectUtils;
import com.cyralix.utils.preferences.EclipsePreferences;

class LinkerScriptTest {
	@TempDir
	Path dir;

	/** A project of the folder dir whose active configuration links with the given script-file entries. */
	private IProject project(String... scripts) {
		return LinkerScriptExample.project(dir.toFile(), scripts);
	}

	/**
	 * Runs the makefile generator on the active configuration's target tool and returns the third
	 * vector, which receives the link rule's dependencies. The call must report success.
	 */
	private Vector<String> linkDependencies(IProject project) {
		GDMakefileGenerator generator = new GDMakefileGenerator();
		generator.initialize(project, ManagedBuildManager.getBuildInfo(project), null);
		Vector<String> dependencies = new Vector<>();
		assertTrue(generator.getToolInputsOutputs(ManagedBuildManager.getBuildInfo(project).getDefaultConfiguration().calculateTargetTool(), new Vector<>(), dependencies,
				new Vector<>(), new Vector<>(), new Vector<>(), new Vector<>(), new Vector<>(), true, new Vector<>()));
		return dependencies;
	}

	@Test
	void makefileLinkRuleDependsOnTheLastLinkerScriptFoundInTheProject() throws Exception {
		Files.createDirectories(dir.resolve("ldscripts"));
		Path ram = Files.writeString(dir.resolve("ldscripts/gd32_ram.ld"), "");
		// The first entry points at a missing file, and the bare name gd32_ram.ld resolves to the
		// copy found under ldscripts, which becomes the dependency.
		assertEquals(List.of(ram.toString()), linkDependencies(project("${ProjDirPath}/ldscripts/gd32_flash.ld", "gd32_ram.ld")));
		// ${ProjDirPath} is replaced by the project folder, and the space is escaped with a
		// backslash for make, giving ld\ scripts/a.ld.
		assertEquals(List.of(dir + "/ld\\ scripts/a.ld"), linkDependencies(project("${ProjDirPath}/ld scripts/a.ld")));
		// With no script entries the link rule gets no dependency.
		assertTrue(linkDependencies(project()).isEmpty());
	}

	@Test
	void scriptOptionCommandIsTheLastNonEmptyEntry() {
		ScriptFileCommandGenerator generator = new ScriptFileCommandGenerator();
		// The values are a.ld, b.ld and an empty string, and the empty last one is skipped, so the
		// command is b.ld.
		assertEquals("../ldscripts/b.ld", generator.generateCommand(
				new Option("o", null, IOption.STRING_LIST, "../ldscripts/a.ld", "../ldscripts/b.ld", ""), null));
		// An option with no values yields an empty command, not null.
		assertEquals("", generator.generateCommand(new Option("o", null, 0), null));
	}

	@Test
	void projectConfigurationGivesTheScriptListOfTheLinker() {
		IProject project = project("a.ld", "b.ld");
		assertArrayEquals(new String[] { "a.ld", "b.ld" },
				ProjectUpdateFile.getLdFileListFromProjectConfig(project, "linker", GDMakefileGenerator.RISCVCLinkerScriptFileID));
		// An unknown tool id gives null rather than an empty array.
		assertNull(ProjectUpdateFile.getLdFileListFromProjectConfig(project("x.ld"), "other.linker",
				GDMakefileGenerator.RISCVCLinkerScriptFileID));
		// Only the file name of the first entry is kept, with its folder and macro dropped.
		assertEquals("gd32_flash.ld", ProjectUpdateFile.getFirstLdFileNameFromLdList(
				new String[] { "${ProjDirPath}/ldscripts/gd32_flash.ld", "b.ld" }));
	}

	@Test
	void projectFilesAreFoundByTheirWholeNameAndFiledByTheirType() throws Exception {
		Files.createDirectories(dir.resolve("src/main.c.d"));
		Files.writeString(dir.resolve("src/main.c.d/main.c"), "");
		String sep = File.separator;
		// The name must match a file exactly, so the folder main.c.d is not taken for main.c. The
		// result is relative to dir and ends with a separator.
		assertEquals("src" + sep + "main.c.d" + sep, ProjectUtils.findFileFolder(dir.toString(), "main.c"));
		// A name found nowhere gives "" instead of null.
		assertEquals("", ProjectUtils.findFileFolder(dir.toString(), "none.c"));
		// A .ld file is filed under ldscripts whatever folder it came from. A name of no known
		// type gives "".
		assertEquals("ldscripts", ProjectUtils.getTargetFileFolder("v1.2" + sep + "gd32_flash.ld"));
		assertEquals("", ProjectUtils.getTargetFileFolder("Makefile"));
		ArrayList<String> paths = new ArrayList<>();
		// The comma list is split and trimmed, each name is put under gcc_startup, and the count,
		// 2, is returned.
		assertEquals(2, ProjectUtils.analyseMultiFile("a.S, b.S", "gcc_startup", paths));
		assertEquals(List.of("gcc_startup" + sep + "a.S", "gcc_startup" + sep + "b.S"), paths);
	}

	/** Project preferences kept in a map, as the project scope would keep them. */
	private static class MapPreferences extends EclipsePreferences {
		/**
		 * Backs both overrides, so values written through the put methods can be read back within
		 * the test without a workspace.
		 */
		final Map<String, String> values = new HashMap<>();

		MapPreferences() {
			super("com.cyralix");
		}

		@Override
		protected void putProjectString(String key, String value, IProject project) {
			// Values are trimmed before they are stored.
			values.put(key, value.trim());
		}

		@Override
		protected String getString(String key, String defaultValue, IProject project) {
			// A key never put returns the caller's default.
			return values.getOrDefault(key, defaultValue);
		}
	}

	@Test
	void linkerScriptIsWrittenFromTheTemplateWithTheProjectMemory() throws Exception {
		IProject project = project();
		MapPreferences preferences = new MapPreferences();
		// The template marks each memory value with $(name), and updateLinkFile replaces every
		// mark with the value stored in the preferences.
		Path template = Files.writeString(dir.resolve("gd32.ld.tmpl"), "MEMORY\n{\n"
				+ "  FLASH (rx) : ORIGIN = $(flashOrigin), LENGTH = $(flashLength)\n"
				+ "  RAM (xrw) : ORIGIN = $(ramOrigin), LENGTH = $(ramLength)\n}\n");
		preferences.putLinkFileSrcPath(template.toString(), project);
		preferences.putLinkFileTargetPath(dir.resolve("gd32.ld").toString(), project);
		preferences.putLinkFileFlashOrigin("0x08000000", project);
		preferences.putLinkFileFlashlength("256K", project);
		preferences.putLinkFileRamOrigin("0x20000000", project);
		preferences.putLinkFileRamLength("48K", project);
		// Reads the template and target paths and the four memory values from the preferences,
		// then writes the filled file and returns true.
		assertTrue(ProjectUpdateFile.updateLinkFile(project, preferences));
		assertEquals("MEMORY\n{\n  FLASH (rx) : ORIGIN = 0x08000000, LENGTH = 256K\n"
				+ "  RAM (xrw) : ORIGIN = 0x20000000, LENGTH = 48K\n}\n", Files.readString(dir.resolve("gd32.ld")));

		preferences.putLinkFileSrcPath(dir.resolve("missing.tmpl").toString(), project);
		// A template path that does not exist makes updateLinkFile return false.
		assertFalse(ProjectUpdateFile.updateLinkFile(project, preferences));
	}
}
