/*
 * Shows one peripheral's parameters as an editable Swing tree whose rows embed check boxes, combo
 * boxes and text fields, with a read-only message area below. The tree shown is a per-peripheral
 * UI tree held in GeneralPeriVariables and synced with the global parameter tree in
 * GlobalVariables.PeriParaTreeObj. An accepted edit writes its value into the global tree, runs
 * the ConflictExecute checks, resets and redraws error marks, and rebuilds the view through
 * UpdateTreeModel. InitTab must run after construction to build the tree and attach resize
 * handling. dispose detaches listeners and nulls the tree and model, which most methods
 * dereference afterwards. Width changes are throttled and debounced before they reach the nodes.
 */
package com.cyralix.periconfigview;

import com.cyralix.clockconfigview.RCUTreeView;
import com.cyralix.conflict.ConflictExecute;
import com.cyralix.conflict.reflectionfunction.PeriParaTreeFunctionExecute;
import com.cyralix.periconfigview.model.FilteredTreeModel;
import com.cyralix.periconfigview.utils.GeneralPeriConfigUtil;
import com.cyralix.periconfigview.utils.GeneralPeriConfigUtil.EditReturnType;
import com.cyralix.venustool.ConstantsUtil;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.generalperi.GeneralPeriVariables;
import com.cyralix.venustool.baseinfo.jtreenode.AbstractJTreeNode;
import com.cyralix.venustool.baseinfo.jtreenode.JTreeCellEditor;
import com.cyralix.venustool.baseinfo.jtreenode.JTreeCellRenderer;
import com.cyralix.venustool.baseinfo.jtreenode.JTreeCheckboxNode;
import com.cyralix.venustool.baseinfo.jtreenode.JTreeComboxNode;
import com.cyralix.venustool.baseinfo.jtreenode.JTreeTextNode;
import com.cyralix.venustool.controlconflict.PeriParaTreeConflict;
import com.cyralix.venustool.periconfigbasestruct.GeneralPariParaNodeItemStruct;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Panel for the single peripheral named by PeriName; every lookup in the global and per-peripheral
 * maps and every ConflictExecute call uses that exact name.
 */
public class GeneralPeriParaConfigTab extends JPanel
{
	private static final long serialVersionUID = 7027485626961570811L;

	AbstractJTreeNode root = null;
	
	private String PeriName;
	
	/**
	 * PeriName with any trailing digits removed by the constructor.
	 */
	private String PeriMaster;
	
	private String middleWareName;
	
	/**
	 * Model of the shown tree, whose root is the UI tree; the error-mark refresh, the focus lookup
	 * and the resize handling read the root from here.
	 */
	private DefaultTreeModel model = null;
	
	private JTree tree = null;
	
	private JScrollPane scrollPane = new JScrollPane();
	
	private int width = 0;
	
	private int height = 0;
	
	private JScrollPane textScrollPane = new JScrollPane();
	
	private JTextArea textArea = new JTextArea();
	
	private JLabel blankField = new JLabel();

    private String blankTips = "No parameters need to be configured currently.";

    /**
     * Token of the newest text-field commit made on focus loss; a queued click replay runs only
     * while this still equals the token it was queued with, and 0 means nothing is pending.
     */
    private long pendingFocusTransactionId = 0;
	
	/**
	 * Static, so it is shared by every tab: dispose raises it while tearing down so text-field
	 * focusLost handlers fired by the teardown return at once, and lowers it in a finally block.
	 */
	public static boolean isWindowClosing = false;
	
	/**
	 * Whether the blank tip is laid out instead of the tree and message area; UpdateTreeModel
	 * relays out only when this differs from the new emptiness.
	 */
	private boolean ifBlank = false;

    /**
     * Single-shot timer that applies the last pending width once resize events pause for
     * RESIZE_DEBOUNCE_DELAY ms; it is created lazily on the first significant resize.
     */
    private Timer resizeDebounceTimer;
    private long lastResizeFireTime = 0L;
    /**
     * Width waiting to be applied, or -1 when none is pending; lastAppliedWidth stays -1 until the
     * first usable resize event records the starting width.
     */
    private int pendingWidth = -1;
    private int lastAppliedWidth = -1;
    private static final int RESIZE_DEBOUNCE_DELAY = 150;
    /**
     * Minimum milliseconds between immediate width applications; events closer together only store
     * a pending width.
     */
    private static final int RESIZE_THROTTLE_INTERVAL = 80;
    /**
     * Width changes smaller than this many pixels, measured from the last applied width and not
     * the last seen one, are ignored.
     */
    private static final int RESIZE_MIN_DELTA = 6;

	/**
	 * Only records names; no tree exists until InitTab is called.
	 */
	public GeneralPeriParaConfigTab(String PeriName, String middleWareName)
	{
        setLayout(new GridBagLayout());
		
		this.PeriName = PeriName;
		this.PeriMaster = this.PeriName;
		this.middleWareName = middleWareName;
		
		// strip trailing digits to get the peripheral master name
		for (int i = this.PeriMaster.length() - 1; i >= 0; i--) 
		{
	        if (!Character.isDigit(this.PeriMaster.charAt(i))) 
	        {
	        	// The first non-digit found from the end, at index i, closes the kept prefix: for
	        	// "UART12" it is 'T' at index 3, giving "UART". A name made only of digits, or an
	        	// empty one, never reaches this line and stays whole.
	        	this.PeriMaster = this.PeriMaster.substring(0, i + 1);
	        	break;
	        }
	    }
	}
	
	/**
	 * Builds the tree with the given size, then routes every later resize of this panel through
	 * onDeferredResize.
	 */
	public void InitTab(int width, int height)
	{
		this.width = width;
		this.height = height;
		
		UpdateTree();
		
		this.addComponentListener(new ComponentAdapter()
        {
            @Override
            public void componentResized(ComponentEvent e)
            {
                onDeferredResize();
            }
        });
	}
	
	/***************************
	 * restore the temp tree to global tree
	 ***************************/
	public void RestoreTree()
	{
		// Only when a global tree exists for this peripheral is it synced with the peripheral's
		// PeriParaTreeApply tree through traverseCopyTreeNodeNoUI; the view is rebuilt in either
		// case.
		if (GlobalVariables.getInstance().PeriParaTreeObj.containsKey(this.PeriName))
		{
			GeneralPeriConfigUtil.getInstance().traverseCopyTreeNodeNoUI(GlobalVariables.getInstance().PeriParaTreeObj.get(this.PeriName),
																		 GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.get(this.PeriName).PeriParaTreeApply);
		}	
		
		// The old tree leaves the scroll pane and the panel is emptied before UpdateTree creates a
		// fresh JTree and lays everything out again.
		this.scrollPane.remove(this.tree);
		this.removeAll();
		UpdateTree();
	}
	
