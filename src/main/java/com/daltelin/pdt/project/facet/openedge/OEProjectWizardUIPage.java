/*
 * Builds the project-type chooser on a new-project wizard page: three clickable category tiles
 * (server, client, general) on the left and a stacked panel on the right that shows the options
 * for the clicked tile. One handleEvent method receives every mouse-down and selection event. It
 * recolors the tiles, brings the matching panel to the top and calls that panel's update method,
 * which reads the radio buttons, stores a description in the shared msg field and picks a preset
 * on the faceted-project working copy through selectPreset. For server choices it also rewrites
 * the service-type property on the working copy's facet actions and may embed a panel contributed
 * by an extension for the chosen preset. iFacetedProjectWorkingCopy must be set before any
 * selection reaches selectPreset, and every color, image and font made here is kept in one list
 * and released in dispose.
 */
package com.daltelin.pdt.project.facet.openedge;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.facet.OEFacetUtil;
import com.daltelin.pdt.project.wizards.IAdditionalInfo;
import com.daltelin.pdt.project.wizards.Messages;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectWorkingCopy;
import org.eclipse.wst.common.project.facet.core.IPreset;

/**
 * Acts as its own SWT listener, so each widget built here reports to handleEvent, which tells
 * sources apart by comparing event.widget against the fields below.
 */
public class OEProjectWizardUIPage extends WizardNewProjectCreationPage implements Listener {

	private Label backendCatgryLbl;
	private Label frontendCatgryLbl;
	private Label generalCatgryLbl;
	private Composite backendComp;
	private Composite frontendComp;
	private Composite generalComp;
	private Button pasoeBtnAPSV;
	private Button pasoeBtnWEB;
	private Button pasoeBtnREST;

	private Composite dynComp;
	private StackLayout projStackLayout;

	private Button ablUnitBtn;
	private Button openedgeBtn;
	private Button customBtn;

	private Button chUI;
	private Button guiNet;
	private Button appBuilder;
	private Button webUI;
	private Button generateCatalog;
	private Combo customCombo;
	private Composite nativeApplnComp;

	private Composite backendCatgryComp;
	private Composite frontendCatgryComp;
	private Composite generalCatgryComp;
	private Text desc;

	private Text frontEndDesc;
	
	protected IFacetedProjectWorkingCopy iFacetedProjectWorkingCopy;

	protected StackLayout stackLayout;

	protected Composite emptyComposite;

	protected Composite additionalComposite;

	/**
	 * Extension-supplied info objects keyed by preset id; an entry is added or replaced each time
	 * updateExpressUI finds one for the selected preset.
	 */
	protected final Map<String, IAdditionalInfo> additionalInfoMap = new HashMap<String, IAdditionalInfo>();

	/**
	 * The extension info behind the panel now on top of the additional area, or null when the
	 * empty panel is shown.
	 */
	protected IAdditionalInfo selectedAccitionalInfo = null;

	/**
	 * Custom presets keyed by the label shown in customCombo; rebuilt by refreshCustomProjects and
	 * read by updateGenrlSel to turn a combo item back into a preset.
	 */
	private Map<String, IPreset> customPresets;

	private Label backendImageLabel;

	private Label frontendImageLabel;

	private Label generalImageLabel;

	private Text backEndDesc;

	/**
	 * Scratch text for the description boxes: each update method sets it and then updateDesc
	 * copies it into one Text, so it must be set before updateDesc runs.
	 */
	private String msg;

	/**
	 * Owns every Color, Image and Font this page creates; dispose releases them all at once.
	 */
	private final List<Resource> resources = new ArrayList<Resource>();

	private Color selectedColor;

	private Color unSelectedColor;

	/**
	 * Extension panels keyed by preset id; putting a new panel returns the old one, which
	 * updateExpressUI disposes so only one widget tree per preset stays alive.
	 */
	private final Map<String, Composite> additionalComposites = new HashMap<String, Composite>();

	// Transport protocols
	private static final String WEB = "WEB";
	private static final String REST = "REST";

	/**
	 * Constructor
	 * 
	 * @param pageName
	 */
	public OEProjectWizardUIPage(String pageName) {
		super(pageName);
	}

	@Override
	public void dispose() {
		// Resources are released before super.dispose and the list is cleared, so the color
		// getters, which check isDisposed, would build fresh colors if asked again.
		for (Resource resource : resources) {
			resource.dispose();
		}
		resources.clear();
		super.dispose();
	}
	

