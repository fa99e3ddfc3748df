/*
 * Mutable holder for the choices made in the add-test-method dialog, shared by reference between
 * AddTestMethodWizard and AddTestMethodWizardPage. The page's listeners write into it as controls
 * change, and the wizard's doFinish reads it. doFinish also writes back the list of existing names
 * and the extent it settles on.
 */
package com.daltelin.pdt.text.wizards;

import com.daltelin.pdt.core.ast.TypeDeclaration;
import com.daltelin.pdt.text.actions.editor.IInsertionPointProvider;
import com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider;
import com.daltelin.pdt.text.actions.editor.InsertionPosition;

import java.util.List;

public class AddTestMethodWizardData {
	private IOESourceEditorActionsDataProvider editor;
	private IInsertionPointProvider insertionProvider;
	/**
	 * Read by the page constructor to decide isAbstractEnabled, so it must be set before the page
	 * is built.
	 */
	private TypeDeclaration typeDeclaration;
	private boolean generateFinal = false;
	private boolean generateStatic = false;
	private boolean generateCatch = false;
	private boolean generateFinally = false;
	private boolean generateAbstract = false;
	private String returnType;
	private String methodName;
	// public access
	private int accessMode = 4;
	private InsertionPosition insertionPosition;
	/**
	 * Upper-cased names already present in the compilation unit; null until doFinish stores them,
	 * and both duplicate checks skip a null or empty list.
	 */
	private List methodNames;
	/**
	 * The page stores -1 for a blank field and -2 for negative or unparsable text; doFinish sets 0
	 * when extent is not used and rejects values below -1 or above 28000.
	 */
	private int extent;
	private boolean useExtent;
	/**
	 * Holds the item text of the annotation combo, such as "Test", and is passed to the template
	 * as annotationValue.
	 */
	private String annotationSelected;

	public int getExtent() {
		return extent;
	}

	public void setExtent(int extent) {
		this.extent = extent;
	}

	public InsertionPosition getInsertionPosition() {
		return insertionPosition;
	}

	public IOESourceEditorActionsDataProvider getEditor() {
		return editor;
	}

	public void setEditor(IOESourceEditorActionsDataProvider editor) {
		this.editor = editor;
	}

	public IInsertionPointProvider getInsertionProvider() {
		return insertionProvider;
	}

	public void setInsertionProvider(IInsertionPointProvider insertionProvider) {
		this.insertionProvider = insertionProvider;
	}

	public int getAccessMode() {
		return accessMode;
	}

	public void setAccessMode(int accessMode) {
		this.accessMode = accessMode;
	}

	public boolean isFinal() {
		return generateFinal;
	}

	public void setFinal(boolean finalEnable) {
		this.generateFinal = finalEnable;
	}

	public boolean isAbstract() {
		return generateAbstract;
	}

	public void setAbstract(boolean generateAbstract) {
		this.generateAbstract = generateAbstract;
	}

	public boolean generateCatch() {
		return generateCatch;
	}

	public void setGenerateCatch(boolean generateCatch) {
		this.generateCatch = generateCatch;
	}

	public boolean generateFinally() {
		return generateFinally;
	}

	public void setGenerateFinally(boolean generateFinally) {
		this.generateFinally = generateFinally;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public String getReturnType() {
		return returnType;
	}

	public void setReturnType(String returnType) {
		this.returnType = returnType;
	}

	public boolean generateStatic() {
		return generateStatic;
	}

	public void setGenerateStatic(boolean staticEnable) {
		this.generateStatic = staticEnable;
	}

	public void setInsertionPosition(InsertionPosition insertionPosition) {
		this.insertionPosition = insertionPosition;
	}

	public List getMethodNames() {
		return methodNames;
	}

	public void setMethodNames(List methodNames) {
		this.methodNames = methodNames;
	}

	public boolean isUseExtent() {
		return useExtent;
	}

	public void setUseExtent(boolean useExtent) {
		this.useExtent = useExtent;
	}

	public void setTypeDeclaration(TypeDeclaration typeDeclaration) {
		this.typeDeclaration = typeDeclaration;
	}

	public TypeDeclaration getTypeDeclaration() {
		return typeDeclaration;
	}

	public String getAnnotationSelected() {
		return annotationSelected;
	}

	public void setAnnotatonSelected(String annotationSelected) {
		this.annotationSelected = annotationSelected;
	}
}
