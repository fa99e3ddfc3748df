/*
 * Hosts an SWT browser that shows language help and sends help requests into it. The constructor
 * creates the browser, or a centred label if creation fails, and keeps it in a static field. The
 * static goUrl, goHelp and showSearch methods use that field and do nothing while it is null. Help
 * pages are localhost URLs on the runtime server's port under /oehelp/. initialize sets up pop-up
 * windows, visibility and close events, and a location listener that sends that server's search
 * URLs to the workbench help search instead of loading them.
 */
package com.daltelin.pdt.text.help;

import com.daltelin.core.runtime.RuntimeServer;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.langref.help.HelpPlugin;
import com.daltelin.pdt.langref.help.LanguageKeyword;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.CloseWindowListener;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.OpenWindowListener;
import org.eclipse.swt.browser.VisibilityWindowListener;
import org.eclipse.swt.browser.WindowEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class HelpBrowser {
	
	/**
	 * Loaded once when the class loads; getResourceString copes with missing entries so callers
	 * always get text back.
	 */
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.daltelin.pdt.text.help.help"); //$NON-NLS-1$

	/**
	 * Set by a successful constructor and shared by every static method; until then those methods
	 * return at once.
	 */
	private static Browser browser;

	public HelpBrowser(Composite parent) {
		final Display display = parent.getDisplay();
		
		FormData data = new FormData();
		// Creating a Browser throws SWTError when no native browser engine is available; the label
		// then takes its place with the same layout data.
		try {
			browser = new Browser(parent, SWT.NONE);
			browser.setLayoutData(data);
		} catch (SWTError e) {
			Label label = new Label(parent, SWT.CENTER | SWT.WRAP);
			label.setText(getResourceString("BrowserNotCreated")); //$NON-NLS-1$
			label.setLayoutData(data);
		}

		if (browser != null) {
			initialize(display, browser);
			// If the bundle has no Startup entry, the key itself is used as the URL.
			browser.setUrl(getResourceString("Startup")); //$NON-NLS-1$
		}
	}

	/**
	 * <code>goUrl</code> Method to send browser to a specific URL
	 * @param sUrl 
	 */
	public static void goUrl(String sUrl) {
		if (browser == null || browser.isDisposed())
			return;
		if (HelpPlugin.getDefault().getHelpManager().getHelpLocation() != null) {
			String sHelpUrl = "http://localhost:" + OECommonServicesPlugin.getDefault().getRuntimeServer().getServerPort() +
				"/oehelp/" + sUrl;
			
			browser.setUrl(sHelpUrl);
		}
	}

	/**
	 * Returns the key itself when the entry is missing, or the key wrapped in exclamation marks if
	 * the lookup throws NullPointerException.
	 */
	static String getResourceString(String key) {
		try {
			return resourceBundle.getString(key);
		} catch (MissingResourceException e) {
			return key;
		} catch (NullPointerException e) {
			return "!" + key + "!"; //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public static void showSearch(String searchString) {
		if (browser == null || browser.isDisposed())
			return;
		RuntimeServer oRuntimeServer = OECommonServicesPlugin.getDefault().getRuntimeServer();
		if (oRuntimeServer == null)
			return;
		
		// Encode the term for the URL query and escape it for use inside the HTML attribute
		String sEscaped;
		try {
			sEscaped = URLEncoder.encode(String.valueOf(searchString), "UTF-8").replace("&", "&amp;").replace("\"", "&quot;")
				.replace("<", "&lt;").replace(">", "&gt;");
		} catch (UnsupportedEncodingException e) {
			return;
		}
		// Rather than navigating, the browser shows a page with one link; clicking it requests
		// this search URL, which the location listener set up in initialize intercepts and turns
		// into a workbench help search.
		String sHelpUrl = "http://localhost:" + oRuntimeServer.getServerPort() +
				"/oehelp/search?t=" + sEscaped;
		browser.setText("<html><body><a href=\"" + sHelpUrl +  "\">Click here to search Eclipse help</a></body></html>");
	}
	

	/**
	 * Applied to the main browser and, through the open-window listener, to every pop-up browser,
	 * so pop-ups get the same window handling and search interception.
	 */
	static void initialize(final Display display, Browser browser) {
		
		browser.addOpenWindowListener(new OpenWindowListener() {
			public void open(WindowEvent event) {
				// Each pop-up gets its own shell filled by a new browser; setting event.browser
				// tells the engine to load the new window there.
				Shell shell = new Shell(display);
				shell.setLayout(new FillLayout());
				Browser browser = new Browser(shell, SWT.NONE);
				initialize(display, browser);
				event.browser = browser;
			}
		});
		browser.addVisibilityWindowListener(new VisibilityWindowListener() {
			public void hide(WindowEvent event) {
				// Ignore
			}
			// The requested position and size are applied before opening; computeSize adds the
			// shell trim around the requested content size.
			public void show(WindowEvent event) {
				Browser browser = (Browser) event.widget;
				Shell shell = browser.getShell();
				if (event.location != null)
					shell.setLocation(event.location);
				if (event.size != null) {
					Point size = event.size;
					shell.setSize(shell.computeSize(size.x, size.y));
				}
				shell.open();
			}
		});
		browser.addCloseWindowListener(new CloseWindowListener() {
			public void close(WindowEvent event) {
				Browser browser = (Browser) event.widget;
				Shell shell = browser.getShell();
				shell.close();
			}
		});
		
		browser.addLocationListener(new LocationListener() {
			public void changing(LocationEvent event) {
				//intercept change event and switch to Eclipse help search if appropriate
				RuntimeServer oRuntimeServer = OECommonServicesPlugin.getDefault().getRuntimeServer();
				
				if (null == oRuntimeServer) {
					//no internal server...can't look for fake URL, so return
					return;
				}
				String sSearchUrl = "http://localhost:" + oRuntimeServer.getServerPort() +
				"/oehelp/search?t=";
	
				// Only navigations that start with the local search prefix are handled here; all
				// others load normally.
				if (event.location.startsWith(sSearchUrl)) {
					URL url = null;
					try {
						url = new URL(event.location);
	
						String sQuery = url.getQuery();
						String[] pairs = sQuery.split("\\&");
						// Only the first query pair is checked, and only if its name is t; e.g.
						// ?t=FIND&x=1 searches workbench help for FIND.
						if (pairs.length > 0) { //only interested in t (phrase) value and skip other values/defaults
							String[] kv = pairs[0].split("=");
							if (kv.length > 1 && kv[0].equals("t")) {
								IWorkbench iWorkBench = PlatformUI.getWorkbench();
								iWorkBench.getHelpSystem().search(URLDecoder.decode(kv[1], "UTF-8"));
							}
						}
					} catch (MalformedURLException e) {
					} catch (UnsupportedEncodingException e) {
					}
					// Cancelling the navigation keeps the browser on its current page, even when
					// the URL could not be parsed or had no t value.
					event.doit = false;
				}
			}
			public void changed(LocationEvent event) {
				// Ignore
			}
		});
		
	}
	
	/**
	 * Loads the keyword's help file through goUrl, with the same browser and help-location guards.
	 */
	public static void goHelp(LanguageKeyword kHelp) {
		goUrl(kHelp.getFileName());
	}
	
}
