/*
 * Stores and reads string settings in Eclipse preference scopes, all under the node named by the
 * plug-in id given to the constructor. The settings cover linker-script memory regions, compiler
 * memory layout, the target MCU and toolchain paths. Linker, compiler and MCU values are written
 * only to the project scope. Toolchain name, path, prefix and build tools path go to the project
 * scope when a project is given, and otherwise to instance or configuration scope. Reads walk the
 * project (when given), instance, configuration and default scopes and take the first non-empty
 * trimmed value, and each getter turns a missing value into an empty string.
 */
package com.cyralix.utils.preferences;

import com.cyralix.utils.Activator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * Holds no state besides the plug-in id, and each get/put pair shares one key constant. Renaming a
 * key string therefore leaves values already saved under the old key unread.
 */
public class EclipsePreferences {
	/**
	 * Keys for linker-script values; they are written per project and read back through the whole
	 * scope chain.
	 */
	private static final String LINKER_FILE_SRC_PATH ="ldfile.src.path";
	private static final String LINKER_FILE_TARGET_PATH ="ldfile.target.path";
	private static final String LINKER_FILE_CODE_LOCATION ="ldfile.code.location";
	private static final String LINKER_FILE_RAM_LENGTH ="ldfile.ram.length";
	private static final String LINKER_FILE_RAM_ORIGIN ="ldfile.ram.Origin";
	private static final String LINKER_FILE_FLASH_LENGTH ="ldfile.flash.length";
	private static final String LINKER_FILE_FLASH_ORIGIN ="ldfile.flash.Origin";
	private static final String LINKER_FILE_STACK_ORIGIN ="ldfile.stack.Origin";
	private static final String LINKER_FILE_STACK_LENGTH ="ldfile.stack.length";
	private static final String LINKER_FILE_FLASH_BASE_IN_FLASH ="ldfile.flash.base.in.flash";
	private static final String LINKER_FILE_FLASH_SIZE_IN_FLASH ="ldfile.flash.size.in.flash";
	private static final String LINKER_FILE_RAM_BASE_IN_FLASH ="ldfile.ram.base.in.flash";
	private static final String LINKER_FILE_RAM_SIZE_IN_FLASH ="ldfile.ram.size.in.flash";
	private static final String LINKER_FILE_FLASH_BASE_IN_RAM ="ldfile.flash.base.in.ram";
	private static final String LINKER_FILE_FLASH_SIZE_IN_RAM ="ldfile.flash.size.in.ram";
	private static final String LINKER_FILE_RAM_BASE_IN_RAM ="ldfile.ram.base.in.ram";
	private static final String LINKER_FILE_RAM_SIZE_IN_RAM ="ldfile.ram.size.in.ram";
	/**
	 * Public keys, so other code can pass them to the static getPreferenceValue without an
	 * instance of this class.
	 */
	public static final String COMPILER_CODE_POSITION_KEY = "compiler.codeposition";
	public static final String COMPILER_STACK_SIZE_KEY = "compiler.stacksize";
	public static final String COMPILER_STACK_BASE_KEY = "compiler.stackbase";
	public static final String COMPILER_CODE_BASE_KEY ="compiler.codebase";
	public static final String COMPILER_CODE_SIZE_KEY ="compiler.codesize";
	public static final String COMPILER_RAM_BASE_KEY ="compiler.rambase";
	public static final String COMPILER_RAM_SIZE_KEY ="compiler.ramsize";
	public static final String PROJECT_PATH_KEY ="project.path";
	private static final String MCU_TARGET_SVD ="mcu.target.svd";
	private static final String MCU_TARGET ="mcu.target";
	public static final String TOOLCHAIN_PREFIX_KEY = "toolchain.prefix";
	public static final String TOOLCHAIN_NAME_KEY = "toolchain.name";
	public static final String BUILDTOOLS_PATH_KEY = "buildtools.path";
	/**
	 * Format pattern whose %d is filled by getToolchainKey, so each toolchain name gets its own
	 * path key.
	 */
	private static final String TOOLCHAIN_PATH_KEY = "toolchain.path.%d";
	private static final String INPUT_FLASH_DOWNLOAD_ADDRESS = "input.flash.download.address";
	public static final String RELATIVE_LD_FOLDER = "ldscripts";
	public static final String RELATIVE_STARTUP_FOLDER = "gcc_startup";
	public static final String RELATIVE_OPENOCD_FOLDER = "openocd_gdlink";

