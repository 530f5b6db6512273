// Stand-in for dcm4che (org.dcm4che3, not served): the items of a sequence element.
package org.dcm4che3.data;

import java.util.ArrayList;

/**
 * Items keep no link to a parent here, unlike dcm4che's Sequence.
 */
public class Sequence extends ArrayList<Attributes> {
}
