package com.cyralix.venustool.periconfigbasestruct;

import java.io.Serializable;

/** One item of a combo-box parameter: the text shown (Content), the value written to code and whether it is offered. */
public class GeneralPariParaNodeItemStruct implements Serializable {

	private static final long serialVersionUID = 1L;

	private String content = "";
	private String value = "";
	private boolean visible = true;
	private int state;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/** Sets the item's state (0 = as parsed). */
	public void setState(int state) {
		this.state = state;
	}
}
