/*
 * Supplies the tree viewer's text, icon, foreground and background for parsed AST nodes and for
 * the plain-string group headers that collect them. getImage picks a base icon from the node type
 * in getImageDescriptor and builds an int of overlay bits from include origin, callable kind,
 * declaration modifiers, freeform-widget status and parameter mode. getDecoratedImage then
 * combines that icon and the bits into one image and caches it. The cached images belong to this
 * provider and are released in dispose(). getBackground highlights nodes that contain the range
 * set through setSelectedRange.
 */
package com.daltelin.pdt.text.views;

import com.daltelin.pdt.core.ast.AbstractDeclaration;
import com.daltelin.pdt.core.ast.ArgumentDeclaration;
import com.daltelin.pdt.core.ast.CallableDeclaration;
import com.daltelin.pdt.core.ast.EventDeclaration;
import com.daltelin.pdt.core.ast.FreeformQueryBlock;
import com.daltelin.pdt.core.ast.MethodDeclaration;
import com.daltelin.pdt.core.ast.ParameterDeclaration;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.PropertyDeclaration;
import com.daltelin.pdt.core.ast.QueryDeclaration;
import com.daltelin.pdt.core.ast.UIDeclaration;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IParameter;
import com.daltelin.pdt.text.SharedImages;
import com.daltelin.pdt.text.decorator.OEElementImageDescriptor;
import com.daltelin.pdt.text.editor.AppbuilderSectionEditorSupport;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * 
 * ASTLabelProvider
 * Label and color provider for AST nodes and their grouping nodes.
 * 
 *
 */
public class ASTLabelProvider extends LabelProvider implements IColorProvider {

	/**
	 * Cache of decorated images, keyed by the combined descriptor so that an icon with a given set
	 * of overlays is created only once; dispose() releases every image in it.
	 */
	private Map fASTImages =	new HashMap();
	/**
	 * Only getBackground reads this range, and a start of -1, which the constructor sets, turns
	 * the highlight off.
	 */
	private int selectionStart;
	private int selectionLength;
    private Object sesupport;
	
	public ASTLabelProvider() {
		selectionStart = -1;
		selectionLength = -1;
	}
	
	public void setSelectedRange(int selectionStart, int selectionLength)
	{
		this.selectionStart = selectionStart;
		this.selectionLength = selectionLength;
	}

	public Color getForeground(Object element) 
	{
		if (element instanceof IASTNode) {
			IASTNode node = (IASTNode)element;
			// Inactive is tested first, so a node that is both preprocessor-inactive and from an
			// include shows gray; any other element gets null, which leaves the viewer's default
			// color.
			if (node.isPPInactive())
			{
				return Display.getCurrent().getSystemColor(SWT.COLOR_GRAY);
			}
			if (node.getIncludeToken() != null)
			{
				return Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY);
			}
		}
		
