/*
 * Builds and runs a Swing editor that assigns DMA requests to channels. A tree holds channel
 * nodes, each with request nodes, and both are edited through combo boxes. Beside it sit a
 * column-settings panel and stacked panels for Common, Core Assignment and per-request group
 * settings. The constructor only fills the candidate request list; returnDMAConfigPanel must run
 * before any other UI method, because it creates the buttons, panels and tree that they use, and
 * it replays stored configuration into the tree while ignoreActionEvents is set. Edits are written
 * into DMAConfigUtil's DMAConfigInfo and DMAConfigGroupInfo objects and raise the global dirty
 * flag, and selecting a request rebuilds the settings panels and re-evaluates enable, visible and
 * forced-value rules through DMAConflictExecute.
 */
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
import com.cyralix.venustool.GlobalSelectInfo;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.MCUSeletorInfo;
import com.cyralix.venustool.baseinfo.dma.DMAConfigGroupInfo;
import com.cyralix.venustool.baseinfo.dma.DMAConfigInfo;
import com.cyralix.venustool.baseinfo.dma.DMAInfoUtil;
import com.cyralix.venustool.baseinfo.mComboBox;
import com.cyralix.venustool.mcubasestruct.NodeStruct;
import com.cyralix.venustool.mcuxmlinfo.CoreInfo;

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
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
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

/**
 * One instance serves one window: ConfigPeriName decides which requests and channels it offers,
 * and the tree, panels and component maps below are rebuilt by its own methods as the user
 * selects, adds and deletes nodes.
 */
public class DMAConfigViewV2 {

    /**
     * Outer GridBag panel created by returnDMAConfigPanel; it stays null until then, and the
     * resize, size and refresh methods return early while it is null.
     */
    private JPanel panel;
    /**
     * Holds the column table built from the ColumnInfos parts; it starts hidden, is shown when a
     * configured request is displayed, and is hidden again after any delete.
     */
    private JPanel commonJPanel;
    private JTable table_DMA;
    private DefaultTableModel model_DMA;

    /**
     * Records the target and prepares the request list only; no Swing component exists until
     * returnDMAConfigPanel runs, so calling UpdateView or DMARequestSelectedUpdateTable before
     * that has nothing to work on.
     */
    public DMAConfigViewV2(String PeriName)
    {
        this.ConfigPeriName=PeriName;
        // Appends the candidate request names for this view to dmaRequestList;
        // addDMARequestTreeNode later clears and refills the same list for each request node it
        // creates.
        initPeriDMARequest();

        // Privilege data is initialised under the fixed "DMA" key whatever peripheral name this
        // view was created for.
        ConflictUtil.getInstance().InitPrivilegeXmlInfo("DMA");

        adaptiveMode = true;

    }

//////////////////////////////////////////////Adjust shape////////////////////////////
    /****************************************************************************************/
    public void UpdateView()
    {
        // triggerAdaptiveAdjustment re-measures the real panel size first, so sizes follow the
        // panel on screen even if setSize was given other numbers.
        if (adaptiveMode) triggerAdaptiveAdjustment();
        // Apply replaced the edited configuration by a copy, so the settings shown from the old
        // objects are dropped; clicking a request shows them from the copy.
        currentDmaConfigInfo = null;
        commonJPanel.setVisible(false);
        disposeCommonPanel();
        disposeRequestPanel();
        panel_DMAReqSet.removeAll();
        refreshUI();
    }

    public void RestoreDMAConfigInfo()
    {
    }

    /**
     * The resize listener is re-registered here; setupResizeListener detaches the previous one
     * first, so repeated reloads do not stack listeners on the panel.
     */
    public void ReloadDMAConfigPanel()
    {
        setupResizeListener();

        if (adaptiveMode) triggerAdaptiveAdjustment();

        refreshUI();
    }
    /**
     * Stores the size that the adjust methods scale from; before returnDMAConfigPanel has built
     * panel the numbers are only kept and take effect on the next resize or adaptive trigger.
     */
    public void setSize(int newWidth, int newHeight)
    {
        this.width = newWidth;
        this.height = newHeight;

        // 如果自适应模式开启，自动调整
        if (adaptiveMode && panel != null) {
            performAdaptiveAdjustment();
        }
    }
    /****************************************************************************************/
    // 添加自适应相关的字段
    private int width = 0;
    /**
     * width and height stay 0 until setSize or a resize event supplies them, and every adjust
     * method returns without change while width is 0 or less.
     */
    private int height = 0;
    /**
     * When false, resize events, setSize and UpdateView no longer resize anything, and the request
     * panel is not resized after a rebuild.
     */
    private boolean adaptiveMode = true;
    /**
     * Kept so setupResizeListener and dispose can detach the exact listener instance that was
     * attached.
     */
    private ComponentAdapter resizeListener;

    // 用于最小尺寸控制
    private JScrollPane treeScrollPane;

    /***************************************************************************************/
    enum ChannelOp {
        ChannelAdd,
        ChannelSwitch,
        ChannelRelease,
    }

    Vector<Object> headVector; // 加载表头
    /***************************************************************************************/
    String ConfigPeriName = "";//有可能是DMA外设或Memtomem或有DMA配置的外设
    /**************************************JTREE**************************************************/
    DefaultMutableTreeNode root;// 根节点
    /**
     * Children of root are channel nodes and their children are request nodes, all
     * ComboBoxTreeNode; root itself is hidden so channels look like top-level groups.
     */
    JTree tree;

    /*********************************************************************/

    enum NodeType {
        /**
         * The ordinals are stored as a ComboBoxTreeNode type and compared with getType everywhere,
         * so reordering these constants changes how every node check matches.
         */
        isChannelNode,
        isRequestNode
    }

    /*********************************************************************/
    JButton btn_AddChannel;
    /**
     * Both add buttons are disabled whenever a fresh placeholder request node is created, and
     * enabled again once a request has been chosen for a channel or the placeholder or empty
     * channel is deleted.
     */
    JButton btn_AddRequest;

    /**
     * Column indexes, within the ColumnInfos parts, of the request and channel labels; these two
     * columns are plain text and are skipped by all option, enable and rebuild handling.
     */
    private int dmaRequestColumn = 0;
    private int channelColumn = 1;
    /********************************************水平分割********************************************/
    private JPanel panel_DMAReqSet;

    /**************************************Function**************************************************/
    boolean ignoreChannelActionEvents = false;
    /**
     * True while returnJtreePanel builds and replays the tree: request listeners stop after
     * updating their node, channel switches are not pushed to DMAConfigUtil, requests used by
     * other channels stay selectable, and expandAll is skipped because tree may still be null.
     */
    boolean ignoreActionEvents = false;
    /**
     * Candidate request names; addDMARequestTreeNode clears and refills it each time it creates a
     * request node for a channel that has no request yet.
     */
    private List<String> dmaRequestList = new ArrayList<String>();

    /***************************************************************************************/

    private Map<Integer, JComboBoxCellEditor> ComboBoxEditorMap;
    /**
     * Keyed by ColumnInfos column index: JLabels for the request and channel columns and mComboBox
     * for the others; updateChannelConfig and updateAllControlState read the current channel name
     * back from the channel label.
     */
    private Map<Integer, Component> configComponentMap = new HashMap<Integer, Component>();  // 存储每一列对应的组件(存储通道信息)
    /**
     * Keyed by control name only and emptied on every rebuild of the request panels;
     * updateAllControlState and updateDMARequestControl find controls here, and controls missing
     * from it are skipped.
     */
    private Map<String, Component> requestComponentMap = new HashMap<String, Component>();  // 存储DMA Request所有参数对应的组件
    /**
     * Filled by addDMACommonGroupControl and emptied by disposeCommonPanel before each rebuild of
     * the Common panel.
     */
    private Map<String, Component> commonComponentMap = new HashMap<String, Component>();  // 存储Common所有参数对应的组件
    /**
     * Set each time a request's settings are displayed; column combo listeners and request
     * deletion use it, and it stays null until the first request is shown.
     */
    private DMAConfigInfo currentDmaConfigInfo;  // 当前打开窗口的DMA配置信息，用于xml中requestinfo中控件状态Action关联
    /**
     * Keys of the request info map: the Common group gets its own panel at the top, the two
     * Request Setting groups store values on the channel group, and the Linked-list group stores
     * values on the request.
     */
    private static final String DMA_COMMON_SETTING_GROUP = "DMA Common Setting";
    private static final String DMA_REQUEST_SETTING_GROUP = "DMA Request Setting";
    private static final String DMAMUX_REQUEST_SETTING_GROUP = "DMAMUX Request Setting";
    private static final String LINKED_LIST_NODE_SETTING_GROUP = "Linked-list Node Setting";
    /**
     * Shared zero insets given to every GridBagConstraints built by addComponent.
     */
    private static final Insets insets = new Insets(0, 0, 0, 0);

    /***************************************************************************************/

