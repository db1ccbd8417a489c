/*
 * Carries the name, operation, parent node, node, node item and attached PeriConfigPart of one
 * NVIC common-part setting. Values are set through put methods and read through get methods.
 */
package com.cyralix.periconfigview.baseinfo.systemperi;

import com.cyralix.periconfigview.baseinfo.PeriConfigPart;

import java.io.Serializable;

public class NVICCommonPartStruct implements Serializable {

    private static final long serialVersionUID = 1L;
    // PeriConfigPart的删除需要使用这些值
    // <setting name="nvic_PriorityGroup" oper="IPART_insert" parent_node="NVIC" node="Interrupt/Exception"  isRefresh="SFR" last_ref="nvic_PriorityGroup">
    private String Name = "";
    private String Oper = "";
    private String ParentNode = "";
    private String Node = "";
    private String NodeItem = "";
    /**
     * Starts with a default PeriConfigPart, so getPeriConfigPart never returns null unless null is
     * passed to putPeriConfigPartNode.
     */
    private PeriConfigPart PeriConfigPartNode = new PeriConfigPart();

    public NVICCommonPartStruct() {
    }

    public void putName(String Name) {
        this.Name = Name;
    }

    public String getName() {
        return Name;
    }

    public void putOper(String Oper) {
        this.Oper = Oper;
    }

    public String getOper() {
        return Oper;
    }

    public void putParentNode(String ParentNode) {
        this.ParentNode = ParentNode;
    }

    public String getParentNode() {
        return ParentNode;
    }

    public void putNode(String Node) {
        this.Node = Node;
    }

    public String getNode() {
        return Node;
    }

    public void putNodeItem(String NodeItem) {
        this.NodeItem = NodeItem;
    }

    public String getNodeItem() {
        return NodeItem;
    }

    /**
     * Stores the given part by reference, and it is read back through getPeriConfigPart.
     */
    public void putPeriConfigPartNode(PeriConfigPart PeriConfigPartNode) {
        this.PeriConfigPartNode = PeriConfigPartNode;
    }

    public PeriConfigPart getPeriConfigPart() {
        return PeriConfigPartNode;
    }

}
