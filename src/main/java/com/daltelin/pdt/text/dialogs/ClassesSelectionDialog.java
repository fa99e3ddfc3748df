/*
 * Single-choice dialog for picking a type from an ICodeElementProvider. open loads elements under
 * a progress context, sorts them by name then package, and hands them to the list. For a provider
 * that supports stepping, only initial elements are loaded first; a background job then fetches
 * the full set and swaps it into the open list on the UI thread. The filter matches simple names,
 * or full names for dotted patterns. A label under the list shows the selection's package and
 * library. An optional ITypeFilter decides the OK status.
 */
package com.daltelin.pdt.text.dialogs;

import com.daltelin.core.metadata.ILibraryInfo;
import com.daltelin.core.metadata.IOpenEdgeElement;
import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.core.metadata.search.ICodeElementProvider;
import com.daltelin.core.metadata.search.ISteppedCodeElementProvider;
import com.daltelin.core.metadata.search.ITypeFilter;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.text.SharedImages;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.text.StringMatcher;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.dialogs.FilteredList;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

public class ClassesSelectionDialog extends ElementListSelectionDialog {
	
	/** A element provider for the calculation of code elements */
	private final ICodeElementProvider elementProvider;
	
	/**
	 * The default add button id. Value is <code>1044</code>.
	 */
	private static final int ADD_BUTTON_ID = 1044;

	/**
	 * Holds the last sorted array so the background job can push the same array into the visible
	 * list; it starts empty, so calling setElements(null) before any load shows an empty list.
	 */
	private Object[] sortedElements = new Object[0];
	private CLabel typeLocationLabel;
	private ILabelProvider labelProvider;
	private ILabelProvider selectedElementLabelProvider;
	/**
	 * The dialog help ID.
	 */
	private String helpId;
	private String matchingString = null;
	private ITypeFilter filter = null;
	
	/**
	 * Set in createDialogArea and cleared in close; the background job checks it on the UI thread
	 * before updating the list.
	 */
	private boolean dialogExists = false;
	private IRunnableContext runnableContext = null;
	/**
	 * Non-null only when the provider is an ISteppedCodeElementProvider that reports
	 * supportsStepping, which is what makes open use the two-phase load.
	 */
	ISteppedCodeElementProvider steppedProvider = null;
	
	
	/**
	 * Creates a new <code>ClassesSelectionDialog</code>. 
	 * 
	 * @param parent			The parent shell
	 * @param elementProvider	A element provider for the calculation of code elements
	 * @param dialogTitle		The dialog title
	 */
	public ClassesSelectionDialog(Shell parent, ICodeElementProvider elementProvider, String dialogTitle) 
	{
		super(parent, new ClassLabelProvider());
		this.elementProvider = elementProvider;
		this.setTitle(dialogTitle);
		this.setMessage(com.daltelin.pdt.text.wizards.Messages.Type_filter_text_message);
		this.setBlockOnOpen(true);
		// Duplicates are allowed by the list, but setElements sorts through a TreeSet, so entries
		// that compare equal are still collapsed before they reach it.
		this.setAllowDuplicates(true);
		this.setMultipleSelection(false);
		this.setStatusLineAboveButtons(true);
        this.setValidator(new SelectionStatusValidator());
		
        if (elementProvider instanceof ISteppedCodeElementProvider) {
        	steppedProvider = (ISteppedCodeElementProvider) elementProvider;
        }
        // A stepped provider that does not support stepping is treated like a plain provider, so
        // open loads everything in one pass.
        if (steppedProvider != null && ! steppedProvider.supportsStepping()) {
        	steppedProvider = null;
        }
	}
	
	/**
	 * Passing null leaves sortedElements unchanged and re-applies the previous array.
	 */
	public void setElements(Object[] elements) {
		
		if (elements != null) {
			// Elements with the same name and package compare equal and collapse to one; every
			// element must be an ITypeInfo, or the comparator throws ClassCastException.
			Set<Object> sortedSet = new TreeSet<Object>(getNameComparator());
			sortedSet.addAll(Arrays.asList(elements));
			sortedElements = sortedSet.toArray();
		}
		
		super.setElements(sortedElements);
	}
	
