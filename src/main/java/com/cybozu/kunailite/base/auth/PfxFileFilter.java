/*
 * Accepts file names whose text after the last dot is "pfx" or "se", ignoring case, and ignores
 * the directory. Example: cert.PFX passes, while cert.pfx.bak, "cert." and "pfx" fail.
 */
package com.cybozu.kunailite.base.auth;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filter PFX/SE files.
 */
final class PfxFileFilter implements FilenameFilter {
	@Override
	public boolean accept(File directory, String filename) {
		if (filename != null && filename.length() > 0) {
			int dot = filename.lastIndexOf('.');
			if (dot > -1 && dot < filename.length() - 1) {
				if (filename.substring(dot + 1).equalsIgnoreCase("pfx")) {
					return true;
				}
				if (filename.substring(dot + 1).equalsIgnoreCase("se")) {
					return true;
				}
			}
		}
		return false;
	}
}
