/*
 * A mutable holder for three bitmaps and six strings, where every field has both a getter and a
 * setter. The no-argument constructor and the mask constructor both funnel into the nine-argument
 * constructor. Missing images default to null and missing strings default to empty. equals and
 * hashCode use all nine fields in constructor order, so the two stay consistent as long as a field
 * added to one is also added to the other.
 */
package app.face.frame;

import android.graphics.Bitmap;

import java.util.Objects;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ArcFrontSide {
    private Bitmap image;
    private Bitmap secondImage;
    private Bitmap thirdImage;
    private String dateOfExpiry;
    private String dateOfBirth;
    private String dateOfIssue;
    private String arc;
    private String passport;
    private String arcName;

    /**
     * A default instance holds null images and empty strings, so string getters on it return
     * non-null values until a setter stores null.
     */
    public ArcFrontSide() {
        this(null,null, null, "", "", "","", "", "");
    }

    /**
     * The six string parameters share one type, and their order here (expiry, birth, issue, arc,
     * passport, arcName) differs from the order of the getters below. Swapped arguments still
     * compile and are only caught by reading the values back.
     */
    public ArcFrontSide(Bitmap image, Bitmap image2, Bitmap image3, String dateOfExpiry, String dateOfBirth, String dateOfIssue, String arc, String passport, String arcName) {
        this.image = image;
        this.secondImage = image2;
        this.thirdImage = image3;
        this.dateOfExpiry = dateOfExpiry;
        this.dateOfBirth = dateOfBirth;
        this.dateOfIssue = dateOfIssue;
        this.arc = arc;
        this.passport = passport;
        this.arcName = arcName;
    }

    // each set bit in mask selects the default value of that parameter
    public ArcFrontSide(Bitmap image, Bitmap image2, Bitmap image3, String dateOfExpiry, String dateOfBirth, String dateOfIssue, String arc, String passport, String arcName, int mask, DefaultConstructorMarker marker) {
        // Worked example: mask 0x38 sets bits 8, 0x10 and 0x20, so all three date strings fall
        // back to empty while the images, arc, passport and arcName pass through. The marker
        // argument is not read.
        this((mask & 1) != 0 ? null : image, (mask & 2) != 0 ? null : image2, (mask & 4) != 0 ? null : image3,
                (mask & 8) != 0 ? "" : dateOfExpiry, (mask & 0x10) != 0 ? "" : dateOfBirth, (mask & 0x20) != 0 ? "" : dateOfIssue,
                (mask & 0x40) != 0 ? "" : arc, (mask & 0x80) != 0 ? "" : passport, (mask & 0x100) != 0 ? "" : arcName);
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getDateOfExpiry() {
        return dateOfExpiry;
    }

    public void setDateOfExpiry(String dateOfExpiry) {
        this.dateOfExpiry = dateOfExpiry;
    }

    public String getDateOfIssue() {
        return dateOfIssue;
    }

    public void setDateOfIssue(String dateOfIssue) {
        this.dateOfIssue = dateOfIssue;
    }

    public String getArc() {
        return arc;
    }

    public void setArc(String arc) {
        this.arc = arc;
    }

    public String getArcName() {
        return arcName;
    }

    public void setArcName(String arcName) {
        this.arcName = arcName;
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

    public String getPassport() {
        return passport;
    }

    public void setPassport(String passport) {
        this.passport = passport;
    }

    @Override
    public boolean equals(Object o) {
        // Fields are compared in declaration order, and the && chain stops at the first mismatch.
        // A null or foreign-type argument falls through to false.
        if (this == o) { return true; }
        if (o instanceof ArcFrontSide) {
            ArcFrontSide other = (ArcFrontSide)o;

            return Objects.equals(image, other.image)
                    && Objects.equals(secondImage, other.secondImage)
                    && Objects.equals(thirdImage, other.thirdImage)
                    && Objects.equals(dateOfExpiry, other.dateOfExpiry)
                    && Objects.equals(dateOfBirth, other.dateOfBirth)
                    && Objects.equals(dateOfIssue, other.dateOfIssue)
                    && Objects.equals(arc, other.arc)
                    && Objects.equals(passport, other.passport)
                    && Objects.equals(arcName, other.arcName)
                    ;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Each step multiplies the running value by 31 and adds the next field's hash, with null
        // adding 0, so image ends up weighted by 31 to the eighth power. Keep this field order in
        // step with equals when adding fields.
        int hash = (image != null ? image.hashCode() : 0);
        hash = 31 * hash + (secondImage != null ? secondImage.hashCode() : 0);
        hash = 31 * hash + (thirdImage != null ? thirdImage.hashCode() : 0);
        hash = 31 * hash + (dateOfExpiry != null ? dateOfExpiry.hashCode() : 0);
        hash = 31 * hash + (dateOfBirth != null ? dateOfBirth.hashCode() : 0);
        hash = 31 * hash + (dateOfIssue != null ? dateOfIssue.hashCode() : 0);
        hash = 31 * hash + (arc != null ? arc.hashCode() : 0);
        hash = 31 * hash + (passport != null ? passport.hashCode() : 0);
        hash = 31 * hash + (arcName != null ? arcName.hashCode() : 0);

        return hash;
    }

    @Override
    public String toString() {
        // The images appear under the labels image2 and image3 rather than their field names. Each
        // Bitmap is rendered by its own toString.
        return "ArcFrontSide(image=" + image + ", image2=" + secondImage + ", image3=" + thirdImage + ", dateOfExpiry=" + dateOfExpiry + ", dateOfBirth=" + dateOfBirth + ", dateOfIssue=" + dateOfIssue + ", arc=" + arc + ", passport=" + passport + ", arcName=" + arcName + ")";
    }
}