	/**
	 * Qualifier naming the preference node in every scope this instance reads, writes and flushes.
	 */
	protected String fPluginId;

	public EclipsePreferences(String pluginId ) {
		fPluginId = pluginId;
	}

	/**
	 * Writes a value not tied to a project. Reads consult instance scope before configuration
	 * scope, so an existing instance entry would hide a new configuration entry. The instance
	 * entry is therefore overwritten when present, and configuration scope is used only when
	 * instance scope has no entry.
	 */
	protected void putGlobalString(String key, String value) {
		String oldValue = getStringFromInstanceScope(key, null);
		if (oldValue != null)
			putStringToInstanceScope(key, value);
		else
			putStringToConfigurationScope(key, value);
	}

	/**
	 * Writes only to the project scope node. The value is trimmed first, so a null value throws
	 * NullPointerException before anything is stored.
	 */
	protected void putProjectString(String key, String value,IProject project) {
		value = value.trim();
		Preferences preferences = (new ProjectScope(project)).getNode(fPluginId);
		preferences.put(key, value);
	}

	/**
	 * Returns defaultValue both when no scope holds the key and when the value found is empty. A
	 * caller gets an empty string here only if it passed one as the default.
	 */
	protected String getString(String key, String defaultValue, IProject project) {
		String value = getPreferenceValue(fPluginId, key, defaultValue, project);
		if(value == null||value.isEmpty()) {
			return defaultValue;
		}
		return value;
	}

	private String getStringFromInstanceScope(String key, String defaultValue) {
		Preferences preferences = (InstanceScope.INSTANCE).getNode(fPluginId);
		String value = preferences.get(key, defaultValue);
		// Trace output appears only when Activator reports debugging, and it prints both the
		// requested default and the value read.
		if (Activator.getInstance().isDebugging()) {
			System.out.println(
					"EclipsePreferences.getStringFromInstanceScope(\""+key+"\", \""+defaultValue+"\") returns \""+value+"\". qualifier is \""+fPluginId+"\"");
		}
		return value;
	}

	protected void putStringToConfigurationScope(String key, String value) {
		// Trimming on every write keeps stored values consistent with reads, which also trim; a
		// null value throws here.
		value = value.trim();
		if (Activator.getInstance().isDebugging()) {
			System.out.println("EclipsePreferences.putStringToConfigurationScope(\""+key+"\", \""+value+"\"). qualifier is \""+fPluginId +"\"");
		}
		Preferences preferences = (ConfigurationScope.INSTANCE).getNode(fPluginId);
		preferences.put(key, value);
	}

	protected void putStringToInstanceScope(String key, String value) {
		value = value.trim();
		if (Activator.getInstance().isDebugging()) {
			System.out.println("EclipsePreferences.putStringToInstanceScope(\""+key+"\", \""+value+"\"). qualifier is \""+fPluginId +"\"");
		}
		Preferences preferences = (InstanceScope.INSTANCE).getNode(fPluginId);
		preferences.put(key, value);
	}

	/**
	 * Works without an instance: it builds the scope chain for the project, or the project-less
	 * chain for null, and searches it under the given plug-in id.
	 */
	public static String getPreferenceValue(String pluginId, String key, String defaultValue, IProject project) {
		IScopeContext[] contexts = getProjectScopeContexts(project);
		return getPreferenceValue(pluginId, key, defaultValue, contexts);
	}

