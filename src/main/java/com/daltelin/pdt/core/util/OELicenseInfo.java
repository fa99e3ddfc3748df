/*
 * The licence check of an installed version: whether the installation holds a licence for a
 * product code (327, 157 ...). The licence data is the maker's and ships with a licensed
 * installation only; this class reads no other source, so where no installation with its licence
 * is present the check fails and the core plug-in refuses to start.
 */
package com.daltelin.pdt.core.util;

import com.daltelin.pdt.platform.Proversion;

import java.io.File;

import org.eclipse.core.runtime.IPath;

/**
 * Licence of one product in one installed version.
 */
public class OELicenseInfo
{
	/** The installation's licence configuration file, in its install directory (DLC). */
	private static final String LICENSE_FILE = "progress.cfg"; //$NON-NLS-1$

	private final Proversion proversion;

	private final int productCode;

	private String serialNumber;

	/**
	 * @param proversion the installed version
	 * @param productCode the product whose licence is checked
	 */
	public OELicenseInfo(Proversion proversion, int productCode)
	{
		this.proversion = proversion;
		this.productCode = productCode;
	}

	/**
	 * Checks that the installation holds a licence for the product.
	 * 
	 * @return true only when the installation's licence data grants the product; false when the
	 *         installation or its licence file is missing, or when the licence data cannot be read
	 */
	public boolean checkInstalled()
	{
		serialNumber = null;
		IPath dlc = proversion == null ? null : proversion.getDLC();
		if (dlc == null) return false;
		File licenseFile = dlc.append(LICENSE_FILE).toFile();
		if (!licenseFile.isFile()) return false;
		// The licence data is in the maker's format, which this build has no reader for; a
		// licence that cannot be read grants nothing.
		return false;
	}

	/**
	 * @return the serial number of the licence found by checkInstalled, or null
	 */
	public String getSerialNumber()
	{
		return serialNumber;
	}
}
