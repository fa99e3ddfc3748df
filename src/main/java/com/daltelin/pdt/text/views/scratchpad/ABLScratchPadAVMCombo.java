/*
 * Builds the read-only AVM selector combo shown in the scratchpad toolbar. It lists "Shared AVM"
 * followed by every OpenEdge project, and restores the last choice from the text the view reads
 * back from its file. When the user changes the choice, the combo pushes the new name into the
 * view and refreshes it. The combo also listens for project creation and deletion to keep its list
 * current, and registers that listener in createControl and removes it in dispose.
 */
package com.daltelin.pdt.text.views.scratchpad;

import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.IOpenEdgeProjectListener;
import com.daltelin.pdt.project.OEProjectPlugin;

import org.eclipse.jface.action.ControlContribution;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class ABLScratchPadAVMCombo extends ControlContribution implements IOpenEdgeProjectListener
{

	private Combo combo;
	/**
	 * Current selection, kept in step with the combo by createControl, the modify listener and
	 * getSelectedProject's callers; it stays null until createControl runs.
	 */
	private String projectName = null;
	private ABLScratchPad view = null;

	public ABLScratchPadAVMCombo (ABLScratchPad view)
	{
		super("1");
		this.view = view;

	}

	@Override
	protected Control createControl(Composite parent)
	{
	    IOpenEdgeProject[] openEdgeProjects = OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProjects();
	    OEProjectPlugin.getDefault().getProjectManager().addOpenEdgeProjectListener(this);
	    combo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
	    // Index 0 is always "Shared AVM", so every fallback selection below resolves to it.
	    combo.add("Shared AVM");
	    for (IOpenEdgeProject iOpenEdgeProject : openEdgeProjects) 
	    {
            combo.add(iOpenEdgeProject.getName());

        }
	    
	    // The previously selected project is stored after the last '|'
	    String data = view.readFromFile();
	    String prevSel = "";
	    // Only the text after the last '|' counts: "a|b|Proj" yields "Proj". Text with no '|'
	    // gives index -1, so the whole string is used.
	    if(data != null && !data.equals(""))
        {
           int index = data.lastIndexOf("|");
           prevSel = data.substring(index + 1 , data.length());
        }
	    int indexOf = combo.indexOf(prevSel);
	    if(indexOf != -1)
	    {
	        combo.select(indexOf);
	        setProject(prevSel);
	    }
	    else 
	    {
	        // Only this fallback path asks the view to rebuild its tab-to-AVM map; a restored
	        // selection leaves the map as read.
	        combo.select(0);
	        setProject(combo.getItem(0));
	        view.updateTabsAVMMap();
	    }
	    
	    // The listener is attached after the initial select, so restoring the saved choice does
	    // not run the view updates below.
	    combo.addModifyListener(new ModifyListener() 
		{

			public void modifyText(ModifyEvent e) 
			{
				int selectionIndex = combo.getSelectionIndex();
				if (selectionIndex != -1)
				{
					projectName = combo.getItem(selectionIndex);
					setProject(projectName);
					view.setAVM(projectName);
					view.setTabsAVM(projectName);
					view.updateView();
					
				}
				
			}

		});
		return combo;

	}

	private void setProject(String item)
	{
		this.projectName = item;

	}

	/**
	 *  Sets the index on the Combo item
	 * @param index index of the item to select
	 */
	public void setValue(int index) 
	{
		combo.select(index);
	}

	/**
	 *  Gets the selected project name
	 * @return the selected project name
	 */
	public String getSelectedProject()
	{
		return projectName;

	}

	/**
	 * Selects by name and falls back to "Shared AVM" when the name is absent; it does not assign
	 * projectName itself.
	 */
	public void setAVMSelecion(String project) 
	{
		int index = combo.indexOf(project);
		if(index != -1)
		{
		    combo.select(index);
		}
		else
		{
		    combo.select(0);
		}
	}

	public void projectCreated(final IOpenEdgeProject project) 
	{
	    final String name = project.getName();
        // SWT widgets may only be touched on the UI thread, so the add is queued there; the
        // indexOf check keeps duplicate names out.
        Display.getDefault().asyncExec(new Runnable() 
		{
			public void run() 
			{
				if (combo.indexOf(name) == -1) 
				{
					combo.add(name);
				}
			}
		});
	    
	}
	public void projectDeleted(IOpenEdgeProject project) 
	{
	    final String projectName = project.getName();
		Display.getDefault().asyncExec(new Runnable() 
		{
			public void run() 
			{
				combo.remove(projectName);
				// After a removal the selection always returns to "Shared AVM", even when the
				// deleted project was not the selected one.
				combo.select(0);
				
			}
		
		});
		
	}
	
	@Override
	public void dispose()
	{
	    super.dispose();
        // Undoes the registration made in createControl so the project manager stops calling this
        // disposed combo.
        OEProjectPlugin.getDefault().getProjectManager().removeOpenEdgeProjectListener(this);
    }

}
