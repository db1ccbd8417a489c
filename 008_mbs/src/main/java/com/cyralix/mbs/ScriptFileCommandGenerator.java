/*
 * Builds the command-line text for a string-list option by keeping only its last non-empty entry,
 * so a.ld, an empty entry and b.ld give b.ld; options of other types, or a failure to read the
 * list, give an empty command.
 */
package com.cyralix.mbs;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOptionCommandGenerator;
import org.eclipse.cdt.utils.cdtvariables.IVariableSubstitutor;

public class ScriptFileCommandGenerator implements IOptionCommandGenerator {

	@Override
	public String generateCommand(IOption option,
			IVariableSubstitutor macroSubstitutor) {
		String Cmd = "";
		try {
			if(option.getValueType() == IOption.STRING_LIST){
				String[] stringListValue = option.getStringListValue();
				// only the last non-empty entry is kept
				for(String value:stringListValue){
					if(value.length() > 0)
						Cmd = value+" ";
				}
			}
		} catch (BuildException e) {
		}

		return Cmd.trim();
	}

}
