/*
 * Hides configuration items for series paths containing "GD32G5x3": an item whose signal contains
 * "EXTI", or whose module is "Input Mode" or "Analog Mode", is invisible, and all others are
 * visible.
 */
package com.cyralix.periconfigview.utils.processors;

import com.cyralix.periconfigview.utils.SeriesProcessor;

/**
 * GD32G5x3Processor类用于描述GD32G5x3系列芯片的处理逻辑
 */
public class GD32G5x3Processor implements SeriesProcessor {
    /**
     * The case-sensitive substring test matches any path that contains the name anywhere.
     */
    @Override
    public boolean isApplicable(String seriesPath) {
        // 判断给定的路径是否包含GD32G5x3系列
        return seriesPath.contains("GD32G5x3");
    }

    @Override
    public boolean isConfigItemVisible(String configItem, String moduleName, String signal) {
        // 判断配置项是否应该显示
        if (signal.contains("EXTI") || moduleName.equals("Input Mode") || moduleName.equals("Analog Mode")) {
            // 如果信号包含 "EXTI" 或 moduleName 是 "Input Mode" 或 "Analog Mode"，则配置项不应该显示
            return false;
        }
        return true;
    }
}