	/************************************
	 * Rebuild the tree and its layout
	 ************************************/
	private void UpdateTree()
	{
		//Update the peripheral tree
		this.tree = new JTree();
		// Editing must be enabled, otherwise JTree never invokes the cell editor set below, which
		// is how the controls in each row receive input.
		this.tree.setEditable(true);
		this.tree.setName("configuration_peri_tree");
		
		long startTime1 = System.currentTimeMillis(); 
		// InitTreeModel needs the new JTree to exist because it sets the model on it and expands
		// every path; the timings here and below are only printed to standard output.
		InitTreeModel();
		long endTime1 = System.currentTimeMillis();
		long elapsedTime1 = endTime1 - startTime1;
		System.out.println("InitTreeModel: "+elapsedTime1);

		// Get the start time before executing the initialization code
		long startTime2 = System.currentTimeMillis();
		
		//create the tree renderer and editor
		this.tree.setCellRenderer(new JTreeCellRenderer());
		
		JTreeCellEditor jTreeCellEditor = new JTreeCellEditor();
		this.tree.setCellEditor(jTreeCellEditor);
		
		
		// With the root hidden, handles are shown so the top-level nodes can still be expanded and
		// collapsed.
		this.tree.setRootVisible(false);
		this.tree.setShowsRootHandles(true);	
		this.tree.setBounds(0, 0, width - 10, height);
				
		this.scrollPane.setViewportView(this.tree);
		
		this.textScrollPane.setViewportView(this.textArea);
		// The message area starts empty on each build and stays read-only; UpdatePublicTextUI
		// fills it when a control is used.
		this.textArea.setText("");
		this.textArea.setEditable(false);
		
		this.blankField.setText(blankTips);
		this.removeAll();
		// With the root hidden, a row count of 0 or 1 means at most one visible row, which shows
		// the blank tip instead of the tree; setupGridBagLayout also records this choice in
		// ifBlank for UpdateTreeModel to compare against.
		setupGridBagLayout(this.tree.getRowCount() <= 1);
		
		this.updateUI();

		// Get the end time after executing the initialization code
		long endTime2 = System.currentTimeMillis();

		// Calculate the elapsed time
		long elapsedTime2 = endTime2 - startTime2;

		System.out.println("init tree: "+elapsedTime2);
	}
	
	/***********************************
	 * initTreeModel for the first time 
	 ***********************************/
	private void InitTreeModel()
	{
		// Every listener is stripped from the UI tree's controls first: these node objects live in
		// GeneralPeriVariables and are reused by each rebuild, so InitTraverseTreeNodes would
		// otherwise register a second set of handlers on the same controls. An entry for PeriName
		// in GeneralPeriParaObjectList is expected here.
		clearAllNodesListeners(GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.get(this.PeriName).PeriParaTreeUI);
		// Syncs the UI tree with the global tree through traverseCopyTreeNodeNoUI before the
		// per-node pass reads values and error flags.
		GeneralPeriConfigUtil.getInstance().traverseCopyTreeNodeNoUI(GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.get(this.PeriName).PeriParaTreeUI,
																	 GlobalVariables.getInstance().PeriParaTreeObj.get(this.PeriName));
		
		InitTraverseTreeNodes(GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.get(this.PeriName).PeriParaTreeUI);
				
		// Each build creates a new model for the new JTree, then every path is expanded so all
		// controls can be seen.
		this.model = new FilteredTreeModel(GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.get(this.PeriName).PeriParaTreeUI);
		this.model.setRoot(GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.get(this.PeriName).PeriParaTreeUI);
		this.tree.setModel(this.model);
		expandTree(this.tree, true);
		this.updateUI();
	}	
	
	/**************************************
	 * updateTreeModel when tree changes
	 **************************************/
	public void UpdateTreeModel() 
	{
		// Runs after each change: syncs again, refreshes enable states and error marks of visible
		// nodes without adding listeners, and reloads the model.
		GeneralPeriConfigUtil.getInstance().traverseCopyTreeNodeNoUI(GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.get(this.PeriName).PeriParaTreeUI,
				 													 GlobalVariables.getInstance().PeriParaTreeObj.get(this.PeriName));
		
		UpdateTraverseTreeNodes(GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.get(this.PeriName).PeriParaTreeUI);
		
		((DefaultTreeModel)this.tree.getModel()).reload();
		
		// DefaultTreeModel.reload reports a structure change, which clears the expanded state
		// below the root, so every path is expanded again.
		expandTree(this.tree, true);
		
		this.updateUI();

        // The layout is rebuilt only when the tree switches between empty (at most one visible
        // row) and non-empty; otherwise the existing components stay in place.
        boolean isTreeEmpty = this.tree.getRowCount() <= 1;
        if (isTreeEmpty != this.ifBlank) {
            this.removeAll();
            setupGridBagLayout(isTreeEmpty);
            this.ifBlank = isTreeEmpty;
        }
        this.updateUI();
	}	
	
	/****************************************************************
	 * traverse the tree to addListener according nodeType during initizing treeModel  
	 ****************************************************************/
	private void InitTraverseTreeNodes(AbstractJTreeNode Root)             
	{  
	    if(Root == null)
	    {
	        return;
	    }
	    
	    // Children are visited from last to first and each subtree is finished before the earlier
	    // sibling. Unlike UpdateTraverseTreeNodes, hidden nodes are processed and get handlers
	    // here too, since the update pass never adds any.
	    if (Root.getChildCount() >= 0) 
	    {
	        for (int i = Root.getChildCount() - 1; i >= 0; i--) 
	        {
	        	AbstractJTreeNode ChildNode = (AbstractJTreeNode) Root.getChildAt(i);
	        	ChildNode.isVisible();
	        	
	        	if (!ChildNode.isEnable()) 
	        	{
	        	    ChildNode.setNodeDisable();
	        	} 
	        	else 
	        	{
	        	    ChildNode.setNodeEnable();
	        	}
	        	
	        	// Each node is sized from the width and height given to InitTab, or from the width
	        	// last applied by a resize.
	        	ChildNode.setSize(width, height);
	        	
	        	// The group name and the control name together locate the matching node in the
	        	// global tree; a null group name later keeps addTreeNodeListener from attaching
	        	// any handler.
	        	String GroupName = null;
	        	GroupName = GeneralPeriConfigUtil.getInstance().GetGroupName(ChildNode, GroupName);
	        	
	        	if (ChildNode.getType() == ConstantsUtil.ControlType.Combox.ordinal()) 
        		{

     				// The combo box items are rebuilt from the node, and the returned string is
     				// written into the global node with the same group and control names.
     				String value = ((JTreeComboxNode)ChildNode).updateComboxItemsGUI(((JTreeComboxNode)ChildNode).getJComboBox());
    				//更新当前界面
    				if(GlobalVariables.getInstance().PeriParaTreeObj.containsKey(this.PeriName))
    				{
    					UpdateControlValue(GroupName, ChildNode.getName(), value, GlobalVariables.getInstance().PeriParaTreeObj.get(this.PeriName));
    				}
    				
    				if (ChildNode.isError())
					{
						((JTreeComboxNode)ChildNode).enableErrorMark();
					}
					else
					{
						((JTreeComboxNode)ChildNode).disableErrorMark();
					}
        		}
	        	
	        	// A stored text value failing checkEditLegality forces the error flag on, whatever
	        	// conflict results were stored; a legal value shows the mark according to the
	        	// existing flag.
	        	if (ChildNode.getType() == ConstantsUtil.ControlType.Edit.ordinal()) 
	        	{							
					if (GeneralPeriConfigUtil.getInstance().checkEditLegality(ChildNode.getValue(), (JTreeTextNode)ChildNode) == EditReturnType.LEGITIMATE) 
					{
						if (ChildNode.isError())
						{
							((JTreeTextNode)ChildNode).enableErrorMark();
						}
						else
						{
							((JTreeTextNode)ChildNode).disableErrorMark();
						}
					}
					else 
					{
						
						ChildNode.setError(true);
						((JTreeTextNode)ChildNode).enableErrorMark();
					}
				}
				
				addTreeNodeListener(ChildNode, GroupName);
	        	
	        	InitTraverseTreeNodes(ChildNode);
	        }
	    }
	}