	/**
	 * Builds the whole chooser under parent: tile column, stacked panels, listeners, then default
	 * radio choices. The default panel is built last and made top, so no category panel shows
	 * until a tile is clicked.
	 */
	protected void createNewProjTypesComp(Composite parent) {

		Composite projComp = createProjComp(parent);

		GridLayout layout = new GridLayout();
		GridData layoutData;

		layoutData = new GridData(GridData.FILL_VERTICAL);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;

		// Zeroes the parent's grid margins and spacing when it uses a GridLayout so the chooser
		// sits flush; other layouts are left alone.
		Layout parentLayout = parent.getLayout();
		if (parentLayout instanceof GridLayout) {
			((GridLayout) parentLayout).verticalSpacing = 0;
			((GridLayout) parentLayout).marginHeight = 0;
			((GridLayout) parentLayout).marginWidth = 0;
		}
		
		Composite catgryComp = new Composite(projComp, SWT.NONE);
		catgryComp.setLayout(layout);
		catgryComp.setLayoutData(layoutData);

		createCategories(catgryComp);

		// The stack layout and dynComp must exist before the panels are built, since
		// createDefaultComp calls setTopComp, which uses both.
		projStackLayout = new StackLayout();
		dynComp = new Composite(projComp, SWT.NONE);
		dynComp.setLayout(projStackLayout);
		dynComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		// create different top comps for "backEnd", "frontEnd" and "general"
		createBackendComp(dynComp);
		createFrontendComp(dynComp);
		createGeneralComp(dynComp);

		createDefaultComp(dynComp);

		addListeners();

		// setSelection does not fire SWT.Selection, so these defaults pick no preset; a preset is
		// chosen only when the user clicks a tile or a radio.
		setInitDefaultSels();

	}

	/**
	 * Reloads the custom presets into customCombo with the placeholder at index 0, so preset
	 * labels start at index 1 and count tracks that offset. For example, with custom presets A and
	 * B and B currently selected, B is added at index 2 and selected.
	 */
	protected void refreshCustomProjects() {

		customPresets = OEFacetUtil.getCustomPresets(iFacetedProjectWorkingCopy
				.getAvailablePresets());
		Set<String> keySet = customPresets.keySet();
		// Read before removeAll, because getCurrentSelection may fall back to the combo's current
		// item, which clearing would erase.
		String currentSelection = getCurrentSelection();
		customCombo.removeAll();
		customCombo.add(Messages.customText);
		int count = 1;
		for (String preset : keySet) {
			customCombo.add(preset);
			if (preset.equals(currentSelection))
				customCombo.select(count);
			count++;

		}
		// Covers both no preset being selected and a current label that is not one of the custom
		// presets; the placeholder is then selected.
		if (customCombo.getSelectionIndex() == -1)
			customCombo.select(0);

	}
	
	/**
	 * Returns the label of the working copy's selected preset when there is one, otherwise the
	 * text of the combo's selected item.
	 */
	private String getCurrentSelection(){
		String preset = null;
		IFacetedProjectWorkingCopy workingCopy = iFacetedProjectWorkingCopy;
		if(workingCopy != null){
			IPreset selectedPreset = workingCopy.getSelectedPreset();
			if(selectedPreset != null)
				return selectedPreset.getLabel();
		}
		
		int selectionIndex = customCombo.getSelectionIndex();
		preset = customCombo.getItem(selectionIndex);
		return preset;
		
	}

	/*
	 * Methods to create categories for each type of project Frontend, Backend
	 * and General categories are creates here
	 */
	private void createCategories(Composite catgryComp) {

		// Back End comps

		backendCatgryComp = createCatgryComp(catgryComp);

		// Each tile gets its icon first and its bold name beneath it, within a one-column grid.
		backendImageLabel = createCatgryImageComp(backendCatgryComp,
				"icons/server.png");
		backendCatgryLbl = createCatgryLbl(backendCatgryComp,
				Messages.Server);

		// Front End comps

		frontendCatgryComp = createCatgryComp(catgryComp);

		frontendImageLabel = createCatgryImageComp(frontendCatgryComp,
				"icons/client.png");
		frontendCatgryLbl = createCatgryLbl(frontendCatgryComp,
				Messages.Client);

		// General comps

		generalCatgryComp = createCatgryComp(catgryComp);

		generalImageLabel = createCatgryImageComp(generalCatgryComp,
				"icons/general.png");
		generalCatgryLbl = createCatgryLbl(generalCatgryComp,
				Messages.General);

	}

