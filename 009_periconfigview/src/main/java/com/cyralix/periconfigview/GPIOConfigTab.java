/*
 * Builds a Swing tab that shows one module's GPIO pin configuration as a sortable, filterable
 * table, with a form for the selected pin below it. Rows come from
 * GPIOConfigUtil.GPIOConfigInfoMapTemp, keyed by module and then by pin, and the columns come from
 * GPIOInfoUtil.mapGPIOConfigObjsIndex. Selecting a row runs rebuildDetailPanel and then
 * ensureDetailPanelVisible. Each edit in the form writes the table model, calls
 * GPIOConfigUtil.updatePinUserConfig and UnifyPinChange, and sets the global dirty flag. Every
 * listener is kept in a field or map so cleanupListeners can detach it before reload or dispose;
 * load must run first, because reload does nothing without a module name.
 */
package com.cyralix.periconfigview;

import com.cyralix.customui.gdui.GDEditComboBox;
import com.cyralix.periconfigview.baseinfo.systemperi.GPIOConfigCtrlStruct;
import com.cyralix.periconfigview.model.GPIOTableModel;
import com.cyralix.periconfigview.utils.GPIOConfigUtil;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.gpio.GPIOInfoUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;
import javax.swing.text.Document;

/**
 * The panel uses BorderLayout: the search bar goes NORTH, the pin table CENTER, and the detail
 * form SOUTH, added only once a pin has been selected.
 */
public class GPIOConfigTab extends JPanel {


    // 常量定义
    private static final int ROW_HEIGHT = 30;
    /**
     * Every auto-sized column gets at least this width; the padding is added to each sampled cell
     * width in adjustInitialColumnWidths.
     */
    private static final int COLUMN_MIN_WIDTH = 90;
    private static final int COLUMN_EXTRA_PADDING = 50;
    private static final String TRUE_FLAG = "TRUE";
    private static final String LABEL_SEARCH = "Search Signal";
    private static final String CHECKBOX_MODIFIED_TEXT = "Show only Modified Pins";

    enum LabelAddDel {
        LABEL_ADD, LABEL_DELETE,
    }

    private String strModuleName;
    /**
     * True while the trimmed search text is non-empty; only applyFilters reads these two flags,
     * and it combines them.
     */
    boolean FilterTextEnable = false;
    boolean FilterCheckBoxEnable = false;
    private JTextField txtSearch;

    /**
     * Holds the trimmed search text, which applyFilters matches literally and case-insensitively.
     */
    private String strTarget = "";
    private JLabel lblSearchSignal;
    public JTable table;
    public GPIOTableModel model;

    private JScrollPane scrollGPIOPinDisplay;
    private JCheckBox ckBoxModified;
    private JScrollPane scrollGPIOConfig;
    private JPanel panelGPIOConfig;
    /**
     * Sum of the preferred widths from the last adjustInitialColumnWidths run; it is reset to zero
     * on each run.
     */
    private int columnWidthSum = 0;
    /**
     * Preferred widths taken right after the initial sizing. fillLastColumn always computes from
     * this base, so repeated resizes never add onto an already widened last column.
     */
    private int[] baseColumnWidths;

    /**
     * True once the detail scroll pane has been added SOUTH; GPIOConfigTabInit resets it, because
     * removeAll has taken the pane out.
     */
    private boolean detailPanelVisible = false;

    // 事件监听器字段（用于资源清理）
    private DocumentListener searchDocListener;
    private ItemListener checkBoxItemListener;
    private ListSelectionListener tableSelectionListener;
    private ComponentListener viewportResizeListener;
    private ComponentListener panelResizeListener;
    // 动态创建的详细面板组件（用于清理）
    private List<Component> dynamicDetailComponents = new ArrayList<>();
    /**
     * Each dynamic combo box and text field is mapped to the exact listener it got, so
     * cleanupDynamicDetailComponents can detach those listeners before the next rebuild.
     */
    private Map<JComboBox<?>, ItemListener> comboBoxListenerMap = new HashMap<>();
    private Map<JTextField, DocumentListener> textFieldListenerMap = new HashMap<>();
    // 详细面板高度：容器高度的比例，且不低于最小高度
    private static final double DETAIL_PANEL_RATIO = 0.38;
    /**
     * Example: with a tab 600 px high the form gets max(160, 228) = 228 px; at 300 px high, 0.38
     * gives 114, so the minimum of 160 applies.
     */
    private static final int DETAIL_PANEL_MIN_HEIGHT = 160;
    /**
     * Makes sure only one panel resize listener is ever registered; cleanupListeners clears it so
     * the next init can register a fresh one.
     */
    private boolean layoutResizeListenerAdded = false;

    /**
     * Entry point for first use; it stores the module name that reload later depends on.
     */
    public void load(String mStrModuleName) {
        GPIOConfigTabInit(mStrModuleName);
    }

