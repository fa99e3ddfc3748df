package com.daltelin.pdt.text.annotations;

import com.daltelin.core.util.CoreUtil;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.text.OEPlugin;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Keeps name-to-info pairs in insertion order, so the saved XML lists them in the same order they
 * were added or loaded.
 */
@SuppressWarnings("unchecked")
public class AnnotationManager {

	private Map<String, AnnotationInfo> annotations = new LinkedHashMap<String, AnnotationInfo>();
	/**
	 * Captured at construction so that encode and decode run with the loader that was current when
	 * this manager was created, not whichever thread calls save or load later.
	 */
	private ClassLoader classLoader = Thread.currentThread()
			.getContextClassLoader();
	private static final String DEFAULT_ANNOTATION_FILE = "annotation.xml";

	/**
	 * First validate the annotations file, and if file exists then validates
	 * annotations else creates a New annotation.xml file and save with default
	 * annotations.
	 */
	public void initialize() {
		IPath filePath = getAnnotationPreferenceFile();
		try {
			// A missing file writes the defaults straight away, so after this call the preference
			// file exists unless saving failed.
			if (CoreUtil.doesFileExists(filePath.toOSString())) {
				annotations = load(filePath);
				// Only adds the defaults that are missing; annotations loaded from the file are
				// never overwritten by the default versions.
				boolean change = hasChangeInAnnotations();
				if (change)
					createDefaultAnnotations();
			} else {
				createDefaultAnnotations();
			}
		} catch (CoreException e) {
			// On failure the map keeps whatever load returned, or stays empty, and nothing is
			// saved.
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
		}
	}

	/**
	 * Checks if any modification is made in the default annotations.
	 * 
	 * @return true if changes made to the default annotations.
	 */
	private boolean hasChangeInAnnotations() {

		Map<String, AnnotationInfo> defaultAnno = DefaultAnnotations
				.getDefaultAnnotations();

		// A null map on either side counts as unchanged, so no defaults are merged in that case.
		if (annotations != null && defaultAnno != null) {

			// A differing size alone is enough, even when every default key is present, so a
			// user-added annotation also triggers the merge and a rewrite of the file.
			if (annotations.size() != defaultAnno.size())
				return true;

			Set<String> existingAnnotationSet = annotations.keySet();
			Set<String> defaultAnnoKeys = defaultAnno.keySet();

			for (String annotationname : defaultAnnoKeys) {
				if (!existingAnnotationSet.contains(annotationname))
					return true;
			}

		} else {
			return false;
		}

		return false;
	}

	/**
	 * Inserts default annotations that are not present in annotations.
	 * 
	 */
	public void createDefaultAnnotations() {
		// Existing entries win, so a user-edited default keeps its edited text; the save
		// afterwards runs even when nothing was added.
		Iterator<String> iter = DefaultAnnotations.getDefaultAnnotations().keySet().iterator();
		while (iter.hasNext()) {
			String element = iter.next();
			if (annotations.containsKey(element))
				continue;
			annotations.put(element,
					DefaultAnnotations.getAnnotationInfo(element));
		}
		save();
	}

	/**
	 * Gets the users preferred annotation file path. So that Default
	 * annotations and user created annotations can be saved to this file.
	 * 
	 * @return IPath fully qualified path i.e.
	 *         OEPlugin.getDefault().getStateLocation() + Default annotation
	 *         file name.
	 */
	public IPath getAnnotationPreferenceFile() {
		IPath filePath = OEPlugin.getDefault().getStateLocation()
				.append(DEFAULT_ANNOTATION_FILE);
		return filePath;
	}

	/**
	 * Gets the {@code AnnotationInfo} for specified annotation name.
	 * 
	 * @param annotationName
	 *            Unique name for the annotation.
	 * @return Returns {@code AnnotationInfo} for specified annotation.
	 * @throws AnnotationException
	 * 
	 */
	public AnnotationInfo getAnnotationInfo(String annotationName)
			throws AnnotationException {
		// A null or unknown name throws rather than returning null, unlike getAnnotationText,
		// which returns an empty string.
		if (annotationName != null && annotations.containsKey(annotationName))
			return annotations.get(annotationName);
		throw new AnnotationException("Could not find annotation with "
				+ annotationName + " name.");
	}

	/**
	 * Adds new annotation.
	 * 
	 * @param annotationName
	 *            Unique name used to save annotation.
	 * @param annotationText
	 *            Annotation text contents.
	 * @throws AnnotationException
	 */
	public void add(String annotationName, String annotationText) throws AnnotationException
	{
		add(annotationName, AnnotationUtil.createAnnotationInfo(annotationName,annotationText));
	}

	/**
	 * Adds {@code AnnotationInfo} for specified annotation name.
	 * 
	 * @param annotationName
	 *            Unique name used to save annotation info.
	 * @param annotationInfo
	 *            annotation info to be stored.
	 */
	public void add(String annotationName, AnnotationInfo annotationInfo) {
		// Null names or infos are silently ignored, and an existing name is replaced.
		if (annotationName != null && annotationInfo != null)
			annotations.put(annotationName, annotationInfo);
	}

	/**
	 * Removes the {@code AnnotationInfo} for the specified annotation.
	 * 
	 * @param annotationName
	 *            Annotation name to be removed.
	 */
	public void remove(String annotationName) {
		if (annotationName != null && annotations.containsKey(annotationName)) {
			annotations.remove(annotationName);
		}
	}

