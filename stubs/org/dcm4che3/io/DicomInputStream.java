// Stand-in for dcm4che (org.dcm4che3, not served): reads DICOM Part-10 files and data sets in
// explicit or implicit VR little endian, with nested sequences and encapsulated pixel data.
package org.dcm4che3.io;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Fragments;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;

public class DicomInputStream extends FilterInputStream {
    public enum IncludeBulkData { NO, YES, URI }

    public static final String IMPLICIT_VR_LITTLE_ENDIAN = "1.2.840.10008.1.2";
    private static final long UNDEFINED = 0xFFFFFFFFL;

    private IncludeBulkData includeBulkData = IncludeBulkData.YES;
    private boolean explicitVR;
    private long pos;
    private Attributes fmi;
    private long limit = Long.MAX_VALUE;

    public DicomInputStream(File file) throws IOException {
        this(new BufferedInputStream(new FileInputStream(file)), null);
        limit = file.length();
    }

    /** A data set stream without file meta information, in the given transfer syntax. */
    public DicomInputStream(InputStream in, String transferSyntax) throws IOException {
        super(in);
        if (transferSyntax != null) {
            // Any other transfer syntax is read as explicit VR little endian here; dcm4che also
            // reads big endian and deflated syntaxes.
            explicitVR = !IMPLICIT_VR_LITTLE_ENDIAN.equals(transferSyntax);
            return;
        }
        in.mark(132);
        byte[] preamble = new byte[132];
        int n = in.readNBytes(preamble, 0, 132);
        if (n == 132 && new String(preamble, 128, 4, StandardCharsets.US_ASCII).equals("DICM")) {
            pos = 132;
            explicitVR = true;
            fmi = new Attributes();
            while (true) {
                in.mark(8);
                long start = pos;
                int tag;
                try {
                    tag = readTag();
                } catch (EOFException e) {
                    break;
                }
                if ((tag >>> 16) != 0x0002) {
                    in.reset();
                    pos = start;
                    break;
                }
                readElement(fmi, tag);
            }
            explicitVR = !IMPLICIT_VR_LITTLE_ENDIAN.equals(fmi.getString(Tag.TransferSyntaxUID));
        } else {
            // No preamble: a bare data set, explicit when a VR follows the first tag.
            in.reset();
            explicitVR = n >= 6 && Character.isUpperCase(preamble[4]) && Character.isUpperCase(preamble[5]);
        }
    }

    public void setIncludeBulkData(IncludeBulkData includeBulkData) {
        this.includeBulkData = includeBulkData;
    }

    /**
     * Reads the data set to its end; len and stopTag -1 mean no limit. Null when the stream does not
     * parse as a data set.
     */
    public Attributes readDataset(int len, int stopTag) {
        try {
            return readDatasetOrThrow(len, stopTag);
        } catch (IOException | RuntimeException e) {
            // Parse errors give null here; dcm4che's readDataset throws the IOException instead.
            return null;
        }
    }

    private Attributes readDatasetOrThrow(int len, int stopTag) throws IOException {
        Attributes attrs = new Attributes();
        long end = len < 0 ? -1 : pos + len;
        while (end < 0 || pos < end) {
            int tag;
            try {
                tag = readTag();
            } catch (EOFException e) {
                break;
            }
            if (stopTag != -1 && Integer.compareUnsigned(tag, stopTag) >= 0) break;
            readElement(attrs, tag);
        }
        return attrs;
    }

    private int read1() throws IOException {
        int b = in.read();
        if (b < 0) throw new EOFException();
        pos++;
        return b;
    }

    private int readUShort() throws IOException {
        return read1() | read1() << 8;
    }

    private long readUInt() throws IOException {
        return (readUShort() | (long) readUShort() << 16) & 0xFFFFFFFFL;
    }

    private int readTag() throws IOException {
        return readUShort() << 16 | readUShort();
    }

    private byte[] readBytes(long len) throws IOException {
        if (len > limit - pos) throw new IOException("Value length " + len + " past the end");
        byte[] b = new byte[(int) len];
        if (in.readNBytes(b, 0, b.length) != b.length) throw new EOFException();
        pos += len;
        return b;
    }

    private void skipBytes(long len) throws IOException {
        if (len > limit - pos) throw new IOException("Value length " + len + " past the end");
        in.skipNBytes(len);
        pos += len;
    }

    /** VRs of the elements this app reads from implicit-VR data sets and DIMSE commands. */
    private static VR implicitVR(int tag) {
        if ((tag >>> 16) == 0x0000) {
            switch (tag) {
                case Tag.CommandGroupLength: return VR.UL;
                case Tag.AffectedSOPClassUID: case Tag.AffectedSOPInstanceUID: return VR.UI;
                default: return VR.US;
            }
        }
        switch (tag) {
            case Tag.PixelData: return VR.OW;
            case Tag.StudyDate: case Tag.PatientBirthDate: return VR.DA;
            case Tag.NumberOfFrames: return VR.IS;
            case Tag.SOPInstanceUID: case Tag.StudyInstanceUID: return VR.UI;
            // Outside these few tags, an implicit-VR element is typed UN here, whereas dcm4che
            // looks its VR up in the data dictionary.
            default: return VR.UN;
        }
    }

    /** Reads the header and value of an element whose tag was just read. */
    private void readElement(Attributes attrs, int tag) throws IOException {
        VR vr;
        long len;
        if (explicitVR) {
            vr = VR.of(read1() << 8 | read1());
            if (vr.longHeader()) {
                readUShort();
                len = readUInt();
            } else {
                len = readUShort();
            }
        } else {
            len = readUInt();
            vr = len == UNDEFINED && tag != Tag.PixelData ? VR.SQ : implicitVR(tag);
        }
        // URI keeps the pixel bytes here just as YES does; dcm4che stores a BulkData reference to
        // the file instead.
        boolean keep = tag != Tag.PixelData || includeBulkData != IncludeBulkData.NO;
        Object value;
        if (len == UNDEFINED && tag == Tag.PixelData) {
            value = readFragments(keep);
        } else if (len == UNDEFINED || vr == VR.SQ) {
            value = readSequence(len == UNDEFINED ? -1 : pos + len);
        } else if (!keep) {
            skipBytes(len);
            value = null;
        } else {
            value = readBytes(len);
        }
        if (value != null) attrs.setValue(tag, vr, value);
    }

    private Sequence readSequence(long end) throws IOException {
        Sequence seq = new Sequence();
        while (end < 0 || pos < end) {
            int tag = readTag();
            long len = readUInt();
            if (tag == Tag.SequenceDelimitationItem) break;
            Attributes item = new Attributes();
            long itemEnd = len == UNDEFINED ? -1 : pos + len;
            while (itemEnd < 0 || pos < itemEnd) {
                int itemTag = readTag();
                if (itemTag == Tag.ItemDelimitationItem) {
                    readUInt();
                    break;
                }
                readElement(item, itemTag);
            }
            seq.add(item);
        }
        return seq;
    }

    private Fragments readFragments(boolean keep) throws IOException {
        Fragments fragments = new Fragments();
        while (true) {
            int tag = readTag();
            long len = readUInt();
            if (tag == Tag.SequenceDelimitationItem) break;
            if (keep) fragments.add(readBytes(len)); else skipBytes(len);
        }
        return keep ? fragments : null;
    }
}
