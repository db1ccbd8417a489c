/*
 * Stand-in for CDT (not served by any registry): only the members this project calls.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;

/** A tool of a tool chain: its name, the id it was defined from, its options. */
public class Tool implements ITool {
	private final String id;
	private final String name;
	private final String superClassId;
	private final Option[] options;

	public Tool(String id, String name, String superClassId, Option... options) {
		this.id = id;
		this.name = name;
		this.superClassId = superClassId;
		this.options = options;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public IOption[] getOptions() {
		return options;
	}

	public IOption getOptionBySuperClassId(String superId) {
		for (Option option : options)
			if (option.isExtensionOf(superId))
				return option;
		return null;
	}

	boolean isExtensionOf(String superId) {
		return id.equals(superId) || superId.equals(superClassId);
	}
}
