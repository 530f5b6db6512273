// Stand-in for dcm4che (org.dcm4che3, not served): the items of encapsulated pixel data, offset
// table first, each a byte[].
package org.dcm4che3.data;

import java.util.ArrayList;

/**
 * Holds no VR or byte order, unlike dcm4che's Fragments.
 */
public class Fragments extends ArrayList<Object> {
}
