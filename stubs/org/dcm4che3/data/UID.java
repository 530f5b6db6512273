// Stand-in for dcm4che (org.dcm4che3, not served): the UIDs the storage SCP names.
package org.dcm4che3.data;

public final class UID {
    public static final String Verification = "1.2.840.10008.1.1";
    public static final String ImplicitVRLittleEndian = "1.2.840.10008.1.2";
    public static final String DICOMApplicationContext = "1.2.840.10008.3.1.1.1";
    public static final String ImplementationClassUID = "1.2.826.0.1.3680043.10.1024.1";

    private UID() {
    }
}