	/****************************************************************
	 * update all nodes according nodeType during UpdateTreeModel   
	 ****************************************************************/
	private void UpdateTraverseTreeNodes(AbstractJTreeNode Root) 
	{
	    if (Root == null) {
	        return;
	    }
	    
	    if (Root.getChildCount() >= 0) 
	    {
	        for (int i = Root.getChildCount() - 1; i >= 0; i--) 
	        {
	        	AbstractJTreeNode ChildNode = (AbstractJTreeNode) Root.getChildAt(i);
	        	// Invisible nodes and their whole subtrees are skipped, so their marks change only
	        	// through RefreshRootNodeErrorMark or the next full build.
	        	if (ChildNode.isVisible()) 
	        	{
	        		if (!ChildNode.isEnable()) 
		        	{
		        	    ChildNode.setNodeDisable();
		        	} 
		        	else 
		        	{
		        	    ChildNode.setNodeEnable();
		        	}
		        	
		        	String GroupName = null;
		        	GroupName = GeneralPeriConfigUtil.getInstance().GetGroupName(ChildNode, GroupName);
		        	
		        	// Combo boxes keep their items here; only the mark follows the error flag left
		        	// by the latest conflict run.
		        	if (ChildNode.getType() == ConstantsUtil.ControlType.Combox.ordinal()) 
	        		{
						if (ChildNode.isError())
						{
							((JTreeComboxNode)ChildNode).enableErrorMark();
						}
						else
						{
							((JTreeComboxNode)ChildNode).disableErrorMark();
						}
	        		}
		        	
		        	if (ChildNode.getType() == ConstantsUtil.ControlType.Edit.ordinal()) 
		        	{							
						if (GeneralPeriConfigUtil.getInstance().checkEditLegality(ChildNode.getValue(), (JTreeTextNode)ChildNode) == EditReturnType.LEGITIMATE) 
						{
							if (ChildNode.isError())
							{
								((JTreeTextNode)ChildNode).enableErrorMark();
							}
							else
							{
								((JTreeTextNode)ChildNode).disableErrorMark();
							}
						}
						else 
						{
							ChildNode.setError(true);
							((JTreeTextNode)ChildNode).enableErrorMark();
						}
					}
		        	
		        	UpdateTraverseTreeNodes(ChildNode);
	        	}
	        }
	    }
	}
	
