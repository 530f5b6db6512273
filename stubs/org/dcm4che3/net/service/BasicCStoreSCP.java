// Stand-in for dcm4che (org.dcm4che3, not served): hands each C-STORE to store() and answers with
// the status that store() leaves in the response.
package org.dcm4che3.net.service;

import java.io.IOException;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.dcm4che3.net.Association;
import org.dcm4che3.net.PDVInputStream;
import org.dcm4che3.net.pdu.PresentationContext;

public class BasicCStoreSCP implements DicomService {
    /** DIMSE status: the SCP failed to process the request. */
    static final int PROCESSING_FAILURE = 0x0110;

    private final String[] sopClasses;

    public BasicCStoreSCP(String... sopClasses) {
        this.sopClasses = sopClasses;
    }

    @Override
    public String[] getSOPClasses() {
        return sopClasses;
    }

    @Override
    public int getCommandField() {
        return 0x0001;
    }

    @Override
    public void onDimseRQ(Association as, PresentationContext pc, Attributes rq, PDVInputStream data) throws IOException {
        Attributes rsp = Association.mkRSP(rq, 0x8001, 0);
        try {
            store(as, pc, rq, data, rsp);
        } catch (Exception e) {
            // Any exception from store() becomes a processing-failure status here; dcm4che sends
            // the status that a DicomServiceException carries.
            rsp.setInt(Tag.Status, VR.US, PROCESSING_FAILURE);
        }
        as.writeDimseRSP(pc, rsp);
    }

    protected void store(Association as, PresentationContext pc, Attributes rq, PDVInputStream data, Attributes rsp)
            throws IOException {
    }
}
