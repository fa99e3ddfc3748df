/*
 * Assembles the launch dialog's tabs in a fixed order and hands them to the Eclipse base class.
 * The same list is also published through a static field. That field holds only the list from the
 * most recent createTabs call and is null before the first call.
 */
package com.daltelin.pdt.text.launch;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.EnvironmentTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

public class ABLLaunchConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup
{
  /** LAUNCH TABS */
  private static List<ILaunchConfigurationTab> launchTabs = null;
  /* (non-Javadoc)
   * @see org.eclipse.debug.ui.ILaunchConfigurationTabGroup#createTabs(org.eclipse.debug.ui.ILaunchConfigurationDialog, java.lang.String)
   */
  public void createTabs( ILaunchConfigurationDialog dialog,
                          String mode )
  {
    List<ILaunchConfigurationTab> tabs = new ArrayList<ILaunchConfigurationTab>();
    tabs.add( new MainABLLaunchConfigurationTab( mode ) );
    tabs.add( new StartupABLLaunchConfigurationTab() );
    tabs.add( new PropathABLLaunchConfigurationTab() );
    tabs.add( new DatabaseABLLaunchConfigurationTab( true ) );
    tabs.add( new ABLLaunchConfigurationTab() );
    // Only run mode gets the profile tab, giving 11 tabs. Any other mode, such as debug, gets 10.
    if ( mode.equals( ILaunchManager.RUN_MODE ) )
      tabs.add( new ProfileABLLaunchConfigurationTab() );
    tabs.add( new I18NABLLaunchConfigurationTab() );
    tabs.add( new PerformanceABLLaunchConfigurationTab() );
    tabs.add( new LoggingABLLaunchConfigurationTab() );
    tabs.add( new EnvironmentTab() );
    tabs.add( new CommonTab() );

    // fTabs is the array the AbstractLaunchConfigurationTabGroup base class reads for its tabs, so
    // it must be set here.
    fTabs = tabs.toArray( new ILaunchConfigurationTab[tabs.size()] );
    setLaunchTab( tabs );
  }

  private static void setLaunchTab( List<ILaunchConfigurationTab> tabs )
  {
    launchTabs = tabs;
  }

  /**
   * Returns the very list built by the last createTabs, or null if no dialog has created tabs yet.
   */
  public static List<ILaunchConfigurationTab> getLaunchTab()
  {
    return launchTabs;
  }
}
