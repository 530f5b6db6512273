// Stand-in for dcm4che (org.dcm4che3, not served): an accepted presentation context.
package org.dcm4che3.net.pdu;

public class PresentationContext {
    private final int pcid;
    private final String transferSyntax;

    /**
     * The abstract syntax is not kept here, though dcm4che's presentation context holds it.
     */
    public PresentationContext(int pcid, String abstractSyntax, String transferSyntax) {
        this.pcid = pcid;
        this.transferSyntax = transferSyntax;
    }

    public int getPCID() {
        return pcid;
    }

    public String getTransferSyntax() {
        return transferSyntax;
    }
}
