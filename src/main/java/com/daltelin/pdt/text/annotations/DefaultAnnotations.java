/*
 * Builds, once when the class is initialised, a map from annotation name to AnnotationInfo out of
 * the defaultannotations resource bundle, and serves lookups from it. Each key has underscores
 * turned into spaces to form the annotation name. Its value is parsed by
 * AnnotationUtil.createAnnotationInfo. Entries that fail to parse are logged and left out.
 */
package com.daltelin.pdt.text.annotations;

import com.daltelin.pdt.core.OECommonServicesPlugin;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

public class DefaultAnnotations {
	
	private static Map<String, AnnotationInfo> defaultAnnotations = new HashMap<String, AnnotationInfo>();
	
	static {
		// Load the default annotations from the resource bundle
		ResourceBundle bundle = ResourceBundle.getBundle("com.daltelin.pdt.text.annotations.defaultannotations");
		if (bundle != null) {
			Enumeration<String> keyStrings = bundle.getKeys();			
			while (keyStrings.hasMoreElements()) {
				String element = keyStrings.nextElement() ;
				String value = bundle.getString(element);
				AnnotationInfo annotationInfo = null;
				try {
					element = element.replace('_', ' ');
					annotationInfo = AnnotationUtil.createAnnotationInfo(element, value);
				} catch (AnnotationException e) {
					OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
				}
				// If two keys map to the same name after the replacement, the first one enumerated
				// wins.
				if (annotationInfo != null && !defaultAnnotations.containsKey(element)){
					defaultAnnotations.put(element, annotationInfo);											
				}
			}			
		}
	}
	
	/**
	 * Lookups must use the name with spaces, not underscores; a null name gives null.
	 */
	public static AnnotationInfo  getAnnotationInfo(String annotationName) {
		if(annotationName != null) {
			return defaultAnnotations.get(annotationName);
		}
		return null;
	}
	
	/**
	 * Returns the shared map itself, so any change a caller makes is seen by every later lookup.
	 */
	public static Map<String, AnnotationInfo> getDefaultAnnotations() {
		return defaultAnnotations;
	}


}
