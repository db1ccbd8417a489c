package com.cyralix.venustool.baseinfo;

import java.io.Serializable;

/** A conflict relation of a parameter; the element type of an unused map of the parameter object. */
public class PerisRelateInfo implements Serializable {

	private static final long serialVersionUID = 1L;
}