	/* Searches the scopes in order and stops at the first non-empty (trimmed) value.
	 */
	private static String getPreferenceValue(String pluginId, String key, String defaultValue, IScopeContext[] contexts) {
		String retValue = null;
		int index = 0;
		// index outlives the loop: after a break it points at the scope that supplied the value.
		// Example with a project: project scope holds "  " and instance holds "0x20000000", so the
		// first pass trims to "" and continues, and the second breaks with index 1.
		for (index = 0; index < contexts.length; index++) {
			retValue = contexts[index].getNode(pluginId).get(key, null);
			// A whitespace-only value does not stop the search, but retValue is overwritten on
			// each pass. If no later scope has a usable value, the result is what the last scope
			// gave: null there yields defaultValue, while "  " there yields "".
			if (retValue != null) {
				retValue = retValue.trim();
				if(!retValue.isEmpty())
				   break;
			}
		}
		if (retValue != null) {
			// Logs which scope supplied the value, only when the plug-in runs in debug mode; a
			// loop that ran to the end took its whitespace-only value from the last scope.
			if (Activator.getInstance().isDebugging()) {
				System.out.println("EclipsePreferences.getPreferenceValue(\""+pluginId+"\", \""+key+"\", \""+defaultValue+"\", contexts ) returns \""+retValue+"\" from "+contexts[Math.min(index, contexts.length - 1)].getName());
			}
			return retValue;
		}
		// Reached only when the last scope searched returned null, whatever earlier scopes held.
		if (Activator.getInstance().isDebugging()) {
			System.out.println("EclipsePreferences.getPreferenceValue(\""+pluginId+"\", \""+key+"\", \""+defaultValue+"\", contexts ) returns \""+defaultValue+"\" from defaultValue parameter.");
		}
		return defaultValue;
	}

	/**
	 * Orders lookups from most specific to least: project settings override instance settings,
	 * which override configuration settings, which override default-scope values. A new
	 * ProjectScope is built on each call, and with no project the chain has three entries instead
	 * of four.
	 */
	private static IScopeContext[] getProjectScopeContexts(IProject project) {
		IScopeContext[] contexts;
		if (project != null) {
			contexts = new IScopeContext[4];
			contexts[0] = new ProjectScope(project);
			contexts[1] = InstanceScope.INSTANCE;
			contexts[2] = ConfigurationScope.INSTANCE;
			contexts[3] = DefaultScope.INSTANCE;
		} else {
			contexts = new IScopeContext[3];
			contexts[0] = InstanceScope.INSTANCE;
			contexts[1] = ConfigurationScope.INSTANCE;
			contexts[2] = DefaultScope.INSTANCE;
		}
		return contexts;
	}

	/**
	 * Forces pending changes of the nodes this class writes to their backing store. With a project
	 * only its project node is flushed, so values written through putGlobalString need a separate
	 * flush(null). A BackingStoreException is printed and not rethrown, so the caller receives no
	 * signal that saving failed.
	 */
	public void flush(IProject project) {
		try {
			if(project != null) {
				(new ProjectScope(project)).getNode(fPluginId).flush();
			}else {
				(ConfigurationScope.INSTANCE).getNode(fPluginId).flush();
				(InstanceScope.INSTANCE).getNode(fPluginId).flush();
			}
		} catch (BackingStoreException e) {
			System.out.println("EclipsePreferences.flush(... ) error:"+e.getMessage());
		}
	}

	/**
	 * Like every put for linker, memory and MCU values, this writes only to the project scope.
	 * Reads still fall back to instance, configuration and default scopes when the project has no
	 * entry.
	 */
	public void putMCUTargetSVD(String valueStr,IProject project) {
		putProjectString(MCU_TARGET_SVD, valueStr,project);
	}

	/**
	 * Every getter here follows one pattern: getString with a null default returns null when
	 * nothing usable is found, and the getter maps that to "". Callers therefore always receive a
	 * non-null string.
	 */
	public String getMCUTargetSVD(IProject project) {
		String value = getString(MCU_TARGET_SVD,null,project);
		if(value == null||value.isEmpty()) {
			return "";
		}
		return value;
	}

	public void putLinkFileSrcPath(String path,IProject project) {
		putProjectString(LINKER_FILE_SRC_PATH, path,project);
	}

	public String getLinkFileSrcPath(IProject project) {
		String value = getString(LINKER_FILE_SRC_PATH,null,project);
		if(value == null||value.isEmpty()) {
			return "";
		}
		return value;
	}
	public void putLinkFileTargetPath(String path,IProject project) {
		putProjectString(LINKER_FILE_TARGET_PATH, path,project);
	}

	public String getLinkFileTargetPath(IProject project) {
		String value = getString(LINKER_FILE_TARGET_PATH,null,project);
		if(value == null||value.isEmpty()) {
			return "";
		}
		return value;
	}

	public void putLinkFileCodeLocation(String valueStr,IProject project) {
		putProjectString(LINKER_FILE_CODE_LOCATION, valueStr,project);
	}

	public String getLinkFileCodeLocation(IProject project) {
		String value = getString(LINKER_FILE_CODE_LOCATION,null,project);
		if(value == null||value.isEmpty()) {
			return "";
		}
		return value;
	}

