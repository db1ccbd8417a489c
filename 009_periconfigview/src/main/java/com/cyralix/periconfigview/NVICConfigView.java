/*
 * Builds and drives a Swing tab that edits a peripheral's interrupt (NVIC) settings, kept in the
 * global temp configuration map. The constructor resolves the peripheral's NVIC entry and derives
 * table columns from its parameter groups. ReturnNVICConfigTab then lays out combo boxes for the
 * "Configuration" group, a search field and a table with one row per interrupt group. Table edits
 * write values back through updateTempNodeValue, run conflict handling and set the global dirty
 * flag. A configuration combo change also rebuilds every row, and typing in the search field
 * filters rows and rebuilds the model. ReturnNVICConfigTab must run before UpdateView, which needs
 * the panel, and dispose detaches listeners and drops references.
 */
package com.cyralix.periconfigview;

import com.cyralix.conflict.NVICConflictExecute;
import com.cyralix.periconfigview.model.MyEvent;
import com.cyralix.periconfigview.model.NVICCellRenderer;
import com.cyralix.periconfigview.model.NVICTableModel;
import com.cyralix.periconfigview.model.nvicCheckBoxCellEditor;
import com.cyralix.periconfigview.model.nvicComboxCellEditor;
import com.cyralix.periconfigview.utils.NVICConfigUtil;
import com.cyralix.venustool.ConstantsUtil;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.nvic.NVICConfigStruct;
import com.cyralix.venustool.baseinfo.nvic.NVICParameterGroupNode;
import com.cyralix.venustool.baseinfo.nvic.NVICVariables;
import com.cyralix.venustool.baseinfo.nvic.ParameterNode;
import com.cyralix.venustool.baseinfo.nvic.nvicCheckBox;
import com.cyralix.venustool.baseinfo.nvic.nvicComBox;
import com.cyralix.venustool.controlconflict.NVICConfigConflict;
import com.cyralix.venustool.periconfigbasestruct.GeneralPariParaNodeItemStruct;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowFilter;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;
import javax.swing.text.Document;

/**
 * Rows are rebuilt from GlobalVariables.NVICConfigTempObj whenever something may have changed, so
 * the table holds no state of its own beyond per-row editor data.
 */
public class NVICConfigView {
	
	/**
	 * Maps each column header to its control type ordinal, in column order, so the position of an
	 * entry is its table column index. Because keys are header texts, two parameters with the same
	 * content share one column; put keeps the first position and overwrites only the type.
	 */
	private LinkedHashMap<String,Integer> HeadParameters = new LinkedHashMap<>();	
	private	JPanel			 			  panel;
	private JTable               			  table_NVIC;
	private NVICTableModel 			 		  model_NVIC;
	/**
	 * Combo editors keyed by the table column they serve; AddTableRenderEditor fills it and
	 * InitNVICConfigInfo/RefreshNVICConfigInfo look columns up in it.
	 */
	private Map<Integer,nvicComboxCellEditor> 	   ComboBoxEditorMap;
	/**
	 * Checkbox editors keyed by table column, as for the combo map; traverseFilteredRows reads the
	 * entry for column 1.
	 */
	private Map<Integer,nvicCheckBoxCellEditor>    CheckBoxCellEditorMap;
	/**
	 * Used only for row filtering from the search field, since every column is made unsortable.
	 */
	TableRowSorter<NVICTableModel>               sorter;
	
	/**
	 * Peripheral name used to decide which interrupt groups get a row; a name containing "NVIC"
	 * shows every group.
	 */
	String			ConfigPeriName;
	/**
	 * Key into NVICConfigTempObj for the peripheral being shown. It is static, so every instance
	 * shares it and a constructor or UpdateView call on any instance changes it for all.
	 */
	static  String	ViewPeriToNVIC;
	/**
	 * Column names passed to the table model, copied from HeadParameters keys so header order
	 * matches editor column indices.
	 */
	Vector   headVector;
	String 	oldvalue = "";
	private int		tabWidth  = 0;
	private int		tabHeight = 0;
	
	/**
	 * Kept so dispose can detach searchDocListener from the field's document.
	 */
	private JTextField txtSearchRef;
	private DocumentListener searchDocListener;
	
	/**
	 * Builds only column information; no Swing components exist until ReturnNVICConfigTab is
	 * called.
	 */
	public NVICConfigView(String PeriName) {
		
		// Must be resolved first, because getNVICPeriName takes it as input and InitColumnInfo
		// reads it.
		ViewPeriToNVIC = NVICConfigUtil.getInstance().GetGeneralPariToNVICFirst(PeriName);
		ConfigPeriName = NVICConfigUtil.getInstance().getNVICPeriName(PeriName,ViewPeriToNVIC);
		
		InitColumnInfo();
	}
	
	public void setSize(int arg0, int arg1) {
		this.tabWidth = arg0;
		this.tabHeight= arg1;
	}
	
	/**
	 * Creates the panel before InitNVICTableModel because InitConfiguration and setupGridBagLayout
	 * add components straight into this.panel.
	 */
	public JPanel ReturnNVICConfigTab(){
		panel = new JPanel(new GridBagLayout());
		InitNVICTableModel();
		return this.panel;
	}
		
