/*
 * Holds the state shared by the add-property wizard and its page: the target editor and
 * insertion-point provider, the chosen insertion position, the property being built, and the
 * access and accessor flags. The wizard fills the declaration list from the parsed source and
 * reads the name, property, extent flag and insertion data when it finishes; the page gets the
 * same instance. Setters store values as given with no checks; all validation happens in the
 * wizard.
 */
package com.daltelin.pdt.text.wizards;

import com.daltelin.core.metadata.OOABLProperty;
import com.daltelin.pdt.core.ast.AbstractDeclaration;
import com.daltelin.pdt.core.ast.TypeDeclaration;
import com.daltelin.pdt.text.actions.editor.IInsertionPointProvider;
import com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider;
import com.daltelin.pdt.text.actions.editor.InsertionPosition;

import java.util.List;

public class AddPropertyWizardData {

	private IOESourceEditorActionsDataProvider editor;
	private IInsertionPointProvider insertionPointProvider;
	private TypeDeclaration typeDeclaration;
	private InsertionPosition insertionPosition;

	private int insertionIndex = 0;
	// Add New Property
	private OOABLProperty property;
	/**
	 * All three access modes start at the same value, 4.
	 */
	private int propertyAccessMode = 4;
	private int getAccessMode = 4;
	private int setAccessMode = 4;

	/**
	 * Empty by default; on finish the wizard compares it case-insensitively against every existing
	 * declaration name.
	 */
	private String name = ""; //$NON-NLS-1$
	private boolean isStatic = false;
	private boolean isAbstract = false;
	private boolean getEnable = true;
	private boolean setEnable = true;
	private boolean getBodyEnable = false;
	private boolean setBodyEnable = false;

	/**
	 * REF_TYPE and DATA_TYPE are the two values used for the type field, which defaults to
	 * DATA_TYPE.
	 */
	public static final int REF_TYPE = 0;
	public static final int DATA_TYPE = 1;
	private int type = DATA_TYPE;

	/**
	 * Null until the wizard sets it; the constructor sets it only when the source parses, and
	 * finish always replaces it with a fresh list.
	 */
	private List<AbstractDeclaration> declarationList;

	/**
	 * False by default, which makes the wizard force the property's extent to 0; when true, the
	 * extent must lie between -1 and 28000.
	 */
	private boolean useExtent;

	public List<AbstractDeclaration> getDeclarationList() {
		return declarationList;
	}

	public void setDeclarationList(List<AbstractDeclaration> declarationList) {
		this.declarationList = declarationList;
	}

	public boolean isUseExtent() {
		return useExtent;
	}

	public void setUseExtent(boolean useExtent) {
		this.useExtent = useExtent;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isGetBodyEnable() {
		return getBodyEnable;
	}

	public void setGetBodyEnable(boolean getBodyEnable) {
		this.getBodyEnable = getBodyEnable;
	}

	public boolean isGetEnable() {
		return getEnable;
	}

	public void setGetEnable(boolean getEnable) {
		this.getEnable = getEnable;
	}

	public int getInsertionIndex() {
		return insertionIndex;
	}

	public void setInsertionIndex(int insertionIndex) {
		this.insertionIndex = insertionIndex;
	}

	public boolean isStatic() {
		return isStatic;
	}

	public void setStatic(boolean isStatic) {
		this.isStatic = isStatic;
	}

	public boolean isAbstract() {
		return isAbstract;
	}

	public void setAbstract(boolean isAbstract) {
		this.isAbstract = isAbstract;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public OOABLProperty getProperty() {
		return property;
	}

	public void setProperty(OOABLProperty property) {
		this.property = property;
	}

	public int getPropertyAccessMode() {
		return propertyAccessMode;
	}

	public void setPropertyAccessMode(int propertyAccessMode) {
		this.propertyAccessMode = propertyAccessMode;
	}

	public boolean isSetBodyEnable() {
		return setBodyEnable;
	}

	public void setSetBodyEnable(boolean setBodyEnable) {
		this.setBodyEnable = setBodyEnable;
	}

	public boolean isSetEnable() {
		return setEnable;
	}

	public void setSetEnable(boolean setEnable) {
		this.setEnable = setEnable;
	}

	public IInsertionPointProvider getInsertionPointProvider() {
		return insertionPointProvider;
	}

	public void setInsertionPointProvider(
			IInsertionPointProvider insertionPointProvider) {
		this.insertionPointProvider = insertionPointProvider;
	}

	public IOESourceEditorActionsDataProvider getEditor() {
		return editor;
	}

	public void setEditor(IOESourceEditorActionsDataProvider editor) {
		this.editor = editor;
	}

	public InsertionPosition getInsertionPosition() {
		return insertionPosition;
	}

	public void setInsertionPosition(InsertionPosition insertionPosition) {
		this.insertionPosition = insertionPosition;
	}

	public int getGetAccessMode() {
		return getAccessMode;
	}

	public void setGetAccessMode(int getAccessMode) {
		this.getAccessMode = getAccessMode;
	}

	public int getSetAccessMode() {
		return setAccessMode;
	}

	public void setSetAccessMode(int setAccessMode) {
		this.setAccessMode = setAccessMode;
	}

	public void setTypeDeclaration(TypeDeclaration typeDeclaration) {
		this.typeDeclaration = typeDeclaration;

	}

	public TypeDeclaration getTypeDeclaration() {
		return typeDeclaration;
	}

}
