/*
 * Adds nothing to DMAInfo; construction only runs DMAInfo's no-argument constructor.
 */
package com.cyralix.periconfigview.baseinfo;

public class MDMAInfo extends DMAInfo{
    
    public MDMAInfo(){
         super();
    }    
	
}
