package fileFilters;

import java.io.File;

/**
 * Accepts folders and files whose name ends in "." plus the extension, ignoring case.
 */
public class DefaultCFileFilter extends CFileFilter 
{
	String ext, description;
	
	public DefaultCFileFilter(String ext, String description)
	{
		this.ext = ext;
		this.description = description;
	}

	public boolean accept(File file)
	{
		return file.isDirectory() || file.getName().toLowerCase().endsWith("." + ext.toLowerCase());
	}

	public String getDescription()
	{
		return description + " (*." + ext + ")";
	}

	public String getExtension()
	{
		return ext;
	}
}
