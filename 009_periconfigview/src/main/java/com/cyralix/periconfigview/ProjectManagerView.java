/*
 * Builds a Swing view with a fixed-width navigation column on the left and a card area on the
 * right, and tracks the code-generation settings shown on its one built card: four overwrite
 * checkboxes and a Secure/NonSecure checkbox pair for each TrustZone-enabled core group. A lazily
 * created single instance registers its panels once, in its constructor. Each createPartControl
 * call first drops the previous UI's references and then rebuilds the buttons and cards from that
 * list. Checkbox states start from the map saved by ProjectManagerSettingUtil, and
 * getGDProjectManagerSetting reads them back into a string map. Every checkbox action sets the
 * global dirty flag, and a hierarchy listener tears the UI state down when the root panel stops
 * being displayable.
 */
package com.cyralix.periconfigview;

import com.cyralix.periconfigview.messages.Messages;
import com.cyralix.periconfigview.utils.ComponentFactory;
import com.cyralix.periconfigview.utils.ProjectManagerSettingUtil;
import com.cyralix.venustool.GlobalSelectInfo;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.MCUSeletorInfo;
import com.cyralix.venustool.mcuxmlinfo.CoreInfo;
import com.cyralix.venustool.mcuxmlinfo.McuFactory;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * One instance holds the fields of only one built UI at a time, so every build replaces the
 * checkbox, panel and button references that the getters and listeners read.
 */
public class ProjectManagerView{

    /**
     * This value is the registration id, the CardLayout card name and the navigation button's
     * action command all at once, and it is the only id for which createPartControlImpl builds
     * card content.
     */
    private static final String CARD_CODEGEN = "Code Generator"; //$NON-NLS-1$
    
    // 定义统一的颜色和样式常量
    private static final Color BACKGROUND_COLOR = new Color(240, 248, 255); // 淡蓝色背景
    private static final Color HOVER_BG_COLOR = new Color(245, 250, 255); // 悬停时微蓝色

    private static final Font NAV_FONT = new Font("Microsoft YaHei", Font.BOLD, 16); // 微软雅黑，加粗，16号
    private static final int STANDARD_PADDING = 10; // 标准内边距
    private static final int NAV_WIDTH = 200; // 导航栏宽度
    private static final int NAV_BUTTON_HEIGHT = 80; // 按钮高度
    
    // UI组件
    private List<PanelInfo> registeredPanels = new ArrayList<>();
    private JCheckBox m_JCheckBoxOverwriteFirmwareLib;
    private JCheckBox m_JCheckBoxOverwriteLDFile;
    private JCheckBox m_JCheckBoxOverwriteStartupFile;
    private JCheckBox m_JCheckBoxOverwriteCFGFile;

    /**
     * Keyed by the core-group key from getTrustZoneCoreGroups, and it holds only groups with
     * TrustZone enabled. Insertion order is kept, so getGDProjectManagerSetting writes the
     * per-group keys in group order.
     */
    private LinkedHashMap<String, JCheckBox> m_JCheckBoxSecureProjectMap = new LinkedHashMap<String, JCheckBox>();
    private LinkedHashMap<String, JCheckBox> m_JCheckBoxNonSecureProjectMap = new LinkedHashMap<String, JCheckBox>();

    // 分页相关组件
    private JPanel cardPanel;
    private JPanel navPanel;
    private CardLayout cardLayout;
    private List<NavButton> navButtons = new ArrayList<>();
    /**
     * Marks which main panel is current, so the hierarchy listener of an older panel can tell that
     * a newer UI has already replaced it.
     */
    private JComponent rootPanel;
    
    
    /**
     * volatile is needed for the double-checked locking below, so another thread cannot see a
     * reference to an object whose constructor has not finished.
     */
    private static volatile ProjectManagerView INSTANCE = null;
    
    private ProjectManagerView() {
        registerPanel(CARD_CODEGEN, Messages.SwitchLanguageHandler_CodeGenerator, true);
    }
    
