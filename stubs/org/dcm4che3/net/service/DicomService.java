// Stand-in for dcm4che (org.dcm4che3, not served): a DIMSE service for some SOP classes.
package org.dcm4che3.net.service;

import java.io.IOException;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.net.Association;
import org.dcm4che3.net.PDVInputStream;
import org.dcm4che3.net.pdu.PresentationContext;

public interface DicomService {
    String[] getSOPClasses();

    /** The request command field it answers (C-ECHO-RQ 0x0030, C-STORE-RQ 0x0001). */
    int getCommandField();

    void onDimseRQ(Association as, PresentationContext pc, Attributes rq, PDVInputStream data) throws IOException;
}
