/*
 * Keeps one shared registry of open map files and file handles, along with the settings,
 * preferences and a list of recently opened maps. openMap reads the version int from the first
 * 2048 bytes of a .map file and picks a Map class from it. On success it records the map in both
 * maps and mapsByResource and moves the path to the front of the recent list through
 * updatePreLoads. getResource and getSharedMap open read-write RandomAccessFileSP handles on first
 * use and cache them, so callers asking for the same path or ID share one handle. Static helpers
 * turn a raw header version into a structure version and its tag type names.
 */
package com.dalrolin;

import com.obnetor.extendedIO.RandomAccessFileSP;
import com.dalrolin.halo.halo1.Halo1TagCategory;
import com.dalrolin.halo.halo1.complied.CompliedHalo1Map;
import com.dalrolin.halo.halo2.Halo2TagCategory;
import com.dalrolin.halo.halo2.complied.CompliedHalo2Map;
import com.dalrolin.halo.skeleton.Map;
import com.dalrolin.halo.skeleton.MapHeader;
import com.dalrolin.pluginSystem.PluginContainer;
import com.dalrolin.settings.Settings;
import com.dalrolin.settings.SettingsHandler;

import io.ReadWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.prefs.Preferences;

public class DalroLin 
{
    /////DONT FORGET TO CHANGE THIS/////
    public final static String MAP_PRELOAD_PREFIX = "MAP_PRELOAD", BUILDSTRING = "29.5.2006BETA10";
    ////// do not change ///////////
    public final static boolean DEBUGGER = false;
    public final static double VERSION = 0.2;
    /**
     * Updater compares this against the first number the update server returns; a larger server
     * value starts a download of the main jar.
     */
    public final static long BUILD_TIME = 1151671725156L;
    ////////////////////////////////
    public static final String DBRP= "C:/devuser/halo mutator/";//just a DEBUG path
    /**
     * Ends with a slash because Updater builds file paths by plain string concatenation, such as
     * bootPath+"h2m.jar".
     */
    public static final String
            bootPath = System.getProperty("user.dir")+"/",
            RESOURCE_PATH = bootPath;
    //DO NOT DELTE THIS BELOW LINE ANY VARIABLES IN YOUR CODE MUST BE ABOVE THIS LINE
    public final static Preferences PREFERENCES = Preferences.userNodeForPackage(DalroLin.class);
    public static Settings SETTINGS = SettingsHandler.loadSettingsDefault();
    public final static PluginContainer plugins = new PluginContainer();
    /**
     * Created during static initialization in declaration order, after PREFERENCES, SETTINGS and
     * plugins. The constructor is private, so code outside this class cannot make another one and
     * must use getDefaultDalroLin.
     */
    private final static DalroLin MAP_HANDLER = new DalroLin();

    /**
     * Keyed by genericDataID and filled only by getSharedMap.
     */
    public HashMap<Integer, RandomAccessFileSP> openSharedMaps = new  HashMap();
    public ChunkHandler chunkHandler = new ChunkHandler();
    /**
     * maps and mapsByResource are kept in step by openMap and closeMap. The list gives index order
     * for getMap(int), and the hash map gives lookup by path string.
     */
    public ArrayList<Map> maps = new ArrayList();
    public HashMap<String,Map> mapsByResource = new HashMap();
    /**
     * fileResourcesByPath and fileResources are kept in step by getResource and removeResource.
     */
    public HashMap<String,RandomAccessFileSP> fileResourcesByPath = new HashMap();
    public ArrayList<RandomAccessFileSP> fileResources = new ArrayList();
    
    /**
     * 
     * gets the workspace map resource for a map path
     * if it does not exist it creates one
     */
    public  RandomAccessFileSP getResource(File sourceFile) 
    throws FileNotFoundException
    {
        // The key is File.getPath(), so a relative and an absolute spelling of the same file get
        // separate handles.
        RandomAccessFileSP resource = fileResourcesByPath.get(sourceFile.getPath());
        if(resource == null)
        {
            resource = new RandomAccessFileSP(sourceFile,"rw");
            fileResourcesByPath.put(sourceFile.getPath(), resource);
            fileResources.add(resource);
        }
        
        return resource;
    }
    
