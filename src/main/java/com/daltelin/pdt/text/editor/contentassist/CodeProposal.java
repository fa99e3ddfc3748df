/*
 * Builds code-completion proposals for source-code metadata elements such as procedures, types,
 * packages, methods, variables, tables and buffers. For each proposal it chooses the label, extra
 * info, icon, inserted text, caret position and sort priority by testing the runtime type of the
 * inherited hit. Most methods are instanceof chains over the metadata interfaces, so the order of
 * each chain decides which branch wins when an element implements several interfaces. Shown text
 * comes from the element's descriptor, which is fetched once and cached. The replacement string
 * also feeds getSelection, which places the caret after or inside the brackets depending on the
 * bracketing preference. Nested subclasses override replacement text, display text, prefix
 * matching, ordering or priority for types, generic types, procedure folders, parameters and
 * packages.
 */
package com.daltelin.pdt.text.editor.contentassist;

import com.daltelin.core.metadata.AccessMode;
import com.daltelin.core.metadata.IBrowseInfo;
import com.daltelin.core.metadata.IBufferInfo;
import com.daltelin.core.metadata.ICodeContainerInfo;
import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.ICodeFolderInfo;
import com.daltelin.core.metadata.IColumnInfo;
import com.daltelin.core.metadata.IDataSourceInfo;
import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.metadata.IDatasetInfo;
import com.daltelin.core.metadata.IElementDescriptor;
import com.daltelin.core.metadata.IEventInfo;
import com.daltelin.core.metadata.IFrameInfo;
import com.daltelin.core.metadata.IFunctionInfo;
import com.daltelin.core.metadata.IIndexInfo;
import com.daltelin.core.metadata.IMemberInfo;
import com.daltelin.core.metadata.IMethodInfo;
import com.daltelin.core.metadata.IPackageInfo;
import com.daltelin.core.metadata.IParameterInfo;
import com.daltelin.core.metadata.IProcedureFolderInfo;
import com.daltelin.core.metadata.IProcedureInfo;
import com.daltelin.core.metadata.IPropertyInfo;
import com.daltelin.core.metadata.IQueryInfo;
import com.daltelin.core.metadata.IStreamInfo;
import com.daltelin.core.metadata.ITempTableInfo;
import com.daltelin.core.metadata.ITriggerInfo;
import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.core.metadata.IVariableInfo;
import com.daltelin.core.metadata.IWidgetInfo;
import com.daltelin.core.metadata.IWorkTableInfo;
import com.daltelin.core.metadata.ParameterMode;
import com.daltelin.pdt.text.SharedImages;
import com.daltelin.pdt.text.decorator.OEElementImageDescriptor;
import com.daltelin.pdt.text.preferences.OEPreferences;

import java.util.StringTokenizer;

import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Base proposal for any code element. A metadata kind with no matching branch falls through to the
 * defaults: no image, the display string as replacement, hit.toString() as text, and the unknown
 * priority.
 */
@SuppressWarnings("deprecation")
public class CodeProposal extends CompletionProposal
{

    /**
     * The element passed to the constructor, kept as ICodeElementInfo so getDescriptor can ask it
     * for its description.
     */
    private ICodeElementInfo  info;
    /**
     * Lazily filled cache of info.getDescription(). While the element keeps returning null, every
     * label or extra-info request asks again.
     */
    private IElementDescriptor descriptor;

    /**
     * The same element goes to the superclass and is also kept here; offset and length are handed
     * on unchanged.
     */
    public CodeProposal(int replacementOffset, int length, ICodeElementInfo info)
    {
        super(replacementOffset, length, info);
        this.info = info;
    }

    @Override
    public String getAdditionalProposalInfo()
    {
        // The extra-info text is the descriptor's full description, or null when the element has
        // none.
        IElementDescriptor desc = getDescriptor();
        if (desc != null)
        {
            return desc.getFullDescription();
        }
        return null;
    }    
 
    @Override
    public String getDisplayString()
    {
        // The list label comes from the same cached descriptor. It is also the fallback
        // replacement text for element kinds getReplacementString does not handle.
        IElementDescriptor desc = getDescriptor();
        if (desc != null)
        {
            return desc.getLabel();
        }
        return null;
    }    
    
