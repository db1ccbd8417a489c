/*
 * Stand-in for CDT (not served by any registry): only the members this project calls.
 */
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.cdt.utils.cdtvariables.IVariableSubstitutor;

public interface IOptionCommandGenerator {
	String generateCommand(IOption option, IVariableSubstitutor macroSubstitutor);
}