	private Comparator getNameComparator()
	{		
		return new Comparator() 
		{
			public int compare(Object o1, Object o2) 
			{
				ITypeInfo t1 = (ITypeInfo) o1;
				ITypeInfo t2 = (ITypeInfo) o2;
				
				int typeNameCompare = t1.getName().compareTo(t2.getName());
				// Type name decides first; for two types both named Foo in packages b and a, the
				// package comparison puts the one in a first.
				return typeNameCompare == 0 ? t1.getPackageName().compareTo(t2.getPackageName()) : typeNameCompare;
			}
		};
	}
	
	 /**
     * Accepts the selection only if every element is a type that passes
     * the type filter, when one is set.
     */
    private class SelectionStatusValidator implements ISelectionStatusValidator
    {
        
        /**
         * An empty selection leaves valid true and returns an OK status with an empty message.
         */
        public IStatus validate(Object[] selection)
        {
            boolean valid = true;
            String errorMessage = "";
            
            for (Object element : selection)
            {
                if (!(element instanceof ITypeInfo))
                {
                    errorMessage = element.toString() + " is not a type";
                    valid = false;
                    break;
                }
                
                // Once the filter rejects one element, later elements skip the filter, so the
                // first rejection's message is kept unless a later non-type element replaces it
                // and ends the loop.
                if (valid && filter != null) 
                {
                	ITypeInfo type = (ITypeInfo) element;
                	valid = filter.accept(type);
                	if (!valid) errorMessage = filter.errorMessage(type);
                }
            }
            
            // The filter may return a null message, which is turned into an empty string before
            // building the Status.
            errorMessage = (errorMessage == null) ? "" : errorMessage;
            
            if (valid)
                return new Status(IStatus.OK, "com.daltelin.pdt.text", IStatus.OK, errorMessage, null);
            else
                return new Status(IStatus.ERROR, "com.daltelin.pdt.text", IStatus.ERROR, errorMessage, null);

        }
        
    }

	/**
	 * A label provider showing the package and library of the selected type
	 */
	private class SelectedElementLabelProvider extends ClassLabelProvider 
	{
		public Image getImage(Object element)
		{
			return SharedImages.IMAGE_PACKAGE;
		}
		
		public String getText(Object element)
		{
			ITypeInfo type = (ITypeInfo) element;
			// The ancestor that getAncestor(2) returns is treated as the type's library; when it
			// is null only the package part is shown.
			ILibraryInfo library = (ILibraryInfo) type.getAncestor(2);
		
			StringBuilder sb = new StringBuilder();
			String packageName = type.getPackageName();
			if (packageName.length() > 0)
				sb.append(packageName);
			else
				sb.append("[Default Package]");

			if (library != null)
			{
				sb.append(" - ");			
				sb.append(library.getFullName());
				return sb.toString();
			}
			else
				return sb.toString();
		}		
	}

	/**
	 * Returns the help ID.
	 * 
	 * @return the help ID
	 */
	protected String getHelpID()
	{
		if (helpId == null)
			return "com.daltelin.pdt.text.TypeSelection"; //$NON-NLS-1$
		return helpId;
	}
	
	public Control createDialogArea(Composite parent) {
		dialogExists = true;
		// Registers context help on the shell before the base dialog builds its controls, using
		// the default ID when none was set.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getShell(), getHelpID());		
		return super.createDialogArea(parent);
	}
	
	public Object[] getCurrentSelectedElements () {
		return this.getSelectedElements();
	}
	
    public void updateStatus(IStatus status)
    {
        super.updateStatus(status);
    }
	