    public  void removeResource(File sourceFile)
    {
        RandomAccessFileSP resource = 
            fileResourcesByPath.remove(sourceFile.getPath());
        // This only unregisters the handle; it is not closed here, so a caller that still holds it
        // can keep using it.
        if(resource != null)
            fileResources.remove(resource);
    }

    private DalroLin()
    {
        
    }
    
    public static void resetSettings()
    {
        SETTINGS = SettingsHandler.loadDefaultSettings();
        SettingsHandler.resetToDefaults();
    }
    
    public void autoUpdate()
    {
        Updater.autoUpdate();
    }
    
    public ArrayList<File> getPreLoadedMaps()
    {
        ArrayList<File> filez = new ArrayList();
        // Reads MAP_PRELOAD0 to MAP_PRELOAD3 and stops at the first missing key. If key 2 is
        // absent, only entries 0 and 1 are returned, even when key 3 exists.
        for(int x = 0; x < 4; x++)
        {
            String s = PREFERENCES.get(MAP_PRELOAD_PREFIX+x,null);
            if(s == null)
                break;
            File d= new File(s);
            filez.add(d);
        }
        
        return filez;
    }
    
    public static DalroLin getDefaultDalroLin()
    {
        return MAP_HANDLER;
    }
    
    
    
    public  RandomAccessFileSP getSharedMap(int genericDataID)
    {
        RandomAccessFileSP sharedMap = 
            openSharedMaps.get(genericDataID);
        
        if(sharedMap == null)
        {
            try {
            // Only IDs 21, 22 and 23 lead to a settings path. ID 24 passes the range test but
            // matches no branch, so it returns null, as does any other ID. If opening fails,
            // nothing is cached and the next call tries again.
            if(genericDataID > 20 && genericDataID < 25)
            {
                if(genericDataID == 21)
                    sharedMap = new RandomAccessFileSP(new File(SETTINGS.HALO2_XBOX_MAINMENU),"rw");
                else if(genericDataID == 22)
                    sharedMap = new RandomAccessFileSP(new File(SETTINGS.HALO2_XBOX_SHARED),"rw");
                else if(genericDataID == 23)
                    sharedMap = new RandomAccessFileSP(new File(SETTINGS.HALO2_XBOX_SINGLEPLAYERSHARED),"rw");
                
            }
            if(sharedMap != null)
                openSharedMaps.put(genericDataID, sharedMap);
            }catch(Exception e){}
        }
        
        
        return sharedMap;
    }
    

    
    public  Map openMap(File srcMap)
    {
      Map alreadyOpen = mapsByResource.get(srcMap.getPath());
      
      
      // A path that is already open returns the same Map instance and does not touch the recent
      // list.
      if(alreadyOpen != null)
          return alreadyOpen;
      
      
      
      
      
       // Files under 2048 bytes are rejected because the header probe below buffers exactly that
       // many bytes.
       if(srcMap.length()<2048)
          return null;
        
        Map map = null;
        RandomAccessFile raf = null;
        
        try
        {
            if(srcMap.getPath().endsWith(".map"))
            {
                raf = new RandomAccessFile(srcMap,"rw");
                ReadWriter r = new ReadWriter(raf);
                r.buffer(0, 2048);
                
                // The 4-byte string at offset 0 is read and discarded; only the int at offset 4
                // decides the map class.
                r.readBuffedString(0, 4,false);
                int trueVersion = r.readBuffedInt(4);
                
                r=null;
                // The probe handle is closed before the map object is built, and the map is given
                // only the File.
                raf.close();
                raf=null;
                
                // An unmatched version leaves map null, and the .dmap branch does nothing. Either
                // way the method returns null and records nothing.
                switch(trueVersion)
                {
                    //TODO add more maps
                    case MapHeader.HALO1_PC_VERSION:
                        map = new CompliedHalo1Map(srcMap); break;
                    case MapHeader.HALO1_CE_VERSION:
                        map = new CompliedHalo1Map(srcMap); break;
                    case MapHeader.HALO2_XBOX_VERSION:
                        map = new CompliedHalo2Map(srcMap); break;
                }
            }
            else if(srcMap.getPath().endsWith(".dmap"))
            {
            }
        }
        catch(Exception e)
        {
            if(raf != null)
            {
                try
                {
                    raf.close();
                }catch(Exception jh){}
                raf = null;
            }
            System.out.println("FAILED TO OPEN MAP");
            e.printStackTrace();
           
        }
        
        // Only a successful open is registered and pushed onto the recent list.
        if(map!=null)
        {
            maps.add(map);
            mapsByResource.put(srcMap.getPath(),map);
            updatePreLoads(srcMap.getPath());
        }
        
        
        return map;
    }
    
