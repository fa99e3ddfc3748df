/*
 * Optional extension for providers that also need the hover region and compilation unit.
 */
package com.daltelin.pdt.text.editor.hover;

import com.daltelin.pdt.core.ast.model.ICompilationUnit;

import org.eclipse.jface.text.IRegion;

public interface IHelpProviderExt {
    
    void setHoverRegion(IRegion hoverRegion);

    void setCompilationUnit(ICompilationUnit cu);
    

}
