/*
 * Builds a Swing view with a strip of titled filter controls above a row of titled group panels,
 * each filled with buttons for the peripherals the state rules let through. createPartControl must
 * run first: it builds the containers, loads the global data, creates the filter controls and
 * empty group panels, then fills them with buttons. Filter controls whose action is "True" add or
 * remove names in a shared static map keyed by action type, then rebuild every button through
 * UpdatePeriConfigPanel. Clicking a peripheral button opens a modal PeriConfigFrame for that name.
 * All state is static, so one view exists at a time, and dispose clears listeners and nulls the
 * fields.
 */
package com.cyralix.periconfigview;

import com.cyralix.conflict.ConflictCheck;
import com.cyralix.periconfigview.utils.PerisConfigUtil;
import com.cyralix.venustool.ConstantsUtil;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.mcubasestruct.ModuleStruct;
import com.cyralix.venustool.periconfigbasestruct.PeriConfigGroupStruct;
import com.cyralix.venustool.periconfigbasestruct.PeriConfigViewNodeStruct;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.border.TitledBorder;


public class PeriConfigurationView
{
    /**
     * Root panel laid out with BorderLayout; createPartControl hands it out wrapped in a scroll
     * pane, not directly.
     */
    public static JPanel panel = null;                                       /* Panel Main Container */
    private static JPanel FilterPanel = null;                                      /* Control Level */
    private static JPanel PeriConfigPanel = null;                                  /* Peripherals Level */
    /**
     * One group shared by the radio buttons of every filter group, so at most one radio is
     * selected across the whole filter strip.
     */
    private static ButtonGroup RadioGroup = null;// Group the radio button.
    /**
     * Maps an action type to the control names currently selected for it; getPeriState reads it,
     * so it must exist (InitFilterPanel creates it) before any peripheral found in
     * PeripheralConfigObjMap is evaluated.
     */
    private static Map<String, List<String>> FilterConditons = null;//Conditons of filting.(ActionType,ControlList)

