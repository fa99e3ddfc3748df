/*
 * Wraps the plugin's preference store behind static methods that read and write formatter options
 * by their string names. Option names come from the FormatterOptions enum. Default values come
 * from a resource bundle and are copied into the store by initPreferences. getDefaultPreference
 * returns the bundle value only after initPreferences has run.
 */
package com.daltelin.pdt.text.preferences.format;

import com.daltelin.pdt.text.OEPlugin;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Use this facade to abstract knowledge of the storage mechanism (the {@link IPreferenceStore}).
 * 
 */
public final class FormatterPreferences {
	public enum FormatterOptions {
		FORMATTER_KEEP_IFTHEN_IN_ONE_LINE("formatter_keep_ifthen_in_one_line"),
		FORMATTER_KEEP_THEN_IN_NEW_LINE("formatter_keep_then_in_new_line"),
		FORMATTER_KEEP_ELSEIF_IN_ONE_LINE("formatter_keep_elseif_in_one_line"),
		FORMATTER_KEEP_ELSE_AND_IF_IN_SEPERATE_LINE("formatter_keep_else_and_if_in_seperate_line"),
		FORMATTER_KEEP_SIMPLE_IFTHEN_STATEMENT_IN_SAME_LINE("formatter_keep_simple_ifthen_statement_in_same_line"),
		FORMATTER_KEEP_SIMPLE_ELSE_STATEMENT_IN_SAME_LINE("formatter_keep_simple_else_statement_in_same_line");
		
		private final String option;
		
		private FormatterOptions(String option){
			this.option = option;
		}
		
		public String toString(){
			return option;
		}
		
		/**
		 * Returns every enum constant's option string, in declaration order.
		 */
		public static String[] getOptions(){
			FormatterOptions[] options = FormatterOptions.values();
			String[] names = new String[options.length];
			
			for(int i=0; i < options.length; i++){
				names[i] = options[i].toString();
			}
			
			return names;
		}
	}

  /**
   * Both the store and the bundle are loaded when this class is first used. If the bundle is
   * missing, ResourceBundle.getBundle throws, and class initialization fails.
   */
  private static final IPreferenceStore store 			= OEPlugin.getDefault().getPreferenceStore();
  private static final String RESOURCE_BUNDLE           = "com.daltelin.pdt.text.preferences.format.defaults";
  private static final ResourceBundle defaults   		= ResourceBundle.getBundle(RESOURCE_BUNDLE);
  
  public static final String FALSE                      = "false";
  public static final String TRUE                       = "true";
  
/**
 * Registers each key in the bundle as a store default, with no filtering. A bundle key that is not
 * a formatter option is registered as well.
 */
public static void initPreferences(){
	 Enumeration<String> keys = defaults.getKeys();
	 while(keys.hasMoreElements()){
		 String name = keys.nextElement();
		 store.setDefault(name, defaults.getString(name));
	 }
 }

  
  private FormatterPreferences() {
  }
  
  public static String getOption(FormatterOptions option){
	  return option.toString();
  }
  
  /**
   * Builds a new map from each option's current stored value. Changing the map does not change the
   * store.
   */
  public static Map<String, String> getFormatterPreferences(){
	  Map<String, String> fMap = new HashMap<String, String>();
	  for(String key : FormatterOptions.getOptions()){
		  fMap.put(key, getPreference(key));
	  }
	  
	  return fMap;
  }
  /**
   * Reads the store default, which for these keys is the value set by initPreferences. For an
   * unregistered name, IPreferenceStore returns an empty string.
   */
  public static String getDefaultPreference(String preferenceName){
	  return  store.getDefaultString(preferenceName);
  }
  
  public static String getPreference(String preferenceName){
	  return  store.getString(preferenceName);
  }
  
  public static boolean getBoolean(String preferenceName){
	  return  store.getBoolean(preferenceName);
  }
  
  public static IPreferenceStore getPreferenceStore(){
	  return store;
  }
  
  public static int getInt(String preferenceName){
	  return  store.getInt(preferenceName);
  }
  
 public static void setPreference(String preferenceName, String preferenceValue){
	  store.setValue(preferenceName, preferenceValue);	
  }


}
