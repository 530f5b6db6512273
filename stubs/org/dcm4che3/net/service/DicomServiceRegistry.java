// Stand-in for dcm4che (org.dcm4che3, not served): hands each DIMSE request to the service of its
// SOP class ("*" serving any), or answers that none is there.
package org.dcm4che3.net.service;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.net.Association;
import org.dcm4che3.net.PDVInputStream;
import org.dcm4che3.net.pdu.PresentationContext;

public class DicomServiceRegistry {
    /** DIMSE status: no service for the request's SOP class or operation. */
    static final int UNRECOGNIZED_OPERATION = 0x0211;

    private final List<DicomService> services = new ArrayList<>();

    public void addDicomService(DicomService service) {
        services.add(service);
    }

    public void onDimseRQ(Association as, PresentationContext pc, Attributes rq, PDVInputStream data) throws IOException {
        int field = rq.getInt(Tag.CommandField, 0);
        String cuid = rq.getString(Tag.AffectedSOPClassUID);
        DicomService match = null;
        for (DicomService service : services) {
            if (service.getCommandField() != field) continue;
            List<String> classes = Arrays.asList(service.getSOPClasses());
            if (classes.contains(cuid)) {
                match = service;
                break;
            }
            if (match == null && classes.contains("*")) match = service;
        }
        if (match != null) {
            match.onDimseRQ(as, pc, rq, data);
        } else {
            as.writeDimseRSP(pc, Association.mkRSP(rq, field | 0x8000, UNRECOGNIZED_OPERATION));
        }
    }
}
