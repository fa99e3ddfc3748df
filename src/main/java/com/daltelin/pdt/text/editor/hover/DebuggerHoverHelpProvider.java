/*
 * Supplies hover text with the current value of an identifier while a debug session is paused in
 * the file shown in the editor. isInfoAvailable first checks that the selected debug context is a
 * stack frame or thread of the expected class, and that the frame's source file is the editor's
 * file. It then looks up the value and caches it in m_cache. getHelpContext uses that cached value
 * once and clears it, looking the value up again only when nothing was cached. Class-specific
 * calls on frames and buffers go through reflection, using the class names in the constants and
 * the debug element's own class loader.
 */
package com.daltelin.pdt.text.editor.hover;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.Identifier;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IASTToken;
import com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider;
import com.daltelin.pdt.text.actions.editor.IOESourceViewerActionsDataProvider;
import com.daltelin.pdt.text.editor.IABLContext;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.ui.DebugUITools;

public class DebuggerHoverHelpProvider implements IHelpProvider 
{	
    /**
     * These names are compared with the runtime class names of debug elements and passed to
     * Class.forName for reflective calls.
     */
    private static final String ABL_THREAD_CLASS_NAME = "com.daltelin.pdt.debug.core.model.ABLThread"; //$NON-NLS-1$
    private static final String ABL_STACK_FRAME_CLASS_NAME = "com.daltelin.pdt.debug.core.model.ABLStackFrame"; //$NON-NLS-1$ 
    private static final String ABL_TEMP_TABLE_CLASS_NAME = "com.daltelin.pdt.debug.core.model.ABLTempTable"; //$NON-NLS-1$
    private static final String ABL_BUFFER_CLASS_NAME = "com.daltelin.pdt.debug.core.model.ABLBuffer"; //$NON-NLS-1$


	private IOESourceViewerActionsDataProvider m_configuration = null; 
	/**
	 * The value found by the last isInfoAvailable call, handed to the next getHelpContext and then
	 * cleared.
	 */
	private String m_cache = null;
		
	public void init(IABLContext context)
	{
	}


	public IHelpContext getHelpContext(IASTToken tknode) 
	{
		Identifier identifier = getIdentifier((IASTNode) tknode);
		if (identifier == null)
			return null;
		
		String variableName = identifier.getName();

		// A null cache, either from no prior check or from a lookup that found nothing, triggers a
		// fresh lookup.
		String value = (m_cache == null) ? getValue(variableName) : m_cache;
				
		// Clearing makes each cached value serve a single hover.
		m_cache = null; // Reset value
		
		if (value == null)
		{
			return new HelpContext(variableName);
		}
		else 
		{
			// Example: identifier x with value 5 gives the text "x = 5"; with no value the text is
			// just "x".
			return new HelpContext(variableName + " = " + value);
		}
	}


    public boolean isInfoAvailable(IASTToken tknode) {

		if (tknode == null)
			return false;		
		// Without a configuration there is no editor resource to compare the frame's file with.
		if (m_configuration == null)
			return false;
		
		IStackFrame stackFrame = getFrame();
		if (stackFrame == null) 
		{
			return false;
		}

		String absolutePath = getAbsolutePath(stackFrame);        
        if (absolutePath == null) 
        {
            return false;
        }
        
        File stackFile = new File(absolutePath);
        File editorFile = null;
        
        if (m_configuration instanceof IOESourceEditorActionsDataProvider)
        {
            IResource resource = ((IOESourceEditorActionsDataProvider)m_configuration).getResource();
            if (resource != null) 
            {
                // The editor's file is the resource's location in the file system.
                editorFile = resource.getLocation().toFile();                  
            }
        }
        
        // File.equals compares abstract path names, so a frame in another file, or an editor
        // without a resource, gives false.
        if (!stackFile.equals(editorFile)) 
        {
            return false;
        }
        
        Identifier identifier = getIdentifier(tknode);
        if (identifier == null)
        	return false;
        
        String variableName = identifier.getName();
        // The lookup result is kept so that getHelpContext need not repeat it.
        m_cache = getValue(variableName);

        if (m_cache != null)
        {
        	return true;
        }
        else 
        {
        	return false;
        }
    }
	
