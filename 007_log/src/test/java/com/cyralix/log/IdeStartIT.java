package com.cyralix.log;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Starts the IDE with ./run on $DISPLAY, waits for the session logs, then closes it through File > Exit. */
class IdeStartIT {
	@TempDir
	Path workspace;

	@Test
	void workbenchStartsWithInstallFolderLogsAndNotesTheUserClosingIt() throws Exception {
		Path install = Path.of("target/eclipse/install");
		new ProcessBuilder("rm", "-rf", install.toString()).start().waitFor();
		ProcessBuilder pb = new ProcessBuilder("./run").redirectErrorStream(true)
				.redirectOutput(new File("target/ide-start.log"));
		pb.environment().put("WORKSPACE", workspace.toString());
		Process ide = pb.start();
		try {
			Path sessionLog = install.resolve(".log");
			for (int i = 0; i < 180 && !(Files.exists(sessionLog)
					&& Files.readString(install.resolve("log4j2.xml")).contains(install.toAbsolutePath() + "/<")); i++) {
				Thread.sleep(1000);
			}
			assertTrue(Files.exists(sessionLog), "the session log of the install folder was not created");
			Thread.sleep(5000);
			xdotool("mousemove", "19", "12", "click", "1");
			Thread.sleep(1500);
			xdotool("mousemove", "43", "544", "click", "1");
			assertTrue(ide.waitFor(60, TimeUnit.SECONDS), "the IDE did not exit");
			assertTrue(Files.readString(sessionLog).contains("User closes Embedded Builder"));
		} finally {
			ide.destroyForcibly();
		}
	}

	private static void xdotool(String... args) throws Exception {
		String[] cmd = new String[args.length + 1];
		cmd[0] = "xdotool";
		System.arraycopy(args, 0, cmd, 1, args.length);
		new ProcessBuilder(cmd).inheritIO().start().waitFor();
	}
}
