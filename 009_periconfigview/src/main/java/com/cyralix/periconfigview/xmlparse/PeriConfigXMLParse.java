/*
 * Reads the GPIO remap XML of an MCU whose pins can be remapped: each child of the root is one remap,
 * named by its Name attribute, and lists its pins as the texts of its children.
 */
package com.cyralix.periconfigview.xmlparse;

import com.cyralix.logging.ide.LogManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class PeriConfigXMLParse
{
    /**
     * Fills remapMap with remap name -> pins. A missing file leaves the map unchanged.
     */
    public static void parseGPIORemapXML(String path, Map<String, List<String>> remapMap)
    {
        File file = new File(path);
        if(!file.exists())
            return;
        try
        {
            Element rootElm = new SAXReader().read(file).getRootElement();
            for(Element remapElm : rootElm.elements())
            {
                List<String> lstPin = new ArrayList<String>();
                for(Element pinElm : remapElm.elements())
                {
                    lstPin.add(pinElm.getText());
                }
                remapMap.put(remapElm.attributeValue("Name"), lstPin);
            }
        } catch (Exception e)
        {
            LogManager.getInstance().logThrowable("GDLogTest", e);
        }
    }
}
