/*
 * Stand-in for the Android converter's bridge, which cannot be had: the game calls it only to read
 * its own resources. It returns the named resource from the game's class path. The class the caller
 * passes is not used, since Object's own getResourceAsStream finds nothing on Java 9+.
 */
package org.pelbelix;

import java.io.InputStream;

public final class MIDletBridge {

    private MIDletBridge() {
    }

    public static InputStream getResourceAsStream(Class origClass, String name) {
        return MIDletBridge.class.getResourceAsStream(name);
    }
}