	/**
	 * Requires ReturnNVICConfigTab to have run, otherwise panel is null. HeadParameters is not
	 * rebuilt here, so the new peripheral's rows are laid out under the columns computed in the
	 * constructor.
	 */
	public void UpdateView(String PeriName) {
		
		ViewPeriToNVIC = NVICConfigUtil.getInstance().GetGeneralPariToNVICFirst(PeriName);

		ConfigPeriName = NVICConfigUtil.getInstance().getNVICPeriName(PeriName,ViewPeriToNVIC);
		
		// Clears the config combos, search panel and table so the rebuild can place config panels
		// from grid row 0 again.
		this.panel.removeAll();
		
		InitNVICTableModel();
		
		panel.revalidate();
		panel.repaint();
		
	}
	
	/**
	 * Replaces the global temp configuration with what cloneFrom returns for the applied
	 * configuration; nothing on screen changes until the view is rebuilt.
	 */
	public void RestoreNVICConfigInfo() {
		GlobalVariables.getInstance().NVICConfigTempObj=(LinkedHashMap <String,NVICConfigStruct>)GlobalVariables.getInstance().cloneFrom(NVICVariables.NVICConfigApplyObj);
	}

	private void InitNVICTableModel() {
	    // 初始化配置并获取配置数量
	    int configCount = InitConfiguration();
	    
	    // 初始化表头向量
	    this.headVector = new Vector();	    
	    // Iterating the same LinkedHashMap as AddTableRenderEditor keeps header i and editor
	    // column i in step.
	    for (Map.Entry<String,Integer> entry : this.HeadParameters.entrySet()){
	    	this.headVector.add(entry.getKey());
	    }

	    // 创建搜索面板和滚动面板
	    JPanel searchPanel = createSearchPanel();
	    // Left empty here; setupGridBagLayout sets the table as its viewport.
	    JScrollPane scrollPane = new JScrollPane();

	    // 设置GridBagLayout布局
	    setupGridBagLayout(configCount > 0, searchPanel, scrollPane);
	}
	
	/**
	 * Column 0 always holds the interrupt group name; the rest come from the parameters of each
	 * group other than Configuration and CommonParameter, in map order. If the peripheral is
	 * missing from the temp map, only the first column exists.
	 */
	private void InitColumnInfo() {
		
		/*
		 * 添加第一列框体
		 */
		HeadParameters.put("Interrupt Table", ConstantsUtil.ControlType.Label.ordinal());
		/*
		 * 遍历全局变量NVIC标签(表头信息)
		 */
		if(GlobalVariables.getInstance().NVICConfigTempObj.containsKey(this.ViewPeriToNVIC)) {
			LinkedHashMap<String,NVICParameterGroupNode> NVICParameterGroupInfo   = GlobalVariables.getInstance().NVICConfigTempObj.get(this.ViewPeriToNVIC).getNVICParameterGroupInfo();
			
			for (Map.Entry<String,NVICParameterGroupNode> entry : NVICParameterGroupInfo.entrySet()) {
				String ParameterGroupName = entry.getKey();	
				// Configuration parameters appear as combo boxes above the table and
				// CommonParameter is not shown, so neither becomes a column.
				if(ParameterGroupName.equals("Configuration") || ParameterGroupName.equals("CommonParameter") ) continue;
				NVICParameterGroupNode                                      ParameterGroups      = entry.getValue();
				for(Map.Entry<String,ParameterNode> entry1 : ParameterGroups.getNVICParameterInfo().entrySet()) {
					// The header text is the parameter's content, not its map key, so rows must
					// list their parameters in the same order to land under the right header.
					HeadParameters.put(entry1.getValue().getContent(), entry1.getValue().getType());
				}
			}
		}
	}
	
	/**
	 * Each keystroke rebuilds all rows, then filters; the field starts empty, so the table first
	 * shows every row without a filter.
	 */
	private JPanel createSearchPanel() {
	    
		JPanel searchPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
	    
		JLabel lblSearchSignal = new JLabel("Search ");
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(5, 10, 5, 5);
        searchPanel.add(lblSearchSignal, gbc);
	    
        JTextField txtSearch = new JTextField();
        // The listener created below is stored in searchDocListener for the same reason.
        this.txtSearchRef = txtSearch; // 保存字段引用，供释放时移除监听
        gbc.gridx = 1;
        gbc.weightx = 0.3;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(5, 5, 5, 10);
        searchPanel.add(txtSearch, gbc);
	    
        txtSearch.setColumns(10);
        
	    Document dtSearch = txtSearch.getDocument();
	    // insertUpdate and removeUpdate run the same steps, so typing and deleting filter the same
	    // way.
	    searchDocListener = new DocumentListener(){

			@Override
			public void insertUpdate(DocumentEvent e) {
				// An empty string means the user cleared the field, so all rows are restored and
				// the filter removed.
				String strTarget = txtSearch.getText();
				if(strTarget.length() == 0) {
					NVICConfigView.this.model_NVIC.setRowCount(0);
					NVICConfigView.this.InitNVICConfigInfo();
					sorter.setRowFilter(null);
				}
				else{
					NVICConfigView.this.model_NVIC.setRowCount(0);
					NVICConfigView.this.InitNVICConfigInfo();
					// Pattern.quote makes the text match literally, so input such as "(" or "*"
					// cannot break the regex. regexFilter with no column indices keeps a row when
					// any column contains the text.
					sorter.setRowFilter(RowFilter.regexFilter(Pattern.quote(strTarget)));
					// After filtering, the model is rebuilt to hold only the matching groups, so
					// model row indices and per-row editor data line up again.
					traverseFilteredRows(sorter);
				}
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				String strTarget = txtSearch.getText();
				if(strTarget.length() == 0) {
					NVICConfigView.this.model_NVIC.setRowCount(0);
					NVICConfigView.this.InitNVICConfigInfo();
					sorter.setRowFilter(null);
				}
				else{
					NVICConfigView.this.model_NVIC.setRowCount(0);
					NVICConfigView.this.InitNVICConfigInfo();
					sorter.setRowFilter(RowFilter.regexFilter(Pattern.quote(strTarget)));
					traverseFilteredRows(sorter);
				}
			}

			// Attribute changes leave the text unchanged, so there is nothing to re-filter.
			@Override
			public void changedUpdate(DocumentEvent e) {
				
			}
	    	
	    }; 
	    dtSearch.addDocumentListener(searchDocListener);
       
        return searchPanel;
	}
	
