/*
 * A file filter that accepts every path it is given.
 */
package app.util;

import java.io.File;
import java.io.FileFilter;

class FileFilterImpl implements FileFilter {

	@Override
	public boolean accept(File pathname) {
		return true;
	}
}
