/*
 * Builds a Swing dialog for configuring one peripheral. It picks a DialogConfig_ class by name
 * through reflection, lets that instance fill a tabbed pane, and wires Restore, Apply, OK and
 * Cancel buttons to the instance's Dialog_ methods. While the dialog is alive, two toolbar buttons
 * are disabled and an SWT display filter swallows mouse, key and selection events. dispose
 * restores the buttons and removes the filters. The title-bar close goes through windowClosing,
 * which cancels through the instance and then disposes.
 */
package com.cyralix.periconfigview;

import com.cyralix.periconfigview.dialog.DialogPeri_Interface;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class PeriConfigFrame extends JDialog {

	private JPanel contentPane;
	JTabbedPane tabbedPane;
	/**
	 * Both start at zero and are set in the constructor before InitConfigFrame reads them to size
	 * the tab panel.
	 */
	private int width = 0;
	private int height = 0;

	private ToolbarButtonDisabler buttonDisabler;
	/**
	 * Shared with dispose, which must remove this exact listener object from this same display to
	 * lift the block.
	 */
	private Display swtDisplay;
	private Listener swtInputBlocker;

	public PeriConfigFrame(String PeriName) {
		this.setName("configuration_peri_dialog");
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension dimension = toolkit.getScreenSize();
		// Example: a 1920x1080 screen gives width 960 and height 720, with initial bounds at
		// (480,180); setLocationRelativeTo then recentres the dialog.
		width = dimension.width / 2;
		height = 2 * dimension.height / 3;
		this.setBounds(width / 2, height / 4, width, height);
		this.setLocationRelativeTo(null); // 居中显示
		try {
			// Reflection errors are only printed, so the dialog is still built, but if the
			// instance is missing it has no tabs, buttons or close listener.
			InitConfigFrame(PeriName);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		// 禁用工具栏按钮
		buttonDisabler = new ToolbarButtonDisabler("Generate Code", "Clear");
		buttonDisabler.disableButtons();

		// 禁用SWT界面的输入事件
		swtDisplay = Display.getDefault();
		// Setting the type to NONE and doit to false makes SWT widgets ignore the event while this
		// dialog is open.
		swtInputBlocker = new Listener() {
			public void handleEvent(Event event) {
				event.type = SWT.NONE;
				event.doit = false;
			}
		};

		// syncExec runs the registration on the SWT UI thread, and the constructor waits until
		// every filter is installed.
		swtDisplay.syncExec(new Runnable() {
			@Override
			public void run() {
				// dispose removes this same set of nine event types, so both lists must stay
				// identical or some filters remain installed.
				int[] blockedEvents = {
						SWT.MouseDown, SWT.MouseUp, SWT.MouseDoubleClick,
						SWT.KeyDown, SWT.KeyUp,
						SWT.MouseWheel,
						SWT.Selection, SWT.DefaultSelection, SWT.DragDetect
				};
				for (int eventType : blockedEvents) {
					swtDisplay.addFilter(eventType, swtInputBlocker);
				}
			}
		});
	}

	// 初始化ConfigFrame 对话框，PeriName为外设名
	public void InitConfigFrame(String PeriName)
			throws InstantiationException, IllegalAccessException {
		Class<?> DialogClass = null;
		String DMAPeri = "DMA";
		String GPIOPeri = "GPIO";
		String NVICPeri = "NVIC";
		try {
			// Matching is by substring and in this order. Any name containing "DMA" except exactly
			// "MDMA" uses DialogConfig_DMA, while "MDMA" gets its own class. A name holding both
			// DMA and GPIO picks DMA, and names matching nothing use DialogConfig_General.
			if (PeriName.contains(DMAPeri)) {
				if (PeriName.equals("MDMA")) {
					DialogClass = Class.forName(
							"com.cyralix.periconfigview.dialog.DialogConfig_" + PeriName);
				} else {
					DialogClass = Class.forName(
							"com.cyralix.periconfigview.dialog.DialogConfig_" + DMAPeri);
				}
			} else if (PeriName.contains(GPIOPeri)) {
				DialogClass = Class.forName(
						"com.cyralix.periconfigview.dialog.DialogConfig_" + GPIOPeri);
			} else if (PeriName.contains(NVICPeri)) {
				DialogClass = Class.forName(
						"com.cyralix.periconfigview.dialog.DialogConfig_" + NVICPeri);
			} else {
				DialogClass = Class.forName(
						"com.cyralix.periconfigview.dialog.DialogConfig_General");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		// A missing class leaves DialogClass null after the printed ClassNotFoundException, so
		// nothing is built.
		if (DialogClass == null)
			return;

		// newInstance needs an accessible no-argument constructor, and the cast throws
		// ClassCastException if the class does not implement DialogPeri_Interface.
		DialogPeri_Interface Instance = (DialogPeri_Interface) DialogClass.newInstance();
		if (Instance == null)
			return;

		// spaceSize 标签panel 左右边距和 标签panel和按钮Panel 上下边距公用
		int spaceSize = height / 50;

		// 标签panel 宽度
		final int PanelWidth = width - 3 * spaceSize;

		// 标签panel 高度 5/6
		final int PanelHeight = height * 5 / 6;

		tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		// The GridBagLayout below decides the pane's final size once the dialog is laid out.
		tabbedPane.setBounds(spaceSize, 0, PanelWidth, PanelHeight);
		Instance.setSize(PanelWidth, PanelHeight - 20);
		// InitPeriConfigInfo runs before Dialog_Init, which is handed tabbedPane.
		Instance.InitPeriConfigInfo(PeriName);
		Instance.Dialog_Init(PeriName, tabbedPane);

		// 使用 GridBagLayout
		contentPane = new JPanel(new GridBagLayout());
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);

		// 使用GridBagConstraints
		GridBagConstraints gbc = new GridBagConstraints();

		// tabbedPane 占满除按钮panel外部分，
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 1.0;
		// Weight 5 here against 0 for the button row gives all extra vertical space to the tabs.
		gbc.weighty = 5.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(0, spaceSize, spaceSize, spaceSize);
		contentPane.add(tabbedPane, gbc);

		JPanel buttonPanel = createButtonPanel(PeriName, Instance, spaceSize);

		// buttonPanel 位于底部，最小高度，保证不会占满布局
		gbc.gridx = 0;
		// gbc is reused, so gridwidth and gridheight stay 1 from the tab settings.
		gbc.gridy = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.PAGE_END;
		gbc.insets = new Insets(5, spaceSize, 5, spaceSize);
		contentPane.add(buttonPanel, gbc);

		// ============ 按钮隐藏逻辑 ============
		final JButton finalBtnRestore = findButtonByText(buttonPanel, "Restore");
		// Cancel is always added, so this lookup finds it.
		final JButton finalBtnCancel = findButtonByText(buttonPanel, "Cancel");
		
		// 为tabbedPane添加ChangeListener来监听标签页切换
		tabbedPane.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				JTabbedPane sourcePane = (JTabbedPane) e.getSource();
				int selectedIndex = sourcePane.getSelectedIndex();
				String selectedTitle = sourcePane.getTitleAt(selectedIndex);

				// 根据标签页标题是否包含特定字符串来控制Restore按钮的显示
				if (selectedTitle.contains("MDMA") || selectedTitle.contains("DMA")
						|| selectedTitle.contains("GPIO") || selectedTitle.contains("NVIC")) {
					if (finalBtnRestore != null) {
						finalBtnRestore.setVisible(false);
					}
				} else {
					if (finalBtnRestore != null) {
						finalBtnRestore.setVisible(true);
					}
				}
				
				// 强制重新布局
				if (finalBtnRestore != null && finalBtnRestore.getParent() != null) {
					finalBtnRestore.getParent().revalidate();
					finalBtnRestore.getParent().repaint();
				}
			}
		});

		// 设置关闭操作
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		
		// 用户点击窗口关闭按钮时触发
		addWindowListener(new WindowAdapter() {
			// With DO_NOTHING_ON_CLOSE, this handler is the only thing the title-bar close
			// triggers.
			@Override
			public void windowClosing(WindowEvent e) {
				// 立即重新启用按钮，避免禁用状态持续
				buttonDisabler.restoreButtons();

				// 设置标志位，表示窗口正在关闭
				GeneralPeriParaConfigTab.isWindowClosing = true;

				// 获取当前焦点组件
				Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager()
						.getFocusOwner();

				// 如果焦点在文本框上
				if (focusOwner instanceof JTextField) {
					// 强制文本框失去焦点
					finalBtnCancel.requestFocusInWindow();

					// 延迟执行关闭确保事件完成
					SwingUtilities.invokeLater(() -> {
						// When a text field holds focus, focus moves to Cancel first and the
						// cancel is queued, so pending focus events are handled before
						// Dialog_Cancel runs.
						Instance.Dialog_Cancel();
						dispose();
					});
				} else {
					// 焦点不在文本框，直接关闭
					Instance.Dialog_Cancel();
					dispose();
				}

				// Queued after the deferred cancel, so isWindowClosing stays true through both
				// close paths.
				SwingUtilities.invokeLater(() -> {
					GeneralPeriParaConfigTab.isWindowClosing = false; // 已经关闭完成，标志位恢复false
				});
			}
		});
	}

	// 创建包含所有按钮的面板
	private JPanel createButtonPanel(String PeriName, final DialogPeri_Interface Instance,
			int spaceSize) {
		// Restore sits in the WEST panel and Apply, OK and Cancel in the EAST panel. OK and Cancel
		// call the instance and then dispose, while Apply leaves the dialog open.
		JPanel buttonPanel = new JPanel(new BorderLayout());

		// 创建按钮
		JButton btnRestore = new JButton("Restore");
		btnRestore.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				Instance.Dialog_Restore();
			}
		});

		// 使用BorderLayout，将居左panel放在WEST（左侧），居右panel放在EAST（右侧）
		JPanel leftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, spaceSize, 0));
		buttonPanel.add(leftPanel, BorderLayout.WEST);
		// MDMA、DMA、GPIO、NVIC不需要恢复默认配置
		if (PeriName.contains("DMA") || PeriName.contains("GPIO") || PeriName.contains("NVIC")) { 
			// Restore is hidden and never added for these names, so a later setVisible(true) from
			// a tab change cannot show it.
			btnRestore.setVisible(false);
		} else {
			leftPanel.add(btnRestore);
		}

		JPanel rightPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, spaceSize, 0));
		JButton btn_Apply = new JButton("Apply");
		btn_Apply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				Instance.Dialog_Apply();
			}
		});
		rightPanel.add(btn_Apply);

		JButton btn_OK = new JButton("OK");
		btn_OK.setName("OK");
		btn_OK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				Instance.Dialog_OK();
				dispose();
			}
		});
		rightPanel.add(btn_OK);

		JButton btn_Cancel = new JButton("Cancel");
		btn_Cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				Instance.Dialog_Cancel();
				dispose();
			}
		});
		rightPanel.add(btn_Cancel);

		buttonPanel.add(rightPanel, BorderLayout.EAST);

		return buttonPanel;
	}
	
	// 在面板中递归查找指定文本的按钮
	private JButton findButtonByText(Component container, String buttonText) {
		// Depth-first search through nested JPanels only, returning the first match in component
		// order or null. Other container types are not searched.
		if (container instanceof JButton) {
			JButton button = (JButton) container;
			if (buttonText.equals(button.getText())) {
				return button;
			}
		} else if (container instanceof JPanel) {
			JPanel panel = (JPanel) container;
			for (Component component : panel.getComponents()) {
				JButton result = findButtonByText(component, buttonText);
				if (result != null) {
					return result;
				}
			}
		}
		return null;
	}

    /**
     * windowClosing already restored the buttons before calling dispose, so restoreButtons runs
     * twice on that path.
     */
    @Override
    public void dispose() {
    	// 确保恢复按钮状态
    	buttonDisabler.restoreButtons();
    	
    	// 异步移除SWT事件过滤器，避免阻塞
		if (swtDisplay != null && !swtDisplay.isDisposed() && swtInputBlocker != null) {
			// The filters are removed later on the SWT thread, and SWT input stays blocked until
			// that task runs.
			final Listener blocker = swtInputBlocker;
			swtDisplay.asyncExec(new Runnable() {
				@Override
				public void run() {
					int[] blockedEvents = {
							SWT.MouseDown, SWT.MouseUp, SWT.MouseDoubleClick,
							SWT.KeyDown, SWT.KeyUp, SWT.MouseWheel,
							SWT.Selection, SWT.DefaultSelection, SWT.DragDetect
					};
					for (int eventType : blockedEvents) {
						swtDisplay.removeFilter(eventType, blocker);
					}
					// Cleared only after every filter is removed, on the SWT thread.
					swtInputBlocker = null;
				}
			});
		}
    	
    	// The Swing window is released at once, possibly before the SWT filters are gone.
    	super.dispose();
    }

}
