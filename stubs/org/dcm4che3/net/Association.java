// Stand-in for dcm4che (org.dcm4che3, not served): the acceptor side of one DICOM association over
// TCP (DICOM PS3.8 upper layer): A-ASSOCIATE, P-DATA with DIMSE commands in implicit VR little
// endian, A-RELEASE and A-ABORT.
package org.dcm4che3.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.UID;
import org.dcm4che3.data.VR;
import org.dcm4che3.io.DicomInputStream;
import org.dcm4che3.net.pdu.PresentationContext;
import org.dcm4che3.util.SafeClose;

public class Association implements Runnable {
    /**
     * This maximum is offered to the peer, but the peer's own limit is never read, and
     * writeDimseRSP sends each response as one PDV of any size; dcm4che splits PDUs to the length
     * the peer negotiated.
     */
    private static final int MAX_PDU_LENGTH = 16384;

    private final Device device;
    private final Connection connection;
    private final Socket socket;
    private DataOutputStream out;
    private final Map<Integer, PresentationContext> pcs = new HashMap<>();
    private final ByteArrayOutputStream command = new ByteArrayOutputStream();
    private final ByteArrayOutputStream dataset = new ByteArrayOutputStream();
    private Attributes pendingRQ;

    Association(Device device, Connection connection, Socket socket) {
        this.device = device;
        this.connection = connection;
        this.socket = socket;
    }