  // 单例获取方法
    public static ProjectManagerView getInstance() {
        // The first check skips locking once the instance exists. The second check, made under the
        // lock, stops two racing threads from each building an instance.
        if (INSTANCE == null) {
            synchronized (ProjectManagerView.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ProjectManagerView();
                }
            }
        }
        return INSTANCE;
    }
    
    // 注册面板信息
    public void registerPanel(String id, String title, boolean isActive) {
        // Duplicate ids are not rejected. An entry added after createPartControl has run shows up
        // only on the next rebuild, because buttons and cards are built from this list only during
        // a build.
        registeredPanels.add(new PanelInfo(id, title, isActive));
    }
    
    
    /**
     * Any UI returned earlier is emptied by this call, because disposeInstance removes all
     * children from the old card and navigation panels. Only the newest returned component is
     * backed by live checkbox fields.
     */
    public JComponent createPartControl() {
        // 释放旧的 UI 组件，确保始终是全新的 UI
        disposeInstance();
        return createPartControlImpl();
    }
    
    private JComponent createPartControlImpl() {
        // 创建主面板
        JPanel mainPanel = new JPanel(new BorderLayout());
        // 记录当前根面板
        rootPanel = mainPanel;

        // 自身释放保护：防止 dispose 过程中重入
        final boolean[] isDisposing = new boolean[1];
        mainPanel.addHierarchyListener(e -> {
            if (isDisposing[0]) return;
            // 面板变为不可显示时自动 dispose，处理 Map/List 泄漏
            if ((e.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) != 0
                    && !mainPanel.isDisplayable()) {
                if (rootPanel == mainPanel) {
                    isDisposing[0] = true;
                    try {
                        disposeInstance();
                    } finally {
                        isDisposing[0] = false;
                    }
                }
            }
        });

        // 创建卡片面板用于切换内容
        cardPanel = new JPanel();
        cardLayout = new CardLayout();
        cardPanel.setLayout(cardLayout);
        cardPanel.setBackground(Color.WHITE);

        // 创建左侧导航面板
        navPanel = createNavigationPanel();

        // 动态创建卡片面板（基于注册的面板信息）
        for (PanelInfo info : registeredPanels) {
            if (CARD_CODEGEN.equals(info.id)) {
                JScrollPane scrollPane = new JScrollPane(createCodeGeneratorPanel());
                scrollPane.setBorder(null);
                scrollPane.setBackground(Color.WHITE);
                // 设置滚动条策略
                scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
                scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                // 添加增强的滚动支持
                enhanceScrollPane(scrollPane);
                // The card name equals the navigation button's action command, which is what lets
                // cardLayout.show(cardPanel, cmd) in the click handler find this card.
                cardPanel.add(scrollPane, info.id);
            }
        }

        // 将导航面板和卡片面板添加到主面板
        mainPanel.add(navPanel, BorderLayout.WEST);
        mainPanel.add(cardPanel, BorderLayout.CENTER);

        // 默认显示第一个激活的面板
        SwingUtilities.invokeLater(() -> {
            for (PanelInfo info : registeredPanels) {
                if (info.isActive) {
                    cardLayout.show(cardPanel, info.id);
                    break;
                }
            }
            cardPanel.revalidate();
            cardPanel.repaint();
        });
        return mainPanel;
    }

    // 创建导航面板
    private JPanel createNavigationPanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.setBackground(BACKGROUND_COLOR);
        // A height of 0 is harmless because BorderLayout.WEST uses only the preferred width and
        // stretches the height to fill.
        panel.setPreferredSize(new Dimension(NAV_WIDTH, 0));

        // 创建按钮面板，使用垂直BoxLayout实现精确的间距控制
        JPanel buttonPanel = new JPanel();
        // BoxLayout respects each button's maximum size, so the 80-pixel buttons keep their height
        // instead of sharing out the extra space.
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
        buttonPanel.setBackground(BACKGROUND_COLOR);

        // 创建导航按钮
        for (int i = 0; i < registeredPanels.size(); i++) {
            PanelInfo info = registeredPanels.get(i);
            NavButton btn = new NavButton(info.title, info.id, info.isActive);
            navButtons.add(btn);
            buttonPanel.add(btn);
            // 为每个按钮添加分隔线
            buttonPanel.add(createSeparator());
        }

        // 创建滚动面板，设置优化策略
        JScrollPane scrollPane = new JScrollPane(buttonPanel);
        scrollPane.setBorder(null);
        scrollPane.setBackground(BACKGROUND_COLOR);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setViewportBorder(null);

        // 设置滚动面板的视口背景
        scrollPane.getViewport().setBackground(BACKGROUND_COLOR);

        // 添加增强的滚动支持
        enhanceScrollPane(scrollPane);

        panel.add(scrollPane, BorderLayout.CENTER);

        return panel;
    }

    // 创建分隔线
    private JComponent createSeparator() {
        JSeparator separator = new JSeparator(SwingConstants.HORIZONTAL);
        separator.setForeground(new Color(210, 220, 230));
        separator.setBackground(BACKGROUND_COLOR);
        // A maximum height of 1 keeps BoxLayout from giving the separator any extra vertical
        // space, while its width may stretch without limit.
        separator.setMaximumSize(new Dimension(Integer.MAX_VALUE, 1));
        separator.setPreferredSize(new Dimension(NAV_WIDTH, 1));
        return separator;
    }

    // 创建Code Generator面板
    private JPanel createCodeGeneratorPanel() {
        // 使用垂直BoxLayout实现更好的缩放效果
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(STANDARD_PADDING, STANDARD_PADDING, STANDARD_PADDING, STANDARD_PADDING));
        mainPanel.setBackground(Color.WHITE);
        
        // 创建文件更新规则面板
        JPanel fileUpdatePanel = createFileUpdateRulesPanel();
        // BoxLayout lines children up by their alignmentX values. All sections use LEFT_ALIGNMENT,
        // and a different value on one would shift that section sideways.
        fileUpdatePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        mainPanel.add(fileUpdatePanel);
        
        // 创建项目结构面板（多核芯片会显示 Secure/NonSecure 多个复选框）
        JPanel projectStructurePanel = createProjectStructurePanel();
        // The method returns null when there is no selected MCU or no group gets checkboxes. The
        // section and its leading strut are then left out.
        if (null != projectStructurePanel) {
            mainPanel.add(Box.createVerticalStrut(STANDARD_PADDING));
            projectStructurePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
            mainPanel.add(projectStructurePanel);
        }
        mainPanel.add(Box.createVerticalStrut(STANDARD_PADDING));
        
        // 在底部也添加一个可扩展的空间
        mainPanel.add(Box.createVerticalGlue());
        
        return mainPanel;
    }

    // 创建文件更新规则面板
    private JPanel createFileUpdateRulesPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(ComponentFactory.createTitledBorder(Messages.SwitchLanguageHandler_FileUpdateRules));
        panel.setBackground(Color.WHITE);

        // 添加信息标签作为顶部说明
        JLabel infoLabel = ComponentFactory.createLabel(Messages.SwitchLanguageHandler_OverwriteLabel, ComponentFactory.LabelType.INFO);
        infoLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        panel.add(infoLabel);
        panel.add(Box.createVerticalStrut(10));

        // 创建复选框
        m_JCheckBoxOverwriteFirmwareLib = ComponentFactory.createCheckBox(Messages.SwitchLanguageHandler_OverwriteFirmware, e -> {
            GlobalVariables.getInstance().isDirtyFlag = true;
        });
        m_JCheckBoxOverwriteLDFile = ComponentFactory.createCheckBox(Messages.SwitchLanguageHandler_OverwriteLD, e -> {
            GlobalVariables.getInstance().isDirtyFlag = true;
        });
        m_JCheckBoxOverwriteStartupFile = ComponentFactory.createCheckBox(Messages.SwitchLanguageHandler_OverwriteStartup, e -> {
            GlobalVariables.getInstance().isDirtyFlag = true;
        });
        m_JCheckBoxOverwriteCFGFile = ComponentFactory.createCheckBox(Messages.SwitchLanguageHandler_OverwriteCFG, e -> {
            GlobalVariables.getInstance().isDirtyFlag = true;
        });

        panel.add(m_JCheckBoxOverwriteFirmwareLib);
        panel.add(Box.createVerticalStrut(5));
        panel.add(m_JCheckBoxOverwriteLDFile);
        panel.add(Box.createVerticalStrut(5));
        panel.add(m_JCheckBoxOverwriteStartupFile);
        panel.add(Box.createVerticalStrut(5));
        panel.add(m_JCheckBoxOverwriteCFGFile);

        // Must run after all four checkboxes are assigned, because it sets each of them directly.
        loadFileUpdateSettings();

        return panel;
    }

    // 加载文件更新设置
    private void loadFileUpdateSettings() {
        // Saved values go through Boolean.parseBoolean, so only "true", in any letter case,
        // selects a box, and null or any other text clears it. Keys not listed, such as
        // project-structure subkeys, are ignored. The defaults below apply only when the map is
        // null or empty. For example, a map holding only OverwriteLDFile=true selects the LD box
        // and leaves the other three boxes as createCheckBox made them.
        LinkedHashMap<String, String> settingMap = ProjectManagerSettingUtil.getProjectManagerSettingMap();
        if (null != settingMap && !settingMap.isEmpty()) {
            for (String key : settingMap.keySet()) {
                String value = settingMap.get(key);
                switch (key) {
                case "OverwriteFirmwareLib": //$NON-NLS-1$
                    m_JCheckBoxOverwriteFirmwareLib.setSelected(Boolean.parseBoolean(value));
                    break;
                case "OverwriteLDFile": //$NON-NLS-1$
                    m_JCheckBoxOverwriteLDFile.setSelected(Boolean.parseBoolean(value));
                    break;
                case "OverwriteStartupFile": //$NON-NLS-1$
                    m_JCheckBoxOverwriteStartupFile.setSelected(Boolean.parseBoolean(value));
                    break;
                case "OverwriteCFGFile": //$NON-NLS-1$
                    m_JCheckBoxOverwriteCFGFile.setSelected(Boolean.parseBoolean(value));
                    break;
                }
            }
        } else {
            // 默认设置
            m_JCheckBoxOverwriteFirmwareLib.setSelected(true);
            m_JCheckBoxOverwriteLDFile.setSelected(false);
            m_JCheckBoxOverwriteStartupFile.setSelected(false);
            m_JCheckBoxOverwriteCFGFile.setSelected(false);
        }
    }

    // 创建项目结构面板：为每个启用 TrustZone 的核组创建独立的 Secure/NonSecure 复选框。
    // 无芯片、无核组或没有可显示的核组时返回 null。
    private JPanel createProjectStructurePanel() {
        // 每次调用重建，清除旧引用
        m_JCheckBoxSecureProjectMap.clear();
        m_JCheckBoxNonSecureProjectMap.clear();

        MCUSeletorInfo mcuSelectorInfo = GlobalSelectInfo.getInstance().getMcuSeletorInfo();
        if (null == mcuSelectorInfo) {
            return null;
        }
        LinkedHashMap<String, List<CoreInfo>> trustZoneGroups = mcuSelectorInfo.getTrustZoneCoreGroups();
        // An MCU with no core groups gets no project-structure section.
        if (trustZoneGroups.isEmpty()) {
            return null;
        }
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(ComponentFactory.createTitledBorder(Messages.SwitchLanguageHandler_ProjectStructure));
        panel.setBackground(Color.WHITE);

        // 信息标签
        JLabel infoLabel = ComponentFactory.createLabel(Messages.SwitchLanguageHandler_ProjectStructureLabel, ComponentFactory.LabelType.INFO);
        infoLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        panel.add(infoLabel);
        panel.add(Box.createVerticalStrut(10));

        // 多核时 title 加 " (A35)" / " (M33)" / " (M2)" 后缀区分；单核不加
        boolean multiGroup = trustZoneGroups.size() > 1;
        boolean firstGroup = true;
        for (Map.Entry<String, List<CoreInfo>> entry : trustZoneGroups.entrySet()) {
            String apKey = entry.getKey();
            // 跳过未启用 TrustZone 的核组
            if (!mcuSelectorInfo.isCoreTrustZoneEnabled(apKey)) {
                continue;
            }
            String coreSuffix = "";
            if (multiGroup) {
                // 由核组的 CPU 核生成简短标签
                String cpuCoreLabel = McuFactory.cpuCoreShortLabel(entry.getValue());
                // An empty short label leaves the title without a suffix, so several groups can
                // show identical titles.
                if (!cpuCoreLabel.isEmpty()) {
                    coreSuffix = " (" + cpuCoreLabel + ")";
                }
            }
            // Spacing goes between groups only, never before the first shown group.
            if (!firstGroup) {
                panel.add(Box.createVerticalStrut(10));
            }
            firstGroup = false;
            // title 加 " (A35)" 后缀方便多核区分；单核不加
            JCheckBox secureCheckBox = ComponentFactory.createCheckBox(Messages.SwitchLanguageHandler_SecureProject + coreSuffix, e -> {
                GlobalVariables.getInstance().isDirtyFlag = true;
            });
            // The initial state comes from the saved per-group setting, not from
            // loadFileUpdateSettings, which ignores these keys.
            secureCheckBox.setSelected(ProjectManagerSettingUtil.isSecureProjectEnabled(apKey));
            m_JCheckBoxSecureProjectMap.put(apKey, secureCheckBox);
            panel.add(secureCheckBox);
            panel.add(Box.createVerticalStrut(5));

            JCheckBox nonSecureCheckBox = ComponentFactory.createCheckBox(Messages.SwitchLanguageHandler_NonSecureProject + coreSuffix, e -> {
                GlobalVariables.getInstance().isDirtyFlag = true;
            });
            nonSecureCheckBox.setSelected(ProjectManagerSettingUtil.isNonSecureProjectEnabled(apKey));
            m_JCheckBoxNonSecureProjectMap.put(apKey, nonSecureCheckBox);
            panel.add(nonSecureCheckBox);
        }

        // When every group was skipped, the built panel and its label are thrown away and the
        // section is omitted.
        if (m_JCheckBoxSecureProjectMap.isEmpty() && m_JCheckBoxNonSecureProjectMap.isEmpty()) {
            return null;
        }
        return panel;
    }
    
    /**
     * Returns null when code generation is unsupported, or when no UI is built, which includes
     * after disposeInstance. Otherwise the ordered map holds the four overwrite keys as
     * "true"/"false", then the saved project-structure subkeys, then the current per-group
     * checkbox values. When a built key equals a saved one, the checkbox value replaces it and
     * keeps its earlier position. For example, a saved value of "false" for a group whose Secure
     * box is now ticked comes out as "true".
     */
    public LinkedHashMap<String, String> getGDProjectManagerSetting() {
        if (!GlobalVariables.getInstance().isSupportCodeGen()) {
            return null;
        }

        // 复选框尚未创建时不返回设置
        if (null == m_JCheckBoxOverwriteFirmwareLib) {
            return null;
        }

        LinkedHashMap<String, String> gdSettingMap = new LinkedHashMap<String, String>();

        gdSettingMap.put("OverwriteFirmwareLib", m_JCheckBoxOverwriteFirmwareLib.isSelected() ? "true" : "false"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        gdSettingMap.put("OverwriteLDFile", m_JCheckBoxOverwriteLDFile.isSelected() ? "true" : "false"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        gdSettingMap.put("OverwriteStartupFile", m_JCheckBoxOverwriteStartupFile.isSelected() ? "true" : "false"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        gdSettingMap.put("OverwriteCFGFile", m_JCheckBoxOverwriteCFGFile.isSelected() ? "true" : "false"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        // 保留已保存的项目结构子键值；当前复选框的值会覆盖它们
        LinkedHashMap<String, String> savedSettingMap = ProjectManagerSettingUtil.getProjectManagerSettingMap();
        if (null != savedSettingMap) {
            for (Map.Entry<String, String> entry : savedSettingMap.entrySet()) {
                if (ProjectManagerSettingUtil.isProjectStructureSubKey(entry.getKey())) {
                    gdSettingMap.put(entry.getKey(), entry.getValue());
                }
            }
        }

        // 写入每个核组的 Secure/NonSecure 复选框状态
        for (Map.Entry<String, JCheckBox> entry : m_JCheckBoxSecureProjectMap.entrySet()) {
            gdSettingMap.put(ProjectManagerSettingUtil.buildProjectStructureSubKey("SecureProject", entry.getKey()), //$NON-NLS-1$
                    entry.getValue().isSelected() ? "true" : "false");
        }
        for (Map.Entry<String, JCheckBox> entry : m_JCheckBoxNonSecureProjectMap.entrySet()) {
            gdSettingMap.put(ProjectManagerSettingUtil.buildProjectStructureSubKey("NonSecureProject", entry.getKey()), //$NON-NLS-1$
                    entry.getValue().isSelected() ? "true" : "false");
        }

        return gdSettingMap;
    }

    // 自定义导航按钮类
    private class NavButton extends JButton {

        // 记录当前是否被选中
        private boolean isCurrentlySelected = false;
        
        public NavButton(String text, String command, boolean isSelected) {
            super(text);
            setFont(NAV_FONT);
            setPreferredSize(new Dimension(NAV_WIDTH, NAV_BUTTON_HEIGHT));
            setMaximumSize(new Dimension(NAV_WIDTH, NAV_BUTTON_HEIGHT));
            setMinimumSize(new Dimension(NAV_WIDTH, NAV_BUTTON_HEIGHT));
            setHorizontalAlignment(SwingConstants.CENTER);
            setVerticalAlignment(SwingConstants.CENTER);
            setOpaque(true);
            setFocusPainted(false);
            setContentAreaFilled(true);
            setBorderPainted(true);
            setMargin(new Insets(0, 0, 0, 0));
            setActionCommand(command);
            isCurrentlySelected = isSelected;
            setAlignmentX(Component.CENTER_ALIGNMENT);

            // 设置初始外观
            updateSelectedAppearance(isSelected);

            // 添加悬停效果
            addMouseListener(new MouseAdapter() {
                @Override
                public void mouseEntered(MouseEvent evt) {
                    if (!isCurrentlySelected) {
                        setBackground(HOVER_BG_COLOR);
                    }
                }

                @Override
                public void mouseExited(MouseEvent evt) {
                    if (!isCurrentlySelected) {
                        setBackground(BACKGROUND_COLOR);
                    }
                }
            });

            // 添加点击效果
            addActionListener(e -> {
                String cmd = e.getActionCommand();
                // 当前按钮已选中时不做处理
                if (this.isCurrentlySelected) {
                    return;
                }

                cardLayout.show(cardPanel, cmd);

                // 更新所有按钮的选中状态
                for (NavButton btn : navButtons) {
                    boolean selected = btn.getActionCommand().equals(cmd);
                    btn.isCurrentlySelected = selected;
                    btn.updateSelectedAppearance(selected);
                }

                cardPanel.revalidate();
                cardPanel.repaint();
                navPanel.revalidate();
                navPanel.repaint();
            });
        }

        /**
         * Sets the flag itself, so callers only have to pass the state. A new Font is created on
         * every call.
         */
        private void updateSelectedAppearance(boolean selected) {
            isCurrentlySelected = selected;
            if (selected) {
                // 选中状态
                setBackground(new Color(0x0288D1));
                setForeground(Color.WHITE);
                // 添加左侧边框指示选中
                setBorder(BorderFactory.createCompoundBorder(
                        BorderFactory.createMatteBorder(0, 5, 0, 0, new Color(0x01579B)),
                        BorderFactory.createEmptyBorder(10, 0, 10, 0)));
                // 选中状态下字体加粗
                setFont(new Font(NAV_FONT.getName(), Font.BOLD, NAV_FONT.getSize()));
            } else {
                // 未选中状态
                setBackground(BACKGROUND_COLOR);
                setForeground(Color.DARK_GRAY);
                setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
                // 未选中状态下字体不加粗
                setFont(new Font(NAV_FONT.getName(), Font.PLAIN, NAV_FONT.getSize()));
            }
            revalidate();
            repaint();
        }
    }

    // 存储面板信息的内部类
    private class PanelInfo {
        public final String id;
        public final String title;
        public final boolean isActive;

        public PanelInfo(String id, String title, boolean isActive) {
            this.id = id;
            this.title = title;
            this.isActive = isActive;
        }
    }

    // 增强滚动面板功能
    private void enhanceScrollPane(JScrollPane scrollPane) {
        // 设置滚动速度
        scrollPane.getVerticalScrollBar().setUnitIncrement(16);
        scrollPane.getHorizontalScrollBar().setUnitIncrement(16);

        // 监听鼠标滚轮事件
        scrollPane.addMouseWheelListener(e -> {
            JScrollBar verticalScrollBar = scrollPane.getVerticalScrollBar();
            int notches = e.getWheelRotation();
            int scrollAmount = e.getScrollAmount() * 3;

            if (notches < 0) {
                // 向上滚动
                verticalScrollBar.setValue(verticalScrollBar.getValue() - scrollAmount * verticalScrollBar.getUnitIncrement());
            } else if (notches > 0) {
                // 向下滚动
                verticalScrollBar.setValue(verticalScrollBar.getValue() + scrollAmount * verticalScrollBar.getUnitIncrement());
            }
        });
    }

    /**
     * Also runs before the first build, when every field is still null, which is why each step
     * checks for null first. Afterwards getGDProjectManagerSetting returns null until the next
     * build.
     */
    private void disposeInstance() {
        // 清除根面板引用
        rootPanel = null;

        // 释放卡片面板
        if (null != cardPanel) {
            cardPanel.removeAll();
            cardPanel = null;
        }

        // 释放导航面板
        if (null != navPanel) {
            navPanel.removeAll();
            navPanel = null;
        }

        cardLayout = null;

        // 清理导航按钮监听器
        for (NavButton btn : navButtons) {
            for (ActionListener al : btn.getActionListeners()) {
                btn.removeActionListener(al);
            }
            // This removes every mouse listener on the button, including any installed by the
            // look-and-feel, which is harmless because the button is being discarded.
            for (MouseListener ml : btn.getMouseListeners()) {
                btn.removeMouseListener(ml);
            }
        }
        // Cleared so that buttons from the next build are not mixed with stale ones in the click
        // handler's selection loop.
        navButtons.clear();

        // 清理 checkbox 监听器 + 引用
        if (null != m_JCheckBoxOverwriteFirmwareLib) {
            for (ActionListener al : m_JCheckBoxOverwriteFirmwareLib.getActionListeners()) {
                m_JCheckBoxOverwriteFirmwareLib.removeActionListener(al);
            }
        }
        if (null != m_JCheckBoxOverwriteLDFile) {
            for (ActionListener al : m_JCheckBoxOverwriteLDFile.getActionListeners()) {
                m_JCheckBoxOverwriteLDFile.removeActionListener(al);
            }
        }
        if (null != m_JCheckBoxOverwriteStartupFile) {
            for (ActionListener al : m_JCheckBoxOverwriteStartupFile.getActionListeners()) {
                m_JCheckBoxOverwriteStartupFile.removeActionListener(al);
            }
        }
        if (null != m_JCheckBoxOverwriteCFGFile) {
            for (ActionListener al : m_JCheckBoxOverwriteCFGFile.getActionListeners()) {
                m_JCheckBoxOverwriteCFGFile.removeActionListener(al);
            }
        }
        m_JCheckBoxOverwriteFirmwareLib = null;
        m_JCheckBoxOverwriteLDFile = null;
        m_JCheckBoxOverwriteStartupFile = null;
        m_JCheckBoxOverwriteCFGFile = null;

        // secure/non-secure checkbox 清理监听器 + clear map
        disposeProjectStructureCheckBoxes(m_JCheckBoxSecureProjectMap);
        disposeProjectStructureCheckBoxes(m_JCheckBoxNonSecureProjectMap);
    }

    /**
     * Removes the listeners first and then clears the map, so the singleton keeps no reference to
     * the discarded checkboxes.
     */
    private void disposeProjectStructureCheckBoxes(LinkedHashMap<String, JCheckBox> checkBoxMap) {
        for (JCheckBox checkBox : checkBoxMap.values()) {
            for (ActionListener al : checkBox.getActionListeners()) {
                checkBox.removeActionListener(al);
            }
        }
        checkBoxMap.clear();
    }

}
