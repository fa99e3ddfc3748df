package com.daltelin.pdt.text.annotations.service;
import com.daltelin.pdt.core.ast.TemptableDeclaration;
import com.daltelin.pdt.core.ast.model.IField;
import com.daltelin.pdt.text.SharedImages;
import com.daltelin.pdt.text.annotations.CallableNodeInfo;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

/**
 * Wizard page for editing service mobile annotations, with the CRUD and invoke detail tables.
 */
public class ServiceMobileEditAnnotationsWizardPage extends WizardPage implements Listener, ProceduresAndFuncationsSelectionCompsite.ProcFuncSelectionCallBack {
	
	private TableViewer tableViewer;

	/**
	 * This width is read when the class is loaded and is used to centre the checkbox images in
	 * their cells.
	 */
	private static final int IMAGE_WIDTH = SharedImages.IMAGE_CHECKED.getBounds().width;
	
	private String[] crudColumnNames = new String[] { 
			Messages.OPERATION, 
			Messages.ROUTINE_NAME, 
			Messages.ALIAS, 
			Messages.RETURN_VALUE, 
			Messages.BEFORE_IMAGE 
			};
	
	private String[] invokeColumnNames = new String[] { 
			Messages.OPERATION, 
			Messages.ROUTINE_NAME, 
			Messages.ALIAS, 
			Messages.RETURN_VALUE, 
			Messages.BEFORE_IMAGE 
			};
	
	/**
	 * A LinkedHashMap keeps files in insertion order, so iteration follows the order in which they
	 * were added.
	 */
	private Map<IFile, ServiceMobileAnnotationInfo> model = new LinkedHashMap<IFile, ServiceMobileAnnotationInfo>();	
	
	private TableViewer crudTableViewer;
	private TableViewer invokeTableViewer;

	private IStructuredSelection selection = null;	
	private List<String> comboItems = new ArrayList<>();

	private Table crudTable;
	private TableColumn crudColumn1;
	private TableColumn crudColumn2;
	private TableColumn crudColumn3;
	private TableColumn crudColumn4;
	private TableColumn crudColumn5;

	private Table invokeTable;
	private TableColumn invokeColumn1;
	private TableColumn invokeColumn2;
	private TableColumn invokeColumn3;
	private TableColumn invokeColumn4;
	private TableColumn invokeColumn5;
	
	private List<String> invokeCombo = new ArrayList<>();

	/**
	 * Accepts a List as input and treats any other input as empty.
	 */
	class CrudTableContentProvider implements IStructuredContentProvider {
		
		public Object[] getElements(Object inputElement) {
			if(inputElement instanceof List) {
				return ((List)inputElement).toArray();
			}
			return new Object[0];
		}

		public void dispose() {
			
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			
		}
		
	}

	class CrudTableLabelProvider extends LabelProvider implements ITableLabelProvider {