    /**
     * Returns the scroll pane rather than the panel itself. The global data must be loaded before
     * InitPanel, because both the filter groups and the peripheral type groups are read from
     * GlobalVariables.
     */
    public static JComponent createPartControl( ){
        panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.setBackground(Color.white);
        JScrollPane ScrollPane = new JScrollPane(panel,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // Each scroll step moves 15 pixels in either direction.
        ScrollPane.getVerticalScrollBar().setUnitIncrement(15);
        ScrollPane.getHorizontalScrollBar().setUnitIncrement(15);
        JViewport viewport = ScrollPane.getViewport();
        viewport.setBackground(Color.white);
        FilterPanel = new JPanel();
        FilterPanel.setPreferredSize(new Dimension(1000,200));
        FilterPanel.setBackground(Color.white);
        JPanel panelSOUTH = new JPanel();
        panelSOUTH.setPreferredSize(new Dimension(1000,100));
        panelSOUTH.setBackground(Color.white);
        JPanel panelEAST = new JPanel();  
        panelEAST.setPreferredSize(new Dimension(100,100));
        panelEAST.setBackground(Color.white);
        JPanel panelWEST = new JPanel();  
        panelWEST.setPreferredSize(new Dimension(100,100));
        panelWEST.setBackground(Color.white);
        panel.add(FilterPanel,BorderLayout.NORTH);
        panel.add(panelSOUTH,BorderLayout.SOUTH);
        panel.add(panelEAST,BorderLayout.EAST);
        panel.add(panelWEST,BorderLayout.WEST);
        PeriConfigPanel = new JPanel();
        PeriConfigPanel.setBackground(Color.white);
        // The cast holds because a new JPanel uses FlowLayout by default; the 50-pixel gap spaces
        // the group panels apart horizontally.
        FlowLayout flowLayout = (FlowLayout) PeriConfigPanel.getLayout();
        flowLayout.setHgap(50);
        panel.add(PeriConfigPanel, BorderLayout.CENTER);      
        
        PerisConfigUtil.InitAllGlobalVars();	
        InitPanel();
        UpdatePeriConfigPanel();
        return ScrollPane;
    }
    /* Init the panels */
    public static void InitPanel(){
        InitFilterPanel();
        InitPeriConfigPanel();
    }
    /**
     * Rebuilds the buttons inside every group panel, matching each panel to its group by the name
     * InitPeriConfigPanel gave it. A peripheral found in PeripheralConfigObjMap is shown when it
     * passes every filter and its node state is not 2; one not found there is shown only when its
     * node state is 0. For example, state 1 and absent from the map leaves it hidden.
     */
    public static void UpdatePeriConfigPanel(){
        int PeriTypeGroupCount = PeriConfigPanel.getComponentCount();
        /* Traverse All PeriTypePanels for updating */
        for(int g = 0;g < PeriTypeGroupCount;g ++){
            JPanel PeriTypePanel = (JPanel)PeriConfigPanel.getComponent(g); /* get the TypePanel */
            String PeriTypeName = PeriTypePanel.getName();
            // Panels whose name has no group entry keep their current contents untouched.
            if(GlobalVariables.getInstance().PeriConfigViewObj.getPeriTypeGroupMap().containsKey(PeriTypeName)) {

                // Clearing first keeps repeated rebuilds from stacking duplicate buttons, and
                // drops the old buttons with their listeners.
                PeriTypePanel.removeAll();
                PeriConfigGroupStruct PeriGroupObj = GlobalVariables.getInstance().PeriConfigViewObj.getPeriTypeGroupMap().get(PeriTypeName);
                LinkedHashMap<String, PeriConfigViewNodeStruct> PeriList = PeriGroupObj.getNodeList();
                int PeriIndex = 0;
                for(Map.Entry<String, PeriConfigViewNodeStruct> PeriEntry : PeriList.entrySet()){
                    String PeriName = PeriEntry.getKey();                                                                                                     	
                    boolean state = false;
                    if(GlobalVariables.getInstance().PeripheralConfigObjMap.containsKey(PeriName)){
                        state = getPeriState(PeriName);
                        if(PeriEntry.getValue().getState() == 2){
                            state = false;  
                        }
                    }
                    else {
                        // Peripherals without a config entry skip the filters entirely and rely
                        // only on the node state.
                        if(PeriEntry.getValue().getState() == 0){
                            state = true;     /* default state */
                        }
                        else if(PeriEntry.getValue().getState() == 2){
                            state = false; 
                        }
                    }

                    if(state){
                        final JButton jButton = new JButton();
                        jButton.setText(PeriName);
                        jButton.setName(PeriName);
                        jButton.setBackground(new Color(176, 226 ,255));
                        jButton.setPreferredSize(new Dimension(160,30));
                        Font font = new Font("Arial",Font.BOLD,15);
                        jButton.setFont(font);
                        // Inserting at a running index keeps buttons in the iteration order of the
                        // group's LinkedHashMap.
                        PeriTypePanel.add(jButton,PeriIndex);
                        PeriIndex++;
                        jButton.addActionListener(new ActionListener() {
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                // A new dialog is built on every click. Because it is
                                // application-modal, setVisible blocks until it is closed, so the
                                // following setLayout call runs only afterwards.
                                PeriConfigFrame frame = new PeriConfigFrame(jButton.getText());
                                frame.setTitle(jButton.getText());
                                frame.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
                                frame.setAlwaysOnTop(true);
                                frame.setLocationRelativeTo(null);
                                frame.setResizable(true);
                                frame.setVisible(true);
                                frame.setLayout(new BorderLayout());

                            }
                        });
                    }
                }
            }
        }
        // Revalidate and repaint are needed after removing and adding children, or the old layout
        // stays on screen.
        PeriConfigPanel.revalidate();
        PeriConfigPanel.repaint();
    }

