/*
 * Generates the source text of a new enum file. addPages creates the single EnumWizardPage, and
 * generateCode later loads the enum template for the project that holds the chosen container and
 * fills it from that page's model. generateCode reads the page field, so addPages has to run
 * first.
 */
package com.daltelin.pdt.text.wizards;

import com.daltelin.core.metadata.EnumInfo;
import com.daltelin.pdt.core.template.ITemplateArgs;
import com.daltelin.pdt.core.template.ITemplateGenerator;
import com.daltelin.pdt.core.template.OETemplateFactory;
import com.daltelin.pdt.core.template.TemplateArgsImpl;
import com.daltelin.pdt.core.template.TemplateGenerationException;
import com.daltelin.pdt.core.util.CorePdtUtil;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

public class NewEnumWizard extends WizardContainer {

    private EnumWizardPage page;
    private FileContainerData containerData = new FileContainerData();

    @Override
    protected String getTargetEditorId() {
        return "com.daltelin.pdt.text.editor.OEEditor.cls";
    }
    
    @Override
    protected String generateCode(IProgressMonitor monitor) throws TemplateGenerationException {
        OETemplateFactory factory = OETemplateFactory.getInstance();

        ITemplateGenerator template = null;
        IContainer container = getContainerHandle(getContainerData().getContainerName());
        IProject project = container.getProject();
        template = factory.getTemplate("com.daltelin.pdt.text.NewEnum", CorePdtUtil.getLineDelimeter(project));

        ITemplateArgs args = new TemplateArgsImpl();
        // The cast throws ClassCastException if the page's model is not an EnumInfo; the template
        // reads the model under the key "wizardinfo".
        args.set("wizardinfo", (EnumInfo)page.getModelInfo());

        return template.generate(args);
    }
    
    @Override
    protected FileContainerData getContainerData() {
        return containerData;
    }
    
    @Override
    public void addPages() {
        // The page gets this wizard's own FileContainerData, so the container chosen on the page
        // is the one generateCode later resolves to a project.
        page = new EnumWizardPage(this, selection, getContainerData());
        addPage(page);
    }
}