    protected IElementDescriptor getDescriptor()
    {
        if (descriptor == null)
        {
            // Filled only on first use, so building many proposals does not ask every element for
            // a description up front.
            descriptor = this.info.getDescription(); 
        }
        return descriptor;
    }
    
    @Override
    public Image getImage()
    {
        // Each branch returns, so only the first matching interface decides the icon. A property
        // icon is reachable only through the IVariableInfo branch further down.
        if (this.hit instanceof IProcedureInfo)
        {
            IProcedureInfo procedure = (IProcedureInfo)this.hit;
            // Internal procedures and procedure files share the interface but get different icons.
            if (procedure.isInternal())
            {
                return SharedImages.IMAGE_PROCEDURE;
            }
            else
            {
                return SharedImages.IMAGE_PROCED_FILE;
            }
        }
        else if (this.hit instanceof ITypeInfo)
        {
            ITypeInfo typeInfo = (ITypeInfo)this.hit;
            return typeInfo.isInterface() ? SharedImages.IMAGE_INTERFACE : SharedImages.IMAGE_CLASS;
        }
        else if (this.hit instanceof IPackageInfo)
        {
            return SharedImages.IMAGE_PACKAGE;
        }
        else if (this.hit instanceof IProcedureFolderInfo)
        {
            // Procedure folders borrow the workbench's generic folder image instead of a project
            // icon.
            return (PlatformUI.getWorkbench()).getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER);
        }
		else if (this.hit instanceof IParameterInfo)
		{
			// The overlay flag depends only on the parameter mode. Input-output and output each
			// have their own value; every other mode, including a null mode, takes the third.
			IParameterInfo parameter = (IParameterInfo) this.info;
			int flag = 0;
			ParameterMode paramMode = parameter.getMode();
			if (paramMode == ParameterMode.INPUT_OUTPUT)
			{
				flag = 8388608;
			}
			else if (paramMode == ParameterMode.OUTPUT)
			{
				flag = 4194304;
			}
			else
			{
				flag = 2097152;
			}

			// The plain parameter icon plus the mode overlay picked above.
			return getDecoratedImage("icons/16/parameter_obj.png", flag);
		}
        else if (this.hit instanceof IEventInfo)
        {
            IEventInfo info = (IEventInfo)this.hit;
            // Access mode gives the base overlay bits, and static and final are ORed on. Abstract
            // picks the base icon rather than adding an overlay.
            int methodAccessModifiers = getAccessModifiers(info.getAccessMode());
            if (info.isStatic())
            {
                methodAccessModifiers = methodAccessModifiers | OEElementImageDescriptor.STATIC;
            }
            if (info.isFinal())
            {
                methodAccessModifiers = methodAccessModifiers | OEElementImageDescriptor.FINAL;
            }
            if (info.isAbstract())
            {
                return getDecoratedImage("icons/16/event_abs_obj.gif", methodAccessModifiers);
            }
            else
            {
                return getDecoratedImage("icons/16/event_obj.gif", methodAccessModifiers);
            }
        }
        else if (this.hit instanceof IMethodInfo)
        {
            IMethodInfo info = (IMethodInfo)this.hit;
            // Same scheme as events, plus a constructor bit, so a static abstract method keeps
            // both its access and static bits on the abstract icon.
            int methodAccessModifiers = getAccessModifiers(info.getAccessMode());
            if (info.isStatic())
            {
                methodAccessModifiers = methodAccessModifiers | OEElementImageDescriptor.STATIC;
            }
            if (info.isFinal())
            {
                methodAccessModifiers = methodAccessModifiers | OEElementImageDescriptor.FINAL;
            }
            if (info.isConstructor())
            {
                methodAccessModifiers = methodAccessModifiers | OEElementImageDescriptor.CONSTRUCTOR;
            }
            if (info.isAbstract())
            {
                return getDecoratedImage("icons/16/method_abs_obj.gif", methodAccessModifiers);
            }
            else
            {
                return getDecoratedImage("icons/16/method_obj.gif", methodAccessModifiers);
            }
        }
        else if (this.hit instanceof IVariableInfo)
        {
            IVariableInfo field = (IVariableInfo)this.hit;
            // Access overlays apply only when the variable's container is a type. Variables of
            // other containers start from zero bits but still get the static, global, shared and
            // new-shared overlays below.
            int methodAccessModifiers = 0;
            if (field.getCodeContainer() instanceof ITypeInfo)
            {
                methodAccessModifiers = getAccessModifiers(field.getAccessMode());
            }

            // Default icon, replaced for properties by an abstract or plain property icon.
            String imageName = "icons/16/var_obj.gif";
			if (hit instanceof IPropertyInfo)
			{
				IPropertyInfo pi = (IPropertyInfo) hit;
				if (pi.isAbstract())
				{
					imageName = "icons/16/property_abs_obj.gif";
				}
				else
				{
					imageName = "icons/16/property_obj.gif";
				}
			}

            if (field.isStatic())
            {
                methodAccessModifiers = methodAccessModifiers | OEElementImageDescriptor.STATIC;
            }
            if (field.isGlobal())
            {
                methodAccessModifiers = methodAccessModifiers | OEElementImageDescriptor.GLOBAL;
            }
            if (field.isShared())
            {
                methodAccessModifiers = methodAccessModifiers | OEElementImageDescriptor.SHARED;
            }
            if (field.isNewShared())
            {
                methodAccessModifiers = methodAccessModifiers | OEElementImageDescriptor.NEW_SHARED;
            }
            return getDecoratedImage(imageName, methodAccessModifiers);
        }
        else if (this.hit instanceof ITempTableInfo)
        {
            ITempTableInfo tt = (ITempTableInfo)this.hit;
            // Temp tables, buffers, datasets, data sources, queries and streams all follow one
            // rule, shared through getCodeElementImage.
            return getCodeElementImage(tt, "icons/16/table_tree.gif", SharedImages.IMAGE_TABLE);
        }
        else if (this.hit instanceof IBufferInfo)
        {
            IBufferInfo buffer = (IBufferInfo)this.hit;
            return getCodeElementImage(buffer, "icons/16/buffer.gif", SharedImages.IMAGE_BUFFER);
        }
        else if (this.hit instanceof IDatasetInfo)
        {
            IDatasetInfo dataSet = (IDatasetInfo)this.hit;
            return getCodeElementImage(dataSet, "icons/16/dataset_obj.gif", SharedImages.IMAGE_DATASET);
        }
        else if (this.hit instanceof IDataSourceInfo)
        {
            IDataSourceInfo dataSource = (IDataSourceInfo)this.hit;
            return getCodeElementImage(dataSource, "icons/16/datasource.gif", SharedImages.IMAGE_DATA_SOURCE);
        }
        else if (this.hit instanceof IQueryInfo)
        {
            IQueryInfo query = (IQueryInfo)this.hit;
            return getCodeElementImage(query, "icons/16/query.gif", SharedImages.IMAGE_QUERY);
        }
        else if (this.hit instanceof IStreamInfo)
        {
            IStreamInfo stream = (IStreamInfo)this.hit;
            return getCodeElementImage(stream, "icons/16/stream.gif", SharedImages.IMAGE_STREAM);
        }
        else if (this.hit instanceof IIndexInfo)
        {
            // Indexes and columns use fixed images with no access overlay.
            return SharedImages.IMAGE_INDEX;
        }
        else if (this.hit instanceof IColumnInfo)
        {
            return SharedImages.IMAGE_FIELD;
        }
		else if (this.hit instanceof IFunctionInfo)
		{
			IFunctionInfo fi = (IFunctionInfo) this.hit;
			// Function prototypes and full function definitions get different images.
			if (fi.isProtoType())
			{
				return SharedImages.IMAGE_FUNCTION_PROTOTYPE;
			}
			else
			{
				return SharedImages.IMAGE_FUNCTION;
			}
		}
        // No image when the element matches none of the branches above.
        return null;
    }
    
    /**
     * A member whose container is a type gets the named icon with access-mode overlays. Anywhere
     * else it gets the plain shared image, so the same kind of element looks different inside and
     * outside a class.
     */
    private Image getCodeElementImage(IMemberInfo element, String imageName, Image image)
    {
        if (element.getCodeContainer() instanceof ITypeInfo)
        {
            int flags = getAccessModifiers(element.getAccessMode());
            return getDecoratedImage(imageName, flags);
        }
        else
        {
            return image;
        }
    }

    @Override
    public Point getSelection(IDocument document)
    {
        // Caret placement only changes for methods and functions. Example: bracketing on, no
        // parameters, replacement "M(" at offset 10 puts the caret at 10 + 2 + 1 = 13, after the
        // closing bracket. Bracketing off with parameters, replacement "M()" at offset 10 puts it
        // at 12, between the brackets.
        if (this.hit instanceof IMethodInfo || this.hit instanceof IFunctionInfo)
        {
            IParameterInfo[] parameters = null;
            if (this.hit instanceof IMethodInfo)
            {
                IMethodInfo methodInfo = (IMethodInfo)this.hit;
                parameters = methodInfo.getParameters();
            }
            else
            {
                IFunctionInfo methodInfo = (IFunctionInfo)this.hit;
                parameters = methodInfo.getParameters();
            }
            
            // The preference is read on every call, so changing it takes effect on the next
            // proposal without rebuilding anything.
            boolean assistBrkt = OEPreferences.isTrue("bracketing");            
            // A null parameter array counts the same as an empty one.
            if (parameters == null || parameters.length == 0)
            {                                                                                                                            
                if (assistBrkt)
                {
                    String replacementString = getReplacementString(document);
                    if (replacementString != null)
                    {                                                                                                                        
                        // _M()|
                        return new Point(this.replacementOffset + replacementString.length() + 1, 0);
                    }                                                                                                                    
                }
            }
            else
            {
                if (!assistBrkt)
                {
                    String replacementString = getReplacementString(document);
                    if (replacementString != null)
                    {
                        // _M(|)
                        return new Point(this.replacementOffset + replacementString.length() - 1, 0);
                    }                                                                                                                        
                }
            }
        }
        // All other element kinds, and the two bracket cases not handled above, keep the
        // superclass's selection.
        return super.getSelection(document);
    }

	@Override
	protected String getReplacementString(IDocument document)
	{
		// Picks the inserted text from the hit's runtime type. Only methods and functions get
		// brackets, and their form must stay in step with the offsets in getSelection.
		StringBuilder replacementString = new StringBuilder();
		if (this.hit instanceof ICodeContainerInfo)
		{
			ICodeContainerInfo provider = (ICodeContainerInfo) hit;
			// Containers are inserted by full name rather than short name.
			replacementString.append(provider.getFullName());
		}
		else if (this.hit instanceof IEventInfo)
		{
			IEventInfo eventInfo = (IEventInfo) hit;
			String name = eventInfo.getName();
			replacementString.append(name);
		}
		else if (this.hit instanceof IMethodInfo)
		{
			IMethodInfo methodInfo = (IMethodInfo) this.hit;
			String name = methodInfo.getName();
			// "()" when bracketing is off, only "(" when it is on; getSelection's +1 and -1
			// offsets rely on exactly these lengths.
			replacementString.append(name
					+ (!OEPreferences.isTrue("bracketing") ? "()"
							: "("));
		}
		else if (this.hit instanceof ITempTableInfo)
		{
			ITempTableInfo tempTableInfo = (ITempTableInfo) hit;
			replacementString.append(tempTableInfo.getName());
		}
		else if (this.hit instanceof IVariableInfo)
		{
			IVariableInfo variableInfo = (IVariableInfo) this.hit;
			replacementString.append(variableInfo.getName());
		}
		else if (this.hit instanceof IDatasetInfo)
		{
			IDatasetInfo datasetInfo = (IDatasetInfo) this.hit;
			replacementString.append(datasetInfo.getName());
		}
		else if (hit instanceof IBufferInfo)
		{
			IBufferInfo buffer = (IBufferInfo) hit;
			replacementString.append(buffer.getName());
		}
		else if (this.hit instanceof IColumnInfo)
		{
			IColumnInfo col = (IColumnInfo) this.hit;
			replacementString.append(col.getName());
		}
		else if (this.hit instanceof IIndexInfo)
		{
			IIndexInfo index = (IIndexInfo) this.hit;
			replacementString.append(index.getName());
		}
		else if (this.hit instanceof IFunctionInfo)
		{
			IFunctionInfo function = (IFunctionInfo) this.hit;
			String name = function.getName();
			replacementString.append(name
					+ (!OEPreferences.isTrue("bracketing") ? "()"
							: "("));
		}
		else
		{
			// Unhandled kinds insert the display label. When the descriptor is missing,
			// StringBuilder appends the text null.
			replacementString.append(getDisplayString());
		}
		return replacementString.toString();
	}

    /**
     * Maps an access mode to the matching overlay bit. The mode must not be null, because
     * switching on a null enum throws NullPointerException.
     */
    protected int getAccessModifiers(AccessMode mode)
    {
        switch (mode)
        {
        case PRIVATE:
            return OEElementImageDescriptor.PRIVATE;
        case PROTECTED:
            return OEElementImageDescriptor.PROTECTED;
        case PUBLIC:
            return OEElementImageDescriptor.PUBLIC;
        case PACKAGE_PRIVATE:
        	return OEElementImageDescriptor.PACKAGE_PRIVATE;
        case PACKAGE_PROTECTED:
        	return OEElementImageDescriptor.PACKAGE_PROTECTED;
        default:
            return OEElementImageDescriptor.PRIVATE; // The OpenEdge default.
        }
    }

    @Override
    public String toString()
    {
        // Gives the bare name of the element with no brackets. Containers, packages and procedure
        // folders use the full name; unmatched kinds fall back to the hit's own toString().
        StringBuilder stringBuilder = new StringBuilder();

        if (this.hit instanceof ICodeContainerInfo)
        {
            ICodeContainerInfo provider = (ICodeContainerInfo)hit;
            stringBuilder.append(provider.getFullName());
        }
        else if (this.hit instanceof IEventInfo)
        {
            IEventInfo eventInfo = (IEventInfo)hit;
            stringBuilder.append(eventInfo.getName());
        }
        else if (this.hit instanceof IMethodInfo)
        {
            IMethodInfo methodInfo = (IMethodInfo)this.hit;
            stringBuilder.append(methodInfo.getName());
        }
        else if (this.hit instanceof ITempTableInfo)
        {
            ITempTableInfo tempTableInfo = (ITempTableInfo)hit;
            stringBuilder.append(tempTableInfo.getName());
        }
        else if (this.hit instanceof IVariableInfo)
        {
            IVariableInfo variableInfo = (IVariableInfo)this.hit;
            stringBuilder.append(variableInfo.getName());
        }
        else if (this.hit instanceof IDatasetInfo)
        {
            IDatasetInfo datasetInfo = (IDatasetInfo)this.hit;
            stringBuilder.append(datasetInfo.getName());
        }
        else if (this.hit instanceof IPackageInfo)
        {
            IPackageInfo packageInfo = (IPackageInfo)this.hit;
            stringBuilder.append(packageInfo.getFullName());
        }
        else if (this.hit instanceof IProcedureFolderInfo)
        {
            IProcedureFolderInfo procedureFolder = (IProcedureFolderInfo)this.hit;
            stringBuilder.append(procedureFolder.getFullName());
        }
		else if (hit instanceof IParameterInfo)
		{
			// Parameters and other members are read through the info field rather than the hit.
			IParameterInfo parameter = (IParameterInfo) this.info;

			stringBuilder.append(parameter.getName());
		}
		else if (hit instanceof IMemberInfo)
        {
            IMemberInfo member = (IMemberInfo)this.info;

            stringBuilder.append(member.getName());
        }
        else if (this.hit instanceof IColumnInfo)
        {
            IColumnInfo column = (IColumnInfo)this.info;

            stringBuilder.append(column.getName());
        }
        else
        {
            stringBuilder.append(this.hit.toString());
        }
        return stringBuilder.toString();
    }

    /**
     * Builds a bracketed signature. Example: parameters labelled a and b give "(a, b)". An entry
     * without a descriptor is its mode, a space and its data type name, separated by "," with no
     * space. An empty array gives "()"; a null array throws.
     */
    protected String getParameterString(IParameterInfo[] parameterInfos)
    {
        StringBuilder builder = new StringBuilder();

        builder.append("(");

        // On creating the parameter-string, continue appending a "," until it
        // reaches the last Parameter of the set of Parameters; eg "(p1, p2, p3)"
        for (int i = 0; i < parameterInfos.length; i++)
        {
            IParameterInfo info = parameterInfos[i];
            IElementDescriptor description = info.getDescription();
            if (description != null)
            {
                builder.append(description.getLabel() + ((i + 1 != parameterInfos.length) ? ", " : ""));
            }
            else
            {
                builder.append(info.getMode() + " "
                        + info.getDataType().getABLName(true) + ((i + 1 != parameterInfos.length) ? "," : ""));
            }
        }
        builder.append(")");
        return builder.toString();
    }

    /**
     * Names only. Example: parameters x and y give "(x, y)", and an empty array gives "()".
     */
    protected String getReplacementParameterString(IParameterInfo[] parameterInfos)
    {
        StringBuilder builder = new StringBuilder();

        builder.append("(");

        // On creating the parameter-string, continue appending a "," until it
        // reaches the last Parameter of the set of Parameters; eg "(p1, p2, p3)"
        for (int i = 0; i < parameterInfos.length; i++)
        {
            IParameterInfo info = parameterInfos[i];
            builder.append(info.getName() + ((i + 1 != parameterInfos.length) ? ", " : ""));
        }
        builder.append(")");
        return builder.toString();
    }

    /**
     * One entry per named column: the name, a space and the data type name. Inside the loop i is
     * always below fields.length, so every entry, the last included, ends with a newline. Columns
     * with a null name are skipped.
     */
    protected String getFieldsString(IColumnInfo[] fields)
    {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < fields.length; i++)
        {
            if (fields[i].getName() != null)
            {
                buffer.append(fields[i].getName() + " " + fields[i].getDataType().getABLName(true)
                        + ((i < fields.length) ? "\n" : ""));
            }
        }
        return buffer.toString();
    }

    /**
     * Maps the element kind to a sort rank. Properties are tested before the variable branch;
     * queries share the buffer rank, work tables the temp-table rank, and data sources the dataset
     * rank. Variables, browses, frames, streams and widgets rank by whether they are global.
     */
    @Override
    public int getPriority()
    {
        if (this.hit instanceof IPropertyInfo) {
			return CompletionProposalComparator.getPrgmPriority(CompletionProposalComparator.PGM_TYPE_PROPERTY);
		} else if (this.hit instanceof IBufferInfo) {
			return CompletionProposalComparator.getDSPriority(CompletionProposalComparator.DS_TYPE_BUFFER);
		} else if (this.hit instanceof IQueryInfo) {
			return CompletionProposalComparator.getDSPriority(CompletionProposalComparator.DS_TYPE_BUFFER);
		} else if (this.hit instanceof ITempTableInfo) {
			return CompletionProposalComparator.getDSPriority(CompletionProposalComparator.DS_TYPE_TEMPTABLE);
		} else if (this.hit instanceof IColumnInfo) {
			return CompletionProposalComparator.getDSPriority(CompletionProposalComparator.DS_TYPE_TEMPTABLE_FIELD);
		} else if (this.hit instanceof IWorkTableInfo) {
			return CompletionProposalComparator.getDSPriority(CompletionProposalComparator.DS_TYPE_TEMPTABLE);
		} else if (this.hit instanceof IDatasetInfo) {
			return CompletionProposalComparator.getDSPriority(CompletionProposalComparator.DS_TYPE_DATASET);
		} else if (this.hit instanceof IVariableInfo) {
			return CompletionProposalComparator.getVariablePriority(((IVariableInfo) this.hit).isGlobal());
        }
		else if (this.hit instanceof IEventInfo) {
			return CompletionProposalComparator.getPrgmPriority(CompletionProposalComparator.PGM_TYPE_EVENT);
		} else if (this.hit instanceof IFunctionInfo) {
			return CompletionProposalComparator.getPrgmPriority(CompletionProposalComparator.PGM_TYPE_FUNCTION);
		} else if (this.hit instanceof IMethodInfo) {
			return CompletionProposalComparator.getPrgmPriority(CompletionProposalComparator.PGM_TYPE_METHOD);
		} else if (this.hit instanceof IDataSourceInfo) {
			return CompletionProposalComparator.getDSPriority(CompletionProposalComparator.DS_TYPE_DATASET);
		} else if (this.hit instanceof IBrowseInfo) {
			return CompletionProposalComparator.getVariablePriority(((IBrowseInfo) this.hit).isGlobal());
        }
		else if (this.hit instanceof IFrameInfo) {
			return CompletionProposalComparator.getVariablePriority(((IFrameInfo) this.hit).isGlobal());
        }
		else if (this.hit instanceof IStreamInfo) {
			return CompletionProposalComparator.getVariablePriority(((IStreamInfo) this.hit).isGlobal());
        }
		else if (this.hit instanceof ITriggerInfo) {
			return CompletionProposalComparator.getPrgmPriority(CompletionProposalComparator.PGM_TYPE_METHOD);
		} else if (this.hit instanceof IWidgetInfo) {
			return CompletionProposalComparator.getVariablePriority(((IWidgetInfo) this.hit).isGlobal());
        }
		else if (this.hit instanceof ITypeInfo) {
			return CompletionProposalComparator.PRIORITY_CLASS;
		} else if (this.hit instanceof IProcedureInfo) {
			return CompletionProposalComparator.PRIORITY_EXTERNAL_PROC;
        }
		else if (this.hit instanceof ICodeFolderInfo) {
			return CompletionProposalComparator.PRIORITY_PACKAGE;
		} else if (this.hit instanceof IParameterInfo) {
			return CompletionProposalComparator.PRIORITY_LOCAL_VARIABLE;
        }
		return CompletionProposalComparator.PRIORITY_UNKNOWN;
	}
    
    /**
     * Keeps the proposal while the typed prefix matches either the short name or the full name, so
     * both Foo and pkg.Foo prefixes match.
     */
    public static class Type extends CodeProposal
    {
        ITypeInfo typeInfo;
        
        public Type(int replacementOffset, int length, ITypeInfo info)
        {
            super(replacementOffset, length, info);
            this.typeInfo = info;
        }
        
        @Override
        protected boolean isValidPrefix(String prefix, IDocument document)
        {
            // The short name is checked first; the full name is checked only when that fails.
            if (isPrefix(prefix, typeInfo.getName()))
                return true;
            return isPrefix(prefix, typeInfo.getFullName());
        }
    }

    /** A proposal for procedure folders */
    public static class ProcedureFolder extends CodeProposal
    {
		IProcedureFolderInfo procFolder;

		public ProcedureFolder(int replacementOffset, int length,
							IProcedureFolderInfo procFolder)
		{
			super(replacementOffset, length, procFolder);

			this.procFolder = procFolder;
		}
		

		/**
		 * Names ending in "pl", any case, get "<<" appended, others "/". Example: "lib.PL" gives
		 * "lib.PL<<" and "src" gives "src/". A name under two characters gives a negative offset,
		 * which regionMatches treats as no match.
		 */
		@Override
		protected String getReplacementString(IDocument document)
		{
			String name = procFolder.getName();
			if (name.regionMatches(true, (name.length() - 2), "pl", 0, 2))
			{
			    return name + "<<";
			}
			return name + "/";
		}
        
        @Override
        public int getPriority()
        {
            // Ranked by a constant from RunComputer rather than by the shared type-based rules.
            return RunComputer.PRIORITY_PROCEDURE_FOLDER;
        }

	}
    
  
	public static class Parameter extends CodeProposal
	{
		private IParameterInfo info = null;

		public Parameter(int replacementOffset, int length, IParameterInfo info)
		{
			super(replacementOffset, length, info);

			this.info = info;
		}

		@Override
		public String getDisplayString()
		{
			// Shown as name plus data type name, e.g. "count INTEGER". If either part is null,
			// only the name is shown, and that may be null.
			IDataType dataType = info.getDataType();
			String display = info.getName();
			if (display != null && dataType != null)
			{
				display += " " + dataType.getABLName(true);
			}
			return display;
		}

		@Override
		protected String getReplacementString(IDocument document)
		{
			// Inserts just the name, with no mode or type.
			return info.getName();
		}

	}

    /** A proposal for Package names */
    public static class Package extends CodeProposal
    {
    	/**
    	 * Appended to both the label and the inserted text when the wildcard form is requested.
    	 */
    	private static final String PCKG_WILD_CARD = ".*.";
    	boolean appendWildCard = false;
        IPackageInfo packageInfo;

        /**
         * Plain package proposal, without the wildcard.
         */
        public Package(int replacementOffset, int length, IPackageInfo info)
        {
            this(replacementOffset, length, info, false);
        }
        
        public Package(int replacementOffset, int length, IPackageInfo info, boolean appendWildCard)
        {
            super(replacementOffset, length, info);
            this.appendWildCard = appendWildCard;
            this.packageInfo = info;
        }
        
        /**
         * Reads the descriptor directly instead of the inherited cache, then adds the wildcard
         * suffix when asked.
         */
        @Override
        public String getDisplayString()
        {
            IElementDescriptor descriptor = this.packageInfo.getDescription();
            if (descriptor != null)
            {
                if (appendWildCard)
                {
                    return descriptor.getLabel() + PCKG_WILD_CARD;
                }
                return descriptor.getLabel();
            }
            return null;
        }
        
        /**
         * Packages sort by display string, so "a.b" sorts before "a.b.*.". If either label is
         * null, or the other object is not a Package, the superclass ordering decides.
         */
        @Override
        public int compareTo(Object other)
        {
            if (other instanceof Package)
            {
                Package pack2 = (Package)other;
                String displayString1  = getDisplayString();
                String displayString2 = pack2.getDisplayString();
                if (displayString1 != null && displayString2 != null)
                {
                    return displayString1.compareTo(displayString2);
                }
            }
            return super.compareTo(other);
        }   
		@Override
		protected String getReplacementString(IDocument document)
		{
			// The name is inserted with quoted segments, and the wildcard is added after quoting
			// so its dots stay bare.
			String packName = getPackageNameWithQuotationMarks(packageInfo.getName());
			if (appendWildCard) {
				return packName + PCKG_WILD_CARD;
			}
			return packName;
		}

		/**
		 * Splits on dots, keeping the dots as tokens, and wraps any segment containing a space in
		 * double quotes. Example: "my pkg.util" becomes "\"my pkg\".util". Null or empty input
		 * gives the empty string.
		 */
		private String getPackageNameWithQuotationMarks(String packageName)
		{
			if ((packageName != null) && (!"".equals(packageName)))
			{
				StringTokenizer tokenizer = new StringTokenizer(packageName,
						".", true);
				StringBuffer buffer = new StringBuffer();
				while (tokenizer.hasMoreTokens())
				{
					String token = tokenizer.nextToken();
					buffer.append((token.indexOf(" ") == -1 ? token
							: new StringBuilder("\"").append(token).append(
									"\"").toString()));
				}
				return (buffer.length() == 0 ? packageName : buffer.toString());
			}
			return "";
		}
    }
    
    /**
     * Type proposal whose inherited name may carry backquote arity markers. Prefix matching is
     * inherited from Type unchanged.
     */
    public static class GenericType extends Type
    {
        ITypeInfo genericTypeInfo;
        
        public GenericType(int replacementOffset, int length, ITypeInfo info)
        {
            super(replacementOffset,length,info);
            this.genericTypeInfo = info;
        }
        
        /**
         * Replaces the generic arity markers (`N) of the type name with "<>".
         */
		@Override
		protected String getReplacementString(IDocument document)
		{
			// Each backquote and the digits after it become "<>", e.g. "List`1" gives "List<>" and
			// "Map`2" gives "Map<>".
			String intenalTypeName = super.getReplacementString(document);
			if (intenalTypeName != null)
				return intenalTypeName.replaceAll("`\\d*", "<>");
			else
				return "";
		}
    }

}