    @Override
    public void run() {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
            while (true) {
                int type = in.read();
                if (type < 0) break;
                in.readUnsignedByte();
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                if (type == 0x01) {
                    if (!onAssociateRQ(ByteBuffer.wrap(body))) break;
                } else if (type == 0x04) {
                    onPData(ByteBuffer.wrap(body));
                } else if (type == 0x05) {
                    writePDU(0x06, new byte[4]);
                    break;
                } else {
                    // Here the socket closes without an A-ABORT of its own; dcm4che answers an
                    // unrecognized or unexpected PDU with an A-ABORT.
                    break; // A-ABORT, or a PDU an acceptor does not take
                }
            }
        } catch (IOException ignored) {
        } finally {
            SafeClose.close(socket);
        }
    }

    private static String text(ByteBuffer bb, int len) {
        byte[] b = new byte[len];
        bb.get(b);
        return new String(b, StandardCharsets.US_ASCII).replaceAll("[\\s\\x00]+$", "").trim();
    }

    private static void item(ByteArrayOutputStream buf, int type, byte[] value) {
        buf.write(type);
        buf.write(0);
        buf.write(value.length >> 8);
        buf.write(value.length);
        buf.write(value, 0, value.length);
    }

    /** Answers A-ASSOCIATE-AC, or A-ASSOCIATE-RJ when no AE of the called title accepts; false when rejected. */
    private boolean onAssociateRQ(ByteBuffer bb) throws IOException {
        byte[] head = new byte[68];
        bb.get(head);
        ByteBuffer hb = ByteBuffer.wrap(head);
        hb.position(4);
        String calledAET = text(hb, 16);
        ApplicationEntity ae = device.findAcceptor(calledAET, connection);
        if (ae == null) {
            writePDU(0x03, new byte[]{0, 1, 1, 7}); // rejected permanent, by the service user: called AE not known
            return false;
        }
        ByteArrayOutputStream ac = new ByteArrayOutputStream();
        ac.write(head, 0, 68);
        item(ac, 0x10, UID.DICOMApplicationContext.getBytes(StandardCharsets.US_ASCII));
        while (bb.remaining() >= 4) {
            int type = bb.get() & 0xFF;
            bb.get();
            int len = bb.getShort() & 0xFFFF;
            ByteBuffer it = bb.slice();
            it.limit(len);
            bb.position(bb.position() + len);
            if (type != 0x20) continue;
            int pcid = it.get() & 0xFF;
            it.position(4);
            String abstractSyntax = null;
            List<String> transferSyntaxes = new ArrayList<>();
            while (it.remaining() >= 4) {
                int subType = it.get() & 0xFF;
                it.get();
                String value = text(it, it.getShort() & 0xFFFF);
                if (subType == 0x30) abstractSyntax = value; else if (subType == 0x40) transferSyntaxes.add(value);
            }
            String ts = ae.acceptTransferSyntax(abstractSyntax, transferSyntaxes);
            int result = ts != null ? 0 : ae.acceptsAbstractSyntax(abstractSyntax) ? 4 : 3;
            if (ts != null) pcs.put(pcid, new PresentationContext(pcid, abstractSyntax, ts));
            ByteArrayOutputStream pc = new ByteArrayOutputStream();
            pc.write(new byte[]{(byte) pcid, 0, (byte) result, 0});
            item(pc, 0x40, (ts != null ? ts : UID.ImplicitVRLittleEndian).getBytes(StandardCharsets.US_ASCII));
            item(ac, 0x21, pc.toByteArray());
        }
        ByteArrayOutputStream user = new ByteArrayOutputStream();
        item(user, 0x51, ByteBuffer.allocate(4).putInt(MAX_PDU_LENGTH).array());
        item(user, 0x52, UID.ImplementationClassUID.getBytes(StandardCharsets.US_ASCII));
        item(ac, 0x50, user.toByteArray());
        writePDU(0x02, ac.toByteArray());
        return true;
    }

    private void onPData(ByteBuffer bb) throws IOException {
        while (bb.remaining() >= 6) {
            int len = bb.getInt();
            int pcid = bb.get() & 0xFF;
            int header = bb.get();
            byte[] value = new byte[len - 2];
            bb.get(value);
            boolean isCommand = (header & 1) != 0, last = (header & 2) != 0;
            (isCommand ? command : dataset).write(value, 0, value.length);
            if (!last) continue;
            PresentationContext pc = pcs.get(pcid);
            if (isCommand) {
                pendingRQ = new DicomInputStream(new ByteArrayInputStream(command.toByteArray()), UID.ImplicitVRLittleEndian)
                        .readDataset(-1, -1);
                command.reset();
                if (pendingRQ != null && pendingRQ.getInt(Tag.CommandDataSetType, 0x0101) == 0x0101) {
                    device.getDimseRQHandler().onDimseRQ(this, pc, pendingRQ, null);
                }
            } else {
                // The whole data set is gathered in memory and the handler runs only after its
                // last fragment; dcm4che hands the handler a PDVInputStream once the first data
                // fragment arrives and reads later fragments from the socket as they are needed.
                PDVInputStream data = new PDVInputStream(dataset.toByteArray());
                dataset.reset();
                if (pendingRQ != null) device.getDimseRQHandler().onDimseRQ(this, pc, pendingRQ, data);
            }
        }
    }

    private synchronized void writePDU(int type, byte[] body) throws IOException {
        out.write(type);
        out.write(0);
        out.writeInt(body.length);
        out.write(body);
        out.flush();
    }

    /** A response command to the request: its SOP class and instance, message id, no data set, the status. */
    public static Attributes mkRSP(Attributes rq, int commandField, int status) {
        Attributes rsp = new Attributes();
        String cuid = rq.getString(Tag.AffectedSOPClassUID);
        String iuid = rq.getString(Tag.AffectedSOPInstanceUID);
        if (cuid != null) rsp.setString(Tag.AffectedSOPClassUID, VR.UI, cuid);
        rsp.setInt(Tag.CommandField, VR.US, commandField);
        rsp.setInt(Tag.MessageIDBeingRespondedTo, VR.US, rq.getInt(Tag.MessageID, 0));
        rsp.setInt(Tag.CommandDataSetType, VR.US, 0x0101);
        rsp.setInt(Tag.Status, VR.US, status);
        if (iuid != null) rsp.setString(Tag.AffectedSOPInstanceUID, VR.UI, iuid);
        return rsp;
    }

    /** Sends the command in one PDV, implicit VR little endian with its group length. */
    public void writeDimseRSP(PresentationContext pc, Attributes cmd) throws IOException {
        ByteArrayOutputStream elements = new ByteArrayOutputStream();
        for (int tag : cmd.tags()) {
            if (tag != Tag.CommandGroupLength) writeImplicit(elements, tag, (byte[]) cmd.getValue(tag));
        }
        ByteArrayOutputStream pdv = new ByteArrayOutputStream();
        writeImplicit(pdv, Tag.CommandGroupLength, ByteBuffer.allocate(4).order(java.nio.ByteOrder.LITTLE_ENDIAN).putInt(elements.size()).array());
        elements.writeTo(pdv);
        byte[] value = pdv.toByteArray();
        ByteBuffer body = ByteBuffer.allocate(value.length + 6);
        body.putInt(value.length + 2).put((byte) (pc != null ? pc.getPCID() : 1)).put((byte) 3).put(value);
        writePDU(0x04, body.array());
    }

    private static void writeImplicit(ByteArrayOutputStream buf, int tag, byte[] value) {
        ByteBuffer header = ByteBuffer.allocate(8).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        header.putShort((short) (tag >>> 16)).putShort((short) tag).putInt(value.length);
        buf.write(header.array(), 0, 8);
        buf.write(value, 0, value.length);
    }

    /** File meta information for an instance received in the given transfer syntax. */
    public Attributes createFileMetaInformation(String iuid, String cuid, String tsuid) {
        Attributes fmi = new Attributes();
        fmi.setValue(Tag.FileMetaInformationVersion, VR.OB, new byte[]{0, 1});
        fmi.setString(Tag.MediaStorageSOPClassUID, VR.UI, cuid);
        fmi.setString(Tag.MediaStorageSOPInstanceUID, VR.UI, iuid);
        fmi.setString(Tag.TransferSyntaxUID, VR.UI, tsuid);
        fmi.setString(Tag.ImplementationClassUID, VR.UI, UID.ImplementationClassUID);
        return fmi;
    }
}
