package main;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the resource packs. A pack is the resource "/" + name; a missing pack gives null.
 */
public final class Menu {

    public final DataInputStream openPack(String name) {
        InputStream in = getClass().getResourceAsStream("/" + name);
        if (in == null)
            return null;
        return new DataInputStream(in);
    }

    public final void closePack(DataInputStream in) {
        if (in == null)
            return;
        try {
            in.close();
        } catch (IOException e) {
        }
    }
}