    public static void updatePreLoads(String path)
    {
        final int MAX_PRELOADS = 4;
        // The old four entries are read before slot 0 is overwritten; otherwise the copy loop
        // would see the new path instead of the old first entry.
        String[] newPaths = new String[MAX_PRELOADS];
        for(int x = 0; x < MAX_PRELOADS;x++)
            newPaths[x] = PREFERENCES.get(MAP_PRELOAD_PREFIX+x,null);
        
        PREFERENCES.put(MAP_PRELOAD_PREFIX+0,path);
        int count = 1;
        // The old entries shift down one slot, skipping any that equal the new path. With stored
        // [A,B,C,D], opening C gives [C,A,B,D]; opening E gives [E,A,B,C], because the loop stops
        // once count reaches 4. It also stops at the first null entry.
        for(int x = 0; x < MAX_PRELOADS && count!=MAX_PRELOADS && newPaths[x] != null;x++)
        {
            if(!newPaths[x].equals(path))
            {
                PREFERENCES.put(MAP_PRELOAD_PREFIX+count,newPaths[x]);
                count++;
            }
        }
    }
    
    
    public int mapCount()
    {
        return maps.size();
    }
    
    public Map getMap(int index)
    {
        return maps.get(index);
    }
    
    public Map getMap(String sourcePath)
    {
        return mapsByResource.get(sourcePath);
    }
    
    /**
     * Removes the map from both registries, so a later openMap on that path builds a fresh Map.
     */
    public void closeMap(Map map)
    {
        maps.remove(map);
        mapsByResource.remove(map.file.getPath());
    }
    
    public static int getMapStructureVersion(int trueMapVersion)
    {
        // Stays -1 for a version not listed here.
        int ret= -1;
        switch(trueMapVersion)
        {
            //TODO add more maps
            case MapHeader.HALO1_XBOX_VERSION:
            case MapHeader.HALO1_PC_VERSION:
            case MapHeader.HALO1_CE_VERSION:
                ret = 1;
                break;
            case MapHeader.HALO2_XBOX_VERSION:
                ret = 2;
        }
        return ret;
    }
    
    public static String[] getTagTypesForVersion(int trueMapVersion)
    {
        int structureVersion = getMapStructureVersion(trueMapVersion);
        
        if(structureVersion == 1)
            return Halo1TagCategory.getTypes();
        else if(structureVersion == 2)
            return Halo2TagCategory.getTypes();
        
        // Reached for any version where getMapStructureVersion returns -1.
        return null;
    }
    
   
    
    
    public static File decompressMap(File map)
    throws Exception
    {
        File temp = File.createTempFile(map.getName()+"Decompressed",null);
        byte[] header = new byte[2048];
        FileInputStream fin = new FileInputStream(map);
        fin.read(header, 0, header.length);
        FileOutputStream fout = new FileOutputStream(temp);
        fout.write(header, 0, header.length);
        
        
        
        return map;
    }
}