	/**
	 * Collects the group names of rows that pass the current filter, then clears the model and
	 * refills it with only those groups. The filter stays set, so the rebuilt rows are filtered
	 * again by the same text.
	 */
	private void traverseFilteredRows(TableRowSorter<NVICTableModel> sorter) {
	    // 获取过滤后的行数
	    int filteredRows = sorter.getViewRowCount();
	    List<String> groupNameList = new ArrayList<String>();
	    
	    // 遍历过滤后的每一行
	    for (int viewIndex = 0; viewIndex < filteredRows; viewIndex++) {
	        // The sorter view index differs from the model index while filtering, and editor
	        // parameter data is stored by model row.
	        int modelIndex = table_NVIC.convertRowIndexToModel(viewIndex);
	        // Relies on column 1 being a checkbox column; getParameterObj(modelIndex) returns the
	        // parameter the editor holds for that row, whose group name identifies the row.
	        nvicCheckBoxCellEditor checkBoxEditor = this.CheckBoxCellEditorMap.get(1);
	        String groupName = checkBoxEditor.getParameterObj(modelIndex).getGroupName();
	        groupNameList.add(groupName);
	    }
	    // Per-row disable and editor data are rewritten by RefreshNVICConfigInfo starting from row
	    // 0.
	    model_NVIC.setRowCount(0);
	    RefreshNVICConfigInfo(groupNameList);
	    
	}

	/**
	 * Adds one label plus combo panel per Combox parameter of the "Configuration" group and
	 * returns how many were added. It returns 0 when the peripheral or that group is missing, and
	 * non-combo parameters are skipped.
	 */
	private int InitConfiguration() {
		/*
		 * 初始化外设类型及配置信息
		 */
		int configCount = 0;
		// Both checks are needed because the second lookup would fail on a peripheral missing from
		// the temp map.
		if(!GlobalVariables.getInstance().NVICConfigTempObj.containsKey(ViewPeriToNVIC)||
				!GlobalVariables.getInstance().NVICConfigTempObj.get(ViewPeriToNVIC).getNVICParameterGroupInfo().containsKey("Configuration")) return configCount;
		
		NVICParameterGroupNode 		ConfigurationParameterGroup = GlobalVariables.getInstance().NVICConfigTempObj.get(ViewPeriToNVIC).getNVICParameterGroupInfo().get("Configuration");
		LinkedHashMap<String,ParameterNode> ConfigurationParameter      = ConfigurationParameterGroup.getNVICParameterInfo();
		
		for(Map.Entry<String,ParameterNode> entry : ConfigurationParameter.entrySet() ) {
			ParameterNode parameter = entry.getValue();	
			
			/*
			 * 此分支功能为添加combox
			 */
			if(parameter.getType()==ConstantsUtil.ControlType.Combox.ordinal()) {
				
				// Counted before use, so the first panel lands on grid row configCount - 1 = 0.
				configCount++;
				
				JPanel configPanel = new JPanel(new GridBagLayout());
				GridBagConstraints gbc = new GridBagConstraints();
				
				JLabel JLabel1 = new JLabel(parameter.getName());
				gbc.gridx = 0;
		        gbc.gridy = 0;
		        gbc.anchor = GridBagConstraints.WEST;
		        gbc.insets = new Insets(5, 10, 5, 10);
		        configPanel.add(JLabel1, gbc);
				
				List<String> items = new ArrayList<>();
				// Items whose isVisible is false are left out of the combo list.
				for(Map.Entry<String,GeneralPariParaNodeItemStruct> entry1 : parameter.getPossibleValueList().entrySet()) {
					
					String 									content = entry1.getKey();
					GeneralPariParaNodeItemStruct 	        Item    = entry1.getValue();
					
					// Only visible items are offered.
					if(Item.isVisible())
					items.add(content);
					
				}
				nvicComBox    ComboBox  = new nvicComBox(items.toArray(new String[items.size()]));
				ComboBox.setName(parameter.getName());
				ComboBox.setParameterObj(parameter);
				// Set before the listener is attached, so the initial selection does not trigger a
				// config update.
				ComboBox.setSelectedItem(parameter.getValue());
				
				/*
				 * 添加下拉选列
				 */
				gbc.gridx = 1;
		        gbc.weightx = 1.0;
		        gbc.fill = GridBagConstraints.HORIZONTAL;
				configPanel.add(ComboBox, gbc);
				// A change here can alter which interrupts and values are valid, so unlike table
				// edits it rebuilds every table row.
				ComboBox.addItemListener(new ItemListener() {
					
					@Override
					public void itemStateChanged(ItemEvent e) {
						
						// Changing a selection fires a DESELECTED event for the old item and a
						// SELECTED one for the new item; only the latter is handled so the update
						// runs once.
						if(e.getStateChange()!=ItemEvent.SELECTED) return;
						
						String NodeItem  = ComboBox.getSelectedItem().toString();
						
						String GroupName = parameter.getGroupName(); 
						
						String NodeName  = parameter.getName();
						
						// Value is stored first so conflict handling and the common-parameter
						// update see it.
						updateTempNodeValue(GroupName,NodeName,NodeItem);
						
						// The peripheral passed to the conflict handler is always the literal
						// "NVIC", not ViewPeriToNVIC.
						executeConflict(GroupName,NodeName,NodeItem);
						
						// Pushes common parameter values into the groups of the current peripheral
						// after conflicts have run.
						NVICConfigUtil.getInstance().updateCommonToPara(GlobalVariables.getInstance().NVICConfigTempObj.get(ViewPeriToNVIC).getNVICParameterGroupInfo());
						
						// Runs after conflict handling, which may have hidden the currently chosen
						// items, so those values are reset before the rows are rebuilt.
						ClearPriority();
						
						// Rows are cleared before InitNVICConfigInfo, which otherwise appends them
						// after the old ones.
						DeleteTableData();
						
						InitNVICConfigInfo();
						
						table_NVIC.updateUI();
						
						GlobalVariables.getInstance().isDirtyFlag = true;
					}
				});
				
				// 设置可配置组件面板到主面板
		        GridBagConstraints mainGbc = new GridBagConstraints();
		        mainGbc.gridx = 0;
		        // configCount was incremented above, so panels occupy grid rows 0, 1, 2 and so on
		        // in group order.
		        mainGbc.gridy = configCount - 1;
		        mainGbc.weightx = 1.0;
		        mainGbc.fill = GridBagConstraints.HORIZONTAL;
		        mainGbc.insets = new Insets(2, 0, 2, 0);
		        this.panel.add(configPanel, mainGbc);
				
			}
		}
		return configCount;
		
	}
	
