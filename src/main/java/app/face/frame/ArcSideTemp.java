/*
 * A mutable holder for three bitmaps, all defaulting to null. The mask constructor chooses per
 * position between the argument and null, then delegates. equals and hashCode cover all three
 * fields, including image, which this class gives no accessor.
 */
package app.face.frame;

import android.graphics.Bitmap;

import java.util.Objects;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ArcSideTemp {
    private Bitmap image;
    private Bitmap image2;
    private Bitmap image3;

    public ArcSideTemp() {
        this(null,null,null);
    }

    public ArcSideTemp(Bitmap image, Bitmap image2, Bitmap image3) {
        this.image = image;
        this.image2 = image2;
        this.image3 = image3;
    }

    // each set bit in mask selects the default value of that parameter
    public ArcSideTemp(Bitmap image, Bitmap image2, Bitmap image3, int mask, DefaultConstructorMarker marker) {
        // Worked example: mask 6 nulls image2 and image3 and keeps the supplied image.
        this((mask & 1) != 0 ? null : image, (mask & 2) != 0 ? null : image2, (mask & 4) != 0 ? null : image3);
    }

    /**
     * Only image2 and image3 have accessors; image is set solely through a constructor and read
     * only by equals, hashCode and toString.
     */
    public Bitmap getImage2() {
        return image2;
    }

    public void setImage2(Bitmap image2) {
        this.image2 = image2;
    }

    public Bitmap getImage3() {
        return image3;
    }

    public void setImage3(Bitmap image3) {
        this.image3 = image3;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (o instanceof ArcSideTemp) {
            ArcSideTemp other = (ArcSideTemp)o;

            return Objects.equals(image, other.image)
                    && Objects.equals(image2, other.image2)
                    && Objects.equals(image3, other.image3)
                    ;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Changing image2 or image3 through a setter changes this hash, so an instance should not
        // be mutated while it sits in a hashed collection.
        int hash = (image != null ? image.hashCode() : 0);
        hash = 31 * hash + (image2 != null ? image2.hashCode() : 0);
        hash = 31 * hash + (image3 != null ? image3.hashCode() : 0);

        return hash;
    }

    @Override
    public String toString() {
        return "ArcSideTemp(image=" + image + ", image2=" + image2 + ", image3=" + image3 + ")";
    }
}
