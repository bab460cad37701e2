package tallanex.proxy.gui;

import java.io.File;
import java.util.ResourceBundle;

import javax.swing.filechooser.FileFilter;

class ImageFileFilter extends FileFilter {
	
	private final Editor editor;

    ImageFileFilter(Editor editor) {
		this.editor = editor;
	}

	//Accept all directories and all gif, jpeg, jpg, or png files.
		public boolean accept(File file) {
			// Directories are accepted so the user can still navigate through them.
			if (file.isDirectory()) return true;
			
			String fn = file.getName();
			
			// Lower-casing makes the extension test case-insensitive, so "ICON.PNG" passes.
			fn = fn.toLowerCase();
			
			if (fn.endsWith(".gif") || fn.endsWith(".jpeg")||fn.endsWith(".jpg") || fn.endsWith(".png"))
				return true;
			else 
				return false;
		}
		
		//The description of this filter
		public String getDescription() {
			return new StringBuffer().append(
				ResourceBundle.getBundle("tallanex/proxy/gui/language").getString("IMAGE_FILES")
			).append(" (.gif,.jpeg,.jpg,.png)").toString();
	} 
}
