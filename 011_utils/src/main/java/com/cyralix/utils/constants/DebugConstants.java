/*
 * Holds the string keys under which the debug plugin stores launch and tool settings, plus enums
 * for the choices of debug probe, interface and GDB server. Most keys are built by joining a
 * plugin prefix and a dotted suffix, so each stored value sits under its own namespace. A few keys
 * use the platform's own attribute names instead, so values are shared with the standard CDT
 * launch configuration. The enums carry a display string that toString returns.
 */
package com.cyralix.utils.constants;

import java.io.File;

public class DebugConstants {
	
	/**
	 * Every plugin-specific key below starts with this prefix; changing it renames every stored
	 * setting, and values saved under the old keys would no longer be found.
	 */
	private final static String PLUGIN_ID = "com.cyralix.debug";
	/**
	 * Keys for per-launch settings are grouped under this sub-prefix, while the tool location,
	 * working directory and sleep-time keys use PLUGIN_ID directly.
	 */
	private final static String LAUNCH_ID = PLUGIN_ID + ".launch";
	
	/**
	 * Each tool has its own location and working-directory key, so the two tools' paths are stored
	 * separately.
	 */
	public static final String jlinkLocation = PLUGIN_ID + ".jlink" + ".location";
	public static final String jlinkWorkingDir = PLUGIN_ID + ".jlink" + ".working_dir";
	
	public static final String openocdLocation = PLUGIN_ID + ".openocd" + ".location";
	public static final String openocdWorkingDir = PLUGIN_ID + ".openocd" + ".working_dir";
	
	/**
	 * The sleep-time keys follow the same per-tool split as the location keys above.
	 */
	public static final String jlinkSleepTime = PLUGIN_ID + ".jlink" + ".sleeptime";
	public static final String openocdSleepTime = PLUGIN_ID + ".openocd" + ".sleeptime";
	
	public static final String GdlinkDebuggerServer = PLUGIN_ID + ".gdlink" + ".server";
	
	/**
	 * These keys are unique only through their suffixes, so a new key must not repeat an existing
	 * suffix after LAUNCH_ID.
	 */
	public static final String launchDevice = LAUNCH_ID + ".device";
	public static final String initCommands = LAUNCH_ID + ".initCommands";
	
	public static final String debugInterface = LAUNCH_ID +".interface";
	public static final String codeinRAM = LAUNCH_ID +".codeinRAM";

	public static final String ipAddress = LAUNCH_ID + ".ipAddress";
	public static final String jtagDevice = LAUNCH_ID + ".jtagDevice";
	public static final String portNumber = LAUNCH_ID + ".portNumber";
	
	public static final String apValue = LAUNCH_ID + ".apValue";
	
	public static final String coreIndex = LAUNCH_ID + ".coreIndex";
	public static final String debugIsActivated = LAUNCH_ID + ".debugIsActivated";
	public static final String remoteCommand = LAUNCH_ID + ".remoteCommand";
	
	
	/**
	 * Reset and run commands are stored twice, once for debug and once for run mode, under
	 * ".indebug" and ".inrun".
	 */
	public static final String resetCommandsinDebug = LAUNCH_ID + ".resetCommands.indebug";
	public static final String resetCommandsinRun = LAUNCH_ID + ".resetCommands.inrun";
	
	public static final String runCommandsinDebug = LAUNCH_ID + ".runCommands.indebug";
	public static final String runCommandsinRun = LAUNCH_ID + ".runCommands.inrun";
	
	public static final String serverParam = LAUNCH_ID + ".serverParam";
	public static final String startServer = LAUNCH_ID + ".startServer";
	public static final String svdpath = LAUNCH_ID + ".svdpath";
	public static final String useRemoteTarget = LAUNCH_ID + ".useRemoteTarget";
	public static final String resetType = LAUNCH_ID + ".resettype";
	public static final String sramCodeAddress = LAUNCH_ID + ".sramCodeAddress";
	
	public static final String doFirstReset = LAUNCH_ID +".doFirstReset";
	public static final String firstResetType = LAUNCH_ID +".firstResetType";
	
	public static final String otherInitCommands = LAUNCH_ID +".otherInitCommands";
	
	public static final String loadImage = LAUNCH_ID + ".loadImage";
	public static final String useProjBinaryForImage = LAUNCH_ID + ".useProjBinaryForImage";
	public static final String useFileForImage = LAUNCH_ID + ".useFileForImage";
	public static final String imageFileName = LAUNCH_ID + ".imageFileName";
	public static final String imageOffset = LAUNCH_ID + ".imageOffset";
	public static final String loadSymbols = LAUNCH_ID + ".loadSymbols";
	public static final String useProjBinaryForSymbols = LAUNCH_ID + ".useProjBinaryForSymbols";
	public static final String useFileForSymbols = LAUNCH_ID + ".useFileForSymbols";
	public static final String symbolsFileName = LAUNCH_ID + ".symbolsFileName";
	public static final String symbolsOffset = LAUNCH_ID + ".symbolsOffset";
	/**
	 * The extra-ELF keys share the ".extraElf." infix, which keeps that group of settings apart
	 * from the main image and symbol keys above.
	 */
	public static final String extraElfEnabled = LAUNCH_ID + ".extraElf.enabled";
	public static final String extraElfProject = LAUNCH_ID + ".extraElf.project";
	public static final String extraElfBuildConfig = LAUNCH_ID + ".extraElf.buildConfig";
	public static final String extraElfProgramPath = LAUNCH_ID + ".extraElf.programPath";
	public static final String extraElfPerformBuild = LAUNCH_ID + ".extraElf.performBuild";
	public static final String extraElfDownload = LAUNCH_ID + ".extraElf.download";
	public static final String extraElfDownloadOffset = LAUNCH_ID + ".extraElf.downloadOffset";
	public static final String extraElfLoadSymbols = LAUNCH_ID + ".extraElf.loadSymbols";
	public static final String extraElfSymbolAddress = LAUNCH_ID + ".extraElf.symbolAddress";
	