    /* Init the Filter Panel */
    private static void InitFilterPanel(){
        // A fresh map and group are created on each call, so any selections from an earlier init
        // are dropped.
        FilterConditons = new HashMap<String,List<String>>();
        RadioGroup = new ButtonGroup(); // Group the radio button.      
        FilterConditons.clear();
        for(Map.Entry<String, PeriConfigGroupStruct> entry : GlobalVariables.getInstance().PeriConfigViewObj.getFilterGroupMap().entrySet()){
            PeriConfigGroupStruct FilterGroupObj = entry.getValue(); /* get the FilterGroupObj */
            String FilterGroupContent = FilterGroupObj.getContent();
            LinkedHashMap<String, PeriConfigViewNodeStruct> ControlList = FilterGroupObj.getNodeList();
            int controlNum = ControlList.size();
            final String ActionType = FilterGroupObj.getActionType();
            JPanel FilterObj = new JPanel();
            // One row with a column per control; for example, three controls give a 1x3 grid.
            FilterObj.setLayout(new GridLayout(1, controlNum, 10, 20));
            FilterObj.setBorder(BorderFactory.createTitledBorder(
                    BorderFactory.createLineBorder(new Color(5,104,176),2),
                    FilterGroupContent,TitledBorder.LEFT,TitledBorder.TOP,                                                      
                    new Font("Arial",Font.PLAIN, 15))
                    );
            FilterObj.setBackground(Color.white);
            FilterPanel.add(FilterObj);
            for(Map.Entry<String, PeriConfigViewNodeStruct> entryCtl : ControlList.entrySet()){
                PeriConfigViewNodeStruct Control = entryCtl.getValue(); /* get the Control */
                int controlType = Control.getType();
                String ControlContent = Control.getContent();
                final String ControlName = Control.getName();
                final String Action = Control.getAction();
                // The type is compared with the enum's ordinal; node types other than CheckBox and
                // Radio produce no control.
                if(controlType == ConstantsUtil.ControlType.CheckBox.ordinal()){
                    final JCheckBox CheckBox = new JCheckBox();
                    CheckBox.setText(ControlContent);
                    CheckBox.setFont(new Font("Arial",Font.PLAIN,25));
                    CheckBox.addItemListener(new ItemListener() {                            
                        @Override
                        public void itemStateChanged(ItemEvent e) {
                            // Only controls whose action string is "True" change the filters; the
                            // others are display-only and trigger no rebuild.
                            if(Action.equals("True")){
                                if(CheckBox.isSelected()){
                                    addFilterConditons(ActionType,ControlName);
                                }else{
                                    removeFilterConditons(ActionType,ControlName);
                                }
                                UpdatePeriConfigPanel();
                            }
                        }								
                    });
                    FilterObj.add(CheckBox);
                }
                else if(controlType == ConstantsUtil.ControlType.Radio.ordinal()){
                    final JRadioButton Radio = new JRadioButton();
                    Radio.setText(ControlContent);
                    // A radio with a nonzero node state starts selected, and its condition is
                    // added directly, because no listener is attached yet; the first
                    // UpdatePeriConfigPanel in createPartControl applies it.
                    if(Control.getState() != 0){
                        Radio.setSelected(true);
                        if(Action.equals("True")){
                            addFilterConditons(ActionType,ControlName);
                        }
                    }
                    Radio.setFont(new Font("Arial",Font.PLAIN,25));
                    Radio.addItemListener(new ItemListener() {
                        @Override
                        public void itemStateChanged(ItemEvent e) {
                            if(Action.equals("True")){
                                // Selecting another radio in the shared group also fires a
                                // deselect event on the previous one, so one click removes the old
                                // condition, adds the new one, and rebuilds twice.
                                if(Radio.isSelected()){
                                    addFilterConditons(ActionType,ControlName);
                                }else{
                                    removeFilterConditons(ActionType,ControlName);
                                }
                                UpdatePeriConfigPanel();
                            }
                        }								
                    });
                    RadioGroup.add(Radio);
                    FilterObj.add(Radio);
                }
            }
        }                
    }

    /**
     * Creates one empty titled panel per peripheral type group, named with the group key so
     * UpdatePeriConfigPanel can find its group later.
     */
    public static void InitPeriConfigPanel(){
        PeriConfigPanel.removeAll();
        Map<String,PeriConfigViewNodeStruct> PeriList = new HashMap<String,PeriConfigViewNodeStruct>();
        LinkedHashMap<String, PeriConfigGroupStruct> PeriTypeGroupMap = GlobalVariables.getInstance().PeriConfigViewObj.getPeriTypeGroupMap();
        int PeriTypeGroupIndex = 0;
        for(Map.Entry<String, PeriConfigGroupStruct> entry : PeriTypeGroupMap.entrySet()){
            String PeriTypeGroupName = entry.getKey();
            // The "MiddleWare" group gets no panel unless hasMiddleWares finds a qualifying
            // module, so its buttons are never shown.
            if(PeriTypeGroupName.equals("MiddleWare") && !hasMiddleWares()){
                continue;
            }
            JPanel panelobj = new JPanel();
            // With 10 rows fixed, GridLayout adds columns as buttons grow: 12 buttons give
            // (12+9)/10 = 2 columns.
            panelobj.setLayout(new GridLayout(10, 1, 20, 10));
            panelobj.setBorder(BorderFactory.createTitledBorder(
                    BorderFactory.createLineBorder(new Color(5,104,176),2),
                    PeriTypeGroupName,TitledBorder.CENTER,TitledBorder.TOP,  
                    new Font("Arial",Font.PLAIN, 25))
                    );
            panelobj.setBackground(Color.white);
            panelobj.setName(PeriTypeGroupName);
            PeriConfigPanel.add(panelobj,PeriTypeGroupIndex);
            PeriTypeGroupIndex++;
        }
    }

    /**
     * ANDs every condition of every action type, starting from true; with no conditions the result
     * depends only on the config-map check. For example, two conditions where one is false give
     * false.
     */
    private static boolean getPeriState(String Name){
        boolean state = true;
        for(Map.Entry<String, List<String>> entry : FilterConditons.entrySet()){
            String ActionType = entry.getKey();
            List<String> controlList = entry.getValue();
            for(int i = 0;i < controlList.size();i ++){
                boolean conditon = ConflictCheck.conditionCheckByExtentNode(Name,ActionType,controlList.get(i));
                state &= conditon;
            }
        }
        state &= GlobalVariables.getInstance().PeripheralConfigObjMap.containsKey(Name);
        return state;
    }