	protected FilteredList createFilteredList(Composite parent)
	{
		Composite comp = new Composite(parent, SWT.NONE);
        GridLayout gl = new GridLayout();
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        comp.setLayout(gl);
        comp.setLayoutData(new GridData(GridData.FILL_BOTH));
                
        Label matchingType = new Label(comp, SWT.NONE);
        // Uses the text from setMatchingtype when one was given before the list is created,
        // otherwise a default caption.
        matchingString = matchingString == null ? "Matching types" : matchingString;
        matchingType.setText(matchingString + ":");
		
		FilteredList filteredList = super.createFilteredList(comp);
		// These are separate provider instances from the one passed to the superclass constructor;
		// the selected-element provider is disposed with the location label below.
		labelProvider = new ClassLabelProvider();
		selectedElementLabelProvider = new SelectedElementLabelProvider();
		filteredList.setLabelProvider(labelProvider);
		filteredList.setFilterMatcher(new ClassNameFilterMatcher());

		Composite lComp = new Composite(comp, SWT.BORDER);
		gl = new GridLayout();
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		lComp.setLayout(gl);
		lComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		typeLocationLabel = new CLabel(lComp, SWT.NONE);
		// Disposing the location label also disposes the selected-element provider's images, tying
		// their lifetime to the dialog's widgets.
		typeLocationLabel.addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent e)
			{
				if (selectedElementLabelProvider != null)
					selectedElementLabelProvider.dispose();
			}
		});
		typeLocationLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		filteredList.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				Object[] selection = filteredList.getSelection();
				
				// The location label is only filled for exactly one selected element; with no
				// selection it is cleared.
				if (selection.length == 1)
				{
					Object element = selection[0];
					typeLocationLabel.setImage(selectedElementLabelProvider.getImage(element));
					typeLocationLabel.setText(selectedElementLabelProvider.getText(element));					
				}
				else
				{
					typeLocationLabel.setImage(null);
					typeLocationLabel.setText("");
				}
			}
		});
		
		return filteredList;
	}
	
	private class ClassNameFilterMatcher implements FilteredList.FilterMatcher
	{

		private StringMatcher fMatcher;
		private boolean matchQualifiedName = false;
		private int lastSeperator = 0;
		private boolean endsWithADot = false;
		
		/**
		 * A trailing '*' turns every pattern into a prefix match, so typing "Str" matches
		 * "StringUtil".
		 */
		public void setFilter(String pattern, boolean ignoreCase, boolean ignoreWildCards)
		{
			fMatcher = new StringMatcher(pattern + '*', ignoreCase, ignoreWildCards);
			lastSeperator = pattern.lastIndexOf('.');
			// For "util.Str" the last dot is at index 4, so full-name matching is enabled; a
			// pattern such as ".Foo" has its dot at index 0 and keeps simple-name matching only.
			matchQualifiedName = lastSeperator > 0;
			endsWithADot = pattern.endsWith(".");
		}

		public boolean match(Object element)
		{
			
			ITypeInfo type = (ITypeInfo) element;
			
			boolean matches = fMatcher.match(type.getName());
			String qName = type.getFullName();
			
			// The full name is tried only when the simple name fails, so "util.Str*" can still
			// match a type whose full name is "util.StringUtil".
			if (!matches && matchQualifiedName)
			{				
				matches = fMatcher.match(qName);
			}
			
			return matches;
		}
		
	}

	protected void updateOkState()
	{
		super.updateOkState();
		
		// The add button is enabled whenever anything is selected, and the update is skipped when
		// no button with that ID exists or it has been disposed.
		Button addButton = getButton(ADD_BUTTON_ID);
		if (addButton != null && !addButton.isDisposed())
		{
			addButton.setEnabled(getSelectedElements().length > 0);
		}		
	}

	public int open()
	{
		try
		{
			// Runs the element load inside the runnable context; a CoreException from the provider
			// is wrapped so it leaves run as an InvocationTargetException.
			IRunnableWithProgress runnable = new IRunnableWithProgress()
			{
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException 
				{
					try {			
						IOpenEdgeElement[] elements = null;
						if (steppedProvider != null) 
						{
							elements = steppedProvider.getInitialElements(monitor);
						} else {
							elements = elementProvider.getCodeElements(monitor);
						}						
						setElements(elements);
					}
					catch (CoreException e) 
					{
						throw new InvocationTargetException(e);
					}					
				}
			};
			// Forked and cancelable, so the load runs off the UI thread and the user can abort it
			// before the dialog is shown.
			getRunnableContext().run(true, true, runnable);
		}
		catch (InvocationTargetException e)
		{
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
			return IDialogConstants.CANCEL_ID;
		}
		catch (InterruptedException e)
		{
			return IDialogConstants.CANCEL_ID;
		}

		// With a stepped provider, the list first shows only the initial elements, and the full
		// search is started in the background just before the dialog opens.
		if (steppedProvider != null) 
		{
			updateElements ();
		}
		
		return super.open();
	}
	
	/**
	 * Sets the runnableContext to render the progress monitor
	 */
	public void setRunnableContext(IRunnableContext context)
	{
		runnableContext = context;
	}
	
	/**
	 * @return the current runnable context
	 */
	protected IRunnableContext getRunnableContext()
	{
		// Without an explicit context, the workbench progress service shows the load's progress.
		if (runnableContext == null)
		{
			return PlatformUI.getWorkbench().getProgressService();
		}
		else
			return runnableContext;
	}
	
	/**
	 * Sets the dialog help ID.
	 * 
	 * @param helpId
	 *            the id to set, may be <code>null</code>
	 */
	public void setHelpId(String helpId)
	{
		this.helpId = helpId;
	}
	
	public void setMatchingtype(String matchingType) {
		this.matchingString = matchingType;
	}
	
	public void setTypeFilter(ITypeFilter filter) {
		this.filter = filter;
	}
	private void updateElements () {
		// cancel a search still running from an earlier open
		Job.getJobManager().cancel("INTERNAL_CLASS_SELECTION_DIALOG_SEARCH");
		
		// The family string must equal the one passed to cancel above, so that belongsTo lets an
		// earlier search be found and cancelled.
		class SearchJob extends Job
		{

			final static String FAMILY = "INTERNAL_CLASS_SELECTION_DIALOG_SEARCH";
			
			SearchJob ()
			{
				super("Searching types..");
				setPriority(Job.SHORT);
				setUser(false);
			}
			
			/**
			 * Errors and interruptions are swallowed and the job still reports OK, leaving the
			 * dialog with the initial elements it already shows.
			 */
			protected IStatus run(IProgressMonitor monitor)
			{
				try {
					final IOpenEdgeElement[] elements = elementProvider.getCodeElements(monitor);
					// Widgets may only be changed on the UI thread, so the update runs through
					// syncExec, and the job waits until it has finished.
					Display.getDefault().syncExec(new Runnable() {
					        @Override
	                        public void run() {
					            // Skips the update when the dialog area has not been created or
					            // the dialog has already closed.
					            if (dialogExists) 
	                            {
	                                setElements(elements);
	                                // setElements re-sorts into sortedElements, and
	                                // setListElements then pushes that array into the visible
	                                // filtered list.
	                                setListElements(sortedElements);
	                            }                		            
					        }
					    });
				} catch (CoreException e) {
				} catch (InterruptedException e) {
				}
				return Status.OK_STATUS;
			}
			
			public boolean belongsTo(Object family)
			{
				return FAMILY.equals(family);
			}

		}
		
		SearchJob job = new SearchJob();
		// Scheduled as a short-priority system job with no user-facing progress dialog.
		job.schedule();
	}
	
    public boolean close() {
    	// Cleared before closing so any search result arriving afterwards is dropped instead of
    	// updating disposed widgets.
    	dialogExists  = false;
    	return super.close();
    }
}
