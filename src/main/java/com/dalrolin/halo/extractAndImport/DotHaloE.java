/*
 * Copies each tag's meta bytes out of the extract's map file into a .meta file under the output
 * folder. Before a file is created, it rejects any tag path that resolves outside that folder.
 */
package com.dalrolin.halo.extractAndImport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class DotHaloE {





    /**
     * The target path is the output path joined directly to the tag path with no separator added,
     * then .type.meta.
     */
    public static void dheWriter(MapExtract h2mExtract, File out) throws Exception
    {
        RandomAccessFile raf = h2mExtract.file;
        for (int i = 0; i < h2mExtract.tags.size(); i++)
        {
            MapExtract.Tag tag = h2mExtract.tags.get(i);

            File meta = new File(out.getPath() + tag.path + "." + tag.type + ".meta");
            // The check runs before mkdirs, so no folders are created for a path that would escape
            // the output folder.
            requireInside(out, meta);
            meta.getParentFile().mkdirs();
            FileOutputStream outStream = new FileOutputStream(meta);

            raf.seek(tag.meta.offset);
            byte[] temp = new byte[tag.meta.metaSize];
            raf.read(temp, 0, tag.meta.metaSize);
            outStream.write(temp, 0, tag.meta.metaSize);
            outStream.close();

        }
    }

    /**
     * Compares canonical paths, so ".." and links are resolved; the trailing separator stops a
     * base of /out from accepting /outside/x while /out/a/x passes.
     */
    private static File requireInside(File base, File file) throws IOException
    {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!filePath.equals(basePath) && !filePath.startsWith(prefix))
            throw new IOException("Tag path is outside the output folder: " + file.getPath());
        return file;
    }


}
