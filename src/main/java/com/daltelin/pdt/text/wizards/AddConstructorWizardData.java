/*
 * Holds the inputs for the add constructor wizard: the editor and insertion point the caller
 * provides, plus the choices the user makes on the wizard page. AddConstructorWizard.doFinish
 * reads the editor for the document and ABL context, refreshes the insertion position through the
 * provider, and passes the class name, access mode and catch/finally flags to the Constructor it
 * generates. The caller must set the editor, insertion position and provider before the wizard
 * finishes; only the access mode has a default.
 */
package com.daltelin.pdt.text.wizards;

import com.daltelin.pdt.core.ast.TypeDeclaration;
import com.daltelin.pdt.text.actions.editor.IInsertionPointProvider;
import com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider;
import com.daltelin.pdt.text.actions.editor.InsertionPosition;

/**
 * 
 * Data associated with an add constructor wizard
 */
public class AddConstructorWizardData
	{
		/** Caller-provided data members. **/
		
		/** Editor we will make the codegen template change into **/
		private IOESourceEditorActionsDataProvider oetextEditor;
		
		/** Compilation unit in our editor that contains the active selection **/
		private TypeDeclaration typeDeclaration;
		
		/** Previously-calculated insertion position. **/
		private InsertionPosition insertionPosition;
		
		/** Provider of insertion points */
		private IInsertionPointProvider insertionPositionProvider;
		
		/** User-specified wizard data **/
		private String className;
		/**
		 * Passed unchanged as the Constructor's access mode.
		 */
		private int accessMode;
		/**
		 * These flags become the addCatch and addFinally arguments of the generated Constructor.
		 */
		private boolean insertCatch;
		private boolean insertFinally;

		public String getClassName() {
			return className;
		}

		public void setClassName(String className) {
			this.className = className;
		}

		/**
		 * User-specifiable wizard data
		 */
		public AddConstructorWizardData()
		{
			// Only the access mode has a default; every other field stays null or false until its
			// setter is called.
			accessMode = 4;
			}

		/**
		 * Providers of insertion points
		 */
		public IInsertionPointProvider getInsertionPositionProvider()
		{
			// doFinish calls updateInsertionPosition on this object, so it must be set before the
			// wizard finishes.
			return insertionPositionProvider;
		}

		public void setInsertionPositionProvider(IInsertionPointProvider insertionPositionProvider)
		{
			this.insertionPositionProvider = insertionPositionProvider;
		}		
		
		public int getAccessMode()
		{
			return accessMode;
		}

		public void setAccessMode(int accessMode)
		{
			this.accessMode = accessMode;
		}

		public boolean isInsertCatch()
		{
			return insertCatch;
		}

		public void setInsertCatch(boolean insertCatch)
		{
			this.insertCatch = insertCatch;
		}

		public boolean isInsertFinally()
		{
			return insertFinally;
		}

		public void setInsertFinally(boolean insertFinally)
		{
			this.insertFinally = insertFinally;
		}

		public InsertionPosition getInsertionPosition()
		{
			// Used only as the starting point given to the provider, not as the final offset.
			return insertionPosition;
		}

		public void setInsertionPosition(InsertionPosition insertionPosition)
		{
			this.insertionPosition = insertionPosition;
		}

		public IOESourceEditorActionsDataProvider getEditor()
		{
			// This one object supplies both the document to edit and the ABL context used for
			// formatting.
			return oetextEditor;
		}

		public void setEditor(IOESourceEditorActionsDataProvider oetextEditor)
		{
			this.oetextEditor = oetextEditor;
		}

		public void setTypeDeclaration(TypeDeclaration typeDeclaration)
	{
			this.typeDeclaration = typeDeclaration;
		}

		public TypeDeclaration getTypeDeclaration()
		{
			return typeDeclaration;
		}
	}
