/*
 * Describes one configuration part, either a parameter or a table, with its value, limits, display
 * flags and table items. setAttrValue maps XML-style attribute names onto the setters and parses
 * numbers with getIntegerByString or getLongByString. Those parsers return 0 for an empty string
 * and -1 when parsing fails. The value format starts as 10 and becomes 16 once a value containing
 * "0x" is set. getValueValidTips then builds its hint text from that format and the raw min and
 * max strings.
 */
package com.cyralix.periconfigview.baseinfo;

import com.cyralix.logging.ide.LogManager;
import com.cyralix.periconfigview.utils.DMAConfigUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PeriConfigPart implements Serializable {
    
    private static final long serialVersionUID = 1L;
    // part名称  	
    private String Name = "";
    // 0：参数类型 1：表格类型
    private int Type = 0;
    // 表格中有几行数据
    private String Content;
    // 参数值表示
    private String Value = "";
    // 是否显示
    private boolean isEnable = true;
    // 参数类型是否配置复选框
    private String CommonPart = "";
    // 表格 行数
    private int Row;
    // 表格 列数
    private int Col;
    // 最小值字符串
    private String MinStr;
    // 最大值字符串
    private String MaxStr;
    // 最小值
    private long Min;
    // 最大值
    private long Max;
    
    // 表格 每行数据（列表）子项
    private List<PeriConfigItem> IemList = new ArrayList<>();
    
    // UI布局，控件位置
    private int UILocation;
    
    //取值类型(10进制，16进制)
    private int valueFormat;
    
    //是否有最大值
    private boolean hasMax;
    
    //是否有最小值
    private boolean hasMin;
 
    //对于String类型的Value，提供默认值
    private String defaultValue;
  
    //验证错读时的提示信息
    private String valueValidTips;
    
    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public int getType() {
        return Type;
    }

    public void setType(int Type) {
        this.Type = Type;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String Content) {
        this.Content = Content;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String Value) {
        this.Value = Value;
        // The check is case-insensitive and looks anywhere in the string, and nothing here
        // switches the format back to 10. A null Value throws NullPointerException.
        if(Value.toUpperCase().contains("0X"))
        {
            valueFormat = 16;
        }
    }

    public boolean getisEnable() {
        return isEnable;
    }

    public void setisEnable(boolean isEnable) {
        this.isEnable = isEnable;
    }
    
    public String getCommonPart() {
        return CommonPart;
    }

    public void setCommonPart(String CommonPart) {
        this.CommonPart = CommonPart;
    }
    
    public int getRow() {
        return Row;
    }

    public void setRow(int Row) {
        this.Row = Row;
    }
    
    public int getCol() {
        return Col;
    }

    public void setCol(int Col) {
        this.Col = Col;
    }
    
    public long getMin() {
        return Min;
    }

    public void setMin(long Min) {
        this.Min = Min;
    }
    
    public long getMax() {
        return Max;
    }

    public void setMax(long Max) {
        this.Max = Max;
    }
    
    public List<PeriConfigItem> getIemList() {
        return IemList;
    }

    /**
     * Appends one item to the existing list rather than replacing it.
     */
    public void setIemList(PeriConfigItem Iem) {
        this.IemList.add(Iem);
    }
    
    /**
     * update attribute value
     * @param key
     * @param Value
     */
    public void setAttrValue(String key,String Value)
    {
        // Keys not listed below are ignored without an error, and key matching is case-sensitive.
        switch(key)
        {
        case "name": 
            this.setName(Value);
            break;
        case "type": 
            this.setType(getIntegerByString(Value));
            break;
        case "row": 
            this.setRow(getIntegerByString(Value));
            break;
        case "col": 
            this.setCol(getIntegerByString(Value));
            break;
        case "commonPart": 
            this.setCommonPart(Value);
            break;
        // Stores both the parsed number and the raw text; the raw text is what getValueValidTips
        // shows.
        case "maxValue":
            this.setMax(getLongByString(Value));
            this.setMaxStr(Value);
            this.setHasMax(true);
            break;
        case "minValue":
            this.setMin(getLongByString(Value));
            this.setMinStr(Value);
            this.setHasMin(true);
            break;
        // The same text becomes both the current value and the default, and setValue may switch
        // the format to hexadecimal.
        case "value": 
            this.setValue(Value);
            this.setDefaultValue(Value);
            break;
        }
    }
    
    /**
     * convert string to integer
     */
    public int getIntegerByString(String Value)
    {
        // An empty string maps to 0, while a null argument throws NullPointerException.
        if(Value.equals(""))
        {
            return 0;
        }
        // -1 is the result when parsing fails, because the catch block only logs.
        long result = -1;
        try{
            result = Long.parseLong(Value);
            }
        catch (NumberFormatException e)
            {  
                LogManager.getInstance().logThrowable("GDLogTest", e);
        }
        // The cast keeps only the low 32 bits, so a number outside the int range comes back as a
        // different int.
        return (int)result;
    }
    
    /**
     * convert string to integer
     */
    public long getLongByString(String Value)
    {
        if(Value.equals(""))
        {
            return 0;
        }
        
        long result = -1;
        try{
            // Hex is detected by a case-insensitive "0x" anywhere in the text, and the first two
            // characters are then dropped before parsing. For example, "0x1F" parses "1F" in base
            // 16 and gives 31.
            if(Value.toUpperCase().contains("0X"))
            {
                    // If DMAConfigUtil rejects the text, result stays -1 and nothing is logged.
                    if(DMAConfigUtil.isValidHexadecimal(Value))
                    {
                        result =  Long.parseLong(Value.substring(2),16);    
                    }
            }
            else
            {
                // Decimal path: "12" gives 12, while "abc" throws NumberFormatException, which is
                // logged, and -1 is returned.
                result = Long.parseLong(Value);
            }
            }
        catch (NumberFormatException e)
            {  
                LogManager.getInstance().logThrowable("GDLogTest", e);
        }
        return result;
    }
    

    public int getUILocation() {
        return UILocation;
    }

    public void setUILocation(int uILocation) {
        this.UILocation = uILocation;
    }

    
    public boolean isHasMax() {
        return hasMax;
    }

    public void setHasMax(boolean hasMax) {
        this.hasMax = hasMax;
    }

    public boolean isHasMin() {
        return hasMin;
    }

    public void setHasMin(boolean hasMin) {
        this.hasMin = hasMin;
    }

    public int getValueFormat() {
        return valueFormat;
    }

    public void setValueFormat(int valueFormat) {
        this.valueFormat = valueFormat;
    }
    
    public String getValueValidTips() {
        String format = "decimal";
        if(valueFormat == 16)
            format = "hexadecimal";
        // The range uses the raw MinStr and MaxStr, so an unset bound prints as "null". With
        // format 16, "0x0" and "0xFF", the result is "The input format should be hexadecimal, and
        // the input range should be [0x0,0xFF]." The text given to setValueValidTips is not read
        // here.
        return "The input format should be "+format+", and the input range should be [" + MinStr + "," + MaxStr +"].";
    }

    public void setValueValidTips(String valueValidTips) {
        this.valueValidTips = valueValidTips;
    }
    
    public PeriConfigPart() {
        Row=0;
        Col=0;
        Min=0;
        Max=0;
        // New parts default to the table UI location, stored as the ordinal of
        // DMAConfigUtil.UILocation.isTable.
        setUILocation(DMAConfigUtil.UILocation.isTable.ordinal());
        hasMax = false;
        hasMin = false;
        // Decimal until setValue sees a "0x" value or setValueFormat changes it.
        valueFormat = 10;
        
    }

    public String getMinStr() {
        return MinStr;
    }

    public void setMinStr(String minStr) {
        MinStr = minStr;
    }

    public String getMaxStr() {
        return MaxStr;
    }

    public void setMaxStr(String maxStr) {
        MaxStr = maxStr;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
}