	public void putLinkFileRamLength(String valueStr,IProject project) {
		putProjectString(LINKER_FILE_RAM_LENGTH, valueStr,project);
	}

	public String getLinkFileRamLength(IProject project) {
		String value = getString(LINKER_FILE_RAM_LENGTH,null,project);
		if(value == null||value.isEmpty()) {
			return "";
		}
		return value;
	}

	public void putLinkFileRamOrigin(String valueStr,IProject project) {
		putProjectString(LINKER_FILE_RAM_ORIGIN, valueStr,project);
	}

	public String getLinkFileRamOrigin(IProject project) {
		String value = getString(LINKER_FILE_RAM_ORIGIN,null,project);
		if(value == null||value.isEmpty()) {
			return "";
		}
		return value;
	}

	public void putLinkFileFlashlength(String valueStr,IProject project) {
		putProjectString(LINKER_FILE_FLASH_LENGTH, valueStr,project);
	}

	public String getLinkFileFlashlength(IProject project) {
		String value = getString(LINKER_FILE_FLASH_LENGTH,null,project);
		if(value == null||value.isEmpty()) {
			return "";
		}
		return value;
	}

	public void putLinkFileFlashOrigin(String valueStr,IProject project) {
		putProjectString(LINKER_FILE_FLASH_ORIGIN, valueStr,project);
	}

	public String getLinkFileFlashOrigin(IProject project) {
		String value = getString(LINKER_FILE_FLASH_ORIGIN,null,project);
		if(value == null||value.isEmpty()) {
			return "";
		}
		return value;
	}

	public void putLinkFileStacklength(String valueStr,IProject project) {
		putProjectString(LINKER_FILE_STACK_LENGTH, valueStr,project);
	}

	public String getLinkFileStacklength(IProject project) {
		String value = getString(LINKER_FILE_STACK_LENGTH,null,project);
		if(value == null||value.isEmpty()) {
			return "";
		}
		return value;
	}

	public void putLinkFileStackOrigin(String valueStr,IProject project) {
		putProjectString(LINKER_FILE_STACK_ORIGIN, valueStr,project);
	}

	public String getLinkFileStackOrigin(IProject project) {
		String value = getString(LINKER_FILE_STACK_ORIGIN,null,project);
		if(value == null||value.isEmpty()) {
			return "";
		}
		return value;
	}

	public void putTargetMCU(String valueStr,IProject project) {
		putProjectString(MCU_TARGET, valueStr,project);
	}

	public String getTargetMCU(IProject project) {
		String value = getString(MCU_TARGET,null,project);
		if(value == null||value.isEmpty()) {
			return "";
		}
		return value;
	}

	public void putFlashBaseInFlash(String valueStr,IProject project) {
		putProjectString(LINKER_FILE_FLASH_BASE_IN_FLASH, valueStr,project);
	}

	public String getFlashBaseInFlash(IProject project) {
		String value = getString(LINKER_FILE_FLASH_BASE_IN_FLASH,null,project);
		if(value == null||value.isEmpty()) {
			return "";
		}
		return value;
	}

	public void putFlashSizeInFlash(String valueStr,IProject project) {
		putProjectString(LINKER_FILE_FLASH_SIZE_IN_FLASH, valueStr,project);
	}

	public String getFlashSizeInFlash(IProject project) {
		String value = getString(LINKER_FILE_FLASH_SIZE_IN_FLASH,null,project);
		if(value == null||value.isEmpty()) {
			return "";
		}
		return value;
	}

	public void putRamBaseInFlash(String valueStr,IProject project) {
		putProjectString(LINKER_FILE_RAM_BASE_IN_FLASH, valueStr,project);
	}

	public String getRamBaseInFlash(IProject project) {
		String value = getString(LINKER_FILE_RAM_BASE_IN_FLASH,null,project);
		if(value == null||value.isEmpty()) {
			return "";
		}
		return value;
	}

	public void putRamSizeInFlash(String valueStr,IProject project) {
		putProjectString(LINKER_FILE_RAM_SIZE_IN_FLASH, valueStr,project);
	}

	public String getRamSizeInFlash(IProject project) {
		String value = getString(LINKER_FILE_RAM_SIZE_IN_FLASH,null,project);
		if(value == null||value.isEmpty()) {
			return "";
		}
		return value;
	}