	/**********************************
	 * add node listener for special jcomponent node   
	 **********************************/
	private void addTreeNodeListener(AbstractJTreeNode TreeNode, String GroupName)
	{		
		// Without a group name the control gets no handler, so nothing in this class writes its
		// changes into the global tree.
		if(GroupName == null){
		    return;
		}
		
		int type = TreeNode.getType();
		if (type == ConstantsUtil.ControlType.CheckBox.ordinal()) 
		{
			((JTreeCheckboxNode)TreeNode).getJCheckBox().addItemListener(
					new ItemListener() 
					{
						@Override
						public void itemStateChanged(ItemEvent e) {
							// A check box change writes "true" or "false", runs the conflict
							// passes, rebuilds the view and marks the configuration as changed.
							onControlClickedSlot(TreeNode);
							UpdateTreeModel();
							GlobalVariables.getInstance().isDirtyFlag = true;
						}
					});
		} 
		else if (type == ConstantsUtil.ControlType.Combox.ordinal()) 
		{
		    // Ensure the ComboBox is properly initialized in the UI
		    ((JTreeComboxNode)TreeNode).getJComboBox().updateUI();
		    
			((JTreeComboxNode)TreeNode).getJComboBox().addFocusListener(
											new FocusListener() 
											{
												@Override
												public void focusLost(FocusEvent e) {
													// Leaving the box shows the mark again if the node's
													// error flag is set, undoing the hiding done in
													// focusGained.
													RefreshTempNodeErrorMark(TreeNode);
												}
												
												@Override
												public void focusGained(FocusEvent e) {
													
													// On entry ConflictExecute recomputes the item
													// states for this control, then the box's item list
													// is replaced by a clone of the list held by the
													// node PeriParaTreeConflict returns; if no such node
													// exists the items stay as they are.
													String GroupName = null;
													GroupName = GeneralPeriConfigUtil.getInstance().GetGroupName(TreeNode, GroupName);
										        	String ControlName = TreeNode.getName();
													
													ConflictExecute.UpdateAllItemsStateInPeriConfig("0", PeriName, GroupName, ControlName);
													
													AbstractJTreeNode controlNode = (AbstractJTreeNode)PeriParaTreeConflict.getPeriConfigNode(PeriName, GroupName, ControlName);
													if (controlNode != null)
													{
														JTreeComboxNode comBox = (JTreeComboxNode)controlNode;
														Map<String, GeneralPariParaNodeItemStruct> PossibleValueList = (Map<String, GeneralPariParaNodeItemStruct>) GlobalVariables.getInstance().cloneFrom(comBox.getPossibleValueList());
														
														// detach the action listeners while the items are rebuilt, then attach them again
														ActionListener[] listeners = ((JTreeComboxNode)TreeNode).getJComboBox().getListeners(ActionListener.class);
														// Rebuilding the items can change the selection and
														// fire ActionEvents, which would otherwise run
														// executeJTreeComboxNodeEvent as if the user had
														// picked a value; the same listener objects are
														// attached again afterwards.
														for (ActionListener al : listeners) 
														{
															((JTreeComboxNode)TreeNode).getJComboBox().removeActionListener(al);
														}
														
														((JTreeComboxNode)TreeNode).setPossibleValueList(PossibleValueList);
														((JTreeComboxNode)TreeNode).updateComboxItemsGUI(((JTreeComboxNode)TreeNode).getJComboBox());
														
														for (ActionListener al : listeners) 
														{
															((JTreeComboxNode)TreeNode).getJComboBox().addActionListener(al);
														}
													}
													
													// The mark is hidden while the box is in use;
													// focusLost or the next full refresh shows it again
													// while the flag is still set.
													if (((JTreeComboxNode)TreeNode).isError())
													{
														((JTreeComboxNode)TreeNode).disableErrorMark();
													}
													
													UpdatePublicTextUI(TreeNode);
												}
											});
			
			((JTreeComboxNode)TreeNode).getJComboBox().addActionListener(
											new ActionListener() 
											{
												@Override
												public void actionPerformed(ActionEvent arg0) {
													// All marks are refreshed from the flags before the
													// selection is handled, then this box's own mark is
													// hidden again as in focusGained.
													RefreshRootNodeErrorMark((AbstractJTreeNode) model.getRoot());
													executeJTreeComboxNodeEvent(TreeNode);
													if (((JTreeComboxNode)TreeNode).isError())
													{
														((JTreeComboxNode)TreeNode).disableErrorMark();
													}
													UpdatePublicTextUI(TreeNode);
												}
											});
			((JTreeComboxNode)TreeNode).getJComboBox().addItemListener(
											new ItemListener() {
										        @Override
										        public void itemStateChanged(ItemEvent e) {
										            if (e.getStateChange() == ItemEvent.SELECTED) {
										            }
										        }
										    });
		}

		// updateUI reinstalls the field's look-and-feel delegate, which registers its own
		// listeners again after clearAllNodesListeners removed every focus and action listener
		// from the field.
		if (type == ConstantsUtil.ControlType.Edit.ordinal()) 
		{
			((JTreeTextNode)TreeNode).getJTextField().updateUI();
			((JTreeTextNode)TreeNode).getJTextField().addFocusListener(
											new FocusListener() 
											{
												@Override
												public void focusLost(FocusEvent e) 
												{
													if (isWindowClosing) {
														return;
													}

													// only a click on the component taking the focus is replayed, not the pointer's place after Tab or a window switch
													Component opposite = e.getOppositeComponent();
													// The pointer is read during the focus event itself.
													// E.g. clicking a combo box two rows below keeps
													// that screen point, while tabbing to a component
													// the pointer is not over gives null and no click is
													// replayed.
													Point pointer = MouseInfo.getPointerInfo().getLocation();
													Point mousePosition = opposite != null && opposite.isShowing()
															&& new Rectangle(opposite.getLocationOnScreen(), opposite.getSize()).contains(pointer) ? pointer : null;

													// The node's stored value is compared with the typed
													// text; equal strings only re-evaluate the mark
													// through RefreshTempNodeErrorMark, which also runs
													// the conflict check on the text.
													String oldValue = ((JTreeTextNode)TreeNode).getValue();
													String tempValue = ((JTreeTextNode)TreeNode).getJTextField().getText();
													boolean valueChanged = !oldValue.equals(tempValue);
													if (!valueChanged) {
														RefreshTempNodeErrorMark(TreeNode);
														return;
													}

													boolean isLegal = GeneralPeriConfigUtil.getInstance()
														.checkEditLegality(tempValue, (JTreeTextNode)TreeNode)
														== EditReturnType.LEGITIMATE;
													// Illegal text is discarded by restoring the stored
													// value, and neither a conflict run nor a rebuild
													// happens.
													if (!isLegal) {
														((JTreeTextNode)TreeNode).getJTextField().setText(oldValue);
														return;
													}

													// A later focus loss overwrites
													// pendingFocusTransactionId, which cancels the click
													// replay of this commit, though its
													// executeJTreeTextNodeEvent call still runs;
													// dispose's reset to 0 has the same effect.
													final long transactionId = System.nanoTime();
													pendingFocusTransactionId = transactionId;

													// The commit is queued behind the current event, so
													// the rebuild in executeJTreeTextNodeEvent does not
													// run in the middle of the focus change.
													SwingUtilities.invokeLater(() -> {
														executeJTreeTextNodeEvent(TreeNode);

														if (pendingFocusTransactionId != transactionId) return;

														// replay the click that moved the focus away, since the tree was rebuilt meanwhile
														SwingUtilities.invokeLater(() -> {
															// The nested invokeLater lets events queued by the
															// rebuild run before the replay, and the token is
															// checked again because another commit may have
															// started in between.
															if (pendingFocusTransactionId != transactionId) return;

															if (mousePosition != null) {
																try {
																	// Creating a Robot can throw in a headless or
																	// restricted environment; any exception is swallowed
																	// and the focus change stands without the replayed
																	// click.
																	Robot robot = new Robot();
																	robot.mouseMove(mousePosition.x, mousePosition.y);
																	robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
																	robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
																} catch (Exception ignored) {}
															}

															// Resetting to 0 records that no commit is pending.
															pendingFocusTransactionId = 0;
														});
													});
												}
												
												@Override
												public void focusGained(FocusEvent arg0) {
													// On entry all marks are refreshed, then this
													// field's mark is hidden while it is edited and its
													// message appears below the tree.
													RefreshRootNodeErrorMark((AbstractJTreeNode) model.getRoot());
													if (((JTreeTextNode)TreeNode).isError())
													{
														((JTreeTextNode)TreeNode).disableErrorMark();
													}
													UpdatePublicTextUI(TreeNode);
													GetTempEditTreeNodeFoucus(TreeNode);
												}
											});
			((JTreeTextNode)TreeNode).getJTextField().addActionListener(
	                new ActionListener() 
	                {
	                    @Override
	                    public void actionPerformed(ActionEvent e) 
	                    {   
	                    	// Enter commits at once; clearing the focus owner then fires this
	                    	// field's focusLost, which compares the text with the node's value
	                    	// again.
	                    	executeJTreeTextNodeEvent(TreeNode);
	                        UpdatePublicTextUI(TreeNode);
	                        KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
	                    }
	                });
		}
	}
	
	/**********************************
	 * execute option  
	 **********************************/ 
	private void executeJTreeComboxNodeEvent(AbstractJTreeNode TreeNode)
	{		
		// Expects the box to have a selected item. Picking the value the node already holds
		// returns before anything is cleared or written.
		String LastValue = TreeNode.getValue();
		String Value = ((JTreeComboxNode)TreeNode).getJComboBox().getSelectedItem().toString();
		if(LastValue.compareTo(Value) == 0){
		    return;
		}
		//验证值是否合法
		getConflictIfLegal(TreeNode);
		
		// All error flags and added messages in the global tree are cleared before the new value
		// is written and checked, so any flag set afterwards comes from the steps that follow.
		InitGlobalPeriParaTreeNodeErrorFlag();
		
		// The value is written and both conflict passes run before UpdateTreeModel, so the rebuilt
		// marks reflect the flags those passes leave.
		onControlClickedSlot(TreeNode);
		
		//更新界面
		UpdateTreeModel();
		
		// When getFunctionIfLegal returns true the fixed serial-port text becomes the node's added
		// message, otherwise the message is emptied; UpdatePublicTextUI at the end shows it.
		if (TreeNode.ifHasFunction())
		{
			if (getFunctionIfLegal(TreeNode))
			{
				AddTreeNodeMessage(TreeNode, "User need configure serial port function");
			}
			else
			{
				AddTreeNodeMessage(TreeNode, "");
			}
		}
		
		GlobalVariables.getInstance().isDirtyFlag = true;
		
		// The RCUTreeView view is refreshed after the global tree changed and before the message
		// area is filled.
		RCUTreeView.getInstance().UpdateView(false);
		
		//更新界面
		UpdatePublicTextUI(TreeNode);
	}
	
