/*
 * Builds a preference page that shows a read-only disclaimer above a checkbox for the
 * enable.refactoring preference. The disclaimer has a bold heading, a bold last sentence, and two
 * underlined link ranges whose target URLs come from the message bundle and are stored in each
 * range's data. Bullets mark the two link sentences. A mouse-down listener looks up the style
 * range under the pointer and opens its URL in the external browser. The init method binds the
 * page to the plug-in preference store.
 */
package com.daltelin.pdt.text.preferences;

import java.net.URL;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.Bullet;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GlyphMetrics;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

public class OERefactoringPreference extends OEFieldEditorPreferencePage{
    
    @Override
	public void createFieldEditors() {
		
		Composite comp1 = new Composite(getFieldEditorParent(), SWT.READ_ONLY);
			
		comp1.setLayout(new GridLayout(1, false));
		comp1.setLayoutData(new GridData(GridData.FILL_BOTH));

		final StyledText disclaimerContent = new StyledText(comp1, SWT.READ_ONLY | SWT.WRAP | SWT.BORDER);
		Display display= Display.getDefault();
		Color blue = display.getSystemColor(36);
		
		String disclaimerText = "IMPORTANT\r\n"
				+ "\r\n"
				+ "Code Refactoring is currently a Technical Preview Feature.\r\n"
				+ "\r\n"
				+ "The terms under which this Technical Preview Feature is offered are defined in OpenEdge End User License Agreement.\r\n"
				+ "You can find out more about this feature and provide feedback via the Customer Validation Program.\r\n"
				+ "\r\n"
				+ "By checking the below checkbox you acknowledge that you are enabling Code Refactoring \uFFFD a Technical Preview Feature.";
		
		String firstBoldContentText = "IMPORTANT";

		// The first bold range covers offsets 0 to 8, which is the nine characters of the heading.
		StyleRange bold1 = new StyleRange(0, firstBoldContentText.length(), null, null, SWT.BOLD);
		
		// the last line of the disclaimer is shown in bold
		int startIndexBold = disclaimerText.lastIndexOf("\r\n");
		// The range starts at the last CR LF and runs to the end of the text, so only the final
		// sentence is shown bold.
		StyleRange bold2 = new StyleRange(startIndexBold, disclaimerText.length() - startIndexBold, null, null, SWT.BOLD);
		
		String linkText1 = PreferenceMessages.getString("EndUserAgreementText");                            //$NON-NLS-1$
		// The link is placed where the localized link text first occurs in the disclaimer, so that
		// message must match the disclaimer wording exactly.
		StyleRange stylelink1 = new StyleRange(disclaimerText.indexOf(linkText1), linkText1.length(), blue, null);
		stylelink1.underline = true;
		stylelink1.underlineStyle = SWT.UNDERLINE_LINK;
		// The URL is kept as a string in data and is only parsed when the link is clicked.
		stylelink1.data=PreferenceMessages.getString("EndUserAgreementLink"); //$NON-NLS-1$
		
		String linkText2 = PreferenceMessages.getString("CVPText");                                         //$NON-NLS-1$
		StyleRange stylelink2 = new StyleRange(disclaimerText.indexOf(linkText2), linkText2.length(), blue, null);
		stylelink2.underline = true;
		stylelink2.underlineStyle = SWT.UNDERLINE_LINK;
		stylelink2.data=PreferenceMessages.getString("CVPLink"); //$NON-NLS-1$
		
		
		StyleRange bulletStyle = new StyleRange ();
		// A bullet glyph 20 pixels wide indents the bulleted lines.
		bulletStyle.metrics = new GlyphMetrics (0, 0, 20);
		Bullet bullet = new Bullet (bulletStyle);

		
		GridData gd=new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gd.widthHint=520;
		gd.heightHint=250;
		disclaimerContent.setLayoutData(gd);
		disclaimerContent.setText(disclaimerText);
		disclaimerContent.setStyleRange(bold1);
		disclaimerContent.setStyleRange(bold2);
		disclaimerContent.setStyleRange(stylelink1);
		disclaimerContent.setStyleRange(stylelink2);
		disclaimerContent.setLineBullet (4,2,bullet);
		disclaimerContent.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
		disclaimerContent.setCursor(display.getSystemCursor (SWT.CURSOR_ARROW));
		// Without a caret and with an arrow cursor, the read-only text looks like a label rather
		// than an editable field.
		disclaimerContent.setCaret(null);
		
		addCheckbox("enable.refactoring", PreferenceMessages.getString("EnableRefactoringCheckLabel"), comp1); //$NON-NLS-1$ //$NON-NLS-2$
		
		
		disclaimerContent.addListener(SWT.MouseDown, event -> {
			
			int offset = disclaimerContent.getOffsetAtPoint(new Point (event.x, event.y));
			
			// getOffsetAtPoint returns -1 when the click is not over a character, so such clicks
			// are ignored.
			if (offset == -1) return;
			
			StyleRange style1= null;
			
			try {
				style1 = disclaimerContent.getStyleRangeAtOffset(offset);
				// Only ranges styled as links react to a click; the bold ranges are passed over.
				if (style1 != null && style1.underline && style1.underlineStyle == SWT.UNDERLINE_LINK) {
					URL url = new URL((String)style1.data);
					IWorkbenchBrowserSupport browserSupport = PlatformUI.getWorkbench().getBrowserSupport();
					IWebBrowser browser = browserSupport.getExternalBrowser();
					browser.openURL(url);
				}
			} catch	(Exception e) {
				// the link could not be opened; nothing to do
			}
			
		});
		
	
	}




	@Override
	public void init(IWorkbench workbench) {
		// The store is set after the superclass init, so the field editors created later read from
		// and write to the OEPreferences store.
		super.init(workbench);
		setPreferenceStore(OEPreferences.getPreferenceStore());		
	}

}
