/*
 * Holds localized strings for the language-switch handler's code-generator settings as public
 * static fields. NLS fills each field from the key with the same name in the properties bundle
 * below when the class is first loaded.
 */
package com.cyralix.periconfigview.messages;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties files; NLS resolves locale-specific variants from it.
	 */
	private static final String BUNDLE_NAME = "com.cyralix.periconfigview.messages.messages"; //$NON-NLS-1$
	public static String SwitchLanguageHandler_CodeGenerator;
	public static String SwitchLanguageHandler_FileUpdateRules;
	public static String SwitchLanguageHandler_OverwriteLabel;
	public static String SwitchLanguageHandler_OverwriteFirmware;
	public static String SwitchLanguageHandler_OverwriteLD;
	public static String SwitchLanguageHandler_OverwriteStartup;
	public static String SwitchLanguageHandler_OverwriteCFG;
	public static String SwitchLanguageHandler_ProjectStructure;
	public static String SwitchLanguageHandler_ProjectStructureLabel;
	public static String SwitchLanguageHandler_SecureProject;
	public static String SwitchLanguageHandler_NonSecureProject;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
