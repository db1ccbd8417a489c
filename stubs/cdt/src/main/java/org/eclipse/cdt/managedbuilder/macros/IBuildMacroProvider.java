/*
 * Stand-in for CDT (not served by any registry): only the members this project calls.
 */
package org.eclipse.cdt.managedbuilder.macros;

public interface IBuildMacroProvider {
	int CONTEXT_CONFIGURATION = 3;

	String resolveValueToMakefileFormat(String value, String nonListDelimiter, String listDelimiter, int contextType,
			Object contextData) throws BuildMacroException;
}