	public void setConfiguration(IOESourceViewerActionsDataProvider configuration) 
	{
		m_configuration = configuration;
	}
	
    private IStackFrame getFrame() 
    {
        // The current debug context is adapted to IDebugElement; with no context, element stays
        // null and the method returns null.
        IAdaptable adaptable = DebugUITools.getDebugContext();
        IDebugElement element = null;
        if(adaptable != null) {
            element = adaptable.getAdapter(IDebugElement.class);
        }
        // Class names must match exactly, so a subclass of the expected frame or thread class is
        // rejected.
        if ((element instanceof IStackFrame) && ABL_STACK_FRAME_CLASS_NAME.equals(element.getClass().getName())) {
            return (IStackFrame) element;
        }
        if ((element instanceof IThread) && ABL_THREAD_CLASS_NAME.equals(element.getClass().getName())) {
            try {
                // A thread stands for its top frame; a DebugException gives null.
                return ((IThread) element).getTopStackFrame();
            } catch (DebugException e) {
                return null;
            }
        }
        
        return null;
    }
    
    private Class getABLStackFrameClass(IStackFrame stackFrame) {
        
        Class cls = null;
        try {
            // Loaded through the frame's own class loader without initialization; null when that
            // loader cannot see the class.
            cls = Class.forName(ABL_STACK_FRAME_CLASS_NAME, false, stackFrame.getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            // ignore, which basically means we don't have the class we're looking for
        }
        return cls; 
    }
    
    private String getAbsolutePath(IStackFrame stackFrame) {

        String result = null;

        Class cls = getABLStackFrameClass(stackFrame);
        if (cls != null) {

            Class parameters[] = new Class[] {};
            Method method = null;
            try {
                // A missing or inaccessible method, or a failing call, leaves the result null.
                method = cls.getMethod("getAbsolutePath", parameters); //$NON-NLS-1$
            } catch (SecurityException e) {
            } catch (NoSuchMethodException e) {
            }

            // In case we've found *getAbsolutePath* method invoke it
            if (method != null) {
                try {
                    result = (String) method.invoke(stackFrame);
                } catch (IllegalArgumentException e) {
                    // ignore
                } catch (IllegalAccessException e) {
                    // ignore
                } catch (InvocationTargetException e) {
                    // ignore
                }
            }
        }
        
        return result;
    }

    private Class getABLTempTableClass(IVariable variable) {
        
        Class cls = null;
        try {
            // The same lookup as for the stack frame class, through the variable's class loader.
            cls = Class.forName(ABL_TEMP_TABLE_CLASS_NAME, false, variable.getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            // ignore, which basically means we don't have the class we're looking for
        }
        return cls; 
    }

    private Class getABLBufferClass(IVariable variable) {
        
        Class cls = null;
        try {
            cls = Class.forName(ABL_BUFFER_CLASS_NAME, false, variable.getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            // ignore, which basically means we don't have the class we're looking for
        }
        return cls; 
    }

	/**
	 * Calls getFieldValue(String) on the temp-table variable by reflection; any reflection failure
	 * yields null.
	 */
	private String getTempTableFieldValue(IVariable tempTable, String fieldName) {
	    
        String result = null;

        Class cls = getABLTempTableClass(tempTable);
        if (cls != null) {

            Class parameters[] = new Class[] {String.class};
            Method method = null;
            try {
                method = cls.getMethod("getFieldValue", parameters); //$NON-NLS-1$
            } catch (SecurityException e) {
            } catch (NoSuchMethodException e) {
            }

            // In case we've found *getFieldValue* method invoke it
            if (method != null) {
                try {
                    Object [] params = new Object[] {fieldName}; 
                    result = (String)method.invoke(tempTable, params);
                } catch (IllegalArgumentException e) {
                    // ignore
                } catch (IllegalAccessException e) {
                    // ignore
                } catch (InvocationTargetException e) {
                    // ignore
                }
            }
        }
        
        return result;
	}

	/**
	 * The same reflective getFieldValue call, made on a buffer variable.
	 */
	private String getBufferFieldValue(IVariable bufferVariable, String fieldName) {
	    
        String result = null;

        Class cls = getABLBufferClass(bufferVariable);
        if (cls != null) {

            Class parameters[] = new Class[] {String.class};
            Method method = null;
            try {
                method = cls.getMethod("getFieldValue", parameters); //$NON-NLS-1$
            } catch (SecurityException e) {
            } catch (NoSuchMethodException e) {
            }

            // In case we've found *getFieldValue* method invoke it
            if (method != null) {
                try {
                    Object [] params = new Object[] {fieldName}; 
                    result = (String)method.invoke(bufferVariable, params);
                } catch (IllegalArgumentException e) {
                    // ignore
                } catch (IllegalAccessException e) {
                    // ignore
                } catch (InvocationTargetException e) {
                    // ignore
                }
            }
        }
        
        return result;
	}
	    
	
	private String getValue(String variableName) {

		if (variableName == null)
			return null;
		
		// Dotted names split into table and field: "a.b.c" gives table b and field c, and
		// "ttCust.Name" gives table ttCust and field Name; any other part count leaves both null.
		String [] data = variableName.split("[.]");
		String tableName = null;
		String fieldName = null;
		
		if (data.length == 3)
		{
			tableName = data[1];
			fieldName = data[2];
		}
		else if (data.length == 2)
		{
			tableName = data[0];
			fieldName = data[1];
		}
		
		String result = null;

		List<String> list = new ArrayList<String>();
		
		IStackFrame stackFrame = getFrame();
		try {
			IVariable[] variables = stackFrame.getVariables();
			for (IVariable variable : variables) 
			{
				// A frame variable whose name matches the whole identifier, ignoring case, wins at
				// once with its value string.
				if (variable.getName().equalsIgnoreCase(variableName)) 
				{
					result = variable.getValue().getValueString();
					return result; 
				}
				else if (ABL_BUFFER_CLASS_NAME.equals(variable.getClass().getName()))
				{
					// For a variable of the buffer class, the whole identifier is first tried as a
					// field name of that buffer.
					result = getBufferFieldValue(variable, variableName);
					
					if (result != null)
					{
						list.add(result);
					}

					// If the buffer's name also matches the table part, the field part is tried
					// too, so one buffer can add two results.
					if ((tableName != null) && (variable.getName().equalsIgnoreCase(tableName)))
					{
						result = getBufferFieldValue(variable, fieldName);
						
						if (result != null)
						{
							list.add(result);
						}
					}
				}
			}
		}
		catch (Exception e) {
			// Any exception, such as a failure while reading a variable, is logged, and the
			// results gathered so far are still used.
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
		}

		// A value is returned only when exactly one buffer lookup succeeded; none or several, as
		// when two buffers both have the field, give null.
		result = (list.size() == 1) ? list.get(0) : null;
				
		return result;
	}
	
	private Identifier getIdentifier(IASTToken tknode)
	{
        IASTNode node = null;
        // Tokens that are not AST nodes have no identifier.
        if (!(tknode instanceof IASTNode))
            return null;
        
        node = (IASTNode) tknode;
        if (node == null)
            return null;
        
        // Either the token itself or its parent must be an Identifier; otherwise the result is
        // null.
        IASTNode parent = node.getParent();
        Identifier idnode = null;
        if (node instanceof Identifier)
            idnode = (Identifier) node;
        else if (parent != null)
        {
            if (parent instanceof Identifier)
            {                    
                idnode = (Identifier) node.getParent();
            }
        }
        
        return idnode;
	}
}