	private void executeJTreeTextNodeEvent(AbstractJTreeNode TreeNode)
	{
		String OldValue = ((JTreeTextNode)TreeNode).getValue();
		String value=((JTreeTextNode)TreeNode).getJTextField().getText();
		// Unchanged text returns here, before any flag is cleared or the view is refreshed.
		if(OldValue.compareTo(value) == 0){
		    return;
		}
		//每次重新赋合法状态
		InitGlobalPeriParaTreeNodeErrorFlag();
		
		String GroupName = null;
    	GroupName = GeneralPeriConfigUtil.getInstance().GetGroupName(TreeNode, GroupName);
		
		// Only legal text is written and checked. With a function attached, the value is written
		// only when getFunctionIfLegal passes, but the function's tips are stored as the message
		// in both cases. Illegal text leaves the global tree unchanged, yet the view is still
		// refreshed below.
		if (GeneralPeriConfigUtil.getInstance().checkEditLegality(value, (JTreeTextNode)TreeNode) == EditReturnType.LEGITIMATE) 
		{
			//验证值是否合法
			getConflictIfLegal(TreeNode);
			
			
			if (TreeNode.ifHasFunction())
			{
				if (getFunctionIfLegal(TreeNode))
				{
					onControlClickedSlot(TreeNode);
				
					GlobalVariables.getInstance().isDirtyFlag = true;
				}
				
				AddTreeNodeMessage(TreeNode, TreeNode.getFuntion().getTips());
			}
			else
			{
				onControlClickedSlot(TreeNode);
				
				GlobalVariables.getInstance().isDirtyFlag = true;
			}		
		} 
		else 
		{
		    // Check Edit Legality
			if(GeneralPeriConfigUtil.getInstance().checkEditLegality(value, (JTreeTextNode)TreeNode) == EditReturnType.OUTOFRANGE){
					
			}
			else if(GeneralPeriConfigUtil.getInstance().checkEditLegality(value, (JTreeTextNode)TreeNode) == EditReturnType.ILLEGAL){
				
			}
		}
		
		//最新Venus	左侧内容
		RCUTreeView.getInstance().UpdateView(false);
		
		//更新界面
		UpdatePublicTextUI(TreeNode);
		
		// The rebuild comes last, after the message area has been filled.
		UpdateTreeModel();
	}
	
	private void onControlClickedSlot(AbstractJTreeNode TreeNode) 
	{
		// Reads the control's current value as text: "true" or "false" for a check box, the
		// selected item's text for a combo box, the field text for an edit node; any other node
		// type sends an empty string.
		int type = TreeNode.getType();

		String GroupName = null;
		GroupName = GeneralPeriConfigUtil.getInstance().GetGroupName(TreeNode, GroupName);
    	String ControlName = TreeNode.getName();
		String Value = "";

		if(type == ConstantsUtil.ControlType.CheckBox.ordinal())
		{
			if(((JTreeCheckboxNode)TreeNode).getJCheckBox().isSelected())
			{
				Value = "true";
			}
			else
			{
				Value = "false";
			}
		}
		else if(type == ConstantsUtil.ControlType.Combox.ordinal())
		{
			//combox event
			Value = ((JTreeComboxNode)TreeNode).getJComboBox().getSelectedItem().toString();
		}
		else if(type == ConstantsUtil.ControlType.Edit.ordinal())
		{
			//edit event
			Value = ((JTreeTextNode)TreeNode).getJTextField().getText();
		}

		executeConflict(GroupName, ControlName, Value);
	}
	
	private void executeConflict(String groupName, String controlName, String Value)
	{	
		// The global tree already holds the new value when the two conflict passes run; without a
		// global tree for this peripheral the passes run anyway.
		if(GlobalVariables.getInstance().PeriParaTreeObj.containsKey(this.PeriName))
		{
			UpdateControlValue(groupName, controlName, Value, GlobalVariables.getInstance().PeriParaTreeObj.get(this.PeriName));
		}
		//预览与应用显示是否合法
		ConflictExecute.ConflictExecuteByPeriConfigTemp(this.PeriName, groupName, controlName, Value, true);
		
		//执行特别权限报错处理
		ConflictExecute.ExecuteSpecialGroupPrivilege(this.PeriName, groupName, controlName, Value, true);  		
	}
	
	private void UpdateControlValue(String GroupName, String ControlName, String ValueContent, AbstractJTreeNode PeriParaTree)
	{
        // Looks the node up by group and control name; an unknown path leaves the tree unchanged
        // and reports nothing.
        AbstractJTreeNode ParaNode = GeneralPeriConfigUtil.getInstance().GetTreeNodeDependNodePath(PeriParaTree, GroupName, ControlName, false, false);
        if(ParaNode == null){
    	    return;
    	}
        
		ParaNode.setValue(ValueContent);
	}
	
	private void UpdatePublicTextUI(AbstractJTreeNode TreeNode)
	{
		String GroupName = null;
		GroupName = GeneralPeriConfigUtil.getInstance().GetGroupName(TreeNode, GroupName);
    	String ControlName = TreeNode.getName();
    	
    	if(GlobalVariables.getInstance().PeriParaTreeObj.containsKey(this.PeriName))
		{
    		AbstractJTreeNode ParaNode = GeneralPeriConfigUtil.getInstance().GetTreeNodeDependNodePath(GlobalVariables.getInstance().PeriParaTreeObj.get(this.PeriName),
																									    GroupName, ControlName, false, false);
    		// If the global tree or the node is missing, the message area keeps its previous text.
    		if (ParaNode != null) 
    		{
    			ParaNode.initMessage();
    			this.textArea.setText(ParaNode.getAllMessage());
    		}
		}
	}
	
	private void AddTreeNodeMessage(AbstractJTreeNode TreeNode, String message)
	{
		String GroupName = null;
		GroupName = GeneralPeriConfigUtil.getInstance().GetGroupName(TreeNode, GroupName);
    	String ControlName = TreeNode.getName();
    	
    	if(GlobalVariables.getInstance().PeriParaTreeObj.containsKey(this.PeriName))
		{
    		AbstractJTreeNode ParaNode = GeneralPeriConfigUtil.getInstance().GetTreeNodeDependNodePath(GlobalVariables.getInstance().PeriParaTreeObj.get(this.PeriName),
																									    GroupName, ControlName, false, false);
    		// The message goes onto the global tree's node; nothing is stored when that node is
    		// missing.
    		if (ParaNode != null) 
    		{
    			ParaNode.setAddMessage(message);
    		}
		}
	}

	/*********************************
	 * 循环初始化全局PeriTree
	 ********************************/
	private void InitGlobalPeriParaTreeNodeErrorFlag()
	{
		// Without a global tree for this peripheral nothing is cleared.
		if(GlobalVariables.getInstance().PeriParaTreeObj.containsKey(this.PeriName))
		{
			AbstractJTreeNode PeriParaTree = GlobalVariables.getInstance().PeriParaTreeObj.get(this.PeriName);
			InitTreeNodeErrorFlag(PeriParaTree);
		}
	}
	
	private void InitTreeNodeErrorFlag(AbstractJTreeNode TreeNode)
	{
		// Clears the error flag and added message of every descendant, depth first; the node
		// passed in keeps its own.
		if (TreeNode.getChildCount() >= 0) 
		{
	        for (int i = TreeNode.getChildCount() - 1; i >= 0; i--) 
	        {
	        	AbstractJTreeNode ChildNode = (AbstractJTreeNode) TreeNode.getChildAt(i);
	        	ChildNode.setError(false);
	        	ChildNode.setAddMessage("");
	        	InitTreeNodeErrorFlag(ChildNode);
	        }
		}
	}
	
