// Stand-in for dcm4che (org.dcm4che3, not served): listens on its connections and runs each
// association on its executor.
package org.dcm4che3.net;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import org.dcm4che3.net.service.DicomServiceRegistry;

public class Device {
    private final List<Connection> connections = new ArrayList<>();
    private final List<ApplicationEntity> aes = new ArrayList<>();
    private DicomServiceRegistry dimseRQHandler;
    private Executor executor;

    /**
     * The device name is dropped here; dcm4che keeps it as the device's name.
     */
    public Device(String deviceName) {
    }

    public void setDimseRQHandler(DicomServiceRegistry handler) {
        this.dimseRQHandler = handler;
    }

    DicomServiceRegistry getDimseRQHandler() {
        return dimseRQHandler;
    }

    public void addConnection(Connection connection) {
        if (!connections.contains(connection)) connections.add(connection);
    }

    public void addApplicationEntity(ApplicationEntity ae) {
        if (!aes.contains(ae)) aes.add(ae);
    }

    public void setExecutor(Executor executor) {
        this.executor = executor;
    }

    /** The acceptor AE of that title on this connection, or one whose title is "*". */
    ApplicationEntity findAcceptor(String calledAET, Connection connection) {
        for (ApplicationEntity ae : aes) {
            if (ae.isAssociationAcceptor() && ae.getConnections().contains(connection)
                    && (ae.getAETitle().equals("*") || ae.getAETitle().equals(calledAET))) {
                return ae;
            }
        }
        return null;
    }

    /** Opens a listening socket for each connection; associations are accepted in the background. */
    public void bindConnections() throws IOException {
        for (Connection connection : connections) {
            ServerSocket server = connection.bind();
            executor.execute(() -> {
                while (!server.isClosed()) {
                    try {
                        Socket socket = server.accept();
                        executor.execute(new Association(this, connection, socket));
                    } catch (IOException e) {
                        break;
                    }
                }
            });
        }
    }

    public void unbindConnections() {
        for (Connection connection : connections) connection.unbind();
    }

}
