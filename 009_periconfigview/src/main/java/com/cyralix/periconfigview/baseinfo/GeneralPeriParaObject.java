/*
 * Holds the parameter trees, node lookups and conflict lists for one named peripheral. Only
 * PeriParaTreeApply and SystemPeris are non-transient, so serialization keeps just those two.
 * Every other field comes back null after deserialization, including the name and the maps,
 * because field initializers do not run then.
 */
package com.cyralix.periconfigview.baseinfo;

import com.cyralix.venustool.baseinfo.PerisRelateInfo;
import com.cyralix.venustool.baseinfo.jtreenode.AbstractJTreeNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeneralPeriParaObject implements Serializable {
	private static final long serialVersionUID = 1L;	

	private transient String PeriName = "";

	public transient AbstractJTreeNode PeriParaTreeXml = null; 
	public transient AbstractJTreeNode PeriParaTreeXmlClone = null; 
	/**
	 * Not transient, so whatever node is stored here must itself be serializable for writing this
	 * object to succeed.
	 */
	public AbstractJTreeNode PeriParaTreeApply = null;	
	
	public transient Map<String, AbstractJTreeNode> PeriParaNodeListXml = new HashMap<String, AbstractJTreeNode>();

	public transient Map<String, AbstractJTreeNode> PeriParaNodeListApply = new HashMap<String, AbstractJTreeNode>();
	public transient List<AbstractJTreeNode> PeriParaNodeArrayListApply = new ArrayList<AbstractJTreeNode>();
	
	//Record conflict info.
	public transient Map<String,List<PerisRelateInfo>> PeriParaConflictList = new HashMap<String, List<PerisRelateInfo>>();
	public List<String> SystemPeris = new ArrayList<String>();
	
	public GeneralPeriParaObject(String PeriName) {
		this.PeriName = PeriName;
	}

}
