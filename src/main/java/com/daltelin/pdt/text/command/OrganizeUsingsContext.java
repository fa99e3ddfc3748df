/*
 * Supplies one file's compilation unit and document to the organize USING statements processor.
 * Each is loaded on the first request and cached for later calls, and the file is fixed at
 * construction and must not be null.
 */
package com.daltelin.pdt.text.command;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.text.annotations.AnnotationUtil;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.IDocument;

/**
 * Default implementation of the <code>IOrganizeUsingsContext</code> interface.
 */
public final class OrganizeUsingsContext implements IOrganizeUsingsContext {

  private IFile file;

  private ICompilationUnit cu;

  private IDocument document;

  /**
   * Initalizes a newly created organize USING statements context.
   * 
   * @param file
   */
  public OrganizeUsingsContext(IFile file) {
    Assert.isNotNull(file, "File Cannot be null");
    this.file = file;

  }

  public IFile getFile() {
    return file;
  }

  public ICompilationUnit getCompilationUnit() {
    // The compilation unit is fetched once through AnnotationUtil and reused; a null result leads
    // to a new fetch on the next call.
    if (cu == null)
      cu = AnnotationUtil.getCompilationUnit(getFile(),
          8, new NullProgressMonitor());
    return cu;
  }

  public IDocument getDocument() {
    // The document comes from the shared text file buffer; after a CoreException is logged the
    // result stays null, and a later call tries again.
    if (document == null) {
      ITextFileBufferManager bufferManager = FileBuffers.getTextFileBufferManager();
      try {
        bufferManager.connect(file.getFullPath(), LocationKind.IFILE, new NullProgressMonitor());
        ITextFileBuffer fileBuffer = bufferManager.getTextFileBuffer(file.getFullPath(),
            LocationKind.IFILE);
        document = fileBuffer.getDocument();
        bufferManager.disconnect(file.getFullPath(), LocationKind.IFILE, new NullProgressMonitor());
      } catch (CoreException e) {
        OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
      }
    }
    return document;
  }
}
