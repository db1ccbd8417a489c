/*
 * Stand-in for CDT (not served by any registry): only the members this project calls.
 */
package org.eclipse.cdt.utils.cdtvariables;

public interface IVariableSubstitutor {
}