	/**
	 * Writes the value straight into the node returned for this peripheral, group and name; the
	 * last argument is passed as an empty string.
	 */
	private void updateTempNodeValue(String GroupName, String NodeName, String NodeValue) {
		ParameterNode    parameterNode = (ParameterNode)NVICConfigConflict.getConfigNode(ViewPeriToNVIC,GroupName,NodeName, "");
		parameterNode.setValue(NodeValue);
	}
	
	/**
	 * Delegates conflict handling for the changed node.
	 */
	private void executeConflict(String GroupName, String NodeName, String NodeValue) {
		NVICConflictExecute.ConflictExecuteByNVIC("NVIC", GroupName, NodeName, NodeValue);
	}
	
	/**
	 * For each visible interrupt group, resets a Combox parameter to its default when its current
	 * value is an item marked not visible. The current value must be a key in PossibleValueList;
	 * checkbox and label parameters are left alone.
	 */
	private void ClearPriority() {
		/*
		 * 对中断优先级未在可选项中定义的后续处理
		 * 根据全局NVIC配置临时变量中配置获取
		 */
		if(!GlobalVariables.getInstance().NVICConfigTempObj.containsKey(ViewPeriToNVIC)) return;
		
		NVICConfigStruct NVICConfigObj = GlobalVariables.getInstance().NVICConfigTempObj.get(ViewPeriToNVIC);
		
		LinkedHashMap<String,NVICParameterGroupNode> NVICParameterGroupInfo   = NVICConfigObj.getNVICParameterGroupInfo();
		
		for (Map.Entry<String,NVICParameterGroupNode> entry : NVICParameterGroupInfo.entrySet()) {
			String ParameterGroupName = entry.getKey();	
			if(ParameterGroupName.equals("Configuration") || ParameterGroupName.equals("CommonParameter") ) continue;
			NVICParameterGroupNode                                      ParameterGroups      = entry.getValue();
			
			// Hidden groups get no row, so their values are not checked.
			if(!ParameterGroups.isVisible()) continue;
			
			LinkedHashMap<String,ParameterNode> Parameters = ParameterGroups.getNVICParameterInfo();
			
			for(Map.Entry<String,ParameterNode> entry1 : Parameters.entrySet()) {
				ParameterNode parameter = entry1.getValue();
				/*
				 * 对当前选项进行校验 是否存在于可选列表中
				 */
				if(parameter.getType() == ConstantsUtil.ControlType.Combox.ordinal() ) {
					LinkedHashMap<String, GeneralPariParaNodeItemStruct> 
					PossibleValueList      = parameter.getPossibleValueList();
				
					// Example: value "3" whose item is now hidden becomes getDefaultValue(); a
					// visible "2" is kept.
					if(!PossibleValueList.get(parameter.getValue()).isVisible())
					parameter.setValue(parameter.getDefaultValue());
				}
				
			}
		}
		
	}
	