	public boolean GetTempTreeNodeErrorFlagFromGloablPeriTree(AbstractJTreeNode treeNode)
	{
		// Returns the error flag of the matching global node, or false when the global tree or
		// that node is missing.
		String GroupName = null;
    	GroupName = GeneralPeriConfigUtil.getInstance().GetGroupName(treeNode, GroupName);
    	String ControlName = treeNode.getName();
    	
    	boolean errorFlag = false;
		if(GlobalVariables.getInstance().PeriParaTreeObj.containsKey(this.PeriName))
		{
			AbstractJTreeNode PeriParaTree = GlobalVariables.getInstance().PeriParaTreeObj.get(this.PeriName);
			AbstractJTreeNode ParaNode = GeneralPeriConfigUtil.getInstance().GetTreeNodeDependNodePath(PeriParaTree, GroupName, ControlName, false, false);
			if (ParaNode != null) 
			{
				errorFlag = ParaNode.isError();
			}
		}
		
		return errorFlag;
	}
	
	private void RefreshTempNodeErrorMark(AbstractJTreeNode treeNode)
	{
		if (treeNode == null) {
            return;
        }

        // Combo boxes show the stored flag, while text fields are judged on the typed text:
        // illegal text or a failed conflict check shows the mark. Check boxes get no mark here.
        if (treeNode.getType() == ConstantsUtil.ControlType.Combox.ordinal())
        {
            if (treeNode.isError())
            {
            	((JTreeComboxNode)treeNode).enableErrorMark();
            }
            else
            {
            	((JTreeComboxNode)treeNode).disableErrorMark();
            }
        }
        else if(treeNode.getType() == ConstantsUtil.ControlType.Edit.ordinal())
        {
        	String tempValue = ((JTreeTextNode)treeNode).getJTextField().getText();
	    	if (GeneralPeriConfigUtil.getInstance().checkEditLegality(tempValue, (JTreeTextNode)treeNode) == EditReturnType.LEGITIMATE)
	    	{
	    		if (!getConflictIfLegal(treeNode))
	    		{
	    			((JTreeTextNode)treeNode).enableErrorMark();
	    		}
	    		else
	    		{
	    			((JTreeTextNode)treeNode).disableErrorMark();
	    		}
	    	}
	    	else
	    	{
	    		((JTreeTextNode)treeNode).enableErrorMark();
	    	}	
        }
        
        this.updateUI();
	}
	
	private boolean getConflictIfLegal(AbstractJTreeNode treeNode)
	{
		// Defaults to true when no global tree or matching node exists. Check boxes read no
		// control value, so an empty string is compared with their stored value.
		boolean IfLegal = true;
		String tempValue = "";
		if(treeNode.getType() == ConstantsUtil.ControlType.Combox.ordinal())
        {
			tempValue = ((JTreeComboxNode)treeNode).getJComboBox().getSelectedItem().toString();
        }
		else if(treeNode.getType() == ConstantsUtil.ControlType.Edit.ordinal())
		{
			tempValue = ((JTreeTextNode)treeNode).getJTextField().getText();
		}
		
		String GroupName = null;
    	GroupName = GeneralPeriConfigUtil.getInstance().GetGroupName(treeNode, GroupName);
    	String ControlName = treeNode.getName();
    	
    	if(GlobalVariables.getInstance().PeriParaTreeObj.containsKey(this.PeriName))
		{
    		AbstractJTreeNode ParaNode = GeneralPeriConfigUtil.getInstance().GetTreeNodeDependNodePath(GlobalVariables.getInstance().PeriParaTreeObj.get(this.PeriName),
																									    GroupName, ControlName, false, false);
    		if (ParaNode != null) 
    		{
    			String value = ParaNode.getValue();
    			// E.g. stored "9600" and typed "19200": the global node is set to "19200", the
    			// check result is read, and "9600" is put back, so the global tree is unchanged
    			// afterwards.
    			if (!value.equals(tempValue))
    			{
    				// check with the edited value temporarily set, then restore the previous value
    				UpdateControlValue(GroupName, ControlName, tempValue, GlobalVariables.getInstance().PeriParaTreeObj.get(this.PeriName)); 
        			IfLegal = ConflictExecute.getPeriConfigControlCheckValueResult(this.PeriName, GroupName, ControlName);
        			
        			UpdateControlValue(GroupName, ControlName, value, GlobalVariables.getInstance().PeriParaTreeObj.get(this.PeriName)); 
    			}
    			else
    			{
        			IfLegal = ConflictExecute.getPeriConfigControlCheckValueResult(this.PeriName, GroupName, ControlName);
    			}	
    		}
		}

		return IfLegal;
	}
	
	private boolean getFunctionIfLegal(AbstractJTreeNode treeNode)
	{
		// Only functions whose call type is not "1" and whose type is retBoolean, parityCheck,
		// addCheck or hostpopup are evaluated; every other case passes without running anything.
		if (!treeNode.ifHasFunction()) {
            return true;
        }
		else
        {
			if(treeNode.getFuntion().getCallType().equals("1"))
			{
				return true;
			}
			else
			{
				if(!treeNode.getFuntion().getType().equals("retBoolean") && !treeNode.getFuntion().getType().equals("parityCheck") && 
						!treeNode.getFuntion().getType().equals("addCheck") && !treeNode.getFuntion().getType().equals("hostpopup"))
				{
					return true;
				}
			}	
        }
		
		boolean IfLegal = true;
		String tempValue = "";
		if(treeNode.getType() == ConstantsUtil.ControlType.Combox.ordinal())
        {
			tempValue = ((JTreeComboxNode)treeNode).getJComboBox().getSelectedItem().toString();
        }
		else if(treeNode.getType() == ConstantsUtil.ControlType.Edit.ordinal())
		{
			tempValue = ((JTreeTextNode)treeNode).getJTextField().getText();
		}
		
		String GroupName = null;
    	GroupName = GeneralPeriConfigUtil.getInstance().GetGroupName(treeNode, GroupName);
    	String ControlName = treeNode.getName();
    	
    	if(GlobalVariables.getInstance().PeriParaTreeObj.containsKey(this.PeriName))
		{
    		AbstractJTreeNode ParaNode = GeneralPeriConfigUtil.getInstance().GetTreeNodeDependNodePath(GlobalVariables.getInstance().PeriParaTreeObj.get(this.PeriName),
																									    GroupName, ControlName, false, false);
    		if (ParaNode != null) 
    		{
    			String value = ParaNode.getValue();
    			Object func = null;
    			// As in getConflictIfLegal, a differing typed value is placed in the global node
    			// only for the evaluation and the stored value is put back.
    			if (!value.equals(tempValue))
    			{
    				// evaluate with the edited value temporarily set, then restore the previous value
    				UpdateControlValue(GroupName, ControlName, tempValue, GlobalVariables.getInstance().PeriParaTreeObj.get(this.PeriName)); 
        			func = PeriParaTreeFunctionExecute.ReturnFunctionNodeValue(treeNode.getFuntion());
        			
        			UpdateControlValue(GroupName, ControlName, value, GlobalVariables.getInstance().PeriParaTreeObj.get(this.PeriName)); 
    			}
    			else
    			{
    				func = PeriParaTreeFunctionExecute.ReturnFunctionNodeValue(treeNode.getFuntion());
    			}	
    			
    			// Only a result equal to the String "true" counts as legal; any other non-null
    			// result fails, and a null result or a missing node keeps the default true.
    			if (func != null) 
    			{
    				if(func.equals("true"))
    				{
    					IfLegal = true;
    				}
    				else
    				{
    					IfLegal = false;
    				}	
    			}
    		}
		}
		
		return IfLegal;
	}
	
