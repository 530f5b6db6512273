// Stand-in for dcm4che (org.dcm4che3, not served): writes the Part-10 file header (preamble, DICM,
// group 0002 with its group length); the data set bytes follow through the stream itself.
package org.dcm4che3.io;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;

public class DicomOutputStream extends FilterOutputStream {

    public DicomOutputStream(File file) throws IOException {
        super(new BufferedOutputStream(new FileOutputStream(file)));
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    private void writeShort(int v) throws IOException {
        out.write(v);
        out.write(v >> 8);
    }

    private void writeInt(int v) throws IOException {
        writeShort(v);
        writeShort(v >>> 16);
    }

    private void writeHeader(int tag, VR vr, int len) throws IOException {
        writeShort(tag >>> 16);
        writeShort(tag);
        out.write(vr.name().getBytes(StandardCharsets.US_ASCII));
        if (vr.longHeader()) {
            writeShort(0);
            writeInt(len);
        } else {
            writeShort(len);
        }
    }

    /** Explicit VR little endian, as the file meta information always is. */
    public void writeFileMetaInformation(Attributes fmi) throws IOException {
        out.write(new byte[128]);
        out.write("DICM".getBytes(StandardCharsets.US_ASCII));
        int groupLength = 0;
        for (int tag : fmi.tags()) {
            if (tag == Tag.FileMetaInformationGroupLength) continue;
            groupLength += (fmi.getVR(tag).longHeader() ? 12 : 8) + ((byte[]) fmi.getValue(tag)).length;
        }
        writeHeader(Tag.FileMetaInformationGroupLength, VR.UL, 4);
        writeInt(groupLength);
        for (int tag : fmi.tags()) {
            if (tag == Tag.FileMetaInformationGroupLength) continue;
            byte[] value = (byte[]) fmi.getValue(tag);
            // Each value goes out at its stored byte length, and the group length counts it the
            // same way, with no padding byte added here; dcm4che's own stream pads an odd-length
            // value to even length.
            writeHeader(tag, fmi.getVR(tag), value.length);
            out.write(value);
        }
    }
}
