/*
 * Creates an interface source file by running the NEW_INTERFACE template over the model built by
 * its single InterfaceWizardPage. addPages creates that page with the shared FileContainerData,
 * and generateCode later reads the container name from that same object to find the project, so
 * addPages must run before generateCode.
 */
package com.daltelin.pdt.text.wizards;

import com.daltelin.core.metadata.InterfaceInfo;
import com.daltelin.pdt.core.template.ITemplateArgs;
import com.daltelin.pdt.core.template.ITemplateGenerator;
import com.daltelin.pdt.core.template.OETemplateFactory;
import com.daltelin.pdt.core.template.TemplateArgsImpl;
import com.daltelin.pdt.core.template.TemplateGenerationException;
import com.daltelin.pdt.core.util.CorePdtUtil;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

public class NewInterfaceWizard extends WizardContainer
{
	private InterfaceWizardPage page;
	/**
	 * Handed to the page in addPages, so the page and this wizard work on one instance.
	 */
	private FileContainerData	containerData = new FileContainerData();

	public NewInterfaceWizard()
	{
		super();
	}
	
    @Override
    protected String getTargetEditorId()
    {
        return "com.daltelin.pdt.text.editor.OEEditor.cls"; //$NON-NLS-1$
    }

	public FileContainerData getContainerData()
	{
		return containerData;
	}

	public void addPages()
	{
		page = new InterfaceWizardPage(this, selection, getContainerData());
		addPage(page);
	}

	/* (non-Javadoc)
     * @see com.daltelin.pdt.text.wizards.WizardContainer#generateCode(org.eclipse.core.runtime.IProgressMonitor)
     */
    protected String generateCode(IProgressMonitor monitor) throws TemplateGenerationException
    {
        OETemplateFactory factory = OETemplateFactory.getInstance();
        ITemplateGenerator template = null;
        IContainer container = getContainerHandle(getContainerData().getContainerName());
        IProject project = container.getProject();
        // The project's line delimiter is passed so the generated text uses that project's line
        // endings.
        template = factory.getTemplate(OEWizardTemplateIds.NEW_INTERFACE, CorePdtUtil.getLineDelimeter(project));
       
        ITemplateArgs args = new TemplateArgsImpl();
        // The page's model is cast to InterfaceInfo; a page returning another type makes this
        // throw ClassCastException.
        args.set("wizardinfo", (InterfaceInfo)page.getModelInfo()); //$NON-NLS-1$
        return template.generate(args);
    }
}