    private void RefreshRootNodeErrorMark(AbstractJTreeNode Root) 
    {
        if (Root == null) 
        {
            return;
        }

        // Refreshes the marks of every descendant, hidden or not, with the same rules as the build
        // pass: combo boxes follow the flag, and a text node whose stored value is illegal gets
        // its flag forced on. Enable states are left alone.
        if (Root.getChildCount() >= 0) 
        {
            for (int i = Root.getChildCount() - 1; i >= 0; i--) 
            {
                AbstractJTreeNode ChildNode = (AbstractJTreeNode) Root.getChildAt(i);
                String GroupName = null;
                GroupName = GeneralPeriConfigUtil.getInstance().GetGroupName(ChildNode, GroupName);

				if (ChildNode.getType() == ConstantsUtil.ControlType.Combox.ordinal())
                {
                   if (ChildNode.isError())
				   {
    					((JTreeComboxNode)ChildNode).enableErrorMark();
					}
					else
					{
						((JTreeComboxNode)ChildNode).disableErrorMark();
					}
                }
                else if(ChildNode.getType() == ConstantsUtil.ControlType.Edit.ordinal())
				{							
					if (GeneralPeriConfigUtil.getInstance().checkEditLegality(ChildNode.getValue(), (JTreeTextNode)ChildNode) == EditReturnType.LEGITIMATE)
					{
						if (ChildNode.isError())
						{
							((JTreeTextNode)ChildNode).enableErrorMark();
						}
						else
						{
							((JTreeTextNode)ChildNode).disableErrorMark();
						}
					}
					else
					{
						ChildNode.setError(true);
						((JTreeTextNode)ChildNode).enableErrorMark();
					}
                }
	
                RefreshRootNodeErrorMark(ChildNode);
            }
        }

        // updateUI runs once per visited node, the last call on the node where the recursion
        // began.
        this.updateUI();
    }
	
	public void GetTempEditTreeNodeFoucus(AbstractJTreeNode treeNode)
	{
		String GroupName = null;
    	GroupName = GeneralPeriConfigUtil.getInstance().GetGroupName(treeNode, GroupName);
    	String ControlName = treeNode.getName();
    	
    	AbstractJTreeNode ParaNode = GeneralPeriConfigUtil.getInstance().GetTreeNodeDependNodePath((AbstractJTreeNode)this.model.getRoot(),
																								    GroupName, ControlName, false, false);
    	if (ParaNode != null && ParaNode.getType() == ConstantsUtil.ControlType.Edit.ordinal()) 
		{
			return;
		}
	}
	
	public AbstractJTreeNode GetPeriParaTreeNode()
	{
		// Returns the global tree for this peripheral, or null when none is registered.
		AbstractJTreeNode PeriParaTree = null;
		if(GlobalVariables.getInstance().PeriParaTreeObj.containsKey(this.PeriName))
		{
			PeriParaTree = GlobalVariables.getInstance().PeriParaTreeObj.get(this.PeriName);
		}	
		
		return PeriParaTree;
	}
	
    private void expandTree(JTree tree, boolean expand) 
    {
        TreeNode root = (TreeNode) tree.getModel().getRoot();
        expandAllNodes(tree, new TreePath(root), expand);
    }
    
    private void expandAllNodes(JTree tree, TreePath parent, boolean expand) 
    {
        // Post-order: children are handled before their parent, so with expand false the deepest
        // paths collapse first. E.g. group A with controls a1 and a2 expands a1 and a2, which as
        // leaves has no effect, then A.
        TreeNode node = (TreeNode) parent.getLastPathComponent();
        if (node.getChildCount() >= 0) {
            for (Enumeration e = node.children(); e.hasMoreElements();) 
            {
                TreeNode n = (TreeNode) e.nextElement();
                TreePath tpath = parent.pathByAddingChild(n);
                expandAllNodes(tree, tpath, expand);
            }
        }
        if (expand)
        {
            tree.expandPath(parent);
        } 
        else 
        {
            tree.collapsePath(parent);
        }
    }
    
    private void clearAllNodesActionListener(AbstractJTreeNode Root)
    {
    	// Removes only action listeners, from the combo boxes and text fields of every descendant;
    	// item and focus listeners stay.
    	if (Root.getChildCount() >= 0) 
		{
	        for (int i = Root.getChildCount() - 1; i >= 0; i--) 
	        {
	        	AbstractJTreeNode ChildNode = (AbstractJTreeNode) Root.getChildAt(i);
	        	
	        	if (ChildNode.getType() == ConstantsUtil.ControlType.Combox.ordinal())
	        	{
	        		for (ActionListener al : ((JTreeComboxNode)ChildNode).getJComboBox().getListeners(ActionListener.class)) 
	        		{
						((JTreeComboxNode)ChildNode).getJComboBox().removeActionListener(al);
					}
	        		
	        	}
	        	if (ChildNode.getType() == ConstantsUtil.ControlType.Edit.ordinal()) 
	        	{		
	        		for (ActionListener al : ((JTreeTextNode)ChildNode).getJTextField().getListeners(ActionListener.class)) 
	        		{
						((JTreeTextNode)ChildNode).getJTextField().removeActionListener(al);
					}
	        	}

	        	clearAllNodesActionListener(ChildNode);
	        }
		}
    }
    
    private void clearAllNodesListeners(AbstractJTreeNode Root)
    {
    	if (Root == null) 
		{
            return;
        }
    	
    	// Removes every action, item and focus listener from each descendant's control, whichever
    	// object registered it; a null root is ignored.
    	if (Root.getChildCount() >= 0) 
		{
	        for (int i = Root.getChildCount() - 1; i >= 0; i--) 
	        {
	        	AbstractJTreeNode child = (AbstractJTreeNode) Root.getChildAt(i);
	        	int type = child.getType();
	            if (type == ConstantsUtil.ControlType.Combox.ordinal()) 
	            {
	            	for(ActionListener al : ((JTreeComboxNode)child).getJComboBox().getListeners(ActionListener.class)) 
	            	{
	    	    		((JTreeComboxNode)child).getJComboBox().removeActionListener(al);
	    	    	}
	            	
		         	for (ItemListener il : ((JTreeComboxNode)child).getJComboBox().getListeners(ItemListener.class)) 
		            {
		      			((JTreeComboxNode)child).getJComboBox().removeItemListener(il);
		      		}
		              
		          	for (FocusListener fl : ((JTreeComboxNode)child).getJComboBox().getListeners(FocusListener.class)) 
	            	{
		    			((JTreeComboxNode)child).getJComboBox().removeFocusListener(fl);
		    		}
	            }
	            else if (type == ConstantsUtil.ControlType.Edit.ordinal()) 
	            {
	            	for (ActionListener al : ((JTreeTextNode)child).getJTextField().getListeners(ActionListener.class)) 
	    			{
	    				((JTreeTextNode)child).getJTextField().removeActionListener(al);
	    			}
	            	
	            	for (FocusListener fl : ((JTreeTextNode)child).getJTextField().getListeners(FocusListener.class)) 
	    			{
	    				((JTreeTextNode)child).getJTextField().removeFocusListener(fl);
	    			}
	            } 
	            else if (type == ConstantsUtil.ControlType.CheckBox.ordinal()) 
	            {	
	            	for (ItemListener il : ((JTreeCheckboxNode)child).getJCheckBox().getListeners(ItemListener.class)) 
	    			{
	    				((JTreeCheckboxNode)child).getJCheckBox().removeItemListener(il);
	    			}
	            	
	            	for (FocusListener fl : ((JTreeCheckboxNode)child).getJCheckBox().getListeners(FocusListener.class)) 
	    			{
	    				((JTreeCheckboxNode)child).getJCheckBox().removeFocusListener(fl);
	    			}
	            } 
	            
	            clearAllNodesListeners(child);
	        }
    	}
    }

