/*
 * Stand-in for CDT (not served by any registry): only the members this project calls.
 */
package org.eclipse.cdt.managedbuilder.core;

public interface IOption extends IBuildObject {
	int STRING_LIST = 3;

	IOption getSuperClass();

	int getValueType() throws BuildException;

	String[] getStringListValue() throws BuildException;
}
