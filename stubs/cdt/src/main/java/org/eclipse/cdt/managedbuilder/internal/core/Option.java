/*
 * Stand-in for CDT (not served by any registry): only the members this project calls.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IOption;

/** An option with its value; its super-class is the option it was defined from. */
public class Option implements IOption {
	private final String id;
	private final IOption superClass;
	private final int valueType;
	private final String[] values;

	public Option(String id, IOption superClass, int valueType, String... values) {
		this.id = id;
		this.superClass = superClass;
		this.valueType = valueType;
		this.values = values;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return id;
	}

	public IOption getSuperClass() {
		return superClass;
	}

	public int getValueType() {
		return valueType;
	}

	public String[] getStringListValue() throws BuildException {
		if (valueType != STRING_LIST)
			throw new BuildException("option " + id + " is not a string list");
		return values;
	}

	/** True when the option is the one with this id or is defined from it. */
	boolean isExtensionOf(String superId) {
		for (IOption o = this; o != null; o = o.getSuperClass())
			if (o.getId().equals(superId))
				return true;
		return false;
	}
}
