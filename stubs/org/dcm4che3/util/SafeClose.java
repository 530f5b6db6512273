// Stand-in for dcm4che (org.dcm4che3, not served): closes without throwing.
package org.dcm4che3.util;

import java.io.Closeable;
import java.io.IOException;

public final class SafeClose {
    private SafeClose() {
    }

    public static void close(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
