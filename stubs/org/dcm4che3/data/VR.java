// Stand-in for dcm4che (org.dcm4che3, not served): value representations, with the explicit-VR
// header form each one takes.
package org.dcm4che3.data;

public enum VR {
    AE, AS, AT, CS, DA, DS, DT, FD, FL, IS, LO, LT, OB, OD, OF, OL, OV, OW, PN, SH, SL, SQ, SS, ST, SV,
    TM, UC, UI, UL, UN, UR, US, UT, UV;

    /** True when an explicit-VR header has 2 reserved bytes and a 4-byte length. */
    public boolean longHeader() {
        switch (this) {
            case OB: case OD: case OF: case OL: case OV: case OW: case SQ: case SV: case UC: case UN:
            case UR: case UT: case UV:
                return true;
            default:
                return false;
        }
    }

    public static VR of(int code) {
        try {
            return valueOf("" + (char) (code >> 8) + (char) (code & 0xFF));
        } catch (IllegalArgumentException e) {
            return UN;
        }
    }
}