	/**
	 * Walks HeadParameters in column order and installs editors on each CheckBox and Combox
	 * column. Label columns and column 0 keep the default editor and renderer.
	 */
	private void AddTableRenderEditor() {
		
		/*
		 * 添加自动渲染器编辑器
		 */	
		int	  colunm = 0;
		// colunm counts every header, including non-editable ones, so it equals the table column
		// index.
		for (Iterator<Map.Entry<String, Integer>> iterator = this.HeadParameters.entrySet().iterator(); iterator.hasNext();) {
		    Map.Entry<String, Integer> entry = iterator.next();
		    // Compared with the ordinal through the Integer value; the same test appears in every
		    // type branch.
		    if(entry.getValue() == ConstantsUtil.ControlType.CheckBox.ordinal()) {
		    	/* 为表格绑定自定义渲染器和编辑器 */
		        this.table_NVIC.getColumnModel().getColumn(colunm).setCellRenderer(new NVICCellRenderer());
		        nvicCheckBoxCellEditor CheckBoxCellEditor  = new nvicCheckBoxCellEditor();
		        this.table_NVIC.getColumnModel().getColumn(colunm).setCellEditor(CheckBoxCellEditor);
		        MyEvent event=new MyEvent() {
					@Override
					public void invoke(ItemEvent e) {
						nvicCheckBox CheckBoxObj = (nvicCheckBox)e.getSource();
						int rowIndex = NVICConfigView.this.table_NVIC.getSelectedRow();
						int colIndex = NVICConfigView.this.table_NVIC.getSelectedColumn();
						// Ignores events that fire when no cell is selected.
						if(rowIndex<0||colIndex<0) return;
						String	GroupName = CheckBoxObj.getParameterObj().getGroupName();
						String	NodeName  = CheckBoxObj.getParameterObj().getName();
						// Stored as the string "TRUE" or "FALSE"; rows read it back
						// case-insensitively.
						String  NodeValue = "FALSE"; 
						if(CheckBoxObj.isSelected())
						     NodeValue = "TRUE";
						NVICConfigView.this.updateTempNodeValue(GroupName,NodeName,NodeValue);
						NVICConfigView.this.executeConflict(GroupName,NodeName,NodeValue);
						GlobalVariables.getInstance().isDirtyFlag = true;
					}
				};
				CheckBoxCellEditor.SetEvent(event);
				// Registered by column so row filling can give this editor its per-row parameter
				// and enable state.
				this.CheckBoxCellEditorMap.put(colunm, CheckBoxCellEditor);
		    }else if(entry.getValue() == ConstantsUtil.ControlType.Combox.ordinal()) {
		    	// Like the checkbox editor, its event writes the value and runs conflicts, but
		    	// does not rebuild rows, so other cells refresh only on a later rebuild.
		    	nvicComboxCellEditor nvicComboBoxCellEditor = new nvicComboxCellEditor();
		    	this.table_NVIC.getColumnModel().getColumn(colunm).setCellEditor(nvicComboBoxCellEditor);
		    	
		    	MyEvent event=new MyEvent() {
					@Override
					public void invoke(ItemEvent e) {
						nvicComBox ComboBoxObj = (nvicComBox)e.getSource();
						int rowIndex = NVICConfigView.this.table_NVIC.getSelectedRow();
						int colIndex = NVICConfigView.this.table_NVIC.getSelectedColumn();
						if(rowIndex<0||colIndex<0) return;
						String	GroupName = ComboBoxObj.getParameterObj().getGroupName();
						String	NodeName  = ComboBoxObj.getParameterObj().getName();
						String  NodeItem  = ComboBoxObj.getSelectedItem().toString();
						NVICConfigView.this.updateTempNodeValue(GroupName,NodeName,NodeItem);
						NVICConfigView.this.executeConflict(GroupName,NodeName,NodeItem);
						GlobalVariables.getInstance().isDirtyFlag = true;
					}
				};
				nvicComboBoxCellEditor.SetEvent(event);
		    	
		        this.ComboBoxEditorMap.put(colunm, nvicComboBoxCellEditor); 
		    }
		    colunm++;
		}
	}
	