    /**
     * Appends to the existing list, so adding the same name twice leaves two entries. Removing and
     * re-putting the same list object leaves the map contents unchanged.
     */
    private static void addFilterConditons(String ActionType,String Value){
        if(FilterConditons.containsKey(ActionType)){
            List<String> valueList = FilterConditons.get(ActionType);
            valueList.add(Value);
            FilterConditons.remove(ActionType);
            FilterConditons.put(ActionType,valueList);
        }else {
            List<String> value = new ArrayList<String>();
            value.add(Value);
            FilterConditons.put(ActionType,value);
        }
    }

    /**
     * The loop keeps the last matching index, so each call removes only one occurrence, the last
     * one. An unknown action type or name leaves the map as it was.
     */
    private static void removeFilterConditons(String ActionType,String Value){
        if(FilterConditons.containsKey(ActionType)){
            List<String> valueList = FilterConditons.get(ActionType);
            int removeIndex=0;
            boolean exist=false;
            for(int i=0;i<valueList.size();i++) {
                if(valueList.get(i).compareTo(Value) == 0) {
                    removeIndex=i;
                    exist=true;
                }
            }
            if(exist){
                valueList.remove(removeIndex);
            }     
            FilterConditons.remove(ActionType);
            FilterConditons.put(ActionType,valueList);
        }
    }

    /**
     * A module counts when its type is "MiddleWare" and bit 6 of its state is clear. For example,
     * state 64 has bit 6 set and is skipped, while state 3 counts.
     */
    private static boolean hasMiddleWares(){
        boolean ifMiddleWares=false;
        LinkedHashMap<String, ModuleStruct> modules_map = GlobalVariables.getInstance().getMCUObj().getModules();
        for(String key : GlobalVariables.getInstance().getMCUObj().getModules().keySet()){
        	int state=modules_map.get(key).getState();
        	int res = (state>>6) & 1;
        	if(modules_map.get(key).getModuleType().equals("MiddleWare") && res!=1){
                ifMiddleWares = true;
            }
        }
        return ifMiddleWares;
    }

    public static void UpdatePanel() {}
    /**
     * Strips listeners from buttons, check boxes and radio buttons, then recurses into children.
     * JCheckBox and JRadioButton are not JButton subclasses, so each reaches its own branch.
     */
    private static void clearComponentListeners(Component comp) {
        if (comp == null) return;
        // 移除按鈕的ActionListener
        if (comp instanceof JButton) {
            JButton btn = (JButton) comp;
            for (ActionListener al : btn.getActionListeners()) {
                btn.removeActionListener(al);
            }
        }
        // 移除勾選框的ItemListener/ActionListener
        else if (comp instanceof JCheckBox) {
            JCheckBox cb = (JCheckBox) comp;
            for (ItemListener il : cb.getItemListeners()) {
                cb.removeItemListener(il);
            }
            for (ActionListener al : cb.getActionListeners()) {
                cb.removeActionListener(al);
            }
        }
        // 移除單選按鈕的ItemListener/ActionListener
        else if (comp instanceof JRadioButton) {
            JRadioButton rb = (JRadioButton) comp;
            for (ItemListener il : rb.getItemListeners()) {
                rb.removeItemListener(il);
            }
            for (ActionListener al : rb.getActionListeners()) {
                rb.removeActionListener(al);
            }
        }
        // 遞歸處理容器內的子組件
        if (comp instanceof Container) {
            for (Component child : ((Container) comp).getComponents()) {
                clearComponentListeners(child);
            }
        }
    }

    /**
     * Clears the radio selection and filters, strips listeners, empties the panels and nulls every
     * static field, so createPartControl must run again before any other method is used. Any
     * exception stops the cleanup at that point and is ignored, leaving the remaining fields as
     * they were.
     */
    public static void dispose() {
        try {
            if (RadioGroup != null) {
                RadioGroup.clearSelection();
                RadioGroup = null;
            }
            if (FilterConditons != null) {
                FilterConditons.clear();
                FilterConditons = null;
            }

            if (FilterPanel != null) {
                clearComponentListeners(FilterPanel);
                FilterPanel.removeAll();
                FilterPanel = null;
            }

            if (PeriConfigPanel != null) {
                clearComponentListeners(PeriConfigPanel);
                PeriConfigPanel.removeAll();
                PeriConfigPanel = null;
            }

            if (panel != null) {
                clearComponentListeners(panel);
                panel.removeAll();
                // Revalidating and repainting the emptied root makes the removal visible before
                // the reference is dropped.
                panel.revalidate();
                panel.repaint();
                panel = null;
            }
        } catch (Exception e) {
        }
    }
}
