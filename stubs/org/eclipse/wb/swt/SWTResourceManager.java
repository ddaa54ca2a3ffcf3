/*
 * Stand-in for WindowBuilder's SWTResourceManager, which no registry serves: only the two members
 * that Main calls.
 */
package org.eclipse.wb.swt;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class SWTResourceManager {

    private static final Map<String, Image> images = new HashMap<>();

    /** The image in the resource at path of clazz, loaded once per path. */
    public static Image getImage(Class<?> clazz, String path) {
        Image image = images.get(path);
        if (image == null) {
            try (InputStream in = clazz.getResourceAsStream(path)) {
                image = new Image(Display.getCurrent(), in);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            images.put(path, image);
        }
        return image;
    }

    /** The display's system colour of that SWT.COLOR_ id. */
    public static Color getColor(int systemColorID) {
        return Display.getCurrent().getSystemColor(systemColorID);
    }
}