	private void InitNVICConfigInfo() {
		// Disabled-cell records are keyed by row index, and rows restart at 0, so old records are
		// cleared first.
		this.model_NVIC.clearCheckBoxDisableRow();
		this.model_NVIC.clearComboxDisableRow();
		
		if(GlobalVariables.getInstance().NVICConfigTempObj.containsKey(ViewPeriToNVIC)) {
			
			NVICConfigStruct NVICConfigObj = GlobalVariables.getInstance().NVICConfigTempObj.get(ViewPeriToNVIC);
			LinkedHashMap<String,NVICParameterGroupNode> NVICParameterGroupInfo   = NVICConfigObj.getNVICParameterGroupInfo();
			
			for (Map.Entry<String,NVICParameterGroupNode> entry : NVICParameterGroupInfo.entrySet()) {
				String ParameterGroupName = entry.getKey();	
				if(ParameterGroupName.equals("Configuration") || ParameterGroupName.equals("CommonParameter") ) continue;
				NVICParameterGroupNode                                      ParameterGroups      = entry.getValue();
				
				if(!ParameterGroups.isVisible()) continue;
				
				/*
				 * 当前界面为内核
				 * 即可展示所有中断
				 */
				if(!this.ConfigPeriName.contains("NVIC")) {
					/*
					 * 获取中断组所属外设列表
					 * 剔除非本外设中断行
					 */
					List<String> PeriList = ParameterGroups.getPeriNameList();
					// Groups that do not list this peripheral get no row.
					if(!PeriList.contains(ConfigPeriName)) continue;
					
				}
				
				LinkedHashMap<String,ParameterNode> Parameters = ParameterGroups.getNVICParameterInfo();
				// One cell per parameter plus column 0; parameter i goes to column i + 1, so a
				// group's parameter order must match HeadParameters. Example: Enable (CheckBox)
				// and Priority (Combox) give {content, true, "2"}, length 3.
				Object[] object = new Object[Parameters.size() + 1]; 
				int col = 0;
				// Column 0 shows the group's content text.
				object[0] = ParameterGroups.getContent();

				col++;/*默认从第二列开始遍历填充组中参数*/
				for(Map.Entry<String,ParameterNode> entry1 : Parameters.entrySet()) {
					ParameterNode Parameter = entry1.getValue();
					if(Parameter.getType() == ConstantsUtil.ControlType.Label.ordinal()) {/*当前表头属于标签*/
						object[col] = Parameter.getContent();
					}
					else if (Parameter.getType() == ConstantsUtil.ControlType.Combox.ordinal()) {
						
						List<String> comboxItemList = new ArrayList<String>();
						for(Map.Entry<String,GeneralPariParaNodeItemStruct> entry2 :Parameter.getPossibleValueList().entrySet()) {
							if(entry2.getValue().isVisible())
								comboxItemList.add(entry2.getKey());
						}
						object[col] = Parameter.getValue();
						
						// getRowCount before addRow is the index this row will get, so editor data
						// is stored under the row's future model index. The column must be in
						// ComboBoxEditorMap, meaning its header type is Combox.
						this.ComboBoxEditorMap.get(col).setItem(comboxItemList, this.model_NVIC.getRowCount());
						
						this.ComboBoxEditorMap.get(col).setParameterObj(Parameter, this.model_NVIC.getRowCount());
						
						// A disabled combo is recorded per row and column, while a disabled
						// checkbox below is recorded per row only.
						if(!Parameter.isEnable()) {
							this.ComboBoxEditorMap.get(col).setEnable( this.model_NVIC.getRowCount() , false);
							
							this.model_NVIC.setComboxDisableRow(this.model_NVIC.getRowCount(),col);
						}
						else {
							this.ComboBoxEditorMap.get(col).setEnable( this.model_NVIC.getRowCount() , true);
						}
						
					}
					else if (Parameter.getType() == ConstantsUtil.ControlType.CheckBox.ordinal()) {
						// Any case of "true" becomes true; every other value, including an empty
						// string, becomes false.
						if(Parameter.getValue().toUpperCase().equals("TRUE"))
						    object[col] = true;
						else 
						    object[col] = false;
						
						if(!Parameter.isEnable()) {
							// The column must be in CheckBoxCellEditorMap, meaning its header type
							// is CheckBox.
							this.CheckBoxCellEditorMap.get(col).setEnable( this.model_NVIC.getRowCount() , false);
							/* 设置复选框不可用行 */
							this.model_NVIC.setCheckBoxDisable(this.model_NVIC.getRowCount());
						}
						else {
							this.CheckBoxCellEditorMap.get(col).setEnable( this.model_NVIC.getRowCount() , true);
						}
						this.CheckBoxCellEditorMap.get(col).setParameterObj(Parameter, this.model_NVIC.getRowCount());
						
					}
					
					col++;
				}
				// Parameters of any other type leave their cell null.
				this.model_NVIC.addRow(object);
			}
		}
	}
	
	/**
	 * Same row building as InitNVICConfigInfo, but keeps only the groups named in
	 * nvicGroupNameList; used after a search to rebuild a compact model.
	 */
	private void RefreshNVICConfigInfo(List<String> nvicGroupNameList) {
		this.model_NVIC.clearCheckBoxDisableRow();
		this.model_NVIC.clearComboxDisableRow();
		
		if(GlobalVariables.getInstance().NVICConfigTempObj.containsKey(ViewPeriToNVIC)) {
			
			NVICConfigStruct NVICConfigObj = GlobalVariables.getInstance().NVICConfigTempObj.get(ViewPeriToNVIC);
			LinkedHashMap<String,NVICParameterGroupNode> NVICParameterGroupInfo   = NVICConfigObj.getNVICParameterGroupInfo();
			
			for (Map.Entry<String,NVICParameterGroupNode> entry : NVICParameterGroupInfo.entrySet()) {
				String ParameterGroupName = entry.getKey();	
				if(ParameterGroupName.equals("Configuration") || ParameterGroupName.equals("CommonParameter") ) continue;
				NVICParameterGroupNode                                      ParameterGroups      = entry.getValue();
				
				if(!ParameterGroups.isVisible()) continue;
				
				/*
				 * 当前界面为内核
				 * 即可展示所有中断
				 */
				if(!this.ConfigPeriName.contains("NVIC")) {
					/*
					 * 获取中断组所属外设列表
					 * 剔除非本外设中断行
					 */
					List<String> PeriList = ParameterGroups.getPeriNameList();
					if(!PeriList.contains(ConfigPeriName)) continue;
					
				}
				
				// Compared against the group's name, matching the names collected from checkbox
				// parameters in traverseFilteredRows.
				if(!nvicGroupNameList.contains(ParameterGroups.getName())) continue;
				
				LinkedHashMap<String,ParameterNode> Parameters = ParameterGroups.getNVICParameterInfo();
				Object[] object = new Object[Parameters.size() + 1]; 
				int col = 0;
				object[0] = ParameterGroups.getContent();

				col++;/*默认从第二列开始遍历填充组中参数*/
				for(Map.Entry<String,ParameterNode> entry1 : Parameters.entrySet()) {
					ParameterNode Parameter = entry1.getValue();
					if(Parameter.getType() == ConstantsUtil.ControlType.Label.ordinal()) {/*当前表头属于标签*/
						object[col] = Parameter.getContent();
					}
					else if (Parameter.getType() == ConstantsUtil.ControlType.Combox.ordinal()) {
						
						List<String> comboxItemList = new ArrayList<String>();
						for(Map.Entry<String,GeneralPariParaNodeItemStruct> entry2 :Parameter.getPossibleValueList().entrySet()) {
							if(entry2.getValue().isVisible())
								comboxItemList.add(entry2.getKey());
						}
						object[col] = Parameter.getValue();
						
						this.ComboBoxEditorMap.get(col).setItem(comboxItemList, this.model_NVIC.getRowCount());
						
						this.ComboBoxEditorMap.get(col).setParameterObj(Parameter, this.model_NVIC.getRowCount());
						
						if(!Parameter.isEnable()) {
							this.ComboBoxEditorMap.get(col).setEnable( this.model_NVIC.getRowCount() , false);
							
							this.model_NVIC.setComboxDisableRow(this.model_NVIC.getRowCount(),col);
						}
						else {
							this.ComboBoxEditorMap.get(col).setEnable( this.model_NVIC.getRowCount() , true);
						}
						
					}
					else if (Parameter.getType() == ConstantsUtil.ControlType.CheckBox.ordinal()) {
						if(Parameter.getValue().toUpperCase().equals("TRUE"))
						    object[col] = true;
						else 
						    object[col] = false;
						
						if(!Parameter.isEnable()) {
							this.CheckBoxCellEditorMap.get(col).setEnable( this.model_NVIC.getRowCount() , false);
							/* 设置复选框不可用行 */
							this.model_NVIC.setCheckBoxDisable(this.model_NVIC.getRowCount());
						}
						else {
							this.CheckBoxCellEditorMap.get(col).setEnable( this.model_NVIC.getRowCount() , true);
						}
						this.CheckBoxCellEditorMap.get(col).setParameterObj(Parameter, this.model_NVIC.getRowCount());
						
					}
					
					col++;
				}
				this.model_NVIC.addRow(object);
			}
		}
	}
	
