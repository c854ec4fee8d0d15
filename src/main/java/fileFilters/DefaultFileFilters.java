/*
 * Factory methods for file-chooser filter sets. Each call builds a new DefaultCFileFilterModel,
 * adds DefaultCFileFilter entries as extension and description pairs, and returns them as a new
 * array in the order they were added. Nothing is cached, so a caller can change the returned array
 * without affecting later calls. Most sets hold a single extension; ImageFileFilter and
 * HaloPluginsFileFilter hold several.
 */
package fileFilters;

public class DefaultFileFilters {
    public static CFileFilter[] MapFileFilter() {
        DefaultCFileFilterModel filters = new DefaultCFileFilterModel();
        filters.addFilter(new DefaultCFileFilter("map", "Halo 2 Map File"));
        return filters.toArray();
    }

    public static CFileFilter[] OBJFileFilter() {
        DefaultCFileFilterModel filters = new DefaultCFileFilterModel();
        filters.addFilter(new DefaultCFileFilter("obj", "WaveFront Object"));
        return filters.toArray();
    }

    public static CFileFilter[] ImageFileFilter() {
        DefaultCFileFilterModel filters = new DefaultCFileFilterModel();
        // Five entries in this order; "bmp" is also the only entry of BitmapFileFilter.
        filters.addFilter(new DefaultCFileFilter("bmp", "Bitmap"));
        filters.addFilter(new DefaultCFileFilter("jpeg", "JPEG"));
        filters.addFilter(new DefaultCFileFilter("wbmp", "Wireless Bitmap"));
        filters.addFilter(new DefaultCFileFilter("gif", "GIF"));
        filters.addFilter(new DefaultCFileFilter("png", "PNG"));
        return filters.toArray();
    }

    public static CFileFilter[] IFPFileFilter() {
        DefaultCFileFilterModel filters = new DefaultCFileFilterModel();
        // Same "ifp" extension as in HaloPluginsFileFilter, but with a different description.
        filters.addFilter(new DefaultCFileFilter("ifp", "IFP Halo 2 Meta Data Plugin"));
        return filters.toArray();
    }

    public static CFileFilter[] H2MFileFilter() {
        DefaultCFileFilterModel filters = new DefaultCFileFilterModel();
        filters.addFilter(new DefaultCFileFilter("h2m", "H2M Halo 2 Meta Data Plugin"));
        return filters.toArray();
    }

    public static CFileFilter[] XMLFileFilter() {
        DefaultCFileFilterModel filters = new DefaultCFileFilterModel();
        filters.addFilter(new DefaultCFileFilter("xml", "XML Document"));
        return filters.toArray();
    }

    public static CFileFilter[] BitmapFileFilter() {
        DefaultCFileFilterModel filters = new DefaultCFileFilterModel();
        filters.addFilter(new DefaultCFileFilter("bmp", "Bitmap"));
        return filters.toArray();
    }

    public static CFileFilter[] H2MEFileFilter() {
        DefaultCFileFilterModel filters = new DefaultCFileFilterModel();
        filters.addFilter(new DefaultCFileFilter("h2me", "Halo 2 Mutator Meta Extract"));
        return filters.toArray();
    }

    public static CFileFilter[] HaloPluginsFileFilter() {
        DefaultCFileFilterModel filters = new DefaultCFileFilterModel();
        // Four plugin extensions in one set; "ifp", "h2m" and "xml" also make up IFPFileFilter,
        // H2MFileFilter and XMLFileFilter under other descriptions.
        filters.addFilter(new DefaultCFileFilter("ifp", "IFP Halo Meta Data Plugin"));
        filters.addFilter(new DefaultCFileFilter("ent", "Entity Halo Meta Data Plugin"));
        filters.addFilter(new DefaultCFileFilter("h2m", "Halo Mutator Halo Meta Data Plugin"));
        filters.addFilter(new DefaultCFileFilter("xml", "XML Halo Meta Data Plugin"));
        return filters.toArray();
    }
    
    public static CFileFilter[] HaloTagDynamicPatch()
    {
    	DefaultCFileFilterModel filters=new DefaultCFileFilterModel();
    	// Single-entry set for the "htdp" extension.
    	filters.addFilter(new DefaultCFileFilter("htdp","Halo Tag Dynamic Patch"));
    	return filters.toArray();
    }
}
