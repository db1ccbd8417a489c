package com.cyralix.venustool.baseinfo;

/**
 * The code location a peripheral is assigned to, named by its column id (the core or sub-project).
 */
public class PeriAssignment {

	private final String columnId;

	public PeriAssignment(String columnId) {
		this.columnId = columnId;
	}

	public String getColumnId() {
		return columnId;
	}
}
