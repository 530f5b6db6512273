// Stand-in for dcm4che (org.dcm4che3, not served): an SOP class and the transfer syntaxes taken for
// it, "*" standing for any.
package org.dcm4che3.net;

import java.util.Arrays;

public class TransferCapability {
    public enum Role { SCU, SCP }

    private final String sopClass;
    private final Role role;
    private final String[] transferSyntaxes;

    /**
     * The common name is dropped here, though dcm4che keeps it.
     */
    public TransferCapability(String commonName, String sopClass, Role role, String... transferSyntaxes) {
        this.sopClass = sopClass;
        this.role = role;
        this.transferSyntaxes = transferSyntaxes;
    }

    public Role getRole() {
        return role;
    }

    /** A null transfer syntax checks the SOP class alone. */
    boolean accepts(String abstractSyntax, String transferSyntax) {
        boolean sop = sopClass.equals("*") || sopClass.equals(abstractSyntax);
        return sop && (transferSyntax == null || Arrays.asList(transferSyntaxes).contains("*")
                || Arrays.asList(transferSyntaxes).contains(transferSyntax));
    }
}
