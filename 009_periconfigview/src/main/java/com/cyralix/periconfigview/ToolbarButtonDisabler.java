/*
 * Disables SWT toolbar items whose text or tooltip contains any configured string, searching the
 * shells of the default display, and later puts each one back to its earlier enabled state.
 * disableButtons walks each shell's control tree on the UI thread and records every matched item
 * with its enabled state in disabledItems before switching it off. restoreButtons replays those
 * states onto items that are not disposed, then empties the list. The list and the buttonsRestored
 * flag carry state between the two calls, so restore only has something to undo after a disable.
 */
package com.cyralix.periconfigview;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * ToolbarButtonDisabler - 用于禁用指定的工具栏按钮
 * 
 * 功能：
 * - 支持禁用多个按钮
 * - 按文本或提示文本识别按钮
 * - 支持禁用及恢复原有启用状态
 * - 自动搜索所有shell中ToolBar的ToolItem
 */
public class ToolbarButtonDisabler {

    /**
     * 记录工具项及其禁用前的启用状态
     */
    private static class ToolItemState {
        ToolItem item;
        boolean wasEnabled;

        ToolItemState(ToolItem item, boolean wasEnabled) {
            this.item = item;
            this.wasEnabled = wasEnabled;
        }
    }

    // 工具栏按钮状态存储
    private final List<ToolItemState> disabledItems = new ArrayList<>();

    // 配置参数
    private final List<String> buttonsToDisable;

    // 状态标志
    private boolean buttonsRestored = false;


    /**
     * 构造函数
     */
    public ToolbarButtonDisabler(List<String> buttonsToDisable) {
        this.buttonsToDisable = buttonsToDisable;
    }

    /**
     * 构造函数（可变参数版本）
     */
    public ToolbarButtonDisabler(String... buttonsToDisable) {
        // Arrays.asList wraps the varargs array in a fixed-size list, which is fine because the
        // list is only iterated.
        this.buttonsToDisable = Arrays.asList(buttonsToDisable);
    }

    /**
     * 禁用工具栏按钮
     */
    public void disableButtons() {
        // 重置恢复标志，以防之前已经恢复过
        buttonsRestored = false;

        // syncExec runs the block on the UI thread, where SWT widgets must be accessed, and blocks
        // the caller until it finishes.
        Display.getDefault().syncExec(() -> {
            try {
                // 尚未恢复时再次禁用：保留首次记录的原有状态
                if (!disabledItems.isEmpty()) {
                    return;
                }
                disabledItems.clear();

                // 遍历所有shell查找工具栏
                for (Shell shell : Display.getDefault().getShells()) {
                    findAndDisableToolItems(shell);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
    }

    /**
     * 递归查找所有工具栏中的工具项并根据配置进行禁用
     */
    private void findAndDisableToolItems(Control control) {
        if (control instanceof ToolBar) {
            ToolBar toolbar = (ToolBar) control;
            for (ToolItem item : toolbar.getItems()) {
                if (shouldDisableToolItem(item)) {
                    // The enabled state is captured before setEnabled(false); reversing these two
                    // lines would always record false.
                    disabledItems.add(new ToolItemState(item, item.getEnabled()));
                    item.setEnabled(false);
                }
            }
        }

        // 递归处理子控件
        if (control instanceof Composite) {
            // A ToolBar is also a Composite, so the search continues into its child controls as
            // well.
            for (Control child : ((Composite) control).getChildren()) {
                findAndDisableToolItems(child);
            }
        }
    }

    /**
     * 判断工具项是否应该被禁用（基于配置的按钮标识）
     */
    private boolean shouldDisableToolItem(ToolItem item) {
        // 检查文本
        String text = item.getText();
        if (text != null && !text.isEmpty()) {
            for (String buttonId : buttonsToDisable) {
                // Matching is a case-sensitive substring test, so an entry of "Save" also matches
                // an item labelled "Save All".
                if (text.contains(buttonId)) {
                    return true;
                }
            }
        }

        // 检查提示文本
        String tooltip = item.getToolTipText();
        if (tooltip != null && !tooltip.isEmpty()) {
            for (String buttonId : buttonsToDisable) {
                if (tooltip.contains(buttonId)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 获取工具项的描述信息
     */
    private String getToolItemDescription(ToolItem item) {
        // Builds text such as 文本=[Run] 提示=[Run app], and returns an empty string when the item has
        // neither text nor tooltip.
        StringBuilder desc = new StringBuilder();

        String text = item.getText();
        if (text != null && !text.isEmpty()) {
            desc.append("文本=[").append(text).append("] ");
        }

        String tooltip = item.getToolTipText();
        if (tooltip != null && !tooltip.isEmpty()) {
            desc.append("提示=[").append(tooltip).append("]");
        }

        return desc.toString();
    }

    /**
     * 恢复工具栏按钮状态
     */
    public void restoreButtons() {
        // 如果已经恢复过，直接返回
        if (buttonsRestored) {
            return;
        }

        Display.getDefault().syncExec(() -> {
            try {
                for (ToolItemState state : disabledItems) {
                    // Calling setEnabled on a disposed widget throws, so items closed since they
                    // were disabled are skipped.
                    if (!state.item.isDisposed()) {
                        state.item.setEnabled(state.wasEnabled);
                    }
                }

                disabledItems.clear();
                // The flag is set only when the loop completes without an exception, so a failed
                // restore can be attempted again.
                buttonsRestored = true;

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
    }
}
