// Stand-in for dcm4che (org.dcm4che3, not served): a DICOM data set, elements kept by tag in order.
package org.dcm4che3.data;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeMap;

public class Attributes {
    private final TreeMap<Long, VR> vrs = new TreeMap<>();
    private final TreeMap<Long, Object> values = new TreeMap<>();

    private static long key(int tag) {
        return tag & 0xFFFFFFFFL;
    }

    /** Stores a value: byte[] as read, a Sequence or Fragments. */
    public void setValue(int tag, VR vr, Object value) {
        vrs.put(key(tag), vr);
        values.put(key(tag), value);
    }

    public Object getValue(int tag) {
        return values.get(key(tag));
    }

    public VR getVR(int tag) {
        return vrs.get(key(tag));
    }

    /** Tags in ascending order. */
    public int[] tags() {
        return values.keySet().stream().mapToInt(Long::intValue).toArray();
    }

    public void clear() {
        vrs.clear();
        values.clear();
    }

    private Charset charset() {
        byte[] cs = bytes(Tag.SpecificCharacterSet);
        String name = cs == null ? "" : new String(cs, StandardCharsets.US_ASCII);
        // Only UTF-8 and GB18030 are told apart here; any other set, such as ISO_IR 144
        // (Cyrillic), decodes as ISO-8859-1, whereas dcm4che maps each DICOM character set to its
        // own charset.
        if (name.contains("192")) return StandardCharsets.UTF_8;
        if (name.contains("GB18030") || name.contains("GBK")) return Charset.forName("GB18030");
        return StandardCharsets.ISO_8859_1;
    }

    private byte[] bytes(int tag) {
        Object value = values.get(key(tag));
        return value instanceof byte[] ? (byte[]) value : null;
    }

    /** The first value of a string element, without padding; null when absent or empty. */
    public String getString(int tag) {
        byte[] b = bytes(tag);
        if (b == null) return null;
        VR vr = getVR(tag);
        if (vr == VR.US) return String.valueOf(getInt(tag, 0));
        String s = new String(b, vr == VR.UI || vr == VR.DA || vr == VR.IS || vr == VR.CS
                ? StandardCharsets.US_ASCII : charset());
        int end = s.indexOf('\\');
        s = (end >= 0 ? s.substring(0, end) : s).replaceAll("[\\s\\x00]+$", "").replaceAll("^\\s+", "");
        return s.isEmpty() ? null : s;
    }

    /** A DA value (YYYYMMDD) as a local date; null when absent or not a date. */
    public Date getDate(int tag) {
        String s = getString(tag);
        if (s == null) return null;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            format.setLenient(false);
            return format.parse(s.replace(".", ""));
        } catch (ParseException e) {
            return null;
        }
    }

    /** A binary (US, UL, SS, SL) or decimal string (IS) value; the default when absent or unreadable. */
    public int getInt(int tag, int defVal) {
        byte[] b = bytes(tag);
        VR vr = getVR(tag);
        if (b == null || vr == null) return defVal;
        switch (vr) {
            case US:
                return b.length < 2 ? defVal : (b[0] & 0xFF) | (b[1] & 0xFF) << 8;
            case SS:
                return b.length < 2 ? defVal : (short) ((b[0] & 0xFF) | (b[1] & 0xFF) << 8);
            case UL: case SL:
                return b.length < 4 ? defVal : (b[0] & 0xFF) | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16 | b[3] << 24;
            default:
                try {
                    String s = getString(tag);
                    return s == null ? defVal : Integer.parseInt(s.trim());
                } catch (NumberFormatException e) {
                    return defVal;
                }
        }
    }

    /** Binary values, little endian: 2 bytes each for US and SS, 4 for UL and SL. */
    public void setInt(int tag, VR vr, int... ints) {
        int size = vr == VR.US || vr == VR.SS ? 2 : 4;
        byte[] b = new byte[ints.length * size];
        for (int i = 0; i < ints.length; i++) {
            for (int j = 0; j < size; j++) b[i * size + j] = (byte) (ints[i] >> (8 * j));
        }
        setValue(tag, vr, b);
    }

    /** A string value, padded to even length (UI with a zero byte, others with a space). */
    public void setString(int tag, VR vr, String value) {
        // Non-UI text is stored here as UTF-8 bytes whatever the Specific Character Set is, and
        // getString decodes it by that set; dcm4che keeps the String itself.
        byte[] b = value.getBytes(vr == VR.UI ? StandardCharsets.US_ASCII : StandardCharsets.UTF_8);
        if (b.length % 2 != 0) {
            byte[] padded = new byte[b.length + 1];
            System.arraycopy(b, 0, padded, 0, b.length);
            padded[b.length] = vr == VR.UI ? 0 : (byte) ' ';
            b = padded;
        }
        setValue(tag, vr, b);
    }

}
