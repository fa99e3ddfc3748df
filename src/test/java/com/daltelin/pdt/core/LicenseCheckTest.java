package com.daltelin.pdt.core;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltelin.pdt.platform.PlatformPlugin;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The core plug-in's start refuses on a machine without a licensed installation, before it
 * registers the initialization of the plug-in.
 */
class LicenseCheckTest {

	/**
	 * The refused plug-in stays the shared instance; later tests in this JVM run as outside
	 * Eclipse, with none.
	 */
	@AfterEach
	void forgetRefusedPlugin() throws Exception {
		java.lang.reflect.Field shared = OECommonServicesPlugin.class.getDeclaredField("plugin");
		shared.setAccessible(true);
		shared.set(null, null);
	}

	@Test
	void startRefusesWithoutLicence() {
		new PlatformPlugin();
		List<String> calls = new ArrayList<String>();
		Bundle bundle = (Bundle) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Bundle.class },
				(p, m, a) -> {
					switch (m.getName()) {
					case "getSymbolicName": return OECommonServicesPlugin.PLUGIN_ID;
					case "getState": return Bundle.STARTING;
					case "hashCode": return 1;
					case "equals": return p == a[0];
					default: return null;
					}
				});
		BundleContext context = (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { BundleContext.class }, (p, m, a) -> {
					if (m.getName().equals("addBundleListener")) calls.add(a[0].getClass().getName());
					if (m.getName().equals("getBundle")) return bundle;
					return null;
				});

		OECommonServicesPlugin plugin = new OECommonServicesPlugin();
		Exception refused = assertThrows(Exception.class, () -> plugin.start(context));

		assertTrue(refused.getMessage().startsWith("Not licensed to run "), refused.getMessage());
		assertTrue(refused.getMessage().endsWith(" for version: 12.8"), refused.getMessage());
		assertNull(plugin.getSerialNumber());
		// initialize() never runs: the plug-in's own listener is not registered
		assertFalse(calls.stream().anyMatch(c -> c.startsWith(OECommonServicesPlugin.class.getName())));
		assertNull(plugin.getRuntimeManager());
	}
}
