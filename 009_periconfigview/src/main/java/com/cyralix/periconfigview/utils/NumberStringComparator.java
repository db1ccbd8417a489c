/*
 * Sorts strings by the first frequency written as digits or a digit range followed by MHz,
 * comparing the numbers; strings with such a frequency come first, and others compare as plain
 * text.
 */
package com.cyralix.periconfigview.utils;

import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberStringComparator implements Comparator<String> {
    // 预编译正则表达式的Pattern实例，只创建一次，提高效率
    private static final Pattern NUMBER_PATTERN = Pattern.compile("(\\d+(?:-\\d+)?)MHz");

    @Override
    public int compare(String s1, String s2) {
        Matcher m1 = NUMBER_PATTERN.matcher(s1);
        Matcher m2 = NUMBER_PATTERN.matcher(s2);

        // Only the first MHz match in each string counts; any later frequency in the same string
        // is ignored.
        boolean found1 = m1.find();
        boolean found2 = m2.find();
        if (found1 && found2) {
            String num1Str = m1.group(1);
            String num2Str = m2.group(1);
            
            // 如果是范围，只取第一个数字进行比较
            if (num1Str.contains("-") || num2Str.contains("-")) {
            	// For "2400-2483MHz" against "5800MHz", 2400 is compared with 5800, so the range
            	// sorts first.
            	num1Str = num1Str.split("-")[0];
            	num2Str = num2Str.split("-")[0];
            } else if (num1Str.contains("/") && num2Str.contains("/")) {
            	num1Str = num1Str.split("/")[0];
            	num2Str = num2Str.split("/")[0];
            }

            // 将提取的数字字符串转换为整数进行比较
            int num1 = Integer.parseInt(num1Str);
            int num2 = Integer.parseInt(num2Str);
            
            // Equal start values return 0 even for different strings, such as "900MHz" and
            // "900-928MHz".
            return Integer.compare(num1, num2);
        } else if (found1 != found2) {
            // A frequency sorts before any other text, so the order stays transitive.
            return found1 ? -1 : 1;
        } else {
            // 如果不是MHz频率格式，按原样比较
            return s1.compareTo(s2);
        }
    }

}