	public void dispose() 
	{
		// The flag is raised before anything is removed so focus changes caused by the teardown
		// skip their commit, and the finally block lowers it even if a step throws.
		isWindowClosing = true;
		try 
		{
			// Stopping the timer keeps a pending width from being applied once the tree is gone.
			if (this.resizeDebounceTimer != null)
			{
				this.resizeDebounceTimer.stop();
				this.resizeDebounceTimer = null;
			}

			// All component listeners go, including the resize listener added by InitTab.
			for (ComponentListener cl : this.getComponentListeners()) 
			{
				this.removeComponentListener(cl);
			}

			if (this.model != null && this.model.getRoot() instanceof AbstractJTreeNode)
	        {
	        	this.clearAllNodesListeners((AbstractJTreeNode)this.model.getRoot());
	        }
			
			// The tree drops its editor, renderer and model so it no longer references the node
			// objects, which remain in GeneralPeriVariables.
			if (this.tree != null) 
			{
				this.tree.setCellEditor(null);
				this.tree.setCellRenderer(null);
				this.tree.setModel(null);
				this.tree.removeAll();
			}

			if (this.scrollPane != null)
			{
				this.scrollPane.setViewportView(null);
			}
			if (this.textScrollPane != null)
			{
				this.textScrollPane.setViewportView(null);
			}

			this.removeAll();
	        this.revalidate();
	        this.repaint();
	        
			// The fields are nulled last; applyResizeWidth checks tree and model for null, and the
			// 0 token makes any queued click replay return early.
			this.model = null;
			this.tree = null;
			this.textArea = null;
			this.blankField = null;
			this.pendingFocusTransactionId = 0;
		} 
		finally 
		{
			isWindowClosing = false;
		}
	}
	
	private void setupGridBagLayout(boolean isTreeEmpty) 
	{
        // Callers empty the panel first; this method only adds components and then revalidates.
        GridBagConstraints gbc = new GridBagConstraints();

        // Empty case: a single cell in which the tip label takes all the space.
        if (isTreeEmpty) 
        {        	
            // Empty tip configuration
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.gridwidth  = 1;
            gbc.gridheight = 1;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.insets = new Insets(5, 5, 5, 5);
            add(this.blankField, gbc);
            this.ifBlank = true;
        } 
        else 
        {
        	// The message area is 100 pixels high and starts at the InitTab width, while the tree
        	// row (weighty 1.0) takes all remaining height; e.g. a 600-pixel-high panel leaves the
        	// tree about 496 pixels after the two 2-pixel insets.
        	this.textScrollPane.setPreferredSize(new Dimension(this.width, 100));
		    this.textScrollPane.setMinimumSize(new Dimension(100, 100)); 
		    this.textScrollPane.setMaximumSize(new Dimension(Integer.MAX_VALUE, 100));
        	
	        // Tree component configuration
	        gbc.gridx = 0;
	        gbc.gridy = 0;
	        gbc.gridwidth  = 1;
	        gbc.gridheight = 1;
	        gbc.weightx = 1.0;
	        gbc.weighty = 1.0;
	        gbc.fill = GridBagConstraints.BOTH;
	        gbc.insets = new Insets(0, 0, 2, 0);
	        add(this.scrollPane, gbc);
	        
	        // Text display configuration
	        gbc.gridx = 0;
	        gbc.gridy = 1;
	        gbc.weightx = 1.0;
	        gbc.weighty = 0.0;
	        gbc.fill = GridBagConstraints.HORIZONTAL;
	        gbc.anchor = GridBagConstraints.PAGE_END;
	        gbc.insets = new Insets(2, 0, 0, 0);
	        add(this.textScrollPane, gbc);
	        
	        this.ifBlank = false;	      
        }
        
        revalidate();
        repaint();
    }
	
	private void onDeferredResize()
    {
        int current = getWidth();
        // A width of zero or less, as before layout, is ignored.
        if (current <= 0)
        {
            return;
        }
        
        // The first usable event only records the starting width and then fails the delta test
        // below, so nothing is applied until the width moves away from it.
        if (this.lastAppliedWidth < 0)
        {
            this.lastAppliedWidth = current;
        }
        
        // E.g. with 800 last applied, a width of 804 is ignored and 806 goes on.
        if (Math.abs(current - this.lastAppliedWidth) < RESIZE_MIN_DELTA) 
        {
			return;
        }
        
        this.pendingWidth = current;
        
        long now = System.currentTimeMillis();
        // lastResizeFireTime starts at 0, so the first significant change is applied at once;
        // later ones apply at once only if 80 ms have passed since the last application, otherwise
        // the width waits in pendingWidth.
        boolean allowThrottle = (now - this.lastResizeFireTime) >= RESIZE_THROTTLE_INTERVAL;
        if (allowThrottle)
        {
            applyResizeWidth(this.pendingWidth);
            this.pendingWidth = -1;
            this.lastResizeFireTime = now;
        }
        
        if (this.resizeDebounceTimer == null)
        {
            this.resizeDebounceTimer = new Timer(RESIZE_DEBOUNCE_DELAY, ae -> 
            {
                if (this.pendingWidth > 0)
                {
                    applyResizeWidth(this.pendingWidth);
                    this.lastResizeFireTime = System.currentTimeMillis();
                    this.pendingWidth = -1;
                }
            });
            this.resizeDebounceTimer.setRepeats(false);
        }
        
        // Every significant event restarts the 150 ms timer, so it fires only once events stop.
        // E.g. 820 applied at t=0, then 840 at t=30 and 860 at t=60 are only stored, and at t=210
        // the timer applies 860.
        this.resizeDebounceTimer.restart();
    }
    
    private void applyResizeWidth(int newWidth)
    {
        // Does nothing before InitTab has built the tree or after dispose.
        if (this.tree == null || this.model == null)
        {
        	return;
        }
        
        // Reapplying the width already in effect is skipped.
        if (newWidth <= 0 || newWidth == this.lastAppliedWidth) 
        {
        	return;
        }
        
        // Updating width too makes the next full build size nodes with the new width in
        // InitTraverseTreeNodes.
        this.width = newWidth;
        this.lastAppliedWidth = newWidth;
        
        Object rootObj = this.model.getRoot();
        if (rootObj instanceof AbstractJTreeNode)
        {
            // The new width is handed to AbstractJTreeNode.traverseTree starting at the model's
            // root.
            AbstractJTreeNode.traverseTree((AbstractJTreeNode) rootObj, newWidth);
        }
        
        // updateUI reinstalls the tree's UI delegate, so row sizes are measured anew at the new
        // width.
        this.tree.updateUI();
    }
}
