/*
 * Declares a plugin codec that parses a Plugin from a stream and writes one back to a stream.
 */
package com.dalrolin.pluginSystem;

import java.io.InputStream;
import java.io.OutputStream;

public interface MetaPluginLibaryInstance {
	public Plugin getPlugin(InputStream inputStream);
	public void writePlugin(Plugin plugin, OutputStream outputStream);
}