		return null;
	}
	
	public Color getBackground(Object element) 
	{
		// Only AST nodes are highlighted, and only after a real selection start has been set.
		if (element instanceof IASTNode && selectionStart != -1)
		{
			if (isInsideNode((IASTNode)element))
				return Display.getCurrent().getSystemColor(SWT.COLOR_YELLOW);
		}
		return null;
	}
	
	@Override
	public Image getImage(Object element) 
	{
		if (element instanceof IASTNode) {
			IASTNode node = (IASTNode)element;
			// Overlay bits are built up with OR, so each step below adds to the bits set before it
			// and clears none of them.
			int flags = 0;
			ImageDescriptor baseImageDescriptor  = null;
			
			// overlay for nodes coming from an include file
			if (node.getIncludeToken() != null)
			{
				flags |= 0x2000;
			}

			// overlays for forward, super and handle declarations
			if (node instanceof CallableDeclaration) {
				CallableDeclaration callable = (CallableDeclaration) node;
				// The else-if chain sets at most one of these three bits, and forward takes
				// precedence over super, which takes precedence over handle.
				if (callable.isForwardDeclaration()) {
					flags |= 0x20000;
				}
				else if (callable.isSuperDeclaration()) {
					flags |= 0x40000;
				}
				else if (callable.isHandleDeclaration()) {
					flags |= 0x80000;
				}
			}
			
			if (node instanceof AbstractDeclaration) {	
				// get image with the modifiers on the node
				flags = flagCodeNode(node, flags);
			}
			else {
				// annotation node
				if (node.getType() == ProgressParserTokenTypes.ANNOTATION) {
					// These early returns drop every overlay bit set so far, so annotation and
					// preprocessor nodes always show the plain shared icon.
					return SharedImages.IMAGE_ANNOTATION;
				}
				// preprocessor nodes
				if (node.getType() == ProgressParserTokenTypes.PREPROCESSOR__STATEMENT) {
					return SharedImages.IMAGE_PREPROCESSOR;
				}
				if (node.getType() == ProgressParserTokenTypes.PREPROCESSOR__REFERENCE) {
					return SharedImages.IMAGE_PREPROCESSOR;
				}
			}
			// freeform widget overlay
			if (node instanceof UIDeclaration && AppbuilderSectionEditorSupport.isFreeformWidget(node)) {
				flags |= 0x4000000;
			}

			// check for the parameter type and apply the proper flags.
			if(node instanceof ParameterDeclaration || node instanceof ArgumentDeclaration) {
				// addProperFlags casts to IParameter, so both of these node classes must implement
				// that interface.
				flags = addProperFlags(flags, node);
	    	}			
					
			// For a node type with no case, this gives the missing-image descriptor, which is
			// still decorated, so the node shows that icon with its overlays rather than
			// IMAGE_BLOCK.
			baseImageDescriptor = getImageDescriptor(node);
			return getDecoratedImage(baseImageDescriptor, flags);
		}
		else if (element instanceof FreeformQueryBlock) {
			ImageDescriptor baseImageDescriptor = SharedImages.getImageDescriptor("icons/16/trigger_obj.gif");
			// 67108864 is 0x4000000, the same bit that is added above for freeform widget nodes.
			return getDecoratedImage(baseImageDescriptor, 67108864);
		}
		else
		{
			// Group headers arrive as plain strings and are matched exactly; any other string or
			// object falls through to IMAGE_BLOCK.
			if (element.equals("Includes")) {
				return SharedImages.IMAGE_INCLUDE_TREE;
			}
			else if (element.equals("Function Prototypes")) {
				return SharedImages.IMAGE_FUNCTION_PROTO_TREE;
			}
			else if (element.equals("Function Implementation")) {
				return SharedImages.IMAGE_FUNCTION_TREE;
			}
			else if (element.equals("Procedures")) {
				return SharedImages.IMAGE_PROCEDURE_TREE;
			}	
			
			else if (element.equals("Variables")) {
				return SharedImages.IMAGE_VARIABLE_TREE;
			}	
			else if (element.equals("Widgets")) {
				return SharedImages.IMAGE_WIDGET_HANDLE_TREE;
			}	
			else if (element.equals("Triggers")) {
				return SharedImages.IMAGE_TRIGGER_TREE;
			}	
			else if (element.equals("Methods")) {
				return SharedImages.IMAGE_METHOD_TREE;
			}	
			else if (element.equals("TempTables")) {
				return SharedImages.IMAGE_TABLE_TREE;
			}
			else if (element.equals("Buffers")) {
				return SharedImages.IMAGE_BUFFER_TREE;
			}
			else if (element.equals("ProDataSets")) {
				return SharedImages.IMAGE_DATASET_TREE;
			}				
			else if (element.equals("Properties")) {
				return SharedImages.IMAGE_PROPERTY_TREE;
			}	
			else if (element.equals("USING Declarations")) {
				return SharedImages.IMAGE_PACKAGE_TREE;
			}	
			else if (element.equals("Events")) {
				return SharedImages.IMAGE_EVENT_TREE;
			}	
			else if (element.equals("Main Block")) {
				return SharedImages.IMAGE_AB_MAIN_NODE;
			}
			else if (element.equals("Definitions")) {
				return SharedImages.IMAGE_AB_DEFINITION_NODE;
			}
			else if(element.equals("Enum Members")) {
				return SharedImages.IMAGE_ENUM_OBJ;
			}
			else if(element.equals("Parameters")) {
				return SharedImages.IMAGE_PARAMETER_TREE;
			}
			else
			{
				return SharedImages.IMAGE_BLOCK;			
			}
		}
	}
	
	/**
	 * Adds one overlay bit chosen from the parameter's mode. For example, an OUTPUT parameter
	 * arriving with flags 0x2000 returns 0x402000.
	 */
	private int addProperFlags(int flags,IASTNode node) {
		final IParameter param = (IParameter)node;			
		// set overlay image of the type of the parameter.
		final int mode = param.getMode();
		// Modes BUFFER and INPUT__OUTPUT share an overlay; any unlisted mode adds no flag.
		switch (mode) {
			case ProgressParserTokenTypes.OUTPUT: {
				flags |= 0x400000;
				break;
			}
			case ProgressParserTokenTypes.INPUT : {
				flags |= 0x200000;
				break;
			}
			case ProgressParserTokenTypes.BUFFER : {
				flags |= 0x800000;
				break;
			}
			case ProgressParserTokenTypes.RETURN : {
				flags |= 0x8000000;
				break;
			}
			case ProgressParserTokenTypes.INPUT__OUTPUT : {
				flags |= 0x800000;
				break;
			}						
		}
		return flags;
	}

	/**
	 * ORs in one bit for each modifier token and ignores unlisted tokens, so a repeated modifier
	 * changes nothing. For example, PUBLIC and STATIC with incoming flags 0x2000 give
	 * 0x2000|2|0x100 = 0x2102. It is protected so that a subclass can add bits before delegating.
	 */
	protected int flagCodeNode(IASTNode node, int flags)
	{
		// get image with the modifiers on the node
		int [] mods = ((AbstractDeclaration) node ).getAllModifiers();
		
		// map each modifier token to its overlay flag
		for (int i = 0; i < mods.length; i++) 
		{
			switch (mods[i])
			{
				case ProgressParserTokenTypes.NEW :
						flags |= 0x200;
					break;
				case ProgressParserTokenTypes.SHARED :
						flags |= 0x400;
					break;
				case ProgressParserTokenTypes.PRIVATE :
						flags |= 1;
					break;
				case ProgressParserTokenTypes.PUBLIC :
						flags |= 2;
					break;
				case ProgressParserTokenTypes.PROTECTED :
						flags |= 4;
					break;
				case ProgressParserTokenTypes.STATIC :
						flags |= 0x100;
					break;
				case ProgressParserTokenTypes.FINAL :						
						flags |= 8;
					break;		
				case ProgressParserTokenTypes.CONSTRUCTOR :
						flags |= 0x20;
					break;	
				case ProgressParserTokenTypes.PACKAGE__PROTECTED :
						flags |= 0x20000000;
					break;	
				case ProgressParserTokenTypes.PACKAGE__PRIVATE :
						flags |= 0x10000000;
					break;
				case ProgressParserTokenTypes.GLOBAL :
						flags |= 0x80;
					break;	
				case ProgressParserTokenTypes.DESTRUCTOR :
						flags |= 0x40;
					break;	
			}
		}			
		return flags;		
	}	
	
	/**
	 * Reuse of a cached image depends on the descriptor's equals and hashCode, because it is the
	 * HashMap key. A null base descriptor falls back to IMAGE_BLOCK. If createImage returns null,
	 * that null is stored, so the same request tries again and also returns IMAGE_BLOCK.
	 */
	protected Image getDecoratedImage(ImageDescriptor baseImageDescriptor, int flags)
	{
		if(baseImageDescriptor !=null) {
			OEElementImageDescriptor fullImageDescriptor = new OEElementImageDescriptor(baseImageDescriptor, OEElementImageDescriptor.SMALL_SIZE, flags);
			if(fullImageDescriptor != null) {
				Image image = (Image)fASTImages.get(fullImageDescriptor);
				if (image == null) {
					image = fullImageDescriptor.createImage();								
					fASTImages.put(fullImageDescriptor, image);
				}
				if(image!=null) return image;
			}
		}
		return SharedImages.IMAGE_BLOCK;
	}
	
	/**
	 * Node types with a prototype or abstract variant get a separate icon for it; function and
	 * procedure prototypes are checked through isPrototype, and properties, events and methods
	 * through isAbstract.
	 */
	private ImageDescriptor getImageDescriptor(IASTNode node) {
			
		// choose the base image by node type
		switch (node.getType()) {	
			
			case ProgressParserTokenTypes.FILE__REF: {
				// return the include image icon
				return SharedImages.getImageDescriptor("icons/16/include.gif");
			}
			case ProgressParserTokenTypes.CONSTRUCTOR__DECLARATION :
			case ProgressParserTokenTypes.DESTRUCTOR__DECLARATION			: {
				return SharedImages.getImageDescriptor("icons/16/method_obj.gif");
			}
			case ProgressParserTokenTypes.FUNCTION__DECLARATION: {
				CallableDeclaration funcDecl = (CallableDeclaration) node;
				if(funcDecl.isPrototype()) {
					return SharedImages.getImageDescriptor("icons/16/func_proto_obj.gif"); 	
				}
				else {
					return SharedImages.getImageDescriptor("icons/16/func_obj.gif"); 	
				}
			}
			case ProgressParserTokenTypes.PROPERTY__DECLARATION: {
				PropertyDeclaration pd = ((PropertyDeclaration)node);
	    		if(pd.isAbstract()) {
					return SharedImages.getImageDescriptor("icons/16/property_abs_obj.gif"); 	
	    		}
	    		else {
	    			return SharedImages.getImageDescriptor("icons/16/property_obj.gif"); 	 				
	    		}
	    	}
			case ProgressParserTokenTypes.VARIABLE__DECLARATION			: {
				return SharedImages.getImageDescriptor("icons/16/var_obj.gif");
			}
			case ProgressParserTokenTypes.TEMP__TABLE__DECLARATION 		:  {
				return SharedImages.getImageDescriptor("icons/16/table.gif");
			}
			case ProgressParserTokenTypes.INDEX__DECLARATION : {
				return SharedImages.getImageDescriptor("icons/16/index.gif");
			}
			case ProgressParserTokenTypes.BUFFER__DECLARATION 	: {
				return SharedImages.getImageDescriptor("icons/16/buffer.gif");
			}
			case ProgressParserTokenTypes.DATASET__DECLARATION 	: {
				return SharedImages.getImageDescriptor("icons/16/dataset_obj.gif");
			}
			case ProgressParserTokenTypes.PROCEDURE__DECLARATION	: {
				CallableDeclaration procDecl = (CallableDeclaration) node;
				if(procDecl.isPrototype()) {
					return SharedImages.getImageDescriptor("icons/16/iproc_proto_obj.gif"); 	
				}
				else {
					return SharedImages.getImageDescriptor("icons/16/iproc_obj.gif"); 	
				}
			
			}
			case ProgressParserTokenTypes.QUERY__DECLARATION	:
			case ProgressParserTokenTypes.UI__DECLARATION	: {
				return SharedImages.getImageDescriptor("icons/16/widget_handle.gif"); 
			}
			case ProgressParserTokenTypes.TYPE__DECLARATION			: {
				return SharedImages.getImageDescriptor("icons/16/class_obj.gif"); 	
			}
			case ProgressParserTokenTypes.USING__DECLARATION: {
				// a USING declaration ending in ".*" imports a whole package
				String text = node.toString();
				if(text.endsWith(".*")) {
					return SharedImages.getImageDescriptor("icons/16/package_obj.gif"); 	
				}
				else {
					return SharedImages.getImageDescriptor("icons/16/class_obj.gif"); 	
				}
			}
			case ProgressParserTokenTypes.ENUMERATOR__ITEM 			: {
				return SharedImages.getImageDescriptor("icons/16/enum_obj.gif"); 	
			}
			case ProgressParserTokenTypes.FIELD__DECLARATION 			: {
				return SharedImages.getImageDescriptor("icons/16/field.gif"); 	
			}
			case ProgressParserTokenTypes.PARAMETER__DECLARATION		: {
				return SharedImages.getImageDescriptor("icons/16/parameter_obj.png");
			}
			case ProgressParserTokenTypes.BUFFER__PARAMETER__DECLARATION: {
				return SharedImages.getImageDescriptor("icons/16/parameter_obj.png");
			}
			case ProgressParserTokenTypes.ARGUMENT		: {
				return SharedImages.getImageDescriptor("icons/16/argument_obj.png");
			}
			case ProgressParserTokenTypes.EVENT__DECLARATION: {
				EventDeclaration ed = (EventDeclaration) node;
				if(ed.isAbstract()) {
					return SharedImages.getImageDescriptor("icons/16/event_abs_obj.gif"); 	
				} 
				else {
					return SharedImages.getImageDescriptor("icons/16/event_obj.gif"); 	 				
				}				
			}
			case ProgressParserTokenTypes.EVENT__WIDGET			: 
			case ProgressParserTokenTypes.TRIGGER__PHRASE	:			
				return SharedImages.getImageDescriptor("icons/16/trigger_obj.gif");
			case ProgressParserTokenTypes.METHOD__DECLARATION: {
				MethodDeclaration md = (MethodDeclaration) node;
				if( md.isAbstract()) {
					return SharedImages.getImageDescriptor("icons/16/method_abs_obj.gif"); 	
				}
				else{
					return SharedImages.getImageDescriptor("icons/16/method_obj.gif"); 	 								
				}				
			}			
		default:
			return ImageDescriptor.getMissingImageDescriptor();			
		}
	}
	
	@Override
	public String getText(Object element) {
		if (element instanceof QueryDeclaration) {
			QueryDeclaration queryDeclaration = (QueryDeclaration)element;
			// A query label is its name with ":QUERY" appended, for example "q1:QUERY"; every
			// other element uses LabelProvider's toString-based text.
			return new StringBuilder().append(queryDeclaration.getName()).append(":QUERY").toString();
		}
		return super.getText(element);
	}
	
	/**
	 * True when the node starts at or before the selection and the selection ends strictly before
	 * the node's end. For example, a node at 100 with length 50 ends at 150: a selection of 120
	 * with length 10 ends at 130 and matches, while 140 with length 10 ends at 150 and does not.
	 */
	private boolean isInsideNode(IASTNode node)
	{
		int start = node.getStartPosition();
		int end = start + node.getLength();
		if (start <= selectionStart)
		{
			if (selectionStart+selectionLength < end)
				return true;
		}		
		return false;
	}
	
	@Override
	public void dispose() {
		// Only the cached decorated images are released here; the constant images returned
		// straight from SharedImages are not disposed by this provider.
		for (Iterator iter = fASTImages.values().iterator(); iter.hasNext();) {			
				Image nodeImage = (Image)iter.next();
				if(nodeImage != null)
					 nodeImage.dispose();	 
		}		
		super.dispose();
	}	

}