	public void putFlashBaseInRam(String valueStr,IProject project) {
		putProjectString(LINKER_FILE_FLASH_BASE_IN_RAM, valueStr,project);
	}

	public String getFlashBaseInRam(IProject project) {
		String value = getString(LINKER_FILE_FLASH_BASE_IN_RAM,null,project);
		if(value == null||value.isEmpty()) {
			return "";
		}
		return value;
	}

	public void putFlashSizeInRam(String valueStr,IProject project) {
		putProjectString(LINKER_FILE_FLASH_SIZE_IN_RAM, valueStr,project);
	}

	public String getFlashSizeInRam(IProject project) {
		String value = getString(LINKER_FILE_FLASH_SIZE_IN_RAM,null,project);
		if(value == null||value.isEmpty()) {
			return "";
		}
		return value;
	}

	public void putRamBaseInRam(String valueStr,IProject project) {
		putProjectString(LINKER_FILE_RAM_BASE_IN_RAM, valueStr,project);
	}

	public String getRamBaseInRam(IProject project) {
		String value = getString(LINKER_FILE_RAM_BASE_IN_RAM,null,project);
		if(value == null||value.isEmpty()) {
			return "";
		}
		return value;
	}

	public void putRamSizeInRam(String valueStr,IProject project) {
		putProjectString(LINKER_FILE_RAM_SIZE_IN_RAM, valueStr,project);
	}

	public String getRamSizeInRam(IProject project) {
		String value = getString(LINKER_FILE_RAM_SIZE_IN_RAM,null,project);
		if(value == null||value.isEmpty()) {
			return "";
		}
		return value;
	}
	
	/**
	 * The compiler layout setters share the project-only write path of putProjectString, so a null
	 * project reaches ProjectScope directly.
	 */
	public void putCodePosition(String  codePosition ,IProject project) {
		putProjectString(COMPILER_CODE_POSITION_KEY, codePosition,project);
	}
	
	public void putStackSize(String stacksize,IProject project) {
		putProjectString(COMPILER_STACK_SIZE_KEY, stacksize,project);
	}
	
	public void putStackBase(String stackbase,IProject project) {
		putProjectString(COMPILER_STACK_BASE_KEY, stackbase,project);
	}
	
	public String  getCodePosition(IProject project) {
		String value =getString(COMPILER_CODE_POSITION_KEY, null,project);
		if(value == null||value.isEmpty()) {
			return "";
		}
		return value;
	}
	
	public String getStackSize(IProject project) {
		String value =getString(COMPILER_STACK_SIZE_KEY, null,project);
		if(value == null||value.isEmpty()) {
			return "";
		}
		return value;
	}
	
	public String getStackBase(IProject project) {
		String value = getString(COMPILER_STACK_BASE_KEY, null,project);
		if(value == null||value.isEmpty()) {
			return "";
		}
		return value;
	}
	
	/**
	 * The stored path is trimmed like every other value before it is saved.
	 */
	public void putProjectPath(String path,IProject project) {
		putProjectString(PROJECT_PATH_KEY, path,project);
	}
	
	public String getProjectPath(IProject project) {
		String value =getString(PROJECT_PATH_KEY, null,project);
		if(value == null||value.isEmpty()) {
			return "";
		}
		return value;
	}
	
	public void putCodeBase(String value , IProject project) {
		putProjectString(COMPILER_CODE_BASE_KEY, value,project);
	}
	
	public String getCodeBase(IProject project) {
		String value =getString(COMPILER_CODE_BASE_KEY, null,project);
		if(value == null||value.isEmpty()) {
			return "";
		}
		return value;
	}
	
	public void putCodeSize(String value , IProject project) {
		putProjectString(COMPILER_CODE_SIZE_KEY, value,project);
	}
	
	public String getCodeSize(IProject project) {
		String value = getString(COMPILER_CODE_SIZE_KEY, null,project);
		if(value == null||value.isEmpty()) {
			return "";
		}
		return value;
	}
	
	public void putRamBase(String value , IProject project) {
		putProjectString(COMPILER_RAM_BASE_KEY, value,project);
	}
	
	public String getRamBase(IProject project) {
		String value = getString(COMPILER_RAM_BASE_KEY, null,project);
		if(value == null||value.isEmpty()) {
			return "";
		}
		return value;
	}
	
