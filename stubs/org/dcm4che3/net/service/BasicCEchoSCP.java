// Stand-in for dcm4che (org.dcm4che3, not served): answers C-ECHO with success.
package org.dcm4che3.net.service;

import java.io.IOException;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.UID;
import org.dcm4che3.net.Association;
import org.dcm4che3.net.PDVInputStream;
import org.dcm4che3.net.pdu.PresentationContext;

public class BasicCEchoSCP implements DicomService {
    @Override
    public String[] getSOPClasses() {
        return new String[]{UID.Verification};
    }

    /**
     * dcm4che has no getCommandField; its onDimseRQ receives the Dimse type as an argument
     * instead.
     */
    @Override
    public int getCommandField() {
        return 0x0030;
    }

    @Override
    public void onDimseRQ(Association as, PresentationContext pc, Attributes rq, PDVInputStream data) throws IOException {
        as.writeDimseRSP(pc, Association.mkRSP(rq, 0x8030, 0));
    }
}
