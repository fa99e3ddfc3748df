/*
 * Loads annotation definitions once from a JSON file in the bundle into an AnnotationModel and
 * answers lookups against it. If loading fails, the error is logged and the model stays null; each
 * lookup then returns an empty list, an empty map or null instead of failing. Annotations can be
 * found by map key or by title, and getProperties reuses that same lookup.
 */
package com.daltelin.pdt.text.annotations;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.daltelin.pdt.core.OECommonServicesPlugin;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Lazily created singleton that loads annotation definitions from AnnotationConfig.json inside the
 * com.daltelin.pdt.text bundle.
 */
public class AnnotationHandler {

	private static AnnotationHandler instance;
	
	/**
	 * The path is relative to the bundle root and is passed to Bundle.getEntry.
	 */
	private final String CONFIG_FILE_LOCATION = "annotation" + "/" + "AnnotationConfig.json";
	
	private AnnotationModel model;
	
	private AnnotationHandler() {
		ObjectMapper mapper = new ObjectMapper();
		try {
			Bundle bundle = Platform.getBundle("com.daltelin.pdt.text");
			URL  fileURL = bundle.getEntry(CONFIG_FILE_LOCATION);
			// FileLocator.resolve turns the bundle entry URL into a resolved URL, whose path is
			// then read as a local file.
			File file = new File(FileLocator.resolve(fileURL).getFile());
			// Unknown JSON properties are ignored, so fields the model does not declare do not
			// abort loading.
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			model = mapper.readValue(file, AnnotationModel.class);
		} catch (Exception e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
		}
	}
	
	public static AnnotationHandler getInstance() {
		if(instance == null) {
			instance = new AnnotationHandler();
		}
		return instance;
	}
	
	/**
	 * Returns display names for entries whose context equals the argument: the title when it is
	 * set, otherwise the map key. For example, an entry keyed "a" with title "A" yields "A", and
	 * one keyed "b" with no title yields "b".
	 */
	public List<String> getAnnotations(String context){
		List<String> annotations = new ArrayList<String>();
		if(context == null || model == null) {
			return annotations;
		}
		Set<Entry<String,Annotation>> entrySet = model.getAnnotations().entrySet();
		for (Map.Entry<String, Annotation> element : entrySet) {
			if(context.equals(element.getValue().getContext())) {
				if(element.getValue().getTitle() != null) {
					annotations.add(element.getValue().getTitle());
				} else {
					annotations.add(element.getKey());
				}
			}
        }
		return annotations;
	}
	
	public HashMap<String, Value> getValues(String name) {
		HashMap<String, Value> values = new HashMap<String, Value>();
		if(model == null) {
			return values;
		}
		Set<Entry<String,Map<String, Value>>> entryValuesMap = model.getValues().entrySet();
		for (Entry<String, Map<String, Value>> element : entryValuesMap) {
			// name must be non-null because equals is called on it; map keys are unique, so at
			// most one entry matches.
			if(name.equals(element.getKey())) {
				values = (HashMap<String, Value>) element.getValue();
			}
		}
		return values;
	}
	
	public Annotation getAnnotation(String annotation) {
		Annotation anno = null;
		if(annotation == null || model == null) {
			return anno;
		}
		Set<Entry<String,Annotation>> entrySet = model.getAnnotations().entrySet();
		for (Map.Entry<String, Annotation> element : entrySet) {
			// Matches on either the key or the title; the first match in the map's iteration order
			// wins.
			if(annotation.equals(element.getKey()) || annotation.equals(element.getValue().getTitle())) {
				anno = element.getValue();
				break;
			}
        }
		return anno;
	}
	
	public HashMap<String, Property> getProperties(String annotation){
		Annotation anno = getAnnotation(annotation);
		HashMap<String, Property> properties = new HashMap<String, Property>();
		if(anno !=null) {
			properties = (HashMap<String, Property>) anno.getProperties();
		}
		return properties;
	}
	
	public AnnotationModel getModel() {
		return model;
	}
	
	public static void main(String[] args) {
		AnnotationHandler in = AnnotationHandler.getInstance();
		System.out.println(in.getAnnotations("field"));
	}
}