	/**
	 * Gets stored annotations map.
	 * 
	 * @return Map of annotations.
	 */
	public Map<String, AnnotationInfo> getAnnotations() {
		// Returns the live map, so a caller's changes take effect here and are written by the next
		// save.
		return annotations;
	}

	/**
	 * Saves annotations map to default file. Default file is result of
	 * getAnnotationPreferenceFile().
	 */
	public void save() {
		IPath filePath = getAnnotationPreferenceFile();
		save(filePath);
	}

	/**
	 * Saves annotations map to specified file.
	 * 
	 * @param annotationPath
	 *            file path to save annotations map info.
	 */
	public void save(IPath annotationPath) {
		if (annotationPath == null) {
			throw new IllegalArgumentException("Annotation path may not be null");
		}

		save(annotationPath.toOSString());
	}

	/**
	 * Returns the annotation text, or an empty string if unknown.
	 */
	public String getAnnotationText( String name )
	{
		if ( ( name != null ) && annotations.containsKey( name ) )
		{
			// Unknown or null names give an empty string rather than an exception.
			return annotations.get( name ).getText();
		}
		return "";
	}

	/**
	 * Loads annotations from specified file.
	 * 
	 * @param filePath
	 *            file path to load annotations map.
	 * @return Map of annotations which are in loaded from the file. Returns
	 *         empty map if file does not exists.
	 */
	public Map<String, AnnotationInfo> load(IPath filePath) {
		if (filePath == null) {
			throw new IllegalArgumentException("Load file path may not be null");
		}

		return load(filePath.toOSString());
	}

	public Map<String, AnnotationInfo> load(String filePath) {

		ClassLoader cl = null;

		try {

			File file = new File(filePath);

			// A missing file is not an error and gives an empty, unordered map instead of a
			// LinkedHashMap.
			if (!file.exists())// if file does not exists
				return new HashMap<String, AnnotationInfo>();

			// The caller's context loader is remembered first so the finally block can restore it;
			// cl stays null if an exception is thrown before this line, and then nothing is
			// restored.
			cl = Thread.currentThread().getContextClassLoader();
			Thread.currentThread().setContextClassLoader(classLoader);

			// The decoder is given this class's own loader, so the AnnotationInfo types resolve
			// even inside the plugin.
			try (XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(new FileInputStream(file)), null, null, getClass().getClassLoader());) {

				Map<String, AnnotationInfo> loadAnnotations = (Map<String, AnnotationInfo>) decoder
						.readObject();

				// Validate annotations and remove invalid annotations
				Iterator<String> iter = loadAnnotations.keySet().iterator();
				while (iter.hasNext()) {
					String key = iter.next();
					AnnotationInfo loadedAnnotation = loadAnnotations.get(key);
					// Each stored text is parsed again; an entry that no longer parses is logged
					// and dropped through the iterator, which avoids a
					// ConcurrentModificationException.
					String annotationText = loadedAnnotation.getText();

					try {
						AnnotationUtil.createAnnotation(annotationText);
					} catch (AnnotationException ex) {
						String msg = MessageFormat
								.format("Invalid annotation text for "
										+ "annotation id : {0} in file {1}", key,
										filePath);
						OECommonServicesPlugin.log(ex, "com.daltelin.pdt.text", msg);
						iter.remove();
					}
				}

				return loadAnnotations;
			}
		} catch (Exception e) {
			// Any read or cast failure, including a file holding something other than a Map, gives
			// an empty map rather than an exception.
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
		} finally {
			if (cl != null)
				Thread.currentThread().setContextClassLoader(cl);
		}
		return new HashMap<String, AnnotationInfo>();
	}

	public void save(String filePath) {

		XMLEncoder encoder = null;
		ClassLoader cl = null;
		try {
			File file = new File(filePath);

			// Opening the stream truncates the file before anything is written, so a failure
			// during writing can leave the file empty or partial.
			encoder = new XMLEncoder(new BufferedOutputStream(
					new FileOutputStream(file)));
			cl = Thread.currentThread().getContextClassLoader();
			Thread.currentThread().setContextClassLoader(classLoader);

			encoder.writeObject(this.annotations);

		} catch (Exception e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
		} finally {
			// close flushes the buffered output, so the file content is complete only after this.
			if (encoder != null)
				encoder.close();

			if (cl != null)
				Thread.currentThread().setContextClassLoader(cl);
		}
	}

	/**
	 * Gets map of all default annotations.
	 */
	public Map<String, AnnotationInfo> getDefaultAnnotations() {
		return DefaultAnnotations.getDefaultAnnotations();
	}

	/**
	 * Gets the {@code boolean} value to identify whether the annotation is part
	 * of the default annotations.
	 * 
	 * @param info
	 *            to check for default annotation.
	 * @return Returns true if the specified annotation is part of the default.
	 */
	public boolean isDefaultAnnotation(AnnotationInfo info) {

		// Membership is decided by name alone; a user annotation that reuses a default name counts
		// as default. A null info throws NullPointerException.
		AnnotationInfo annotation = DefaultAnnotations
				.getAnnotationInfo(info.getName());
		if (annotation != null) // if current annotation is default one
			return true;
		else
			return false;

	}

	/**
	 * It removes all the existing annotations from the annotations map.
	 * 
	 */
	public void cleanUp() {
		annotations.clear();
	}

	/**
	 * Entries in the given map replace existing ones with the same name; a null map is ignored.
	 */
	public void addAnnotations(Map<String, AnnotationInfo> annotationMap) {

		if (annotationMap != null)
			annotations.putAll(annotationMap);

	}

}
