/*
 * Opens the selected OpenEdge resource in a workbench browser as a web object. execute takes the
 * resource from the event parameters and rejects linked resources and resources outside an OE
 * project. It then builds a URL under the project's web_broker_url property when that is set, or
 * else under the local runtime server's port from getPort. OpenInSelectedBrowser does the opening
 * and only logs its failures, so execute still returns normally and still publishes the after-run
 * event when no page opens.
 */
package com.daltelin.pdt.text.command;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.action.OEBaseHandler;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.builder.ResourceBuildTarget;
import com.daltelin.pdt.project.properties.OEProperties;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

public class RunWebHandler extends OEBaseHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The resource is read under the IResource.class key, which is the key RunWebRunnable uses
		// when it fills the parameter map.
		IResource resource = (IResource) event.getParameters().get(IResource.class);
		if(resource != null && ( resource.getLocation() != null && resource.getFullPath() != null)) { 
			// ignore if resource is a linked resource.
			boolean isLinkedResource = !resource.getLocation().toString().contains(resource.getFullPath().toString());
			if (isLinkedResource)
				return null;
			OEProject oeproject = null;
			oeproject = OEProject.getOEProject(resource);
			// A resource outside any OE project is reported as an ExecutionException that wraps a
			// NullPointerException carrying the reason.
			if(oeproject == null) {
				Exception e = new NullPointerException("OE Project is null, maybe resource is not part of an oe project?");
				throw new ExecutionException("Error running program", e);
			}
			String brokerURL = OEProperties.getProperty(oeproject.getProject(), "web_broker_url");
			if(brokerURL != null && !brokerURL.equals("")) {
				//If 'Web Broker URL' is set, open programs in the 'Web Broker URL'.
				
				String file = null;
				if(resource instanceof IFile) {
					file = ((IFile)resource).getProjectRelativePath().toString();
				}
				else
				{
					file = "workshop";
				}

				// The before-run and after-run events are published around the browser call, both
				// with the same file value.
				oeproject.publishEvent("before-run", file, null);					
				String url = new StringBuilder(brokerURL).append("/").append(file).toString();
				OpenInSelectedBrowser(url);
				oeproject.publishEvent("after-run", file, null);
			} else {
				// value of web_broker_url is blank, need to open in built 
				// in browser with URL assuming internal web server is running 
				// on localhost
				
				// Get rcode resource for given resource
				ResourceBuildTarget target = new ResourceBuildTarget((IFile)resource);
				String rcodeLocation = target.getRCodeResource() != null ? target.getRCodeResource().getFullPath().toString() : "";
				String url = new StringBuilder("http://localhost:").append(getPort()).append(rcodeLocation).toString();
				OpenInSelectedBrowser(url);
			} 
			
			return null;
		} else {
			Exception e = new NullPointerException("Resource is null");
			throw new ExecutionException("Error running program", e);
		}
	}

	private void OpenInSelectedBrowser(String url) {
        IWorkbenchBrowserSupport support = PlatformUI.getWorkbench().getBrowserSupport();
		IWebBrowser browser;
        try {
			// browser style flags: opened as a persistent editor
			browser = support.createBrowser(48,
										    "com.galletro.openedge.speedScript.browser", 
										    "SpeedScript browser",
										    url);
            browser.openURL(new URL(url));
		} catch (PartInitException e) {
			// Both failure kinds are logged rather than rethrown, so the caller is not told that
			// the page did not open.
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
		} catch (MalformedURLException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
		}
	}

	private int getPort() {
		return OECommonServicesPlugin.getDefault().getRuntimeServer().getServerPort();
	}
}
