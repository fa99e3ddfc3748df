/*
 * Ant task that brings an older properties file up to the layout of a newer one while keeping the
 * older file's settings. execute first copies the new file into place when the old one is missing,
 * then merges whenever both exist. The merge rewrites the old file line by line from the new file,
 * so the new file's comments, order and keys win, and values come from the old file unless they
 * are blank there. Keys that only the old file has are appended at the end.
 */
package com.daltelin.pdt.migration.springsecurity;

import com.daltelin.pdt.core.OECommonServicesPlugin;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Properties Migrator
 *
 */
public class PropertiesMigrator extends Task {
	private String oldFile;

	private String newFile;

	public void setOldFile(String oldFile) {
		this.oldFile = oldFile;
	}

	public void setNewFile(String newFile) {
		this.newFile = newFile;
	}

	public void execute() {
		File fileOldVersion = new File(oldFile);
		File fileNewVersion = new File(newFile);

		// Check if the properties file is present only in new folder but not in
		// earlier version.
		// Copy the properties file from new folder to earlier version folder in
		// case its not present

		if (!fileOldVersion.exists() && fileNewVersion.exists()) {
			try {
				Files.copy(fileNewVersion.toPath(), fileOldVersion.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				OECommonServicesPlugin.log(e, "com.daltelin.pdt.migration");
				throw new BuildException("Error copying file " + oldFile + ". ");
			}
		}

		// After a copy both files hold the same content, so the merge rewrites it with each key
		// keeping its own value.
		if (fileNewVersion.exists() && fileOldVersion.exists()) {
			mergePropertiesFile(fileOldVersion, fileNewVersion);
		}
	}

	private void mergePropertiesFile(File fileOldVersion, File fileNewVersion) {
		Properties oldProperties = new Properties();
		Properties newProperties = new Properties();
		try {
			// Both files are parsed fully here, before the old file is reopened for writing below,
			// because that reopening truncates it.
			oldProperties.load(new FileInputStream(fileOldVersion));
			newProperties.load(new FileInputStream(fileNewVersion));
		} catch (IOException ioException) {
			OECommonServicesPlugin.log(ioException, "com.daltelin.pdt.migration");
			throw new BuildException("Could not migrate " + oldFile + ". ");
		}

		try (FileInputStream fis = new FileInputStream(fileNewVersion);
				BufferedReader br = new BufferedReader(new InputStreamReader(fis))) {
			try (FileOutputStream fos = new FileOutputStream(fileOldVersion);
					BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos))) {
				String line = null;
				while ((line = br.readLine()) != null) {
					if (line.indexOf('=') != -1 && !line.trim().startsWith("#")) {
						// The key is the trimmed text before the first '=', but the left side is
						// written back untrimmed, so 'port = 80' in the new file with port=8080 in
						// the old one becomes 'port =8080'. An old value that is missing or blank
						// falls back to the new one.
						String data[] = line.split("=");
						String key = data[0].trim();
						String newValue = newProperties.getProperty(key, "");
						String value = oldProperties.getProperty(key, "");
						if (value.trim().length() == 0) {
							value = newValue;
						}

						bw.write(data[0] + "=" + value);
					} else {
						bw.write(line);
					}

					bw.newLine();
				}

				/*
				 *  If there are any key/value present in old properties which are not present in new properties file then append
				 *  that key/value pair in the end of migrated properties file.
				 */
				List<Object> oldKeys = oldProperties.keySet().stream()
						.filter(key -> !newProperties.containsKey(key)).collect(Collectors.toList());
				// Keys only in the old file are written after all of the new file's content, in
				// the Properties table's iteration order rather than the order they had in the old
				// file.
				for (Object key : oldKeys) {
					bw.write(key + "=" + oldProperties.getProperty((String) key));
					bw.newLine();
				}
			}
		} catch (IOException ioException) {
			OECommonServicesPlugin.log(ioException, "com.daltelin.pdt.migration");
			throw new BuildException("Could not migrate " + oldFile + ". ");
		}
	}

}
