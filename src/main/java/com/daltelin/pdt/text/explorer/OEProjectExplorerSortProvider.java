/*
 * Adds a Sort submenu to the navigator view's menu, with two check-box actions, by name and by
 * type, that drive a shared OEProjectExplorerSorter. init finds the sorter registered for the
 * explorer content extension and builds the actions. fillActionBars then creates the menu once and
 * runs the name action, so NAME is the starting criterion. An activation listener, registered in
 * init and removed in dispose, adds or removes the menu as the extension is switched on or off for
 * this view. It also locks or unlocks the actions depending on whether the resource content
 * extension is active too.
 */
package com.daltelin.pdt.text.explorer;

import java.util.Arrays;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.navigator.CommonActionProvider;
import org.eclipse.ui.navigator.CommonViewer;
import org.eclipse.ui.navigator.ICommonActionExtensionSite;
import org.eclipse.ui.navigator.IExtensionActivationListener;
import org.eclipse.ui.navigator.INavigatorActivationService;
import org.eclipse.ui.navigator.INavigatorContentDescriptor;

/**
 * Sort provider class for the OpenEdge Project Explorer. This class allows to sort in the Project
 * Explorer either by name or by file type.
 * 
 */
public class OEProjectExplorerSortProvider extends CommonActionProvider
{
  /**
   * Content extension whose descriptor is used to look up the available sorters.
   */
  private static final String OEProjectExplorerContentExtensionID = "com.daltelin.pdt.text.OEProjectExplorerNavigatorContent";

  /**
   * Key of the sorter in the map returned by the sorter service; the actions are created only when
   * this key is present.
   */
  private static final String OEProjectExplorerSorterID           = "com.daltelin.pdt.text.explorer.OEProjectExplorerSorter";

  /**
   * When this id is among the activated extensions, both sort actions are disabled and set to show
   * name order.
   */
  private static final String ResourcesContentID                  = "org.eclipse.ui.navigator.resourceContent";

  /**
   * Sorter shared with the viewer; changing its criterion and refreshing the viewer changes the
   * order shown.
   */
  private OEProjectExplorerSorter sorter;

  /**
   * True while the Sort menu is in the view menu; it keeps fillActionBars from adding the menu
   * twice and decides what wasEnabled and wasDisabled report.
   */
  private boolean                 contributedToViewMenu;

  private IAction                 sortByName;

  private IAction                 sortByType;

  private IMenuManager            menu;

  /**
   * Saved on the first fillActionBars call; the listener ignores events until it is set, then
   * reuses it to add the menu again.
   */
  private IActionBars             actionBars;

  /**
   * Makes only the first menu built start with disabled actions; menus rebuilt later keep the
   * actions' current enabled state.
   */
  private boolean                 firstTime = true;

  private StructuredViewer        strtrdViewer;

  private ICommonActionExtensionSite extensionSite;

  {
    sorter = null;
  }

  public void init(ICommonActionExtensionSite aSite)
  {
    extensionSite = aSite;
    strtrdViewer = aSite.getStructuredViewer();

    INavigatorActivationService activationService = extensionSite.getContentService().getActivationService();
    // The listener is registered before the sorter lookup, so activation changes are seen for the
    // whole life of the provider.
    activationService.addExtensionActivationListener(extensionActivationListener);

    CommonViewer viewer = (CommonViewer)aSite.getStructuredViewer();

    Map sorters = null;
    if (viewer != null)
    {
      INavigatorContentDescriptor contentDescriptor = viewer.getNavigatorContentService().getContentDescriptorById(OEProjectExplorerContentExtensionID);
      if (contentDescriptor != null)
      {
        sorters = viewer.getNavigatorContentService().getSorterService().findAvailableSorters(contentDescriptor);
      }
    }

    if(sorters.containsKey(OEProjectExplorerSorterID))
    {
      sorter = (OEProjectExplorerSorter)sorters.get(OEProjectExplorerSorterID);
 
      // Each action sets the criterion and refreshes the viewer so compare runs again, then checks
      // itself and unchecks the other, keeping exactly one checked.
      sortByType = new Action("by &Type",IAction.AS_CHECK_BOX)
      {
        public void run()
        {
          sorter.setCriteria(OEProjectExplorerSorter.TYPE);
          strtrdViewer.refresh();
          setChecked(true);
          sortByName.setChecked(false);
        }
      };
  
      sortByName = new Action("by &Name",IAction.AS_CHECK_BOX)
      {
        public void run()
        {
          sorter.setCriteria(OEProjectExplorerSorter.NAME);
          strtrdViewer.refresh();
          setChecked(true);
          sortByType.setChecked(false);
        }
      };
    }
  }

