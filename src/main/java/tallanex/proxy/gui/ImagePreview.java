/*
 * Acts as the preview accessory for a JFileChooser. It listens to the chooser's property changes,
 * keeps the currently selected file, and paints that file's image in a 90x90 bordered box, scaled
 * to 64x64 when its size differs. A directory change clears the file. A selection change stores
 * the file and reloads it only while the preview is on screen; otherwise paintComponent loads it
 * on the next paint.
 */
package tallanex.proxy.gui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.border.EtchedBorder;

public class ImagePreview extends JComponent
                          implements PropertyChangeListener {
    ImageIcon image = null;
    File file = null;
    
    public ImagePreview(JFileChooser jfc) {
        setPreferredSize(new Dimension(90, 90));
        jfc.addPropertyChangeListener(this);
        setBorder( new EtchedBorder() );
    }

    public void loadImage() {
    	if (file == null) {image = null; return;}
        ImageIcon tmpImage = new ImageIcon(file.getPath());
        if (tmpImage != null) {
        	// Images that are already 64x64 are used directly; all others are stretched to 64x64
        	// with getScaledInstance, ignoring the aspect ratio.
        	if (tmpImage.getIconWidth()==64 && tmpImage.getIconHeight()==64) {
        		image = tmpImage;
        	} else {
	            image = new ImageIcon(
    		    	tmpImage.getImage().getScaledInstance(
    		    		64, 64, Image.SCALE_DEFAULT
	    	    	)
	            );
        	}
        }
    }

    public void propertyChange(PropertyChangeEvent e) {
        boolean update = false;
        String prop = e.getPropertyName();

        //If the directory changed, don't show an image.
        if (JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals(prop)) {
            file = null;
            update = true;

        //If a file became selected, find out which one.
        } else if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(prop)) {
            file = (File) e.getNewValue();
            update = true;
        }

        //Update the preview accordingly.
        if (update) {
            // Cleared first so that paintComponent reloads the new file even if the preview is not
            // showing now.
            image = null;
            if (isShowing()) {
                loadImage();
                repaint();
            }
        }
    }

    public void paintComponent(Graphics g) {
        if (image == null) {
            loadImage();
        }
        if (image != null) {    	
            // Centers the icon and clamps each offset to at least 10 pixels. Example: a 64x64 icon
            // in a 90x90 box gives 45 - 32 = 13 on both axes.
            int x = getWidth()/2 - image.getIconWidth()/2;
            int y = getHeight()/2 - image.getIconHeight()/2;

            if (y < 10) {
                y = 10;
            }

            if (x < 10) {
                x = 10;
            }

            image.paintIcon(this, g, x, y);
        }
    }
    
    public static void main(String[] args) {
    }
}
