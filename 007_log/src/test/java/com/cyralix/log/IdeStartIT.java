/*
 * Drives a real IDE process end to end and reads back the files it leaves. The IDE logs under the
 * install folder, keeps a single .gdc editor open, and puts the session logs of a restored .gdc in
 * that project. Each test starts ./run, waits for log4j2.xml to name the expected log home, sends
 * keys and clicks through xdotool with fixed sleeps, and then waits for the process to exit. Every
 * path that fails destroys the process in finally.
 */
package com.cyralix.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Starts the IDE with ./run on $DISPLAY, waits for the session logs, works it with xdotool, then closes it through File > Exit. */
class IdeStartIT {
	private static final Path INSTALL = Path.of("target/eclipse/install");

	@TempDir
	Path workspace;

	@Test
	void workbenchStartsWithInstallFolderLogsAndNotesTheUserClosingIt() throws Exception {
		Process ide = start();
		try {
			exit(ide);
			assertTrue(Files.readString(INSTALL.resolve(".log")).contains("User closes Embedded Builder"));
		} finally {
			ide.destroyForcibly();
		}
	}

	@Test
	void openingASecondGdcClosesTheFirst() throws Exception {
		Process ide = start();
		try {
			newProject("lamp"); // GD32F303CCT6, the wizard's first MCU
			newProject("pump", "Tab", "Down"); // GD32G553RET6
			exit(ide);
			// Collects the labels of the editors saved in workbench.xmi at exit. Exactly one is
			// expected, so opening pump must have closed lamp.gdc.
			Matcher editor = Pattern.compile("elementId=\"org.eclipse.e4.ui.compatibility.editor\"[^>]*label=\"([^\"]*)\"")
					.matcher(Files.readString(workspace.resolve(".metadata/.plugins/org.eclipse.e4.workbench/workbench.xmi")));
			List<String> open = new ArrayList<String>();
			while (editor.find()) {
				open.add(editor.group(1));
			}
			assertEquals(List.of("pump.gdc"), open);
		} finally {
			ide.destroyForcibly();
		}
	}

	@Test
	void aGdcRestoredAtStartKeepsTheSessionLogsInItsProject() throws Exception {
		Process ide = start();
		try {
			newProject("saw", "Tab", "Down");
			exit(ide);
			Path infoLogs = workspace.resolve("saw/logs/info");
			// The second start waits until log4j2.xml points at the project's info folder, which
			// only happens once the saved pump-style project is restored.
			ide = start(infoLogs.toString());
			exit(ide);
			// Sorted by name, one log per session is expected, and the later session, second in
			// the sort, must record the close.
			List<Path> logs = Files.list(infoLogs).sorted().toList();
			assertEquals(2, logs.size());
			assertTrue(Files.readString(logs.get(1)).contains("User closes Embedded Builder"));
		} finally {
			ide.destroyForcibly();
		}
	}

	private Process start() throws Exception {
		// The trailing slash is needed because the wait below looks for logHome directly followed
		// by "<" in log4j2.xml.
		Process ide = start(INSTALL.toAbsolutePath() + "/");
		assertTrue(Files.exists(INSTALL.resolve(".log")), "the session log of the install folder was not created");
		return ide;
	}

	/** Starts the IDE and waits until log4j2.xml points the session logs at logHome. */
	private Process start(String logHome) throws Exception {
		// Deleting the install folder first means that log4j2.xml and .log can only come from this
		// run.
		new ProcessBuilder("rm", "-rf", INSTALL.toString()).start().waitFor();
		ProcessBuilder pb = new ProcessBuilder("./run").redirectErrorStream(true)
				.redirectOutput(new File("target/ide-start.log"));
		// The later checks on workbench.xmi and on the project logs read from this directory.
		pb.environment().put("WORKSPACE", workspace.toString());
		Process ide = pb.start();
		Path config = INSTALL.resolve("log4j2.xml");
		// Polls once a second, up to 180 times. If the config never matches, the loop ends
		// silently and the later assertions report the failure.
		for (int i = 0; i < 180 && !(Files.exists(config) && Files.readString(config).contains(logHome + "<")); i++) {
			Thread.sleep(1000);
		}
		Thread.sleep(5000);
		return ide;
	}

	/** The "MCU Project" wizard through Ctrl+N, finished with the name typed and then the given keys. */
	private static void newProject(String name, String... keys) throws Exception {
		// a click on the Welcome page or the Project Explorer takes the keyboard from an embedded Swing page
		xdotool("mousemove", "100", "200", "click", "1");
		xdotool("key", "ctrl+n");
		Thread.sleep(2000);
		xdotool("type", "MCU Project");
		Thread.sleep(1500);
		xdotool("key", "Return");
		Thread.sleep(2000);
		xdotool("type", name);
		for (String key : keys) {
			xdotool("key", key);
		}
		xdotool("key", "Return");
		Thread.sleep(8000);
	}

	private static void exit(Process ide) throws Exception {
		// Two clicks, about 1.5 seconds apart, then a wait of up to 60 seconds for the process to
		// end.
		xdotool("mousemove", "19", "12", "click", "1");
		Thread.sleep(1500);
		xdotool("mousemove", "43", "544", "click", "1");
		assertTrue(ide.waitFor(60, TimeUnit.SECONDS), "the IDE did not exit");
	}

	private static void xdotool(String... args) throws Exception {
		String[] cmd = new String[args.length + 1];
		cmd[0] = "xdotool";
		// Puts "xdotool" in front of the arguments. waitFor makes each action finish before the
		// next one starts.
		System.arraycopy(args, 0, cmd, 1, args.length);
		new ProcessBuilder(cmd).inheritIO().start().waitFor();
	}
}
