package manager.dialogs;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import manager.Options;

import model.util.ImageOptions;

/**
 * Lets the operator change how images are prepared for this upload: the largest side of an image
 * and of its thumbnail, and the JPEG quality. OK keeps the values for the rest of the run.
 */
public class ImageOptionsDialog {
    public static void display() {
        ImageOptions options = Options.getInstance().getImageOptions();
        JSpinner maxSize = new JSpinner(new SpinnerNumberModel(options.getMaxSize(), 16, 10000, 10));
        JSpinner thumbnailSize = new JSpinner(new SpinnerNumberModel(options.getThumbnailSize(), 16, 2000, 10));
        JSpinner quality = new JSpinner(new SpinnerNumberModel(Math.round(options.getJpegQuality() * 100), 1, 100, 5));
        JPanel panel = new JPanel(new GridLayout(3, 2, 8, 8));
        panel.add(new JLabel("Image size (pixels)"));
        panel.add(maxSize);
        panel.add(new JLabel("Thumbnail size (pixels)"));
        panel.add(thumbnailSize);
        panel.add(new JLabel("JPEG quality (%)"));
        panel.add(quality);
        int option = JOptionPane.showConfirmDialog(null, panel, "Image Options", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (option == JOptionPane.OK_OPTION) {
            options.setMaxSize((Integer) maxSize.getValue());
            options.setThumbnailSize((Integer) thumbnailSize.getValue());
            options.setJpegQuality(((Integer) quality.getValue()) / 100f);
        }
    }
}
