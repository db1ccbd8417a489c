package com.cyralix.venustool.baseinfo;

import java.io.Serializable;

/** The device (pin) tree of the peripherals; the configuration screens hold a reference to it and read nothing. */
public class PerisTreeStruct implements Serializable {

	private static final long serialVersionUID = 1L;
}
