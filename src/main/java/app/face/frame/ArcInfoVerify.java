/*
 * An immutable value made of four strings that is marked Serializable. Construction goes through
 * the four-argument constructor either directly, or with empty-string defaults from the
 * no-argument or mask constructors. Only getters are exposed, so equals and hashCode stay stable
 * after construction, and an instance can safely be used as a map key.
 */
package app.face.frame;

import java.io.Serializable;
import java.util.Objects;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ArcInfoVerify implements Serializable {
    private String arc;
    private String serial;
    private String dateOfExpiry;
    private String dateOfIssue;

    /**
     * All four fields start as empty strings rather than null.
     */
    public ArcInfoVerify() {
        this("", "", "", "");
    }

    public ArcInfoVerify(String arc, String serial, String dateOfExpiry, String dateOfIssue) {
        this.arc = arc;
        this.serial = serial;
        this.dateOfExpiry = dateOfExpiry;
        this.dateOfIssue = dateOfIssue;
    }

    // each set bit in mask selects the default value of that parameter
    public ArcInfoVerify(String arc, String serial, String dateOfExpiry, String dateOfIssue, int mask, DefaultConstructorMarker marker) {
        // Worked example: mask 5 sets bits 1 and 4, so arc and dateOfExpiry become empty, while
        // serial and dateOfIssue keep the caller's values.
        this((mask & 1) != 0 ? "" : arc, (mask & 2) != 0 ? "" : serial, (mask & 4) != 0 ? "" : dateOfExpiry, (mask & 8) != 0 ? "" : dateOfIssue);
    }

    public String getArc() {
        return arc;
    }

    public String getSerial() {
        return serial;
    }

    public String getDateOfExpiry() {
        return dateOfExpiry;
    }

    public String getDateOfIssue() {
        return dateOfIssue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        // Equality needs all four strings to match, with null equal only to null. Any object that
        // is not an ArcInfoVerify compares false.
        if (o instanceof ArcInfoVerify) {
            ArcInfoVerify other = (ArcInfoVerify)o;

            return Objects.equals(arc, other.arc)
                    && Objects.equals(serial, other.serial)
                    && Objects.equals(dateOfExpiry, other.dateOfExpiry)
                    && Objects.equals(dateOfIssue, other.dateOfIssue)
                    ;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // With no setters the hash is fixed once built. For example, if every field were null the
        // result would be 0, and each later field is added after multiplying the running total by
        // 31.
        int hash = (arc != null ? arc.hashCode() : 0);
        hash = 31 * hash + (serial != null ? serial.hashCode() : 0);
        hash = 31 * hash + (dateOfExpiry != null ? dateOfExpiry.hashCode() : 0);
        hash = 31 * hash + (dateOfIssue != null ? dateOfIssue.hashCode() : 0);

        return hash;
    }

    @Override
    public String toString() {
        return "ArcInfoVerify(arc=" + arc + ", serial=" + serial + ", dateOfExpiry=" + dateOfExpiry + ", dateOfIssue=" + dateOfIssue + ")";
    }
}
