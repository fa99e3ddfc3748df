/*
 * Help context ids for the ABL launch tabs, each formed from the shared prefix plus a lowercase
 * tab suffix. Interface fields are implicitly public static final constants. A tab passes its id
 * to the workbench help system; the Debug tab, for example, uses DEBUG_TAB.
 */
package com.daltelin.pdt.text.launch;

public interface IABLLaunchHelpContextIds
{
  /**
   * Constants are joined with no dot separator, e.g. PROPATH_TAB is
   * "com.daltelin.pdt.text.launchpropathtab"; help context entries must use that exact form.
   */
  final String LAUNCH_HELP_PREFIX = "com.daltelin.pdt.text.launch";
  
  String PROPATH_TAB = LAUNCH_HELP_PREFIX + "propathtab";
  String DATABASE_TAB = LAUNCH_HELP_PREFIX + "databasetab";
  String CLIENT_TAB = LAUNCH_HELP_PREFIX + "clienttab";
  String ABL_TAB = LAUNCH_HELP_PREFIX + "abltab";
  String PERFORMANCE_TAB = LAUNCH_HELP_PREFIX + "performancetab";
  String LOGGING_TAB =  LAUNCH_HELP_PREFIX + "loggingtab";
  String STARTUP_TAB =  LAUNCH_HELP_PREFIX + "startuptab";
  /**
   * This id differs from DEBUGGER_TAB ("…debugtab" versus "…debuggertab"), and the Debug launch
   * tab registers this one.
   */
  String DEBUG_TAB =  LAUNCH_HELP_PREFIX + "debugtab";
  String MAIN_TAB =  LAUNCH_HELP_PREFIX + "maintab";
  String I18N_TAB =  LAUNCH_HELP_PREFIX + "i18ntab";
  String PROFILE_TAB =  LAUNCH_HELP_PREFIX + "profiletab";  
  String SECURITY_TAB =  LAUNCH_HELP_PREFIX + "securitytab";  
  String DEBUGGER_TAB =  LAUNCH_HELP_PREFIX + "debuggertab";  
  String CONNECTION_TAB =  LAUNCH_HELP_PREFIX + "connectiontab";  
}
