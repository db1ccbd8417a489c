/*
 * Stand-in for CDT (not served by any registry): only the members this project calls.
 */
package org.eclipse.cdt.managedbuilder.core;

public interface IBuildObject {
	String getId();

	String getName();
}
