package com.dalrolin.halo.extractAndImport;

import java.io.File;

/**
 * One storage format, pairing the writing of a MapExtract to a destination with reading one back
 * from a source.
 */
public interface MapExtractLibaryInstance
{
  boolean extractsToFolder(); //Says if the folder requires a new folder for this to work
  boolean importsWithFolder();//Says if the folder require a new folder to import
  void writeMapExtract(MapExtract extractMap, MapExportListener listener, File destination);//Write the contents to the destination
  MapExtract readMapExtract(MapImportListener listener, File source);//Returns a map extract of the contents
  String getExt();
}
