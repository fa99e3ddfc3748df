/*
 * Turns an array of module definitions into an XML DOM tree and writes that tree, indented, into a
 * workspace file. saveContentDefinition drives the flow: it gets the target file through
 * getContentFile, builds the tree with convertEntriesToDoc, turns it into bytes with
 * writeXmlByteArray, and then creates or overwrites the file from those bytes. The target file is
 * fixed at construction and is shared by every save call. Failures during transforming or stream
 * closing surface as CoreException carrying the project plugin id.
 */
package com.daltelin.pdt.project.module;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.util.CorePdtUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ModuleContentWriter
{

    private IFile file;
    /**
     * Initial capacity of the in-memory output buffer; the buffer grows past it as needed, so this
     * only sizes the first allocation.
     */
    private final static int DOM_STREAM_LEN = 1024;


    public ModuleContentWriter(IFile file)
    {
        this.file = file;
    }

    /***
     * @param moduleDefinitions
     * @return
     */
    public Document convertEntriesToDoc(ModuleDefinition[] moduleDefinitions)
    {

        DocumentBuilderFactory docfactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = null;
        Document doc;
        try
        {
            docBuilder = docfactory.newDocumentBuilder();
        }
        catch(ParserConfigurationException e)
        {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.project"); //$NON-NLS-1$
        }

        doc = docBuilder.newDocument();

        // The single root element carries the default version from CorePdtUtil, and every module
        // element hangs under it.
        Element content = doc.createElement("module-content"); //$NON-NLS-1$
        content.setAttribute("version", CorePdtUtil.getDefaultProgressVersion()); //$NON-NLS-1$
        doc.appendChild(content);

        // Each definition becomes one module element, in array order; an empty array yields a root
        // with no children.
        for(ModuleDefinition moduleDefinition : moduleDefinitions)
        {

            Element moduleNode = doc.createElement("module"); //$NON-NLS-1$
            content.appendChild(moduleNode);

            moduleNode.setAttribute("id", moduleDefinition.getId()); //$NON-NLS-1$
            moduleNode.setAttribute("name", moduleDefinition.getModuleName()); //$NON-NLS-1$

            // Each path becomes a resource child, and publish is written as the text true or false
            // through String.valueOf. For example, a published path src gives resource path="src"
            // publish="true".
            for(ModulePath modulePath : moduleDefinition.getModulePaths())
            {
                Element dir = doc.createElement("resource"); //$NON-NLS-1$
                dir.setAttribute("path", modulePath.getPath()); //$NON-NLS-1$
                dir.setAttribute("publish", String.valueOf(modulePath.shouldPublish())); //$NON-NLS-1$
                moduleNode.appendChild(dir);
            }
        }

        return doc;
    }

    /***
     * Convert and save the edits.
     * 
     * @param moduleDefinitions
     * @param monitor
     * @throws CoreException
     */
    public void saveContentDefinition(ModuleDefinition[] moduleDefinitions, IProgressMonitor monitor)
            throws CoreException
    {

        // Resolved through the protected getContentFile, which a subclass may override; by default
        // it is the file given to the constructor.
        IFile propathFile = getContentFile();

        Document doc = convertEntriesToDoc(moduleDefinitions);

        InputStream stream = null;

        try
        {
            // The whole document is turned into bytes before the file is touched, so a transform
            // failure throws before the file is created or changed.
            stream = new ByteArrayInputStream(writeXmlByteArray(doc));
            // create handles a missing file and setContents an existing one; both pass force as
            // true, and setContents also asks the workspace to keep local history.
            if(!propathFile.exists())
            {
                propathFile.create(stream, true, monitor);
            }
            else
            {
                propathFile.setContents(stream, true, true, monitor);
            }

        }
        finally
        {
            try
            {
                if(stream != null)
                {
                    stream.close();
                }
            }
            catch(IOException e)
            {
                // An IOException from closing is wrapped in a CoreException with the same plugin
                // id used elsewhere in this class.
                throw new CoreException(new Status(IStatus.ERROR, "com.daltelin.pdt.project", e //$NON-NLS-1$
                        .getMessage(), e));
            }

        }
    }

    /**
     * Returns the file fixed at construction; an override points every save at another file.
     */
    protected IFile getContentFile()
    {
        return file;
    }

    /**
     * Write Xml document to a byte[]
     */
    public byte[] writeXmlByteArray(Document doc) throws CoreException
    {
        // Declared outside the try so that finally can close it and the final return can read its
        // bytes.
        ByteArrayOutputStream out = null;
        try
        {
            Source source = new DOMSource(doc);

            out = new ByteArrayOutputStream(DOM_STREAM_LEN);
            Result result = new StreamResult(out);

            // A new transformer is built on each call; the INDENT property set to yes requests
            // line breaks and indentation in the output.
            Transformer xformer = TransformerFactory.newInstance().newTransformer();
            xformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
            xformer.setOutputProperty(OutputKeys.METHOD, "xml"); //$NON-NLS-1$
            xformer.transform(source, result);
        }
        catch(TransformerConfigurationException e)
        {
            throw new CoreException(new Status(IStatus.ERROR, "com.daltelin.pdt.project", e //$NON-NLS-1$
                    .getMessage(), e));
        }
        catch(TransformerException e)
        {
            throw new CoreException(new Status(IStatus.ERROR, "com.daltelin.pdt.project", e //$NON-NLS-1$
                    .getMessage(), e));
        }
        finally
        {
            try
            {
                if(out != null)
                {
                    out.close();
                }
            }
            catch(IOException e)
            {
                throw new CoreException(new Status(IStatus.ERROR, "com.daltelin.pdt.project", e //$NON-NLS-1$
                        .getMessage(), e));
            }
        }

        // Only reached when the transform succeeds; transform failures are rethrown as
        // CoreException above.
        return out.toByteArray();
    }
}
