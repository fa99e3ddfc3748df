package com.daltelin.pdt.text.launch;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.text.SharedImages;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.PlatformUI;

/**
 * This class provides the ABL debug configuration tab for ABL Launch
 */
public class DebugABLLaunchConfigurationTab extends AbstractABLLaunchConfigurationTab
{
  /** Default debugger port */
  private static final int DEFAULT_PORT = 9999;  
  /**
   * The spinner is clamped to this range, so isValid only rejects values set outside the widget
   * limits.
   */
  private static final int MINIMUM_PORT = 1024;
  private static final int MAXIMUM_PORT = 32767;
  
  
  private Spinner debugPort;
  
  /** Image displayed in this tab */
  private Image image = SharedImages.getImageDescriptor( "icons/16/debug_exc.gif" ).createImage();

  /** Suppresses dirty tracking while the tab is being initialized */
  private boolean initializing;

  /**
   * Disposes any OS resources
   */
  @Override
  public void dispose()
  {
    super.dispose();
    if ( image != null && !image.isDisposed() )
    {
      image.dispose();
      image = null;
    }
  }
  
  /**
   * Get the image displayed in this tab
   */
  public Image getImage()
  {
    return image;
  }  
  
  /**
   * Create the controls for this tab
   */
 public void createControl( Composite parent )
 {
   Composite comp = new Composite( parent, SWT.NONE );
   comp.setLayout( new GridLayout( 3, false ) );
   Label l = new Label(comp, SWT.NONE);
   l.setText("Debugger port:");
   debugPort = new Spinner(comp, SWT.BORDER);
   GridData gd = new GridData();
   gd.widthHint = 70;
   gd.horizontalSpan = 2;
   debugPort.setLayoutData( gd );
   debugPort.setMinimum( MINIMUM_PORT );
   debugPort.setMaximum( MAXIMUM_PORT );   
   debugPort.addModifyListener( new ModifyListener() {
    public void modifyText( ModifyEvent e )
    {
      // Setting the selection in initializeFrom fires this listener; the flag keeps that from
      // marking the tab dirty.
      if(!initializing){
        setDirty(true);
        updateLaunchConfigurationDialog();
      }
    }        
   });
   
   PlatformUI.getWorkbench().getHelpSystem().setHelp( comp, IABLLaunchHelpContextIds.DEBUG_TAB );
   setControl( comp );
 }
  
 /**
  * Human readable name for this tab
  */
 public String getName() 
 {
   return "Debug"; 
 }

 /**
  * Initialize this tab
  */
public void initializeFrom(ILaunchConfiguration configuration)
 {
  // Set before touching the spinner so the programmatic setSelection below does not count as a
  // user change.
  initializing = true;
   int defaultPort = DEFAULT_PORT; 
   setDirty(false);  
   try
   {
     // A stored port outside 1024 to 32767 is clamped by the spinner when shown.
     defaultPort = configuration.getAttribute( "abl.debug.DEBUG_PORT", DEFAULT_PORT );     
   }
   catch ( CoreException e )
   {
     OECommonServicesPlugin.log( e, "com.daltelin.pdt.text" );
   }
   debugPort.setSelection( defaultPort );
   setDirty( false );
   initializing = false; 
 }

 /**
  * Update the configuration object
  */
 public void performApply(ILaunchConfigurationWorkingCopy configuration)
 {
   // Only writes the port after a user edit, so an untouched tab leaves the stored attribute as
   // is.
   if(isDirty()){
   configuration.setAttribute( "abl.debug.DEBUG_PORT", debugPort.getSelection() );
   setDirty(false);
   }
 }

 /**
  * Setup default configuration object
  */
 public void setDefaults(ILaunchConfigurationWorkingCopy configuration)
 {
   configuration.setAttribute( "abl.debug.DEBUG_PORT", DEFAULT_PORT );
 }
 
 /**
  * Checks that the debugger port lies within the allowed range
  */
 @Override
 public boolean isValid( ILaunchConfiguration launchConfig )
 {    
   boolean ok = super.isValid( launchConfig );
   if(ok){
     int port = debugPort.getSelection();
     if(port < MINIMUM_PORT){
       // 1024 itself is accepted despite the wording, since only values below it fail.
       setErrorMessage("Debug port must be larger than 1024.");
       return false;
     }
     if(port > MAXIMUM_PORT){
       setErrorMessage("Debug port must be smaller than 32767.");
       return false;
     }
   }
   // Cleared on every path that returns true; a failed base check keeps its own message and
   // returns false.
   if(ok){
     setErrorMessage(null);
   }
   return ok;
 }
 
 
}
