/*
 * Builds the text explaining the analytics setting as a column of labels, used both inside a
 * preference page and inside a modal dialog. The inDialog flag selects the variant: in a dialog
 * the composite and every label get a white background, the header and blurb are left out, and an
 * exit-strategy section is appended. Every label gets its own GridData with 5-pixel indents, and
 * all headers share one bold font that is freed when the composite is disposed.
 */
package com.daltelin.pdt.text.preferences;

import com.daltelin.pdt.core.preference.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class AnalyticsComposite extends Composite {

	public AnalyticsComposite(Composite container, int style, boolean inDialog) {
		super(container, style);
		setLayout(new GridLayout());
		setLayoutData(new GridData(GridData.FILL_BOTH));
		if (inDialog) {
			setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		}

		GridData gridData = new GridData();
		gridData.horizontalIndent = 5;
		gridData.verticalIndent = 5;

		// Only the first FontData entry is used; its name and height, combined with SWT.BOLD,
		// define the header font.
		Font font = getFont();
		FontData[] fontData = font.getFontData();
		fontData[0].setStyle(SWT.BOLD);
		// This font is created here, so the composite owns it and must dispose of it itself.
		final Font boldFont = new Font(getDisplay(), fontData[0].getName(),
				fontData[0].getHeight(), SWT.BOLD);

		// Header and blurb appear only outside a dialog, because AnalyticsDialog already shows the
		// same two messages as its title and message.
		if (!inDialog) {
			Label helloHeader = createLabel(inDialog);
			helloHeader.setText(Messages.HEADER);
			helloHeader.setFont(boldFont);
			helloHeader.setLayoutData(gridData);

			Label text = createLabel(inDialog);
			text.setText(Messages.BLURB);
			gridData = new GridData();
			gridData.horizontalIndent = 5;
			gridData.verticalIndent = 5;
			text.setLayoutData(gridData);
			
			gridData = new GridData();
			gridData.horizontalIndent = 5;
			gridData.verticalIndent = 5;
		}
		
		// Frees the bold font together with the composite; without this listener each construction
		// would leak one operating-system font handle.
		addDisposeListener(new DisposeListener() {
			
			@Override
			public void widgetDisposed(DisposeEvent e) {
				boldFont.dispose();
			}
		});

		
		Label progressWillHeader = createLabel(inDialog);
		progressWillHeader.setFont(boldFont);
		// A new GridData is made for each label because SWT layout data must not be shared between
		// controls.
		gridData = new GridData();
		gridData.horizontalIndent = 5;
		gridData.verticalIndent = 5;
		progressWillHeader.setText(Messages.PROGRESS_WILL_HEADER);
		progressWillHeader.setFont(boldFont);
		progressWillHeader.setLayoutData(gridData);

		Label progressWillText = createLabel(inDialog);
		gridData = new GridData();
		gridData.horizontalIndent = 5;
		gridData.verticalIndent = 5;
		progressWillText.setLayoutData(gridData);
		progressWillText.setText(Messages.PROGRESS_WILL_TEXT);

		Label progressWontHeader = createLabel(inDialog);
		progressWontHeader.setText(Messages.PROGRESS_WILL_NOT_HEADER);
		progressWontHeader.setFont(boldFont);
		gridData = new GridData();
		gridData.horizontalIndent = 5;
		gridData.verticalIndent = 5;
		progressWontHeader.setLayoutData(gridData);

		Label progressWontText = createLabel(inDialog);
		gridData = new GridData();
		gridData.horizontalIndent = 5;
		gridData.verticalIndent = 5;
		progressWontText.setLayoutData(gridData);
		progressWontText.setText(Messages.PROGRESS_WILL_NOT_TEXT);

		// The exit-strategy section is shown only in the dialog variant.
		if (inDialog) {
			Label exitHeader = createLabel(inDialog);
			exitHeader.setText(Messages.EXIT_STRATEGY_HEADER);
			exitHeader.setFont(boldFont);
			gridData = new GridData();
			gridData.horizontalIndent = 5;
			gridData.verticalIndent = 5;
			exitHeader.setLayoutData(gridData);

			Label exitText = createLabel(inDialog);
			exitText.setText(Messages.EXIT_STRATEGY);
			gridData = new GridData();
			gridData.horizontalIndent = 5;
			gridData.verticalIndent = 5;
			exitText.setLayoutData(gridData);
		}
	}

	/**
	 * Labels are parented to this composite in creation order, so the order of createLabel calls
	 * fixes the top-to-bottom order in the one-column grid.
	 */
	private Label createLabel(boolean inDialog) {
		Label result = new Label(this, SWT.NONE);
		if (inDialog) {
			result.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		}
		return result;
	}
}
