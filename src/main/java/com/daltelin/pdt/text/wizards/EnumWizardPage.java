/*
 * Wizard page that collects what is needed to generate a new ABL enum. It gathers the container
 * and package, the enum name, a flag checkbox, an editable table of members with values, and
 * description and purpose texts. Every entry is written into one EnumInfo model, which is shared
 * with the superclass through setModelInfo and getModelInfo. The page listens to its own controls
 * for focus, modify and selection events. Its overrides of handleFocusEvent and validateEvent
 * supply the per-control hints and the ordered validation chain. The member table edits the
 * model's list in place, and the buttons keep the table and the list aligned by index.
 */
package com.daltelin.pdt.text.wizards;

import com.daltelin.core.metadata.EnumInfo;
import com.daltelin.core.metadata.InvalidNameException;
import com.daltelin.core.metadata.OOABLUtil;
import com.daltelin.pdt.text.SharedImages;

import java.text.MessageFormat;

import org.eclipse.core.resources.IContainer;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * The "New" wizard page allows setting the container for the new file as well
 * as the file name.
 */

public class EnumWizardPage extends InterfaceWizardPage implements Listener {

	private Text txtName;
	private Button flagCheck;
	/**
	 * The model that the setters and the member table edit directly; created once per page in the
	 * constructor.
	 */
	private EnumInfo wizardInfo;
	/**
	 * Receives the enum name as the file name, only once the name has passed every check in
	 * setClassName.
	 */
	private FileContainerData containerData;
	private Label flagLabel;

