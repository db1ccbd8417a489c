package com.cyralix.venustool.baseinfo.dma;

/**
 * The settings of one MDMA request. Its name is the unique name on its channel (SW%1, SW%11, ...)
 * and is also kept as the control "MDMA Request"; as a DMA request it is named without the suffix.
 */
public class MDMAConfigInfo extends DMAConfigInfo {

	private static final long serialVersionUID = 1L;

	private String MDMARequest = "";

	public String getMDMARequest() {
		return MDMARequest;
	}

	public void setMDMARequest(String MDMARequest) {
		this.MDMARequest = MDMARequest;
		getContorlInfoMap().put("MDMA Request", MDMARequest);
	}

	/** @return the request name without its suffix: SW%11 gives SW */
	@Override
	public String getDMARequest() {
		return MDMARequest.split("%")[0];
	}
}