	/**
	 * Leaves the editor maps and disable records in place; the next row fill overwrites them from
	 * row 0.
	 */
	private void DeleteTableData() {
		// Removing from the last row down keeps the remaining indices valid; removing from 0
		// upward would shift rows and skip every other one.
		for(int i = this.model_NVIC.getRowCount()-1; i >= 0; i--) {
			this.model_NVIC.removeRow(i);
		}
	}
	
	/**
	 * 设置GridBagLayout布局的辅助方法
	 */
	private void setupGridBagLayout(boolean hasConfig, JPanel searchPanel, JScrollPane scrollPane) {
	    // Places the search panel and table below any config panels, creates the model, table and
	    // sorter, then installs editors and fills rows. The editor maps must exist before
	    // AddTableRenderEditor fills them, and be filled before InitNVICConfigInfo reads them.
	    GridBagConstraints gbc = new GridBagConstraints();
	    
	    // 如果有配置组件，从下一行开始添加搜索面板
	    int currentRow = 0;
	    if (hasConfig) {
	        // After removeAll, the only components are the config panels, so the count is the next
	        // free grid row. Example: two config combos use rows 0 and 1, the search panel goes to
	        // row 2 and the table to row 3.
	        currentRow = this.panel.getComponentCount();
	    }
	    
	    // 添加搜索面板
	    gbc.gridx = 0;
	    gbc.gridy = currentRow;
	    gbc.weightx = 1.0;
	    gbc.weighty = 0.0; // 搜索面板不需要垂直扩展
	    gbc.fill = GridBagConstraints.HORIZONTAL;
	    gbc.insets = new Insets(5, 0, 5, 0);
	    this.panel.add(searchPanel, gbc);
	    
	    // 初始化表格模型
	    this.model_NVIC = new NVICTableModel(null, this.headVector);
	    // The model starts with no rows and the header names gathered from HeadParameters.
	    this.table_NVIC = new JTable(this.model_NVIC);
	    this.table_NVIC.setName("nvic_table");
	    this.table_NVIC.getColumnModel().getColumn(0).setPreferredWidth(200);
	    this.table_NVIC.setRowHeight(30);
	    
	    // Disabling sorting on every column means header clicks never reorder rows, so the sorter
	    // only filters.
	    this.sorter = new TableRowSorter<NVICTableModel>(this.model_NVIC) {

	        @Override
	        public boolean isSortable(int column) {
	            return false;
	        }
	    };
	    
	    this.table_NVIC.setRowSorter(sorter);
	    
	    // 设置表格字体
	    JTableHeader head = table_NVIC.getTableHeader();
	    head.setFont(new Font("Arial", Font.BOLD, 15));
	    this.table_NVIC.setFont(new Font("Arial", Font.BOLD, 15));
	    this.table_NVIC.getTableHeader().setReorderingAllowed(false);
	    this.table_NVIC.getTableHeader().setResizingAllowed(true);
	    this.table_NVIC.setShowHorizontalLines(true);
	    this.table_NVIC.setShowVerticalLines(true);
	    
	    scrollPane.setViewportView(this.table_NVIC);
	    
	    // 添加表格面板，设置为可扩展
	    gbc.gridx = 0;
	    // The table sits one grid row below the search panel and gets all extra vertical space.
	    gbc.gridy = currentRow + 1;
	    gbc.weightx = 1.0;
	    gbc.weighty = 1.0; // 表格面板可以垂直扩展
	    gbc.fill = GridBagConstraints.BOTH;
	    gbc.insets = new Insets(5, 10, 10, 10);
	    this.panel.add(scrollPane, gbc);
	    
	    // 初始化编辑器映射
	    this.ComboBoxEditorMap = new HashMap<Integer, nvicComboxCellEditor>();
	    this.CheckBoxCellEditorMap = new HashMap<Integer, nvicCheckBoxCellEditor>();
	    
	    // 添加渲染器编辑器和初始化数据
	    AddTableRenderEditor();
	    InitNVICConfigInfo();
	    
	    // 刷新UI
	    this.table_NVIC.updateUI();
	    this.panel.revalidate();
	    this.panel.repaint();
	}

