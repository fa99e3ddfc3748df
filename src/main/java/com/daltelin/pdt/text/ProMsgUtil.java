/*
 * Turns Progress message numbers into help text and reshapes raw error strings for display.
 * getProHelpFile finds the msgdata file that holds a number, and getProHelpMessage scans that file
 * for the matching line. The formatMessage overloads fill in a default width of 80 and hard
 * wrapping, then all end in the three-argument form. That form splits a quoted summary from its
 * detail text and rearranges them.
 */
package com.daltelin.pdt.text;

import com.daltelin.pdt.platform.Proversion;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IPath;

public class ProMsgUtil {

	/**
	 * Default wrap width used by the overloads that take no length.
	 */
	private static final int FORMAT_MSG_LEN = 80;
	/**
	 * Number of messages stored in each msgdata file.
	 */
	private static final int FNUM_DIVISOR = 50;

	public static File getProHelpFile(Proversion proversion, int promsgNumber) {
		
		// Help files live under the installation's prohelp/msgdata folder.
		IPath prohelpdir = proversion.getDLC().append("prohelp").append("msgdata"); //$NON-NLS-1$ //$NON-NLS-2$
		
		// Messages are stored 50 per file: numbers 0-49 are contained in msg1,
		// numbers 50-99 are contained in msg2, etc...
		int fnum = (promsgNumber/FNUM_DIVISOR) + 1;
		// Example: message 123 gives 123/50 = 2, plus 1 = 3, so the file is msg3.
		File fname =  prohelpdir.append("msg" + Integer.toString(fnum)).toFile(); //$NON-NLS-1$
		// if the file is not there return null since we cant look the msg. up
		if (!fname.exists())
			return null;
		
		return fname;
	}
	
	/**
	 * get the help message line associated with the specified progress message number, 
	 * given a specified Progress version.
	 * 
	 * @param proversion
	 * @param promsgNumber
	 * @return null if the help file or the message was not found
	 * @throws IOException 
	 */
	public static String getProHelpMessage(Proversion proversion, int promsgNumber) throws IOException {
		String message = null;
		
		File helpFile = getProHelpFile(proversion, promsgNumber);
		if (helpFile == null)
			return null;
		
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(helpFile));
			// Reads line by line until a line starts with the decimal text of the number, not
			// followed by another digit. The result is that whole line, or null when the file ends first.
			message = in.readLine();
			while ( (message != null) 
					&& ( !message.startsWith(Integer.toString(promsgNumber))
						|| ( (message.length() > Integer.toString(promsgNumber).length())
							&& Character.isDigit(message.charAt(Integer.toString(promsgNumber).length())) ) )
				  )
			{
				message = in.readLine();
			}				
		} catch (IOException e) {
			// if we have an exception this is a bad thing.  Re-throw!
			throw e;
				
		} finally {
			// The reader is closed in every case, including when reading throws.
			if (in != null)
				in.close();
		}
		
		return message;
	}
	
	
	/**
	 * Formats a progres.exe progress call error message. Default
	 * format strategy will be used by invoking this method.
	 * 
	 * @param fullErrorMessage
	 *            the full error message i.e.
	 *            293 ”Display does not support any fonts.(293)” ”You specified
	 *            an undefined or incorrect font description for DISPLAY.You can
	 *            not use any fonts that include the following font descriptions
	 *            (see the documentation for each font description):
	 *            SansSerif.Check the PROGRESS documentation for supported
	 *            fonts.”
	 * @return formatted error message 
	 */
	public static String formatMessage(String fullErrorMessage) {
		return formatMessage(fullErrorMessage, FORMAT_MSG_LEN);
	}
	
	
	/** 
	 * Formats a progress.exe call error message.
	 * @param fullErrorMessage
	 *            the full error message i.e.
	 *            293 ”Display does not support any fonts.(293)” ”You specified
	 *            an undefined or incorrect font description for DISPLAY.You can
	 *            not use any fonts that include the following font descriptions
	 *            (see the documentation for each font description):
	 *            SansSerif.Check the PROGRESS documentation for supported
	 *            fonts.”
	 * @return formatted error message i.e. 
	 * Display does not support any fonts.(293)
	 *
	 *You specified an undefined or incorrect font description for DISPLAY. You
	 *can not use any fonts that include the following font descriptions (see the
	 *documentation for each font description): SansSerif. Check the PROGRESS
	 *documentation for supported fonts.
	 */
	public static String formatMessage(String fullErrorMessage, int lineLength) {
		return formatMessage(fullErrorMessage, lineLength, true); 
	}

	
	public static String formatMessage(String fullErrorMessage, boolean hardWrap) {
		return formatMessage(fullErrorMessage, FORMAT_MSG_LEN, hardWrap);
	}
	
	public static String formatMessage(String fullErrorMessage, int lineLength, boolean hardWrap) {
		// Group 1 is the leading number, group 2 the first quoted part ending in a parenthesised
		// number, and group 3 everything after the second opening quote, without its closing
		// quote.
		Pattern errorPattern = Pattern.compile("(\\d*) \"(.*\\(\\d*\\))\" \"(.*?)\"?"); //$NON-NLS-1$
		Matcher matcher = errorPattern.matcher(fullErrorMessage);

		// Input that does not have this shape is returned unchanged.
		if (matcher.matches()) {

			String summary = matcher.group(2);
			String detail = matcher.group(3);

			StringBuffer msg = new StringBuffer(fullErrorMessage.length());

			if (hardWrap) {
				msg.append(detail);
				
				// The step is never shorter than the summary. Example: a 40-character summary with
				// width 80 gives breaks near offsets 80, 160 and so on.
				int n = Math.max(summary.length(), lineLength);
				for (int i = n; i < fullErrorMessage.length(); i += n) {
					// Each newline goes before the first space at or after the current offset, so
					// words are never split; offsets past the buffer find no space and add
					// nothing.
					int j = msg.indexOf(" ", i); //$NON-NLS-1$
					if (j > 0) {
						msg.insert(j, "\n"); //$NON-NLS-1$
					}
				}

				// The summary is added after wrapping, so the break offsets count only detail
				// characters.
				msg.insert(0, summary + "\n\n"); //$NON-NLS-1$
			} else {
				// Without hard wrapping, the summary and detail are only separated by a blank
				// line.
				msg.append(summary);
				msg.append("\n\n"); //$NON-NLS-1$
				msg.append(detail);
			}
			
			// Doubled quote characters are collapsed to single ones in the final text.
			fullErrorMessage = msg.toString().replaceAll("\"\"", "\""); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return fullErrorMessage;
	}

}
