/*
 * Builds and drives a Swing editor for DMA request assignments: a table of rows (request, channel
 * and other combo-box columns) above a grid of per-request setting controls. Column layout,
 * request lists and control definitions come from DMAConfigUtil.dmaAllInfo, while saved rows come
 * from DMAConfigUtil.TemDMAConfigInfo and occupied channels from DMAConfigUtil.UsedChannelList;
 * all of these are static and shared with whatever else uses DMAConfigUtil. Adding a row inserts a
 * "Selected" placeholder, and choosing its request fills the row, reserves a channel and stores a
 * DMAConfigInfo keyed by channel name. Selecting a row shows its settings, whose edits write back
 * into that DMAConfigInfo and re-run conflict state checks through DMAConflictExecute.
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
import com.cyralix.periconfigview.model.JComboBoxCellEditor;
import com.cyralix.periconfigview.model.MyEvent;
import com.cyralix.periconfigview.utils.DMAConfigUtil;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.dma.DMAConfigInfo;
import com.cyralix.venustool.baseinfo.mComboBox;
import com.cyralix.venustool.mcubasestruct.NodeStruct;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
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
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

/**
 * returnDMAConfigPanel must run before UpdateView, ReloadDMAConfigPanel, RestoreDMAConfigInfo or
 * row operations, because only it creates panel, scrollPane and panel_DMAReqSet. After dispose
 * those fields are null and the instance cannot be used again.
 */
public class DMAConfigView {

	private JPanel panel;
	private JScrollPane scrollPane;
	private JTable table_DMA;
	private DefaultTableModel model_DMA;
	private JPanel panel_DMAReqSet;
	private JButton btn_Add;
	private JButton btn_Delete;
	private JPanel buttonPanel;
	private JPanel topPanel;
	
	/**
	 * Passed to UpdateChannelColumnCombox as ordinal ints (ChannelAdd 0, ChannelSwitch 1,
	 * ChannelRelease 2). ChannelAdd has no branch of its own there. ChannelSwitch keeps the chosen
	 * channel only in the given row's list, while ChannelRelease keeps it in every row's list.
	 */
	enum ChannelOp {
		ChannelAdd,
		ChannelSwitch,
		ChannelRelease
	}
	
	/**
	 * PeriConfigPart.getType() is compared with these ordinals: 0 label, 1 check box, 2 combo box,
	 * 3 text field. Reordering the constants would change which control each configured type
	 * produces.
	 */
	enum ControlStyle {
		isLable,
		isCheckBox,
		isComBox,
		isEdit
	}
	
	/**
	 * Last known view size. updateLayout replaces it with the panel's real size once the panel has
	 * been laid out.
	 */
	private int width = 0;
	private int height = 0;
	/**
	 * Both stay -1 until InitDMATableModel finds the "DMA Request" and "Channel" headers. Most row
	 * code indexes the model and ComboBoxEditorMap with them, so a column definition lacking
	 * either header would make those calls fail.
	 */
	private int dmaRequestColumn =-1;
	private int channelColumn=-1;
	/**
	 * Header names in column order; getCol returns a column index by searching this vector.
	 */
	Vector<Object> headVector;
	String ConfigPeriName="";//映射本View的外设名
	/**
	 * Request names that a new row may offer. It is emptied and rebuilt by initPeriDMARequest on
	 * every Add click, and names can repeat when several modes list the same event.
	 */
	private List<String> DMARequestList;
	
	private static final Insets insets = new Insets(0,0,0,0);
	/**
	 * Keyed by table column index. Each editor holds a separate item list per row, set with
	 * setItem(list, row), so every row can offer different choices in the same column.
	 */
	private Map<Integer,JComboBoxCellEditor> ComboBoxEditorMap;
	/**
	 * Maps control name to the component currently shown in the settings panel. If two groups use
	 * the same name, the later control replaces the earlier one. The map is emptied by
	 * disposeRequestPanel whenever the panel is rebuilt.
	 */
	private Map<String,Component> requestComponentMap;
	
	/**
	 * The request list is computed here, so it reflects peripheral configuration as it stands at
	 * construction; addInitDMATableRow recomputes it later.
	 */
	public DMAConfigView(String PeriName) {
		ConfigPeriName = PeriName;
		ComboBoxEditorMap = new HashMap<>();
		requestComponentMap = new HashMap<>();
		DMARequestList = new ArrayList<>();
		initPeriDMARequest();
		ConflictUtil.getInstance().InitPrivilegeXmlInfo("DMA");
	}
	
