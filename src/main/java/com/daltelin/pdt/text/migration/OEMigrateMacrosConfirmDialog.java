/*
 * Asks whether to migrate macros now, using a Yes/No message dialog that also carries a "Don't
 * show this message again" check box and a help control. The check box writes a boolean preference
 * on every toggle, and the static isMacrosConfirmMessageShow reads that same preference back, so
 * callers can check it before building the dialog. isYesPressed opens the dialog and reports
 * whether Yes closed it.
 */
package com.daltelin.pdt.text.migration;

import com.daltelin.pdt.project.OEProjectPlugin;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PlatformUI;

public class OEMigrateMacrosConfirmDialog {
    private MacrosConfirmDialog confirmDialog = null;
    /**
     * Preference key shared by the check box and isMacrosConfirmMessageShow.
     */
    private final static String MACROS_CONFIRM_MESSAGE_SHOW = "com.daltelin.pdt.text" + ".macrosconfirmmmessageshow"; //$NON-NLS-1$//$NON-NLS-2$
    private String message = "You are using old workspace. In 10.1C, we migrated macros to Eclipse based Editor templates. Editor templates provide a flexibile multiline functionality. ABL Editor in 10.1C relies on the templates and will not support older macros. You can migrate it now by pressing Yes or you can migrate it later by choosing OpenEdge ->Migration ->Migrate 10.1A or 10.1B Macros to templates option";
    private String title = "Migrate Macros";

    public OEMigrateMacrosConfirmDialog(Shell parentShell){
        confirmDialog = new MacrosConfirmDialog(parentShell, title, null, message, MessageDialog.QUESTION, new String[]{IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL}, 0);
    }
    
    public static boolean isMacrosConfirmMessageShow() {
        // Returns the stored check box state, which is true once the user has ticked "Don't show
        // this message again".
        return OEProjectPlugin.getDefault().getPreferenceStore().getBoolean(MACROS_CONFIRM_MESSAGE_SHOW);
    }

    public boolean isYesPressed() {
        // The overridden button bar gives the buttons YES_ID and NO_ID as their ids, and the
        // dialog returns the pressed button's id. Only Yes yields true; No or closing the window
        // yields false.
        if(confirmDialog.open() == IDialogConstants.YES_ID){
            return true;
        }
        return false;
    }
    
    private class MacrosConfirmDialog extends MessageDialog {

        public MacrosConfirmDialog(Shell parentShell, String dialogTitle, Image dialogTitleImage, String dialogMessage, int dialogImageType, String[] dialogButtonLabels, int defaultIndex) {
            super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex);
        }

        protected Control createMessageArea(Composite composite) {
            // The inherited message area is a two-column grid of icon and text, so the check box
            // row spans both columns below them.
            Composite parent = (Composite) super.createMessageArea(composite);

            Composite prefrenceComposite = new Composite(parent,SWT.NONE);
            prefrenceComposite.setLayout(new GridLayout(1,true));
            prefrenceComposite.setLayoutData(new GridData(SWT.FILL,SWT.TOP,true,false,2,1));
            final Button prefrenceButton = new Button(prefrenceComposite,SWT.CHECK);
            prefrenceButton.setText("Don't show this message again");
            prefrenceButton.addListener(SWT.Selection,new Listener(){
                public void handleEvent(Event event) {
                    // The preference follows every click, not only the state at close, and it is
                    // kept whichever button is then pressed.
                    OEProjectPlugin.getDefault().getPreferenceStore().setValue(MACROS_CONFIRM_MESSAGE_SHOW, prefrenceButton.getSelection());
                }});
           return parent;
        }

        protected Control createHelpControl(Composite parent) {      
            // Uses the standard help icon when the image registry has one, and a text Help link
            // otherwise.
            Image helpImage = JFaceResources.getImage(Dialog.DLG_IMG_HELP);
            if (helpImage != null) {
                return createHelpImageButton(parent, helpImage);
            }
            return createHelpLink(parent);
        }
        
        private ToolBar createHelpImageButton(Composite parent, Image image) {
            ToolBar toolBar= new ToolBar(parent, SWT.FLAT | SWT.NO_FOCUS);
            
            // Set the grid layout for the toolbar to align it depending on 
            // message dialog.
            ((GridLayout)parent.getLayout()).numColumns = 
                ((GridLayout)parent.getLayout()).numColumns + 4;
            
            GridData gridData = new GridData(5);
            // The span matches the four columns added to the button bar grid above.
            gridData.horizontalSpan = 4;
            toolBar.setLayoutData(gridData);
                                
            // The hand cursor is an operating system resource, so the dispose listener frees it
            // together with the toolbar.
            final Cursor cursor = new Cursor(parent.getDisplay(), SWT.CURSOR_HAND);
            toolBar.setCursor(cursor);
            toolBar.addDisposeListener(new DisposeListener() {
                public void widgetDisposed(DisposeEvent e) {
                    cursor.dispose();
                }
            });
            
            final ToolItem item= new ToolItem(toolBar, SWT.NONE);
            
    
            item.setImage(image);
            item.setToolTipText(JFaceResources.getString("helpToolTip")); //$NON-NLS-1$
            item.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    helpPressed();
                }
            });
            return toolBar;
        }
        
        private Link createHelpLink(Composite parent) {
            // Like each button added by createButton, the link needs one more column in the button
            // bar grid, or it would wrap onto a new row.
            Link link= new Link(parent, SWT.WRAP | SWT.NO_FOCUS);
            ((GridLayout)parent.getLayout()).numColumns = 
                ((GridLayout)parent.getLayout()).numColumns + 1;
            GridData data= new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
            link.setLayoutData(data);
            link.setText("<a>" + IDialogConstants.HELP_LABEL +"</a>");
            link.setToolTipText(IDialogConstants.HELP_LABEL);
            link.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    helpPressed();
                }
            });
            return link;
        }
        
        /**
         * Sends a Help event to the focused control, or else to its nearest ancestor that listens
         * for Help, stopping at the first one found. If none listens, nothing happens.
         */
        private void helpPressed() {
            if (getShell() != null) {
                Control c = getShell().getDisplay().getFocusControl();
                while (c != null) {
                    if (c.isListening(SWT.Help)) {
                        c.notifyListeners(SWT.Help, new Event());
                        return;
                    }
                    c = c.getParent();
                }
            }
        }
       
        protected void createButtonsForButtonBar(Composite parent) {
            // setHelp registers a Help listener on the button bar, so helpPressed reaches it
            // through the parent chain when focus is on a button. The help control is created
            // first, so it sits left of Yes and No, and Yes is the default button.
            PlatformUI.getWorkbench().getHelpSystem().setHelp(parent,"com.daltelin.pdt.ext.OEMigrateMacrosConfirmDialog");
            createHelpControl(parent);
            createButton(parent, IDialogConstants.YES_ID, IDialogConstants.YES_LABEL, true);
            createButton(parent, IDialogConstants.NO_ID, IDialogConstants.NO_LABEL, false);
        }

        protected Point getInitialLocation(Point initialSize) {
            // Puts the dialog's top-left corner at the centre of the primary display's client
            // area. For example, a 1920x1080 area gives (960, 540). The initial size is used only
            // when the area is null.
            Rectangle rectangle = org.eclipse.swt.widgets.Display.getDefault().getClientArea();
            if(rectangle != null) {
                return new Point(rectangle.width / 2, rectangle.height / 2);
            }
            return super.getInitialLocation(initialSize);
        }
    }
}
