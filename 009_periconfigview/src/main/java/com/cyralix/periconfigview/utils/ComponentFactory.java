/*
 * Static helpers that build Swing check boxes, labels and titled borders with one shared font and
 * colour scheme, so that panels built from them look alike. Every method creates a new component,
 * and the class keeps only the constant styling values.
 */
package com.cyralix.periconfigview.utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public  class ComponentFactory {
    // 统一字体规范
    private static final Font REGULAR_FONT = new Font("Microsoft YaHei", Font.PLAIN, 12);
    private static final Font TITLE_FONT = new Font("Microsoft YaHei", Font.BOLD, 14);
    private static final int STANDARD_PADDING = 10;
    
    public enum LabelType {
        TITLE,      // 标题样式
        INFO,       // 信息样式
        NORMAL      // 普通样式
    }
    
    /**
     * The check box is left-aligned for vertical box layouts; a null listener adds no handler.
     */
    public static JCheckBox createCheckBox(String text, ActionListener listener) {
        JCheckBox checkBox = new JCheckBox(text);
        checkBox.setFont(REGULAR_FONT);
        checkBox.setBackground(Color.WHITE);
        checkBox.setFocusPainted(false);
        checkBox.setAlignmentX(Component.LEFT_ALIGNMENT);
        if (listener != null) {
            checkBox.addActionListener(listener);
        }
        return checkBox;
    }
    
    public static JLabel createLabel(String text, LabelType type) {
        JLabel label = new JLabel(text);
        // Only TITLE changes the look, with the larger bold font and a 10-pixel gap below; INFO
        // and NORMAL both use the regular font.
        switch (type) {
            case TITLE:
                label.setFont(TITLE_FONT);
                label.setBorder(BorderFactory.createEmptyBorder(0, 0, STANDARD_PADDING, 0));
                break;
            case INFO:
                label.setFont(REGULAR_FONT);
                break;
            default:
                label.setFont(REGULAR_FONT);
                break;
        }
        return label;
    }
    
    /**
     * Draws a light grey line border with the title in the bold title font at its top left.
     */
    public static Border createTitledBorder(String title) {
        return BorderFactory.createTitledBorder(
            BorderFactory.createLineBorder(new Color(200, 200, 200)),
            title,
            TitledBorder.LEFT,
            TitledBorder.TOP,
            TITLE_FONT
        );
    }
}
