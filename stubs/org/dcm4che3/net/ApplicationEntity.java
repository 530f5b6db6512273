// Stand-in for dcm4che (org.dcm4che3, not served): an AE title with its connections and the
// transfer capabilities it accepts.
package org.dcm4che3.net;

import java.util.ArrayList;
import java.util.List;

public class ApplicationEntity {
    private String aeTitle;
    private boolean associationAcceptor;
    private final List<Connection> connections = new ArrayList<>();
    private final List<TransferCapability> transferCapabilities = new ArrayList<>();

    public ApplicationEntity(String aeTitle) {
        this.aeTitle = aeTitle;
    }

    public void setAETitle(String aeTitle) {
        this.aeTitle = aeTitle;
    }

    public String getAETitle() {
        return aeTitle;
    }

    public void setAssociationAcceptor(boolean acceptor) {
        this.associationAcceptor = acceptor;
    }

    public boolean isAssociationAcceptor() {
        return associationAcceptor;
    }

    public void addConnection(Connection connection) {
        if (!connections.contains(connection)) connections.add(connection);
    }

    public void removeConnection(Connection connection) {
        connections.remove(connection);
    }

    List<Connection> getConnections() {
        return connections;
    }

    public void addTransferCapability(TransferCapability tc) {
        // Capabilities are appended in order here, so for the same SOP class and role an earlier
        // one stays first in the lookups below; dcm4che keeps one per SOP class and role, and a
        // later add replaces it.
        transferCapabilities.add(tc);
    }

    /** The first proposed transfer syntax an SCP capability accepts for the abstract syntax, or null. */
    String acceptTransferSyntax(String abstractSyntax, List<String> proposed) {
        for (String ts : proposed) {
            for (TransferCapability tc : transferCapabilities) {
                if (tc.getRole() == TransferCapability.Role.SCP && tc.accepts(abstractSyntax, ts)) return ts;
            }
        }
        return null;
    }

    boolean acceptsAbstractSyntax(String abstractSyntax) {
        for (TransferCapability tc : transferCapabilities) {
            if (tc.getRole() == TransferCapability.Role.SCP && tc.accepts(abstractSyntax, null)) return true;
        }
        return false;
    }
}
