/*
 * The target side of a project: the core family of its MCU, which picks the GDB reset scripts of the
 * debug servers.
 */
package com.cyralix.adapter;

public class TargetAdapter {

	public enum MbsType {
		ARM,
		RISCV
	}
}
