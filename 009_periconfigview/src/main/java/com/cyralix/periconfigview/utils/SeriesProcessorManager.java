/*
 * Decides whether a configuration item is shown by reading the current series path from the global
 * settings and asking the first registered processor whose isApplicable accepts that path. Each
 * answer is memoised per series in a two-level static map. When no processor applies, the item is
 * shown and nothing is cached. Cached answers stay until clearCache empties every series at once.
 */
package com.cyralix.periconfigview.utils;

import com.cyralix.periconfigview.utils.processors.GD32G5x3Processor;
import com.cyralix.venustool.GlobalVariables;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * SeriesProcessorManager是GD系列芯片专用处理器的管理器
 */
public class SeriesProcessorManager {
    // 处理器列表
    private static List<SeriesProcessor> processors = new ArrayList<>();

    // 缓存可见性结果
    private static Map<String, Map<String, Boolean>> visibilityCache = new HashMap<>();

    static {
        // 添加所有SeriesProcessor实例
        processors.add(new GD32G5x3Processor());
    }

    /**
     * 判断配置项是否应该显示
     *
     * @param configItem 配置项名称
     * @param moduleName 模块名称
     * @param signal 信号名称
     * @return 如果该配置项应该显示，则返回true；否则返回false
     */
    public static boolean isConfigItemVisible(String configItem, String moduleName, String signal) {
        String seriesPath = GlobalVariables.getInstance().SeriesPath;
        // The key repeats the series path and joins all four values with colons. For example,
        // series "X/GD32G5x3", module "Input Mode", signal "PA0" and item "Speed" give
        // "X/GD32G5x3:Input Mode:PA0:Speed".
        String cacheKey = seriesPath + ":" + moduleName + ":" + signal + ":" + configItem;

        // 检查缓存
        if (visibilityCache.containsKey(seriesPath)) {
            Map<String, Boolean> seriesCache = visibilityCache.get(seriesPath);
            if (seriesCache.containsKey(cacheKey)) {
                return seriesCache.get(cacheKey);
            }
        }

        // 遍历所有处理器，找到适用的处理器并判断配置项是否应该显示
        for (SeriesProcessor processor : processors) {
            // Processors are tried in list order, and only the first match is consulted.
            if (processor.isApplicable(seriesPath)) {
                boolean isVisible = processor.isConfigItemVisible(configItem, moduleName, signal);
                // 缓存结果
                if (!visibilityCache.containsKey(seriesPath)) {
                    visibilityCache.put(seriesPath, new HashMap<>());
                }
                visibilityCache.get(seriesPath).put(cacheKey, isVisible);
                return isVisible;
            }
        }

        // 如果没有处理器适用，则默认显示配置项
        return true;
    }

    /**
     * 清除缓存
     */
    public static void clearCache() {
        visibilityCache.clear();
    }

}
