/*
 * Presents a tree model whose child queries see only visible nodes. It recomputes the filtered
 * child list on every getChild, getChildCount and getIndexOfChild call.
 */
package com.cyralix.periconfigview.model;

import com.cyralix.venustool.baseinfo.jtreenode.AbstractJTreeNode;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultTreeModel;

/**
 * A DefaultTreeModel that hides nodes based on their setVisible(false)
 */
public class FilteredTreeModel extends DefaultTreeModel {
  
 private static final long serialVersionUID = 1L;

public FilteredTreeModel(AbstractJTreeNode root) {
    super(root);
  }

  /**
   * Works recursively. A visible child is kept if it is a leaf or has at least one kept child, so
   * a visible branch whose children are all hidden disappears, and a hidden parent yields an empty
   * list. Each call walks the whole subtree.
   */
  private List<AbstractJTreeNode> getEffectiveChildren(AbstractJTreeNode parent) {
    List<AbstractJTreeNode> result = new ArrayList<AbstractJTreeNode>();
    if(!parent.isVisible())
    	return result;
    for (int i = 0; i < parent.getChildCount(); i++) {
      AbstractJTreeNode child = (AbstractJTreeNode)parent.getChildAt(i);
      List<AbstractJTreeNode> effectiveChildren = getEffectiveChildren(child);
      boolean hasVisibleChildren = !effectiveChildren.isEmpty();
      if (child.isVisible() && (child.isLeaf() || hasVisibleChildren)) {
        result.add(child);
      }
    }
    return result;
  }

  public Object getChild(Object parent, int index) {
    return getEffectiveChildren((AbstractJTreeNode)parent).get(index);
  }

  public int getChildCount(Object parent) {
    return getEffectiveChildren((AbstractJTreeNode)parent).size();
  }

  public int getIndexOfChild(Object parent, Object child) {
    return getEffectiveChildren((AbstractJTreeNode)parent).indexOf(child);
  }
}
