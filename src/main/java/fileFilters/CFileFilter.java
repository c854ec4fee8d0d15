/*
 * Swing file-chooser filter that must also report an extension string.
 */
package fileFilters;

import javax.swing.filechooser.FileFilter;

public abstract class CFileFilter extends FileFilter 
{
	public abstract String getExtension();
}
