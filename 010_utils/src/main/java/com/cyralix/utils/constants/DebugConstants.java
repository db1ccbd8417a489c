package com.cyralix.utils.constants;

import java.io.File;

/**
 * Keys for plugin preferences and launch-configuration attributes, plus the display enums.
 * Changing a key string orphans values already saved under the old key.
 */
public class DebugConstants {
	
	/**
	 * toString returns the display label, so anything that shows or compares toString() sees
	 * "J-Link"/"GD-Link" rather than the constant name.
	 */
	public enum debuggerEnum {
		JLink("J-Link"), GDLink("GD-Link");
	    private String debugger;

	    debuggerEnum(String debugger){
	        this.setDebugger(debugger);
	    }

		public String getDebugger() {
			return debugger;
		}

		/**
		 * The setter changes the label on the shared enum constant for every user in the JVM, not
		 * on a copy.
		 */
		public void setDebugger(String debugger) {
			this.debugger = debugger;
		}
		
		@Override
		public String toString() {
			return this.debugger;
		}
	}
	
	/**
	 * toString returns the stored name, which equals the constant name unless setGDBServer changes
	 * it.
	 */
	public enum GDLinkDebuggerServerEnum {
		GDLinkGDBServer("GDLinkGDBServer"), Openocd("Openocd"), JGDBServer("JGDBServer");
		private String GDBServer;

		GDLinkDebuggerServerEnum(String GDBServer) {
			this.setGDBServer(GDBServer);
		}

		@Override
		public String toString() {
			return this.GDBServer;
		}

		public String getGDBServer() {
			return GDBServer;
		}

		public void setGDBServer(String GDBServer) {
			this.GDBServer = GDBServer;
		}
	}
	
	/**
	 * The stored text is lowercase "swd"/"jtag", the same as the constant names, so toString() and
	 * name() agree until setInf changes it.
	 */
	public enum interfaceEnum {
		swd("swd"), jtag("jtag");
		private String inf;

		interfaceEnum(String inf) {
			this.setInf(inf);
		}

		@Override
		public String toString() {
			return this.inf;
		}

		public String getInf() {
			return inf;
		}

		public void setInf(String inf) {
			this.inf = inf;
		}
	}
	
	private static final String PLUGIN_ID = "com.cyralix.debug";
	private static final String LAUNCH_ID = "com.cyralix.debug.launch";
	
	/**
	 * Preference keys in the plugin namespace, e.g. "com.cyralix.debug.jlink.location".
	 */
	public static final String jlinkLocation = PLUGIN_ID + ".jlink.location";
	
	public static final String jlinkWorkingDir = PLUGIN_ID + ".jlink.working_dir";
	
	public static final String openocdLocation = PLUGIN_ID + ".openocd.location";

	public static final String openocdWorkingDir = PLUGIN_ID + ".openocd.working_dir";
	
	public static final String jlinkSleepTime = PLUGIN_ID + ".jlink.sleeptime";
	
	public static final String openocdSleepTime = PLUGIN_ID + ".openocd.sleeptime";
	
	public static final String GdlinkDebuggerServer = PLUGIN_ID + ".gdlink.server";

	/**
	 * Launch keys, e.g. "com.cyralix.debug.launch.device".
	 */
	public static final String launchDevice = LAUNCH_ID+".device";

	public static final String initCommands = LAUNCH_ID+".initCommands";

	public static final String debugInterface = LAUNCH_ID+".interface";

	public static final String codeinRAM = LAUNCH_ID+".codeinRAM";

	public static final String ipAddress = LAUNCH_ID+".ipAddress";

	public static final String jtagDevice = LAUNCH_ID+".jtagDevice";

	public static final String portNumber = LAUNCH_ID+".portNumber";

	public static final String coreIndex = LAUNCH_ID+".coreIndex";

	public static final String debugIsActivated = LAUNCH_ID+".debugIsActivated";

	public static final String remoteCommand = LAUNCH_ID+".remoteCommand";

	public static final String resetCommandsinDebug = LAUNCH_ID+".resetCommands.indebug";

	public static final String resetCommandsinRun = LAUNCH_ID+".resetCommands.inrun";

