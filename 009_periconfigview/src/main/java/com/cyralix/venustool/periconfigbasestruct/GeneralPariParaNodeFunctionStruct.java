package com.cyralix.venustool.periconfigbasestruct;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.cyralix.venustool.baseinfo.jtreenode.AbstractJTreeNode;

/**
 * A parameter's &lt;Function&gt;: the ReflectionFunc method (InterFace) that checks or computes its value from the
 * arguments in ParamNodeList, its result Type, CallType ("1" = not a check) and the Tips shown with it.
 */
public class GeneralPariParaNodeFunctionStruct implements Serializable {

	private static final long serialVersionUID = 1L;

	private String interFace = "";
	private String type = "";
	private String callType = "";
	private String tips = "";
	/** the parameter node the function belongs to (set by AbstractJTreeNode.setFuntion) */
	private AbstractJTreeNode ownerNode;

	public List<GeneralPeriParaNodeFuncParaStruct> ParamNodeList = new ArrayList<GeneralPeriParaNodeFuncParaStruct>();

	public String getInterFace() {
		return interFace;
	}

	public void setInterFace(String interFace) {
		this.interFace = interFace;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCallType() {
		return callType;
	}

	public void setCallType(String callType) {
		this.callType = callType;
	}

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	public AbstractJTreeNode getOwnerNode() {
		return ownerNode;
	}

	public void setOwnerNode(AbstractJTreeNode ownerNode) {
		this.ownerNode = ownerNode;
	}
}
