/*
 * A mutable holder for three bitmaps and six strings whose setters write straight to the fields;
 * mrz is the one field without a setter, so only a constructor can set it. The no-argument
 * constructor chains to the nine-argument one with null images and empty strings. The mask
 * constructor picks, for each parameter, either the caller's value or that same default, then
 * chains the same way. equals, hashCode and toString all read the same nine fields, so value
 * equality covers every field, the images included.
 */
package app.face.frame;

import android.graphics.Bitmap;

import java.util.Objects;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ArcBackSide {
    private Bitmap image;
    private Bitmap secondImage;
    private Bitmap thirdImage;

    private String arc;
    private String serial;
    private String mrz;
    private String passport;
    private String arcOld;
    private String arcName;

    /**
     * A fresh instance has null only in the three image fields; every string field starts empty
     * rather than null.
     */
    public ArcBackSide() {
        this(null,null, null, "", "", "","", "", "");
    }

    /**
     * All arguments are stored as given, with no null checks, so a caller may still put null into
     * any string field.
     */
    public ArcBackSide(Bitmap image, Bitmap image2, Bitmap image3, String arc, String serial, String mrz, String passport, String arcOld, String arcName) {
        this.image = image;
        this.secondImage = image2;
        this.thirdImage = image3;
        this.arc = arc;
        this.serial = serial;
        this.mrz = mrz;
        this.passport = passport;
        this.arcOld = arcOld;
        this.arcName = arcName;
    }

    // each set bit in mask selects the default value of that parameter
    public ArcBackSide(Bitmap image, Bitmap image2, Bitmap image3, String arc, String serial, String mrz, String passport, String arcOld, String arcName, int mask, DefaultConstructorMarker marker) {
        // Worked example: mask 0x18 sets bits 8 and 0x10, so arc and serial become empty strings
        // and the other seven arguments pass through unchanged. Mask 0 keeps all nine arguments.
        // Bits above 0x100 are never tested.
        this((mask & 1) != 0 ? null : image, (mask & 2) != 0 ? null : image2, (mask & 4) != 0 ? null : image3,
                (mask & 8) != 0 ? "" : arc, (mask & 0x10) != 0 ? "" : serial, (mask & 0x20) != 0 ? "" : mrz,
                (mask & 0x40) != 0 ? "" : passport, (mask & 0x80) != 0 ? "" : arcOld, (mask & 0x100) != 0 ? "" : arcName);
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public Bitmap getSecondImage() {
        return secondImage;
    }

    public void setSecondImage(Bitmap secondImage) {
        this.secondImage = secondImage;
    }

    public Bitmap getThirdImage() {
        return thirdImage;
    }

    public void setThirdImage(Bitmap thirdImage) {
        this.thirdImage = thirdImage;
    }

    public String getArc() {
        return arc;
    }

    public void setArc(String arc) {
        this.arc = arc;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    /**
     * There is no matching setter, so after construction this value changes only if a new instance
     * is built.
     */
    public String getMrz() {
        return mrz;
    }

    public String getPassport() {
        return passport;
    }

    public void setPassport(String passport) {
        this.passport = passport;
    }

    public String getArcOld() {
        return arcOld;
    }

    public void setArcOld(String arcOld) {
        this.arcOld = arcOld;
    }

    public String getArcName() {
        return arcName;
    }

    public void setArcName(String arcName) {
        this.arcName = arcName;
    }

    @Override
    public boolean equals(Object o) {
        // Identity short-circuits first. Any other argument, null included, must be an
        // ArcBackSide, or the result is false. Objects.equals then treats two null fields as
        // equal, so a default instance equals another default instance.
        if (this == o) { return true; }
        if (o instanceof ArcBackSide) {
            ArcBackSide other = (ArcBackSide)o;

            return Objects.equals(image, other.image)
                    && Objects.equals(secondImage, other.secondImage)
                    && Objects.equals(thirdImage, other.thirdImage)
                    && Objects.equals(arc, other.arc)
                    && Objects.equals(serial, other.serial)
                    && Objects.equals(mrz, other.mrz)
                    && Objects.equals(passport, other.passport)
                    && Objects.equals(arcOld, other.arcOld)
                    && Objects.equals(arcName, other.arcName)
                    ;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // This folds the same nine fields that equals compares, in the same order, multiplying by
        // 31 at each step and counting null as 0; with every field null the result is 0. Because
        // eight of the fields have setters, changing an instance held in a hash-based set or map
        // changes its hash and can make lookups miss it.
        int hash = (image != null ? image.hashCode() : 0);
        hash = 31 * hash + (secondImage != null ? secondImage.hashCode() : 0);
        hash = 31 * hash + (thirdImage != null ? thirdImage.hashCode() : 0);
        hash = 31 * hash + (arc != null ? arc.hashCode() : 0);
        hash = 31 * hash + (serial != null ? serial.hashCode() : 0);
        hash = 31 * hash + (mrz != null ? mrz.hashCode() : 0);
        hash = 31 * hash + (passport != null ? passport.hashCode() : 0);
        hash = 31 * hash + (arcOld != null ? arcOld.hashCode() : 0);
        hash = 31 * hash + (arcName != null ? arcName.hashCode() : 0);

        return hash;
    }

    @Override
    public String toString() {
        // The text labels secondImage and thirdImage as image2 and image3, the constructor
        // parameter names, so log output does not match the field names.
        return "ArcBackSide(image=" + image + ", image2=" + secondImage + ", image3=" + thirdImage + ", arc=" + arc + ", serial=" + serial + ", mrz=" + mrz + ", passport=" + passport + ", arcOld=" + arcOld + ", arcName=" + arcName + ")";
    }
}