	/**
	 * Wraps the tile icon in a FillLayout composite anchored bottom-center; the label gets the
	 * unselected background and a mouse-down listener so clicking the picture selects the tile
	 * too.
	 */
	private Label createCatgryImageComp(Composite catgryComp, String imgStr) {
		Composite imgComp = new Composite(catgryComp, SWT.NONE);
		GridData layoutData = new GridData(SWT.CENTER, SWT.BOTTOM, true, true);
		imgComp.setLayoutData(layoutData);
		imgComp.setLayout(new FillLayout());

		Label categoryLabel = new Label(imgComp, SWT.NONE);
		categoryLabel.setImage(getImage(imgStr));
		categoryLabel.setBackground(getUnSelectedColor());
		categoryLabel.addListener(SWT.MouseDown, this);
		return categoryLabel;
	}

	/**
	 * Panel shown before any tile is clicked: an info icon in the right-aligned first column and a
	 * prompt in the second.
	 */
	private void createDefaultComp(Composite dynComp) {

		GridLayout layout = new GridLayout(2, false);

		GridData layoutData;
		layoutData = new GridData(SWT.LEFT, SWT.CENTER, true, true);

		Composite defaultComp = new Composite(dynComp, SWT.NONE);
		defaultComp.setLayout(layout);

		Label infoImage = new Label(defaultComp, SWT.NONE);
		infoImage.setImage(getImage("icons/info.png"));

		infoImage.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true,
				true));
		Label defaultLabel = createLbl(defaultComp, Messages.SelectCategory);
		defaultLabel.setLayoutData(layoutData);

		setTopComp(defaultComp);

	}

	private Composite createProjComp(Composite parent) {
		// Two-column grid: the tile column goes in the first cell and the stacked panels in the
		// second, in creation order.
		GridLayout layout = new GridLayout(2, false);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		Composite projComp = new Composite(parent, 2061);
		projComp.setLayout(layout);
		projComp.setLayoutData(layoutData);

		return projComp;

	}

	/**
	 * Two-column grid: the radios span both columns, except the custom radio, which shares its row
	 * with the preset combo.
	 */
	private void createGeneralComp(Composite dynComp) {
		GridLayout layout = new GridLayout(2, false);

		GridData layoutData;
		layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 2, 1);

		generalComp = new Composite(dynComp, SWT.NONE);
		generalComp.setLayout(layout);

		Label generalCatgryDesc = createLbl(generalComp, Messages.OpenEdgeDev);
		generalCatgryDesc.setLayoutData(layoutData);

		// layoutData is the same object already set on the heading label, so this height hint
		// still applies to it.
		layoutData.heightHint = 40;

		layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 2, 1);
		openedgeBtn = createBtn(generalComp, Messages.OpenEdgeBasic, SWT.RADIO);
		openedgeBtn.setLayoutData(layoutData);

		layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 2, 1);
		ablUnitBtn = createBtn(generalComp, Messages.ABLUnit, SWT.RADIO);
		ablUnitBtn.setLayoutData(layoutData);

		customBtn = createBtn(generalComp, Messages.Custom, SWT.RADIO);

		layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		// Read-only combo whose index 0 is the placeholder meaning no custom preset; it starts
		// disabled, and updateGenrlSel keeps its enablement in step with the custom radio.
		customCombo = new Combo(generalComp, SWT.BORDER | SWT.READ_ONLY);
		customCombo.add(Messages.customText);
		customCombo.select(0);
		customCombo.setEnabled(false);
		customCombo.setLayoutData(layoutData);

		layoutData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		Label dummy = createLbl(generalComp, "");
		dummy.setLayoutData(layoutData);

		layoutData = new GridData();
		layoutData.horizontalSpan = 2;
		Label descLbl = createLbl(generalComp, Messages.Description);
		descLbl.setLayoutData(layoutData);

		// The description box is read-only and grows to fill the rest of the panel; updateGenrlSel
		// writes into it.
		layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		desc = new Text(generalComp, SWT.READ_ONLY | SWT.BORDER | SWT.MULTI
				| SWT.WRAP);
		desc.setLayoutData(layoutData);

	}

	/**
	 * Client panel: a heading, an indented group of four radio buttons for the application type,
	 * and a read-only description box filled by updateFrontEndSel.
	 */
	private void createFrontendComp(Composite dynComp) {

		GridLayout layout = new GridLayout();
		frontendComp = new Composite(dynComp, SWT.NONE);
		frontendComp.setLayout(layout);

		GridData layoutData = new GridData();
		Label frontendCatgryDesc = createLbl(frontendComp, Messages.FrontEndDev);
		frontendCatgryDesc.setLayoutData(layoutData);

		// Again changes the heading's own GridData, giving it a 40-pixel height hint.
		layoutData.heightHint = 40;
		layout = new GridLayout();
		layoutData = new GridData();
		nativeApplnComp = new Composite(frontendComp, SWT.NONE);
		nativeApplnComp.setLayout(layout);
		nativeApplnComp.setLayoutData(layoutData);
		// Set after setLayoutData but on the same GridData instance, so the radio group is still
		// indented.
		layoutData.horizontalIndent = 15;
		guiNet = createBtn(nativeApplnComp, Messages.GUINet, SWT.RADIO);
		appBuilder = createBtn(nativeApplnComp, Messages.AppBuilder, SWT.RADIO);
		chUI = createBtn(nativeApplnComp, Messages.ChUI, SWT.RADIO);
		webUI = createBtn(nativeApplnComp, Messages.WebUI, SWT.RADIO);

		createLbl(frontendComp, "");
		createLbl(frontendComp, Messages.Description);
		layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		frontEndDesc = new Text(frontendComp, SWT.READ_ONLY | SWT.BORDER
				| SWT.MULTI | SWT.WRAP);
		frontEndDesc.setLayoutData(layoutData);

	}

	private void updateDesc(Text desc) {
		desc.setText(msg);
	}

	/**
	 * Server panel: heading, a column of three transport radio buttons, a catalog checkbox enabled
	 * only for the web and REST choices, and the stacked area for extension panels.
	 */
	private void createBackendComp(Composite dynComp) {

		GridLayout layout = new GridLayout(2, false);
		GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false,
				2, 1);

		layoutData.heightHint = 40;

		backendComp = new Composite(dynComp, SWT.NONE);
		backendComp.setLayout(layout);

		Label backendCatgryDesc = createLbl(backendComp, Messages.BackendEndDev);
		backendCatgryDesc.setLayoutData(layoutData);

		layoutData = new GridData();
		layoutData.horizontalSpan = 2;
		Label selectServer = createLbl(backendComp, Messages.SelectServer);
		selectServer.setLayoutData(layoutData);

		layout = new GridLayout(1, false);
		Composite serverComp = new Composite(backendComp, SWT.NONE);
		serverComp.setLayout(layout);

		layoutData = new GridData();

		pasoeBtnAPSV = createBtn(serverComp, Messages.PASOE_APSV,SWT.RADIO);
		pasoeBtnAPSV.setLayoutData(layoutData);
		pasoeBtnWEB = createBtn(serverComp, Messages.PASOE_WEB,SWT.RADIO);
		pasoeBtnWEB.setLayoutData(layoutData);
		pasoeBtnREST = createBtn(serverComp, Messages.PASOE_REST,SWT.RADIO);
		pasoeBtnREST.setLayoutData(layoutData);

		layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 2, 2);
		layoutData.horizontalIndent = 10;
		generateCatalog = createBtn(backendComp,Messages.GenerateCatalog, SWT.CHECK);
		// Starts disabled to match the first radio, which updateBackendSel treats as having no
		// catalog.
		generateCatalog.setEnabled(false);
		generateCatalog.setLayoutData(layoutData);
		
		// Must run after the radios exist; it also creates backEndDesc, the text box that
		// updateExpressUI writes to.
		createAdditionalComposite(backendComp);

	}

	// initial default radio button selections
	private void setInitDefaultSels() {
		pasoeBtnAPSV.setSelection(true);
		guiNet.setSelection(true);
		openedgeBtn.setSelection(true);
	}

	// Adding event listeners for radio buttons and combobox selection
	// to update when the selection changes
	private void addListeners() {

		pasoeBtnAPSV.addListener(SWT.Selection, this);
		pasoeBtnWEB.addListener(SWT.Selection, this);
		pasoeBtnREST.addListener(SWT.Selection, this);
		generateCatalog.addListener(SWT.Selection, this);

		chUI.addListener(SWT.Selection, this);
		guiNet.addListener(SWT.Selection, this);
		webUI.addListener(SWT.Selection, this);

		openedgeBtn.addListener(SWT.Selection, this);
		ablUnitBtn.addListener(SWT.Selection, this);
		customBtn.addListener(SWT.Selection, this);
		customCombo.addListener(SWT.Selection, this);

	}

	private Label createLbl(Composite comp, String label) {
		Label lbl = new Label(comp, SWT.None);
		lbl.setText(label);
		return lbl;
	}

	/**
	 * Each button built here already reports SWT.Selection to handleEvent.
	 */
	private Button createBtn(Composite parent, String label, int type) {
		Button button = new Button(parent, type);
		button.setText(label);
		button.addListener(SWT.Selection, this);
		return button;
	}

	

	/**
	 * One 130-by-130 tile; its own mouse-down listener means a click on the tile background
	 * selects the category just as a click on its icon or label does.
	 */
	private Composite createCatgryComp(Composite catgry) {

		GridLayout layout = new GridLayout();
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		layoutData.heightHint = 130;
		layoutData.widthHint = 130;
		layout.marginHeight = 0;
		layout.marginWidth = 0;

		Composite catgryComp = new Composite(catgry, 8390656);
		catgryComp.setLayout(layout);
		catgryComp.setLayoutData(layoutData);
		catgryComp.addListener(SWT.MouseDown, this);

		catgryComp.setBackground(getUnSelectedColor());
		return catgryComp;
	}

	public Label createCatgryLbl(Composite catgryComp, String categoryLbl) {
		GridData layoutData = new GridData(SWT.CENTER, SWT.TOP, true, true);
		Label catgryLbl = new Label(catgryComp, SWT.NONE);
		catgryLbl.setText(categoryLbl);
		catgryLbl.setLayoutData(layoutData);
		catgryLbl.addListener(SWT.MouseDown, this);
		catgryLbl.setBackground(getUnSelectedColor());
		makeTextBold(catgryLbl);
		return catgryLbl;

	}

	/**
	 * Lazily creates the darker gray used for the chosen tile and recreates it if it was disposed;
	 * each creation is registered for disposal.
	 */
	private Color getSelectedColor() {
		if (selectedColor == null || selectedColor.isDisposed()) {
			selectedColor = new Color(Display.getDefault(), 196, 201, 204);
			resources.add(selectedColor);
		}
		return selectedColor;
	}

	/**
	 * Same lazy pattern for the lighter gray used on unchosen tiles and as the starting
	 * background.
	 */
	private Color getUnSelectedColor() {
		if (unSelectedColor == null || unSelectedColor.isDisposed()) {
			unSelectedColor = new Color(Display.getDefault(), 226, 226, 226);
			resources.add(unSelectedColor);
		}
		return unSelectedColor;
	}

	/**
	 * Loads a bundle entry as a new Image on every call, with no cache, and registers it for
	 * disposal; paths are relative to the plugin bundle.
	 */
	private Image getImage(String name) {
		URL url = OEProjectPlugin.getDefault().getBundle().getEntry(name);
		ImageDescriptor descriptor = ImageDescriptor.createFromURL(url);
		Image image = descriptor.createImage();
		resources.add(image);
		return image;
	}

	/**
	 * Derives a bold copy of the label's current font; the new Font is owned by this page and
	 * released in dispose.
	 */
	private void makeTextBold(Label label) {
		FontDescriptor boldDescriptor = FontDescriptor
				.createFrom(label.getFont()).setStyle(SWT.BOLD);
		Font boldFont = boldDescriptor.createFont(label.getDisplay());
		resources.add(boldFont);
		label.setFont(boldFont);
	}

	/**
	 * Maps the general radio choice to a description and a preset. With the custom radio on, combo
	 * index 0 passes null as the preset; any other index looks the label up in customPresets and
	 * uses that preset's description and id.
	 */
	private void updateGenrlSel() {

		if (openedgeBtn.getSelection()) {
			msg = Messages.OpenEdgeDesc;
			selectPreset("openedge.project.preset");
		} else if (ablUnitBtn.getSelection()) {
			msg = Messages.ABLUnitDesc;
			selectPreset("openedge.ablunit.preset");
		} else if (customBtn.getSelection()) {
			int selectionIndex = customCombo.getSelectionIndex();
			if (selectionIndex == 0) {
				msg = Messages.CustomDesc;
				selectPreset(null);
			} else {
				String custProj = customCombo.getItem(selectionIndex);
				IPreset iPreset = customPresets.get(custProj);
				msg = iPreset.getDescription();
				selectPreset(customPresets.get(custProj).getId());
			}
		}

		// Runs after every branch, so the combo is enabled exactly while the custom radio is
		// selected.
		customCombo.setEnabled(customBtn.getSelection());
		updateDesc(desc);

	}

	/**
	 * Maps the client radio choice to a description and a preset id; the application builder
	 * choice reuses the basic project preset. If no radio is selected, msg keeps its previous
	 * value.
	 */
	private void updateFrontEndSel() {
		// always enable the native application controls
		enableControls(nativeApplnComp, true);

		if (chUI.getSelection()) {
			msg = Messages.ChUIDesc;
			selectPreset("openedge.chui.preset");
		} else if (guiNet.getSelection()) {
			msg = Messages.GUIDesc;
			selectPreset("openedge.gui.net.preset");
		} else if (appBuilder.getSelection()) {
			msg = Messages.AppBuilderDesc;
			selectPreset("openedge.project.preset");
		} else if (webUI.getSelection()) {
			msg = Messages.WebUIDesc;
			selectPreset("openedge.webui.preset");
		}

		updateDesc(frontEndDesc);
	}

	/**
	 * Applies the server transport choice. The first radio unchecks and disables the catalog box
	 * and picks the app server preset; the web and REST radios enable the box and let
	 * setABLWebAppPreset pick the service preset and set msg. updateExpressUI then swaps in any
	 * extension panel and writes msg.
	 */
	private void updateBackendSel() {
		generateCatalog.setEnabled(true);

		if (pasoeBtnAPSV.getSelection()) {
			msg = Messages.PAS_APSVDesc;
			generateCatalog.setSelection(false);
			generateCatalog.setEnabled(false);
			setAppServerPreset();
		} else if (pasoeBtnWEB.getSelection()) {
			generateCatalog.setEnabled(true);
			setABLWebAppPreset(WEB);

		} else if (pasoeBtnREST.getSelection()) {
			generateCatalog.setEnabled(true);
			setABLWebAppPreset(REST);

		}
		updateExpressUI();
	}

	/**
	 * Method to Initialise the OpenEdge ABLWeb_App Facets for selected trnsport object
	 * @param transport
	 */

	private void setABLWebAppPreset(String transport) {

		// Selects the basic project preset and then the service preset, each step notifying the
		// wizard; updateModel comes last so the facet actions it edits are those of the service
		// preset.
		selectPreset("openedge.project.preset");
		selectPreset("openedge.ablservice.preset");

		updateModel(transport);
	}

	/**
	 * Method to select the OpenEdge AppServer preset
	 */
	private void setAppServerPreset() {		
		selectPreset("openedge.appserver.preset");
	}

	
	/**
	 * Method to update ui from express
	 */
	private void updateExpressUI() {

		// Get Additional Data class on the basis of selected preset

		IPreset selectedPreset = iFacetedProjectWorkingCopy.getSelectedPreset();
		// Looks up an extension class registered for the selected preset; a new instance is made
		// on each call.
		final IAdditionalInfo additionalInfo = getAdditionalData(selectedPreset);
		if (additionalInfo != null) {
			// Each pass builds a fresh panel inside the stacked area; any panel from an earlier
			// pass for the same preset id is disposed.
			Composite composite = new Composite(additionalComposite, SWT.NONE);
			composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,2, 1));
			composite.setLayout(new GridLayout());
			Composite oldComposite = additionalComposites.put(selectedPreset.getId(), composite);
			if (oldComposite != null)
				oldComposite.dispose();
			// 2. Allow the Additonal Data class to initialized with default or
			// initial values as needed
			additionalInfo.init(this);

			// 3. Call the Additional Data class to create its UI inside the
			// supplied composite
			additionalInfo.createAdditionalData(composite);

			createLbl(composite, Messages.Description);
			GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
			Text txt = new Text(composite, SWT.READ_ONLY | SWT.BORDER | SWT.MULTI  | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL);
			// The extension panel always shows this fixed description, and msg keeps it, so
			// backEndDesc in the hidden empty panel is also set to it below.
			msg = Messages.Classic_DODesc;
			txt.setLayoutData(layoutData);
			txt.setText(msg);
			selectedAccitionalInfo = additionalInfo;
			additionalInfoMap.put(selectedPreset.getId(), additionalInfo);
			stackLayout.topControl = composite;
		} else {
			// No extension for this preset: fall back to the empty panel, whose text box shows the
			// msg set by updateBackendSel.
			stackLayout.topControl = emptyComposite;
			selectedAccitionalInfo = null;
		}

		// A relayout is needed for the new top control of the stack layout to appear.
		additionalComposite.layout();
		updateDesc(backEndDesc);
	}

	/**
	 * Method to update the ABL service type in the facet configurations for the selected transport
	 * @param transport
	 */
	private void updateModel(String transport) {
		Set<IFacetedProject.Action> projectFacetActions = iFacetedProjectWorkingCopy.getProjectFacetActions();
		// REST without the catalog box keeps this default. Trace: REST with the box checked gives
		// the data-object type; web gives the web service type, or the web data-object type when
		// checked. Any other transport keeps the default and leaves msg unchanged.
		String serviceType = "openedge.ablservice.rest";
		if (REST.equals(transport)) {
			msg = Messages.PAS_RestDesc;

			if (generateCatalog.getSelection()) {
				msg = Messages.PAS_DoDesc;
				serviceType = "openedge.ablservice.dataobject";

			}

		} else if (WEB.equals(transport)) {
			msg = Messages.PAS_WebSpeedDesc;
			serviceType = "openedge.ablservice.webspeed";
			if (generateCatalog.getSelection()) {
				msg = Messages.PAS_DoWebDesc;
				serviceType = "openedge.ablservice.dataobject.web";
			}

		}

		// Writes the service type into every facet action whose config is an IDataModel declaring
		// the property under this literal name; other configs are skipped.
		for (IFacetedProject.Action action : projectFacetActions) {
			Object config = action.getConfig();

			if (config instanceof IDataModel) {
				if (((IDataModel) config).getAllProperties().contains(
						"IOECommonDataModelProperties.ABLSERVICETYPE")) {
					((IDataModel) config).setProperty(
							"IOECommonDataModelProperties.ABLSERVICETYPE",
							serviceType);
				}
			}

		}

	}

	/**
	 * Brings comp to the top of the category stack and relayouts dynComp so it shows.
	 */
	private void setTopComp(Composite comp) {
		projStackLayout.topControl = comp;
		dynComp.layout();
	}

	/**
	 * Sets the working copy's preset, with updateGenrlSel passing null for the placeholder item,
	 * and then notifies the wizard through its static projectChanged hook.
	 */
	private void selectPreset(String preset) {
		iFacetedProjectWorkingCopy.setSelectedPreset(preset);
		OENewProjectFacetBasedWizard.projectChanged();
	}

	/**
	 * Recurses through composites and enables or disables only the leaf controls; the composites
	 * themselves keep their state.
	 */
	private void enableControls(Control control, boolean enable) {
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				enableControls(child, enable);
			}
		} else {
			control.setEnabled(enable);
		}
	}

	/**
	 * Sets up the stacked area for extension panels with an empty panel on top that holds a blank
	 * spacer, a heading and backEndDesc.
	 */
	protected void createAdditionalComposite(Composite parent) {
		additionalComposite = new Composite(parent, SWT.NONE);
		additionalComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		stackLayout = new StackLayout();
		additionalComposite.setLayout(stackLayout);

		emptyComposite = new Composite(additionalComposite, SWT.NONE);
		emptyComposite.setLayout(new GridLayout());
		createLbl(emptyComposite, "");
		createLbl(emptyComposite, Messages.Description);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		backEndDesc = new Text(emptyComposite, SWT.READ_ONLY | SWT.BORDER | SWT.MULTI
				| SWT.WRAP);
		backEndDesc.setLayoutData(layoutData);

		stackLayout.topControl = emptyComposite;
		additionalComposite.layout();

	}
	

	// Creates and returns an Additional Data class based on the selected preset.
	// The Additional Data class is obtained from an extension point that contains a mapping
	// from preset id to the implementing class.
	protected IAdditionalInfo getAdditionalData(IPreset selectedPreset) {
		// Get a reference to the wizard data extension point.

		IExtensionPoint iExtensionPoint = Platform.getExtensionRegistry()
				.getExtensionPoint("com.daltelin.pdt.project.OEProjectAdditionalInfo");

		// Find all wizard data extensions and return the one associated with
		// the preset
		IConfigurationElement[] iContributionElements = iExtensionPoint
				.getConfigurationElements();

		// Each element's class is instantiated before its preset attribute is checked; the first
		// element whose attribute matches the preset id, ignoring case, wins. A CoreException is
		// logged and the loop moves on, and null is returned when nothing matches.
		if (iContributionElements != null && iContributionElements.length > 0) {
			for (IConfigurationElement ext : iContributionElements) {
				if (ext != null) {
					try {
						IAdditionalInfo additionalInfo = (IAdditionalInfo) ext
								.createExecutableExtension("class");
						String value = ext.getAttribute("preset");
						if (value != null
								&& value.equalsIgnoreCase(selectedPreset
										.getId()))
							return additionalInfo;
					} catch (CoreException e) {
						OECommonServicesPlugin.log(e,
								"com.daltelin.pdt.project",
								"Unable to the class from the extenstion : "
										+ e, 20040);
					}
				}
			}
		}

		return null;
	}

	/**
	 * Dispatches by event type and source. Selection events from a panel's controls rerun that
	 * panel's update method. A mouse-down on any of a tile's three widgets highlights that tile,
	 * grays the other two, shows its panel and reruns its update, so clicking a tile applies
	 * whatever radio is on in its panel.
	 */
	@Override
	public void handleEvent(Event event) {

		if (event.type == SWT.Selection) {
			if (event.widget == pasoeBtnAPSV || event.widget == pasoeBtnWEB
					|| event.widget == generateCatalog || event.widget == this.pasoeBtnREST) {
				updateBackendSel();
			}

			if (event.widget == chUI || event.widget == guiNet
					|| event.widget == appBuilder || event.widget == webUI) {
				updateFrontEndSel();
			}
			if (event.widget == ablUnitBtn || event.widget == openedgeBtn
					|| event.widget == customBtn || event.widget == customCombo) {
				updateGenrlSel();
			}

		} else if (event.type == SWT.MouseDown) {
			if (event.widget == backendCatgryLbl
					|| event.widget == backendCatgryComp
					|| event.widget == backendImageLabel) {
				setSelectedColor(backendCatgryLbl, backendCatgryComp,
						backendImageLabel);
				setUnSelectedColor(generalCatgryLbl,
						generalCatgryComp, generalImageLabel);
				setUnSelectedColor(frontendCatgryLbl, frontendCatgryComp,
						frontendImageLabel);
				setTopComp(backendComp);
				updateBackendSel();
			}
			if (event.widget == frontendCatgryLbl || event.widget == frontendCatgryComp||event.widget == frontendImageLabel) {
			
				setSelectedColor(frontendCatgryLbl, frontendCatgryComp, frontendImageLabel);
				setUnSelectedColor(generalCatgryLbl, generalCatgryComp,
						generalImageLabel);
				setUnSelectedColor(backendCatgryLbl, backendCatgryComp,
						backendImageLabel);
				setTopComp(frontendComp);
				updateFrontEndSel();
			}
			
			if (event.widget == generalCatgryLbl || event.widget == generalCatgryComp||event.widget == generalImageLabel) {
				setSelectedColor(generalCatgryLbl, generalCatgryComp,
						generalImageLabel);
				setUnSelectedColor(frontendCatgryLbl, frontendCatgryComp,
						frontendImageLabel);
				setUnSelectedColor(backendCatgryLbl, backendCatgryComp,
						backendImageLabel);
				setTopComp(generalComp);
				updateGenrlSel();
			}
		}

	}



	/**
	 * Paints the label, tile and icon label with the shared unselected gray; the Color comes from
	 * the lazy getter, so a click makes no new resource.
	 */
	private void setUnSelectedColor(Label label, Composite comp,
			Label imageLabel) {
		Color color = getUnSelectedColor();
		label.setBackground(color);
		comp.setBackground(color);
		imageLabel.setBackground(color);		
	}
	/**
	 * Same for the selected gray, marking the clicked tile.
	 */
	private void setSelectedColor(Label label, Composite comp,
			Label imageLabel) {
		Color color = getSelectedColor();
		label.setBackground(color);
		comp.setBackground(color);
		imageLabel.setBackground(color);
	}

	
}