	public void putRamSize(String value , IProject project) {
		putProjectString(COMPILER_RAM_SIZE_KEY, value,project);
	}
	
	public String getRamSize(IProject project) {
		String value = getString(COMPILER_RAM_SIZE_KEY,  null,project);
		if(value == null||value.isEmpty()) {
			return "";
		}
		return value;
	}

	/**
	 * Reads through the full chain, so a name saved globally by putToolchainName(name, null) is
	 * seen by any project that has not saved its own.
	 */
	public String getLastUsedToolchainName(IProject project) {
		String toolchainName = getString(TOOLCHAIN_NAME_KEY, null, project);
		if(toolchainName == null || toolchainName.isEmpty()) {
			return "";
		}
		return toolchainName;
	}
	
	/**
	 * A project stores its own toolchain choice; with a null project the choice goes to instance
	 * or configuration scope through putGlobalString.
	 */
	public void putToolchainName(String toolchainName , IProject project) {
		if(project != null) {
			putProjectString(TOOLCHAIN_NAME_KEY, toolchainName, project);
		}else {
			putGlobalString(TOOLCHAIN_NAME_KEY, toolchainName);
		}
	}
	
	/**
	 * Looks up the path saved for this toolchain name under the key from getToolchainKey.
	 * Surrounding spaces in the name are ignored, but any other difference in its text gives a
	 * different key.
	 */
	public String getToolchainPath(String toolchainName , IProject project) {
		String value = getString(getToolchainKey(toolchainName), null, project);
		if(value == null||value.isEmpty()) {
			return "";
		}
		return value;
	}
	
	/**
	 * Uses the same project-or-global split as putToolchainName. A path saved globally is found by
	 * projects without their own entry for that name.
	 */
	public void putToolchainPath(String toolchainName , String path , IProject project) {
		if(project != null) {
			putProjectString(getToolchainKey(toolchainName), path, project);
		}else {
			putGlobalString(getToolchainKey(toolchainName), path);
		}	
	}
	
	/**
	 * Derives a per-toolchain key from the trimmed name's String.hashCode passed through Math.abs.
	 * Example: a hash of -42 becomes 42, giving the key "toolchain.path.42". A null name throws
	 * NullPointerException on trim.
	 */
	public static String getToolchainKey(String toolchainName) {
		int hash = Math.abs(toolchainName.trim().hashCode());
		return String.format(TOOLCHAIN_PATH_KEY, hash);
	}
	
	public String getBuildToolsPath(IProject project) {
		String value = getString(BUILDTOOLS_PATH_KEY, null, project);
		if(value == null||value.isEmpty()) {
			return "";
		}
		return value;
	}
	
	/**
	 * Same split as the toolchain setters: project scope when a project is given, otherwise
	 * putGlobalString.
	 */
	public void putBuildToolsPath(String value , IProject project) {
		if(project != null) {
			putProjectString(BUILDTOOLS_PATH_KEY, value, project);
		}else {
			putGlobalString(BUILDTOOLS_PATH_KEY, value);
		}
	}

	public String getToolchainPrefix(IProject project) {
		String value = getString(TOOLCHAIN_PREFIX_KEY, null, project);
		if(value == null||value.isEmpty()) {
			return "";
		}
		return value;
	}
	
	/**
	 * The prefix follows the same project-or-global rule, and it is read back through the full
	 * scope chain.
	 */
	public void putToolchainPrefix(String value , IProject project) {
		if(project != null) {
			putProjectString(TOOLCHAIN_PREFIX_KEY, value, project);
		}else {
			putGlobalString(TOOLCHAIN_PREFIX_KEY, value);
		}
	}
	
	/**
	 * Project-scoped only: with a null project the call stores nothing.
	 * getInputFlashDownloadAddress(null) still reads instance, configuration and default scopes,
	 * so a value can come from there.
	 */
	public void putInputFlashDownloadAddress(String value, IProject project) {
		if(project != null) {
			putProjectString(INPUT_FLASH_DOWNLOAD_ADDRESS, value, project);
		}
	}
	
	public String getInputFlashDownloadAddress(IProject project) {
		String value  = getString(INPUT_FLASH_DOWNLOAD_ADDRESS, null, project);
		if(value == null||value.isEmpty()) {
			return "";
		}
		return value;
	}

}
