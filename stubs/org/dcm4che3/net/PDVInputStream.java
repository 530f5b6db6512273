// Stand-in for dcm4che (org.dcm4che3, not served): the data set of a DIMSE request, as received in
// the negotiated transfer syntax.
package org.dcm4che3.net;

import java.io.ByteArrayInputStream;

/**
 * Wraps bytes already in memory; dcm4che's reads fragments from the association as they come.
 */
public class PDVInputStream extends ByteArrayInputStream {
    public PDVInputStream(byte[] data) {
        super(data);
    }
}
