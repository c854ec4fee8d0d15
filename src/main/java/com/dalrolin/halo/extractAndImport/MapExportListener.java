/*
 * Callbacks an extract writer calls: completeTag after each tag, complete with the elapsed
 * milliseconds, and error with a message and exception.
 */
package com.dalrolin.halo.extractAndImport;

public interface MapExportListener
{


    public void completeTag();
    public void error(String text, Exception ex);
    public void complete(long time);



}
