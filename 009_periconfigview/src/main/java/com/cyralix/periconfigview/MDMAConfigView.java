package com.cyralix.periconfigview;

import com.cyralix.conflict.ConflictCheck;
import com.cyralix.conflict.DMAConflictExecute;
import com.cyralix.conflict.baseinfo.ConflictGroupInfo;
import com.cyralix.conflict.baseinfo.ControlStateInfo;
import com.cyralix.conflict.util.ConflictUtil;
import com.cyralix.periconfigview.baseinfo.PeriConfigItem;
import com.cyralix.periconfigview.baseinfo.PeriConfigPart;
import com.cyralix.periconfigview.baseinfo.systemperi.DMAEventStruct;
import com.cyralix.periconfigview.model.ComboBoxTreeCellEditor;
import com.cyralix.periconfigview.model.ComboBoxTreeCellRenderer;
import com.cyralix.periconfigview.model.ComboBoxTreeNode;
import com.cyralix.periconfigview.model.JComboBoxCellEditor;
import com.cyralix.periconfigview.utils.DMAConfigUtil;
import com.cyralix.periconfigview.utils.MDMAConfigUtil;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.dma.DMAConfigInfo;
import com.cyralix.venustool.baseinfo.dma.MDMAConfigGroupInfo;
import com.cyralix.venustool.baseinfo.dma.MDMAConfigInfo;
import com.cyralix.venustool.baseinfo.dma.MDMAInfoUtil;
import com.cyralix.venustool.baseinfo.mComboBox;
import com.cyralix.venustool.mcubasestruct.NodeStruct;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class MDMAConfigView{

	/**
	 * Root container returned by returnDMAConfigPanel; it stays null until then, which is why the
	 * resize, size and refresh helpers check it first.
	 */
	private JPanel panel;
	/**
	 * Top panel holding the request and channel labels and the channel-level combo boxes; it stays
	 * hidden until a request node with an assigned channel is clicked.
	 */
	private JPanel commonJPanel;
	private JTable table_DMA;
	private DefaultTableModel model_DMA;
	/**
	 * Bottom panel, rebuilt from scratch by InitDMARequestSettingPanel each time a request is
	 * shown, with one titled scroll pane per request group.
	 */
	private JPanel panel_DMAReqSet;
	
	enum ChannelOp {ChannelAdd, ChannelSwitch,ChannelRelease};
	/**
	 * Ordinals are compared with PeriConfigPart.getType(), so the order encodes part types: 0
	 * label, 1 check box, 2 combo box, 3 text field; reordering the constants changes which
	 * control a part gets.
	 */
	enum ControlStyle {isLable, isCheckBox, isComBox, isEdit};
	/**
	 * Ordinals are stored as the type of each ComboBoxTreeNode: 0 marks a channel node under the
	 * root, 1 a request node under a channel.
	 */
	enum NodeType{isChannelNode,isRequestNode};
	
	// 自适应相关字段
	private int width = 0;
	/**
	 * Width and height hold the last known panel size; while width is 0 the adjust methods leave
	 * sizes and fonts untouched.
	 */
	private int height = 0;
	private boolean adaptiveMode = true; // 是否启用自适应模式
	private ComponentAdapter resizeListener; // 窗口大小变化监听器
	
	// 存储树形面板的滚动面板引用，用于自适应调整
	private JScrollPane treeScrollPane;
	Vector<Object> headVector ;
	/**
	 * Chooses where request names come from in initPeriDMARequest: "MDMA" gathers several sources,
	 * "MEMTOMEM" a single fixed name, and any other value that peripheral's requests.
	 */
	String ConfigPeriName = "";
	/**
	 * Hidden tree root; its children are channel nodes and theirs are request nodes, and the
	 * enumerations below cast children on that assumption.
	 */
	DefaultMutableTreeNode root;
	JTree tree;
	/**
	 * Both add buttons are disabled by addMDMARequestTreeNode and enabled again by
	 * updateChannelByRequest or by deleting a placeholder node.
	 */
	JButton btn_AddChannel;
	JButton btn_AddRequest;
	/**
	 * Column numbers of the request and channel parts in the ColumnInfos list; they also key
	 * configComponentMap and select the part whose items list a request's channels.
	 */
	private int dmaRequestColumn =  0;
	private int channelColumn = 1;
	boolean ignoreChannelActionEvents = false;
	/**
	 * True while returnJtreePanel seeds and restores the tree: the request listener then only
	 * records the choice, the channel listener skips moving stored configuration, and
	 * onBtnAddMDMAChannel skips expanding a tree that may not exist yet.
	 */
	boolean ignoreActionEvents = false;
	/**
	 * Configuration of the request last shown in the panels; the top combo listener reruns control
	 * states against it, and UpdateView clears it.
	 */
	private MDMAConfigInfo currentMDMAConfigInfo;
	/**
	 * Held true by DMARequestSelectedUpdateTabel while it loads values, so the top combo listener
	 * does not store those loaded values in the channel group.
	 */
	private boolean isUpdatingTopPanel = false; // 防止顶层面板更新时的事件循环
	/**
	 * Options for the next request node; addMDMARequestTreeNode clears and refills it on each
	 * call, so it reflects request conditions at that moment.
	 */
	private List<String> mDMARequestList = new ArrayList<String>();
	private Map<Integer, JComboBoxCellEditor> ComboBoxEditorMap;
	/**
	 * Top-panel controls keyed by part column: a JLabel for the request and channel columns, an
	 * mComboBox for each other combo part.
	 */
	private Map<Integer, Component> configComponentMap = new HashMap<Integer, Component>();
	/**
	 * Bottom-panel controls keyed by control name; cleared on each rebuild, and a name used in two
	 * groups keeps only the control added last.
	 */
	private Map<String, Component> requestComponentMap = new HashMap<String, Component>();
	/**
	 * Zero padding shared by every addComponent call.
	 */
	private static final Insets insets = new Insets(0,0,0,0);
	/**
	 * Only collects request names and loads the "MDMA" privilege information; no Swing component
	 * exists until returnDMAConfigPanel is called.
	 */
	public MDMAConfigView(String PeriName)
	{
		ConfigPeriName = PeriName;
		initPeriDMARequest();
		
		ConflictUtil.getInstance().InitPrivilegeXmlInfo("MDMA");
		
		// 启用自适应模式
		adaptiveMode = true;
		
		
	}
	
	/**
	 * Resets the panels after the stored configuration was replaced; the panels must already be
	 * built, since commonJPanel and panel_DMAReqSet are used here without null checks.
	 */
	public void UpdateView()
	{
		if (adaptiveMode) {
			// 触发自适应调整
			triggerAdaptiveAdjustment();
		}
		// Apply replaced the edited configuration by a copy, so the settings shown from the old
		// objects are dropped; clicking a request shows them from the copy.
		currentMDMAConfigInfo = null;
		// The top panel is hidden and the bottom controls lose their listeners before removal, so
		// controls still bound to the replaced objects cannot write into them.
		commonJPanel.setVisible(false);
		disposeRequestPanel();
		panel_DMAReqSet.removeAll();
		// 刷新UI
		refreshUI();
	}
	
	public void RestoreDMAConfigInfo()
	{
		
	}
	
	/**
	 * Registers a fresh resize listener (setupResizeListener removes the old one first, so
	 * repeated calls do not stack listeners), then resizes and repaints.
	 */
	public void ReloadDMAConfigPanel() {
		// 初始化并设置窗口大小改变监听器
		setupResizeListener();
		
		if (adaptiveMode) {
			// 触发自适应调整
			triggerAdaptiveAdjustment();
		}
		// 刷新UI
		refreshUI();
	}
	
	/**
	 * 设置尺寸
	 * 
	 * @param newWidth 新宽度
	 * @param newHeight 新高度
	 */
	public void setSize(int newWidth, int newHeight) {
		// Stores the size and, once the panel exists, applies it; a later resize event replaces
		// these values with the panel's actual size.
		this.width = newWidth;
		this.height = newHeight;
		
		if (adaptiveMode && panel != null) {
			performAdaptiveAdjustment();
		}
	}
	
	private JPanel returnJtreePanel() {
		// Builds the channel tree and the top panel, then restores saved assignments; it must run
		// after the buttons and main panel exist, because adding request nodes disables the
		// buttons and assigning channels repaints the main panel.
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.setBackground(Color.gray);
		
		root = new DefaultMutableTreeNode("Root");
		DefaultTreeModel model = new DefaultTreeModel(root);
		ignoreActionEvents = true;
		// Seeds one empty channel node with a placeholder request, which initConfigInfo reuses for
		// the first stored channel; with ignoreActionEvents set it does not try to expand the
		// tree, which is created only on the next line.
		this.onBtnAddMDMAChannel();
		
		tree = new JTree(model);

		// A click shows the settings of the selected node; updateTableAndConfigBySelectedNode
		// ignores channel nodes and requests still unchosen or without a channel.
		tree.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TreePath path = tree.getSelectionPath();
			    if (path != null) {
			       DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
			       updateTableAndConfigBySelectedNode(node);
			    }
			}
		});
		tree.setCellRenderer(new ComboBoxTreeCellRenderer());
		tree.setCellEditor(new ComboBoxTreeCellEditor(tree,new ComboBoxTreeCellRenderer()));
		// Nodes are edited in place through their combo boxes, using the same renderer class for
		// display and editing.
		tree.setEditable(true);
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		InitDMATableModel();
		initConfigInfo();

		// From here on, choices in the tree write configuration and mark the project dirty.
		ignoreActionEvents = false;
		
		// 创建树形面板的滚动面板并保存引用，用于自适应调整
		treeScrollPane = new JScrollPane(tree);
		panel.add(treeScrollPane);
		return panel;
		
	}
	
	public JPanel returnDMAConfigPanel() {
		// Lays out a three-column grid: tree, top panel and buttons on row 0, and the request
		// settings panel spanning all three columns on row 1.
		panel = new JPanel();
		
		// 使用主面板布局 - 分为上下两个区域
		GridBagLayout mainLayout = new GridBagLayout();
		panel.setLayout(mainLayout);
		// One constraints object is reused for every add, so any field changed for one cell, such
		// as gridwidth 3 for the bottom panel, must be set back before the next add.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		
		// 第一行：左侧树形面板，中间配置面板
		
		commonJPanel = new JPanel();
		
		gbc.gridx = 1;
	    gbc.gridy = 0;
	    gbc.weightx = 0.4;
	    gbc.weighty = 0.2; // 添加垂直权重
	    panel.add(commonJPanel, gbc);
		
		
		// 按钮面板
		JPanel buttonPanel = new JPanel(new GridBagLayout());
		GridBagConstraints buttonGbc = new GridBagConstraints();
		buttonGbc.insets = new Insets(10, 0, 10, 0);
		buttonGbc.gridx = 0;
		buttonGbc.fill = GridBagConstraints.NONE;
		buttonGbc.anchor = GridBagConstraints.CENTER;
		
		
		btn_AddChannel = new JButton("Add Channel");
		btn_AddChannel.setOpaque(true); // 设置为不透明
		btn_AddChannel.setContentAreaFilled(true); // 确保填充内容区域
		btn_AddChannel.setPreferredSize(new Dimension(120, 30));
		// Adds an empty channel with a placeholder request; both add buttons stay disabled until a
		// request is chosen in it.
		btn_AddChannel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				onBtnAddMDMAChannel();
				tree.repaint();
				tree.updateUI();
				panel.updateUI();
			}
	    });
		buttonPanel.add(btn_AddChannel,buttonGbc);
		
		buttonGbc.gridy = 1;
		btn_AddRequest = new JButton("Add Request");
		btn_AddRequest.setOpaque(true); // 设置为不透明
		btn_AddRequest.setContentAreaFilled(true); // 确保填充内容区域
		btn_AddRequest.setPreferredSize(new Dimension(120, 30));
		btn_AddRequest.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				onBtnAddMDMARequest();
				tree.repaint();
				tree.updateUI();
				panel.updateUI();
			}
	    });
		buttonPanel.add(btn_AddRequest,buttonGbc);
		
		buttonGbc.gridy = 2;
		JButton btn_Delete = new JButton("Delete");
		btn_Delete.setOpaque(true); // 设置为不透明
		btn_Delete.setContentAreaFilled(true); // 确保填充内容区域
		btn_Delete.setPreferredSize(new Dimension(120, 30));
		// After the node is removed, the settings on screen may belong to a deleted request, so
		// both settings panels are cleared.
		btn_Delete.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				onBtnDelete();
				tree.repaint();
				tree.updateUI();
				panel.updateUI();
	        	commonJPanel.setVisible(false);
	        	panel_DMAReqSet.removeAll();
	        	panel_DMAReqSet.updateUI();
			}
	    });
		buttonPanel.add(btn_Delete,buttonGbc);
		
		gbc.gridx = 2;
	    gbc.gridy = 0;
	    gbc.gridheight = 1;
	    gbc.weightx = 0.1;
	    gbc.weighty = 0.2; // 添加垂直权重
	    panel.add(buttonPanel, gbc);
	    
	    // 第二行：底部配置面板
	    panel_DMAReqSet = new JPanel(new GridBagLayout());
	    gbc.gridx = 0;
	    gbc.gridy = 1;
	    gbc.gridwidth = 3; // 跨越3列
	    gbc.weightx = 1.0; // 占据全部水平空间
	    gbc.weighty = 0.8; // 占据大部分垂直空间
	    panel.add(panel_DMAReqSet, gbc);
				
		// 第一行左中部分：树形面板
	    JPanel jtreePanel = returnJtreePanel();
	    gbc.gridx = 0;
	    gbc.gridy = 0;
	    gbc.gridwidth = 1;
	    gbc.weightx = 0.5; // 占据一半水平空间
	    gbc.weighty = 0.2; // 添加垂直权重
	    panel.add(jtreePanel, gbc);
		
		// Expansion happens here since the seeding adds skipped it while the tree was being
		// created.
		expandAll(tree, new TreePath(root));
		
		// 初始化并设置窗口大小改变监听器
		setupResizeListener();
		
		// 返回配置好的面板
		return panel;
	}
	
	 /**
	  * Recursively expands every path below the given one, depth first; in this tree that reaches
	  * both channel and request nodes.
	  */
	 private static void expandAll(JTree tree, TreePath parent) {  
	        int childCount = tree.getModel().getChildCount(parent.getLastPathComponent());  
	        for (int i = 0; i < childCount; i++) { 
	        	TreePath path = parent.pathByAddingChild(tree.getModel().getChild(parent.getLastPathComponent(), i));  
	            tree.expandPath(path);  
	            expandAll(tree, path);
	        }  
	    }
	 
	 /**
	  * Rebuilds the tree from the configuration held by MDMAInfoUtil, visiting channels in
	  * GetSortMap order and requests in their group's getMDMAInfoSort order. A channel reuses a
	  * node already holding it or the empty placeholder node; otherwise a new node is added.
	  * Example: stored CH0 with requests A%1 and B%1 fills the seeded placeholder request with A,
	  * the empty node takes CH0, and B gets a new request node under CH0. ignoreActionEvents is
	  * true here, so the combo listeners neither add nor move stored configuration.
	  */
	 private void initConfigInfo()
	 {
		if (MDMAInfoUtil.getInstance().getmDMAConfigInfo().size()> 0){
			for (Map.Entry<String, LinkedHashMap<String, MDMAConfigGroupInfo>> entry : MDMAInfoUtil.getInstance().getmDMAConfigInfo().entrySet())
			{	
				LinkedHashMap<String, MDMAConfigGroupInfo> mSortChannelInfo = MDMAInfoUtil.GetSortMap(entry.getValue());
				for (Map.Entry<String, MDMAConfigGroupInfo> entry1 : mSortChannelInfo.entrySet())
				{		
					String Channel = entry1.getKey();
					boolean isAddChannelNode = true;
					Enumeration<?> e = root.children();
					while (e.hasMoreElements())
					{
						ComboBoxTreeNode childNode = (ComboBoxTreeNode) e.nextElement();
						if (childNode.getValue().equals(Channel)|| childNode.getValue().equals(""))//if there is a channel, do nothing
						{
							isAddChannelNode = false;
							break;
						}
					}
					if (isAddChannelNode)
						this.onBtnAddMDMAChannel();

					MDMAConfigGroupInfo mDMAConfigObj = entry1.getValue();
					Map<String , MDMAConfigInfo> DMAInfoMap  = mDMAConfigObj.getMDMAInfoMap();
					for (String key: mDMAConfigObj.getMDMAInfoSort())
					{
						if (!DMAInfoMap.containsKey(key))
							continue;
						// Unique names have the form request%suffix; the part before '%' is the
						// request name shown in the node, and a key without '%' is used whole.
						String requestName = key.split("%")[0];
						if (root.getChildCount() <= 0)
							break;
						Enumeration<?> e1 = root.children();
						while (e1.hasMoreElements())
						{
							ComboBoxTreeNode channelNode = (ComboBoxTreeNode) e1.nextElement();
							if (channelNode.getValue().equals(Channel) || channelNode.getValue().equals(""))
							{
								// A node already holding this channel gets a new placeholder
								// request; the empty placeholder channel already has one from its
								// creation.
								if (channelNode.getValue().equals(Channel))
									addMDMARequestTreeNode(channelNode);
								ComboBoxTreeNode requestNode = (ComboBoxTreeNode) channelNode.getLastChild();
								if (requestNode.getValue().equals("Selected Request"))
								{
									// Selecting in code still fires the request combo's action
									// listener, which narrows its options; with ignoreActionEvents
									// set it stops there.
									requestNode.getComboBox().setSelectedItem(requestName);
									requestNode.setValue(requestName);
									requestNode.setUniqueName(key);
									// Gives the empty channel node the request's first free
									// channel and refreshes the other nodes' options; the next
									// line then selects the stored channel, whose item listener
									// sets the node value.
									updateChannelByRequest(requestName);
									channelNode.getComboBox().setSelectedItem(Channel);
								}
								break;
							}

						}

					}		
				}
			}
		}

	 }

	
	/**
	 * Appends a channel node whose combo starts with a single empty item, plus a placeholder
	 * request under it. On a new selection its item listener marks the project dirty, moves an
	 * already assigned channel's stored configuration to the new channel unless restoring, stores
	 * the new value, and recomputes the options of every channel node.
	 */
	private void onBtnAddMDMAChannel(){
		final String[] channelItems = new String[]{""};
		final ComboBoxTreeNode channelNode = new ComboBoxTreeNode("",channelItems,NodeType.isChannelNode.ordinal());
		root.add(channelNode);
		addMDMARequestTreeNode(channelNode);
		channelNode.getComboBox().addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					String selectedItem = (String) e.getItem();
					String value = channelNode.getValue();
					// Set before the comparison, so reselecting the current channel still marks
					// the project dirty.
					GlobalVariables.getInstance().isDirtyFlag = true;
					if (selectedItem != null && !value.equals(selectedItem))
					{
						// a switch of a channel that has a request moves its stored configuration,
						// and the settings shown for it now belong to the new channel
						if (!value.equals("") && !ignoreActionEvents) {
							MDMAConfigUtil.ChannelSwitchtoInfoUpdate(value, selectedItem);
							// updateChannelConfig reads the channel from this label, so the label
							// must follow the rename for later top-panel edits to reach the right
							// group.
							JLabel channelLabel = (JLabel) configComponentMap.get(channelColumn);
							if (channelLabel != null && channelLabel.getText().equals(value))
								channelLabel.setText(selectedItem);
						}
						channelNode.setValue(selectedItem);
						updateChannelByOtherChannelNode();
					}
						
				}
			}
		});
		// Skipped while seeding, because the first call happens before the JTree is constructed.
		if (!ignoreActionEvents)
			expandAll(tree, new TreePath(root));
	}
	
	/**
	 * Adds a placeholder request node under the channel and disables both add buttons;
	 * updateChannelByRequest enables them again once a request is chosen. Options are rebuilt on
	 * each call: request names sorted alphabetically with "Selected Request" put first, so [B, A]
	 * becomes [Selected Request, A, B].
	 */
	private void addMDMARequestTreeNode(ComboBoxTreeNode channelNode) {
		mDMARequestList.clear();
		initPeriDMARequest();
		Collections.sort(mDMARequestList);
		mDMARequestList.add(0, "Selected Request");
		String[] requestItems = mDMARequestList.toArray(new String[0]);
		final ComboBoxTreeNode requestNode = new ComboBoxTreeNode("Selected Request",requestItems,NodeType.isRequestNode.ordinal());
		channelNode.add(requestNode);
		btn_AddChannel.setEnabled(false);
		btn_AddRequest.setEnabled(false);
		// On a real choice it narrows the combo to that item, gives the empty channel node a
		// channel, builds a unique name, then creates, registers and shows an MDMAConfigInfo under
		// the channel. If no free channel remained, the channel node is still empty, so a message
		// is shown and the whole channel node is removed without storing anything.
		requestNode.getComboBox().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				@SuppressWarnings("unchecked")
				JComboBox<String> comboBox = (JComboBox<String>)e.getSource();
				String selectedItem = (String)comboBox.getSelectedItem();
				if (!selectedItem.equals("Selected Request"))
				{
					List<String> strList = new ArrayList<String>();
					strList.add(selectedItem);
					requestNode.updateComboxItems(strList);
					requestNode.setValue(selectedItem);
					if (ignoreActionEvents)
						return;

					GlobalVariables.getInstance().isDirtyFlag = true;
					updateChannelByRequest(selectedItem);
					ComboBoxTreeNode channelNode = (ComboBoxTreeNode)requestNode.getParent();
					// Falls back to the bare request name only when the node has no parent
					// channel.
					String uniqueName = selectedItem;
					if (channelNode != null)
						uniqueName = getRequestUniqueName(channelNode, selectedItem);
					requestNode.setUniqueName(uniqueName);
					//create MDMAConfigInfo Object
					MDMAConfigInfo mDMAConfigObj = new MDMAConfigInfo();
					mDMAConfigObj.setMDMARequest(uniqueName);
					if (channelNode != null)
					{
						String ChannelName = channelNode.getValue();
						if (ChannelName.equals(""))
						{
							Frame frame = new Frame();
							frame.setAlwaysOnTop(true);
							Object[] options = { "OK" };
	
							JOptionPane.showOptionDialog(frame,
									"No channel can be assigned!",
									"Message", 
									JOptionPane.DEFAULT_OPTION, 
									JOptionPane.PLAIN_MESSAGE, 
									null, 
									options, 
									options[0]);
							frame.dispose();
							root.remove(channelNode);
							tree.repaint();
							tree.updateUI();
							return;
						}
						mDMAConfigObj.setChannelName(ChannelName);
						MDMAConfigUtil.AddDMAConfigInfo(mDMAConfigObj);
					}
					updateTableAndConfigBySelectedNode(requestNode);			
				}
			}
		});
	
	}
	
	/**
	 * Adds a placeholder request to the selected channel, or to the channel of a selected request;
	 * does nothing when nothing is selected.
	 */
	private void onBtnAddMDMARequest() {
		ComboBoxTreeNode selectedNode = getSelectedTreeNode();
		if (selectedNode == null)
			return;
		if (selectedNode.getType() == NodeType.isRequestNode.ordinal())
		{
			ComboBoxTreeNode parentNode = (ComboBoxTreeNode)selectedNode.getParent();
			if (parentNode == null)
				return;
			else
				addMDMARequestTreeNode(parentNode);
		}else if (selectedNode.getType() == NodeType.isChannelNode.ordinal())
		{
			addMDMARequestTreeNode(selectedNode);
		}else
			return;
	}
	
	/**
	 * Deletes the selected node and its stored configuration: a request by channel and unique
	 * name, or a channel with everything under it. Deleting the last request of a channel also
	 * removes the channel node. The add buttons are enabled again only when the deleted node was a
	 * placeholder (request "Selected Request" or channel ""), since placeholders are what disabled
	 * them.
	 */
	private void onBtnDelete() {
		boolean isEnableAddButton = false;
		ComboBoxTreeNode selectedNode = getSelectedTreeNode();
		if (selectedNode == null)
			return;
		if (selectedNode.getType() == NodeType.isRequestNode.ordinal())
		{
			if (selectedNode.getValue().equals("Selected Request"))
				isEnableAddButton = true;

			ComboBoxTreeNode parentNode = (ComboBoxTreeNode)selectedNode.getParent();
			if (parentNode != null)
				MDMAConfigUtil.DeleteDMAConfigInfo(parentNode.getValue(),selectedNode.getUniqueName());

			if (parentNode.getChildCount() == 1)
			{
				root.remove(parentNode);
		    }else
		    {
		    	parentNode.remove(selectedNode);
		    }
			GlobalVariables.getInstance().isDirtyFlag = true;
		}else if (selectedNode.getType() == NodeType.isChannelNode.ordinal())
		{
			if (selectedNode.getValue().equals(""))
				isEnableAddButton = true;

			MDMAConfigUtil.DeleteDMAConfigInfo(selectedNode.getValue());
			root.remove(selectedNode);
			GlobalVariables.getInstance().isDirtyFlag = true;
		}else
			return;
		if (isEnableAddButton)
		{
			btn_AddChannel.setEnabled(true);
			btn_AddRequest.setEnabled(true);
		}
	}
	
	/**
	 * Gives the first channel node with an empty value the request's first channel not held by
	 * another node, then refreshes every node's options and re-enables both add buttons. Example:
	 * request channels [CH0, CH1] with CH0 already used give the empty node options [CH1] and
	 * value CH1; with no free channel the node keeps its empty value.
	 */
	private void updateChannelByRequest(String request)
	{
		List<String> requestList = new ArrayList<String>();
		requestList.add(request);
		List<String> allAvailableChannels = getAllAvailableChannels(requestList);
		if (root.getChildCount() >= 0)
		{
			Enumeration<?> e = root.children();
			while (e.hasMoreElements()){
				ComboBoxTreeNode childNode = (ComboBoxTreeNode) e.nextElement();
				if (childNode.getValue().equals(""))
				{
					childNode.updateComboxItems(allAvailableChannels);
					if (allAvailableChannels.size() > 0)
						childNode.setValue(allAvailableChannels.get(0));
					updateChannelByOtherChannelNode();
					break;
				}
			}
		}
		btn_AddChannel.setEnabled(true);
		btn_AddRequest.setEnabled(true);
		tree.repaint();
		tree.updateUI();
		panel.updateUI();
	}
	
	/**
	 * Recomputes each channel node's options as the channels of its first request minus those held
	 * by the other nodes, then sets the node's own value again. Example: nodes on CH0 and CH1
	 * whose requests allow [CH0, CH1, CH2] get [CH0, CH2] and [CH1, CH2].
	 */
	private void updateChannelByOtherChannelNode()
	{
		if (root.getChildCount() <= 0)
			return;
		ignoreChannelActionEvents = true;
		List<String> channelList = new ArrayList<String>();
		Enumeration<?> e = root.children();
		while (e.hasMoreElements()){
			ComboBoxTreeNode childNode = (ComboBoxTreeNode) e.nextElement();
			if (childNode.getType() != NodeType.isChannelNode.ordinal())
				continue;
			channelList.add(childNode.getValue());				
		}	
		String currentChannel = "";
		Enumeration<?> e1 = root.children();
		while (e1.hasMoreElements()){
			ComboBoxTreeNode childNode = (ComboBoxTreeNode) e1.nextElement();
			if (childNode.getType() != NodeType.isChannelNode.ordinal())
				continue;
			currentChannel = childNode.getValue();
			List<String> requestList = new ArrayList<String>();
			Enumeration<?> child = childNode.children();
			while (child.hasMoreElements()) 
			{
				ComboBoxTreeNode rChildNode = (ComboBoxTreeNode) child.nextElement();
				if (rChildNode.getType() != NodeType.isRequestNode.ordinal())
					continue;
				requestList.add(rChildNode.getValue());
			}
			List<String> allAvailableChannels = getAllChannels(requestList);		
			for (String UsedChannel : channelList )
			{
				if (UsedChannel.equals(currentChannel))
					continue;
				allAvailableChannels.remove(UsedChannel);
			}
			childNode.updateComboxItems(allAvailableChannels);
			childNode.setValue(currentChannel);
		}

	}
	
    /**
     * Builds a name unique among this channel's request nodes for the same request: the request
     * name, '%', and a run of '1's one longer than the longest such name found. Example: no
     * earlier node gives A%1, an A%1 sibling gives A%11, A%1 and A%11 together give A%111. Only
     * this channel is searched, so another channel may also use A%1; stored configuration is
     * looked up by channel and unique name together.
     */
    private String getRequestUniqueName(ComboBoxTreeNode channelNode, String requestName)
    {
		String uniqueName = requestName + "%1";
		String maxIndexUniqueName = "";
		Enumeration<?> child = channelNode.children();
		while (child.hasMoreElements()) 
		{
			ComboBoxTreeNode requestNode = (ComboBoxTreeNode) child.nextElement();
			if (requestNode.getType() != NodeType.isRequestNode.ordinal())
				continue;
		    if(!requestNode.getValue().equals(requestName))
		    	continue;
		    if(!requestNode.getUniqueName().startsWith(requestName + "%"))
		    	continue;			   
		    if (requestNode.getUniqueName().length() > maxIndexUniqueName.length())
		    {
		    	maxIndexUniqueName = requestNode.getUniqueName();
		    }
		}
		if(!maxIndexUniqueName.equals(""))
		{
			uniqueName = maxIndexUniqueName+"1";
		}
		return uniqueName;
    }
    
    private List<String> getAllChannels(List<String> requestList)
    {
		List<String> channelList = new ArrayList<String>();
		// only the first request of the list is looked up
		Iterator<String> iterator = requestList.iterator();
		if (iterator.hasNext())
		{
			String mDMARequest = iterator.next();
			for (Map.Entry<String, Map<String, List<PeriConfigPart>>> entry : MDMAConfigUtil.mdmaAllInfo.getConfigInfoMap().entrySet())
			{
				Map<String,List<PeriConfigPart>> PartsMap = entry.getValue();		
				if (!PartsMap.containsKey(mDMARequest))
					continue;
				List<PeriConfigPart> PartList = PartsMap.get(mDMARequest);
				for (int i = 0; i < PartList.size(); i++) 
				{
					PeriConfigPart partObj = PartList.get(i);
					if (partObj.getCol() != channelColumn)
						continue;
					List<PeriConfigItem> IemList = partObj.getIemList();
					for (int j = 0; j < IemList.size(); j++) 
					{
						String Channel = IemList.get(j).getName();
						channelList.add(Channel);
					}
					break;
				}
			}
		}
		return channelList;
    }
    
    private List<String> getAllAvailableChannels(List<String> requestList)
    {
		List<String> channelList = getAllChannels(requestList);
		if (root.getChildCount() <= 0)
			return channelList;
		List<String> usedChannelList = new ArrayList<String>();
		Enumeration<?> e = root.children();
		while (e.hasMoreElements()){
			ComboBoxTreeNode childNode = (ComboBoxTreeNode) e.nextElement();
			if (childNode.getType() != NodeType.isChannelNode.ordinal())
				continue;
			usedChannelList.add(childNode.getValue());
		}
		for (String channelStr : usedChannelList)
		{
		    if (channelList.contains(channelStr))
		    	channelList.remove(channelStr);
		}
		return channelList;
    }
	
	/**
	 * Returns the last component of the selection path, or null when nothing is selected.
	 */
	private ComboBoxTreeNode getSelectedTreeNode() {
		ComboBoxTreeNode selectedNode = null;
	    TreePath selectedPath = tree.getSelectionPath();
	    if (selectedPath != null) {
	        selectedNode = (ComboBoxTreeNode) selectedPath.getLastPathComponent();
	    }
	    return selectedNode;
	}
	
	/**
	 * Appends request names to mDMARequestList without clearing it. For "MDMA" it adds the MDMA
	 * requests, the DMA requests and those of every configured peripheral; for "MEMTOMEM" just
	 * that name; otherwise the named peripheral's requests.
	 */
	private void initPeriDMARequest() {
		if ("MDMA".equals(ConfigPeriName)) {

			AddPeriDMARequest("MDMA");
			AddPeriDMARequest("DMA");
			for (Map.Entry<String, Map<String, NodeStruct>> entry : GlobalVariables.getInstance().PeripheralConfigObjMap.entrySet()) {
				AddPeriDMARequest(entry.getKey());
			}
		} else if ("MEMTOMEM".equals(ConfigPeriName)) {
			mDMARequestList.add("MEMTOMEM");
		} else {
			AddPeriDMARequest(ConfigPeriName);
		}
	}
	
	
	private void AddPeriDMARequest(String PeriNameStr)
	{
		//not support Mode Event				
		if (MDMAConfigUtil.mdmaAllInfo.getPeriModeEventInfo().size() == 0)
		{
			if (!MDMAConfigUtil.mdmaAllInfo.getConfigInfoMap().containsKey(PeriNameStr))
				return ;
			Map<String, List<PeriConfigPart>> DMAConfigInfoMap = MDMAConfigUtil.mdmaAllInfo.getConfigInfoMap().get(PeriNameStr);
			for (Map.Entry<String, List<PeriConfigPart>> entry : DMAConfigInfoMap.entrySet())			
			{
				String requestName = entry.getKey();
				if (MDMAConfigUtil.mdmaAllInfo.getRequestConditionMap().containsKey(requestName))
				{
					ConflictGroupInfo ConflictGroupObj = MDMAConfigUtil.mdmaAllInfo.getRequestConditionMap().get(requestName);
					if(ConflictCheck.ConditionCheck(ConflictGroupObj))
					{
						mDMARequestList.add(requestName);
					}
				}else
				{
					mDMARequestList.add(requestName);
				}
			}			
			return ;
		}	
		//support Mode Event
		if (!MDMAConfigUtil.mdmaAllInfo.getPeriModeEventInfo().containsKey(PeriNameStr))
			return ;
		Map<String, DMAEventStruct> ModeEventInfo = MDMAConfigUtil.mdmaAllInfo.getPeriModeEventInfo().get(PeriNameStr);
		Map<String, NodeStruct> NodeMap = GlobalVariables.getInstance().PeripheralConfigObjMap.get(PeriNameStr);
		for (Map.Entry<String, DMAEventStruct> entry : ModeEventInfo.entrySet()) 
		{
			String ModeName = entry.getKey();
			if (ModeName.equals(""))
			{
				mDMARequestList.addAll(entry.getValue().getEventSet());
				continue ;
			}
			// With no configured nodes for the peripheral the scan ends here, so entries after
			// this one add nothing.
			if (NodeMap == null)
				return ;

			int Type = entry.getValue().getType();

			//Enum Match
			if (Type == 1)
			{
				for (Map.Entry<String, NodeStruct> NodeMapEntry : NodeMap.entrySet()) 
				{
					NodeStruct NodeObj = NodeMapEntry.getValue();
					String ItemName = NodeObj.getValue();
					if (ModeName.equals(ItemName))
					{
						mDMARequestList.addAll(entry.getValue().getEventSet());
						break ;
					}
				}
			}
			//Node Exist
			if (Type == 0)
			{
				if (NodeMap.containsKey(ModeName))	
					mDMARequestList.addAll(entry.getValue().getEventSet());
			}				
		}
	}
	
	
	private void updateTableAndConfigBySelectedNode(DefaultMutableTreeNode node) {
		// Shows settings only for a request node that has a chosen request and a channel, passing
		// its unique name and the channel.
		ComboBoxTreeNode selectedNode = (ComboBoxTreeNode) node;
	    if (selectedNode.getType() != NodeType.isRequestNode.ordinal()) 
	    	return;		    	
	    if (selectedNode.getValue().equals("Selected Request"))
	    	return;
		String DMARequestName = selectedNode.getUniqueName();
		ComboBoxTreeNode parentNode = (ComboBoxTreeNode)selectedNode.getParent();
		if (parentNode == null)
			return;
		if (parentNode.getValue().equals(""))
			return;
		String ChannelName = parentNode.getValue();

		DMARequestSelectedUpdateTabel(DMARequestName,ChannelName);
		
	}
	
	
	public void DMARequestSelectedUpdateTabel(String DMARequestName,String ChannelName) {
		// Shows the top panel for a request: the labels get the request name without its '%'
		// suffix and the channel. Missing top-level values in the request's configuration are
		// filled with part defaults and loaded into the combos under isUpdatingTopPanel, so their
		// listeners do not store them in the channel group; the bottom panel is then rebuilt. If
		// no configuration exists for the pair, only the labels change.
		commonJPanel.setVisible(true);
		String requestName =  DMARequestName;
		if (configComponentMap.containsKey(dmaRequestColumn)){
			JLabel label = (JLabel) configComponentMap.get(dmaRequestColumn);
			// The suffix is stripped only when the request label exists; otherwise the full unique
			// name is used for the control lookup below.
			requestName = DMARequestName.split("%")[0];
			label.setText(requestName);
		}
		if (configComponentMap.containsKey(channelColumn)){
			JLabel label = (JLabel) configComponentMap.get(channelColumn);
			label.setText(ChannelName);
		}
		
		MDMAConfigInfo mDMAConfigInfo = MDMAConfigUtil.GetMDMAConfigInfo(ChannelName,DMARequestName);
		if (mDMAConfigInfo == null)
			return;
		else
			currentMDMAConfigInfo = mDMAConfigInfo;
		List<PeriConfigPart> PartList = MDMAConfigUtil.getControlListByRequest(requestName);
	
		if (PartList == null)
			return;
		this.isUpdatingTopPanel = true;
		try	{
			for (int i = 0; i < PartList.size(); i++) 
			{			
				PeriConfigPart partObj = PartList.get(i);
				if ((partObj.getUILocation() != DMAConfigUtil.UILocation.isTable.ordinal())
						|| (partObj.getCol() == dmaRequestColumn) 
						|| (partObj.getCol() == channelColumn))
					continue;

				if (mDMAConfigInfo.getContorlValue(partObj.getName()) == null)
					mDMAConfigInfo.setContorlValue(partObj.getName(),partObj.getValue());
				mComboBox combox = (mComboBox)configComponentMap.get(partObj.getCol());
				if (combox == null)
					continue;
				combox.setSelectedItem(mDMAConfigInfo.getContorlValue(partObj.getName()));
				// For List Type both circular options are disabled first; with a non-null Trigger
				// Mode other than Buffer Transfer, removeItem, the call updateDMARequestControl
				// uses for enabled items, is applied to them once the channel holds at least two,
				// respectively three, requests. The selection then moves to index 0 unless the
				// stored value is one of those options. Example: two requests and a stored
				// "Circular List Looping On First Transfer" keep it; with one request it is reset.
				if (partObj.getName().equals("List Type"))
				{
					MDMAConfigGroupInfo mDMAConfigGroupObj = MDMAConfigUtil.GetMDMAGroupInfo(ChannelName);
					combox.disableItem("Circular List Looping On First Transfer");
					combox.disableItem("Circular List Looping On Second Transfer");
					boolean isSwitchFirstItem = true;
					if (mDMAConfigGroupObj.getMDMAInfoSort().size() > 0)
					{
						String triggerModeConfig = mDMAConfigGroupObj.getContorlValue("Trigger Mode");
						if (triggerModeConfig == null || triggerModeConfig.equals("Buffer Transfer"))
						{
							// 跳过这些操作，因为都应该被禁用
						}else{
							if (mDMAConfigGroupObj.getMDMAInfoSort().size() >= 2){
								combox.removeItem("Circular List Looping On First Transfer");
								if (mDMAConfigInfo.getContorlValue(partObj.getName()).equals("Circular List Looping On First Transfer"))
									isSwitchFirstItem = false;
							}					
							if (mDMAConfigGroupObj.getMDMAInfoSort().size() >= 3) {
								combox.removeItem("Circular List Looping On Second Transfer");
								if (mDMAConfigInfo.getContorlValue(partObj.getName()).equals("Circular List Looping On Second Transfer"))
									isSwitchFirstItem = false;
							}
						}

					}	
					if (isSwitchFirstItem)
						combox.setSelectedIndex(0);
				}
								
			}
			InitDMARequestSettingPanel(mDMAConfigInfo);
		} finally {
			// The finally block clears the flag even if loading throws, so later user edits still
			// reach the channel group.
			this.isUpdatingTopPanel = false;
		}	
	}
	
	
	
	private void InitDMATableModel(){
		// Builds the top panel from the combo-type parts of the ColumnInfos list, one grid row per
		// part indexed by its column number, with the name label in grid column 0 and the control
		// in grid column 1. Request and channel parts get a "NULL" label that is filled in later;
		// other parts get an mComboBox with the part's items and the first one selected, so those
		// parts need at least one item.
		commonJPanel.setLayout(new GridBagLayout());
        GridBagLayout layout = new GridBagLayout();
        JPanel panel = new JPanel(layout);
        // 设置面板属性
        panel.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        panel.setToolTipText("");
		GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        constraints.fill = GridBagConstraints.BOTH;
        commonJPanel.add(panel, constraints);
			
		
		commonJPanel.setVisible(false);
		// Adding panel to the scroll pane moves it out of commonJPanel, because a Swing component
		// has one parent, so commonJPanel ends up holding only the scroll pane.
		JScrollPane scrollConfig = new JScrollPane(panel);
		commonJPanel.add(scrollConfig, constraints);
		// With no configuration data the top panel stays empty.
		if (MDMAConfigUtil.mdmaAllInfo.getConfigInfoMap().size() == 0)
			return;
		List<PeriConfigPart> periConfigs = MDMAConfigUtil.mdmaAllInfo.getConfigInfoMap().get("ColumnInfos").get("ColumnInfos");
		for (int i = 0; i < periConfigs.size(); i++) 
		{
			PeriConfigPart PeriConfigObj = periConfigs.get(i);
			if (PeriConfigObj.getType() != ControlStyle.isComBox.ordinal())
				continue;
			JLabel label = new JLabel(PeriConfigObj.getName());
			addComponent(panel, label, PeriConfigObj.getCol(), 0, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
		
			final List<String> comboxItemList = new ArrayList<String>();
			if (PeriConfigObj.getName().equals("MDMA Request") || PeriConfigObj.getName().equals("Channel"))
			{
				JLabel label_C = new JLabel("NULL");
				addComponent(panel, label_C, PeriConfigObj.getCol(), 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
				configComponentMap.put(PeriConfigObj.getCol(), label_C);
			}else{
				List<PeriConfigItem> ItemList = PeriConfigObj.getIemList();
				for (int t = 0; t < ItemList.size(); t++) 
				{	
					comboxItemList.add(ItemList.get(t).getName());
				}
				final String[] Options = comboxItemList.toArray(new String[comboxItemList.size()]);
				final mComboBox comboBox = new mComboBox(Options);
	
				comboBox.setSelectedItem(comboxItemList.get(0));

		        comboBox.setFont(new Font("Arial", Font.BOLD, 10));
				addComponent(panel, comboBox, PeriConfigObj.getCol(), 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
				
				configComponentMap.put(PeriConfigObj.getCol(), comboBox);
				
				// A user choice goes to the channel's group through updateChannelConfig and then
				// reruns the shown request's control states; loads done while isUpdatingTopPanel
				// is set are ignored.
				comboBox.addItemListener(new ItemListener() {
		            public void itemStateChanged(ItemEvent e) {
		                // 只处理选中状态的变化
		                if (e.getStateChange() != ItemEvent.SELECTED) {
		                    return;
		                }
		                
		                // 防止顶层面板更新时触发不必要的事件
		                if (isUpdatingTopPanel)
		                    return;
		                
		                String selectedItem = comboBox.getSelectedItem().toString();
		                updateChannelConfig(PeriConfigObj.getName(),selectedItem);
		                GlobalVariables.getInstance().isDirtyFlag = true;
		                
		                if (currentMDMAConfigInfo != null) {
		                	updateAllControlState(currentMDMAConfigInfo);
		                }
		            }
		        });					
			} 	
		}
		
		panel.updateUI();
		scrollConfig.revalidate();

		
	}
	public void updateChannelConfig(String controlName, String value)
	{
		// Stores a channel-level value in the group of the channel named by the channel label, so
		// that label must show the current channel. A Trigger Mode change re-evaluates the List
		// Type options as DMARequestSelectedUpdateTabel does, but against the new value and the
		// current selection; the reset to index 0 here is not guarded by isUpdatingTopPanel, so it
		// can fire the List Type listener and store that item in the group too.
		JLabel channelLabel = (JLabel)configComponentMap.get(channelColumn);
		String channelName = channelLabel.getText();
		MDMAConfigGroupInfo mDMAConfigGroupObj = MDMAConfigUtil.GetMDMAGroupInfo(channelName);
		
		mDMAConfigGroupObj.setContorlValue(controlName,value);
		if (controlName.equals("Trigger Mode"))
		{
			List<PeriConfigPart> periConfigs = MDMAConfigUtil.mdmaAllInfo.getConfigInfoMap().get("ColumnInfos").get("ColumnInfos");
			for (int i = 0; i < periConfigs.size(); i++) 
			{
			PeriConfigPart PeriConfigObj = periConfigs.get(i);
			if ((PeriConfigObj.getType() != ControlStyle.isComBox.ordinal())
					|| !PeriConfigObj.getName().equals("List Type"))
					continue;
			mComboBox combox = (mComboBox)configComponentMap.get(PeriConfigObj.getCol());
			combox.disableItem("Circular List Looping On First Transfer");
			combox.disableItem("Circular List Looping On Second Transfer");
			boolean isSwitchFirstItem = true;
			if (mDMAConfigGroupObj.getMDMAInfoSort().size() > 0)
			{
				if (value.equals("Buffer Transfer"))
				{
					// 跳过这些操作，因为都应该被禁用
				}else{
					if (mDMAConfigGroupObj.getMDMAInfoSort().size() >= 2){
						combox.removeItem("Circular List Looping On First Transfer");
						if (combox.getSelectedItem().equals("Circular List Looping On First Transfer"))
							isSwitchFirstItem = false;
					}					
					if (mDMAConfigGroupObj.getMDMAInfoSort().size() >= 3) {
						combox.removeItem("Circular List Looping On Second Transfer");
						if (combox.getSelectedItem().equals("Circular List Looping On Second Transfer"))
							isSwitchFirstItem = false;
					}						
				}
				
			}	
			if (isSwitchFirstItem)
				combox.setSelectedIndex(0);	
			}
		}
		
	}
	private void InitDMARequestSettingPanel(MDMAConfigInfo dmaConfigInfo) {
		// Rebuilds the bottom panel for one request: the old controls lose their listeners first
		// so they stop writing into the previously shown configuration, one titled scroll pane per
		// request group is then stacked top to bottom in map order, and control states are applied
		// once all controls exist. A null configuration leaves the panel empty.
		disposeRequestPanel();
		// 清空现有组件
		panel_DMAReqSet.removeAll();
		requestComponentMap.clear();
		if (dmaConfigInfo == null)
			return;
		// 设置面板使用网格布局，适应窗口大小
		panel_DMAReqSet.setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		
		// 遍历所有请求组，为每个组创建一个面板
		int row = 0;
		for (Map.Entry<String, List<PeriConfigPart>> entry : MDMAConfigUtil.mdmaAllInfo.getRequsteInfoMap().entrySet()) {
			String groupName = entry.getKey();
			List<PeriConfigPart> parts = entry.getValue();
			
			// 创建组面板
			GridBagLayout layout = new GridBagLayout();
			JPanel panel = new JPanel(layout);
			panel.setBorder(new TitledBorder(null, groupName, TitledBorder.LEADING, TitledBorder.TOP, null, null));
			panel.setToolTipText("");
			
			JScrollPane scrollConfig = new JScrollPane(panel);
			scrollConfig.setBorder(null); // 无边框
			
			// 使用网格布局添加组面板
			constraints.gridx = 0;
			// Each group gets its own row, and equal weights give the rows equal shares of spare
			// height.
			constraints.gridy = row++;
			constraints.weightx = 1.0;
			constraints.weighty = 1.0;
			constraints.fill = GridBagConstraints.BOTH;
			constraints.anchor = GridBagConstraints.NORTH;
			constraints.insets = new Insets(0, 0, 0, 0);
			panel_DMAReqSet.add(scrollConfig, constraints);
			
			// 添加该组的控件
			addDMARequestGroupControl(panel, dmaConfigInfo, parts);
			
			panel.revalidate();
			scrollConfig.revalidate();
		}

		
		// 更新所有控件状态
		updateAllControlState(dmaConfigInfo);
		
		// 触发自适应调整
		if (adaptiveMode) {
			adjustDMARequestSettingPanelSize();
		}
		
		panel_DMAReqSet.revalidate();
        panel_DMAReqSet.repaint();
		
	}
	
	private void addDMARequestGroupControl(JPanel panel,MDMAConfigInfo dmaConfigInfo,List<PeriConfigPart> parts)
	{	
		// Creates a control per part and records its value in the configuration, preferring the
		// stored value, then the request's special control value, then the part's default. Combo
		// options are the part's items, limited to the special control's items when one exists,
		// minus items whose disable list holds this request. Controls are placed at the part's row
		// and column in Arial bold 11, or 9 when the group has more than 12 parts.
		for (int i = 0; i < parts.size(); ++i) 
		{	
			PeriConfigPart periConfigPart = parts.get(i);
			int Type = periConfigPart.getType();
			String value = periConfigPart.getValue();
			String Name = periConfigPart.getName();
			PeriConfigPart specConfigPartObj = DMAConfigUtil.getSpecialControl(dmaConfigInfo.getDMARequest(),Name,MDMAConfigUtil.mdmaAllInfo.getConfigInfoMap());
			
			if (specConfigPartObj != null){
				value = specConfigPartObj.getValue();
			}
			
			if (dmaConfigInfo.getContorlValue(Name) != null)
				value = dmaConfigInfo.getContorlValue(Name);
			else
				dmaConfigInfo.setContorlValue(Name,value);

			Component component = null;

			if (Type == ControlStyle.isLable.ordinal())
			{
				value = " "+value;
				component = new JLabel(value);
			}
			else if(Type == ControlStyle.isCheckBox.ordinal())
			{	
				component = new JCheckBox("");
				InitCheckBoxControl(component, periConfigPart, dmaConfigInfo);
			}else if(Type == ControlStyle.isComBox.ordinal())
			{
				List<PeriConfigItem> PeriConfigItemList = periConfigPart.getIemList();
				List<String> ItemList = new ArrayList<String>();
				for (int k = 0; k < PeriConfigItemList.size(); k++) 
				{
					//special process
					if (specConfigPartObj != null){
						List<PeriConfigItem> spItemList = specConfigPartObj.getIemList();
						boolean sign = false;
						for (PeriConfigItem spItemObj : spItemList)
						{
							if (spItemObj.getName().equals(PeriConfigItemList.get(k).getName()))
							{
								sign = true;
								break;
							}
						}
						if (!sign)
							continue;
					}
					
					List<String> DisableList = PeriConfigItemList.get(k).getDisableList();
					if (!DisableList.contains(dmaConfigInfo.getMDMARequest()))
					{
						ItemList.add(PeriConfigItemList.get(k).getName());
					}	
				}
				String[] Options = ItemList.toArray(new String[ItemList.size()]);
				component = new mComboBox(Options);
				InitComBoxControl(component, periConfigPart, dmaConfigInfo);
			}else if (Type == ControlStyle.isEdit.ordinal())
			{
				component = new JTextField();
				InitEditControl(component, periConfigPart, dmaConfigInfo);
			}
			if (component != null)
			{
				requestComponentMap.put(Name,component);
				int FontSize = 11;
				if (parts.size() > 12)
					FontSize = 9;
				component.setFont(new Font("Arial", Font.BOLD, FontSize));
				addComponent(panel, component, periConfigPart.getRow(), periConfigPart.getCol(), 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
			}
			
		}
	}
	public void InitCheckBoxControl(Component component,PeriConfigPart periConfigPart,DMAConfigInfo dmaConfigInfo)
	{
		// Only "True" and "False" are recognised; any other value leaves the box unticked and the
		// stored value as found. Each toggle stores the new state, marks the project dirty and
		// reruns the control states.
		final String Name = periConfigPart.getName();
		
		JCheckBox checkBox = (JCheckBox)component;
		String value = "";
		if (dmaConfigInfo.getContorlValue(Name) != null)
			value = dmaConfigInfo.getContorlValue(Name);
		else{
			value = periConfigPart.getValue();
			dmaConfigInfo.setContorlValue(Name, value);
		}
		if ("True".equals(value))
		{
			checkBox.setSelected(true);
			dmaConfigInfo.setContorlValue(Name, "True");
		}else if ("False".equals(value))
		{
			checkBox.setSelected(false);
			dmaConfigInfo.setContorlValue(Name, "False");
		}
		
		checkBox.addItemListener(new ItemListener() {  
            public void itemStateChanged(ItemEvent e) {  
            	if (checkBox.isSelected())
            	{
            		dmaConfigInfo.setContorlValue(Name,"True");
            	}else{
            		dmaConfigInfo.setContorlValue(Name,"False");
            	}
            	GlobalVariables.getInstance().isDirtyFlag = true;
            	updateAllControlState(dmaConfigInfo);     
            }  
        });
	}
	
	public void InitComBoxControl(Component component,PeriConfigPart periConfigPart,DMAConfigInfo dmaConfigInfo)
	{
		// Selects the stored value, then stores whichever item is actually selected, so the
		// configuration matches the shown item even when the stored value is not among the
		// options. The listener ignores deselection events, so one change is stored once.
		mComboBox comboBox = (mComboBox)component;
		final String Name = periConfigPart.getName();
		String value = "";
		if (dmaConfigInfo.getContorlValue(Name) != null)
			value = dmaConfigInfo.getContorlValue(Name);
		comboBox.setSelectedItem(value);
		String selectedItem = comboBox.getSelectedItem().toString();
    	dmaConfigInfo.setContorlValue(Name,selectedItem);
		comboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // 只处理选中状态的变化
                if (e.getStateChange() != ItemEvent.SELECTED) {
                    return;
                }
                
                String selectedItem = comboBox.getSelectedItem().toString();
            	dmaConfigInfo.setContorlValue(Name,selectedItem);
            	GlobalVariables.getInstance().isDirtyFlag = true;
            	updateAllControlState(dmaConfigInfo);  
            }
        });
	}
	public void InitEditControl(Component component,PeriConfigPart periConfigPart,DMAConfigInfo dmaConfigInfo)
	{
    	// Shows the stored or default value; pressing Enter and losing focus both validate the
    	// text with DMAConfigUtil.checkEditValid against the part found by name. An invalid entry
    	// shows a message with the part's hint and restores the stored value; a valid one is
    	// stored, marks the project dirty and reruns the control states.
    	final String Name = periConfigPart.getName();
		JTextField txtfield = (JTextField)component;
		String value = "";
		if (dmaConfigInfo.getContorlValue(Name) != null) 
			value = dmaConfigInfo.getContorlValue(Name);
		else{
			value = periConfigPart.getValue();
			dmaConfigInfo.setContorlValue(Name, value);
		}
		txtfield.setText(value);
		
		dmaConfigInfo.setContorlValue(Name,value);		
		txtfield.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	String text = txtfield.getText();
            	PeriConfigPart partObj = DMAConfigUtil.getControlObj("",Name,MDMAConfigUtil.mdmaAllInfo.getRequsteInfoMap());
            	if(!DMAConfigUtil.checkEditValid(text,partObj))
            	{
            		String messageInfo = "The input value for control " + Name + " is invalid. " + partObj.getValueValidTips();
            		Frame frame = new Frame();
            		frame.setAlwaysOnTop(true);
            		Object[] options = { "OK" };
            		JOptionPane.showOptionDialog(frame,
            				messageInfo, 
            				"Message", 
    	                    JOptionPane.DEFAULT_OPTION, 
    	                    JOptionPane.PLAIN_MESSAGE, 
    	                    null, 
    	                    options, 
    	                    options[0]);
            		frame.dispose();
            		txtfield.setText(dmaConfigInfo.getContorlValue(Name));
            		return;
            	}
            	dmaConfigInfo.setContorlValue(Name,text);
            	GlobalVariables.getInstance().isDirtyFlag = true;
            	updateAllControlState(dmaConfigInfo);  
            	
            }
        });

		txtfield.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				// 当文本框获得焦点时执行的代码
				
			}

			public void focusLost(FocusEvent e) {
				// 当文本框失去焦点时执行的代码
				String text = txtfield.getText();
            	PeriConfigPart partObj = DMAConfigUtil.getControlObj("",Name,MDMAConfigUtil.mdmaAllInfo.getRequsteInfoMap());
            	if(!DMAConfigUtil.checkEditValid(text,partObj))
            	{
            		String messageInfo = "The input value for control " + Name + " is invalid. " + partObj.getValueValidTips();
            		Frame frame = new Frame();
            		frame.setAlwaysOnTop(true);
            		Object[] options = { "OK" };
            		JOptionPane.showOptionDialog(frame,
            				messageInfo, 
            				"Message", 
    	                    JOptionPane.DEFAULT_OPTION, 
    	                    JOptionPane.PLAIN_MESSAGE, 
    	                    null, 
    	                    options, 
    	                    options[0]);
            		frame.dispose();
            		txtfield.setText(dmaConfigInfo.getContorlValue(Name));
            		return;
            	}
            	dmaConfigInfo.setContorlValue(Name,text);
            	GlobalVariables.getInstance().isDirtyFlag = true;
            	updateAllControlState(dmaConfigInfo);  
				
			}
		});
	}
	
	private static void addComponent(Container container, Component component, int row, int col, int gridwidth, int gridheight, int anchor, int fill){
	    // The row and col arguments become gridy and gridx; every cell gets weight 1.0 in both
	    // directions, so cells share spare space by equal weight.
	    GridBagConstraints gbc = new GridBagConstraints(col, row, gridwidth, gridheight, 1.0, 1.0, anchor, fill, insets, 0,0);
	    	    container.add(component, gbc);
	}
	
	/**
	 * 更新所有控件的状态，包括启用/禁用状态和可见性
	 * @param dmaConfigInfo 当前配置信息
	 */
	private void updateAllControlState(DMAConfigInfo dmaConfigInfo) {
		// For every part of every request group, asks DMAConflictExecute for the state of the
		// whole control (item "") and, for a combo box, of each option in turn, applying each
		// result through updateDMARequestControl. Parts without a control in requestComponentMap
		// are still evaluated but change nothing.
		for (Map.Entry<String, List<PeriConfigPart>> entry : MDMAConfigUtil.mdmaAllInfo.getRequsteInfoMap().entrySet()) {
			String groupName = entry.getKey();
			List<PeriConfigPart> parts = entry.getValue();
			
			for (int i = 0; i < parts.size(); ++i) {
				PeriConfigPart periConfigPart = parts.get(i);
				String controlName = periConfigPart.getName();
				int controlType = periConfigPart.getType();
				
				// 获取控件状态
				ControlStateInfo controlState = DMAConflictExecute.getMDMAControlState(groupName, controlName, "", dmaConfigInfo.getContorlInfoMap());
				
				// 更新UI
				updateDMARequestControl(controlName,"",controlState,controlType,dmaConfigInfo,periConfigPart);

				
				Component component = requestComponentMap.get(controlName);
				if(component == null)
					continue;
				// 对于ComboBox类型，遍历所有选项
				if (controlType == ControlStyle.isComBox.ordinal()) {
					mComboBox comboBox = (mComboBox)component;
					ComboBoxModel<String> model = comboBox.getModel();

					for (int j = 0; j < model.getSize(); j++) {
						String option = model.getElementAt(j);
						
						// 获取每个选项的控件状态
						controlState = DMAConflictExecute.getMDMAControlState(groupName, controlName, option, dmaConfigInfo.getContorlInfoMap());
						
						// 更新UI
						updateDMARequestControl(controlName,option,controlState,controlType,dmaConfigInfo,periConfigPart);

					}
				}
			}
		}
	}
	
	/**
	 * 更新控件的状态和可见性
	 * @param controlName 控件名称
	 * @param itemName 选项名称，空字符串表示整个控件
	 * @param controlState 控件状态信息
	 * @param controlType 控件类型
	 * @param dmaConfigInfo 当前配置信息
	 * @param periConfigPart 控件配置
	 */
	private void updateDMARequestControl(String controlName,String itemName,ControlStateInfo controlState,int controlType,
            						   DMAConfigInfo dmaConfigInfo,PeriConfigPart periConfigPart) {
        // Applies one conflict result. For the whole control (empty itemName) it sets enabled and
        // visible; bit 2 of getState() forces getValue() into the control, so state 4 forces it
        // and state 3 does not; otherwise a disabled combo or text field falls back to the part's
        // default. For one combo option it disables or re-enables it, hides or shows it, moves the
        // selection off an option that became unusable, and sizes the popup to the usable options.
        Component component = requestComponentMap.get(controlName);
        if (component == null)
            return ;
        boolean enable = controlState.isEnable();
        boolean visble = controlState.isVisible();
        if (itemName.equals("")) {
            // 更新控件可见性和启用状态
            component.setEnabled(enable);
            component.setVisible(visble);

            if (((controlState.getState() >> 2) & 1) != 0) {
                String value = controlState.getValue();
                // 设置指定值
                if (controlType == ControlStyle.isCheckBox.ordinal()) {
                    // Setting the box fires its item listener, which stores the value and reruns
                    // updateAllControlState.
                    JCheckBox checkBox = (JCheckBox) component;
                    if (value.toUpperCase().equals("TRUE")) {
                        checkBox.setSelected(true);
                    } else {
                        checkBox.setSelected(false);
                    }
                }else if (controlType == ControlStyle.isComBox.ordinal()) {
                    mComboBox comboBox = (mComboBox) component;
                    // A changed selection fires the combo's item listener, which also stores the
                    // value and reruns updateAllControlState; the early return skips both when
                    // nothing changes.
                    if (comboBox.getSelectedItem().equals(value))
                        return;
                    comboBox.setSelectedItem(value);
                    dmaConfigInfo.setContorlValue(controlName, value);
                }
                else if (controlType == ControlStyle.isEdit.ordinal()) {
                    JTextField txtfield = (JTextField) component;
                    if (txtfield.getText().equals(value))
                        return;
                    txtfield.setText(value);
                    dmaConfigInfo.setContorlValue(controlName, value);
                }

            } else if (enable == false) {
				String defaultValue = periConfigPart.getDefaultValue();
				if (controlType == ControlStyle.isComBox.ordinal()) {
					mComboBox comboBox = (mComboBox)component;
					if (comboBox.getSelectedItem().equals(defaultValue))
						return;
					// Only the selection changes here; the combo's item listener then stores the
					// default in the configuration.
					comboBox.setSelectedItem(defaultValue);
				}
				if (controlType == ControlStyle.isEdit.ordinal()) {
					JTextField txtfield = (JTextField) component;
					if (txtfield.getText().equals(defaultValue))
						return;
					txtfield.setText(defaultValue);
					dmaConfigInfo.setContorlValue(controlName, defaultValue);
				}
                
            }
            
        } else {
            // 对于ComboBox类型，处理选项可见性和启用状态
            if (controlType == ControlStyle.isComBox.ordinal()) {
                mComboBox comboBox = (mComboBox) component;
                // When the selected option becomes disabled or hidden, getValidIndex supplies the
                // replacement selection.
                if (enable == false)
				{					
					comboBox.disableItem(itemName);
					if (comboBox.getSelectedItem().equals(itemName))
						comboBox.setSelectedIndex(comboBox.getValidIndex());
				}
				else
					comboBox.removeItem(itemName);
					
				if (visble == false)
				{
					comboBox.hideItem(itemName);
					if (comboBox.getSelectedItem().equals(itemName))
						comboBox.setSelectedIndex(comboBox.getValidIndex());
				}
				else
					comboBox.showItem(itemName);

				comboBox.setMaximumRowCount(comboBox.getValidIndexCount());
            }
        }
    }
    

    
    /**
     * 设置窗口大小改变监听器
     */
    private void setupResizeListener() {
        // Nothing is registered before the panel exists; a previous listener is removed so only
        // one stays attached.
        if (panel == null) return;
        
        // 移除旧的监听器
        if (resizeListener != null) {
            panel.removeComponentListener(resizeListener);
        }
        
        // 创建新的监听器
        resizeListener = new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                if (adaptiveMode) {
                    handleWindowResize();
                }
            }
        };
        
        panel.addComponentListener(resizeListener);
    }
    
    /**
     * 处理窗口大小变化事件
     */
    private void handleWindowResize() {
        if (panel == null) return;
        
        Dimension currentSize = panel.getSize();
        // Zero sizes occur before the panel is laid out; they are ignored so the stored width and
        // height stay as they were.
        if (currentSize.width > 0 && currentSize.height > 0) {
            width = currentSize.width;
            height = currentSize.height;
            
            // 执行自适应调整
            performAdaptiveAdjustment();
        }
    }
    
    /**
     * 执行自适应调整
     */
    private void performAdaptiveAdjustment() {
        // 调整各个组件的大小
        adjustTreePanelSize();
        adjustButtonPanelSize();
        adjustConfigPanelSize();
        adjustDMARequestSettingPanelSize();
        
        // 刷新UI
        refreshUI();
    }
    
    /**
     * 调整树形面板大小
     */
    private void adjustTreePanelSize() {
        // Example: a 1000 by 600 panel gives 300 by 240; a 500 by 300 panel gives the 200 by 150
        // minimum.
        if (treeScrollPane != null && width > 0) {
            // 计算树形面板的合适大小（占总宽度的30%，最小200px）
            int treeWidth = Math.max(200, (int)(width * 0.3));
            int treeHeight = Math.max(150, (int)(height * 0.4));
            
            Dimension treeSize = new Dimension(treeWidth, treeHeight);
            treeScrollPane.setMinimumSize(treeSize);
            treeScrollPane.setPreferredSize(treeSize);
        }
    }
    
    /**
     * 调整按钮面板大小
     */
    private void adjustButtonPanelSize() {
        if (btn_AddChannel != null && width > 0) {
            // 计算按钮的合适大小
            int buttonWidth = Math.max(200, Math.min(300, (int)(width * 0.16)));
            int buttonHeight = Math.max(25, Math.min(35, (int)(height * 0.04)));
            
            Dimension buttonSize = new Dimension(buttonWidth, buttonHeight);
            
            if (btn_AddChannel != null) {
                btn_AddChannel.setPreferredSize(buttonSize);
            }
            if (btn_AddRequest != null) {
                btn_AddRequest.setPreferredSize(buttonSize);
            }
            
            // 调整删除按钮
            Container parent = btn_AddChannel.getParent();
            // The Delete button has no field, so it is found among the button panel's children by
            // its text; with other text it would keep its old size.
            if (parent != null) {
                for (Component comp : parent.getComponents()) {
                    if (comp instanceof JButton && ((JButton) comp).getText().equals("Delete")) {
                        comp.setPreferredSize(buttonSize);
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * 调整配置面板大小
     */
    private void adjustConfigPanelSize() {
        if (commonJPanel != null && width > 0) {
            // 计算配置面板的合适大小
            int configWidth = Math.max(300, (int)(width * 0.4));
            // Example: 1000 by 600 gives 400 by 100, since 15% of 600 is 90 and the minimum height
            // is 100.
            int configHeight = Math.max(100, (int)(height * 0.15));
            
            Dimension configSize = new Dimension(configWidth, configHeight);
            commonJPanel.setMinimumSize(configSize);
            commonJPanel.setPreferredSize(configSize);
        }
    }
    
    /**
     * 调整DMA请求设置面板大小
     */
    private void adjustDMARequestSettingPanelSize() {
        if (panel_DMAReqSet != null && width > 0) {
            // 计算DMA请求设置面板的合适大小
            int reqSetWidth = Math.max(400, (int)(width * 0.9));
            // Example: 1000 by 600 gives 900 by 300; a 400 by 300 panel gives the 400 by 200
            // minimum.
            int reqSetHeight = Math.max(200, (int)(height * 0.5));
            
            Dimension reqSetSize = new Dimension(reqSetWidth, reqSetHeight);
            panel_DMAReqSet.setMinimumSize(reqSetSize);
            panel_DMAReqSet.setPreferredSize(reqSetSize);
            
            // 根据窗口大小调整字体大小
            adjustFontSizeBasedOnWindowSize();
        }
    }
    
    /**
     * 根据窗口大小调整字体大小
     */
    private void adjustFontSizeBasedOnWindowSize() {
        if (width > 0 && height > 0) {
            // 根据窗口大小动态调整字体
            int baseFontSize = 11;
            
            // 如果窗口较小，使用较小字体
            if (width < 800 || height < 600) {
                baseFontSize = 9;
            } else if (width > 1200 && height > 800) {
                baseFontSize = 12;
            }
            
            // Applied to both panels, replacing the font sizes set when the controls were created.
            // Example: 1000 by 700 keeps 11, 700 by 900 gives 9, 1300 by 900 gives 12, 1300 by 700
            // keeps 11.
            Font newFont = new Font("Arial", Font.BOLD, baseFontSize);
            
            // 调整请求组件字体
            for (Component component : requestComponentMap.values()) {
                if (component != null) {
                    component.setFont(newFont);
                }
            }
            
            // 调整配置组件字体
            for (Component component : configComponentMap.values()) {
                if (component != null) {
                    component.setFont(newFont);
                }
            }
        }
    }
    
    /**
     * 刷新UI组件
     */
    private void refreshUI() {
        // Does nothing until the main panel exists; each child panel is checked separately before
        // it is revalidated.
        if (panel == null) return;
        
        // 重新验证和重绘整个面板
        panel.revalidate();
        panel.repaint();
        
        // 重新验证和重绘子组件
        if (commonJPanel != null) {
            commonJPanel.revalidate();
            commonJPanel.repaint();
        }
        if (panel_DMAReqSet != null) {
            panel_DMAReqSet.revalidate();
            panel_DMAReqSet.repaint();
        }
        if (treeScrollPane != null) {
            treeScrollPane.revalidate();
            treeScrollPane.repaint();
        }
    }
    
    /**
     * 设置自适应模式
     * @param enabled 是否启用自适应模式
     */
    public void setAdaptiveMode(boolean enabled) {
        // Enabling applies the current panel size at once; disabling keeps the present sizes and
        // makes resize events, UpdateView and setSize skip the adjustment.
        this.adaptiveMode = enabled;
        if (enabled && panel != null) {
            handleWindowResize();
        }
    }
    
    /**
     * 获取自适应模式状态
     * @return 是否启用自适应模式
     */
    public boolean isAdaptiveMode() {
        return adaptiveMode;
    }
    
    /**
     * 手动触发自适应调整
     */
    public void triggerAdaptiveAdjustment() {
        // Uses the panel's current size, not the values passed to setSize.
        if (adaptiveMode) {
            handleWindowResize();
        }
    }
    
    /**
     * 释放所有资源，防止内存泄漏
     */
    public void dispose() {
    	// Detaches listeners and drops references in turn: tree node combos, buttons, the resize
    	// listener, top and bottom controls, then panels and collections; any exception is
    	// swallowed. Afterwards most fields are null, so methods such as UpdateView that use them
    	// without checks would throw.
    	try {
	        // 清理树组件
	        if (tree != null) {
	            // 移除鼠标监听器
	            for (MouseListener listener : tree.getMouseListeners()) {
	                tree.removeMouseListener(listener);
	            }
	            
	            // 清理树模型
	            if (root != null) {
	                // 移除所有ComboBoxTreeNode的监听器
	                if (root.getChildCount() > 0) {
	                    // Channel combos carry item listeners and request combos action listeners,
	                    // matching how each was registered.
	                    Enumeration<?> e = root.children();
	                    while (e.hasMoreElements()) {
	                        ComboBoxTreeNode channelNode = (ComboBoxTreeNode) e.nextElement();
	                        if (channelNode != null && channelNode.getComboBox() != null) {
	                            // 移除ComboBox的监听器
	                            for (ItemListener listener : channelNode.getComboBox().getItemListeners()) {
	                                channelNode.getComboBox().removeItemListener(listener);
	                            }
	                            
	                            // 清理子节点
	                            Enumeration<?> child = channelNode.children();
	                            while (child.hasMoreElements()) {
	                                ComboBoxTreeNode requestNode = (ComboBoxTreeNode) child.nextElement();
	                                if (requestNode != null && requestNode.getComboBox() != null) {
	                                    // 移除ComboBox的监听器
	                                    for (ActionListener listener : requestNode.getComboBox().getActionListeners()) {
	                                        requestNode.getComboBox().removeActionListener(listener);
	                                    }
	                                }
	                            }
	                        }
	                    }
	                }
	                root.removeAllChildren();
	            }
	            
	            tree = null;
	            root = null;
	        }
	        
	        // 清理添加按钮监听器
	        if (btn_AddChannel != null) {
	            for (ActionListener listener : btn_AddChannel.getActionListeners()) {
	                btn_AddChannel.removeActionListener(listener);
	            }
	            btn_AddChannel = null;
	        }
	        if (btn_AddRequest != null) {
	            for (ActionListener listener : btn_AddRequest.getActionListeners()) {
	                btn_AddRequest.removeActionListener(listener);
	            }
	            btn_AddRequest = null;
	        }
	        
	        // 移除窗口大小监听器
	        if (panel != null && resizeListener != null) {
	            panel.removeComponentListener(resizeListener);
	            resizeListener = null;
	        }
	        
	        // 清理配置组件（中间panel）
	        if (configComponentMap != null) {
	            for (Map.Entry<Integer, Component> entry : configComponentMap.entrySet()) {
	                Component component = entry.getValue();
	                if (component instanceof mComboBox) {
	                	mComboBox comboBox = (mComboBox) component;
	                    for (ItemListener listener : comboBox.getItemListeners()) {
	                        comboBox.removeItemListener(listener);
	                    }
	                }
	            }
	            configComponentMap.clear();
	            configComponentMap = null;
	        }
	
	        // 清理请求组件（底部panel）
	        disposeRequestPanel();
	        requestComponentMap = null;
	        
	        // 清理面板组件
	        if (panel_DMAReqSet != null) {
	            panel_DMAReqSet.removeAll();
	            panel_DMAReqSet = null;
	        }
	        if (commonJPanel != null) {
	            commonJPanel.removeAll();
	            commonJPanel = null;
	        }
	        if (treeScrollPane != null) {
	            treeScrollPane.removeAll();
	            treeScrollPane = null;
	        }
	        if (panel != null) {
	            panel.removeAll();
	            panel = null;
	        }
	        
	        // 清理集合和列表
	        if (mDMARequestList != null) {
	            mDMARequestList.clear();
	            mDMARequestList = null;
	        }
	        if (ComboBoxEditorMap != null) {
	            ComboBoxEditorMap.clear();
	            ComboBoxEditorMap = null;
	        }
	        if (headVector != null) {
	            headVector.clear();
	            headVector = null;
	        }
	        
	        // 清理表格模型
	        if (model_DMA != null) {
	            model_DMA.setRowCount(0);
	            model_DMA = null;
	        }
	        table_DMA = null;

    	} catch (Exception e) {
            // 不抛出异常，避免影响调用方
    	}
    }
    public void disposeRequestPanel()
    {
    	// Removes the listeners of the bottom panel's controls by type, disposes its combo boxes
    	// and clears the map; labels carry no listeners. The components themselves stay in
    	// panel_DMAReqSet, so callers remove them next.
    	if (requestComponentMap != null){
            for (Map.Entry<String, Component> entry : requestComponentMap.entrySet()) {
                Component component = entry.getValue();
                if (component instanceof JCheckBox) {
                    JCheckBox checkBox = (JCheckBox) component;
                    for (ItemListener listener : checkBox.getItemListeners()) {
                        checkBox.removeItemListener(listener);
                    }
                } else if (component instanceof mComboBox) {
                    mComboBox comboBox = (mComboBox) component;
                    for (ItemListener listener : comboBox.getItemListeners()) {
                        comboBox.removeItemListener(listener);
                    }
                    comboBox.dispose();
                } else if (component instanceof JTextField) {
                    JTextField textField = (JTextField) component;
                    for (ActionListener listener : textField.getActionListeners()) {
                        textField.removeActionListener(listener);
                    }
                    for (FocusListener listener : textField.getFocusListeners()) {
                        textField.removeFocusListener(listener);
                    }
                }
            }
            requestComponentMap.clear();
    	}
    }

}
