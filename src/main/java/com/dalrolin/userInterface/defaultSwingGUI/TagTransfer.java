/*
 * Runs one tag transfer on a background thread and reports it in a log area and a progress bar.
 * The mode picks the source of a map extract: a plugin reading a file for INJECT, or the source
 * map exporting the tag otherwise. Then the mode picks the destination: a plugin writing the file
 * for EXTRACT, or a map import for COPY and INJECT, which is followed by refreshing the tag trees
 * of editors showing that map. The class passes itself as listener to every step, so callbacks
 * count items, log text, and set failed, which stops later steps.
 */
package com.dalrolin.userInterface.defaultSwingGUI;

import com.dalrolin.halo.extractAndImport.MapExportListener;
import com.dalrolin.halo.extractAndImport.MapExtract;
import com.dalrolin.halo.extractAndImport.MapExtractLibaryInstance;
import com.dalrolin.halo.extractAndImport.MapExtractListener;
import com.dalrolin.halo.extractAndImport.MapImportListener;
import com.dalrolin.halo.extractAndImport.MapInjectListener;
import com.dalrolin.halo.skeleton.Map;
import com.dalrolin.halo.skeleton.TagInstance;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Moves tags between maps and extract files off the event thread and logs what happens. Mode 0
 * copies tag from sourceMap into destinationMap, mode 1 reads file with plugin and imports it into
 * sourceMap, mode 2 exports tag from sourceMap and writes it to file with plugin.
 */
public class TagTransfer extends JPanel
		implements MapExtractListener, MapInjectListener, MapExportListener, MapImportListener {

	/**
	 * These are the only mode values transfer tests; any other value exports and then imports into
	 * a null target.
	 */
	public static final short COPY = 0, INJECT = 1, EXTRACT = 2;

	short mode;
	TagInstance tag;
	Map sourceMap, destinationMap;
	File file;
	MapExtractLibaryInstance plugin;
	boolean duplicate, recursive, raw;
	String suffix;

	JTextArea log = new JTextArea();
	JProgressBar progress = new JProgressBar();
	public Thread worker;
	/**
	 * Set by error from any step; once true, transfer skips the write or import that would follow.
	 */
	public boolean failed;
	/**
	 * Running totals added to by the listener callbacks, printed once the export returns.
	 */
	int tagsFound, scriptsFound, metaSize, rawSize;

	public TagTransfer(short mode, TagInstance tag, Map sourceMap, Map destinationMap, File file,
			MapExtractLibaryInstance plugin, boolean duplicate, boolean recursive, boolean raw, String suffix) {
		super(new BorderLayout());
		this.mode = mode;
		this.tag = tag;
		this.sourceMap = sourceMap;
		this.destinationMap = destinationMap;
		this.file = file;
		this.plugin = plugin;
		this.duplicate = duplicate;
		this.recursive = recursive;
		this.raw = raw;
		this.suffix = suffix;

		log.setEditable(false);
		add(progress, BorderLayout.NORTH);
		add(new JScrollPane(log), BorderLayout.CENTER);
	}

	public void start() {
		// The bar is indeterminate while working, and transfer sets it to full or empty when it
		// ends.
		progress.setIndeterminate(true);
		worker = new Thread("Tag Transfer") {
			public void run() {
				// transfer runs on this thread, so every change to the Swing components goes
				// through invokeLater.
				transfer();
			}
		};
		worker.start();
	}

	void transfer() {
		try {
			MapExtract extract;
			Map target = null;
			if (mode == INJECT) {
				print("Reading " + file.getPath());
				extract = plugin.readMapExtract(this, file);
				// An injected extract goes into sourceMap, not destinationMap.
				target = sourceMap;
			} else {
				print("Extracting " + tag.getFullPath());
				extract = sourceMap.exportMapExtract(tag, recursive, raw, this);
				print("Tags found: " + tagsFound + ", scripts found: " + scriptsFound + ", meta: " + metaSize
						+ " bytes, raw: " + rawSize + " bytes");
				// For EXTRACT, target stays null, because the extract goes to a file instead of a
				// map.
				if (mode == COPY)
					target = destinationMap;
			}

			if (extract == null) {
				// A null extract is logged as an error, and nothing is written or imported.
				error("Nothing to transfer", new Exception("No map extract was made"));
			} else if (!failed && mode == EXTRACT) {
				print("Writing " + file.getPath());
				plugin.writeMapExtract(extract, this, file);
			} else if (!failed) {
				print("Importing " + extract.tags.size() + " tags into " + target.file.getName());
				target.importMapExtract(extract, recursive, duplicate, suffix, raw, this);
				refreshTrees(target);
			}
		} catch (Exception ex) {
			// Any exception, including one thrown by a plugin, is logged through error, so the
			// final message reads "Transfer Failed".
			error("Transfer failed", ex);
		}
		print(failed ? "Transfer Failed" : "Transfer Complete");
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				progress.setIndeterminate(false);
				// The bar is set to empty on failure and full on success.
				progress.setValue(failed ? 0 : progress.getMaximum());
			}
		});
	}

	/**
	 * Rebuilds the tag tree of every open editor of the map, so the new tags show.
	 */
	void refreshTrees(final Map target) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// With no main frame open there are no editors to refresh.
				if (GUIStart.frame == null)
					return;
				// Editors are matched to the map by reference, so only editors holding this exact
				// Map object are refreshed.
				for (Editor editor : GUIStart.frame.mapFiles)
					if (editor.map == target)
						editor.tagHierarchy.refresh();
			}
		});
	}

	void print(final String text) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Each line is appended on the event thread, in the order print was called.
				log.append(text + "\n");
			}
		});
	}

	public void error(String description, Exception causingError) {
		failed = true;
		if (causingError != null)
			causingError.printStackTrace();
		// A null cause still logs, and the line ends in the text "null".
		print("ERROR: " + description + " " + causingError);
	}

	public void failedToLoad(Exception err) {
		error("Failed to load " + file, err);
	}

	public void complete(long time) {
		print("Step complete in " + time + " ms");
	}

	public void completeTag() {
		print("Tag written");
	}

	public void tagFound() {
		tagsFound++;
	}

	public void scriptFound() {
		scriptsFound++;
	}

	public void metaSize(int size) {
		metaSize += size;
	}

	public void rawSize(int size) {
		rawSize += size;
	}

	public void updateProgress(short operation, int value) {
		progress.setValue(value);
	}

	public void updateProgress(short operation) {
	}

	public void startOperation(short operation, boolean showProgress, int items) {
		print("Started operation " + operation);
	}

	public void operationComplete(short operation, long time, int count) {
		print("Operation " + operation + " complete in " + time + " ms, " + count + " items");
	}
}
