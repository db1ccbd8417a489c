package com.cyralix.periconfigview.utils;

/**
 * SeriesProcessor接口定义了GD系列芯片专用处理器的标准行为
 */
public interface SeriesProcessor {
    /**
     * 判断当前处理器是否适用于给定的GD系列路径
     *
     * @param seriesPath GD系列
     * @return 如果该处理器适用于给定的系列，则返回true；否则返回false
     */
    boolean isApplicable(String seriesPath);

    /**
     * 判断配置项是否应该显示
     *
     * @param configItem 配置项名称
     * @param moduleName 模块名称
     * @param signal     信号名称
     * @return 如果该配置项应该显示，则返回true；否则返回false
     */
    boolean isConfigItemVisible(String configItem, String moduleName, String signal);
}