	public static final String doSecondReset = LAUNCH_ID +".doSecondReset";
	public static final String secondResetType = LAUNCH_ID +".secondResetType";
	
	public static final String otherRunCommands = LAUNCH_ID +".otherRunCommands";
	
	public static final String setPcRegister = LAUNCH_ID +".setPcRegister";
	public static final String pcRegister = LAUNCH_ID +".pcRegister";
	
	public static final String setStopAt = LAUNCH_ID +".setStopAt";
	public static final String stopAt = LAUNCH_ID +".stopAt";
	
	public static final String doContinue = LAUNCH_ID +".doContinue";
	
	
	/**
	 * These three use CDT's namespace rather than this plugin's prefix, so they read and write the
	 * attributes the standard CDT launch configuration stores.
	 */
	public final static String DEBUG_NAME = "org.eclipse.cdt.dsf.gdb.DEBUG_NAME";
	public final static String PROJECT_ATTR = "org.eclipse.cdt.launch.PROJECT_ATTR";
	public final static String PROGRAM_NAME = "org.eclipse.cdt.launch.PROGRAM_NAME";
	
	/**
	 * Built from LAUNCH_ID like the other launch keys.
	 */
	public final static String SERVER_START_DEFAULT = LAUNCH_ID + ".serverstart";
	public final static String CORECOUNT = LAUNCH_ID + ".corecount";
	
	public final static String connectUnderReset = PLUGIN_ID +".connectUnderReset";
	/**
	 * Starts with the separator so it can be appended directly to a directory path, with no
	 * separator added in between.
	 */
	public final static String Debug_Log_FileName = File.separator + "debug_log.txt";
	public final static String speedRate = PLUGIN_ID +".speedRate";
	/**
	 * PLUGIN_ID plus ".launch" produces the same prefix as LAUNCH_ID.
	 */
	public final static String initialReset = PLUGIN_ID +".launch"+".initialReset";
	public final static String preRunReset = PLUGIN_ID +".launch"+".preRunReset";
	public final static String loadExecFile = PLUGIN_ID +".launch"+".LoadExecFile";
	/**
	 * The suffix is joined with no dot, so the key is the exact concatenation shown; code that
	 * reads this setting must use this constant.
	 */
	public final static String enable_Live_Expre = PLUGIN_ID +".launch"+"enable_Live_Expre";
	public static final String OpenocdFilePath = PLUGIN_ID+".launch"+".OpenocdFilePath";
	/**
	 * The constructor string, not the constant name, is what toString and getDebugger return.
	 */
	public enum debuggerEnum{
		JLink("J-Link"),
		GDLink("GD-Link");
		 
		private String debugger;
		
		private debuggerEnum(String debugger) {
	        setDebugger(debugger);
	    }
		
		public String getDebugger() {
	        return debugger;
	    }
		
		/**
		 * Enum constants are single shared instances, so calling this changes the string for every
		 * user of that constant for the rest of the run.
		 */
		public void setDebugger(String debugger) {
	        this.debugger = debugger;
	    }

	    /**
	     * Returning the stored string means String.valueOf or concatenation shows it instead of
	     * the constant name.
	     */
	    @Override
	    public String toString() {
	        return this.debugger;
	    }
	}
	/**
	 * Same pattern as the debugger enum: the stored string is returned by toString and getInf, and
	 * setInf changes it for all users.
	 */
	public enum interfaceEnum{
		swd("swd"),
		jtag("jtag");
		
		private String inf;
		
		private interfaceEnum(String inf) {
	        setInf(inf);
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
	
	/**
	 * Lists the GDB server choices; toString returns the stored string, which here is the same as
	 * the constant name unless setGDBServer changes it.
	 */
	public enum GDLinkDebuggerServerEnum{
		GDLinkGDBServer("GDLinkGDBServer"),
		Openocd("Openocd"),
		JGDBServer("JGDBServer");
		 
		private String GDBServer;
		
		private GDLinkDebuggerServerEnum(String GDBServer) {
	        setGDBServer(GDBServer);
	    }
		
		public String getGDBServer() {
	        return GDBServer;
	    }
		
		public void setGDBServer(String GDBServer) {
	        this.GDBServer = GDBServer;
	    }

	    @Override
	    public String toString() {
	        return this.GDBServer;
	    }
	}

}