    /**
     * 从 GPIOConfigUtil 内存中按当前模块名重新加载表格与详细面板。
     * 若已卸载（空模块），不做任何操作。
     */
    public void reload() {
        // The view order is saved before anything is torn down, because init rebuilds rows in the
        // map's key order, so the new table starts where the user last sorted it. Listeners are
        // detached before removeAll so removing components fires none of them.
        if (strModuleName == null || strModuleName.equals("")) {
            return;
        }
        // 保存当前排序状态
        saveSortingOrder();

        // 先清理所有监听器，避免移除组件时触发监听器
        cleanupListeners();

        // 移除所有组件（包括详细面板和滚动面板）
        removeAll();

        // 重新初始化 GPIOConfigTab（会重新创建表格和 scrollGPIOPinDisplay）
        GPIOConfigTabInit(strModuleName);
    }
    /**
     * Builds the whole tab from scratch for the given module: table, column sizing, sorter, search
     * bar, and listeners. The detail form is created but stays hidden until a row is selected.
     * reload calls this again after removeAll, so it must not depend on earlier child components.
     */
    public void GPIOConfigTabInit(String mStrModuleName) {
        strModuleName = mStrModuleName;

        setLayout(new BorderLayout());
        detailPanelVisible = false;

        // Column names are the index map's values, taken in its key order; that order fixes the
        // model column positions that GPIOInfoUtil.getConfigColIndex is used to address throughout
        // this class.
        Vector<String> ColVector = new Vector<>();
        for (String strConfigObj : GPIOInfoUtil.mapGPIOConfigObjsIndex.keySet()) {
            ColVector.add(GPIOInfoUtil.mapGPIOConfigObjsIndex.get(strConfigObj));
        }

        Vector<Vector<String>> OrigDataVector = new Vector<>();
        // Each pin's Vector becomes a row as-is, in the map's iteration order. A missing module or
        // a null map gives an empty table and no failure.
        if (GPIOConfigUtil.GPIOConfigInfoMapTemp.containsKey(strModuleName)) {
            Map<String, Vector<String>> TableData = GPIOConfigUtil.GPIOConfigInfoMapTemp.get(strModuleName);
            if (TableData != null) {
                for (String pinName : TableData.keySet()) {
                    OrigDataVector.add(TableData.get(pinName));
                }
            }
        }

        model = new GPIOTableModel(OrigDataVector, ColVector);
        table = new JTable(model);
        // CodeLocation is removed before sizing so the width pass and baseColumnWidths cover only
        // the columns actually shown.
        hideCodeLocationColumnIfInapplicable();
        table.setRowHeight(ROW_HEIGHT);
        table.getTableHeader().setReorderingAllowed(false);
        // With auto-resize off, columns keep their computed widths and a horizontal scrollbar
        // appears when they overflow; fillLastColumn fills any spare width instead.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        adjustInitialColumnWidths();

        // The snapshot follows adjustInitialColumnWidths, so the base widths already include the
        // sampled content widths.
        TableColumnModel bcm = table.getColumnModel();
        baseColumnWidths = new int[bcm.getColumnCount()];
        for (int i = 0; i < bcm.getColumnCount(); i++) {
            baseColumnWidths[i] = bcm.getColumn(i).getPreferredWidth();
        }

        // 启用排序功能
        TableRowSorter<GPIOTableModel> sorter = new TableRowSorter<>(model);
        // The sorter is attached after sizing, so the sampled rows are the first model rows.
        // Sorting reorders only the view, which keeps the model row indexes captured by the detail
        // listeners valid.
        table.setRowSorter(sorter);

        table.setShowVerticalLines(true);
        table.setShowHorizontalLines(true);
        table.setGridColor(new Color(220, 220, 220));
        table.setFont(new Font("Arial", Font.PLAIN, 15));
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        {
            JTableHeader hdr = table.getTableHeader();
            if (hdr != null) {
                Font hf = hdr.getFont();
                // Only a header font whose style is not exactly bold gets a bold derivation.
                if (hf.getStyle() != Font.BOLD) {
                    hdr.setFont(hf.deriveFont(Font.BOLD));
                }
            }
        }
        // One shared renderer centres the text of every visible column, both horizontally and
        // vertically.
        DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
        centerRenderer.setHorizontalAlignment(SwingConstants.CENTER);
        centerRenderer.setVerticalAlignment(SwingConstants.CENTER);
        for (int c = 0; c < table.getColumnCount(); c++) {
            table.getColumnModel().getColumn(c).setCellRenderer(centerRenderer);
        }
        scrollGPIOPinDisplay = new JScrollPane(table);

        add(scrollGPIOPinDisplay, BorderLayout.CENTER);
        // Each viewport resize stretches or shrinks the last column so the table always spans the
        // visible width.
        viewportResizeListener = new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                fillLastColumn();
            }
        };
        scrollGPIOPinDisplay.getViewport().addComponentListener(viewportResizeListener);
        // The viewport is still zero wide during construction, so the first fill is deferred until
        // after layout.
        SwingUtilities.invokeLater(this::fillLastColumn);

        // top panel
        JPanel topBar = new JPanel(new BorderLayout());

        lblSearchSignal = new JLabel(LABEL_SEARCH);
        txtSearch = new JTextField(14);
        ckBoxModified = new JCheckBox(CHECKBOX_MODIFIED_TEXT);

        JPanel leftPane = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 4));
        leftPane.add(lblSearchSignal);
        leftPane.add(txtSearch);

        JPanel rightPane = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 4));
        rightPane.add(ckBoxModified);

        topBar.add(leftPane, BorderLayout.WEST);
        topBar.add(rightPane, BorderLayout.EAST);

        add(topBar, BorderLayout.NORTH);

        // 详细配置面板（选中引脚时在 rebuildDetailPanel 中重建，不在此处预建）
        panelGPIOConfig = new JPanel(new GridBagLayout());
        // The form is built now but not added; ensureDetailPanelVisible places it on the first
        // selection.
        scrollGPIOConfig = new JScrollPane(panelGPIOConfig);

        Document dtSearch = txtSearch.getDocument();
        // Insert and remove both refresh the filter on every keystroke; changedUpdate only reports
        // attribute changes, so it is left empty.
        searchDocListener = new DocumentListener() {
            private void refresh() {
                strTarget = txtSearch.getText().trim();
                FilterTextEnable = !strTarget.isEmpty();
                applyFilters();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                refresh();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                refresh();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
            }
        };
        dtSearch.addDocumentListener(searchDocListener);
        // Ticking the box shows only rows whose ModifyFlag matches; unticking clears that
        // condition but keeps any text filter.
        checkBoxItemListener = ev -> {
            FilterCheckBoxEnable = (ev.getStateChange() == ItemEvent.SELECTED);
            applyFilters();
        };
        ckBoxModified.addItemListener(checkBoxItemListener);

        // 选中表格行时重建并显示该引脚的详细配置面板
        tableSelectionListener = new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Skipping the adjusting events means a mouse drag rebuilds the form once, not
                // once per intermediate row.
                if (e.getValueIsAdjusting()) {
                    return;
                }
                int viewRow = table.getSelectedRow();
                if (viewRow < 0) {
                    return;
                }
                // The pin name is read from view column 0 and located by scanning model column 0,
                // rather than through convertRowIndexToModel. With duplicate names the first match
                // wins, and with no match nothing happens.
                String pinName = table.getValueAt(viewRow, 0).toString();

                int modelRow = -1;
                for (int r = 0; r < model.getRowCount(); r++) {
                    if (pinName.equals(model.getValueAt(r, 0))) {
                        modelRow = r;
                        break;
                    }
                }
                if (modelRow < 0) {
                    return;
                }

                // The form is rebuilt first so that it already has its controls when it is first
                // shown.
                rebuildDetailPanel(pinName, modelRow);
                ensureDetailPanelVisible();
            }
        };
        table.getSelectionModel().addListSelectionListener(tableSelectionListener);
    }

    /**
     * Removes the CodeLocation column from the column model only, so the model still holds its
     * data. Nothing changes when the column is not configured or GPIOConfigUtil reports it
     * applicable; the search stops at the first match.
     */
    private void hideCodeLocationColumnIfInapplicable() {
        int modelIndex = GPIOInfoUtil.getConfigColIndex("CodeLocation");
        if (modelIndex < 0) {
            return;
        }
        if (GPIOConfigUtil.isCodeLocationApplicable()) {
            return;
        }

        TableColumnModel cm = table.getColumnModel();
        for (int i = 0; i < cm.getColumnCount(); i++) {
            TableColumn column = cm.getColumn(i);
            if (column.getModelIndex() == modelIndex) {
                cm.removeColumn(column);
                return;
            }
        }
    }

    /**
     * Sets the last column to max(its base width, viewport width minus the other base widths).
     * Example: bases 120, 90, 150 and a 500 px viewport give max(150, 500 - 210) = 290. At 300 px
     * it gives max(150, 90) = 150, so the column never drops below its base.
     */
    private void fillLastColumn() {
        if (table == null) {
            return;
        }

        TableColumnModel cm = table.getColumnModel();
        int count = cm.getColumnCount();
        if (count == 0) {
            return;
        }

        // When the visible column count no longer matches the snapshot, a new base is taken from
        // the current preferred widths, so the index arithmetic below stays in range.
        if (baseColumnWidths == null || baseColumnWidths.length != count) {
            baseColumnWidths = new int[count];
            for (int i = 0; i < count; i++) {
                baseColumnWidths[i] = cm.getColumn(i).getPreferredWidth();
            }
        }

        int viewportWidth = scrollGPIOPinDisplay.getViewport().getWidth();
        int baseNonLast = 0;
        for (int i = 0; i < count - 1; i++) {
            baseNonLast += baseColumnWidths[i];
        }

        int baseLast = baseColumnWidths[count - 1];
        int targetWidth = Math.max(baseLast, viewportWidth - baseNonLast);

        TableColumn last = cm.getColumn(count - 1);
        if (last.getPreferredWidth() != targetWidth) {
            last.setPreferredWidth(targetWidth);
            table.revalidate();
        }
    }

    /**
     * 根据当前选中引脚重建详细配置面板。
     */
    private void rebuildDetailPanel(String pinName, int modelRow) {
        // 清理旧的组件引用（在 removeAll() 之前）
        cleanupDynamicDetailComponents();

        // The old controls' listeners were detached just above, so removing them fires nothing;
        // the titled border then names the pin being edited.
        panelGPIOConfig.removeAll();
        scrollGPIOConfig.setBorder(BorderFactory.createTitledBorder(pinName));

        int gridy = 0;

        // Both constraint objects are reused: the label sits in column 0, the stretching field in
        // column 1, and each shown control advances gridy by one.
        GridBagConstraints gbcLabel = new GridBagConstraints();
        gbcLabel.gridx = 0;
        gbcLabel.insets = new Insets(4, 12, 4, 8);
        gbcLabel.anchor = GridBagConstraints.LINE_START;

        GridBagConstraints gbcField = new GridBagConstraints();
        gbcField.gridx = 1;
        gbcField.weightx = 1.0;
        gbcField.fill = GridBagConstraints.HORIZONTAL;
        gbcField.insets = new Insets(4, 0, 4, 12);

        // A pin with no entry in PinComboBoxItemsMap gets a blank form with only its titled
        // border.
        if (!GPIOConfigUtil.PinComboBoxItemsMap.containsKey(pinName)) {
            panelGPIOConfig.revalidate();
            panelGPIOConfig.repaint();
            return;
        }
        Map<String, List<String>> map = GPIOConfigUtil.PinComboBoxItemsMap.get(pinName);
        // Controls appear in lstConfigControls order. Every hidden control continues before
        // gridy++, so hidden ones leave no empty grid rows.
        for (GPIOConfigCtrlStruct control : GPIOConfigUtil.lstConfigControls) {
            String id = control.getId();
            // InputFilterType / InputFilter 仅在 Input 或 Alternate Function 模式下显示
            if (id.equals("InputFilterType") || id.equals("InputFilter")) {
                // The mode is read live from the model row. The input filter controls are shown
                // only when the mode equals "Input Mode" exactly or contains "Alternate Function".
                String strMode = model.getValueAt(modelRow, GPIOInfoUtil.getConfigColIndex("GPIOMode")).toString();
                if (!(strMode.equals("Input Mode") || strMode.contains("Alternate Function"))) {
                    continue;
                }
            }
            // OutputLevel 仅在 Output 模式下显示
            if (id.equals("OutputLevel")) {
                // The match includes a trailing space, so a mode string must contain "Output "
                // with the space for OutputLevel to appear.
                String strMode = model.getValueAt(modelRow, GPIOInfoUtil.getConfigColIndex("GPIOMode")).toString();
                if (!strMode.contains("Output ")) {
                    continue;
                }
            }
            // MaxSpeed（comboBox 控件）：引脚为 Input 模式时重置为默认值且不显示；items 为空时不显示
            if (id.equals("MaxSpeed") && control.getType().equals("comboBox")) {
                // Any mode containing "input" in any case hides MaxSpeed and also resets it to its
                // default, so merely selecting such a pin can change and dirty its data. Outside
                // input mode, only an empty item list hides it; a null list falls through.
                String strMode = model.getValueAt(modelRow, GPIOInfoUtil.getConfigColIndex("GPIOMode")).toString();
                if (strMode.toLowerCase().contains("input")) {
                    resetSpeedToDefault(pinName, modelRow);
                    continue;
                } else {
                    List<String> lstItems = map.get(id);
                    if (null != lstItems && lstItems.size() == 0) {
                        continue;
                    }
                }
            }

            // DigitalFilterSelect（comboBox 控件）：items 为空时在 detail panel 中不显示
            if (id.equals("DigitalFilterSelect") && control.getType().equals("comboBox")) {
                // Only an empty item list hides this control; a null list is not caught here.
                List<String> lstItems = map.get(id);
                if (null != lstItems && lstItems.size() == 0) {
                    continue;
                }
            }
            if (id.equals("CodeLocation")) {
                // Unlike the checks above, CodeLocation is hidden on a null list as well as an
                // empty one.
                List<String> lstItems = map.get(id);
                if (null == lstItems || lstItems.isEmpty()) {
                    continue;
                }
            }
            // Every control that survives the filters gets a bold label row, even if neither field
            // branch below adds a field beside it.
            JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
            labelPanel.setOpaque(false);
            JLabel label = new JLabel(control.getName());
            label.setFont(new Font("Arial", Font.BOLD, 13));
            labelPanel.add(label);
            if (id.equals("InputFilterType")) {
                String strMode = model.getValueAt(modelRow, GPIOInfoUtil.getConfigColIndex("GPIOMode")).toString();
                if (strMode.contains("Alternate Function")) {
                    // The icon is first loaded relative to the working directory and, if that load
                    // is incomplete, from the classpath. Icons wider than 16 px are scaled to 16 ×
                    // 16, and the hint appears as the tooltip of the label row.
                    ImageIcon alertIcon = new ImageIcon("icon/alert.png");
                    if (alertIcon.getImageLoadStatus() != MediaTracker.COMPLETE) {
                        alertIcon = new ImageIcon(this.getClass().getResource("/icon/alert.png"));
                    }
                    if (alertIcon.getIconWidth() > 16) {
                        alertIcon = new ImageIcon(alertIcon.getImage().getScaledInstance(16, 16, Image.SCALE_SMOOTH));
                    }
                    JLabel lblAlert = new JLabel(alertIcon);
                    labelPanel.add(lblAlert);
                    labelPanel.setToolTipText("If the peripheral performs synchronization by itself, it must be set to asynchronous mode.");
                }
            }
            gbcLabel.gridy = gridy;
            panelGPIOConfig.add(labelPanel, gbcLabel);

            // Ids with an item list in the pin's map become combo boxes of the given type. Other
            // ids become text fields only when their type is "edit"; anything else shows a label
            // alone.
            if (map.containsKey(id)) {
                // comboBox 控件（普通 JComboBox）
                if (control.getType().equals("comboBox")) {
                    List<String> items = map.get(id);
                    JComboBox comboBox;
                    // The current value is selected before the listener is attached, so building
                    // the form never writes back. A non-editable JComboBox ignores a value that is
                    // not among its items and keeps its first item.
                    if (items != null && items.size() > 0) {
                        comboBox = new JComboBox(items.toArray(new String[0]));
                        comboBox.setEnabled(true);
                        String cur = model.getValueAt(modelRow, GPIOInfoUtil.getConfigColIndex(id)).toString();
                        comboBox.setSelectedItem(cur);
                    } else {
                        // An empty item list gives a disabled, empty combo box that still takes up
                        // its grid row.
                        comboBox = new JComboBox();
                        comboBox.setEnabled(false);
                    }
                    dynamicDetailComponents.add(comboBox); // 记录组件用于清理
                    gbcField.gridy = gridy;
                    panelGPIOConfig.add(comboBox, gbcField);
                    // Only SELECTED is handled, because a change of choice also fires DESELECTED
                    // for the old item. The model is updated first, then the config store and
                    // unified copies, then the table view and dirty flag.
                    ItemListener itemListener = ev -> {
                        if (ev.getStateChange() == ItemEvent.SELECTED) {
                            String sel = comboBox.getSelectedItem().toString();
                            model.setValueAt(sel, modelRow, GPIOInfoUtil.getConfigColIndex(id));
                            GPIOConfigUtil.updatePinUserConfig(strModuleName, pinName, id, sel);
                            GPIOConfigUtil.UnifyPinChange(strModuleName, pinName, id, sel);
                            scrollGPIOPinDisplay.updateUI();
                            GlobalVariables.getInstance().isDirtyFlag = true;
                            // GPIOMode 改变后重建详细面板
                            if (id.equals("GPIOMode")) {
                                // The rebuild is deferred because it removes the very combo box
                                // whose listener is running. It is needed because GPIOMode decides
                                // which filter, level, and speed controls appear.
                                SwingUtilities.invokeLater(() -> rebuildDetailPanel(pinName, modelRow));
                            }
                        }
                    };
                    comboBox.addItemListener(itemListener);
                    comboBoxListenerMap.put(comboBox, itemListener); // 记录监听器用于清理
                }
                // editcombo 控件（GDEditComboBox）
                else if (control.getType().equals("editcombo")) {
                    List<String> items = map.get(id);
                    GDEditComboBox<String> comboBox;
                    if (items != null && items.size() > 0) {
                        // Same flow as the plain combo box, except that this branch never
                        // schedules a form rebuild after a choice.
                        comboBox = new GDEditComboBox<>(items.toArray(new String[0]));
                        comboBox.setEnabled(true);
                        String cur = model.getValueAt(modelRow, GPIOInfoUtil.getConfigColIndex(id)).toString();
                        comboBox.setSelectedItem(cur);
                    } else {
                        comboBox = new GDEditComboBox<>();
                        comboBox.setEnabled(false);
                    }
                    dynamicDetailComponents.add(comboBox); // 记录组件用于清理
                    gbcField.gridy = gridy;
                    panelGPIOConfig.add(comboBox, gbcField);
                    
                    ItemListener itemListener = ev -> {
                        if (ev.getStateChange() == ItemEvent.SELECTED) {
                            String sel = comboBox.getSelectedItem().toString();
                            model.setValueAt(sel, modelRow, GPIOInfoUtil.getConfigColIndex(id));
                            GPIOConfigUtil.updatePinUserConfig(strModuleName, pinName, id, sel);
                            GPIOConfigUtil.UnifyPinChange(strModuleName, pinName, id, sel);
                            scrollGPIOPinDisplay.updateUI();
                            GlobalVariables.getInstance().isDirtyFlag = true;
                        }
                    };
                    comboBox.addItemListener(itemListener);
                    comboBoxListenerMap.put(comboBox, itemListener); // 记录监听器用于清理
                }
            } else if (control.getType().equals("edit")) {

                // The text field is filled from the model before its document listener is
                // attached, so the initial setText writes nothing back.
                JTextField txtEdit = new JTextField();
                dynamicDetailComponents.add(txtEdit); // 记录组件用于清理
                gbcField.gridy = gridy;
                panelGPIOConfig.add(txtEdit, gbcField);
                txtEdit.setColumns(10);

                // The value at build time is captured once, and an invalid UserLabel insert
                // reverts to it, not to the last valid text.
                String original = model.getValueAt(modelRow, GPIOInfoUtil.getConfigColIndex(id)).toString();
                txtEdit.setText(original);

                Document dt = txtEdit.getDocument();

                boolean isUserLabel = (id.equals("UserLabel"));

                DocumentListener docListener = new DocumentListener() {
                    private void sync(boolean validate) {
                        // A document cannot be changed from inside its own notification, so the
                        // revert runs later on the event thread; the config store gets the
                        // original value right away.
                        if (isUserLabel && validate && (!isVariableNameValid(txtEdit))) {
                            SwingUtilities.invokeLater(() -> txtEdit.setText(original));
                            GPIOConfigUtil.updatePinUserConfig(strModuleName, pinName, id, original);
                            GPIOConfigUtil.UnifyPinChange(strModuleName, pinName, id, original);
                            return;
                        }
                        String val = txtEdit.getText();
                        model.setValueAt(val, modelRow, GPIOInfoUtil.getConfigColIndex(id));
                        GPIOConfigUtil.updatePinUserConfig(strModuleName, pinName, id, val);
                        GPIOConfigUtil.UnifyPinChange(strModuleName, pinName, id, val);
                        // Only the UserLabel field forwards its value through UpdatePinPadUserLabel.
                        if (isUserLabel) {
                            GlobalVariables.getInstance().UpdatePinPadUserLabel(pinName, val);
                        }
                        scrollGPIOPinDisplay.updateUI();
                        GlobalVariables.getInstance().isDirtyFlag = true;
                    }

                    @Override
                    public void insertUpdate(DocumentEvent e) {
                        sync(true);
                    }

                    @Override
                    public void removeUpdate(DocumentEvent e) {
                        // Only insertions are validated; deletions always sync, even when they
                        // leave text that would fail isVariableNameValid.
                        sync(false);
                    }

                    @Override
                    public void changedUpdate(DocumentEvent e) {
                    }
                };
                dt.addDocumentListener(docListener);
                textFieldListenerMap.put(txtEdit, docListener); // 记录监听器用于清理
            }
            gridy++;
        }
        panelGPIOConfig.revalidate();
        panelGPIOConfig.repaint();
    }

    /**
     * 将引脚的 MaxSpeed 重置为默认值；仅在当前值不是默认值时才更新并标记为已修改。
     */
    private void resetSpeedToDefault(String pinName, int modelRow) {
        // A null default leaves the pin untouched. A value already at the default is not
        // rewritten, which keeps the dirty flag unchanged on repeated selection.
        String defaultSpeed = GPIOConfigUtil.getPinConfigObjDefault(pinName, "MaxSpeed");
        if (defaultSpeed == null) {
            return;
        }
        int speedColumn = GPIOInfoUtil.getConfigColIndex("MaxSpeed");
        String currentSpeed = model.getValueAt(modelRow, speedColumn).toString();
        if (!defaultSpeed.equals(currentSpeed)) {
            model.setValueAt(defaultSpeed, modelRow, speedColumn);
            GPIOConfigUtil.updatePinUserConfig(strModuleName, pinName, "MaxSpeed", defaultSpeed);
            GPIOConfigUtil.UnifyPinChange(strModuleName, pinName, "MaxSpeed", defaultSpeed);
            scrollGPIOPinDisplay.updateUI();
            GlobalVariables.getInstance().isDirtyFlag = true;
        }
    }

    /**
     * Returns early if the form is already shown. At zero height the tab is not laid out yet, so
     * the call retries after the next layout.
     */
    private void ensureDetailPanelVisible() {
        if (detailPanelVisible && scrollGPIOConfig.getParent() == this) {
            return;
        }
        int containerH = getHeight();
        if (containerH <= 0) {
            SwingUtilities.invokeLater(this::ensureDetailPanelVisible);
            return;
        }
        int targetH = Math.max(DETAIL_PANEL_MIN_HEIGHT, (int) (containerH * DETAIL_PANEL_RATIO));
        scrollGPIOConfig.setPreferredSize(new Dimension(getWidth(), targetH));
        add(scrollGPIOConfig, BorderLayout.SOUTH);
        detailPanelVisible = true;
        revalidate();
        if (!layoutResizeListenerAdded) {
            // On every tab resize the form is resized to 38% of the new height, never below the
            // minimum; nothing happens while the form is hidden.
            panelResizeListener = new ComponentAdapter() {
                @Override
                public void componentResized(ComponentEvent e) {
                    if (!detailPanelVisible) {
                        return;
                    }
                    int h = getHeight();
                    if (h > 0) {
                        int newH = Math.max(DETAIL_PANEL_MIN_HEIGHT, (int) (h * DETAIL_PANEL_RATIO));
                        scrollGPIOConfig.setPreferredSize(new Dimension(getWidth(), newH));
                        revalidate();
                    }
                }
            };
            addComponentListener(panelResizeListener);
            layoutResizeListenerAdded = true;
        }
    }

    public String getTabTitle() {
        return strModuleName;
    }

    /**
     * The check runs on the trimmed text: an empty string passes, "led_1" passes, "1led" fails on
     * its first character, and "a-b" fails on the hyphen.
     */
    public boolean isVariableNameValid(JTextField jTextField) {
        String input = jTextField.getText().trim();
        if (input.isEmpty()) return true;
        if (!Character.isJavaIdentifierStart(input.charAt(0))) return false;
        for (int i = 1; i < input.length(); i++) {
            if (!Character.isJavaIdentifierPart(input.charAt(i))) return false;
        }
        return true;
    }

    /**
     * Rebuilds the sorter's filter from both flags every time, so toggling one condition never
     * drops the other.
     */
    private void applyFilters() {
        if (table == null || table.getRowSorter() == null) return;

        @SuppressWarnings("unchecked")
        TableRowSorter<?> sorter = (TableRowSorter<?>) table.getRowSorter();

        List<RowFilter<Object, Object>> filters = new ArrayList<>();

        // 搜索文本过滤
        if (FilterTextEnable && strTarget != null && !strTarget.isEmpty()) {
            try {
                // Pattern.quote makes characters such as "." or "(" match literally, and (?i)
                // makes the search ignore case; only the SignalOnPin column is searched.
                filters.add(RowFilter.regexFilter("(?i)" + Pattern.quote(strTarget), GPIOInfoUtil.getConfigColIndex("SignalOnPin")));
            } catch (Exception ignore) {
            }
        }

        // 修改标志过滤（只依据 ModifyFlag 列）
        if (FilterCheckBoxEnable) {
            // A regex filter matches if the pattern occurs anywhere in the cell, so a ModifyFlag
            // cell containing "TRUE" passes, while "true" does not.
            filters.add(RowFilter.regexFilter(TRUE_FLAG, GPIOInfoUtil.getConfigColIndex("ModifyFlag")));
        }

        // No condition clears the filter, and one is used directly; two are joined with andFilter,
        // so a row must match both.
        if (filters.isEmpty()) {
            sorter.setRowFilter(null);
        } else if (filters.size() == 1) {
            sorter.setRowFilter(filters.get(0));
        } else {
            sorter.setRowFilter(RowFilter.andFilter(filters));
        }
    }

    /**
     * Each column's width is the widest of its first 15 rows plus spacing and padding, and never
     * less than 90. Example: a 60 px cell with 1 px spacing gives 60 + 1 + 50 = 111. Rows beyond
     * 15 are not measured.
     */
    private void adjustInitialColumnWidths() {
        if (table == null) {
            return;
        }

        TableColumnModel columnModel = table.getColumnModel();
        columnWidthSum = 0;
        int maxSampleRows = Math.min(15, table.getRowCount());

        for (int column = 0; column < table.getColumnCount(); column++) {
            TableColumn tableColumn = columnModel.getColumn(column);
            int preferredWidth = COLUMN_MIN_WIDTH;

            for (int row = 0; row < maxSampleRows; row++) {
                TableCellRenderer cellRenderer = table.getCellRenderer(row, column);
                Component cellComponent = table.prepareRenderer(cellRenderer, row, column);
                int cellWidth = cellComponent.getPreferredSize().width
                        + table.getIntercellSpacing().width
                        + COLUMN_EXTRA_PADDING;
                preferredWidth = Math.max(preferredWidth, cellWidth);
            }

            tableColumn.setPreferredWidth(preferredWidth);
            columnWidthSum += preferredWidth;
        }
    }

    /**
     * Save the current sorting order back to GPIOConfigInfoMapTemp
     */
    public void saveSortingOrder() {
        // Writes the current view order back as a LinkedHashMap so the next init reads rows in
        // that order. The sort keys themselves are not kept; the new sorter starts unsorted.
        if (table == null || table.getRowSorter() == null || strModuleName == null) {
            return;
        }

        Map<String, Vector<String>> original = GPIOConfigUtil.GPIOConfigInfoMapTemp.get(strModuleName);
        if (original == null) {
            return;
        }

        // Check if row filter is applied (hide scenario)
        boolean hasFilter = false;
        // While any filter is active the view lacks the hidden rows, and rewriting the map from it
        // would drop those pins, so the order is left alone.
        if (table.getRowSorter() instanceof TableRowSorter) {
            @SuppressWarnings("unchecked")
            RowFilter<?, ?> rf = ((TableRowSorter) table.getRowSorter()).getRowFilter();
            hasFilter = (rf != null);
        }

        // If filter is applied, do not reorder map
        if (hasFilter) {
            return;
        }

        // Rebuild LinkedHashMap according to current view order
        Map<String, Vector<String>> newOrdered = new LinkedHashMap<>();
        // The model's own row Vectors are put back in view order, so the table keeps sharing them
        // with the map and later edits written there (ModifyFlag, UnifyPinChange) still show. A
        // repeated pin name keeps its first position but ends up with the later row.
        for (int viewRow = 0; viewRow < table.getRowCount(); viewRow++) {
            int modelRow = table.convertRowIndexToModel(viewRow);
            String pinName = (String) model.getValueAt(modelRow, 0);
            newOrdered.put(pinName, (Vector<String>) model.getDataVector().get(modelRow));
        }

        // Replace the module's entry with the reordered map
        GPIOConfigUtil.GPIOConfigInfoMapTemp.put(strModuleName, newOrdered);
    }

    /**
     * 清理所有事件监听器，避免内存泄漏
     */
    private void cleanupListeners() {
        // 清理搜索文本框监听器
        if (txtSearch != null && searchDocListener != null) {
            // Each listener is detached from the component it was added to and its field is
            // cleared, so a second call does nothing.
            Document doc = txtSearch.getDocument();
            if (doc != null) {
                doc.removeDocumentListener(searchDocListener);
            }
            searchDocListener = null;
        }

        // 清理复选框监听器
        if (ckBoxModified != null && checkBoxItemListener != null) {
            ckBoxModified.removeItemListener(checkBoxItemListener);
            checkBoxItemListener = null;
        }

        // 清理表格选择监听器
        if (table != null && tableSelectionListener != null) {
            ListSelectionModel selModel = table.getSelectionModel();
            if (selModel != null) {
                selModel.removeListSelectionListener(tableSelectionListener);
            }
            tableSelectionListener = null;
        }

        // 清理视口大小变化监听器
        if (scrollGPIOPinDisplay != null && viewportResizeListener != null) {
            Container viewport = scrollGPIOPinDisplay.getViewport();
            if (viewport != null) {
                viewport.removeComponentListener(viewportResizeListener);
            }
            viewportResizeListener = null;
        }

        // Clearing the guard together with the listener lets ensureDetailPanelVisible register a
        // new one after reload.
        if (panelResizeListener != null) {
            removeComponentListener(panelResizeListener);
            panelResizeListener = null;
            layoutResizeListenerAdded = false;
        }

        // 清理动态创建的详细面板组件和监听器
        cleanupDynamicDetailComponents();
    }

    /**
     * 清理动态创建的详细面板组件及其监听器
     */
    private void cleanupDynamicDetailComponents() {
        // 清理 ComboBox 的监听器
        if (comboBoxListenerMap != null && !comboBoxListenerMap.isEmpty()) {
            // Listeners are detached before the maps are cleared; the null checks let this run
            // even after dispose has cleared the collections.
            for (Map.Entry<JComboBox<?>, ItemListener> entry : comboBoxListenerMap.entrySet()) {
                JComboBox<?> comboBox = entry.getKey();
                ItemListener listener = entry.getValue();
                if (comboBox != null && listener != null) {
                    comboBox.removeItemListener(listener);
                }
            }
            comboBoxListenerMap.clear();
        }

        // 释放动态创建的 GDEditComboBox
        if (dynamicDetailComponents != null) {
            for (Component comp : dynamicDetailComponents) {
                // GDEditComboBox instances get their own dispose call before the component list is
                // cleared.
                if (comp instanceof GDEditComboBox) {
                    ((GDEditComboBox<?>) comp).dispose();
                }
            }
        }

        // 清理 TextField 的监听器
        if (textFieldListenerMap != null && !textFieldListenerMap.isEmpty()) {
            for (Map.Entry<JTextField, DocumentListener> entry : textFieldListenerMap.entrySet()) {
                JTextField textField = entry.getKey();
                DocumentListener listener = entry.getValue();
                if (textField != null && listener != null) {
                    Document doc = textField.getDocument();
                    if (doc != null) {
                        doc.removeDocumentListener(listener);
                    }
                }
            }
            textFieldListenerMap.clear();
        }

        // 清空组件列表
        if (dynamicDetailComponents != null) {
            dynamicDetailComponents.clear();
        }
    }

    /**
     * 清理资源，应在组件不再使用时调用
     */
    public void dispose() {
        // 保存当前排序状态
        saveSortingOrder();

        // 清理所有监听器
        cleanupListeners();

        // 清理表格模型引用
        if (table != null) {
            // The table gets an empty model before the tab model's rows are cleared, so the table
            // no longer shows this data; the order is saved first while the table still exists.
            table.setModel(new DefaultTableModel());
            table = null;
        }
        if (model != null) {
            model.setRowCount(0);
            model = null;
        }

        // 移除所有子组件
        removeAll();

        // 清空组件引用
        txtSearch = null;
        ckBoxModified = null;
        scrollGPIOPinDisplay = null;
        panelGPIOConfig = null;
        scrollGPIOConfig = null;
        baseColumnWidths = null;
        dynamicDetailComponents = null;
        comboBoxListenerMap = null;
        textFieldListenerMap = null;
    }
}
