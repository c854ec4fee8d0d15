/*
 * Asks an HTTP update endpoint for newer builds and downloads them, reporting progress through
 * listener callbacks. contactSever reads nine download paths and then nine numbers from the
 * response and passes both arrays to ConnectionListener.resultsDownloaded. download fetches one of
 * those paths, picked by a type constant, into a file named "update" plus that index under the
 * boot path. autoUpdate runs the two in sequence on a background thread: when the number for the
 * main download is larger than DalroLin.BUILD_TIME, it downloads and swaps in a new h2m.jar.
 * contactSever and download block the thread that calls them.
 */
package com.dalrolin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.swing.JPanel;

public class Updater
{
    
    public static final String UPDATE_PATH ="http://updates.example/downloads/autoUpdate.php";
    
    
    /**
     * These constants are indexes into the nine-element arrays, so they match the order of lines
     * in the server response; index 0 is the first path and the first number.
     */
    public final static int DALROLIN_DOWNLOAD = 0;
    public final static int HALO1_IFP = 1, HALO1_ENT = 2, HALO1_H2M = 3, HALO1_XML = 4;
    public final static int HALO2_IFP = 5, HALO2_ENT = 6, HALO2_H2M = 7, HALO2_XML = 8;
    
    
    public interface ConnectionListener
    {
        public void connected();
        public void resultsDownloaded(long[] results, String[] downloadPaths);
        public void errorThrown(Exception e);
    }
    
