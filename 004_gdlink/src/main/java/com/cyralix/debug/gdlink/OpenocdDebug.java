package com.cyralix.debug.gdlink;

import com.cyralix.adapter.TargetAdapter.MbsType;
import com.cyralix.debug.AbstractDebugServer;
import com.cyralix.debug.ui.DebugTab;
import com.cyralix.debug.utils.DebugUtil;
import com.cyralix.utils.constants.DebugConstants.GDLinkDebuggerServerEnum;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * This class implements the initializing and generation of commands for 
 * the OpenOCD server.
 */
public class OpenocdDebug extends AbstractDebugServer {

    private Composite fSettingsComp;
    
    private Text fGdbServerOtherOptions; // text field for displaying the parameters entered at "Config Options"
    
	final boolean debug = false;		// debug flag
    
	private ILaunchConfiguration config;	// running configurations
    
    
	/** 
     * Get the default port number.
     * @return String containing the default OpenOCD port number.
     */
	public String getDefaultPortNumber (){
		return "5099";
	}  

    /**
     * Create the control to hold the components.
     * @param parent Composite for the control to be created in.
     * @param dt The DebugTab to be added to.
     */
    @Override
    public void createControl(Composite parent, DebugTab dt) {
        super.createControl(parent, dt);

        fSettingsComp = new Composite(parent, SWT.NONE);
        GridLayoutFactory.swtDefaults().numColumns(2).applyTo(fSettingsComp);
        GridDataFactory.swtDefaults().grab(true, false).applyTo(fSettingsComp);

        Label label = new Label(fSettingsComp, SWT.NONE);
        label.setText("Config Options");
        GridDataFactory.swtDefaults().applyTo(label);
        
        /* put the parameters entered at "Config Options" into fGdbServerOtherOptions */
        fGdbServerOtherOptions = new Text(fSettingsComp, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true,  false).applyTo(fGdbServerOtherOptions);
        
        /* Monitor content changes in the fGdbServerOtherOptions input field */
        fGdbServerOtherOptions.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				
                updateLaunchDialog();
			}
        });
    }

    /**
     * Initialize the control with the current launch configuration settings.
     * Set the "Config Options" bar.
     */
    public void initializeFrom(ILaunchConfiguration configuration, MbsType clientTool, String GdbServer, String ServerArgs) {
    	config = configuration;
    	String str="";
    	try {
			str = configuration.getAttribute("com.cyralix.debug.launch.serverParam", ServerArgs);
		} catch (CoreException e2) {
			e2.printStackTrace();
		}   	
        if (GdbServer.equalsIgnoreCase (GDLinkDebuggerServerEnum.Openocd.toString())) {
            try {
            	/* Set the default OpenOCD configuration file path */
            	setDefaultOpenocdFilePath((ILaunchConfigurationWorkingCopy) configuration); 
            	/* get the attribute from configuration according to attribute ID */
        		String OpenocdFilePath=configuration.getAttribute("com.cyralix.debug.launch.OpenocdFilePath", ""); 

                fGdbServerOtherOptions.setText("-f "+OpenocdFilePath);
            } catch (CoreException e) {
                e.printStackTrace();
            }
        } else if (GdbServer.equalsIgnoreCase (GDLinkDebuggerServerEnum.GDLinkGDBServer.toString())) {
			if(str.toLowerCase().contains(" -port")){
				str=str.substring(0, str.toLowerCase().indexOf(" -port"));
			}
        	fGdbServerOtherOptions.setText(str);
        }
    }
    
    /**
     * Apply the config options to the configuration.
     */
    public void performApply(ILaunchConfigurationWorkingCopy configuration, MbsType clientTool) {
    	try {
    		/* get the debugging server */
			String GDLinkDebuggerServer = configuration.getAttribute("com.cyralix.debug.gdlink.server", "");
			/* if the debugging server is OpenOCD or GDLinkGDBServer */
			if (GDLinkDebuggerServer.contains(GDLinkDebuggerServerEnum.Openocd.toString()) || GDLinkDebuggerServer.contains(GDLinkDebuggerServerEnum.GDLinkGDBServer.toString())) {
	    		/* get the text from the Config Options field */
	    		String stringValue = fGdbServerOtherOptions.getText();
	    		/* set the path of the OpenOCD configuration file according to the "Config Options" field */
	    		setOpenocdFilePath(configuration,stringValue,false);
	    		/* and stored in the attribute */
				configuration.setAttribute("com.cyralix.debug.launch.serverParam", stringValue);  			
			}		
		} catch (CoreException e) {
			e.printStackTrace();
		}

		/* update the commands */
		UpdateCommands(configuration,clientTool);
    }
    
 
    /**
     * Set default values on the controls.
     */
    public void setDefaults(ILaunchConfigurationWorkingCopy configuration, MbsType clientTool, String GdbServer, String ServerArgs) {
        UpdateCommands(configuration,clientTool);
        setDefaultOpenocdFilePath(configuration);
        
        try {
			configuration.doSave();
		} catch (CoreException e) {
			e.printStackTrace();
		}

    }

	/**
     * Set the default OpenOCD configuration file path if the current one is missing or invalid.
     */ 
    public void setDefaultOpenocdFilePath(ILaunchConfigurationWorkingCopy configuration) {
        try {
            /* get the attribute from configuration according to attribute ID */
        	String OpenocdFilePath = configuration.getAttribute("com.cyralix.debug.launch.OpenocdFilePath", "");  	
    		File OpenocdFile = new File(OpenocdFilePath);

        	/* only if current OpenOCD configuration file does not exist, the default OpenOCD configuration file path will be set */
   			if ((!OpenocdFilePath.contains(".cfg")) || (OpenocdFilePath.equals("")) || (!OpenocdFile.exists())) {
   				/* obtain the first OpenOCD configuration file */
   				String DefaultOpenocdFileAbsolutePath = DebugUtil.getFirstFileAbsolutePath(configuration,"openocd", true);
   				if (DefaultOpenocdFileAbsolutePath != null && DefaultOpenocdFileAbsolutePath != "") {
   					/* set the attribute according to the first .cfg file */
   					configuration.setAttribute("com.cyralix.debug.launch.OpenocdFilePath", 
   						DefaultOpenocdFileAbsolutePath);
            	}
            }
        } catch (CoreException e) {
            e.printStackTrace();
        }
    }
	
    /**
     * Update the "Config Options" for the selected server, interface and MCU.
     */ 
    public void UpdateGroup(ILaunchConfigurationWorkingCopy configuration, String GdbServer, String Interface, String McuNo) {
        String text = null;
        try {
        	/* get the string of "Config Options" */
			text = configuration.getAttribute("com.cyralix.debug.launch.serverParam", fGdbServerOtherOptions.getText());
		} catch (CoreException e) {
			e.printStackTrace();
		}
        if (GdbServer.contains(GDLinkDebuggerServerEnum.GDLinkGDBServer.toString())) {
        	/** if "Config Options" includes "-device " and "-speed " parameters, start the following execution */
        	if (text.toLowerCase().contains("-device ") && text.toLowerCase().contains("-speed ")) {
        		/* if the device name does not match the selected MCU */
        		if (!text.toLowerCase().contains(McuNo.toLowerCase()+" ")) {
        			/* replace the device name (the word after "-device ") with the selected MCU */
        			int start = text.toLowerCase().indexOf("-device ") + "-device ".length();
        			int end = text.indexOf(' ', start);
        			text = text.substring(0, start) + McuNo + (end < 0 ? "" : text.substring(end));
				}
        	} else {
        		/* set text to default configuration string */
 				text = "-device " + McuNo + " -speed 2000 -if swd";
 			}
    		if (text.toLowerCase().contains("-port ")) {
    			/* set text to default configuration string */	
        	   	text = "-device " + McuNo + " -speed 2000 -if swd";
        	}
    		if (!text.toLowerCase().contains(Interface)) {
    			if (text.toLowerCase().contains("jtag")) {
    				text=text.replace("jtag", Interface);
    			} else if(text.toLowerCase().contains("swd")) {
    				text=text.replace("swd", Interface);
    			}
        	}
    		fGdbServerOtherOptions.setText(text);
			/* save the updated "Config Options" into configuration */
			configuration.setAttribute("com.cyralix.debug.launch.serverParam", text);
		} else if (GdbServer.contains(GDLinkDebuggerServerEnum.Openocd.toString())) {
        	try {
        		UpdateOpenocdArgs(configuration,text, true);	
        		
        		/* update the "Config Options" and display in the "Config Options" text box */
        		String OpenocdFilePath=configuration.getAttribute("com.cyralix.debug.launch.OpenocdFilePath", ""); 
        		fGdbServerOtherOptions.setText("-f "+OpenocdFilePath);
        	} catch (CoreException e) {
        		e.printStackTrace();
        	}
        }
        
    }

    /**
     * @return The main control for the class
     */
    public Composite getControl() {
        return fSettingsComp;
    }

    /**
     * Set the Openocd Configuration file path to the one listed.
     */
    public void setOpenocdFilePath(ILaunchConfigurationWorkingCopy configuration,String txt, boolean isOpenocdDebugPara) {
    	try {
			/* get the debugging server and assigned it to variable "GDLinkDebuggerServer" */
			String GDLinkDebuggerServer = configuration.getAttribute("com.cyralix.debug.gdlink.server", 
					GDLinkDebuggerServerEnum.GDLinkGDBServer.toString());
			/* judge if the current debugging server is OpenOCD */
			boolean isOpenocdDebug= GDLinkDebuggerServer.equals(GDLinkDebuggerServerEnum.Openocd.toString());
			if (isOpenocdDebug || isOpenocdDebugPara) {
				/* judge if the text includes parameters "-f" */
				if (txt.contains("-f")) {
					/* delete string "-f" */
					String OpenocdFilePathString=txt.replace("-f", "").trim();
					/* if text includes ".cfg" */
					if (OpenocdFilePathString.contains(".cfg")) {
						/* store the path of the new ".cfg" file */
						configuration.setAttribute("com.cyralix.debug.launch.OpenocdFilePath", OpenocdFilePathString);
					} else { // if text does not include string ".cfg"
						/* set the default OpenOCD configuration file path */
						setDefaultOpenocdFilePath(configuration);
					}
				} else {  // if text does NOT include string "-f"
					/* set the default OpenOCD configuration file path */
					setDefaultOpenocdFilePath(configuration);
				}
			}
		} catch (CoreException e) {
			e.printStackTrace();
		}

    }
    
    

    /**
     * Set the remote connect command to "target remote".
     */
    public void UpdateCommands(ILaunchConfigurationWorkingCopy configuration, MbsType clientTool) {
            try {
	        	configuration.setAttribute("com.cyralix.debug.launch.remoteCommand", "target remote");
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
    }

    /**
     * Set the openocd.exe location.
     * @return the server to be added.
     */
    public String getServerLocation(MbsType clientTool, String McuNo, String GdbServer, String GdbServerLocation) {
        if (GdbServer.contains(GDLinkDebuggerServerEnum.Openocd.toString())) {
            return DebugUtil.getOpenocdEXELoc();
        } else if(GdbServer.contains(GDLinkDebuggerServerEnum.GDLinkGDBServer.toString())) {
        	if (!GdbServerLocation.equalsIgnoreCase("") && GdbServerLocation.contains("GDLinkGDBServer")) {			
        		return GdbServerLocation;
			} else {			
				return DebugUtil.getGDLinkGDBServerEXELoc();				
			}	
        }
        return "";
    }
 
    /**
     * @return The minimum time the GDB client should wait before trying to 
     * connect to the debugger server.
     */
    public int getSleepTime() {
    	return 4;
    }
    
    /**
     * Set the Openocd Configuration file path to the one listed.
     */
    public void UpdateOpenocdArgs(ILaunchConfigurationWorkingCopy configuration,String str, boolean isOpenocdDebugPara) {
    	try {
			/* get the debugging server from configuration and assigned it to variable "GDLinkDebuggerServer" */
			String GDLinkDebuggerServer = configuration.getAttribute("com.cyralix.debug.gdlink.server",
					GDLinkDebuggerServerEnum.GDLinkGDBServer.toString());
			/* judge if the current debugging server is OpenOCD */
    		boolean isOpenocdDebug= GDLinkDebuggerServer.equals(GDLinkDebuggerServerEnum.Openocd.toString());
    		if (isOpenocdDebug || isOpenocdDebugPara) {
    			/* set the path of the OpenOCD configuration file according to the "Config Options" field */
    			setOpenocdFilePath(configuration,str, isOpenocdDebugPara);
    		}
		} catch (CoreException e) {
			e.printStackTrace();
		}

    }
    
    
}