	public static final String runCommandsinDebug = LAUNCH_ID+".runCommands.indebug";

	public static final String runCommandsinRun = LAUNCH_ID+".runCommands.inrun";

	public static final String serverParam = LAUNCH_ID+".serverParam";

	public static final String startServer = LAUNCH_ID+".startServer";

	public static final String svdpath = LAUNCH_ID+".svdpath";

	public static final String useRemoteTarget = LAUNCH_ID+".useRemoteTarget";

	public static final String resetType = LAUNCH_ID+".resettype";

	public static final String sramCodeAddress = LAUNCH_ID+".sramCodeAddress";

	public static final String doFirstReset = LAUNCH_ID+".doFirstReset";

	public static final String firstResetType = LAUNCH_ID+".firstResetType";

	public static final String otherInitCommands = LAUNCH_ID+".otherInitCommands";

	public static final String loadImage = LAUNCH_ID+".loadImage";

	public static final String useProjBinaryForImage = LAUNCH_ID+".useProjBinaryForImage";

	public static final String useFileForImage = LAUNCH_ID+".useFileForImage";

	public static final String imageFileName = LAUNCH_ID+".imageFileName";

	public static final String imageOffset = LAUNCH_ID+".imageOffset";

	public static final String loadSymbols = LAUNCH_ID+".loadSymbols";

	public static final String useProjBinaryForSymbols = LAUNCH_ID+".useProjBinaryForSymbols";

	public static final String useFileForSymbols = LAUNCH_ID+".useFileForSymbols";

	public static final String symbolsFileName = LAUNCH_ID+".symbolsFileName";

	public static final String symbolsOffset = LAUNCH_ID+".symbolsOffset";

	public static final String doSecondReset = LAUNCH_ID+".doSecondReset";

	public static final String secondResetType = LAUNCH_ID+".secondResetType";

	public static final String otherRunCommands = LAUNCH_ID+".otherRunCommands";

	public static final String setPcRegister = LAUNCH_ID+".setPcRegister";

	public static final String pcRegister = LAUNCH_ID+".pcRegister";

	public static final String setStopAt = LAUNCH_ID+".setStopAt";

	public static final String stopAt = LAUNCH_ID+".stopAt";

	public static final String doContinue = LAUNCH_ID+".doContinue";

	/**
	 * These three reuse CDT's own attribute names so that CDT launch code reads the same values;
	 * they must match CDT exactly.
	 */
	public static final String DEBUG_NAME = "org.eclipse.cdt.dsf.gdb.DEBUG_NAME";

	public static final String PROJECT_ATTR = "org.eclipse.cdt.launch.PROJECT_ATTR";

	public static final String PROGRAM_NAME = "org.eclipse.cdt.launch.PROGRAM_NAME";
	
	public static final String SERVER_START_DEFAULT = LAUNCH_ID+".serverstart";
	
	public static final String CORECOUNT = LAUNCH_ID+".corecount";
	
	/**
	 * Built on PLUGIN_ID rather than LAUNCH_ID, so it lives in the plugin namespace alongside the
	 * tool locations, not with the per-launch attributes.
	 */
	public static final String connectUnderReset = PLUGIN_ID+".connectUnderReset";
	
	/**
	 * Begins with the platform separator so it can be appended directly to a directory path;
	 * joining it to a path that already ends in a separator gives a doubled separator.
	 */
	public static final String Debug_Log_FileName = File.separator + "debug_log.txt";
	
	public static final String initialReset = LAUNCH_ID + ".initialReset";
	
	public static final String preRunReset = LAUNCH_ID + ".preRunReset";
	
	public static final String loadExecFile = LAUNCH_ID + ".LoadExecFile";
	
	/**
	 * No dot separates LAUNCH_ID from the suffix, so the key reads
	 * "com.cyralix.debug.launchenable_Live_Expre" and does not share the ".launch." prefix;
	 * adding the dot would stop finding values stored under this key.
	 */
	public static final String enable_Live_Expre = LAUNCH_ID + "enable_Live_Expre";
	
	public static final String OpenocdFilePath = LAUNCH_ID+".OpenocdFilePath";
}