    /**
     * A null listener makes this return silently. Every failure, including a URL that could not be
     * built, which leaves updateFile null and throws on openConnection, is reported through
     * errorThrown, and the method then returns.
     */
    public static void contactSever(final ConnectionListener listener)
    {
        if(listener == null)
            return;
        
        URL updateFile = null;
        
        try
        {
            // the settings may point at another update server
            String path = DalroLin.SETTINGS.updatePath;
            // A null or empty settings value falls back to UPDATE_PATH.
            updateFile = new URL(path == null || path.isEmpty() ? Updater.UPDATE_PATH : path);
        }catch(Exception e){}
        
        HttpURLConnection site = null;
        
        try
        {
            site = (HttpURLConnection)updateFile.openConnection();
        }
        catch(Exception e)
        {
            listener.errorThrown(e);
            return;
        }
        
        try
        {
            InputStream in = site.getInputStream();
            InputStreamReader reader = new InputStreamReader(in);
            BufferedReader bufReader = new BufferedReader(reader);
            
            // getInputStream has already opened the connection, so HttpURLConnection ignores this
            // call. connected() fires before any data is read, so errorThrown may still follow it.
            site.connect();
            
            listener.connected();
            
            // The response must hold 9 path lines and then 9 number lines. A missing path line
            // just becomes null, but a missing or non-numeric number line makes parseLong throw,
            // which leads to errorThrown.
            String[] downloadPaths = new String[9];
            for(int x = 0; x < downloadPaths.length; x++)
                downloadPaths[x] = bufReader.readLine();
            
            long[] results = new long[downloadPaths.length];
            for(int x = 0; x < results.length; x++)
                results[x] = Long.parseLong(bufReader.readLine());
            
            // Close failures are ignored so the results already read are still delivered.
            try{
            in.close();
            site.disconnect();
            }catch(Exception e){}
            
            listener.resultsDownloaded(results,downloadPaths);
        }
        catch(Exception e)
        {
            listener.errorThrown(e);
            return;
        }
        
        return;
    }
    
    
    public interface DownloadListener
    {
        /**
         * Reports that connection has been made 
         **/
        public void connected();
        /**
         * reports size of file to be downloaded 
         **/
        public void fileSize(int size);
        /**
         * done with download 
         **/
        public void downloaded();
        /**
         * unable to complete or start download, calls this if failure is reported. 
         **/
        public void errorThrown(Exception e);
        /**
         * the download has completed and has been installed.
         **/
        public void updated();
        /**
         * progress of the download to user 
         **/
        public void downloadSoFar(int ammountToDate);
    }
    
    
    public static void download(int downloadType, 
    final DownloadListener listener, final String[] downloadPaths)
    {
        // For any other bad index or a null path entry, building the URL throws and is swallowed.
        // downloadFile stays null, openConnection then throws, and the failure reaches
        // errorThrown.
        if(listener == null || downloadPaths == null ||
            downloadType == -1)
                return;
        
        URL downloadFile = null;
        
        try
        {
            downloadFile = new URL(downloadPaths[downloadType]);
        }
        catch(Exception e){}
        
        HttpURLConnection site = null;
        
        try{
            site = (HttpURLConnection)downloadFile.openConnection();
        }
        catch(Exception e)
        {
            listener.errorThrown(e);
            return;
        }
        
        InputStream in  = null;
        
        try
        {
            in = site.getInputStream();
        }
        catch(Exception e)
        {
            listener.errorThrown(e);
            return;
        }
        
        // -1 when the server sends no length; it is passed on unchanged.
        int fileSize=site.getContentLength();
        listener.fileSize(fileSize);
        
        // The main download lands in "update0". A repeated download of the same type overwrites
        // the earlier file.
        File tempFile = new File(DalroLin.bootPath+"update"+downloadType);
        
        FileOutputStream fileWriter = null;
        try
        {
            fileWriter = new FileOutputStream(tempFile);
            
            // downloadSoFar gets the running total. A 250-byte body read in full chunks reports
            // 100, 200 and 250; shorter reads give more calls.
            int bufferSize = 100;
            byte[] temp     = new byte[bufferSize];
            int    read     = 0;
            int currentRead = 0;
            
            currentRead = in.read(temp, 0, bufferSize);
            
            while (currentRead != -1)
            {
                fileWriter.write(temp, 0, currentRead);
                read += currentRead;
                listener.downloadSoFar(read);
                currentRead = in.read(temp, 0, bufferSize);
            }   
        }
        catch(Exception e)
        {
            listener.errorThrown(e);
            return;
        }
        
        // If flushing or closing throws, downloaded() is skipped and no error is reported.
        try{
        fileWriter.flush();
        // release the file so it can be renamed below
        fileWriter.close();
        
        in.close();
        site.disconnect();
        
        listener.downloaded();
        }
        catch(Exception e){}
        
        // Only the main download is installed; other types stay as update<N> files. The current
        // jar becomes h2m.jar.old, the temp file takes its name, and the old file is deleted when
        // the JVM exits.
        if(downloadType == Updater.DALROLIN_DOWNLOAD)
        {
            File jar = new File(DalroLin.bootPath+"h2m.jar");
            File oldJar = new File(DalroLin.bootPath+"h2m.jar.old");
            jar.renameTo(oldJar);
            tempFile.renameTo(jar);
            oldJar.deleteOnExit();
            listener.updated();
        }
        
        
        return;
    }

    
    public static void autoUpdate()
    {
        // The caller returns at once, and results appear only as console output.
        Thread d = new Thread()
        {
            public void run()
            {
                ConnectionListener listener = new ConnectionListener() 
                {
                    public void connected()
                    {
                        System.out.println("Connected to sever");
                    }
                    public void errorThrown(Exception e)
                    {
                        System.out.println("FAILED to AUTO update");
                    }
                    public void resultsDownloaded(long[] mainUpdateInfo, final String[] downloadPaths)
                    {
                        // Any later download runs on this same background thread, because download
                        // is called from inside this callback.
                        if(mainUpdateInfo[Updater.DALROLIN_DOWNLOAD] > DalroLin.BUILD_TIME)
                        {
                            DownloadListener listener = new DownloadListener()
                            {
                                public void connected()
                                {
                                    System.out.println("Connected to Download Sever");
                                }
                                public void downloaded()
                                {
                                    System.out.println("Downloaded Needed Files Now Applying Them");
                                }
                                public void downloadSoFar(int ammountToDate)
                                {
                                }
                                public void errorThrown(Exception e)
                                {
                                    System.out.println("FAILED TO DOWNLOAD UPDATE");
                                    e.printStackTrace();
                                }
                                public void fileSize(int fileSize)
                                {
                                    System.out.println("File Size = "+fileSize);
                                }
                                public void updated()
                                {
                                    System.out.println("Completed Downloading and Installing");
                                    System.out.println("Please restart");
                                }
                            };
                            Updater.download(Updater.DALROLIN_DOWNLOAD,listener,downloadPaths);
                        }
                    }
                };
                Updater.contactSever(listener);
            }
        };
        d.start();
        return;
    }

    
    public static class UpdateOrganiser extends JPanel
    {
        
    }
}