	//更新DMA上下文请求事件列表，用于初始化添加DMA配置所用
	private void initPeriDMARequest() {
		// "DMA" offers its own requests plus those of every configured peripheral. "MEMTOMEM"
		// offers only that single name, without consulting configuration. Any other name offers
		// only its own requests.
		if("DMA".equals(ConfigPeriName)) {
			AddPeriDMARequest("DMA");
			Map<String,Map<String, NodeStruct>> PeriNodeMap = GlobalVariables.getInstance().PeripheralConfigObjMap;
			for(Map.Entry<String, Map<String, NodeStruct>> entry: PeriNodeMap.entrySet()) {
				AddPeriDMARequest(entry.getKey());
			}
		}else if("MEMTOMEM".equals(ConfigPeriName)) {
			DMARequestList.add("MEMTOMEM");
		}else {
			AddPeriDMARequest(ConfigPeriName);
		}
	}
	//获取某个外设的Request请求通知列表以及是否有使能条件
	private void AddPeriDMARequest(String PeriNameStr){
		// Without mode-event data, every request in the peripheral's config map is offered. The
		// exception is a request that has an entry in getRequestConditionMap which
		// ConflictCheck.ConditionCheck rejects.
		if(DMAConfigUtil.dmaAllInfo.getPeriModeEventInfo().size() == 0) {//无Mode-Event,直接读取该外设所有的Request信息
			if(!DMAConfigUtil.dmaAllInfo.getConfigInfoMap().containsKey(PeriNameStr)) {
				return;
			}
			Map<String,List<PeriConfigPart>> DMAConfigInfoMap = DMAConfigUtil.dmaAllInfo.getConfigInfoMap().get(PeriNameStr);
			for(Map.Entry<String,List<PeriConfigPart>> entry: DMAConfigInfoMap.entrySet()) {
				String requestName = entry.getKey();
				if(DMAConfigUtil.dmaAllInfo.getRequestConditionMap().containsKey(requestName)) {
					ConflictGroupInfo ConflictGroupObj = DMAConfigUtil.dmaAllInfo.getRequestConditionMap().get(requestName);
					if(ConflictCheck.ConditionCheck(ConflictGroupObj)) {
						DMARequestList.add(requestName);
					}
				}else {
					DMARequestList.add(requestName);
				}
			}
		}else {//有Mode-Event,按Mode-Event信息读取读外设的Request信息
			// With mode-event data, a peripheral absent from it contributes no requests at all.
			if(!DMAConfigUtil.dmaAllInfo.getPeriModeEventInfo().containsKey(PeriNameStr))
				return;
			Map<String,DMAEventStruct> ModeEventInfo =  DMAConfigUtil.dmaAllInfo.getPeriModeEventInfo().get(PeriNameStr);
			Map<String,NodeStruct> NodeMap = GlobalVariables.getInstance().PeripheralConfigObjMap.get(PeriNameStr);
			for(Map.Entry<String,DMAEventStruct> entry: ModeEventInfo.entrySet()) {
				String ModeName = entry.getKey();
				// An empty mode name marks events that are offered regardless of the peripheral's
				// current settings.
				if(ModeName.equals("")) {
					DMARequestList.addAll(entry.getValue().getEventSet());
				}else {
					// This return leaves the whole method, so any remaining mode entries,
					// including empty-mode ones later in the iteration, are not examined.
					if(NodeMap == null) {
						return;
					}else {
						int Type = entry.getValue().getType();
						// Type 1 matches the mode against node values and stops at the first
						// match, so the events are added once. Type 0 matches it against node
						// keys. Any other type adds nothing.
						if(Type == 1){//管脚Mode
							Iterator<Entry<String, NodeStruct>> iterator = NodeMap.entrySet().iterator();
							while (iterator.hasNext()) {
								Entry<String, NodeStruct> NodeMapEntry = iterator.next();
								NodeStruct NodeObj = NodeMapEntry.getValue();
								String ItemName = NodeObj.getValue();
								if(ModeName.equals(ItemName)) {
									DMARequestList.addAll(entry.getValue().getEventSet());
									break;
								}
							}
						}else if (Type == 0){//普通外设Mode
							if(NodeMap.containsKey(ModeName)) {
								DMARequestList.addAll(entry.getValue().getEventSet());
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * 设置视图在父Panel中的位置大小
	 * @param newWidth
	 * @param newHeight
	 */
	public void setSize(int newWidth,int newHeight) {
		// Before returnDMAConfigPanel has built the panel, the size is only stored and is applied
		// by the first updateLayout.
		this.width = newWidth;
		this.height = newHeight;
		
		if (panel != null) {
			updateLayout();
		}
	}
	
	/**
	 * 响应视图调整大小，扩展空间，进行重新布置
	 */
	private void updateLayout() {
		if (panel == null) {
			return;
		}
		// An unlaid-out panel reports 0 x 0, and in that case the stored size is kept instead.
		int currentWidth = panel.getWidth();
		int currentHeight = panel.getHeight();
		
		if(currentWidth > 0 && currentHeight > 0) {
			width = currentWidth;
			height = currentHeight;	
		}

		if (topPanel != null) {
			// The table area gets a third of the height, but never less than 150 px. For example,
			// height 600 gives 200, and height 300 gives 100, which is raised to 150.
			int topHeight = Math.max(150, height / 3);
			topPanel.setPreferredSize(new Dimension(width, topHeight));
		}
		
		panel.revalidate();
		panel.repaint();
	}
	
	/**
	 * 刷新DMA布局（可由外部调用）
	 */
	public void refreshLayout() {
		updateLayout();
	}
	
	/**
	 * Each call builds a fresh panel tree and returns it. The table plus right-aligned buttons sit
	 * at the top, and the settings grid fills the centre.
	 */
	public JPanel returnDMAConfigPanel() {
		
		panel = new JPanel();
		panel.setLayout(new BorderLayout());
		
		topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout());
		
		scrollPane = new JScrollPane();
		topPanel.add(scrollPane, BorderLayout.CENTER);
		
		buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		
		btn_Delete = new JButton("Delete");
		btn_Add = new JButton("Add");
		
		buttonPanel.add(btn_Delete);
		buttonPanel.add(btn_Add);
		
		topPanel.add(buttonPanel, BorderLayout.SOUTH);
		
		panel.add(topPanel, BorderLayout.NORTH);
		
		GridBagLayout layout = new GridBagLayout();
		panel_DMAReqSet = new JPanel(layout);
		panel.add(panel_DMAReqSet, BorderLayout.CENTER);
		
		btn_Add.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				addInitDMATableRow();
			}
		});
		
		btn_Delete.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// With no selected row getSelectedRow returns -1, so nothing happens. Otherwise
				// the dirty flag is set, the row and its stored config are removed, and the table
				// is rebuilt so the remaining rows' combo lists are recomputed.
				int row = table_DMA.getSelectedRow();
				if(row >= 0) {
					GlobalVariables.getInstance().isDirtyFlag = true;
					DeleteDMATableRow(row);
					ReloadDMAConfigPanel();
				}
			}
		});
		
		// Keeps the table area's height in proportion while the panel is resized.
		panel.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				updateLayout();
			}
		});
		
		
		// The model must exist before loading, because AddTableRow needs the table, the two column
		// indices and the combo editors that InitDMATableModel sets up.
		InitDMATableModel();
		LoadDMAConfigInfo();
		updateLayout();
		
		return panel;
	}
	
	//对标页面重新加载，仅对于所有的DMAXX选中的刷新加载,刷新Table和定制化配置界面，需要结合Selected选中进行处理
	public void UpdateView() {
		ReloadDMAConfigPanel();
		updateLayout();
	}
	
	//恢复定制化配置，删除所以DMA配置行（也就是标页的实例表）
	public void RestoreDMAConfigInfo() {
		// Rows are deleted from last to first so each removal does not shift rows still to be
		// deleted. With 3 rows the order is 2, 1, 0.
		for(int i=model_DMA.getRowCount()-1;i>=0;i--) {
			DeleteDMATableRow(i);
		}
		ReloadDMAConfigPanel();
	}
	
	//重新加载标页
	public void ReloadDMAConfigPanel() {
		// Creates a new model, table and editors, then refills them from TemDMAConfigInfo.
		// Anything not stored there, such as a pending "Selected" placeholder, does not survive
		// the reload.
		panel_DMAReqSet.removeAll();
		InitDMATableModel();
		LoadDMAConfigInfo();
		updateLayout();
		panel.updateUI();
	}
	
	/**
	 * 初始化DMA定制化配置列表结构
	 */
	public void InitDMATableModel() {
		// If no column info is loaded, this returns with an empty model but leaves table_DMA as it
		// was, which is null on the first call.
		model_DMA = new DefaultTableModel();
		headVector = new Vector<Object>();
		if(DMAConfigUtil.dmaAllInfo.getConfigInfoMap().size() == 0)
			return;
		// Header order comes from the list order, while editors and column indices use each part's
		// getCol(), so the two have to agree for values to land in the right cells.
		List<PeriConfigPart> periConfigs = DMAConfigUtil.dmaAllInfo.getConfigInfoMap().get(
				"ColumnInfos").get("ColumnInfos");
		for(int i=0; i<periConfigs.size();i++) {
			PeriConfigPart PeriConfigObj = periConfigs.get(i);
			headVector.add(PeriConfigObj.getName());
		}
		
		//初始化基础列表
		model_DMA.setDataVector(null, headVector);
		table_DMA = new JTable(model_DMA);
		table_DMA.getTableHeader().setReorderingAllowed(false);
		JTableHeader head = table_DMA.getTableHeader();
		head.setFont(new Font("Arial", Font.BOLD, 15));
		table_DMA.setFont(new Font("Arial", Font.BOLD, 15));
		table_DMA.setRowHeight(25);
		table_DMA.setShowHorizontalLines(true);
		table_DMA.setShowVerticalLines(true);
		scrollPane.setViewportView(table_DMA);
		
		//设置列配置表的编辑特性
		ComboBoxEditorMap = new HashMap<>();
		for(int i=0; i<periConfigs.size();i++) {
			PeriConfigPart PeriConfigObj = periConfigs.get(i);
			if(PeriConfigObj.getName().equals("DMA Request")) {
				dmaRequestColumn = PeriConfigObj.getCol();
			}
			if(PeriConfigObj.getName().equals("Channel")) {
				channelColumn = PeriConfigObj.getCol();
			}
			// Only combo-type columns get an editor. Row code fetches editors for the request and
			// channel columns, so both must be configured as combo boxes.
			if(PeriConfigObj.getType() == ControlStyle.isComBox.ordinal()) {//ComboBox
				JComboBoxCellEditor comboBoxEditor = new JComboBoxCellEditor();
				table_DMA.getColumnModel().getColumn(PeriConfigObj.getCol()).setCellEditor(comboBoxEditor);
				ComboBoxEditorMap.put(PeriConfigObj.getCol(), comboBoxEditor);
				// The row index comes from the editor's selected index. A change in the request
				// column goes to DMARequestSelectedUpdateTabel, which always works on the last
				// row; any other column goes to tableRowComboxChanged.
				MyEvent e = new MyEvent() {
					@Override
					public void invoke(ItemEvent e) {
						JComboBox ComboBoxObj = (JComboBox) e.getSource();
						int rowIndex= comboBoxEditor.getSelectedIndex();
						String comboxCurrentStr = ComboBoxObj.getSelectedItem().toString();
						if(PeriConfigObj.getCol() == dmaRequestColumn) {//DMA Request更新信息显示
							DMARequestSelectedUpdateTabel(comboxCurrentStr);
						}else {//更新信息保存
							tableRowComboxChanged(rowIndex, PeriConfigObj.getCol(), PeriConfigObj.getName(), comboxCurrentStr);
						}
					}
				};
				comboBoxEditor.SetEvent(e);
				
			}
		}
		
		// Placeholder rows show no settings. Other rows look up their DMAConfigInfo by channel
		// name; a null lookup just leaves the settings panel empty.
		table_DMA.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				int rowIndex = table_DMA.getSelectedRow();
				if(rowIndex < 0) return;
				String DMARequest = model_DMA.getValueAt(rowIndex, 0).toString();
				if(rowIndex >= 0 && !DMARequest.equals("Selected")) {//非选中行才显示定制化配置
					String ChannelName = model_DMA.getValueAt(rowIndex, channelColumn).toString();
					InitDMARequestSettingPanel(DMAConfigUtil.GetDMAConfigInfo(ChannelName));
					panel.updateUI();
				}
			}
		});
		
	}
	
	/**
	 * 从暂存的数据结构中,加载DMA配置数据，进行显示
	 */
	public void LoadDMAConfigInfo() {
		// "DMA" shows every peripheral's stored rows, "MEMTOMEM" shows the rows stored under
		// "DMA", and any other name shows only its own key. A missing key leaves the table empty.
		if(ConfigPeriName.equals("DMA")) {
			Iterator<Entry<String, LinkedHashMap<String, DMAConfigInfo>>> iterator0 = DMAConfigUtil.TemDMAConfigInfo.entrySet().iterator();
			while (iterator0.hasNext()) {
				Entry<String, LinkedHashMap<String, DMAConfigInfo>> entry0 = iterator0.next();
				Iterator<Entry<String, DMAConfigInfo>> iterator = entry0.getValue().entrySet().iterator();
				while (iterator.hasNext()) {
					Entry<String, DMAConfigInfo> entry = iterator.next();
					AddTableRow(entry.getValue());
				}
			}
		}else if(ConfigPeriName.equals("MEMTOMEM")){
			if(!DMAConfigUtil.TemDMAConfigInfo.containsKey("DMA"))
				return;
			Map<String,DMAConfigInfo> DMAConfigInfoMap = DMAConfigUtil.TemDMAConfigInfo.get("DMA");
			Iterator<Entry<String, DMAConfigInfo>> iterator = DMAConfigInfoMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Entry<String, DMAConfigInfo> entry = iterator.next();
				AddTableRow(entry.getValue());
			}
		}else {
			if(!DMAConfigUtil.TemDMAConfigInfo.containsKey(ConfigPeriName))
				return;
			Map<String,DMAConfigInfo> DMAConfigInfoMap = DMAConfigUtil.TemDMAConfigInfo.get(ConfigPeriName);
			Iterator<Entry<String, DMAConfigInfo>> iterator = DMAConfigInfoMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Entry<String, DMAConfigInfo> entry = iterator.next();
				AddTableRow(entry.getValue());
			}
		}
		
	}
	
	/**
	 * 增加一行默认配置值，对于显示Selected表项，但未选中DMA Request
	 */
	public void addInitDMATableRow() {
		// Recomputing the request list here makes request conditions reflect the settings at the
		// time of the click.
		DMARequestList.clear();
		initPeriDMARequest();
		//判断是否已经生成了上一行初始话DMA Request,否则，进行增加
		if(model_DMA.getRowCount() > 0 && 
				model_DMA.getValueAt(model_DMA.getRowCount()-1, dmaRequestColumn).toString().equals("Selected")) {
			return;
		}
		// The list is "Selected" followed by the sorted requests, minus requests already used by a
		// row. For example, requests [TX, RX] with RX already in a row become [Selected, RX, TX]
		// and then [Selected, TX].
		List<String> RequestItemList = new ArrayList<>();//下拉框初始项目
		RequestItemList.add("Selected");//添加默认初始选项
		
		//添加该外设具有通知事件的请求
		Collections.sort(DMARequestList);
		RequestItemList.addAll(DMARequestList);
		//删除已经选中的项目
		for(int i=0;i<model_DMA.getRowCount();i++) {
			String DMARequestStr = model_DMA.getValueAt(i, dmaRequestColumn).toString();
			// MEMTOMEM is never removed, so several rows can use it.
			if(!DMARequestStr.equals("MEMTOMEM"))
				RequestItemList.remove(DMARequestStr);
		}
		//新增一行
		ComboBoxEditorMap.get(dmaRequestColumn).setItem(RequestItemList,model_DMA.getRowCount());
		// The new row's first cell holds "Selected" and the next three cells hold empty strings.
		model_DMA.addRow(new Object[] {RequestItemList.get(0),"","",""});
		//刷新标页
		model_DMA.fireTableDataChanged();
	}
	/**
	 * 增加一行DMA配置的表格数据，使用已配置好的Request和Item
	 * @param DMAConfigInfoObj
	 */
	public void AddTableRow(DMAConfigInfo DMAConfigInfoObj) {
		// The array has one slot per stored control plus one for the request. Each value goes to
		// the column whose header equals the control name, and names without a matching header are
		// dropped. Every matched column index must be below ContorlInfoMap.size()+1, and columns
		// with no value stay null.
		String DMARequest = DMAConfigInfoObj.getDMARequest();
		Map<String,String> ContorlInfoMap = DMAConfigInfoObj.getContorlInfoMap();
		Object[] object = new Object[ContorlInfoMap.size()+1];
		object[dmaRequestColumn] = DMARequest;
		Iterator<Entry<String, String>> iterator = ContorlInfoMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<String, String> entry = iterator.next();
			String ContorlName = entry.getKey();
			int Col = getCol(ContorlName);
			if(Col != -1)
				object[Col] = entry.getValue();
		}
		model_DMA.addRow(object);
		
		//设置当前表格选择请求Request种类
		List<String> DMARequestlList = new ArrayList<>();
		DMARequestlList.add(DMARequest);
		ComboBoxEditorMap.get(dmaRequestColumn).setItem(DMARequestlList,model_DMA.getRowCount()-1);
		//设置当前表格行的其他信息
		Iterator<Entry<String, Map<String, List<PeriConfigPart>>>> iterator0 =  DMAConfigUtil.dmaAllInfo.getConfigInfoMap().entrySet().iterator();
		while (iterator0.hasNext()) {
			Entry<String, Map<String, List<PeriConfigPart>>> entry = iterator0.next();
			Map<String,List<PeriConfigPart>> PartsMap = entry.getValue();
			if(!PartsMap.containsKey(DMARequest))
				continue;
			List<PeriConfigPart> PartList = PartsMap.get(DMARequest);
			for(int i=0;i<PartList.size();i++) {
				PeriConfigPart partObj = PartList.get(i);
				if(partObj.getCol() != dmaRequestColumn) { //排除 DMA Request，前面已经设定，否则插件表格进行设置		
					List<String> comboxItemList = new ArrayList<>(); 
					List<PeriConfigItem> IemList = partObj.getIemList();
					for(int j=0;j<IemList.size();j++) {
						// The channel list offers channels free everywhere, plus the row's own
						// channel. The equals call runs only for channels already in use, and then
						// relies on the row having a channel value.
						if(partObj.getCol() == channelColumn) {//考虑Channel列表
							String Channel = IemList.get(j).getName();
							if(!DMAConfigUtil.UsedChannelList.contains(Channel)
									|| object[channelColumn].equals(Channel))
								comboxItemList.add(Channel);
						}else {//常规列表更新
							comboxItemList.add(IemList.get(j).getName());
						}
					}
					ComboBoxEditorMap.get(partObj.getCol()).setItem(comboxItemList,model_DMA.getRowCount()-1);
				}
			}
		}
	}
	
	/**
	 * 删除一行DMA配置表格数据 
	 * @param row 行标号
	 */
	public void DeleteDMATableRow(int row) {
		// The channel name is read before removeRow, because afterwards that index belongs to a
		// different row. The channel is freed and its stored config deleted by that name, and the
		// settings panel is emptied.
		table_DMA.clearSelection();
		String ChannelName = model_DMA.getValueAt(row, channelColumn).toString();
		model_DMA.removeRow(row);
		DMAConfigUtil.UsedChannelList.remove(ChannelName);
		DMAConfigUtil.DeleteDMAConfigInfo(ChannelName);//删除数据结构中的DMA配置数据
		panel_DMAReqSet.removeAll();
	}
	/**
	 * 当选中待切换状态的DMA行，获取DMA Request信息,进行添加一行DMA配置
	 * @param DMARequestName
	 */
	public void DMARequestSelectedUpdateTabel(String DMARequestName) {
		// Assumes the placeholder is the last row. Only the first peripheral whose config contains
		// the request is used, because the loop returns after handling it.
		Iterator<Entry<String, Map<String, List<PeriConfigPart>>>> iterator =  DMAConfigUtil.dmaAllInfo.getConfigInfoMap().entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<String, Map<String, List<PeriConfigPart>>> entry = iterator.next();
			Map<String,List<PeriConfigPart>> PartsMap = entry.getValue();
			if(!PartsMap.containsKey(DMARequestName))
				continue;
			List<PeriConfigPart> PartList = PartsMap.get(DMARequestName);
			List<String> DMARequestList = new ArrayList<>();
			DMARequestList.add(DMARequestName);
			ComboBoxEditorMap.get(dmaRequestColumn).setItem(DMARequestList,model_DMA.getRowCount()-1);
			// The row array has one slot per part of this request, so each table column it fills
			// must have an index below that count.
			Object[] object = new Object[PartList.size()];//创建DMA配置表格数据对象
			object[dmaRequestColumn] = DMARequestName;
			
			DMAConfigInfo dmaConfigInfo = new DMAConfigInfo();
			dmaConfigInfo.setDMARequest(DMARequestName);
			for(int i=0;i<PartList.size();i++) {
				PeriConfigPart partObj = PartList.get(i);
				// Only parts located in the table are filled in; the request column was already
				// set.
				if(partObj.getUILocation() != DMAConfigUtil.UILocation.isTable.ordinal()
						|| partObj.getCol() == dmaRequestColumn) //DMA Request除外
					continue;
				List<String> comboxItemList = new ArrayList<>(); 
				List<PeriConfigItem> IemList = partObj.getIemList();				
				// Every supported channel is recorded in the config's channel list, but only free
				// ones are offered. When none is free, the placeholder is dropped and nothing is
				// stored.
				if(partObj.getCol() == channelColumn) {//防止当前没有通道可以分配,切换Request时,这样导致无法添加表格项
					for(int t=0;t<IemList.size();t++) {
						String ChannelName = IemList.get(t).getName();
						dmaConfigInfo.setChannelList(ChannelName); 
						if(!DMAConfigUtil.UsedChannelList.contains(ChannelName)) {
							comboxItemList.add(ChannelName);
						}
					}
					if(comboxItemList.size() == 0) {
						Frame frame = new Frame();
						frame.setAlwaysOnTop(true);
						Object[] options = { "OK" };
						JOptionPane.showOptionDialog(frame, 
								"No channel can be assigned!", "Message",
								JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, 
								null, options, options[0]);
						frame.dispose();
						model_DMA.removeRow(model_DMA.getRowCount()-1);
						ReloadDMAConfigPanel();
						return;
					}
				}else {//常规列表更新
					for(int t=0;t<IemList.size();t++) {
						comboxItemList.add(IemList.get(t).getName());
					}
				}
				// The part's configured value is used when it is offered, otherwise the first
				// item. For example, items [CH0, CH1] with CH0 in use offer [CH1], so a configured
				// CH0 becomes CH1. Each non-channel part needs at least one item, or get(0)
				// throws.
				String value = comboxItemList.get(0) ;
				if(comboxItemList.contains(partObj.getValue()))
					value = partObj.getValue();
				object[partObj.getCol()] = value;
				dmaConfigInfo.setContorlValue(partObj.getName(), value);
				ComboBoxEditorMap.get(partObj.getCol()).setItem(comboxItemList,model_DMA.getRowCount()-1);
			}
			//数据对象添加到表格中
			model_DMA.removeRow(model_DMA.getRowCount()-1);
			model_DMA.insertRow(model_DMA.getRowCount(), object);
			//显示DMA Request定制化配置
			InitDMARequestSettingPanel(dmaConfigInfo);
			//将DMA Request配置数据同步到暂存数据中
			DMAConfigUtil.UsedChannelList.add(object[channelColumn].toString());
			DMAConfigUtil.AddDMAConfigInfo(dmaConfigInfo);	
			UpdateChannelColumnCombox(ChannelOp.ChannelAdd.ordinal(),object[channelColumn].toString(),model_DMA.getRowCount()-1);//更新Channel下拉列表
			//刷新界面表格内容
			table_DMA.updateUI();
			return;
		}
	}
	
	/*
	 * ContorlName: 控件名
	 * SelectedValue:控件下拉框选择的项目
	 * row:选中的行号
	 * column,选中的列号
	 * */
	//仅用于DMA定制化配置表格下拉框操作，切换DMA Request不在此流程
	private void tableRowComboxChanged(int row, int column, String ContorlName,String SelectedValue) {
		// A negative row means the editor is not on any row, so the change is ignored.
		if(row < 0) 
			return;
		if(column == dmaRequestColumn)//DMA Request有新的DMA Request标签语句中，这里不用处理
			return;
		// A switch frees the old channel, reserves the new one, re-keys the stored config with
		// ChannelSwitchtoInfoUpdate, and rebuilds the lists with ChannelSwitch so this row still
		// lists its new channel.
		if(column == channelColumn){ //Channel变化需要恢复原来的Channel和设置新的Channel，对同行其他列的下拉框进行刷新
			String formChannel = model_DMA.getValueAt(row, channelColumn).toString();			
			if(formChannel.equals(SelectedValue))//相同不更新
				return;
			//Channel配置更新
			DMAConfigUtil.UsedChannelList.remove(formChannel);
			DMAConfigUtil.UsedChannelList.add(SelectedValue);
			//Channel Table表格数据更新
			model_DMA.setValueAt(SelectedValue, row, channelColumn);
			//Channel暂存数据更新
			DMAConfigUtil.ChannelSwitchtoInfoUpdate(formChannel, SelectedValue);
			//Channel下拉列表更新
			UpdateChannelColumnCombox(ChannelOp.ChannelSwitch.ordinal(), SelectedValue,row);
		}else {//其他项更新
			// The row's config is found through its channel, updated, and then every control's
			// state is re-evaluated.
			String ChannelName = model_DMA.getValueAt(row, channelColumn).toString();
			model_DMA.setValueAt(SelectedValue, row, column);
			DMAConfigUtil.GetDMAConfigInfo(ChannelName).setContorlValue(ContorlName, SelectedValue);
			updateAllControlState(DMAConfigUtil.GetDMAConfigInfo(ChannelName));
		}
	}
	
	//更新Table中所有的Channel下拉列表
	/*
	 * channelOp: ChannelOp中的操作类型（ChannelAdd、ChannelSwitch、ChannelRelease）
	 * SeletedChannel 操作选择的Channel 
	 * row 操作的行号，只用于是为Swtich进行更新
	 * 该函数用于更新DMA配置表中，管道列下拉框的更新；
	 * 对于通道添加，通道切换，通道释放进行更新
	 * 对于通道切换，因为不存在同通道下，要考虑选中行的下来框更新
	 * */
	private void UpdateChannelColumnCombox(int channelOp, String SeletedChannel,int row) {
		// Each row's list is rebuilt from the channels its request supports. For example, a
		// request supports CH0, CH1 and CH2, row 0 uses CH0 and row 1 has just switched to CH1.
		// Row 1 gets CH1 through the switch branch plus free CH2; CH0 appears only if row 1's
		// column 1 holds it.
		for(int i=0;i<model_DMA.getRowCount();i++) {
			List<String> SelectChannelList = new ArrayList<>();//下拉框初始项目
			String Channel = model_DMA.getValueAt(i, channelColumn).toString();
			String DMARequest = model_DMA.getValueAt(i, dmaRequestColumn).toString();
			List<String> ChannelList = DMAConfigUtil.ReturnChannelList(DMARequest);//该DMA请求支持的所有Channel组合建议
			for(int j=0;j<ChannelList.size();j++) {//遍历该DMARequet支持的通道
				if(!DMAConfigUtil.UsedChannelList.contains(ChannelList.get(j))) {//未使用的通道
					SelectChannelList.add(ChannelList.get(j));
				}else if(row == i 
						&& channelOp == ChannelOp.ChannelSwitch.ordinal()
						&& SeletedChannel.equals(ChannelList.get(j))) {//选中的通道，尤其是用在通道切换更新时候
					SelectChannelList.add(SeletedChannel);
				}else if(channelOp == ChannelOp.ChannelRelease.ordinal() 
						&& SeletedChannel.equals(ChannelList.get(j))) {//选中的通道，尤其是用在通道释放更新时候
					SelectChannelList.add(SeletedChannel);
				}else if(model_DMA.getValueAt(i, 1).equals(ChannelList.get(j))) {//过滤已经添加到列表的通道
					SelectChannelList.add(ChannelList.get(j));
				}
			}
			ComboBoxEditorMap.get(channelColumn).setItem(SelectChannelList,i);
			if (!Channel.equals("")) // a row whose request is not chosen yet has no configuration
				DMAConfigUtil.GetDMAConfigInfo(Channel).setChannelList(SelectChannelList);
		}
	}
	
	/*判断控件名在列表中的列信息*/
	private int getCol(String ColName) {
		// Linear search by header name; returns -1 when the name is absent.
		for(int i=0;i<headVector.size();i++) {
			if(headVector.get(i).equals(ColName)) {
				return i;
			}
		}
		return -1;
	}
	
	//以下部分是原标准定制化配置UI逻辑————————————————————————————————————————————
	
	/*
	 * 1. 根据DMA Request名，在该外设的配置信息中，加载该Request对应的所有控件项
	 * 2. 增加滚动条
	 * 定制化DMA配置界面，仅限于表外的其他堆叠界面
	 * */
	private void InitDMARequestSettingPanel(DMAConfigInfo dmaConfigInfo) {
		// Old controls and their listeners are released first, so later state updates never touch
		// components from a previous request.
		disposeRequestPanel();
		panel_DMAReqSet.removeAll();
		
		//DMA Request列表中的选型，此时没有Conifg,用于初次显示不包含Request的情况，作提示处理
		if(dmaConfigInfo == null)
			return;
		
		panel_DMAReqSet.setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		int row = 0;
		// Each entry of getRequsteInfoMap becomes a titled group in its own scroll pane. Groups
		// are stacked in iteration order with equal weights, so they share the space evenly.
		Iterator<Entry<String, List<PeriConfigPart>>> iterator = DMAConfigUtil.dmaAllInfo.getRequsteInfoMap().entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<String, List<PeriConfigPart>> entry = iterator.next();
			String groupName = entry.getKey();
			List<PeriConfigPart> parts = entry.getValue();
	
			GridBagLayout layout = new GridBagLayout();
			JPanel panel = new JPanel(layout);
			panel.setBorder(new TitledBorder(null, groupName, TitledBorder.LEADING, 
					TitledBorder.TOP, null, null));
			panel.setToolTipText("");
			//加载滚动界面，用于生成项目预留空间
			JScrollPane scrollConfig = new JScrollPane(panel);
			scrollConfig.setBorder(null);
			
			constraints.gridx = 0;
			constraints.gridy = row++;
			constraints.weightx = 1.0;
			constraints.weighty = 1.0;
			constraints.fill = GridBagConstraints.BOTH;
			constraints.anchor = GridBagConstraints.NORTH;//设置上对齐
			constraints.insets = new Insets(0, 0, 0, 0); // 无边距
			
			panel_DMAReqSet.add(scrollConfig,constraints);
			
			//添加组内底层控件
			addDMARequestGroupControl(panel,dmaConfigInfo,parts);
			
			panel.revalidate();
			scrollConfig.revalidate();
		}
		//加载最后更新其他项目的高亮显示
		updateAllControlState(dmaConfigInfo);
		//数据刷新
		panel_DMAReqSet.revalidate();
		panel_DMAReqSet.repaint();
	}
	
	/*添加组控件，分别是标签，复选框，下拉框和文本框*/
	private void addDMARequestGroupControl( JPanel panel,DMAConfigInfo dmaConfigInfo,List<PeriConfigPart> parts) {
		// A control's value comes from the stored config when present, otherwise from the
		// request-specific control, otherwise from the part. A value not already stored is written
		// back, so the config holds a value for every shown control.
		for(int i=0;i<parts.size();i++) {
			PeriConfigPart periConfigPart = parts.get(i);
			int Type = periConfigPart.getType();
			String value = periConfigPart.getValue();
			//额外赋值处理，有些时候有限选的下拉列表项不一样，对应不同的值
			String Name = periConfigPart.getName();
			PeriConfigPart specConfigPartObj =  DMAConfigUtil.getSpecialControl(dmaConfigInfo.getDMARequest(),Name,
					DMAConfigUtil.dmaAllInfo.getConfigInfoMap());
			if(specConfigPartObj != null) {
				value = specConfigPartObj.getValue();
			}
			//如果暂存表有具体配置,另暂存表优先(导入xml情况下配置和表格配置不一致)
			if(dmaConfigInfo.getContorlValue(Name) != null) {
				value = dmaConfigInfo.getContorlValue(Name);
			}else {
				dmaConfigInfo.setContorlValue(Name, value);//显示同时更新暂存配置
			}
			Component component = null;
			if(Type == ControlStyle.isLable.ordinal()) {//标签控件
				// The leading space pads label text; labels get no listener.
				value = " " + value;
				component = new JLabel(value);
			}else if(Type == ControlStyle.isCheckBox.ordinal()) { //复选框控件
				component = new JCheckBox("");
				InitCheckBoxControl(component,periConfigPart,dmaConfigInfo);
			}
			else if(Type == ControlStyle.isComBox.ordinal()) { //预制下拉列表控件
				List<PeriConfigItem> PeriConfigItemList = periConfigPart.getIemList();
				//开始添加项目组的信息
				List<String> ItemList= new ArrayList<>();
				// When a request-specific control exists, only items also named in its list are
				// kept. Items whose disable list contains the current request are always left out.
				// For example, items [A, B, C] with special list [A, C] and C disabled for this
				// request give [A].
				for(int k=0;k<PeriConfigItemList.size();k++) {
					//如果有特殊配值要求的Item信息
					if(specConfigPartObj != null) {
						List<PeriConfigItem> spItemList =specConfigPartObj.getIemList();
						boolean sign = false;
						for(PeriConfigItem spItemObj: spItemList) {
							if(spItemObj.getName().equals(PeriConfigItemList.get(k).getName())) {
								sign = true;
								break;
							}
						}
						if(!sign) {
							continue;
						}
					}											
					List<String> DisableList = PeriConfigItemList.get(k).getDisableList();
					if (!DisableList.contains(dmaConfigInfo.getDMARequest())) { 
						ItemList.add(PeriConfigItemList.get(k).getName());
					}
				}
				String[] Options = ItemList.toArray(new String[ItemList.size()]);
				component = new mComboBox(Options);
				InitComBoxControl(component,periConfigPart,dmaConfigInfo);
			}else if(Type == ControlStyle.isEdit.ordinal()) {//预置文本框
				component = new JTextField();
				InitEditControl(component,periConfigPart,dmaConfigInfo);
			}
			if(component != null) {
				requestComponentMap.put(Name, component);
				int FontSize = 11;
				// Groups with more than 12 parts use 10 pt text, others 11 pt. Each control is
				// placed at its part's own grid row and column.
				if (parts.size() > 12) {
					FontSize = 10;
				}
				component.setFont(new Font("Arial", Font.BOLD, FontSize));
				addComponent(panel,component,periConfigPart.getRow(),periConfigPart.getCol(),1,1,
						GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL);
			}
		}
	}
	/*
	 * 初始化配置表选择框
	 * */
	public void InitCheckBoxControl(Component component,PeriConfigPart periConfigPart,DMAConfigInfo dmaConfigInfo) {
		// Only the exact strings "True" and "False" set the box. Any other value leaves it
		// unchecked and the stored string unchanged until the box is toggled.
		String Name = periConfigPart.getName();
		JCheckBox checkBox = (JCheckBox)component;
		String value = "";
		if(dmaConfigInfo.getContorlValue(Name) != null) {
			value = dmaConfigInfo.getContorlValue(Name);
		}else {
			value = periConfigPart.getValue();
			dmaConfigInfo.setContorlValue(Name, value);//显示同时更新暂存配置
		}
		
		if("True".equals(value)) {
			checkBox.setSelected(true);
			dmaConfigInfo.setContorlValue(Name, "True");
		}else if("False".equals(value)){
			checkBox.setSelected(false);
			dmaConfigInfo.setContorlValue(Name, "False");
		}
			
		checkBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if(checkBox.isSelected()) {
					dmaConfigInfo.setContorlValue(Name, "True");
				}else {
					dmaConfigInfo.setContorlValue(Name, "False");
				}
				GlobalVariables.getInstance().isDirtyFlag = true;
				updateAllControlState(dmaConfigInfo);
			}
		});
	}
	
	/*
	 * 初始化配置表下拉列表
	 * */
	public void InitComBoxControl(Component component,PeriConfigPart periConfigPart,DMAConfigInfo dmaConfigInfo) {
		// The stored value is selected, then whatever the combo actually shows is read back and
		// stored, so the config matches the display.
		mComboBox comboBox = (mComboBox) component;
		String Name = periConfigPart.getName();
		String value = "";
		if(dmaConfigInfo.getContorlValue(Name) != null) {
			value = dmaConfigInfo.getContorlValue(Name);
		}
		comboBox.setSelectedItem(value);
		String selectedItem = comboBox.getSelectedItem().toString();
		dmaConfigInfo.setContorlValue(Name, selectedItem);
		
		// The listener is added after the initial selection, so that selection does not mark the
		// configuration dirty.
		comboBox.addItemListener(new  ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
            	String selectedItem = comboBox.getSelectedItem().toString();
            	dmaConfigInfo.setContorlValue(Name, selectedItem);
            	GlobalVariables.getInstance().isDirtyFlag = true;
            	updateAllControlState(dmaConfigInfo);
            }
        });
		
		//注册监听后更新所有控件状态
		updateAllControlState(dmaConfigInfo);
		
	}
	
	/*
	 * 初始化配置表文本编辑框
	 * */
	public void InitEditControl(Component component,PeriConfigPart periConfigPart,DMAConfigInfo dmaConfigInfo) {
		// Enter (ActionListener) and leaving the field (FocusListener) run the same check against
		// the part found by name in getRequsteInfoMap. An invalid entry shows a message and
		// restores the stored value; a valid one is stored, marks the configuration dirty and
		// re-evaluates states.
		String Name = periConfigPart.getName();
		JTextField txtfield= (JTextField) component;
		String value = "";
		if(dmaConfigInfo.getContorlValue(Name) != null) {
			value = dmaConfigInfo.getContorlValue(Name);
		}else {
			value = periConfigPart.getValue();
			dmaConfigInfo.setContorlValue(Name, value);//显示同时更新暂存配置
		}
		
		txtfield.setText(value);
		dmaConfigInfo.setContorlValue(Name, value);
		
		txtfield.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String text = txtfield.getText();
				PeriConfigPart partObj = DMAConfigUtil.getControlObj("",Name,
						DMAConfigUtil.dmaAllInfo.getRequsteInfoMap());
				if(!DMAConfigUtil.checkEditValid(text,partObj)) {
					String messageInfo = "The input value for control " + Name
							+ " is invalid. " + partObj.getValueValidTips();
					Frame frame = new Frame();
	        		frame.setAlwaysOnTop(true);
	        		Object[] options = { "OK" }; // 只提供一个"确定"按钮
	        		JOptionPane.showOptionDialog(frame, 
	                        messageInfo, "Message",
	                        JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, 
	                        null, options, options[0]);
					frame.dispose();
	        		txtfield.setText(dmaConfigInfo.getContorlValue(Name));//Edit控件不合法，重置成原来，不理会变化的情况
					return;
				}
				dmaConfigInfo.setContorlValue(Name, text);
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
				PeriConfigPart partObj = DMAConfigUtil.getControlObj("",Name,
						DMAConfigUtil.dmaAllInfo.getRequsteInfoMap());
				if(!DMAConfigUtil.checkEditValid(text,partObj)) {
					String messageInfo = "The input value for control " + Name
							+ " is invalid. " + partObj.getValueValidTips();
					Frame frame = new Frame();
	        		frame.setAlwaysOnTop(true);
	        		Object[] options = { "OK" }; // 只提供一个"确定"按钮
	        		JOptionPane.showOptionDialog(frame, 
	                        messageInfo, "Message",
	                        JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, 
	                        null, options, options[0]);
					frame.dispose();
	        		txtfield.setText(dmaConfigInfo.getContorlValue(Name));//Edit控件不合法，重置成原来，不理会变化的情况
					return;
				}
				dmaConfigInfo.setContorlValue(Name, text);
				GlobalVariables.getInstance().isDirtyFlag = true;
				updateAllControlState(dmaConfigInfo);
			}
		});
	}
	
	/*添加控件项目 
	 * row: 标签控件的索引行
	 * col: 控件的左边开始索引位置*/
	private static void addComponent(Container container, Component component, int row, int col, int gridwidth,
			int gridheight, int anchor, int fill) {
		// Weights of 1 share spare space among the cells, and zero insets and padding keep
		// controls tight.
		GridBagConstraints gbc = new GridBagConstraints(col, row, gridwidth, gridheight, 
				1, 1,anchor, fill, insets, 0, 0);
		container.add(component, gbc);
	}
	
	//更新所有分组中控件项的显示状态，下拉框还逐项检查其选项状态
	private void updateAllControlState(DMAConfigInfo dmaConfigInfo) {
		// Each part of each group gets its whole-control state, queried with an empty option, and
		// combo boxes also get one state per option. Parts with no shown component are skipped. A
		// selection change made here fires the combo's listener, which runs this method again; the
		// equality checks in updateDMARequestControl stop that once values settle.
		Iterator<Entry<String, List<PeriConfigPart>>> iterator = DMAConfigUtil.dmaAllInfo.getRequsteInfoMap().entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<String, List<PeriConfigPart>> entry = iterator.next();
			String groupName = entry.getKey();
			List<PeriConfigPart> parts = entry.getValue();
			for(int i=0;i<parts.size();i++) {
				PeriConfigPart periConfigPart = parts.get(i);
				String controlName = periConfigPart.getName();
				int controlType = periConfigPart.getType();
				//1.检查状态,组名,控件名，下拉列表操作的值,当前状态表用于赋值
				ControlStateInfo controlState = DMAConflictExecute.getDMAControlState(groupName, 
						controlName, "",dmaConfigInfo.getContorlInfoMap());
				//2.显示更新
				updateDMARequestControl(controlName,"",controlState,controlType,periConfigPart,dmaConfigInfo);
				//获取控件，做进一步操作
				Component component = requestComponentMap.get(controlName);
				if(component == null) {
					continue;
				}
				//如果当前项是下拉框,检查各下拉列表项
				if(controlType == ControlStyle.isComBox.ordinal()) {
					mComboBox comboBox = (mComboBox) component;
					ComboBoxModel<String> model = comboBox.getModel();
					// The loop covers every option in the model, including ones already hidden or
					// disabled, so an option can become available again.
					for (int j = 0; j < model.getSize(); j++) {
						String option = model.getElementAt(j);
						controlState = DMAConflictExecute.getDMAControlState(groupName, 
								controlName, option,dmaConfigInfo.getContorlInfoMap());
						updateDMARequestControl(controlName,option,controlState,controlType,periConfigPart,dmaConfigInfo);
					}
				}
			}
		}
	}
	
	/*
	 * 更新控件的状态：激活方式，隐藏方式和默认值
	 * 1. controlname 控件名
	 * 2. itemNameStr 项目名
	 * 3. controlState 更新状态
	 * 4. controlType 控件类型
	 * 5. periConfigPart 初始化信息
	 * 6. dmaConfigInfo 当前配置信息
	 * */
	private void updateDMARequestControl(String controlName,String itemNameStr
			,ControlStateInfo controlState,int controlType,PeriConfigPart periConfigPart,DMAConfigInfo dmaConfigInfo) {
		// An empty itemNameStr means the whole control; otherwise it names one combo option. Bit 2
		// of the state forces the value the state carries. For example, state 5 (binary 101)
		// forces it, while state 3 (binary 011) does not.
		Component component = requestComponentMap.get(controlName);
		if(component == null) {
			return;
		}
		boolean enable = controlState.isEnable();
		boolean visble = controlState.isVisible();
		if (itemNameStr.equals("")) { // 不是下拉框项，直接更新参数
			component.setEnabled(enable);
			component.setVisible(visble);
			if ((controlState.getState() >> 2 & 1) != 0) {
				String value = controlState.getValue();
				if (controlType == ControlStyle.isCheckBox.ordinal()) {
					JCheckBox checkBox = (JCheckBox) component;
					// Unlike InitCheckBoxControl, the match here ignores case.
					if (value.toUpperCase().equals("TRUE"))
						checkBox.setSelected(true);
					else
						checkBox.setSelected(false);
				} else if (controlType == ControlStyle.isComBox.ordinal()) {
					mComboBox comboBox = (mComboBox) component;
					if (comboBox.getSelectedItem().equals(value))
						return;
					comboBox.setSelectedItem(value);
				} else if (controlType == ControlStyle.isEdit.ordinal()) {
					JTextField txtfield = (JTextField) component;
					if (txtfield.getText().equals(value))
						return;
					txtfield.setText(value);
				}
			} else if (!enable) { //禁用的控件恢复显示默认值
				String defaultValue = periConfigPart.getDefaultValue();
				if (controlType == ControlStyle.isComBox.ordinal()) {
					mComboBox comboBox = (mComboBox) component;
					if (!comboBox.getValidItem().equals(""))
						defaultValue = comboBox.getValidItem();
					if (comboBox.getSelectedItem().equals(defaultValue))
						return;
					comboBox.setSelectedItem(defaultValue);
				}
				if (controlType == ControlStyle.isEdit.ordinal()) {
					JTextField txtfield = (JTextField) component;
					if (txtfield.getText().equals(defaultValue))
						return;
					txtfield.setText(defaultValue);
					// For text fields the default is also stored, because setText does not run the
					// field's listeners.
					dmaConfigInfo.setContorlValue(controlName, defaultValue);
				}
			}
		} else if (controlType == ControlStyle.isComBox.ordinal()) {
			// A disabled or hidden option is dropped from the selection by moving to
			// getValidIndex. The dropdown height is then set to the number of valid options.
			mComboBox comboBox = (mComboBox) component;
			if (!enable) {
				comboBox.disableItem(itemNameStr);
				if (comboBox.getSelectedItem().equals(itemNameStr)) {
					comboBox.setSelectedIndex(comboBox.getValidIndex());
				}
		    }else {
		    	comboBox.removeItem(itemNameStr);
		    }
			if (!visble) {
				comboBox.hideItem(itemNameStr);
				if (comboBox.getSelectedItem().equals(itemNameStr))
					comboBox.setSelectedIndex(comboBox.getValidIndex());
			}else {
				comboBox.showItem(itemNameStr);
			}
			// 调整下拉框显示行数
			comboBox.setMaximumRowCount(comboBox.getValidIndexCount());
		}
	}
	
	/**
	 * 释放视图中的组件、监听器和引用
	 */
	public void dispose() {
        // Exceptions are caught and ignored, so a failure part-way leaves the rest of the cleanup
        // undone.
        try {
			// 1. 停止表格编辑
			if (table_DMA != null) {
			    if (ComboBoxEditorMap != null) {
			        for (JComboBoxCellEditor editor : ComboBoxEditorMap.values()) {
			            if (editor != null) {
			                // Ending any open cell edit first keeps an editor from writing into
			                // the model after the table is released.
			                editor.stopCellEditing();
			            }
			        }
			    }
			    table_DMA = null;
			}
			// 2. 清理 DMA 请求组件映射
			disposeRequestPanel();
			requestComponentMap = null;
			// 3. 按钮监听器
			if (btn_Add != null) {
			    for (ActionListener al : btn_Add.getActionListeners()) {
			        btn_Add.removeActionListener(al);
			    }
			    btn_Add = null;
			}
			if (btn_Delete != null) {
			    for (ActionListener al : btn_Delete.getActionListeners()) {
			        btn_Delete.removeActionListener(al);
			    }
			    btn_Delete = null;
			}
			// 4. 面板监听器
			if (panel != null) {
			    // Removes the resize listener so the panel no longer calls updateLayout after its
			    // fields are gone.
			    for (ComponentListener cl : panel.getComponentListeners()) {
			        panel.removeComponentListener(cl);
			    }
			}
			// 5. 面板组件
			if (panel_DMAReqSet != null) {
			    panel_DMAReqSet.removeAll();
			    panel_DMAReqSet = null;
			}
			if (buttonPanel != null) {
			    buttonPanel.removeAll();
			    buttonPanel = null;
			}
			if (scrollPane != null) {
			    scrollPane.removeAll();
			    scrollPane = null;
			}
			if (topPanel != null) {
			    topPanel.removeAll();
			    topPanel = null;
			}
			if (panel != null) {
			    panel.removeAll();
			    panel = null;
			}
			// 6. 其他引用
			if (DMARequestList != null) {
			    DMARequestList.clear();
			    DMARequestList = null;
			}
			if (ComboBoxEditorMap != null) {
			    ComboBoxEditorMap.clear();
			    ComboBoxEditorMap = null;
			}
			if (headVector != null) {
			    headVector.clear();
			    headVector = null;
			}
			if (model_DMA != null) {
			    // Setting the row count to 0 empties the model before it is released.
			    model_DMA.setRowCount(0);
			    model_DMA = null;
			}
		} catch (Exception e) {
			
		}
    }
	
	/**
	 * 清理 requestComponentMap 中的组件和监听器
	 */
	public void disposeRequestPanel() {
		// Each control's listeners are removed so a component still held elsewhere can no longer
		// write into the DMAConfigInfo its listener captured; combo boxes are also disposed. The
		// components themselves are removed from the panel by the callers' removeAll.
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
			requestComponentMap.clear();
		}
	}
}
