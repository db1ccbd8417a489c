/*
 * Appends a timestamped note that the user closed Embedded Builder to the info log when the
 * workbench begins to shut down. preShutdown does not write anything itself. It registers a JVM
 * shutdown hook that does the write at process exit, and it always lets the shutdown go ahead. The
 * hook first calls isComputerShutdown and skips the note when that returns true.
 */
package com.cyralix.log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;

public class WorkbenchListener implements IWorkbenchListener {
	private boolean isHookAdded = false;

	public boolean preShutdown(IWorkbench workbench, boolean forced) {
		// The hook runs at JVM exit, after the workbench has closed. Only the first call to
		// preShutdown registers it, so a close that was cancelled and then repeated writes one note.
		if (isHookAdded) {
			return true;
		}
		isHookAdded = true;
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				// Thread.interrupted also clears the interrupt flag of the hook thread as it reads
				// it.
				if (Thread.interrupted() || WorkbenchListener.isComputerShutdown()) {
					return;
				}
				try {
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SSS");
					Date date = new Date();
					String currentDate = simpleDateFormat.format(date);
					String LogInfoFile = LogConfig.getInfoLogPath();
					String LogErrorFile = LogConfig.getErrorLogPath();
					boolean isSame = LogInfoFile.equals(LogErrorFile);
					// Both branches write only to the info log, and only if that file already
					// exists. They differ only by the trailing period on the message. The error
					// log is never written here.
					if (isSame) {
						File InfoFile = new File(LogInfoFile);
						if (InfoFile.exists()) {
							FileWriter writerInfo = new FileWriter(InfoFile, true);
							writerInfo.write(System.getProperty("line.separator") + "[" + currentDate + "] [INFO]" + System.getProperty("line.separator") + "User closes Embedded Builder." + "\n");
							writerInfo.close();
						}
					} else {
						File InfoFile = new File(LogInfoFile);
						if (InfoFile.exists()) {
							FileWriter writerInfo = new FileWriter(InfoFile, true);
							writerInfo.write(System.getProperty("line.separator") + "[" + currentDate + "] [INFO]" + System.getProperty("line.separator") + "User closes Embedded Builder" + "\n");
							writerInfo.close();
						}
					}
				} catch (Throwable e) {
					LogConfig.logThrowable(e);
				}
			}
		});
		// Returning true never vetoes the workbench shutdown.
		return true;
	}

	public void postShutdown(IWorkbench workbench) {
	}

	/**
	 * Returns true only when some line of the command's standard output contains "Shutting down".
	 * The command only queries Windows' SM_SHUTTINGDOWN system metric (0x2000), which is nonzero
	 * while the session is shutting down, and prints that text then.
	 * Output without that text, or any exception (which is also logged), yields false.
	 */
	private static boolean isComputerShutdown() {
		try {
			Process process = Runtime.getRuntime().exec(new String[] { "powershell", "-NoProfile", "-Command",
					"if ((Add-Type -Name Metrics -Namespace ShutdownQuery -PassThru -MemberDefinition ('[DllImport(' + [char]34 + 'user32.dll' + [char]34 + ')] public static extern int GetSystemMetrics(int index);'))::GetSystemMetrics(0x2000)) { 'Shutting down' }" });
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.contains("Shutting down")) {
						return true;
					}
				}
			} finally {
				process.destroy();
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogConfig.logExceptionWithMessage("Check whether the shutdown fails!", e);
		}
		return false;
	}
}
