package com.dalrolin;

import java.io.File;
import java.util.ArrayList;

/**
 * This is the starting class or all of halo mutator
 * halo mutator will load all maps and pass them to the user interface
 * if the default user interface fails to load it falls back to the
 * other configured user interfaces
 */
public class Start 
{
    /**
     * Starts the halo mutator program
     * @param args the command line arguments holds map paths 
     */
    public static void main(String[] args)
    {
        DalroLin dalroLin = DalroLin.getDefaultDalroLin();
        
        final ArrayList<File> filez = new ArrayList();
        for(int x = 0; x < args.length; x++)
        {
             File mapFile = new File(args[x]);
             if(mapFile.exists())
                 filez.add(mapFile);
        }
        
        
        
        
        for(int x = 0; x < filez.size(); x++)
        {
             File mapFile = filez.get(x);
             dalroLin.openMap(mapFile);
        }
        
        Object[] paraments = new Object[2];
        
        
        paraments[0] = dalroLin;
        paraments[1] = DalroLin.SETTINGS.defaultUserInterface;
        
        
        try
        {
            DalroLin.SETTINGS.defaultUserInterface.
                addOnClass.getConstructors()[0].newInstance(paraments);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            for(int t = 0; t < DalroLin.SETTINGS.userInterfaces.size(); t++)
            try
            {
                DalroLin.
                SETTINGS.
                userInterfaces.
                        get(t).
                addOnClass.
                getConstructors()[0].
                newInstance(paraments);
                break;
            }
            catch(Exception e1)
            {
                e1.printStackTrace();
            }
        }
    }
}
