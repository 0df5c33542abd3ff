/*
 * Loads an image from a resource path; on IOException it prints the path and returns null.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageLoader {

    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            System.out.println("LoadingImage err:" + path);
            return null;
        }
    }
}
