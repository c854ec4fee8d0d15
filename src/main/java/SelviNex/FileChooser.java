package SelviNex;

import com.dalrolin.userInterface.defaultSwingGUI.Frame;

import fileFilters.CFileFilter;
import fileFilters.DefaultCFileFilter;

import java.awt.Component;
import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;

/**
 * Swing file and directory dialogs that remember the last folder used under a caller-chosen
 * preferences key.
 */
public class FileChooser {

	public static final boolean OPEN = true, SAVE = false;
	
	public static CFileFilter createFileFilter(String ext, String description) {
		return new DefaultCFileFilter(ext, description);
	}

	/**
	 * 
	 * @param parent : the host for the dialog box
	 * @param pathRememberKey : the key for remember the old path
	 * @param filters : the file filters to offer, may be null when opening
	 * @param saveOrOpen : true to open, false to save
	 * @param title : the title of the dialog box
	 * @param allFiles : if you want to be able to see all files set this value to true
	 * @return the abstract path from the user input; when saving, the extension of the
	 * selected filter is added if no filter accepts the chosen file
	 */
	public static File simpleFileChooser(Component parent,String pathRememberKey,CFileFilter[] filters,boolean saveOrOpen,String title,boolean allFiles){
		// All keys share the preferences node of the Frame class's package, so pathRememberKey
		// must be unique across callers.
		Preferences preferences = Preferences.userNodeForPackage(Frame.class);
		JFileChooser jfc = new JFileChooser();
		jfc.setDialogTitle(title);
		if(!allFiles){
			// Removes the default accept-all filter so only the given filters are offered.
			jfc.removeChoosableFileFilter(jfc.getFileFilter());
		}
		if(filters != null)
			for(int i = 0; i < filters.length; i++){
				jfc.addChoosableFileFilter(filters[i]);
			}
		// "<NOT SET>" marks a key that has never been stored.
		String path = preferences.get(pathRememberKey,"<NOT SET>");
		if(!path.equals("<NOT SET>"))
			try {
				// A stale or invalid stored path is ignored, and the dialog opens in its default
				// folder.
				jfc.setCurrentDirectory(new File(path));
			}catch (Exception e) {}
		int result = -1;
		if(saveOrOpen)
			result = jfc.showOpenDialog(parent);
		else
			result = jfc.showSaveDialog(parent);
		
		
		if(result == JFileChooser.APPROVE_OPTION){
			File selectedFile = jfc.getSelectedFile();
			// Stores the folder that holds the chosen file, so the next dialog opens beside it.
			preferences.put(pathRememberKey,selectedFile.getParent());
			if(saveOrOpen){
				return selectedFile;
			}else{
				// When saving, the name is left alone if any offered filter already accepts it.
				boolean fileFilterApprovel = false;
				for(int i = 0; i < filters.length; i++){
					if(filters[i].accept(selectedFile)){
						fileFilterApprovel = true;
						break;
					}
				}
				if(!fileFilterApprovel){
					// Otherwise the selected filter's extension is appended, e.g. "level" with
					// extension "map" becomes "level.map"; with All Files selected, the first
					// offered filter's.
					String ext = (jfc.getFileFilter() instanceof CFileFilter ? (CFileFilter) jfc.getFileFilter() : filters[0]).getExtension();
					selectedFile = new File(selectedFile.getPath()+"."+ext);
				}
				return selectedFile;
			}
		}else{
			// Null means the dialog was cancelled or closed.
			return null;
		}
		
		
	}
	/**
	 * The same as simpleFileChooser, but only folders can be picked; saveOpen true shows an open
	 * dialog.
	 */
	public static File simpleDirectoryChooser(Component parent,String pathRememberKey,boolean saveOpen,String title){
		Preferences preferences = Preferences.userNodeForPackage(Frame.class);
		JFileChooser jfc = new JFileChooser();
		jfc.setDialogTitle(title);
		jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		String path = preferences.get(pathRememberKey,"<NOT SET>");
		if(!path.equals("<NOT SET>"))
			try {
				jfc.setCurrentDirectory(new File(path));
			}catch (Exception e) {}
		int result = -1;
		if(saveOpen)
			result = jfc.showOpenDialog(parent);
		else
			result = jfc.showSaveDialog(parent);
		
		if(result == JFileChooser.APPROVE_OPTION){
			File selectedFile = jfc.getSelectedFile();
			// The parent of the chosen folder is stored, so the next dialog opens one level above
			// it.
			preferences.put(pathRememberKey,selectedFile.getParent());
			return selectedFile;
		}else{
			return null;
		}
		
		
	}
}
