/*
 * Ordered list of filters that callers fill with addFilter and copy out with toArray; duplicates
 * are kept, and removeFilter drops only the first equal entry.
 */
package fileFilters;

import java.util.ArrayList;
import java.util.List;

public class DefaultCFileFilterModel 
{
	List<CFileFilter> filters = new ArrayList<CFileFilter>();
	
	public void addFilter(CFileFilter filter)
	{
		filters.add(filter);
	}
	
	public void removeFilter(CFileFilter filter)
	{
		filters.remove(filter);
	}
	
	public int indexOf(CFileFilter filter)
	{
		return filters.indexOf(filter);
	}
	
	public CFileFilter getFilter(int index)
	{
		return filters.get(index);
	}
	
	public CFileFilter[] toArray()
	{
		// The local array shadows the field; entries are copied in list order.
		CFileFilter[] filters=new CFileFilter[this.filters.size()];
		for(int i=0;i<this.filters.size();i++)
		{
			filters[i] = this.filters.get(i);
		}
		
		return filters;
	}
}