		@Override
		public String getColumnText(Object element, int columnIndex) {
			String retVal = "";
			if(element instanceof ServiceMobileDetailAnnotationInfo) {
				switch(columnIndex) {
				case 0:
					retVal = ((ServiceMobileDetailAnnotationInfo)element).getOperation();
					break;
				case 1:
					retVal = ((ServiceMobileDetailAnnotationInfo)element).getName();
					break;
				case 2:
					retVal = ((ServiceMobileDetailAnnotationInfo)element).getAlias();
					break;
				}
			}
			return retVal;
		}
		
		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}
	}

	
	class InvokeTableContentProvider implements IStructuredContentProvider {
		public Object[] getElements(Object inputElement) {
			if(inputElement instanceof List) {
				return ((List)inputElement).toArray();
			}
			return new Object[0];
		}

		public void dispose() {
			
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			
		}
		
	}

	class InvokeTableLabelProvider extends LabelProvider implements ITableLabelProvider {

		@Override
		public String getColumnText(Object element, int columnIndex) {
			String retVal = "";
			if(element instanceof ServiceMobileDetailAnnotationInfo) {
				switch(columnIndex) {
				case 0:
					retVal = ((ServiceMobileDetailAnnotationInfo)element).getOperation();
					break;
				case 1:
					retVal = ((ServiceMobileDetailAnnotationInfo)element).getName();
					break;
				case 2:
					retVal = ((ServiceMobileDetailAnnotationInfo)element).getAlias();
					break;
				}
			}
			return retVal;
		}
		
		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}
	}
		
	/**
	 * Collects, for every temp-table with the given name, the non-empty resolved column labels
	 * followed by the non-empty column names. Duplicates are kept. The result is an empty list
	 * when there are no temp-tables.
	 */
	private List<String> getFieldNames(String tempTableName) {
		List<String> fieldNames = new ArrayList<>();
		List<TemptableDeclaration> tempTables = getTempTableList();
		if (tempTables != null && !tempTables.isEmpty()) {
			for (TemptableDeclaration element : tempTables) {
				if (element.getTableName().equals(tempTableName)) {
					List<IField> fieldResolvedList = element.getResolvedColumns();
					for (IField field : fieldResolvedList) {
						if (!"".equals(field.getColumnLabel())) { //$NON-NLS-1$
							fieldNames.add(field.getColumnLabel());
						}
					}
					List<IField> fieldList = element.getColumns();
					for (IField field : fieldList) {
						if (!"".equals(field.getName())) { //$NON-NLS-1$
							fieldNames.add(field.getName());
						}
					}
				}
			}
			return fieldNames;
		}
		
		return fieldNames;
	}

	private void createInvokeAnotationComposite(Composite rightComposite) {
		GridData gridData = new GridData();
		gridData.heightHint = 40;

		Label label = new Label(rightComposite, SWT.NULL);
	    label.setLayoutData(gridData);
	    label.setText(""); //$NON-NLS-1$
	   
	    Composite tableComp = new Composite(rightComposite, SWT.NONE);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 150;
		tableComp.setLayoutData(gridData);
		tableComp.setLayout(new GridLayout());

		invokeTable = new Table(tableComp, SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		invokeTable.setLinesVisible(true);
		invokeTable.setHeaderVisible(true);
		
		invokeTableViewer = new TableViewer(invokeTable);
		invokeTableViewer.setColumnProperties(invokeColumnNames);	
		CellEditor[] editors = new CellEditor[invokeColumnNames.length];
	

	    // The leading empty entry means "no operation". The modifier checks for "" to block alias
	    // and checkbox edits until an operation is picked.
	    invokeCombo.add("");
	    invokeCombo.add(Messages.INVOKE);
	    invokeCombo.add(Messages.COUNT);

		String[] operationArr = invokeCombo.toArray(new String[invokeCombo.size()]);
		editors[0] = new ComboBoxCellEditor(invokeTable, operationArr);
	    editors[1] = new TextCellEditor(invokeTable);
		editors[2] = new TextCellEditor(invokeTable);	    
	    editors[3] = new CheckboxCellEditor(invokeTable);
	    editors[4] = new CheckboxCellEditor(invokeTable);

		// The columns must exist before the cell editors, modifier and providers are attached,
		// because they are looked up by column position.
		createInvokeTableColumns(tableComp);
		
		// Editor positions match the column order: operation combo, name, alias, then the two
		// checkboxes.
		invokeTableViewer.setCellEditors(editors);		
		invokeTableViewer.setCellModifier(invokeTableCellModifier());
		invokeTableViewer.setContentProvider(new InvokeTableContentProvider());
		invokeTableViewer.setLabelProvider(new InvokeTableLabelProvider());
		
		invokeTable.addListener(SWT.Selection, new Listener() {
			   @Override
			   public void handleEvent(Event event) {
				   String selection = "";
			      for (TableItem item : invokeTable.getSelection()) {
			        selection += item + " ";
			      }
			   }
		});
		
		// The checkbox columns are drawn by hand in the PaintItem listener, because the label
		// provider returns no text or image for columns 3 and 4.
		invokeTable.addListener(SWT.PaintItem, invokeTablePaintListener());
		
		Composite textComp = new Composite(rightComposite, SWT.NONE);
		textComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		textComp.setLayout(new GridLayout());
		createInvokeAnnotationText(textComp);
		
	}

	protected Listener invokeTablePaintListener() {
		return new Listener() {
		  @Override
		  public void handleEvent(Event event) {
		    Widget item = event.item;
		    ServiceMobileDetailAnnotationInfo model = (ServiceMobileDetailAnnotationInfo) item.getData();
			boolean disabled = false;
			
			// These rules mirror canModify so that a cell which cannot be edited is painted as a
			// disabled checkbox. Return value is disabled for non-PROC rows, and before-image for
			// Count rows.
			if (getNodeType(model) != CallableNodeInfo.NodeType.PROC) {
				if (event.index == 3) {
					disabled = true;
				}
			}
			
			if (model != null && Messages.COUNT.equals(model.getOperation())) {
				if (event.index == 4) {
					disabled = true;
				}
			}
					
		    boolean checked = false;
		    int width;
		    // Only the two checkbox columns, 3 and 4, are custom painted; all other columns keep
		    // the label provider's text. A row with no data is skipped.
		    if (event.index == 3) {
		      if (model==null) {
		    	return;  
		      }
		      
		      checked = model.isReturnValue();
		      width = invokeColumn4.getWidth();
		    }
		    else if (event.index == 4) {
			      if (model==null) {
			    	return;  
			      }
			      
			      checked = model.isBeforeImage();
			      width = invokeColumn5.getWidth();		    	
		    }
		    else  {
		      return;
		    }
					    
			if(!disabled) {
				// The image is centred in the column: with a width of 100 and an image width of
				// 16, it is drawn at event.x + 42.
				event.gc.drawImage(checked ? SharedImages.IMAGE_CHECKED : SharedImages.IMAGE_UN_CHECKED, event.x + width / 2 - IMAGE_WIDTH / 2, event.y);
			}
			else {
				event.gc.drawImage(SharedImages.IMAGE_UN_CHECKED_DISABLED, event.x + width / 2 - IMAGE_WIDTH / 2, event.y);
			}
		  }
		};
	}
	
	/**
	 * Equal weights of 20 split the table width evenly across the five columns. The
	 * TableColumnLayout replaces the GridLayout set earlier on tableComp, and that composite must
	 * hold only the table.
	 */
	protected void createInvokeTableColumns(Composite tableComp) {
		// Format using TableColumnLayout.
		TableColumnLayout invokeTableColumnLayout = new TableColumnLayout();
		
		TableViewerColumn viewerCol1 = new TableViewerColumn(invokeTableViewer, SWT.NONE);
		invokeColumn1 = viewerCol1.getColumn();
		invokeColumn1.setText(Messages.OPERATION);
		invokeTableColumnLayout.setColumnData(invokeColumn1, new ColumnWeightData(20));
		
		TableViewerColumn viewerCol2 = new TableViewerColumn(invokeTableViewer, SWT.NONE);
		invokeColumn2 = viewerCol2.getColumn();
		invokeColumn2.setText(Messages.ROUTINE_NAME);
		invokeTableColumnLayout.setColumnData(invokeColumn2, new ColumnWeightData(20));
		
		TableViewerColumn viewerCol3 = new TableViewerColumn(invokeTableViewer, SWT.NONE);
		invokeColumn3 = viewerCol3.getColumn();
		invokeColumn3.setText(Messages.ALIAS);
		invokeTableColumnLayout.setColumnData(invokeColumn3, new ColumnWeightData(20));
		
		TableViewerColumn viewerCol4 = new TableViewerColumn(invokeTableViewer, SWT.NONE);
		invokeColumn4 = viewerCol4.getColumn();
		invokeColumn4.setText(Messages.RETURN_VALUE);
		invokeTableColumnLayout.setColumnData(invokeColumn4, new ColumnWeightData(20));
		
		TableViewerColumn viewerCol5 = new TableViewerColumn(invokeTableViewer, SWT.NONE);
		invokeColumn5 = viewerCol5.getColumn();
		invokeColumn5.setText(Messages.BEFORE_IMAGE);
		invokeTableColumnLayout.setColumnData(invokeColumn5, new ColumnWeightData(20));
		tableComp.setLayout(invokeTableColumnLayout);
	}

	protected ICellModifier invokeTableCellModifier() {
		return new ICellModifier() {
			public void modify(Object element, String property, Object value) {
				TableItem tableItem = (TableItem) element;
				
				ServiceMobileDetailAnnotationInfo row = (ServiceMobileDetailAnnotationInfo) tableItem.getData();					

				// Column properties are the localized header strings, so the column index is found
				// by matching the property against that list. Both name arrays must stay in the
				// same order as the cell editors.
				int columnIndex = getInvokeColumnNames().indexOf(property);

				setMessage(Messages.MobileServiceInterfaceWizard_Description);

				String fieldValue = "";
				if(value != null && ! value.equals("")) {
					fieldValue = value.toString();
				}

				switch(columnIndex) {
					case 0:
						int index = (int)value;
						if(index == -1) {
							break;
						}
						row.setOperation(invokeCombo.get((int)value));
						// The cell editor hands back the combo index, so a -1 (no choice made) is
						// skipped before it is used as a list index. The index maps into
						// invokeCombo, whose order ("", Invoke, Count) must match the items given
						// to the combo editor.
						tableItem.setText(columnIndex, invokeCombo.get((int)value));
						// Only the first space-separated token of the routine name becomes the URI
						// path, e.g. "getOrders (char)" gives "/getOrders". A Count operation adds
						// a filter query built from the routine's parameter, as in
						// "/getOrders?filter={pcFilter}".
						String[] methodArr = row.getName().split(" ");
						String methodName = methodArr[0];
						if(Messages.COUNT.equals(row.getOperation())){
							String parameterName = getParameter(row);
							row.setUri("/"+methodName+"?filter={"+parameterName+"}");
						} else {
							row.setUri("/"+methodName);
						}
						// A new operation resets alias and before-image so values set under the
						// previous operation do not carry over. The alias cell text is cleared
						// directly because the table item is not re-read from the row.
						row.setAlias("");
						row.setBeforeImage(false);
						tableItem.setText(2, "");
						break;
					case 1:
						row.setName(fieldValue);
						tableItem.setText(columnIndex, fieldValue);
						break;
					case 2:				     
						// Alias, return value and before-image can only be edited once an
						// operation is chosen. Returning early leaves the row unchanged and skips
						// the refresh and validation below.
						if("".equals(row.getOperation())) {
							setInvokeMessage(row.getName());
							return;
						}
						row.setAlias(fieldValue);
						tableItem.setText(columnIndex, fieldValue);
						break;
					case 3:
						if("".equals(row.getOperation())) {
							setInvokeMessage(row.getName());
							return;
						}
						// The checkbox value passed in is ignored and the flag is flipped instead,
						// so each accepted edit toggles exactly once.
						row.setReturnValue(!row.isReturnValue());
						break;
					case 4:
						if("".equals(row.getOperation())) {
							setInvokeMessage(row.getName());
							return;
						}
						row.setBeforeImage(!row.isBeforeImage());
						break;
				}
	
				// This refreshes tableViewer, not invokeTableViewer, so the invoke table relies on
				// the setText calls above for its visible cell text.
				tableViewer.refresh();
				setCurrentmethod(row);
				updateInvokeAnnotationText(row.getText());
				validateDialog();
				
			}
			
			private void setInvokeMessage(String name) {
				setMessage(NLS.bind(Messages.MobileServiceInterfaceWizard_SelectInvokeOperation, name));
				
			}

			// Supplies the editor's starting value. The combo expects an Integer index, which
			// stays null when the operation is not in invokeCombo; the checkboxes expect Booleans.
			// Those cases return straight away, while text columns fall through so that null
			// becomes "" before the annotation preview is updated.
			public Object getValue(Object element, String property) {
				ServiceMobileDetailAnnotationInfo row = (ServiceMobileDetailAnnotationInfo)element;
				int columnIndex = getInvokeColumnNames().indexOf(property);
				Object result = null;
				switch (columnIndex) {
					case 0:
						String operation = row.getOperation();
						for(int i=0; i<invokeCombo.size(); i++) {
							if(invokeCombo.get(i).equalsIgnoreCase(operation)) {
								result = i;
								break;
							}
						}
						return result;
					case 1:
						result = row.getName();
						break;
					case 2:
						result = row.getAlias();
						break;
					case 3:
						result = row.isReturnValue();
						return result;
					case 4:
						result = row.isBeforeImage();
						return result;
					default:
						result = "";
				}
				if(result == null) {
					result = "";
				}	
				
				setCurrentmethod(row);
				updateInvokeAnnotationText(row.getText());
				
				return result;
				
			}
			
			// Reports which cells are editable. Each refusal also updates the page message and the
			// preview so the user sees the reason. Routine name is never editable, return value
			// only for PROC nodes, and before-image never for Count.
			public boolean canModify(Object element, String property) {
				ServiceMobileDetailAnnotationInfo row = (ServiceMobileDetailAnnotationInfo) element;
				if (Messages.ROUTINE_NAME.equals(property)) {
					setMessage(Messages.MobileServiceInterfaceWizard_Description);
					setCurrentmethod(row);
					updateInvokeAnnotationText(row.getText());
					return false;
				}
				
				if (Messages.RETURN_VALUE.equals(property)) {
					if (CallableNodeInfo.NodeType.PROC != row.getNodeType()) {
						setMessage(Messages.MobileServiceInterfaceWizard_returnValue_false);
						setCurrentmethod(row);
						updateInvokeAnnotationText(row.getText());
					
						return false;
					}
				}

				if (Messages.BEFORE_IMAGE.equals(property)) {
					if (Messages.COUNT.equals(row.getOperation())) {
						setMessage(Messages.MobileServiceInterfaceWizard_returnValue_count);
						setCurrentmethod(row);
						updateInvokeAnnotationText(row.getText());
					
						return false;
					}
				}
					
				return true;
			}
		};
	}
	
	private void createDetailAnotationComposite(Composite rightComposite) {
		GridData gridData = new GridData();
		gridData.heightHint = 40;

		Label label = new Label(rightComposite, SWT.NULL);
	    label.setLayoutData(gridData);
	    label.setText(""); //$NON-NLS-1$
	   
	    Composite crudTableComp = new Composite(rightComposite, SWT.NONE);
		GridData gData = new GridData(GridData.FILL_HORIZONTAL);
		gData.heightHint = 150;
		crudTableComp.setLayoutData(gData);
		crudTableComp.setLayout(new GridLayout());

		crudTable = new Table(crudTableComp, SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		crudTable.setLinesVisible(true);
		crudTable.setHeaderVisible(true);
		// The combo items are copied into an array at this point, so later changes to comboItems
		// do not reach this editor.
		String[] cItems = comboItems.toArray(new String[0]);
		
		crudTableViewer = new TableViewer(crudTable);
		crudTableViewer.setColumnProperties(crudColumnNames);
		CellEditor[] editors = new CellEditor[crudColumnNames.length];
		
		editors[0] = new TextCellEditor(crudTable);	    
		// A read-only combo limits the routine-name column to the listed entries.
		editors[1] = new ComboBoxCellEditor(crudTable, cItems, SWT.READ_ONLY);
		editors[2] = new TextCellEditor(crudTable);
		editors[3] = new CheckboxCellEditor(crudTable);
	    editors[4] = new CheckboxCellEditor(crudTable);
	    crudTableViewer.setCellEditors(editors);

		createCrudTableColumns(crudTableComp);
		
		crudTableViewer.setCellModifier(crudTableViewerCellModifier());
		crudTableViewer.setContentProvider(new CrudTableContentProvider());
		crudTableViewer.setLabelProvider(new CrudTableLabelProvider());
		
		crudTable.addListener(SWT.Selection, crudTableListener());
		
		crudTable.addListener(SWT.PaintItem, crudTablePaintListener());
		
		Composite textComp = new Composite(rightComposite, SWT.NONE);
		textComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		textComp.setLayout(new GridLayout());
		// The text area is created on rightComposite, not on textComp, so textComp stays empty.
		createDetailAnnotationText(rightComposite);
		
	}
	
	protected Listener crudTablePaintListener() {
		return new Listener() {
		  @Override
		  public void handleEvent(Event event) {
		    Widget item = event.item;
		    ServiceMobileDetailAnnotationInfo model = (ServiceMobileDetailAnnotationInfo) item.getData();
			boolean disabled = false;
			
			// Unlike the invoke table, rows with an empty name are never greyed out here, and
			// before-image is never disabled in the CRUD table.
			if (model != null && !"".equals(model.getName())) {
				if (getNodeType(model) != CallableNodeInfo.NodeType.PROC) {
					if (event.index == 3) {
						disabled = true;
					}
				}
			}
					    
		    boolean checked = false;
		    int width;
		    if (event.index == 3) {
		      if (model==null) {
		    	return;  
		      }
		      
		      checked = model.isReturnValue();
		      width = crudColumn4.getWidth();
		    }
		    else if (event.index == 4) {
			      if (model==null) {
			    	return;  
			      }
			      
			      checked = model.isBeforeImage();
			      width = crudColumn5.getWidth();		    	
		    }
		    else  {
		      return;
		    }
					    
			if(!disabled) {
				event.gc.drawImage(checked ? SharedImages.IMAGE_CHECKED : SharedImages.IMAGE_UN_CHECKED, event.x + width / 2 - IMAGE_WIDTH / 2, event.y);
			}
			else {
				event.gc.drawImage(SharedImages.IMAGE_UN_CHECKED_DISABLED, event.x + width / 2 - IMAGE_WIDTH / 2, event.y);
			}
		  }
		};
	}

	/**
	 * This matches the invoke column layout: five equal-weight columns in a TableColumnLayout that
	 * replaces the composite's GridLayout.
	 */
	protected void createCrudTableColumns(Composite crudTableComp) {
		// Format using TableColumnLayout.
		TableColumnLayout crudTableColumnLayout = new TableColumnLayout();
		
		TableViewerColumn viewerCol1 = new TableViewerColumn(crudTableViewer, SWT.NONE);
		crudColumn1 = viewerCol1.getColumn();
		crudColumn1.setText(Messages.OPERATION);
		crudTableColumnLayout.setColumnData(crudColumn1, new ColumnWeightData(20));
		
		TableViewerColumn viewerCol2 = new TableViewerColumn(crudTableViewer, SWT.NONE);
		crudColumn2 = viewerCol2.getColumn();
		crudColumn2.setText(Messages.ROUTINE_NAME);
		crudTableColumnLayout.setColumnData(crudColumn2, new ColumnWeightData(20));
		
		TableViewerColumn viewerCol3 = new TableViewerColumn(crudTableViewer, SWT.NONE);
		crudColumn3 = viewerCol3.getColumn();
		crudColumn3.setText(Messages.ALIAS);
		crudTableColumnLayout.setColumnData(crudColumn3, new ColumnWeightData(20));
		
		TableViewerColumn viewerCol4 = new TableViewerColumn(crudTableViewer, SWT.NONE);
		crudColumn4 = viewerCol4.getColumn();
		crudColumn4.setText(Messages.RETURN_VALUE);
		crudTableColumnLayout.setColumnData(crudColumn4, new ColumnWeightData(20));
		
		TableViewerColumn viewerCol5 = new TableViewerColumn(crudTableViewer, SWT.NONE);
		crudColumn5 = viewerCol5.getColumn();
		crudColumn5.setText(Messages.BEFORE_IMAGE);
		crudTableColumnLayout.setColumnData(crudColumn5, new ColumnWeightData(20));
		crudTableComp.setLayout(crudTableColumnLayout);
	}

}
