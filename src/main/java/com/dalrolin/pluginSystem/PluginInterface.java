/*
 * Contract for a format that writes a Plugin to a stream and reads one back.
 */
package com.dalrolin.pluginSystem;

import java.io.InputStream;
import java.io.OutputStream;

public interface PluginInterface {
	
	public void writePlugin(Plugin p, OutputStream out);
    
	public Plugin readPlugin(InputStream in);
}
