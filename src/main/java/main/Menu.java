package main;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the resource packs. A pack is the resource "/" + name; a missing pack gives null.
 */
public final class Menu {

    public final DataInputStream openPack(String s) {
        InputStream inputstream = getClass().getResourceAsStream((new StringBuffer("/")).append(s).toString());
        if (inputstream == null)
            return null;
        return new DataInputStream(inputstream);
    }

    public final void closePack(DataInputStream datainputstream) {
        if (datainputstream == null)
            return;
        try {
            datainputstream.close();
        } catch (IOException ioexception) {
        }
    }
}