    /**
     * 清理所有组件上的监听器（递归清理）
     */
    private void clearComponentListeners(java.awt.Component comp) {
        // Removes action and item listeners from buttons, checkboxes, radio buttons and combo
        // boxes, then recurses into every child of any container, which every Swing component is.
        if (comp == null) return;
        // JButton is checked first; JCheckBox and JRadioButton are not JButton subclasses, so they
        // get their own branches that also clear item listeners.
        if (comp instanceof javax.swing.JButton) {
            javax.swing.JButton btn = (javax.swing.JButton) comp;
            for (java.awt.event.ActionListener al : btn.getActionListeners()) {
                btn.removeActionListener(al);
            }
        } else if (comp instanceof javax.swing.JCheckBox) {
            javax.swing.JCheckBox cb = (javax.swing.JCheckBox) comp;
            for (java.awt.event.ItemListener il : cb.getItemListeners()) {
                cb.removeItemListener(il);
            }
            for (java.awt.event.ActionListener al : cb.getActionListeners()) {
                cb.removeActionListener(al);
            }
        } else if (comp instanceof javax.swing.JRadioButton) {
            javax.swing.JRadioButton rb = (javax.swing.JRadioButton) comp;
            for (java.awt.event.ItemListener il : rb.getItemListeners()) {
                rb.removeItemListener(il);
            }
            for (java.awt.event.ActionListener al : rb.getActionListeners()) {
                rb.removeActionListener(al);
            }
        } else if (comp instanceof javax.swing.JComboBox) {
            javax.swing.JComboBox<?> combo = (javax.swing.JComboBox<?>) comp;
            for (java.awt.event.ItemListener il : combo.getItemListeners()) {
                combo.removeItemListener(il);
            }
            for (java.awt.event.ActionListener al : combo.getActionListeners()) {
                combo.removeActionListener(al);
            }
        }
        // Runs for every component, including the types handled above, so nested children are
        // reached.
        if (comp instanceof java.awt.Container) {
            for (java.awt.Component c : ((java.awt.Container) comp).getComponents()) {
                clearComponentListeners(c);
            }
        }
    }

    /**
     * 资源释放：释放表格、编辑器、文档监听与Swing组件监听，移除组件树
     */
    public void dispose() {
        // Each step is guarded and exceptions are swallowed, so a failure partway still lets the
        // method return. After this, panel is null, so the instance cannot be rebuilt with
        // UpdateView.
        try {
            // 1) 表格与编辑器资源
            if (table_NVIC != null) {
                // Ends an active edit first so the editor is not still attached to a cell when
                // columns lose their editors.
                if (table_NVIC.isEditing()) {
                    try { table_NVIC.getCellEditor().stopCellEditing(); } catch (Exception ignore) {}
                }
                // 移除所有列编辑器/渲染器
                try {
                    int colCount = table_NVIC.getColumnModel().getColumnCount();
                    for (int i = 0; i < colCount; i++) {
                        TableColumn col = table_NVIC.getColumnModel().getColumn(i);
                        col.setCellEditor(null);
                        col.setCellRenderer(null);
                    }
                } catch (Exception ignore) {}
                // The sorter is detached before the model is swapped, so it is not left filtering
                // a model the table no longer uses.
                table_NVIC.setRowSorter(null);
                // 释放TableModel，断开对数据/监听的引用
                table_NVIC.setModel(new javax.swing.table.DefaultTableModel());
                // Removes any child components of the table, such as an editor component left in
                // place.
                table_NVIC.removeAll();
            }
            if (ComboBoxEditorMap != null) {
                ComboBoxEditorMap.clear();
                ComboBoxEditorMap = null;
            }
            if (CheckBoxCellEditorMap != null) {
                CheckBoxCellEditorMap.clear();
                CheckBoxCellEditorMap = null;
            }

            // 2) 搜索框监听与文档
            if (txtSearchRef != null) {
                try {
                    javax.swing.text.Document doc = txtSearchRef.getDocument();
                    if (searchDocListener != null) {
                        doc.removeDocumentListener(searchDocListener);
                    }
                } catch (Exception ignore) {}
            }
            searchDocListener = null;
            txtSearchRef = null;

            // 3) 组件树上的所有 Swing 监听器
            if (panel != null) {
                // Listeners are cleared before removeAll, while the components are still reachable
                // from the panel.
                clearComponentListeners(panel);
                panel.removeAll();
                panel.revalidate();
                panel.repaint();
                panel = null;
            }

            // 4) 其他引用
            model_NVIC = null;
            // Cleared last, after the table no longer uses them.
            sorter = null;
            headVector = null;
        } catch (Exception ignore) {}
    }
}
