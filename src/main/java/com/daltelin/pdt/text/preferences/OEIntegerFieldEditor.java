/*
 * An integer preference field editor that builds its own single-line bordered text widget the
 * first time it is asked for one and hands back that same widget afterwards. While a key is held
 * down the editor clears the error message. It re-validates after each key release and when focus
 * leaves, and recomputes its valid state when focus arrives. Disposing the widget clears the
 * cached reference, so the next request builds a new widget with fresh listeners.
 */
package com.daltelin.pdt.text.preferences;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class OEIntegerFieldEditor extends IntegerFieldEditor {
  
	/**
	 * Cached text widget; it stays non-null only between its creation here and its disposal.
	 */
	private Text oeIntTextField;

    /**
     * UNLIMITED leaves the widget without a limit, because only a positive limit is passed to
     * setTextLimit below.
     */
    private int textLimit= UNLIMITED;
    
    protected int validateStrategy= VALIDATE_ON_FOCUS_LOST;

	public OEIntegerFieldEditor(String name, String labelText, Composite parent) {
		super(name, labelText, parent);
	}

	/*
	 * (non-Javadoc) Method declared in StringFieldEditor.
	 */
	public Text getTextControl(Composite parent) {
        this.validateStrategy = VALIDATE_ON_FOCUS_LOST;
		if (oeIntTextField == null) {
			oeIntTextField = new Text(parent, SWT.SINGLE | SWT.BORDER);
			oeIntTextField.setFont(parent.getFont());
			switch (validateStrategy) {
			case VALIDATE_ON_KEY_STROKE :
				oeIntTextField.addKeyListener(new KeyAdapter() {

					public void keyReleased(KeyEvent e) {
						valueChanged();
					}
				});

				break;
			case VALIDATE_ON_FOCUS_LOST :
				// Clearing the message on key press and re-validating on release means an error
				// reflects the finished keystroke rather than a stale state.
				oeIntTextField.addKeyListener(new KeyAdapter() {

					public void keyPressed(KeyEvent e) {
						clearErrorMessage();
					}
                    public void keyReleased(KeyEvent e) {
                        valueChanged();
                    }
				});
				oeIntTextField.addFocusListener(new FocusAdapter() {
					public void focusGained(FocusEvent e) {
						refreshValidState();
					}

					// The value is committed and validated before the message is cleared, so
					// leaving the field still updates the valid state without leaving the error
					// text on screen.
					public void focusLost(FocusEvent e) {
						valueChanged();
						clearErrorMessage();
					}
				});

				break;
			default :
				Assert.isTrue(false, "Unknown validate strategy");  //$NON-NLS-1$
			}
			oeIntTextField.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent event) {
					oeIntTextField= null;
				}
			});
            if (textLimit > 0) {//Only set limits above 0 - see SWT spec
                oeIntTextField.setTextLimit(textLimit);
            }
			
		} else {
			// On a later call the widget is reused, and checkParent requires that the given parent
			// is the one the widget was first created in.
			checkParent(oeIntTextField, parent);
		}

		return oeIntTextField;

	}
	
    /** 
     * Returns this field editor's validation strategy.
     * 
     * @return <code>#VALIDATE_ON_KEY_STROKE<code> or <code>#VALIDATE_ON_FOCUS_LOST<code>
     */
    public int getValidateStrategy() {
        return validateStrategy;
    }

    /**
     * Set the validation strategy to the given value
     * @param validateStrategy
     */
    public void setValidateStrategy(int validateStrategy) {
        this.validateStrategy= validateStrategy;          
    }

}
