package com.daltelin.pdt.text.launch;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.project.preferences.OEProjectPreferences;
import com.daltelin.pdt.project.ui.BaseABLLaunchConfigurationTab;
import com.daltelin.pdt.project.util.OEProjectUtil;
import com.daltelin.pdt.project.util.ProjectPdtUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public abstract class AbstractABLLaunchConfigurationTab extends BaseABLLaunchConfigurationTab
{
  /**
   * Pops a workbench resource object dialog up. May be a subclass hook.
   * 
   * @param existingResource
   * @param title
   * @param message
   * @return the selected resource or <code>null</code>
   */
  protected String openResourceDialog( String existingResource,
                                       String title,
                                       String message )
  {
    return ProjectPdtUtil.openResourceDialog( getShell(),
                                              existingResource,
                                              title,
                                              message,
                                              2 );
  }

  /**
   * Pops a workbench resource object dialog up. May be a subclass hook.
   * 
   * @param existingResource
   * @param title
   * @param message
   * @param extension
   * @return the selected resource or null
   */
  protected String openResourceDialog( String existingResource,
                                       String title,
                                       String message,
                                       String[] extension )
  {
    return ProjectPdtUtil.openResourceDialog( getShell(),
                                              existingResource,
                                              title,
                                              message,
                                              extension,
                                              2 );
  }

  /**
   * Pops a workbench project object dialog up
   * 
   * @param projectName
   * @return the selected project or <code>null</code>
   */
  protected String openProjectDialog( String projectName )
  {
    return ProjectPdtUtil.openProjectDialog( getShell(), projectName );
  }

  /**
   * Pops a file object dialog up. May be a subclass hook.
   * 
   * @param existingFile
   * @return the selected file or <code>null</code>
   */
  protected String openFileDialog( String existingFile )
  {
    return openFileDialog( existingFile, new String[0], new String[0] );
  }

  /**
   * Returns a list of the file extensions that OpenEdge thinks can be runable.
   * 
   * @return list of file extensions.
   */
  protected String[] getOpenEdgeRunnableExtensions()
  {
    String buildableExtensions = OEProjectPreferences.getPreference( "buildableext" );
    // Assumes the preference is a comma-separated list; entries may keep surrounding spaces, which
    // getOpenEdgeRunnableFilter trims.
    String[] s = buildableExtensions.split( "," );
    // listing all source files. also need to add r files
    String[] extns = new String[s.length + 1];
    System.arraycopy( s, 0, extns, 0, s.length );
    // Compiled r files are appended last, e.g. "p,w" becomes {"p","w","r"}.
    extns[extns.length - 1] = "r";
    return extns;
  }

  /**
   * Returns a filter of the file extensions that OpenEdge thinks can be runable.
   * 
   * @return list of file extensions.
   */
  protected String[] getOpenEdgeRunnableFilter()
  {
    String[] s = getOpenEdgeRunnableExtensions();
    List<String> exts = new ArrayList<String>( s.length );
    for ( String ext : s )
    {
      // Each extension becomes a dialog glob, e.g. " w" becomes "*.w".
      exts.add( "*." + ext.trim() );
    }
    return exts.toArray( new String[exts.size()] );
  }

  /**
   * Pops a file object dialog up. May be a subclass hook.
   * 
   * @param existingFile
   * @param extensions
   * @return the selected file or <code>null</code>
   */
  protected String openFileDialog( String existingFile,
                                   String[] extensions )
  {
    return ProjectPdtUtil.openFileDialog( getShell(), existingFile, extensions );
  }

  /**
   * Pops a file object dialog up. May be a subclass hook.
   * 
   * @param existingFile
   * @param extensions
   * @param names
   * @return the selected file or <code>null</code>
   */
  protected String openFileDialog( String existingFile,
                                   String[] extensions,
                                   String[] names )
  {
    return ProjectPdtUtil.openFileDialog( getShell(), existingFile, extensions, names );
  }

  /**
   * Constructs a Text Field that will only accept Integers. No negative integers are allowed
   * 
   * @param parent container
   * @return a text field that will only allow integers to be entered.
   */
  protected Text makeIntegerField( Composite parent )
  {
    return makeIntegerField( parent, true );
  }

  /**
   * Constructs a Text Field that will only accept Integers. No negative integers are allowed
   * 
   * @param parent container
   * @param allowBlanks whether an empty field is accepted
   * @return a text field that will only allow integers to be entered.
   */
  protected Text makeIntegerField( Composite parent,
                                   final boolean allowBlanks )
  {
    int flags = SWT.BORDER | SWT.RIGHT;

    final Text field = new Text( parent, flags );
    field.addVerifyListener( new VerifyListener() {
      public void verifyText( VerifyEvent event )
      {
        String checkdigit = "0123456789";
        // Text that is not a run of digits is rejected only when it comes from a key press; pasted
        // or programmatic text (keyCode 0) falls through to the parse check below.
        if ( checkdigit.indexOf( event.text ) < 0 )
          if ( event.keyCode != 0 )
            event.doit = false;
        try
        {
          StringBuilder sb = new StringBuilder( field.getText() );
          // Builds the text the field would hold after this edit so the whole result, not just the
          // inserted part, is parsed.
          sb.replace( event.start, event.end, event.text );
          if ( sb.indexOf( "-" ) >= 0 )
            event.doit = false;
          if ( allowBlanks )
          {
            // With blanks allowed an empty or whitespace-only result is accepted; otherwise
            // parsing "" throws and the edit is refused.
            if ( sb.toString().trim().length() > 0 )
              Integer.valueOf( sb.toString() );
          }
          else
          {
            // Values beyond the int range also fail to parse, so the field cannot exceed
            // Integer.MAX_VALUE.
            Integer.valueOf( sb.toString() );
          }
        }
        catch ( NumberFormatException e )
        {
          // A digits-only edit that no longer fits an int is still refused here.
          event.doit = false;
        }
      }
    } );
    return field;
  }

  /**
   * Looks at several places to find context information for resource selection information.
   *
   * @return resource or <code>null</code>
   */
  protected IResource getResourceFromContext()
  {
    IProject project = null;
    // Order of lookup: a selected progress project, then a selected runnable resource in such a
    // project, then the editor's compilable resource; the first match wins.
    IResource resource = OECommonServicesPlugin.getSelectedResource();
    try
    {
      if ( resource instanceof IProject )
      {
        project = (IProject) resource;
        if ( project.isAccessible() && ( (IProject) resource ).hasNature( "com.daltelin.pdt.text.progressNature" ) )
          return resource;
      }
    }
    catch ( CoreException e )
    {
      // ignored
    }
    // Reached with a non-progress or inaccessible project too, which then falls through to the
    // runnable and editor checks.
    if ( OEProjectUtil.isRunnable( resource ) )
    {
      // from the selected resource, lets get its associated project and 
      // determine if its a progressProject
      project = resource.getProject();
      try
      {
        if ( project.isAccessible() && project.hasNature( "com.daltelin.pdt.text.progressNature" ) )
            return resource;
      }
      catch ( CoreException e )
      {
        // ignored
      }
    }
    
    resource = OECommonServicesPlugin.getEditorResource();
    if ( OEProjectUtil.isCompilable( resource ) )
    {
      // from the selected resource, lets get its associated project and 
      // determine if its a progressProject
      project = resource.getProject();
      try
      {
        if ( project.isAccessible() && project.hasNature( "com.daltelin.pdt.text.progressNature" ) )
          return resource;
      }
      catch ( CoreException e )
      {
        // Unlike the earlier checks, a failure here ends the search with null.
        return null;
      }
    }
    return null;
  }

  /**
   * Validates an integer value.
   * 
   * @param label
   * @param svalue
   * @param min
   * @param max
   * @return <code>true</code> if the value is blank or a valid integer from min to max
   */
  protected boolean validateIntegerField( String label,
                                          String svalue,                                          
                                          int min, 
                                          int max)
  {
    try
    {
      // Blank or whitespace-only text counts as valid; svalue must not be null.
      if ( svalue.trim().length() > 0 )
      {
        // Integer.valueOf does not trim, so " 5" fails as not a valid integer even though it is
        // not blank.
        int value = Integer.valueOf( svalue );
        if (value > max)
          throw new IllegalArgumentException(MessageFormat.format( "{0} value of {1} is greater than {2}", 
                                                                   label, svalue,max)); 
        // Bounds are inclusive: with min 1 and max 10, both 1 and 10 pass.
        if (value < min)
          throw new IllegalArgumentException(MessageFormat.format( "{0} value of {1} is less than {2}", 
                                                                   label, svalue,min)); 
      }
    }
    catch ( NumberFormatException e )
    {
      setErrorMessage( MessageFormat.format( "{0} must be a valid integer from {1} to {2}", 
                                             label, min, max ) );
      return false;
    }
    catch (IllegalArgumentException e )
    {
      // Carries the greater or less message built above.
      setErrorMessage( e.getMessage() );
      return false;    
    }
    return true;
  }
  
  //validate number is between min and max inclusive; negative values are not checked
  protected boolean validateInterField(String label, int value
     ,int min ,
      int max)
  {
      // Any negative value, e.g. -1 used as "unset", skips the range check and is reported valid.
      if (value > -1 && (value < min || value > max))
      {
        setErrorMessage( MessageFormat.format( "{0} must be between {1} and {2}."
              ,label.replaceAll(":", "")
              ,min
              ,max) );
        return false;
      }
    return true;
  }
}