  /**
   * Runs only while the menu is not contributed, and needs init to have created both actions.
   * Running sortByName resets the criterion to NAME every time the menu is added, including after
   * the extension is activated again.
   */
  public void fillActionBars(IActionBars actionBars)
  {
    if(!contributedToViewMenu)
    {
      this.actionBars = actionBars;
      createSortMenu();
      actionBars.getMenuManager().add(menu);
      sortByName.run();
      contributedToViewMenu = true;
    }
  }

  private void createSortMenu()
  {
    // menu is set back to null when the extension is deactivated, so a later call builds a fresh
    // manager.
    if(menu == null)
    {
      menu = new MenuManager("&Sort");
      menu.add(sortByName);
      menu.add(sortByType);
      if(firstTime)
      {
        // Both actions start enabled only when the resource content extension is off; activation
        // events change that later.
        boolean enabled = !extensionSite.getContentService().getActivationService().isNavigatorExtensionActive(ResourcesContentID);
        sortByName.setEnabled(enabled);
        sortByType.setEnabled(enabled);
        firstTime = false;
      }
    }
  }

  public void dispose()
  {
    super.dispose();
    if(menu != null)
      menu.dispose();

    // Removes the listener added in init, so a disposed provider stops reacting to activation
    // changes.
    if (extensionSite != null)
    {
      extensionSite.getContentService().getActivationService().removeExtensionActivationListener(extensionActivationListener);
    }

  }

  private IExtensionActivationListener extensionActivationListener = new IExtensionActivationListener()
  {
    // For events that name this extension and this view, adds the menu on activation or removes it
    // on deactivation. After that, for any event, it sets the actions' enabled and checked state.
    public void onExtensionActivation(String aViewerId, String[] theNavigatorExtensionIds, boolean isActive)
    {
      /* Make sure our extension has been initialized */
      if (extensionSite == null || actionBars == null)
        return;

      if (Arrays.asList(theNavigatorExtensionIds).contains(extensionSite.getExtensionId()))
      {
        if (isMyViewer(aViewerId))
        {
          if (wasEnabled(isActive))
          {
            fillActionBars(actionBars);
          }
          else if (wasDisabled(isActive))
          {
            // The menu is removed before it is disposed, and then nulled so createSortMenu builds
            // a new one. Clearing the flag lets fillActionBars run again.
            actionBars.getMenuManager().remove(menu);
            menu.dispose();
            menu = null;
            contributedToViewMenu = false;
          }
        }
      }

      // enable/disable the sort actions depending on the Resource content, whichever extension
      // the event names
      boolean isResourceContentEnabled = extensionSite.getContentService().getActivationService()
          .isNavigatorExtensionActive(ResourcesContentID);

      // With resource content active, only the check marks are forced to name order and both
      // actions are disabled; the sorter's criterion itself is left as it is.
      if (isResourceContentEnabled)
      {
        if (sortByName != null)
        {
          sortByName.setChecked(true);
          sortByName.setEnabled(false);
        }

        if (sortByType != null)
        {
          sortByType.setChecked(false);
          sortByType.setEnabled(false);
        }
      }
      else
      {
        // Otherwise both actions are enabled and their check marks follow the sorter's current
        // criterion, so TYPE checks only sortByType.
        if (sortByName != null)
        {
          sortByName.setEnabled(true);
          sortByName.setChecked(sorter.getCriteria() == OEProjectExplorerSorter.NAME);
        }

        if (sortByType != null)
        {
          sortByType.setEnabled(true);
          sortByType.setChecked(sorter.getCriteria() == OEProjectExplorerSorter.TYPE);
        }
      }
    }

    private boolean isMyViewer(String viewerId)
    {
      // Compares against the id of the view site this provider was created for.
      String myViewerId = extensionSite.getViewSite().getId();
      if ((myViewerId != null) && myViewerId.equals(viewerId))
        return true;

      return false;
    }
        
    private boolean wasDisabled(boolean isActive)
    {
      // Deactivation counts only while the menu is contributed, and activation only while it is
      // not, so repeated events of the same kind do nothing.
      if ( contributedToViewMenu && !isActive )
        return true;
      return false;
    }
        
    private boolean wasEnabled(boolean isActive)
    {
      if (! contributedToViewMenu && isActive)
        return true;
      return false;
    }
         
  };
}