    private JPanel returnJtreePanel() {
        // Order matters here: the first channel is added while tree is still null, which is why
        // ignoreActionEvents is raised before it; the column table and stored-config replay run
        // after the tree exists, because replaying repaints it.
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.setBackground(Color.gray);

        // 创建根节点
        root = new DefaultMutableTreeNode("Root");
        // The model is built on root before any node exists, so channels added afterwards appear
        // in the tree through this model.
        DefaultTreeModel model = new DefaultTreeModel(root); // 创建树模型
        // The initial empty channel with its placeholder request is the node that initConfigInfo
        // fills for the first stored channel.
        ignoreActionEvents = true; // 是否忽略ACTION事件

        // 初始添加一个通道，默认有一个Request节点
        onBtnAddDMAChannel();
        tree = new JTree(model); // 创建树
        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Get the clicked TreePath
                if (e.getClickCount() == 1)//单击鼠标
                {
                    // A click outside any row gives a null path and is ignored; clicks on channel
                    // nodes are filtered out in updateTableAndConfigBySelectedNode.
                    TreePath path = tree.getPathForLocation(e.getX(), e.getY());
                    if (path != null) {
                        // Get the last path component (which is the selected node)
                        DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
                        // Do something with the selected node
                        updateTableAndConfigBySelectedNode(node);
                    }
                }
            }
        });

        // The custom renderer and editor draw and edit each node as its combo box, which is how
        // channels and requests are chosen.
        tree.setCellRenderer(new ComboBoxTreeCellRenderer()); // 设置单元格渲染器和编辑器
        tree.setCellEditor(new ComboBoxTreeCellEditor(tree, new ComboBoxTreeCellRenderer()));
        // Editing must be enabled for the combo boxes inside nodes to be operated through the cell
        // editor.
        tree.setEditable(true);
        tree.setRootVisible(false); // 隐藏根节点以获得类似分组框的外观
        tree.setShowsRootHandles(true); // 显示根节点的操作手柄
        // Fills commonJPanel, so returnDMAConfigPanel must have created that panel before this
        // method runs.
        InitDMATableModel();
        // Runs after the column table exists and while loading is still flagged, so request
        // listeners only update their nodes instead of adding stored configuration a second time.
        initConfigInfo();
        ignoreActionEvents = false;

        treeScrollPane = new JScrollPane(tree);
        panel.add(treeScrollPane);
        return panel;
    }

    /**
     * Lays out a two-row grid: row 0 holds the tree (x 0), the column table (x 1) and the buttons
     * (x 2), and row 1 is the settings area spanning all three columns with weighty 0.8 against
     * 0.2 for row 0.
     */
    public JPanel returnDMAConfigPanel() {
        panel = new JPanel();
        GridBagLayout mainLayout = new GridBagLayout();
        panel.setLayout(mainLayout);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;

        // 初始化 commonJPanel
        commonJPanel = new JPanel();
        // The column table shares row 0 with the tree and buttons; weightx 0.4 gives it most of
        // the spare width after the tree's 0.5.
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 0.4;
        gbc.weighty = 0.2;
        panel.add(commonJPanel, gbc);

        // 添加按钮面板
        JPanel buttonPanel = new JPanel(new GridBagLayout());
        GridBagConstraints buttonGbc = new GridBagConstraints();
        buttonGbc.insets = new Insets(10, 0, 10, 0); // 上下边距
        buttonGbc.gridx = 0;
        buttonGbc.fill = GridBagConstraints.NONE; // 不填充，使用固定大小
        buttonGbc.anchor = GridBagConstraints.CENTER; // 居中

        // Buttons stack in one grid column; gridy is advanced after each add, so Add Channel, Add
        // Request and Delete take rows 0, 1 and 2.
        btn_AddChannel = new JButton("Add Channel");
        btn_AddChannel.setOpaque(true);
        btn_AddChannel.setContentAreaFilled(true);
        btn_AddChannel.setPreferredSize(new Dimension(120, 30)); // 固定宽度
        btn_AddChannel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                // Adds an empty channel with a placeholder request; both add buttons stay disabled
                // until that placeholder is filled or removed.
                onBtnAddDMAChannel();
                tree.repaint();
                tree.updateUI();
                panel.updateUI();
            }
        });
        buttonPanel.add(btn_AddChannel, buttonGbc);
        buttonGbc.gridy = 1;

        btn_AddRequest = new JButton("Add Request");
        btn_AddRequest.setOpaque(true);
        btn_AddRequest.setContentAreaFilled(true);
        btn_AddRequest.setPreferredSize(new Dimension(120, 30)); // 固定宽度
        btn_AddRequest.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                // Adds a placeholder request under the channel of the selected node; with nothing
                // selected nothing changes.
                onBtnAddDMARequest();
                tree.repaint();
                tree.updateUI();
                panel.updateUI();
            }
        });
        buttonPanel.add(btn_AddRequest, buttonGbc);
        buttonGbc.gridy = 2;

        JButton btn_Delete = new JButton("Delete");
        btn_Delete.setOpaque(true);
        btn_Delete.setContentAreaFilled(true);
        btn_Delete.setPreferredSize(new Dimension(120, 30)); // 固定宽度
        btn_Delete.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                // After a delete the settings on screen may belong to a removed request, so the
                // column panel is hidden and the settings area emptied below.
                onBtnDelete();
                tree.repaint();
                tree.updateUI();
                panel.updateUI();

                commonJPanel.setVisible(false);
                panel_DMAReqSet.removeAll();
                panel_DMAReqSet.updateUI();
            }
        });
        buttonPanel.add(btn_Delete, buttonGbc);

        // gbc carries over from the common panel, so only the changed fields are set for the
        // button column.
        gbc.gridx = 2; // 放在第三列
        gbc.gridy = 0;
        gbc.gridheight = 1;
        gbc.weightx = 0.1;
        gbc.weighty = 0.2; // 与左侧面板齐平
        panel.add(buttonPanel, gbc);
        /*********************************水平分割DMA Setting********************************************/
        // 初始化 panel_DMAReqSet（底部组件）
        panel_DMAReqSet = new JPanel(new GridBagLayout());
        gbc.gridx = 0;
        gbc.gridy = 1;
        // gbc is reused for every add, so this gridwidth of 3 has to be set back to 1 before the
        // tree panel is added below.
        gbc.gridwidth = 3;
        gbc.weightx = 1.0;
        gbc.weighty = 0.8;
        panel.add(panel_DMAReqSet, gbc);
        /*********************************结束水平分割********************************************/
        // JTree面板
        JPanel jtreePanel = returnJtreePanel();
        // The tree panel is built after the buttons exist, because adding its first channel node
        // disables those buttons and replaying stored requests refreshes panel.
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.weightx = 0.5;
        gbc.weighty = 0.2;
        panel.add(jtreePanel, gbc);

        // 展开所有节点
        expandAll(tree, new TreePath(root));

        // 设置窗口大小监听
        setupResizeListener();
        return panel;
    }

    // 方法用于展开所有节点
    private static void expandAll(JTree tree, TreePath parent) {
        // Depth-first walk: each child path is expanded before its own children are visited, so
        // every node under the given path ends up expanded; a node with zero children ends the
        // recursion.
        int childCount = tree.getModel().getChildCount(parent.getLastPathComponent()); // 获取子节点数量
        for (int i = 0; i < childCount; i++) {
            TreePath path = parent.pathByAddingChild(tree.getModel().getChild(parent.getLastPathComponent(), i)); // 通过添加子节点获取路径
            tree.expandPath(path); // 展开路径
            expandAll(tree, path); // 递归展开子节点
        }
    }
    /*********************************************************************/
    private void initConfigInfo() {
        // Replays stored configuration from DMAInfoUtil into the tree; the DMA view takes every
        // peripheral's channel groups, any other view only the group stored under its own name.
        if (DMAInfoUtil.getInstance().getDMAConfigGroupInfo().size() > 0) {
            for (Map.Entry<String, LinkedHashMap<String, DMAConfigGroupInfo>> entry : DMAInfoUtil.getInstance().getDMAConfigGroupInfo().entrySet()) {
                if (("DMA".equals(ConfigPeriName) || entry.getKey().equals(ConfigPeriName))) {
                    // Channels are walked in the order GetSortMap returns, which sets the order of
                    // channel nodes in the tree.
                    LinkedHashMap<String, DMAConfigGroupInfo> sortedChannelInfo = DMAInfoUtil.GetSortMap(entry.getValue());

                    for (Map.Entry<String, DMAConfigGroupInfo> entry1 : sortedChannelInfo.entrySet()) {
                        String Channel = entry1.getKey();
                        // A stored channel gets a new node only when no node already shows it and
                        // no empty node is waiting to be reused.
                        boolean isAddChannelNode = true;

                        // 1. Add a channel node
                        Enumeration<?> e = root.children();
                        while (e.hasMoreElements()) {

                            ComboBoxTreeNode childNode = (ComboBoxTreeNode) e.nextElement();
                            // An empty channel node counts as a match, so the initial placeholder
                            // channel is reused for the first stored channel instead of a second
                            // node being added.
                            if (childNode.getValue().equals(Channel) || childNode.getValue().equals("")) {
                                isAddChannelNode = false;
                                break;
                            }
                        }
                        if (isAddChannelNode) {
                            onBtnAddDMAChannel();
                        }

                        DMAConfigGroupInfo groupInfo = entry1.getValue();
                        Map<String, DMAConfigInfo> dmaInfoMap = groupInfo.getDmaInfoMap();

                        // 2. Add a Request node
                        for (String key : groupInfo.getDmaInfoSort()) {
                            // Keys look like ADC%1 or ADC%11; only the part before the first % is
                            // the request name placed in the combo box, while the whole key
                            // becomes the node's unique name.
                            if (dmaInfoMap.containsKey(key)) {
                                String requestName = key.split("%")[0];

                                // With no channel node in the tree there is nowhere to place
                                // requests, so the rest of this channel's requests are skipped.
                                if (root.getChildCount() <= 0) {
                                    break;
                                }

                                Enumeration<?> e1 = root.children();
                                while (e1.hasMoreElements()) {
                                    ComboBoxTreeNode channelNode = (ComboBoxTreeNode) e1.nextElement();
                                    // Example with stored channel CH0 holding ADC%1 and ADC%11 on
                                    // a fresh tree: ADC%1 finds the empty initial node, fills its
                                    // existing placeholder and then selects CH0 on it; ADC%11
                                    // finds the node now showing CH0, adds a second placeholder
                                    // and fills that. Only the first matching node is used.
                                    if (channelNode.getValue().equals(Channel) || channelNode.getValue().equals("")) {

                                        if (channelNode.getValue().equals(Channel)) {
                                            addDMARequestTreeNode(channelNode);
                                        }

                                        ComboBoxTreeNode requestNode = (ComboBoxTreeNode) channelNode.getLastChild();
                                        // Only a placeholder is filled, so a last child that
                                        // already holds a request is left untouched.
                                        if (requestNode.getValue().equals("Selected Request")) {
                                            requestNode.getComboBox().setSelectedItem(requestName);
                                            requestNode.setValue(requestName);
                                            requestNode.setUniqueName(key);
                                            // Fills the first channel node still showing "" with
                                            // the channels that serve this request, so the stored
                                            // channel can be selected on it next.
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
        }
    }

    /*********************************************************************/

    private void onBtnAddDMAChannel() {
        // A new channel node starts with value "" and a single empty item; its real channel list
        // arrives in updateChannelByRequest once its request is chosen.
        String[] channelItems = {""};
        ComboBoxTreeNode channelNode = new ComboBoxTreeNode("", channelItems, NodeType.isChannelNode.ordinal());
        root.add(channelNode);
        addDMARequestTreeNode(channelNode);
        /******************************切换通道作用******************************/
        channelNode.getComboBox().addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Only the SELECTED half of a change is handled; the matching deselect event for
                // the old item is ignored.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    String selectedItem = (String) e.getItem();
                    String value = channelNode.getValue();
                    // The dirty flag is raised on any selection event, before checking whether the
                    // channel actually changed.
                    GlobalVariables.getInstance().isDirtyFlag = true;

                    // The channel only counts as changed when the selected item differs from the
                    // node's current value.
                    if (selectedItem != null && !value.equals(selectedItem)) {

                        if (!value.equals("") && !ignoreActionEvents) // True 代表在初始化过程中
                        {
                            // Stored configuration moves from the old channel to the new one only
                            // for a real switch after loading; a first assignment from "" has
                            // nothing to move.
                            DMAConfigUtil.ChannelSwitchtoInfoUpdateV2(value, selectedItem);
                        }

                        channelNode.setValue(selectedItem);

                        // Every channel node's list is recomputed so the newly taken channel drops
                        // out of the other nodes and the one just released comes back.
                        updateChannelByOtherChannelNode();
                    }
                }

            }
        });
        /***********************************************************************/
        if (!ignoreActionEvents) {
            // 展开所有节点
            expandAll(tree, new TreePath(root));
        }

    }

    /**
     * Returns the first real request under the channel with its suffix removed, for example ADC%11
     * gives ADC; returns null when the channel holds only placeholders or empty values.
     */
    private String getExistingRequestName(ComboBoxTreeNode channelNode) {
        Enumeration<?> child = channelNode.children();
        while (child.hasMoreElements()) {
            ComboBoxTreeNode reqNode = (ComboBoxTreeNode) child.nextElement();
            if (reqNode.getType() != NodeType.isRequestNode.ordinal()) continue;
            String val = reqNode.getValue();
            // skip placeholder requests
            if (val != null && !val.equals("Selected Request") && !val.equals("")) {
                // strip any %1 suffix
                return val.split("%")[0];
            }
        }
        return null;
    }

    /**
     * Collects the request name used by each other channel; MEMTOMEM is never collected, so it
     * stays on offer for every channel.
     */
    private Set<String> getRequestNamesUsedByOtherChannels(ComboBoxTreeNode currentChannelNode) {
        Set<String> usedNames = new HashSet<>();
        Enumeration<?> e = root.children();
        while (e.hasMoreElements()) {
            ComboBoxTreeNode channelNode = (ComboBoxTreeNode) e.nextElement();
            if (channelNode == currentChannelNode) continue;
            String existingName = getExistingRequestName(channelNode);
            // Only real request names are collected; a channel holding just a placeholder
            // contributes nothing.
            if (existingName != null && !"MEMTOMEM".equals(existingName)) {
                usedNames.add(existingName);
            }
        }
        return usedNames;
    }

    /**
     * A channel that already has a request offers only that same request again, so every request
     * under one channel shares a name and differs only by unique-name suffix. Otherwise the full
     * candidate list is rebuilt, minus names used by other channels except while loading, and
     * sorted behind the placeholder.
     */
    private void addDMARequestTreeNode(ComboBoxTreeNode channelNode) {
        String existingRequest = getExistingRequestName(channelNode);
        List<String> availableRequests = new ArrayList<>();
        availableRequests.add("Selected Request");

        if (existingRequest != null) {
            availableRequests.add(existingRequest);
        } else {
            // Rebuild the request list
            dmaRequestList.clear();
            // The list is cleared just before this call because initPeriDMARequest only appends.
            initPeriDMARequest();
            // While loading, names held by other channels stay selectable so that stored requests
            // can be restored onto their channels.
            if (!ignoreActionEvents) {
                Set<String> usedByOthers = getRequestNamesUsedByOtherChannels(channelNode);
                dmaRequestList.removeAll(usedByOthers);
            }
            // Sorting happens before the placeholder list is joined, so "Selected Request" always
            // stays the first item.
            Collections.sort(dmaRequestList);
            availableRequests.addAll(dmaRequestList);
        }

        String[] requestItems = availableRequests.toArray(new String[0]);
        ComboBoxTreeNode requestNode = new ComboBoxTreeNode("Selected Request", requestItems, NodeType.isRequestNode.ordinal());
        channelNode.add(requestNode);
        // Disabling both add buttons forces this placeholder to be filled or deleted before
        // another node can be added.
        btn_AddChannel.setEnabled(false);
        btn_AddRequest.setEnabled(false);
        /***************************************REQUEST BOX响应************************************************
		 * **************************************/
        requestNode.getComboBox().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A real choice shrinks the combo to that single item, so a request node cannot be
                // switched afterwards, only deleted.
                JComboBox<String> comboBox = (JComboBox<String>) e.getSource();
                String selectedItem = (String) comboBox.getSelectedItem();
                if (!selectedItem.equals("Selected Request")) {
                    List<String> strList = new ArrayList<String>();
                    strList.add(selectedItem);
                    requestNode.updateComboxItems(strList);
                    requestNode.setValue(selectedItem);

                    // During loading, initConfigInfo sets the unique name and channel itself and
                    // the stored config already exists, so nothing is stored from here.
                    if (ignoreActionEvents) return; // 加载过程中

                    GlobalVariables.getInstance().isDirtyFlag = true;//标题栏同步
                    /******************************修改通道列表****************************************************************/
                    updateChannelByRequest(selectedItem);// Request改变后更新通道;

                    /*****************************为Request生成独特的名字*******************************************************/
                    ComboBoxTreeNode parentChannelNode = (ComboBoxTreeNode) requestNode.getParent();
                    // The plain request name is the fallback only when the node has no parent
                    // channel.
                    String uniqueName = selectedItem;
                    if (parentChannelNode != null) {
                        // Each request on a channel gets a distinct key in DMAConfigUtil, for
                        // example a second ADC becomes ADC%11.
                        uniqueName = getRequestUniqueName(parentChannelNode, selectedItem);
                    }

                    requestNode.setUniqueName(uniqueName);

                    /*****************************添加Request到DMAInfoUtil*******************************************************/
                    DMAConfigInfo dmaConfigObj = new DMAConfigInfo();
                    dmaConfigObj.setDMARequest(uniqueName);

                    /*****************************添加Channel到DMAInfoUtil*******************************************************/
                    if (parentChannelNode != null) {
                        String ChannelName = parentChannelNode.getValue();
                        // updateChannelByRequest leaves the channel as "" when no channel is free
                        // for this request; the whole channel node is then removed after the
                        // message, and no DMAConfigInfo is stored.
                        if (ChannelName.equals("")) {
                            Frame frame = new Frame();
                            frame.setAlwaysOnTop(true);
                            Object[] options = {"OK"};
                            JOptionPane.showOptionDialog(frame, "No channel can be assigned!", "Message", JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[0]);
                            frame.dispose();
                            root.remove(parentChannelNode);
                            tree.repaint();
                            tree.updateUI();
                            return;
                        }

                        // Channel and request are also saved as ordinary control values, so
                        // conflict rules that read the control map can test them.
                        dmaConfigObj.setChannelName(ChannelName);
                        dmaConfigObj.setContorlValue("Channel", ChannelName);
                        dmaConfigObj.setContorlValue("DMA Request", selectedItem);
                        DMAConfigUtil.AddDMAConfigInfoV2(dmaConfigObj, uniqueName);
                    }

                    // The new request's settings are shown at once, as if its node had just been
                    // clicked.
                    updateTableAndConfigBySelectedNode(requestNode);
                }
            }
        });
    }

    /*********************************************************************/
    private void onBtnAddDMARequest() {
        // A selected request adds a sibling under its channel and a selected channel adds a child;
        // with nothing selected nothing happens.
        ComboBoxTreeNode selectedNode = getSelectedTreeNode();
        if (selectedNode == null) {
            return;
        }

        if (selectedNode.getType() == NodeType.isRequestNode.ordinal()) {
            ComboBoxTreeNode parentNode = (ComboBoxTreeNode) selectedNode.getParent();
            if (parentNode != null) {
                addDMARequestTreeNode(parentNode);
            }
        } else if (selectedNode.getType() == NodeType.isChannelNode.ordinal()) {
            addDMARequestTreeNode(selectedNode);
        }
    }

    /*********************************************************************/
    private void onBtnDelete() {
        // Records whether the removed node was the placeholder request or empty channel that had
        // disabled the add buttons, so only that case re-enables them.
        boolean isEnableAddButton = false;

        ComboBoxTreeNode selectedNode = getSelectedTreeNode();
        if (selectedNode == null) {
            return;
        }

        if (selectedNode.getType() == NodeType.isRequestNode.ordinal()) {
            if (selectedNode.getValue().equals("Selected Request")) {
                isEnableAddButton = true; // 删除未配置的Request后恢复添加按钮
            }

            ComboBoxTreeNode parentNode = (ComboBoxTreeNode) selectedNode.getParent();

            if (parentNode != null) {
                // The DMA and MEMTOMEM views delete through the generic store; peripheral views
                // pass their own name to the peripheral variant.
                if ("DMA".equals(ConfigPeriName) || "MEMTOMEM".equals(ConfigPeriName)) {
                    DMAConfigUtil.DeleteDMAConfigInfoV2(parentNode.getValue(), selectedNode.getUniqueName());
                } else {
                    DMAConfigUtil.DeleteDMAConfigInfoV2ForPeri(ConfigPeriName, parentNode.getValue(), selectedNode.getUniqueName());
                }
            }

            // Removing a channel's last request removes the channel node as well, so no channel is
            // left without requests.
            if (parentNode.getChildCount() == 1) {
                root.remove(parentNode);
            } else {
                parentNode.remove(selectedNode);
            }

            GlobalVariables.getInstance().isDirtyFlag = true;

            // 用删除后刷新的groupInfo更新通道控件状态
            if (currentDmaConfigInfo != null && parentNode != null) {
                // Group info is fetched again after the deletion, so the RequestCount that the
                // column rules read reflects one request fewer.
                DMAConfigGroupInfo refreshedGroupInfo = DMAConfigUtil.GetDMAGroupInfo(parentNode.getValue());
                updateColumnInfoControlState(currentDmaConfigInfo, refreshedGroupInfo);
            }
        } else if (selectedNode.getType() == NodeType.isChannelNode.ordinal()) {
            // A channel still showing "" never received a request, so removing it releases the
            // disabled add buttons.
            if (selectedNode.getValue().equals("")) {
                isEnableAddButton = true;
            }

            // Deleting a channel drops the stored configuration of all its requests in one call.
            if ("DMA".equals(ConfigPeriName) || "MEMTOMEM".equals(ConfigPeriName)) {
                DMAConfigUtil.DeleteDMAConfigInfoV2(selectedNode.getValue());
            } else {
                DMAConfigUtil.DeleteDMAConfigInfoV2ForPeri(ConfigPeriName, selectedNode.getValue());
            }

            root.remove(selectedNode);
            GlobalVariables.getInstance().isDirtyFlag = true;
        }

        // Add buttons come back only when the removed node was what had disabled them; deleting a
        // finished request leaves them as they were.
        if (isEnableAddButton) {
            btn_AddChannel.setEnabled(true);
            btn_AddRequest.setEnabled(true);
        }

    }

    /*********************************************************************/
    private void updateChannelByRequest(String request) {
        // Only the first channel node whose value is still "" receives the list; with an empty
        // list that node stays "" and the request listener later removes it. Both add buttons are
        // re-enabled in every case, because a request has now been chosen.
        List<String> requestList = new ArrayList<String>();
        requestList.add(request);
        List<String> allAvailableChannels = getAllAvailableChannels(requestList);

        if (root.getChildCount() >= 0) {
            for (Enumeration<?> e1 = root.children(); e1.hasMoreElements(); ) {
                ComboBoxTreeNode childNode = (ComboBoxTreeNode) e1.nextElement();
                if (childNode.getValue().equals("")) {
                    childNode.updateComboxItems(allAvailableChannels);
                    if (allAvailableChannels.size() > 0) {
                        // Example: CH0, CH1 and CH2 can serve the request and CH0 is already
                        // taken, so the list becomes CH1 and CH2 and CH1 is shown as the node's
                        // value.
                        childNode.setValue(allAvailableChannels.get(0)); // 仅无通道节点
                    }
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

    /**************************************************************/
    private void updateChannelByOtherChannelNode() {
        // Recomputes the channel choices of every channel node; the same rules as
        // getAllAvailableChannels apply, except that each node keeps its own current channel.
        if (root.getChildCount() <= 0)
            return;

        ignoreChannelActionEvents = true;

        // 收集所有通道节点的值
        List<String> channelList = new ArrayList<String>();
        // channelList collects every channel node's value, including "" for nodes that have no
        // channel yet.
        Enumeration<?> e = root.children();
        while (e.hasMoreElements()) {
            ComboBoxTreeNode childNode = (ComboBoxTreeNode) e.nextElement();
            if (childNode.getType() != NodeType.isChannelNode.ordinal()) continue;
            channelList.add(childNode.getValue());
        }

        // 更新每个通道节点
        String currentChannel = "";
        e = root.children();
        while (e.hasMoreElements()) {
            ComboBoxTreeNode childNode = (ComboBoxTreeNode) e.nextElement();
            if (childNode.getType() != NodeType.isChannelNode.ordinal()) continue;

            // The current value is captured first, because updateComboxItems below replaces the
            // node's item list.
            currentChannel = childNode.getValue();

            // 收集该通道下所有Request节点
            List<String> requestList = new ArrayList<String>();
            Enumeration<?> child = childNode.children();
            while (child.hasMoreElements()) {
                ComboBoxTreeNode rChildNode = (ComboBoxTreeNode) child.nextElement();
                if (rChildNode.getType() != NodeType.isRequestNode.ordinal()) continue;
                requestList.add(rChildNode.getValue());
            }

            // 获取该Request的所有可用通道
            List<String> allAvailableChannels = getAllChannels(requestList);

            // 排除已被其他通道使用的通道
            for (String UsedChannel : channelList) {
                // A node keeps its own channel; only channels held by other nodes are removed, one
                // occurrence per remove call.
                if (UsedChannel.equals(currentChannel)) continue;
                allAvailableChannels.remove(UsedChannel);
            }

            // 排除外设强占通道
            if (!"DMA".equals(ConfigPeriName)) {
                // Outside the DMA view, channels already stored under any other peripheral's name
                // are withheld too.
                for (Map.Entry<String, LinkedHashMap<String, DMAConfigGroupInfo>> entry : DMAInfoUtil.getInstance().getDMAConfigGroupInfo().entrySet()) {
                    if (entry.getKey().equals(ConfigPeriName)) continue;
                    for (String usedChannel : entry.getValue().keySet()) {
                        allAvailableChannels.remove(usedChannel);
                    }
                }
            }

            // 更新通道节点
            childNode.updateComboxItems(allAvailableChannels);
            // The value is set again after the items are replaced, so the node keeps showing its
            // current channel.
            childNode.setValue(currentChannel);
        }

    }

    /************************************************************************/
    private String getRequestUniqueName(ComboBoxTreeNode channelNode, String requestName) {
        // Example: with no matching request on the channel the result is ADC%1; with ADC%1
        // present, the longest matching unique name is ADC%1 and the result is ADC%11, then
        // ADC%111. Names differ by their count of trailing 1s, so the longest existing name
        // decides the next one.
        String uniqueName = requestName + "%1";
        String maxIndexUniqueName = "";

        Enumeration<?> child = channelNode.children();
        while (child.hasMoreElements()) {
            ComboBoxTreeNode requestNode = (ComboBoxTreeNode) child.nextElement();
            if (requestNode.getType() != NodeType.isRequestNode.ordinal()) continue;

            // Matching is by the whole request name, shown as the value and before the "%" of the
            // unique name, and the longest unique name among the matches is kept.
            if (requestNode.getValue().equals(requestName) && requestNode.getUniqueName().startsWith(requestName + "%")) {
                if (requestNode.getUniqueName().length() > maxIndexUniqueName.length()) {
                    maxIndexUniqueName = requestNode.getUniqueName();
                }
            }
        }

        if (!maxIndexUniqueName.equals("")) {
            uniqueName = maxIndexUniqueName + "1";
        }

        return uniqueName;
    }

    /************************************************************************/

    private List<String> getAllChannels(List<String> requestList) {
        // Only the first request in the list is looked up. For every peripheral whose config map
        // contains that request, the first part in the channel column contributes all its item
        // names; an empty list or unknown request gives an empty result.
        List<String> channelList = new ArrayList<String>();

        // Request只有一个，不进行遍历
        Iterator<String> iterator = requestList.iterator();
        if (iterator.hasNext()) {  // get first entry
            String dmaRequest = iterator.next();
            for (Map.Entry<String, Map<String, List<PeriConfigPart>>> entry : DMAConfigUtil.dmaAllInfo.getConfigInfoMap().entrySet()) {
                Map<String, List<PeriConfigPart>> PartsMap = entry.getValue();
                if (!PartsMap.containsKey(dmaRequest)) continue;

                List<PeriConfigPart> PartList = PartsMap.get(dmaRequest);
                for (int i = 0; i < PartList.size(); i++) {
                    PeriConfigPart partObj = PartList.get(i);
                    // Parts outside the channel column describe other settings, not channel
                    // choices.
                    if (partObj.getCol() != channelColumn) continue;
                    List<PeriConfigItem> IemList = partObj.getIemList();
                    for (int j = 0; j < IemList.size(); j++) {
                        String Channel = IemList.get(j).getName();
                        channelList.add(Channel);
                    }
                    // Only the first channel-column part of each peripheral is read.
                    break;
                }


            }

        }
        return channelList;
    }

    /**************************************************************************************/
    private List<String> getAllAvailableChannels(List<String> requestList) {
        // Starts from every channel that can serve the request, then drops channels shown by any
        // channel node and, outside the DMA view, channels stored under other peripherals.
        List<String> channelList = getAllChannels(requestList);

        if (root.getChildCount() <= 0) {
            return channelList;
        }

        List<String> usedChannelList = new ArrayList<String>();

        // 收集每个通道节点的值
        Enumeration<?> e = root.children();
        while (e.hasMoreElements()) {
            ComboBoxTreeNode childNode = (ComboBoxTreeNode) e.nextElement();
            if (childNode.getType() != NodeType.isChannelNode.ordinal()) continue;
            usedChannelList.add(childNode.getValue());
        }

        // 移除已被使用的通道
        for (String channelStr : usedChannelList) {
            // remove takes out one occurrence per call, and "" from an unassigned node matches
            // nothing in the list.
            if (channelList.contains(channelStr)) {
                channelList.remove(channelStr);
            }
        }

        // 外设 DMA配置不能强占别的外设配置过的DMA Channel
        if (!"DMA".equals(ConfigPeriName)) {
            // A peripheral view may not take a channel that another peripheral's stored
            // configuration already holds; the DMA view skips this check.
            for (Map.Entry<String, LinkedHashMap<String, DMAConfigGroupInfo>> entry : DMAInfoUtil.getInstance().getDMAConfigGroupInfo().entrySet()) {
                if (entry.getKey().equals(ConfigPeriName)) continue;

                for (String usedChannel : entry.getValue().keySet()) {
                    channelList.remove(usedChannel); // 删除外设已经占用的通道
                }
            }
        }

        return channelList;
    }

    /*********************************************************************************/

    private ComboBoxTreeNode getSelectedTreeNode() {
        // Returns null when nothing is selected in the tree; callers treat that as a no-op.
        ComboBoxTreeNode selectedNode = null;
        TreePath selectedPath = tree.getSelectionPath();

        if (selectedPath != null) {
            selectedNode = (ComboBoxTreeNode) selectedPath.getLastPathComponent();
        }
        return selectedNode;
    }

    /*********************************初始化各外设的Request***********************************/
    private void initPeriDMARequest() {
        // The DMA view collects requests of the DMA entry and of every configured peripheral;
        // MEMTOMEM offers only itself; any other view offers its own peripheral's requests.
        // Callers clear dmaRequestList first, because this only appends.
        if ("DMA".equals(ConfigPeriName)) {// DMA的外设Request信息
            AddPeriDMARequest("DMA");
            for (Map.Entry<String, Map<String, NodeStruct>> entry : GlobalVariables.getInstance().PeripheralConfigObjMap.entrySet()) {
                AddPeriDMARequest(entry.getKey());
            }
        } else if ("MEMTOMEM".equals(ConfigPeriName)) {
            dmaRequestList.add("MEMTOMEM");
        } else {
            AddPeriDMARequest(ConfigPeriName);
        }
    }

    /*****************************************************************************************/
    private void AddPeriDMARequest(String PeriNameStr)//初始化各个外设的DMA_Request
    {
        // Without mode event info, every request key in the peripheral's config map is offered,
        // unless the request condition map holds a condition for it and ConflictCheck rejects that
        // condition.
        if (DMAConfigUtil.dmaAllInfo.getPeriModeEventInfo().size() == 0)//无配置情况下
        {
            if (!DMAConfigUtil.dmaAllInfo.getConfigInfoMap().containsKey(PeriNameStr)) return;
            Map<String, List<PeriConfigPart>> DMAConfigInfoMap = DMAConfigUtil.dmaAllInfo.getConfigInfoMap().get(PeriNameStr);
            for (Map.Entry<String, List<PeriConfigPart>> entry : DMAConfigInfoMap.entrySet()) {
                String requestName = entry.getKey();
                if (DMAConfigUtil.dmaAllInfo.getRequestConditionMap().containsKey(requestName)) {
                    ConflictGroupInfo ConflictGroupObj = DMAConfigUtil.dmaAllInfo.getRequestConditionMap().get(requestName);//获取到配置该DMA Request的条件

                    // The condition is evaluated against the current configuration each time the
                    // list is rebuilt, so a request can appear or vanish as other settings change.
                    if (ConflictCheck.ConditionCheck(ConflictGroupObj)) {
                        dmaRequestList.add(requestName);
                    }
                } else {
                    dmaRequestList.add(requestName);
                }

            }

        } else {
            // With mode event info, each mode's event set is offered: the "" mode always, type 1
            // modes when some configured node's value equals the mode name, and type 0 modes when
            // the node map has the mode name as a key.
            if (!DMAConfigUtil.dmaAllInfo.getPeriModeEventInfo().containsKey(PeriNameStr)) return;
            Map<String, DMAEventStruct> ModeEventInfo = DMAConfigUtil.dmaAllInfo.getPeriModeEventInfo().get(PeriNameStr);
            Map<String, NodeStruct> NodeMap = GlobalVariables.getInstance().PeripheralConfigObjMap.get(PeriNameStr);

            for (Map.Entry<String, DMAEventStruct> entry : ModeEventInfo.entrySet()) {
                String ModeName = entry.getKey();
                // Events under the "" mode are added without checking any peripheral node.
                if (ModeName.equals(""))//非主功能
                {
                    dmaRequestList.addAll(entry.getValue().getEventSet());
                } else//主功能
                {
                    // A missing node map ends the whole method at the first named mode, so later
                    // modes, "" ones included, are not read.
                    if (NodeMap == null) return;
                    int Type = entry.getValue().getType();

                    if (Type == 1)//主功能
                    {
                        for (Map.Entry<String, NodeStruct> NodeMapEntry : NodeMap.entrySet()) {
                            NodeStruct NodeObj = NodeMapEntry.getValue();
                            String ItemName = NodeObj.getValue();
                            if (ModeName.equals(ItemName)) {
                                dmaRequestList.addAll(entry.getValue().getEventSet());
                                break;
                            }
                        }

                    } else if (Type == 0)//配置
                    {

                        if (NodeMap.containsKey(ModeName))
                        {
                            dmaRequestList.addAll(entry.getValue().getEventSet());
                        }
                    }
                }
            }
        }
    }


    /*********************************************************************************/
    private void updateTableAndConfigBySelectedNode(DefaultMutableTreeNode node) {
        // Channel nodes, unset placeholders and requests whose channel is still "" show nothing;
        // otherwise the request's unique name and its channel pick the stored config to display.
        ComboBoxTreeNode selectedNode = (ComboBoxTreeNode) node;

        if (selectedNode.getType() != NodeType.isRequestNode.ordinal()) // 判断是不是Request节点
            return;

        if (selectedNode.getValue().equals("Selected Request")) // 没有配置DMA通道---只有点击Delete按钮才能删除
            return;

        String DMARequestName = selectedNode.getUniqueName();
        ComboBoxTreeNode parentNode = (ComboBoxTreeNode) selectedNode.getParent();

        if (parentNode == null)
            return;

        if (parentNode.getValue().equals(""))
            return;
        String ChannelName = parentNode.getValue();

        DMARequestSelectedUpdateTable(DMARequestName, ChannelName);
    }

    /****************************************************************************************/
    public void DMARequestSelectedUpdateTable(String DMARequestName, String ChannelName) {
        // Rebuilds the whole settings view for one request: column labels and table options,
        // column enable states, then the Common, Core Assignment and request-group panels in that
        // vertical order.
        commonJPanel.setVisible(true);

        /*******************************************************************************/

        String requestName = DMARequestName;
        // The column labels are only updated when InitDMATableModel created them from ColumnInfos.
        if (configComponentMap.containsKey(dmaRequestColumn)) {
            JLabel label = (JLabel) configComponentMap.get(dmaRequestColumn);
            // The label shows the request without its suffix, for example ADC%11 as ADC; that
            // stripped name is also what the disable lists and part lookup below use.
            requestName = DMARequestName.split("%")[0]; // 去掉序号
            label.setText(requestName);
        }

        if (configComponentMap.containsKey(channelColumn)) {
            JLabel label = (JLabel) configComponentMap.get(channelColumn);
            label.setText(ChannelName);
        }

        /**************************************动态表格显示增加*******************************************/
        DMAConfigInfo dmaConfigInfo = DMAConfigUtil.GetDMAConfigInfoV2(ChannelName, DMARequestName);
        // Returns before the settings panels are touched when the request has no stored config or
        // no parts, so the previous panels stay on screen.
        if (dmaConfigInfo == null) return;
        List<PeriConfigPart> PartList = DMAConfigUtil.getControlListByRequestV2(requestName);
        if (PartList == null) return;

        // Recorded only after both lookups succeed, so column combo edits always go to a request
        // that has stored config.
        currentDmaConfigInfo = dmaConfigInfo;
        DMAConfigGroupInfo groupInfo = DMAConfigUtil.GetDMAGroupInfo(ChannelName);

        /**************************************Table控件动态显示调整*************************************/
        for (int i = 0; i < PartList.size(); i++) {
            PeriConfigPart partObj = PartList.get(i);
            // Only table parts of this request rebuild column combos; the request and channel
            // columns are labels and are skipped.
            if (partObj.getUILocation() != DMAConfigUtil.UILocation.isTable.ordinal()) continue;
            if (partObj.getCol() == dmaRequestColumn || partObj.getCol() == channelColumn) continue;
            mComboBox combox = (mComboBox) configComponentMap.get(partObj.getCol());//获取对应的通道组件对象
            // ========== 1. Remove all listeners to prevent interference ==========
            ItemListener[] existingListeners = combox.getItemListeners();
            // Listeners are detached while items are rebuilt, so removeAllItems and addItem do not
            // run updateChannelConfig with passing values; the same listeners are attached again
            // at the end.
            for (ItemListener listener : existingListeners) {
                combox.removeItemListener(listener);
            }

            // ========== 2. Collect options not disabled for this Request ==========
            List<PeriConfigItem> tableItemList = partObj.getIemList();
            List<String> tableOptions = new ArrayList<>();// TABLE控制框选项设置
            for (PeriConfigItem itemObj : tableItemList) {
                List<String> disableList = itemObj.getDisableList();
                // An option is hidden from this request when its disable list names the request; a
                // null list keeps the option.
                if (disableList == null || !disableList.contains(requestName)) {
                    tableOptions.add(itemObj.getName());
                }
            }

            // ========== 3. Determine current selection ==========
            String currentValue = dmaConfigInfo.getContorlValue(partObj.getName());
            // Example: a stored value that this request now disables falls back to the part
            // default, and that default is then written into the request's config below.
            if (currentValue == null || !tableOptions.contains(currentValue)) {
                currentValue = partObj.getValue();  // Fallback to default
            }

            // ========== 4. Update options (removeAllItems -> addItem) ==========
            combox.removeAllItems();
            for (String option : tableOptions) {
                combox.addItem(option);
            }

            // ========== 5. Update Bean data ==========
            dmaConfigInfo.setContorlValue(partObj.getName(), currentValue);

            // ========== 6. Update UI selection (uses setSelectedItem) ==========
            combox.setSelectedItem(currentValue);

            // ========== 7. Re-add listeners ==========
            for (ItemListener listener : existingListeners) {
                combox.addItemListener(listener);
            }

        }

        /*****************************************相关控件显示调整*************************************************/
        updateColumnInfoControlState(dmaConfigInfo, groupInfo);
        /*****************************************Common控件显示调整*************************************************/
        disposeCommonPanel();  // 处理垃圾
        // Old listeners are detached before panel_DMAReqSet is emptied, so controls that are being
        // dropped cannot write into the previous request or group.
        disposeRequestPanel();  // 处理垃圾
        panel_DMAReqSet.removeAll();
        // The layout is set again so the panels added next are placed by rows from 0 upward.
        panel_DMAReqSet.setLayout(new GridBagLayout());  // 重置为 GridBagLayout

        // 1. 初始化DMAConfig Common Settings (Y=0)
        InitDMACommonSettingPanel(groupInfo, dmaConfigInfo);

        // 2. Core Assignment
        addCoreAssignmentPanel(groupInfo);

        // 3. 初始化Request
        InitDMARequestSettingPanel(dmaConfigInfo,groupInfo);
    }

    /**
     * These two groups hold settings shared by every request on a channel, stored on the channel
     * group rather than on each request.
     */
    private boolean isChannelPublicRequestGroup(String groupName) {
        return DMA_REQUEST_SETTING_GROUP.equals(groupName)
                || DMAMUX_REQUEST_SETTING_GROUP.equals(groupName);
    }

    /**
     * Linked-list node settings belong to one request; addDMARequestGroupControl stores their
     * missing values on the request itself.
     */
    private boolean isRequestPrivateGroup(String groupName) {
        return LINKED_LIST_NODE_SETTING_GROUP.equals(groupName);
    }

    /**
     * For the two channel-wide groups, a value stored on the group wins, and a missing group value
     * falls back to the request's own value; all other groups read only the request.
     */
    private String getScopedControlValue(String groupName, DMAConfigGroupInfo groupInfo, DMAConfigInfo dmaConfigInfo, String controlName) {
        if (isChannelPublicRequestGroup(groupName) && groupInfo != null) {
            String groupValue = groupInfo.getContorlValue(controlName);
            if (groupValue != null) {
                return groupValue;
            }
        }
        return dmaConfigInfo.getContorlValue(controlName);
    }

    /**
     * Writes to exactly one place: the channel group for the two shared groups when a group
     * exists, otherwise the request.
     */
    private void setScopedControlValue(String groupName, DMAConfigGroupInfo groupInfo, DMAConfigInfo dmaConfigInfo, String controlName, String value) {
        if (isChannelPublicRequestGroup(groupName) && groupInfo != null) {
            groupInfo.setContorlValue(controlName, value);
        } else {
            dmaConfigInfo.setContorlValue(controlName, value);
        }
    }

    /*******************************初始化Table**************************************************************/
    private void InitDMATableModel()// 创建表功能
    {

        // Builds the column table once per view; DMARequestSelectedUpdateTable later refreshes its
        // labels and options per request.
        commonJPanel.setLayout(new GridBagLayout());

        GridBagLayout layout = new GridBagLayout();
        JPanel panel1 = new JPanel(layout);

        /*****************************************************************************************/
        panel1.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        panel1.setToolTipText("");

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        constraints.fill = GridBagConstraints.BOTH;

        commonJPanel.add(panel1, constraints);
        commonJPanel.setVisible(false);

        // Creating the scroll pane makes it panel1's new parent, so commonJPanel ends up showing
        // the scroll pane that wraps panel1.
        JScrollPane scrollConfig = new JScrollPane(panel1);
        commonJPanel.add(scrollConfig, constraints);
/***********************************Config***********************************/
        if (DMAConfigUtil.dmaAllInfo.getConfigInfoMap().size() == 0) return;
        // Without a ColumnInfos part list only the empty column panel is built, and
        // configComponentMap stays empty.
        if (!DMAConfigUtil.dmaAllInfo.getConfigInfoMap().containsKey("ColumnInfos")) return;
        if (!DMAConfigUtil.dmaAllInfo.getConfigInfoMap().get("ColumnInfos").containsKey("ColumnInfos")) return;

        List<PeriConfigPart> periConfigs = DMAConfigUtil.dmaAllInfo.getConfigInfoMap().get("ColumnInfos").get("ColumnInfos");
        for (int i = 0; i < periConfigs.size(); i++) {
            PeriConfigPart PeriConfigObj = periConfigs.get(i);
            // Only type 2 parts become columns; every other part in ColumnInfos is ignored here.
            if (PeriConfigObj.getType() != DMAConfigView.ControlStyle.isComBox.ordinal()) continue;
            JLabel label = new JLabel(PeriConfigObj.getName());
            // Passing the column index first places each column on its own grid row, with the
            // label in grid column 0 and the control in grid column 1, because addComponent uses
            // its first number as the row.
            addComponent(panel1, label, PeriConfigObj.getCol(), 0, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
            List<String> comboxItemList = new ArrayList<String>();
            if (PeriConfigObj.getName().equals("DMA Request") || PeriConfigObj.getName().equals("Channel"))//初始化各通道请求
            {
                JLabel label_C = new JLabel("NULL");
                addComponent(panel1, label_C, PeriConfigObj.getCol(), 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
                // Request and channel columns start as "NULL" labels until a request is displayed.
                configComponentMap.put(PeriConfigObj.getCol(), label_C);
            } else {
                /***********************正向寻址************************/
                List<PeriConfigItem> ItemList = PeriConfigObj.getIemList();
                /*********************************************************/
                for (int t = 0; t < ItemList.size(); t++) {
                    comboxItemList.add(ItemList.get(t).getName());
                }

                String[] Options = comboxItemList.toArray(new String[comboxItemList.size()]);
                mComboBox comboBox = new mComboBox(Options);
                // The first item is preselected before the listener is attached, so this
                // preselection writes nothing to any config.
                comboBox.setSelectedItem(comboxItemList.get(0));
                comboBox.setFont(new Font("Arial", Font.BOLD, 10));
                addComponent(panel1, comboBox, PeriConfigObj.getCol(), 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
                configComponentMap.put(PeriConfigObj.getCol(), comboBox);
                comboBox.addItemListener(new ItemListener() {
                    @Override
                    public void itemStateChanged(ItemEvent e) {
                        String selectedItem = comboBox.getSelectedItem().toString();
                        // Each column change is stored on both the channel group and the shown
                        // request, then all dependent states are recomputed.
                        updateChannelConfig(PeriConfigObj.getName(), selectedItem);
                        GlobalVariables.getInstance().isDirtyFlag = true;
                    }

                });

            }

        }
        panel1.updateUI();
        scrollConfig.revalidate();

    }

    /*************************************************************************/
    public void updateChannelConfig(String controlName, String value) {
        // Update Channel for currentDmaConfigInfo
        JLabel channelLabel = (JLabel) configComponentMap.get(channelColumn);
        // The channel comes from the label set by DMARequestSelectedUpdateTable, so column edits
        // always apply to the channel currently displayed.
        String channelName = channelLabel.getText();

        DMAConfigGroupInfo groupInfo = DMAConfigUtil.GetDMAGroupInfo(channelName);

        // A channel with no group info still gets the value on the current request below.
        if (groupInfo != null) {
            groupInfo.setContorlValue(controlName, value);
        }

        if (currentDmaConfigInfo != null) {
            currentDmaConfigInfo.setContorlValue(controlName, value);
            updateAllControlState(currentDmaConfigInfo);
            updateColumnInfoControlState(currentDmaConfigInfo, groupInfo);
        }

    }

    /****************************************************************************************/
    // Update Table disable state based on Request selection
    private void updateColumnInfoControlState(DMAConfigInfo dmaConfigInfo, DMAConfigGroupInfo groupInfo) {
        // Evaluates column rules against the request's control values plus RequestCount, then
        // applies control-level enabling and per-option disabling to each column combo.
        if (dmaConfigInfo == null) return;
        if (!DMAConfigUtil.dmaAllInfo.getConfigInfoMap().containsKey("ColumnInfos")) return;

        List<PeriConfigPart> periConfigs = DMAConfigUtil.dmaAllInfo.getConfigInfoMap().get("ColumnInfos").get("ColumnInfos");
        if (periConfigs == null) return;


        // A copy is taken so that adding RequestCount leaves the request's own control map
        // unchanged.
        Map<String, String> checkMap = new HashMap<>(dmaConfigInfo.getContorlInfoMap());
        // Example: two requests stored on the channel put RequestCount "2" into the map that the
        // column rules read.
        if (groupInfo != null) {
            // Expose the number of configured DMA requests on the selected channel.
            checkMap.put("RequestCount", String.valueOf(groupInfo.getDmaInfoMap().size()));
        }
        for (int i = 0; i < periConfigs.size(); i++) {
            PeriConfigPart partObj = periConfigs.get(i);
            if (partObj.getCol() == dmaRequestColumn || partObj.getCol() == channelColumn) continue;
            Component component = configComponentMap.get(partObj.getCol());
            if (component == null) continue;
            // Component enabled state determined by control-level ConflictInfo.
            ControlStateInfo controlState = DMAConflictExecute.getDMAControlState("", partObj.getName(), "", checkMap);

            // The control-level rule uses an empty option name, while the loop below asks again
            // for each option by name.
            component.setEnabled(controlState.isEnable());
            if (component instanceof mComboBox) {
                mComboBox comboBox = (mComboBox) component;
                // Enable/disable items based on their own ConflictInfo and current context
                ComboBoxModel<String> model = comboBox.getModel();
                for (int j = 0; j < model.getSize(); j++) {
                    String option = model.getElementAt(j);
                    ControlStateInfo itemState = DMAConflictExecute.getDMAControlState("", partObj.getName(), option, checkMap);
                    if (!itemState.isEnable()) {
                        // When the selected option becomes disabled, the selection moves to the
                        // index that the combo reports as valid.
                        comboBox.disableItem(option);
                        if (comboBox.getSelectedItem() != null && comboBox.getSelectedItem().equals(option))
                            comboBox.setSelectedIndex(comboBox.getValidIndex());
                    } else {
                        comboBox.removeItem(option);
                    }
                }
                // Drop-down height follows the number of options that the combo still reports as
                // valid.
                comboBox.setMaximumRowCount(comboBox.getValidIndexCount());
            }
        }
    }

    /****************************************************************************************/
    private void InitDMACommonSettingPanel(DMAConfigGroupInfo groupInfo, DMAConfigInfo refConfigInfo) {
        // Old Common listeners are dropped first; with no group, no request config or no Common
        // parts nothing is added.
        disposeCommonPanel();  // 处理垃圾
        if (groupInfo == null || refConfigInfo == null) return;
        List<PeriConfigPart> commonParts = DMAConfigUtil.dmaAllInfo.getRequsteInfoMap().get(DMA_COMMON_SETTING_GROUP);
        if (commonParts == null || commonParts.size() == 0) return;

        addDMACommonGroupControl(groupInfo, refConfigInfo, commonParts);
    }

    /****************************************************************************************/
    private void addDMACommonGroupControl(DMAConfigGroupInfo groupInfo, DMAConfigInfo refConfigInfo, List<PeriConfigPart> parts) {
        // Values come from the channel group, else from the request's config, else the part
        // default, and are written to the channel group and so to each of its requests. Each
        // control is placed at its part's row and column inside a titled panel.
        JPanel panel = new JPanel(new GridBagLayout());

/**************************************************************************************/
        panel.setBorder(new TitledBorder(null, DMA_COMMON_SETTING_GROUP, TitledBorder.LEADING, TitledBorder.TOP, null, null));
        panel.setToolTipText("");

        for (int i = 0; i < parts.size(); i++) {
            PeriConfigPart periConfigPart = parts.get(i);
            int Type = periConfigPart.getType();
            String value = periConfigPart.getValue();
            String Name = periConfigPart.getName();
            // Keep the current selection when rebuilding/updating the Common panel; the channel
            // group holds it, while a request added to the channel later does not yet
            if (groupInfo.getContorlValue(Name) != null) {
                value = groupInfo.getContorlValue(Name);
            } else if (refConfigInfo.getContorlValue(Name) != null) {
                value = refConfigInfo.getContorlValue(Name);
            }
            groupInfo.setContorlValue(Name, value);

            Component component = null;
            // The control kind is chosen by ControlStyle ordinal; a type matching none of them
            // produces no component and is skipped.
            if (Type == DMAConfigView.ControlStyle.isLable.ordinal())
            {
                // Labels get a leading space, so a value X is shown as " X".
                value = " " + value; // Specially handle case where labels lack margins
                component = new JLabel(value);
            }
            else if (Type == DMAConfigView.ControlStyle.isCheckBox.ordinal())
            {
                component = new JCheckBox("");
                InitCommonCheckBoxControl(component, periConfigPart, groupInfo, refConfigInfo);
            }
            else if (Type == DMAConfigView.ControlStyle.isComBox.ordinal()) {
                List<PeriConfigItem> PeriConfigItemList = periConfigPart.getIemList();
                List<String> ItemList = new ArrayList<String>();
                for (int k = 0; k < PeriConfigItemList.size(); k++) {
                    ItemList.add(PeriConfigItemList.get(k).getName());
                }

                String[] Options = ItemList.toArray(new String[ItemList.size()]);
                component = new mComboBox(Options);
                InitCommonComBoxControl(component, periConfigPart, groupInfo, refConfigInfo);
            }
            else if (Type == DMAConfigView.ControlStyle.isEdit.ordinal())
            {
                component = new JTextField();
                InitCommonEditControl(component, periConfigPart, groupInfo, refConfigInfo);
            }

            if (component != null) {
                // Stored by control name so disposeCommonPanel can detach listeners before the
                // next rebuild.
                commonComponentMap.put(Name, component);  // Store mapping for later updates
                component.setFont(new Font("Arial", Font.BOLD, 11));
                addComponent(panel, component, periConfigPart.getRow(), periConfigPart.getCol(), 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
            }
        }

        // Update panel layout so updated controls are rendered
        panel.revalidate();

        // Ensure panel does not expand unnecessarily after update
        GridBagConstraints constraints = new GridBagConstraints();
        // Placed at row 0 of the settings area; Core Assignment and the request groups use the
        // current component count as their row, so they land below.
        constraints.gridx = 0;
        constraints.gridy = 0;  // Common is always at first position
        constraints.weightx = 1.0;
        constraints.weighty = 0.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.insets = new Insets(0, 0, 0, 0);

        panel_DMAReqSet.add(panel, constraints);
    }

    /*******************************************************************/
    public void InitCommonCheckBoxControl(Component component, PeriConfigPart periConfigPart, DMAConfigGroupInfo groupInfo, DMAConfigInfo refConfigInfo) {
        // Only the exact string "True" checks the box; the listener stores "True" or "False" on
        // the channel group and marks the project dirty.
        String Name = periConfigPart.getName();
        // 确认默认参数
        JCheckBox checkBox = (JCheckBox) component;
        String value = "";
        if (refConfigInfo.getContorlValue(Name) != null) {
            value = refConfigInfo.getContorlValue(Name);
        } else {
            value = periConfigPart.getValue();
            groupInfo.setContorlValue(Name, value);
        }

        if ("True".equals(value)) {
            checkBox.setSelected(true);
        } else {
            checkBox.setSelected(false);
        }

        checkBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (checkBox.isSelected()) {
                    groupInfo.setContorlValue(Name, "True");
                } else {
                    groupInfo.setContorlValue(Name, "False");
                }
                GlobalVariables.getInstance().isDirtyFlag = true;
            }
        });

    }

    /*******************************************************************/
    public void InitCommonComBoxControl(Component component, PeriConfigPart periConfigPart, DMAConfigGroupInfo groupInfo, DMAConfigInfo refConfigInfo) {
        // 确认默认参数
        mComboBox comboBox = (mComboBox) component;
        // When the request has no value, the part default is selected; whatever the combo box
        // ends up selecting is then written to the channel group, so group and screen match.
        String Name = periConfigPart.getName();

        String value = periConfigPart.getValue();
        if (refConfigInfo.getContorlValue(Name) != null) {
            value = refConfigInfo.getContorlValue(Name);
        }
        comboBox.setSelectedItem(value);

        String selectedItem = comboBox.getSelectedItem().toString();
        groupInfo.setContorlValue(Name, selectedItem);

        comboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                String selectedItem = comboBox.getSelectedItem().toString();
                groupInfo.setContorlValue(Name, selectedItem);
                GlobalVariables.getInstance().isDirtyFlag = true;
            }
        });
    }

    /*******************************************************************/
    public void InitCommonEditControl(Component component, PeriConfigPart periConfigPart, DMAConfigGroupInfo groupInfo, DMAConfigInfo refConfigInfo) {
        // The text is validated both on Enter and on focus loss; valid text is stored on the
        // channel group and invalid text is rejected with a message.
        String Name = periConfigPart.getName();
        JTextField txtfield = (JTextField) component;

        String value = "";
        if (refConfigInfo.getContorlValue(Name) != null) {
            value = refConfigInfo.getContorlValue(Name);
        } else {
            value = periConfigPart.getValue();
            groupInfo.setContorlValue(Name, value);
        }

        txtfield.setText(value);

        // 监听事件（为什么不用文档事件检测？----文档事件只检测本身有没有发生改变，不检测值是不是符合规定）
        txtfield.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String text = txtfield.getText();
                // The part definition is looked up by name in the request info map, and
                // checkEditValid tests the text against it.
                PeriConfigPart partObj = DMAConfigUtil.getControlObj("", Name, DMAConfigUtil.dmaAllInfo.getRequsteInfoMap());
                // 控制值的范围判断
                if (!DMAConfigUtil.checkEditValid(text, partObj)) {
                    String messageInfo = "The input value for control " + Name + " is invalid. " + partObj.getValueValidTips();
                    Frame frame = new Frame();
                    frame.setAlwaysOnTop(true);
                    Object[] options = {"OK"};
                    JOptionPane.showOptionDialog(frame, messageInfo, "Message", JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[0]);
                    frame.dispose();
                    // Invalid text is replaced by the request's stored value or, failing that, the
                    // default; nothing is stored.
                    String curVal = refConfigInfo.getContorlValue(Name);
                    txtfield.setText(curVal != null ? curVal : periConfigPart.getValue());
                    return;
                }


                // Valid text is stored on the channel group only; the request's own copy is not
                // updated here.
                groupInfo.setContorlValue(Name, text);
                GlobalVariables.getInstance().isDirtyFlag = true;
            }
        });

        // Same check as the Enter handler, so leaving the field also validates; text already
        // committed with Enter is checked again when focus leaves.
        txtfield.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {


            }

            @Override
            public void focusLost(FocusEvent e) {

                String text = txtfield.getText();
                PeriConfigPart partObj = DMAConfigUtil.getControlObj("", Name, DMAConfigUtil.dmaAllInfo.getRequsteInfoMap());
                // 控制值的范围判断
                if (!DMAConfigUtil.checkEditValid(text, partObj)) {
                    String messageInfo = "The input value for control " + Name + " is invalid. " + partObj.getValueValidTips();
                    Frame frame = new Frame();
                    frame.setAlwaysOnTop(true);
                    Object[] options = {"OK"};
                    JOptionPane.showOptionDialog(frame, messageInfo, "Message", JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[0]);
                    frame.dispose();
                    String curVal = refConfigInfo.getContorlValue(Name);
                    txtfield.setText(curVal != null ? curVal : periConfigPart.getValue());
                    return;
                }

                groupInfo.setContorlValue(Name, text);
                GlobalVariables.getInstance().isDirtyFlag = true;
            }
        });

    }

    /****************************************************************************************/
    public void disposeCommonPanel() {// 可能会有残留的事件
        // Detaches listeners from the previous Common controls so that, once dropped, they cannot
        // write into the old group; combo boxes also get their own dispose. The map is emptied
        // afterwards.
        if (commonComponentMap != null) {
            for (Map.Entry<String, Component> entry : commonComponentMap.entrySet()) {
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
            commonComponentMap.clear();
        }
    }

    /************************************************Request部分*******************************************/
    private void InitDMARequestSettingPanel(DMAConfigInfo dmaConfigInfo, DMAConfigGroupInfo groupInfo) {
        // Adds one titled, scrollable panel per request info group other than Common, stacked
        // below the panels already present, then applies all control rules.
        requestComponentMap.clear();  // 清空之前的映射
        if (dmaConfigInfo == null) return;

        GridBagConstraints constraints = new GridBagConstraints();
        // The first group row equals the number of panels already added, for example 2 when Common
        // and Core Assignment exist, so groups stack below them.
        int row = panel_DMAReqSet.getComponentCount();  // panel_DMAReqSet is GridBagLayout

        for (Map.Entry<String, List<PeriConfigPart>> entry : DMAConfigUtil.dmaAllInfo.getRequsteInfoMap().entrySet()) {
            String groupName = entry.getKey();
            List<PeriConfigPart> parts = entry.getValue();
            // Common was built by InitDMACommonSettingPanel, so it is skipped here to avoid a
            // second copy.
            if (groupName.equals(DMA_COMMON_SETTING_GROUP)) {
                continue;  // Common已经单独处理，这里跳过
            }

            // 每个Group创建一个 JPanel 和 JScrollPane
            GridBagLayout layout = new GridBagLayout();
            JPanel panel = new JPanel(layout);

            panel.setBorder(new TitledBorder(null, groupName, TitledBorder.LEADING, TitledBorder.TOP, null, null));
            panel.setToolTipText("");
            // 创建可滚动的视图
            JScrollPane scrollConfig = new JScrollPane(panel);
            // Every group gets weighty 1.0, so extra height is shared equally among the group
            // panels.
            scrollConfig.setBorder(null);  // 避免额外的边框

            constraints.gridx = 0;  // 每个group占据0列（垂直排列）
            constraints.gridy = row++;  // 从已有组件之后开始，依次排列
            constraints.weightx = 1.0;
            constraints.weighty = 1.0;
            constraints.fill = GridBagConstraints.BOTH;
            constraints.anchor = GridBagConstraints.NORTH;
            constraints.insets = new Insets(0, 0, 0, 0);

            // 添加到 panel_DMAReqSet
            panel_DMAReqSet.add(scrollConfig, constraints);

            // Controls are filled after the scroll pane is in place, then both are revalidated so
            // the new controls are laid out.
            addDMARequestGroupControl(panel, dmaConfigInfo, groupInfo, groupName, parts);
            panel.revalidate();
            scrollConfig.revalidate();

        }

        // Runs only after all groups exist, because a rule may hide, disable or force controls in
        // any group.
        updateAllControlState(dmaConfigInfo); // 更新控件状态

        // Add adaptive size after DMA Request Setting elements are added
        if (adaptiveMode) {
            // Resizes the settings area for the current window size; this may also replace the
            // fonts chosen while the groups were built.
            adjustDMARequestSettingPanelSize();
        }

        // 确保panel_DMAReqSet本身会更新
        panel_DMAReqSet.revalidate();
        panel_DMAReqSet.repaint();
    }

    /*****************************************************************************************************/
    private void addDMARequestGroupControl(JPanel panel, DMAConfigInfo dmaConfigInfo, DMAConfigGroupInfo groupInfo, String groupName, List<PeriConfigPart> parts) {

        // The suffix is stripped, so ADC%11 is checked as ADC against override parts and disable
        // lists; a null request stays null.
        String baseDMARequest = dmaConfigInfo.getDMARequest()==null?null:dmaConfigInfo.getDMARequest().split("%")[0];
        for (int i = 0; i < parts.size(); i++) {
            PeriConfigPart periConfigPart = parts.get(i);
            int Type = periConfigPart.getType();
            String value = periConfigPart.getValue();
            String Name = periConfigPart.getName();
            boolean isPrivateGroup = isRequestPrivateGroup(groupName);

            // 类型寄存器寻址,去寻找该配置中是否有针对Request的配置列表
            PeriConfigPart specConfigPartObj = DMAConfigUtil.getSpecialControl(baseDMARequest, Name, DMAConfigUtil.dmaAllInfo.getConfigInfoMap());
            // An override part for this request, when found, replaces the default value and limits
            // the combo to its own item names.
            if (specConfigPartObj != null) {
                value = specConfigPartObj.getValue();
            }

            // Keep the current selection when rebuilding/updating Request panels
            String scopedValue = getScopedControlValue(groupName, groupInfo, dmaConfigInfo, Name);
            // A stored value wins over any default; a missing value is saved at once, so every
            // shown control already has a saved value.
            if (scopedValue != null) {
                value = scopedValue;
            } else if (isPrivateGroup) {
                // For the Linked-list group a missing value is written straight to the request's
                // own config.
                dmaConfigInfo.setContorlValue(Name, value);
            } else {
                setScopedControlValue(groupName, groupInfo, dmaConfigInfo, Name, value);
            }

            Component component = null;
            if (Type == DMAConfigView.ControlStyle.isLable.ordinal())
            {
                value = " " + value; // Specially handle case where labels lack margins
                component = new JLabel(value);
            }
            else if (Type == DMAConfigView.ControlStyle.isCheckBox.ordinal())
            {
                component = new JCheckBox("");
                InitCheckBoxControl(component, periConfigPart, dmaConfigInfo, groupName, groupInfo);
            }
            else if (Type == DMAConfigView.ControlStyle.isComBox.ordinal()) {
                List<PeriConfigItem> PeriConfigItemList = periConfigPart.getIemList();
                List<String> ItemList = new ArrayList<String>();
                for (int k = 0; k < PeriConfigItemList.size(); k++) {
                    if (specConfigPartObj != null) {
                        // ComboBox需要展示的枚举条目必须包含在Action配置中
                        List<PeriConfigItem> spItemList = specConfigPartObj.getIemList();
                        boolean sign = false;
                        for (PeriConfigItem spItemObj : spItemList) {
                            if (spItemObj.getName().equals(PeriConfigItemList.get(k).getName())) {
                                sign = true;  // 找到匹配值
                                break;
                            }
                        }
                        // With an override present, options not listed by the override are left
                        // out.
                        if (!sign) continue;
                    }

                    List<String> DisableList = PeriConfigItemList.get(k).getDisableList();
                    // Options whose disable list names this request are left out of the combo.
                    if (!DisableList.contains(baseDMARequest)) {
                        ItemList.add(PeriConfigItemList.get(k).getName());
                    }
                }

                String[] Options = ItemList.toArray(new String[ItemList.size()]);
                component = new mComboBox(Options);
                InitComBoxControl(component, periConfigPart, dmaConfigInfo, groupName, groupInfo);
            } else if (Type == DMAConfigView.ControlStyle.isEdit.ordinal())
            {
                component = new JTextField();
                InitEditControl(component, periConfigPart, dmaConfigInfo, groupName, groupInfo);
            }

            if (component != null) {
                requestComponentMap.put(Name, component);  // 存储映射关系

                int FontSize = 11;
                // Groups with more than 12 parts use size 9 instead of 11;
                // adjustFontSizeBasedOnWindowSize may later set another size.
                if (parts.size() > 12) {
                    FontSize = 9;
                }

                // 控件较多时使用较小字体
                component.setFont(new Font("Arial", Font.BOLD, FontSize));
                addComponent(panel, component, periConfigPart.getRow(), periConfigPart.getCol(), 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
            }
        }
    }

    /*******************************************************************/
    public void InitCheckBoxControl(Component component, PeriConfigPart periConfigPart, DMAConfigInfo dmaConfigInfo, String groupName, DMAConfigGroupInfo groupInfo) {
        // Values other than "True" or "False" leave the box unchecked and the stored value
        // unchanged. Each toggle stores the value in its scope and recomputes every request
        // control state.
        String Name = periConfigPart.getName();
        // 确认默认参数
        JCheckBox checkBox = (JCheckBox) component;
        String value = "";
        String scopedValue = getScopedControlValue(groupName, groupInfo, dmaConfigInfo, Name);
        if (scopedValue != null) {
            value = scopedValue;
        } else {
            value = periConfigPart.getValue();
            setScopedControlValue(groupName, groupInfo, dmaConfigInfo, Name, value);
        }

        if ("True".equals(value)) {
            checkBox.setSelected(true);
            setScopedControlValue(groupName, groupInfo, dmaConfigInfo, Name, "True");
        } else if ("False".equals(value)) {
            checkBox.setSelected(false);
            setScopedControlValue(groupName, groupInfo, dmaConfigInfo, Name, "False");
        }

        checkBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (checkBox.isSelected()) {
                    setScopedControlValue(groupName, groupInfo, dmaConfigInfo, Name, "True");
                } else {
                    setScopedControlValue(groupName, groupInfo, dmaConfigInfo, Name, "False");
                }
                GlobalVariables.getInstance().isDirtyFlag = true;
                updateAllControlState(dmaConfigInfo);
            }
        });
    }

    /*******************************************************************/
    public void InitComBoxControl(Component component, PeriConfigPart periConfigPart, DMAConfigInfo dmaConfigInfo, String groupName, DMAConfigGroupInfo groupInfo) {
        // 确认默认参数
        mComboBox comboBox = (mComboBox) component;
        // The stored value, or the default when none exists, is selected, and the combo's actual
        // selection is written back so storage matches the screen; each later change is stored and
        // recomputes all request control states.
        String Name = periConfigPart.getName();

        String value = "";
        String scopedValue = getScopedControlValue(groupName, groupInfo, dmaConfigInfo, Name);
        if (scopedValue != null) {
            value = scopedValue;
        } else {
            value = periConfigPart.getValue();
            setScopedControlValue(groupName, groupInfo, dmaConfigInfo, Name, value);
        }

        comboBox.setSelectedItem(value);

        String selectedItem = comboBox.getSelectedItem().toString();
        // Writing back the real selection matters when the stored value is not among the offered
        // options.
        setScopedControlValue(groupName, groupInfo, dmaConfigInfo, Name, selectedItem);

        comboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                String selectedItem = comboBox.getSelectedItem().toString();
                setScopedControlValue(groupName, groupInfo, dmaConfigInfo, Name, selectedItem);
                GlobalVariables.getInstance().isDirtyFlag = true;
                updateAllControlState(dmaConfigInfo);
            }
        });
    }

    /*******************************************************************/

    public void InitEditControl(Component component, PeriConfigPart periConfigPart, DMAConfigInfo dmaConfigInfo, String groupName, DMAConfigGroupInfo groupInfo) {
        // EDIT显示数据
        String Name = periConfigPart.getName();
        // Shows the scoped value and stores it; later edits are validated on Enter and on focus
        // loss, and valid text is stored in its scope before all control states are recomputed.
        JTextField txtfield = (JTextField) component;

        String value = "";
        String scopedValue = getScopedControlValue(groupName, groupInfo, dmaConfigInfo, Name);
        if (scopedValue != null) {
            value = scopedValue;
        } else {
            value = periConfigPart.getValue();
            setScopedControlValue(groupName, groupInfo, dmaConfigInfo, Name, value);
        }

        txtfield.setText(value);
        setScopedControlValue(groupName, groupInfo, dmaConfigInfo, Name, value);
        // 监听事件（为什么不用文档事件检测？----文档事件只检测本身有没有发生改变，不检测值是不是符合规定）
        txtfield.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String text = txtfield.getText();
                PeriConfigPart partObj = DMAConfigUtil.getControlObj("", Name, DMAConfigUtil.dmaAllInfo.getRequsteInfoMap());
                // 控制值的范围判断
                if (!DMAConfigUtil.checkEditValid(text, partObj)) {
                    String messageInfo = "The input value for control " + Name + " is invalid. " + partObj.getValueValidTips();
                    Frame frame = new Frame();
                    frame.setAlwaysOnTop(true);
                    Object[] options = {"OK"};
                    JOptionPane.showOptionDialog(frame, messageInfo, "Message", JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[0]);
                    frame.dispose();
                    // On invalid input the field returns to the value already stored in the
                    // control's scope, and nothing new is stored.
                    txtfield.setText(getScopedControlValue(groupName, groupInfo, dmaConfigInfo, Name));
                    return;
                }

                setScopedControlValue(groupName, groupInfo, dmaConfigInfo, Name, text);
                GlobalVariables.getInstance().isDirtyFlag = true;
                updateAllControlState(dmaConfigInfo);
            }
        });

        txtfield.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {


            }

            @Override
            public void focusLost(FocusEvent e) {

                String text = txtfield.getText();
                PeriConfigPart partObj = DMAConfigUtil.getControlObj("", Name, DMAConfigUtil.dmaAllInfo.getRequsteInfoMap());
                // 控制值的范围判断
                if (!DMAConfigUtil.checkEditValid(text, partObj)) {
                    String messageInfo = "The input value for control " + Name + " is invalid. " + partObj.getValueValidTips();
                    Frame frame = new Frame();
                    frame.setAlwaysOnTop(true);
                    Object[] options = {"OK"};
                    JOptionPane.showOptionDialog(frame, messageInfo, "Message", JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[0]);
                    frame.dispose();
                    txtfield.setText(getScopedControlValue(groupName, groupInfo, dmaConfigInfo, Name));
                    return;
                }


                setScopedControlValue(groupName, groupInfo, dmaConfigInfo, Name, text);
                GlobalVariables.getInstance().isDirtyFlag = true;
                updateAllControlState(dmaConfigInfo);
            }


        });

    }

    /*************************************************************************************/
    private static void addComponent(Container container, Component component, int row, int col, int gridwidth,
                                     int gridheight, int anchor, int fill) {
        // The first grid argument becomes the constraint's gridy and the second its gridx, so
        // callers pass row then column; weights are 1.0 both ways with no padding.
        GridBagConstraints gbc = new GridBagConstraints(col, row, gridwidth, gridheight, 1.0, 1.0, anchor, fill,
                insets, 0, 0);
        container.add(component, gbc);
    }

    /**************************************核的状态*************************************************/

    private void addCoreAssignmentPanel(DMAConfigGroupInfo groupInfo) {
        // Shown only when the selected MCU reports more than one core and a core map lists cores;
        // the direct core map is tried first, then the subgroup map.
        if (groupInfo == null) return;

        // 获取核信息
        MCUSeletorInfo mcuSeletorInfo = GlobalSelectInfo.getInstance().getMcuSeletorInfo();
        if (mcuSeletorInfo == null || mcuSeletorInfo.getCoreNum() <= 1) return;

        LinkedHashMap<String, CoreInfo> coreInfoMap = mcuSeletorInfo.getCoreInfoMap();
        if (coreInfoMap == null || coreInfoMap.size() == 0) {
            coreInfoMap = mcuSeletorInfo.getMCUSubGroupCoreInfoMap();
        }

        if (coreInfoMap == null || coreInfoMap.size() == 0) return;

        List<String> coreIdList = new ArrayList<String>();
        for (CoreInfo coreInfoObj : coreInfoMap.values()) {
            coreIdList.add(coreInfoObj.getCoreID());
        }

        if (coreIdList.size() == 0) return;

        JPanel corePanel = new JPanel(new GridBagLayout());
        corePanel.setBorder(new TitledBorder(null, "Core Assignment", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        corePanel.setToolTipText("");

        JLabel label = new JLabel(" Core");
        label.setFont(new Font("Arial", Font.BOLD, 11));
        addComponent(corePanel, label, 0, 0, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);

        mComboBox comboBox = new mComboBox(coreIdList.toArray(new String[coreIdList.size()]));

        String currentCoreId = groupInfo.getCoreId();
        // A stored core missing from the list is replaced by the first core and saved, so the
        // channel group always holds a listed core.
        if (currentCoreId != null && coreIdList.contains(currentCoreId)) {
            comboBox.setSelectedItem(currentCoreId);
        } else {
            comboBox.setSelectedItem(coreIdList.get(0));
            groupInfo.setCoreId(coreIdList.get(0));
        }

        comboBox.setFont(new Font("Arial", Font.BOLD, 11));
        // Each later pick stores the chosen core on the channel group and marks the project dirty.
        comboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                String selectedItem = comboBox.getSelectedItem().toString();
                groupInfo.setCoreId(selectedItem);
                GlobalVariables.getInstance().isDirtyFlag = true;
            }
        });

        addComponent(corePanel, comboBox, 0, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);

        // 创建包装面板以保持样式一致
        JScrollPane scrollConfig = new JScrollPane(corePanel);
        scrollConfig.setBorder(null);

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        // The row equals the number of panels already present, so Core Assignment sits right below
        // Common.
        constraints.gridy = panel_DMAReqSet.getComponentCount();
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.insets = new Insets(0, 0, 0, 0);

        panel_DMAReqSet.add(scrollConfig, constraints);
    }

    /**************************************核的状态*************************************************/

    /****************************DMA状态改变******************************************/
    private void updateAllControlState(DMAConfigInfo dmaConfigInfo) {
        // 获取当前 Channel 的 DMAConfigGroupInfo，用于 Common 和 Request 级别的状态更新
        DMAConfigGroupInfo groupInfo = null;
        // The channel group is looked up from the channel label so forced values in shared groups
        // can be stored on it.
        Component channelComponent = configComponentMap.get(channelColumn);
        if (channelComponent instanceof JLabel) {
            String channelName = ((JLabel) channelComponent).getText();
            groupInfo = DMAConfigUtil.GetDMAGroupInfo(channelName);
        }

        // Request间更新控制状态
        for (Map.Entry<String, List<PeriConfigPart>> entry : DMAConfigUtil.dmaAllInfo.getRequsteInfoMap().entrySet()) {
            String groupName = entry.getKey();
            List<PeriConfigPart> parts = entry.getValue();

            for (int i = 0; i < parts.size(); i++) {
                PeriConfigPart periConfigPart = parts.get(i);
                String controlName = periConfigPart.getName();
                int controlType = periConfigPart.getType();
                // Rules read only the request's own control map; values kept on the channel group
                // are not part of it.
                ControlStateInfo controlState = DMAConflictExecute.getDMAControlState(groupName, controlName, "", dmaConfigInfo.getContorlInfoMap());

                // 更新控件状态
                updateDMARequestControl(controlName, "", controlState, controlType, dmaConfigInfo, periConfigPart, groupName, groupInfo);

                // Combo options are evaluated one by one after the control-level rule, so single
                // options can be disabled or hidden while the control stays usable.
                Component component = requestComponentMap.get(controlName);// 更新控件
                if (component != null && controlType == DMAConfigView.ControlStyle.isComBox.ordinal()) {
                    mComboBox comboBox = (mComboBox) component;
                    ComboBoxModel<String> model = comboBox.getModel();
                    for (int j = 0; j < model.getSize(); j++) { // 逐项更新选项状态
                        String option = model.getElementAt(j);
                        controlState = DMAConflictExecute.getDMAControlState(groupName, controlName, option, dmaConfigInfo.getContorlInfoMap());
                        updateDMARequestControl(controlName, option, controlState, controlType, dmaConfigInfo, periConfigPart, groupName, groupInfo);
                    }
                }
            }
        }
    }

    /*********************************************************************************/
    private void updateDMARequestControl(String controlName, String itemName, ControlStateInfo controlState, int controlType, DMAConfigInfo dmaConfigInfo, PeriConfigPart periConfigPart, String groupName, DMAConfigGroupInfo groupInfo) {
        // An empty itemName means a control-level state (enable, visibility and any forced or
        // default value); any other name means a state for that one option of a combo.
        Component component = requestComponentMap.get(controlName);
        if (component == null) return;

        boolean enable = controlState.isEnable();
        boolean visble = controlState.isVisible();

        if (itemName.equals(""))//控件级状态
        {
            component.setEnabled(enable);
            component.setVisible(visble);

            // Bit 2 of the state marks a forced value, for example state 4 gives (4>>2)&1 = 1 and
            // state 3 gives 0; the rule's value is then applied and stored in its scope.
            if (((controlState.getState() >> 2) & 1) != 0) {
                String value = controlState.getValue();
                if (controlType == DMAConfigView.ControlStyle.isCheckBox.ordinal()) {
                    JCheckBox checkBox = (JCheckBox) component;
                    // Checkbox values compare case-insensitively; a change fires the checkbox
                    // listener from InitCheckBoxControl, which stores the value and runs
                    // updateAllControlState again.
                    if (value.toUpperCase().equals("TRUE")) {
                        checkBox.setSelected(true);
                    } else {
                        checkBox.setSelected(false);
                    }

                } else if (controlType == DMAConfigView.ControlStyle.isComBox.ordinal()) {
                    mComboBox comboBox = (mComboBox) component;
                    // The method returns when the combo already shows the forced value, which also
                    // skips the rest of this call.
                    if (comboBox.getSelectedItem().equals(value))
                        return;

                    comboBox.setSelectedItem(value);
                    setScopedControlValue(groupName, groupInfo, dmaConfigInfo, controlName, value);
                } else if (controlType == DMAConfigView.ControlStyle.isEdit.ordinal()) {
                    JTextField txtfield = (JTextField) component;
                    if (txtfield.getText().equals(value))
                        return;

                    txtfield.setText(value);
                    setScopedControlValue(groupName, groupInfo, dmaConfigInfo, controlName, value);
                }
            } else if (!enable) {
                // A disabled control without a forced value falls back to the part's default, for
                // combo boxes and text fields; checkboxes keep their state.
                String defaultValue = periConfigPart.getDefaultValue();
                if (controlType == DMAConfigView.ControlStyle.isComBox.ordinal()) {
                    mComboBox comboBox = (mComboBox) component;
                    if (comboBox.getSelectedItem().equals(defaultValue))
                        return;

                    comboBox.setSelectedItem(defaultValue);
                    setScopedControlValue(groupName, groupInfo, dmaConfigInfo, controlName, defaultValue);
                }

                if (controlType == DMAConfigView.ControlStyle.isEdit.ordinal()) {
                    JTextField txtfield = (JTextField) component;
                    if (txtfield.getText().equals(defaultValue))
                        return;

                    txtfield.setText(defaultValue);
                    setScopedControlValue(groupName, groupInfo, dmaConfigInfo, controlName, defaultValue);
                }
            }
        } else {
            if (controlType == DMAConfigView.ControlStyle.isComBox.ordinal()) {
                mComboBox comboBox = (mComboBox) component;
                // A disabled option is marked disabled, and if it was selected the selection moves
                // to the index that the combo reports as valid.
                if (!enable) {
                    comboBox.disableItem(itemName);
                    if (comboBox.getSelectedItem().equals(itemName))
                        comboBox.setSelectedIndex(comboBox.getValidIndex());
                } else {
                    comboBox.removeItem(itemName);
                }

                // Hiding follows the same pattern as disabling: a hidden selected option gives way
                // to the reported valid index.
                if (!visble) {
                    comboBox.hideItem(itemName);
                    if (comboBox.getSelectedItem().equals(itemName))
                        comboBox.setSelectedIndex(comboBox.getValidIndex());
                } else {
                    comboBox.showItem(itemName);
                }
                // The drop-down height is reset to the number of options the combo still reports
                // as valid.
                comboBox.setMaximumRowCount(comboBox.getValidIndexCount());
            }
        }
    }

    /*********************************************************************************/
    private void setupResizeListener() {
        // Replaces rather than adds: any earlier listener is removed first, so repeated calls
        // leave exactly one resize listener.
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

    /*********************************************************************************/
    private void handleWindowResize() {
        // Copies the panel's measured size into width and height and rescales everything from it.
        if (panel == null) return;

        Dimension currentSize = panel.getSize();
        // Zero sizes, seen before the panel has been laid out, are ignored so the stored size is
        // not overwritten.
        if (currentSize.width > 0 && currentSize.height > 0) {
            this.width = currentSize.width;
            this.height = currentSize.height;
            performAdaptiveAdjustment();
        }
    }

    /******************************************************************************************/
    private void performAdaptiveAdjustment() {
        // 调整JTree部分大小
        adjustTreePanelSize();

        // 调整按钮面板大小
        adjustButtonPanelSize();

        // 调整配置面板大小
        adjustConfigPanelSize();

        // 调整DMA请求设置面板大小
        adjustDMARequestSettingPanelSize();

        // 更新UI
        refreshUI();
    }

    /******************************************************************************************/
    private void adjustTreePanelSize() {
        // Example: a 1000x700 panel gives max(200, 300) by max(150, 280), so the tree is 300x280.
        if (treeScrollPane == null || width <= 0) return;

        // JTree面板占窗口宽度的30%，高度的40%
        int treeWidth = Math.max(200, (int) (width * 0.3));
        int treeHeight = Math.max(150, (int) (height * 0.4));

        Dimension treeSize = new Dimension(treeWidth, treeHeight);
        treeScrollPane.setMinimumSize(treeSize);
        treeScrollPane.setPreferredSize(treeSize);
    }

    /******************************************************************************************/
    private void adjustButtonPanelSize() {
        if (btn_AddChannel == null || width <= 0) return;

        // 按钮宽度为窗口的16%，高度为窗口高度的4%
        int buttonWidth = Math.max(200, Math.min(300, (int) (width * 0.16))); // 200到300
        // Example: a 1000x700 panel gives 1000*0.16=160, raised to the 200 minimum, and
        // 700*0.04=28 within 25 to 35, so buttons become 200x28.
        int buttonHeight = Math.max(25, Math.min(35, (int) (height * 0.04))); // 25到35

        Dimension buttonSize = new Dimension(buttonWidth, buttonHeight);

        if (btn_AddChannel != null) {
            btn_AddChannel.setPreferredSize(buttonSize);
        }
        if (btn_AddRequest != null) {
            btn_AddRequest.setPreferredSize(buttonSize);
        }

        // 同步处理删除按钮
        Container parent = btn_AddChannel.getParent();
        // The Delete button has no field, so it is found by its text among the button panel's
        // children and given the same size.
        if (parent != null) {
            for (Component comp : parent.getComponents())
            {
                if (comp instanceof JButton && ((JButton) comp).getText().equals("Delete")) {
                    comp.setPreferredSize(buttonSize);
                    break;
                }
            }
        }
    }

    /*********************************************************************************/
    private void adjustConfigPanelSize() {
        // Example: a 1000x700 panel gives max(300, 400) by max(100, 105), so the column panel is
        // 400x105.
        if (commonJPanel == null || width <= 0) return;

        // Config面板占窗口宽度的40%，高度的15%
        int configWidth = Math.max(300, (int) (width * 0.4));
        int configHeight = Math.max(100, (int) (height * 0.15));

        Dimension configSize = new Dimension(configWidth, configHeight);
        commonJPanel.setMinimumSize(configSize);
        commonJPanel.setPreferredSize(configSize);

    }

    /*********************************************************************************/
    private void adjustDMARequestSettingPanelSize() {
        // Example: a 1000x700 panel gives max(400, 900) by max(200, 350), so the settings area is
        // 900x350.
        if (panel_DMAReqSet == null || width <= 0) return;

        // DMA请求设置面板占窗口宽度的90%，高度占50%
        int reqSetWidth = Math.max(400, (int) (width * 0.9));
        int reqSetHeight = Math.max(200, (int) (height * 0.5));

        Dimension reqSetSize = new Dimension(reqSetWidth, reqSetHeight);
        panel_DMAReqSet.setMinimumSize(reqSetSize);
        panel_DMAReqSet.setPreferredSize(reqSetSize);

        // 根据窗口大小调整字体大小
        adjustFontSizeBasedOnWindowSize();

    }

    /*********************************************************************************/
    private void adjustFontSizeBasedOnWindowSize() {
        // Example: 1000x700 is neither below 800x600 nor above 1200x800, so size 11; 1300x900
        // gives 12. Only column and request controls change; Common and Core Assignment controls
        // keep their size.
        if (width <= 0 || height <= 0) return;

        // 基础字体大小，根据窗口大小调整
        int baseFontSize = 11; // 默认字体大小

        if (width < 800 || height < 600) {
            baseFontSize = 9; // 小窗口使用小字体
        } else if (width > 1200 && height > 800) {
            baseFontSize = 12; // 大窗口使用较大字体
        }

        Font newFont = new Font("Arial", Font.BOLD, baseFontSize);

        // 更新请求组件的字体
        for (Component component : requestComponentMap.values()) {
            if (component != null) {
                component.setFont(newFont);
            }
        }

        // 更新配置组件的字体
        for (Component component : configComponentMap.values()) {
            if (component != null) {
                component.setFont(newFont);
            }
        }
    }

    /*********************************************************************/
    private void refreshUI() {
        // Revalidates and repaints the outer panel and each subpanel that exists, so size and
        // content changes take effect.
        if (panel == null) return;

        panel.revalidate();
        panel.repaint();

        // 刷新子面板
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

    /*********************************************************************/

    // 公共方法：触发自适应调整
    public void triggerAdaptiveAdjustment() {
        // Uses the measured panel size, so it has no effect until the panel has been laid out with
        // a non-zero size.
        if (adaptiveMode) {
            handleWindowResize();
        }
    }

    /******************************************************************************/
    public void dispose() {
        // Tears down in stages: tree listeners and nodes, button listeners, the resize listener,
        // all control maps, panels, lists and table fields; most fields are left null, and any
        // exception during teardown is caught and dropped.
        try {
            // 0. 移除鼠标监听器
            if (tree != null) {
                // Listeners are removed before the tree is emptied, so no node combo can fire into
                // this view after disposal.
                for (MouseListener mouseListener : tree.getMouseListeners()) {
                    tree.removeMouseListener(mouseListener);
                }

                // 清理所有节点的组件监听器
                if (root != null && root.getChildCount() > 0) {
                    Enumeration<?> e = root.children();
                    while (e.hasMoreElements()) {
                        ComboBoxTreeNode channelNode = (ComboBoxTreeNode) e.nextElement();
                        if (channelNode != null && channelNode.getComboBox() != null) {
                            // 移除通道节点的ComboBox监听器
                            for (ItemListener listener : channelNode.getComboBox().getItemListeners()) {
                                channelNode.getComboBox().removeItemListener(listener);
                            }

                            // 移除所有子节点的ComboBox监听器
                            Enumeration<?> child = channelNode.children();
                            while (child.hasMoreElements()) {
                                ComboBoxTreeNode requestNode = (ComboBoxTreeNode) child.nextElement();
                                if (requestNode != null && requestNode.getComboBox() != null) {
                                    for (ActionListener listener : requestNode.getComboBox().getActionListeners()) {
                                        requestNode.getComboBox().removeActionListener(listener);
                                    }
                                }
                            }
                        }
                    }

                    // 清空树结构
                    root.removeAllChildren();
                }

                // Fields are nulled only after their listeners have been removed above.
                tree = null;
                root = null;
            }

            // 1. 移除按钮监听器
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

            // 2. 移除面板组件监听器
            if (panel != null) {
                // The resize listener is detached before panel is emptied and nulled further down.
                if (resizeListener != null) {
                    panel.removeComponentListener(resizeListener);
                    resizeListener = null;
                }
            }

            // 3. 清理configComponentMap组件
            if (configComponentMap != null) {
                // Column combos are detached before the map is cleared and set to null.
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

            // 4. 清理requestComponentMap和commonComponentMap组件
            disposeRequestPanel();
            // Both helpers are called before their maps are set to null, because they return early
            // on a null map.
            disposeCommonPanel();
            requestComponentMap = null;
            commonComponentMap = null;

            // 5. 清空面板组件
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

            // 6. 清理列表和映射
            if (dmaRequestList != null) {
                dmaRequestList.clear();
                dmaRequestList = null;
            }

            if (ComboBoxEditorMap != null) {
                ComboBoxEditorMap.clear();
                ComboBoxEditorMap = null;
            }

            if (headVector != null) {
                headVector.clear();
                headVector = null;
            }

            // 7. 清理表格
            if (model_DMA != null) {
                model_DMA.setRowCount(0);
                model_DMA = null;
            }

            table_DMA = null;


        } catch (Exception e) {
        }
    }

    /*********************************************************************/
    public void disposeRequestPanel() {
        // Detaches listeners from every request-group control so dropped controls cannot write
        // into the previous request; combo boxes also get their own dispose.
        if (requestComponentMap != null) {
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
            // The map is emptied so the next rebuild starts from an empty control lookup.
            requestComponentMap.clear();
        }
    }
}
