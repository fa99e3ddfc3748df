package com.daltelin.pdt.text.preferences;

import com.daltelin.pdt.project.util.OEMessageUtil;
import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.editor.rules.IOpenEdgeDefaultColors;

import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.editors.text.EditorsUI;

/** This class use to initialize default values to preferences and access to pref elements
 *
 */
public class OEPreferences implements IOEPreferences{
  
  /**
   * Both stores are resolved when the class loads, so the plug-in must already be started before
   * this class is first used; without a running platform (the language server) they are kept in
   * memory.
   */
  private static IPreferenceStore store = OEPlugin.getDefault().getPreferenceStore();
  private static IPreferenceStore textEditorStore = Platform.isRunning() ? EditorsUI.getPreferenceStore() : new PreferenceStore();
  
  private static final String RESOURCE_BUNDLE = "com.daltelin.pdt.text.preferences.defaults";
  private static final ResourceBundle defaults;
  
  static{
    // The static block runs in order: the tab default is set first, then the bundle is loaded,
    // because initPreferences reads defaults and would fail on null.
    textEditorStore.setDefault("spacesForTabs", true);
    defaults = ResourceBundle.getBundle(RESOURCE_BUNDLE);
    initPreferences();
  }
  

  public static IPreferenceStore getPreferenceStore(){

    return store;
  }

  public static ResourceBundle getDefaults() {
    return defaults;
  }

  private static void initPreferences(){
    
    Enumeration<String> keys = defaults.getKeys();
    //Set all default preferences from the bundle
    while(keys.hasMoreElements()){
      String name = keys.nextElement();
      // Every key in the defaults bundle becomes a store default, so adding a key to the bundle is
      // enough to register a new preference.
      store.setDefault(name,getDefault(name));
    }
  }    

  /** Returns the value of a preference with the given name.
   * A default will be used if there are no user defined preferences yet.
   * @param pref preference name
   * @return value of a variable
   */
  public static String getPreference(String pref){
    return store.getString(pref);
  }

  public static boolean getBoolean(String pref) {
    return store.getBoolean(pref);
  }

  public static int getInt(String pref) {
    return store.getInt(pref);
  }
  
  /**
   * Sets <code>variableName</code> equal to <i>value</i> in the plug-in's preferences.
   *
   * @param variableName - name of preference.
   * @param value - value of preference.
   */
  public static void setPreference(String variableName, String value){
    store.setValue(variableName, value);
  }  
  /**
   * Sets <code>variableName</code> equal to <i>value</i> in the plug-in's preferences.
   *
   * @param variableName - name of preference.
   * @param value - value of preference.
   */
  public static void setValue(String variableName, boolean value){
    store.setValue(variableName, value);
  }  

  /** Returns default value for specified property
   * @param key the name of a variable
   * @return value of a variable
   */
  public static String getDefault(String key){
    // A missing key is reported and returned as "!key!" rather than thrown, so a lookup of, for
    // example, "foo" yields "!foo!".
    try{
      return defaults.getString(key);
    }catch(MissingResourceException mre){
      OEMessageUtil.message("Preferences not found: "+key);
      return '!'+key+'!';
    }
  }

  /** Test whether the specified preference is set to true. 
   *  It doesn't check this preference is an 
   * boolean primary type.
   * For internal using only 
   * @param key the name of a variable
   * @return <code>true</code> if the value returned for the specified <code>key</code> is <code>"true"</code>.
   */

  public static boolean isTrue(String key){
    // Only the exact lowercase string "true" counts; "TRUE" or a missing value gives false.
    return "true".equals(getPreference(key));
  }
  
  /**
   * Sets the default colors for the editor
   */
  public static void setDefaultColors(){
    setColor("defaultColor", IOpenEdgeDefaultColors.DEFAULT);
    setColor("keywordColor", IOpenEdgeDefaultColors.KEYWORD);
    setColor("databaseColor", IOpenEdgeDefaultColors.DATABASE);
    setColor("typeColor", IOpenEdgeDefaultColors.TYPE);
    setColor("preprocessorColor", IOpenEdgeDefaultColors.PREPROCESOR);
    setColor("preprocessorInactiveColor", IOpenEdgeDefaultColors.PREPROCESOR_INACTIVE);
    setColor("commentColor", IOpenEdgeDefaultColors.MULTI_LINE_COMMENT);
    setColor("includeColor", IOpenEdgeDefaultColors.INCLUDE);
    setColor("literalColor", IOpenEdgeDefaultColors.LITERAL);
    setColor("appbuilder.read_only_code_color", IOpenEdgeDefaultColors.AB_READ_ONLY_CODE);
  }
    
  /**
   * Each color also gets a companion "<name>Bold" default of false, so "keywordColor" gets
   * "keywordColorBold".
   */
  private static void setColor(String color, RGB rgb){
    PreferenceConverter.setDefault(store, color, rgb);
    store.setDefault(color + "Bold", false);
  }  


  public static boolean isTabReplacedBySpaces(){
    return textEditorStore.getBoolean("spacesForTabs");
  }
  
  public static int getSpacesForTab(){
    return textEditorStore.getInt("tabWidth");
  }
}