	/**
	 * Constructor for EnumWizardPage.
	 * 
	 * @param selection
	 */
	public EnumWizardPage(Wizard wizard, ISelection selection,
			FileContainerData containerData) {
		super(wizard, selection, containerData);
		setTitle(Messages.EnumWizardPage_wizard_title);
		setDescription(Messages.EnumWizardPage_wizard_description);
		setImageDescriptor(SharedImages
				.getImageDescriptor("icons/16/enum_wiz.png")); //$NON-NLS-1$
		this.selection = selection;
		// Also configures the owning wizard: its window title, and no help button.
		wizard.setWindowTitle(Messages.EnumWizardPage_window_title);
		wizard.setHelpAvailable(false);
		this.wizardInfo = new EnumInfo();
		setModelInfo(this.wizardInfo);
		this.containerData = containerData;
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		mainShell = parent.getShell();
		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(parent, "com.daltelin.pdt.text.NewEnumWizard"); //$NON-NLS-1$

		Composite container = new Composite(parent, SWT.NULL);
		GridLayout gridLayout = new GridLayout();
		// Three columns: a label, an input, and a browse button. Rows without a button let their
		// control span two columns.
		gridLayout.numColumns = 3;
		container.setLayout(gridLayout);
		setControl(container);

		// container label
		Label containerLabel = new Label(container, SWT.NULL);
		containerLabel.setText(Messages.EnumWizardPage_container_label);

		txtContainer = new Text(container, SWT.BORDER);
		txtContainer.setLayoutData(new GridData(GridData.FILL,
				GridData.CENTER, true, false));
		txtContainer.addListener(SWT.FocusIn, this);

		containerSelectionButton = new Button(container, SWT.NONE);
		containerSelectionButton.setLayoutData(new GridData(GridData.END,
				GridData.CENTER, false, false));
		containerSelectionButton
				.setText(Messages.EnumWizardPage_container_selection_label);
		containerSelectionButton.addListener(SWT.FocusIn, this);
		containerSelectionButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				showContainer();
			}
		});

		// package label
		Label packageLabel = new Label(container, SWT.NULL);
		packageLabel.setText(Messages.EnumWizardPage_package_label);

		txtPackage = new Text(container, SWT.BORDER);
		txtPackage.setLayoutData(new GridData(GridData.FILL, GridData.CENTER,
				false, false));
		txtPackage.addListener(SWT.FocusIn, this);

		// Modify listeners on both fields mean any edit of the container or package text reaches
		// this page's event handling, not only focus changes.
		txtContainer.addListener(SWT.Modify, this);
		txtPackage.addListener(SWT.Modify, this);

		packageSelectionButton = new Button(container, SWT.NONE);
		packageSelectionButton.setLayoutData(new GridData(GridData.END,
				GridData.CENTER, false, false));
		packageSelectionButton
				.setText(Messages.EnumWizardPage_package_selection_label);
		packageSelectionButton.addListener(SWT.FocusIn, this);
		packageSelectionButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				showPackage();
			}
		});

		Label sepratorLabel = new Label(container, SWT.SEPARATOR
				| SWT.HORIZONTAL);
		// Spans all three columns so it splits the location fields from the enum fields.
		sepratorLabel.setLayoutData(new GridData(GridData.FILL,
				GridData.CENTER, false, true, 3, 1));

		// class name label
		Label nameLabel = new Label(container, SWT.NULL);
		nameLabel.setText(Messages.EnumWizardPage_class_name_label);

		txtName = new Text(container, SWT.BORDER);
		txtName.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING,
				false, false, 2, 1));
		txtName.addListener(SWT.Modify, this);
		txtName.addListener(SWT.FocusIn, this);

		// An empty label that takes the first column, so the checkbox lines up under the input
		// fields.
		flagLabel = new Label(container, SWT.NULL);
		flagLabel.setLayoutData(new GridData(GridData.FILL, SWT.TOP,
				false, true, 1, 1));

		flagCheck = new Button(container, SWT.CHECK);
		flagCheck.setLayoutData(new GridData(GridData.FILL,
				SWT.CENTER, false, false, 2, 1));
		flagCheck.setText(Messages.EnumWizardPage_enum_type_flag);
		flagCheck.setToolTipText(Messages.EnumWizardPage_Flag_tooltip);
		flagCheck.addListener(SWT.FocusIn, this);
		// Selection is listened to as well as focus, so toggling the checkbox is an event the page
		// sees, like edits in the text fields.
		flagCheck.addListener(SWT.Selection, this);

		Label tableLabel = new Label(container, SWT.NULL);
		tableLabel.setText(Messages.EnumWizardPage_member_entry_label);

		final TableViewer tableViewer = new TableViewer(container, SWT.BORDER
				| SWT.FULL_SELECTION | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		final Table table = tableViewer.getTable();
		GridData gTableData = new GridData(GridData.FILL_BOTH);
		// The table occupies only the middle column, leaving the third column for the button
		// composite.
		gTableData.horizontalSpan = 1;
		gTableData.widthHint = 400;
		gTableData.grabExcessHorizontalSpace = true;
		table.setLayoutData(gTableData);

		// The model's member list is used directly as the input; each row element is an
		// EnumInfo.EnumData.
		tableViewer.setContentProvider(new ArrayContentProvider());

		TableViewerColumn nameColumn = new TableViewerColumn(tableViewer,
				SWT.NONE);
		nameColumn.getColumn().setText(
				(Messages.EnumWizardPage_column_memberName));
		nameColumn.getColumn().setWidth(230);
		// Fixed widths keep the two columns at 230 and 210 pixels.
		nameColumn.getColumn().setResizable(false);
		nameColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				EnumInfo.EnumData data = (EnumInfo.EnumData) element;
				// A member with no name yet, such as one just added, is shown as a blank cell.
				return data.getMemberName() == null ? "" : data
						.getMemberName();
			}
		});
		// Each column gets its own editing support, bound to the MemberColumn field it reads and
		// writes.
		nameColumn.setEditingSupport(new TextFieldEditingSupport(tableViewer,
				MemberColumn.MEMBER_NAME));

		TableViewerColumn valueColumn = new TableViewerColumn(tableViewer,
				SWT.NONE);
		valueColumn.getColumn().setText(
				(Messages.EnumWizardPage_column_memberValue));
		valueColumn.getColumn().setWidth(210);
		valueColumn.getColumn().setResizable(false);
		valueColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				EnumInfo.EnumData data = (EnumInfo.EnumData) element;
				return data.getValue() == null ? "" : data.getValue();
			}
		});
		valueColumn.setEditingSupport(new TextFieldEditingSupport(tableViewer,
				MemberColumn.VALUE));

		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		Composite compButtons = new Composite(container, SWT.NULL);
		compButtons.setLayout(new GridLayout(1, false));
		compButtons.setLayoutData(new GridData(SWT.CENTER,
				SWT.CENTER, true, false));

		Button btnAdd = new Button(compButtons, SWT.NONE);
		btnAdd.setText(Messages.EnumWizardPage_button_add);
		btnAdd.setLayoutData(new GridData(SWT.CENTER | GridData.FILL_HORIZONTAL));
		btnAdd.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The member is appended to the model first, then the input is reset so the new
				// row exists before it is selected. The last row is the new member: with 3
				// members, the element at index 2 is selected and revealed.
				wizardInfo.addNewMember();
				tableViewer.setInput(wizardInfo.getEnumMembers());
				tableViewer.refresh();
				tableViewer.getTable().setFocus();
				int selection = wizardInfo.getNoOfmembers();
				tableViewer.setSelection(new StructuredSelection(tableViewer
						.getElementAt(selection - 1)), true);
			}

		});

		Button btnRemove = new Button(compButtons, SWT.NONE);
		btnRemove.setText(Messages.EnumWizardPage_button_remove);
		btnRemove.setLayoutData(new GridData(SWT.CENTER | GridData.FILL_HORIZONTAL));
		btnRemove.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only one index is acted on even though the table allows multiple selection. The
				// widget row and the model entry are removed at the same index, which keeps them
				// in step without resetting the input.
				int index = table.getSelectionIndex();
				if (index != -1) {
					table.remove(index);
					wizardInfo.getEnumMembers().remove(index);
				}
			}
		});

		Button btnMoveUp = new Button(compButtons, SWT.NONE);
		btnMoveUp.setText(Messages.EnumWizardPage_button_moveUp);
		btnMoveUp.setLayoutData(new GridData(SWT.CENTER | GridData.FILL_HORIZONTAL));
		btnMoveUp.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int index = table.getSelectionIndex();
				// Index 0 cannot move up, and -1 (no selection) also fails this test.
				if (index > 0) {
					wizardInfo.swap(index, true);
					// The input is reset after the swap so the table redraws the reordered list.
					tableViewer.setInput(wizardInfo.getEnumMembers());
					tableViewer.refresh();
				}
			}
		});

		Button btnMoveDown = new Button(compButtons, SWT.NONE);
		btnMoveDown.setText(Messages.EnumWizardPage_button_moveDown);
		btnMoveDown.setLayoutData(new GridData(SWT.CENTER | GridData.FILL_HORIZONTAL));
		btnMoveDown.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int index = table.getSelectionIndex();
				// Needs a selection that is not the last row. With 4 members, only indexes 0 to 2
				// qualify.
				if (index < wizardInfo.getNoOfmembers() - 1 && index > -1) {
					wizardInfo.swap(index, false);
					tableViewer.setInput(wizardInfo.getEnumMembers());
					tableViewer.refresh();
				}
			}
		});

		Label sepratorLabel2 = new Label(container, SWT.SEPARATOR
				| SWT.HORIZONTAL);
		sepratorLabel2.setLayoutData(new GridData(GridData.FILL,
				GridData.CENTER, false, true, 3, 1));

		// Description label
		Label descriptionLabel = new Label(container, SWT.NULL);
		descriptionLabel.setText(Messages.EnumWizardPage_description_label);
		descriptionLabel.setLayoutData(new GridData(GridData.FILL,
				GridData.BEGINNING, false, false));

		txtDescription = new Text(container, SWT.MULTI | SWT.BORDER
				| SWT.WRAP | SWT.V_SCROLL);
		txtDescription.setLayoutData(new GridData(GridData.FILL,
				GridData.FILL, true, true, 2, 1));
		txtDescription.addListener(SWT.Modify, this);
		txtDescription.addListener(SWT.FocusIn, this);

		// Purpose Label
		Label purposeLabel = new Label(container, SWT.NULL);
		purposeLabel.setLayoutData(new GridData(GridData.FILL,
				GridData.BEGINNING, false, false));
		purposeLabel.setText(Messages.EnumWizardPage_purpose_label);

		txtPurpose = new Text(container, SWT.MULTI | SWT.BORDER | SWT.WRAP
				| SWT.V_SCROLL);
		txtPurpose.setLayoutData(new GridData(GridData.FILL, GridData.FILL,
				true, true, 2, 1));
		txtPurpose.addListener(SWT.Modify, this);
		txtPurpose.addListener(SWT.FocusIn, this);
		// Controls are finished before the container is prefilled. The page starts incomplete with
		// messages cleared, so it cannot be finished until validation passes.
		showContainerFromSelection();
		clearErrorMessages();
		setPageComplete(false);
		txtName.setFocus();
	}

	@Override
	protected Object getModelInfo() {
		return wizardInfo;
	}

	/**
	 * Copies the checkbox state into the model. It always returns true, so it never fails
	 * validation itself.
	 */
	protected boolean setFlagSelection() {
		this.wizardInfo.setFlag(flagCheck.getSelection());
		return true;
	}

	@Override
	protected String getFileNameType() {
		// Substituted into the error message formats in setClassName.
		return "Enum"; //$NON-NLS-1$
	}

	@Override
	protected void handleFocusEvent(Event event) {
		// A widget not listed below, such as the member table, leaves msg empty, and the current
		// message stays as it is.
		String msg = ""; //$NON-NLS-1$
		if (event.widget.equals(txtContainer)) {
			msg = Messages.EnumWizardPage_package_root_message;
		} else if (event.widget.equals(txtName)) {
			msg = Messages.EnumWizardPage_enum_name_message;
		} else if (event.widget.equals(flagCheck)) {
			msg = Messages.EnumWizardPage_enum_flag_message;
		} else if (event.widget.equals(txtPackage)) {
			msg = Messages.EnumWizardPage_package_message;
		} else if (event.widget.equals(txtDescription)) {
			msg = Messages.EnumWizardPage_enum_description_message;
		} else if (event.widget.equals(txtPurpose)) {
			msg = Messages.EnumWizardPage_enum_purpose_message;
		} else if (event.widget.equals(containerSelectionButton)) {
			msg = Messages.EnumWizardPage_select_package_root_message;
		} else if (event.widget.equals(packageSelectionButton)) {
			msg = Messages.EnumWizardPage_select_package_message;
		}
		if (msg.length() > 0) {
			setMessage(msg);
		}
	}

	@Override
	protected boolean validateEvent(Event event) {
		// The else-if chain stops at the first failing setter, so later setters do not run. The
		// flag is therefore copied into the model only when every earlier field is valid.
		boolean valid = true;
		if (!setContainerName()) {
			valid = false;
		} else if (!setPackageName()) {
			valid = false;
		} else if (!setClassName()) {
			valid = false;
		} else if (!setDescription()) {
			valid = false;
		} else if (!setPurpose()) {
			valid = false;
		} else if (!setFlagSelection()) {
			valid = false;
		}
		return valid;
	}

	@Override
	protected boolean setClassName() {
		String className = txtName.getText();

		// The space check comes before the blank check, so a name of a single space reports the
		// spaces error rather than the blank-name error.
		if (className.indexOf(' ') != -1) {
			setErrorMessage(MessageFormat.format(
					Messages.EnumWizardPage_class_name_has_spaces_error,
					getFileNameType()));
			return false;
		}

		if (className.trim().length() == 0) {
			setErrorMessage(MessageFormat.format(
					Messages.EnumWizardPage_enum_name_is_blank,
					getFileNameType()));
			return false;
		}

		// The page must belong to a wizard that implements WizardContainer, or this cast fails.
		IContainer containerHandle = ((WizardContainer) getWizard())
				.getContainerHandle(txtContainer.getText());
		// A non-null message means the location or name was rejected. That message is shown as the
		// error.
		String msg = validateFilePath(containerHandle, txtPackage.getText(),
				className);
		if (msg != null) {
			setErrorMessage(msg);
			return false;
		}

		if (!OOABLUtil.isValid(className)) {
			setErrorMessage(MessageFormat.format(
					Messages.EnumWizardPage_invalid_enum_name,
					getFileNameType()));
			return false;
		}

		try {
			// The model may still reject a name that passed OOABLUtil.isValid; its exception
			// message becomes the page error.
			this.wizardInfo.setClassName(className);
		} catch (InvalidNameException e1) {
			setErrorMessage(e1.getMessage());
			return false;
		}
		this.containerData.setFileName(className);
		return true;
	}

	/**
	 * Cell editing for one member column. It reads and writes either the name or the value of an
	 * EnumInfo.EnumData row, depending on memCol.
	 */
	private static class TextFieldEditingSupport extends EditingSupport {
		private final TableViewer viewer;
		private CellEditor editor;
		private MemberColumn memCol;

		public TextFieldEditingSupport(TableViewer viewer, MemberColumn column) {
			super(viewer);
			this.viewer = viewer;
			// One TextCellEditor per column, reused for every row.
			this.editor = new TextCellEditor(viewer.getTable());
			memCol = column;
		}

		@Override
		protected CellEditor getCellEditor(Object element) {
			return this.editor;
		}

		@Override
		protected boolean canEdit(Object element) {
			// Every cell in both columns is editable.
			return true;
		}

		@Override
		protected Object getValue(Object element) {
			// Returns the current name or value, or empty text when it is unset, so the editor
			// opens with it; any other column yields null.
			switch (memCol) {
			case MEMBER_NAME:
				String name = ((EnumInfo.EnumData) element).getMemberName();
				return name == null ? "" : name; //$NON-NLS-1$
			case VALUE:
				String value = ((EnumInfo.EnumData) element).getValue();
				return value == null ? "" : value; //$NON-NLS-1$
			default:
				return null;
			}
		}

		@Override
		protected void setValue(Object element, Object value) {
			// The edited value is stored as text through String.valueOf, into the field that
			// matches memCol.
			switch (memCol) {
			case MEMBER_NAME:
				((EnumInfo.EnumData) element).setMemberName(String.valueOf(value));
				break;
			case VALUE:
				((EnumInfo.EnumData) element).setValue(String.valueOf(value));
				break;
			default:
				break;
			}
			// Passing null properties refreshes all labels of the row, so the edit shows at once.
			viewer.update(element, null);
		}
	}
}
