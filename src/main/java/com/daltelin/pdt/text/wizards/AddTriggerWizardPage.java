/*
 * The page of the Add Trigger wizard: the user picks one of the widgets found in the source, an
 * event category and an event of that category. The categories and events come from
 * trigger_events.xml for the widget's type (web objects have their own fixed list). Every choice
 * is copied into the shared AddTriggerWizardData; the page is complete once a widget and an event
 * are chosen.
 */
package com.daltelin.pdt.text.wizards;

import com.daltelin.pdt.text.SharedImages;
import com.daltelin.pdt.text.editor.EditorUtility;

import java.util.Locale;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.PlatformUI;

/**
 * Choices cascade: picking a widget refills the categories and preselects one, which refills the
 * events and preselects one, and each step updates wizardData before revalidate decides whether
 * the page is complete.
 */
public class AddTriggerWizardPage extends WizardPage implements Listener
{
	private final AddTriggerWizardData wizardData;

	/**
	 * Chosen in createControl, depending on whether the editor's document is a web object; it is
	 * null before the controls exist.
	 */
	private IAppBuilderTriggerEventProvider eventProvider;

	private Combo widgetCombo;

	private Combo categoryCombo;

	private List eventList;

	public AddTriggerWizardPage(AddTriggerWizardData wizardData)
	{
		super("addtriggerpage"); //$NON-NLS-1$
		this.wizardData = wizardData;
		setTitle(Messages.AddTriggerWizardPage_Title);
		setImageDescriptor(SharedImages.getImageDescriptor("icons/16/method-lrg.gif")); //$NON-NLS-1$
	}

	@Override
	public void createControl(Composite parent)
	{
		eventProvider = EditorUtility.isWebObject(wizardData.getEditor().getDocument())
				? new AppbuilderWebObjectTriggerEventProvider() : new AppbuilderTriggerEventProvider();

		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout(2, false));
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));

		new Label(comp, SWT.NONE).setText(Messages.AddTriggerWizardPage_Widget_Label);
		widgetCombo = new Combo(comp, SWT.DROP_DOWN | SWT.READ_ONLY);
		widgetCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		widgetCombo.setToolTipText(Messages.AddTriggerWizardPage_Widget_Desc);
		widgetCombo.setItems(wizardData.getWidgets());
		widgetCombo.addListener(SWT.Selection, this);

		new Label(comp, SWT.NONE).setText(Messages.AddTriggerWizardPage_EventCategory_Label);
		categoryCombo = new Combo(comp, SWT.DROP_DOWN | SWT.READ_ONLY);
		categoryCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		categoryCombo.setToolTipText(Messages.AddTriggerWizardPage_EventCategory_Desc);
		categoryCombo.addListener(SWT.Selection, this);

		Label eventLabel = new Label(comp, SWT.NONE);
		eventLabel.setText(Messages.AddTriggerWizardPage_EventName_Label);
		eventLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		eventList = new List(comp, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.heightHint = 200;
		eventList.setLayoutData(gd);
		eventList.setToolTipText(Messages.AddTriggerWizardPage_EventName_Desc);
		eventList.addListener(SWT.Selection, this);

		setControl(comp);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), "com.daltelin.pdt.text.AddTrigger"); //$NON-NLS-1$

		// The first widget is preselected so categories and events are filled at once; with no
		// widgets every list stays empty and revalidate asks for a widget.
		if (widgetCombo.getItemCount() > 0)
		{
			widgetCombo.select(0);
			widgetSelected();
		}
		setPageComplete(revalidate());
	}

	@Override
	public void handleEvent(Event event)
	{
		if (event.widget == widgetCombo)
			widgetSelected();
		else if (event.widget == categoryCombo)
			categorySelected(null);
		else if (event.widget == eventList)
			wizardData.setEvent(eventList.getSelectionCount() > 0 ? eventList.getSelection()[0] : null);
		setPageComplete(revalidate());
	}

	/**
	 * Fills the categories of the chosen widget's type and preselects its default event.
	 */
	private void widgetSelected()
	{
		wizardData.setSelectedWidget(widgetCombo.getText());
		// The widget is looked up from the combo text by wizardData and may come back null, which
		// getWidgetType turns into an empty type.
		ABLWidget widget = wizardData.getSelectedWidget();
		String type = getWidgetType(widget);
		categoryCombo.setItems(eventProvider.getEventCategoriesForWidgetType(type));
		String defaultEvent = eventProvider.getDefaultEventForWidgetType(type);
		String defaultCategory = null;
		for (String category : categoryCombo.getItems())
		{
			for (String event : eventProvider.getEventsForCategory(type, category))
			{
				// The null check keeps the first category that holds the default event, so an
				// event listed under both the second and the fourth category selects the second.
				if (event.equals(defaultEvent) && defaultCategory == null)
					defaultCategory = category;
			}
		}
		// defaultCategory comes from the combo's own items, so indexOf finds it; with no default
		// category the first item is used.
		int index = defaultCategory == null ? 0 : categoryCombo.indexOf(defaultCategory);
		if (categoryCombo.getItemCount() > 0)
			categoryCombo.select(index);
		categorySelected(defaultEvent);
	}

	private void categorySelected(String eventToSelect)
	{
		String category = categoryCombo.getText();
		wizardData.setEventCategory(category);
		// An empty category, as when the widget type has no categories, gives an empty event list
		// without asking the provider.
		eventList.setItems(category.length() == 0 ? new String[0]
				: eventProvider.getEventsForCategory(getWidgetType(wizardData.getSelectedWidget()), category));
		// Selects the requested event when it is listed, otherwise the first event, otherwise
		// nothing; with an empty list the stored event becomes null and revalidate fails.
		int index = eventToSelect == null ? -1 : eventList.indexOf(eventToSelect);
		if (index < 0 && eventList.getItemCount() > 0)
			index = 0;
		if (index >= 0)
			eventList.select(index);
		wizardData.setEvent(index >= 0 ? eventList.getItem(index) : null);
	}

	/**
	 * Widget types are listed in upper case in trigger_events.xml.
	 */
	private String getWidgetType(ABLWidget widget)
	{
		return widget == null || widget.getType() == null ? "" : widget.getType().toUpperCase(Locale.ROOT); //$NON-NLS-1$
	}

	/**
	 * A trigger needs a widget and an event.
	 */
	protected boolean revalidate()
	{
		// A missing widget clears any error and shows the widget hint as the message.
		if (wizardData.getSelectedWidget() == null)
		{
			setErrorMessage(null);
			setMessage(Messages.AddTriggerWizardPage_Widget_Desc);
			return false;
		}
		// An empty event name counts as missing, just like null.
		if (wizardData.getEvent() == null || wizardData.getEvent().length() == 0)
		{
			setMessage(Messages.AddTriggerWizardPage_EventName_Desc);
			return false;
		}
		setMessage(null);
		return true;
	}
}
