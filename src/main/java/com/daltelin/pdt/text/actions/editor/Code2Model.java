/*
 * Editor action whose enablement depends only on whether a bundle is installed. It also walks from
 * the node given by getASTNode up through its parents to collect components.
 */
package com.daltelin.pdt.text.actions.editor;

import com.daltelin.pdt.core.ast.model.IASTNode;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.Platform;

public class Code2Model extends ASTEditorAction {

	public Code2Model(ResourceBundle bundle, String prefix, IOESourceEditorActionsDataProvider editor) {
		super(bundle, prefix, editor);
	}

	@Override
	public void update() {
		boolean enabled = false;
		// The action is enabled only when the com.daltelin.pdt.t4bl bundle is installed.
		if (Platform.getBundle("com.daltelin.pdt.t4bl") != null) {
			enabled = true;
		}
		setEnabled(enabled);
	}
	
	public List<IASTNode> getASTComponents(){
		List<IASTNode> found = new ArrayList<IASTNode>();
		IASTNode node = getASTNode();
		// The walk ends when getParent returns null, and a null starting node yields an empty
		// list.
		while(node!=null) {
			int type = 0;
			if(type!=0) {
				found.add(node);
			}
			node = node.getParent();
		}
		
		return found;
		
	}

	@Override
	public void run() {
	}

}
