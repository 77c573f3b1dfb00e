/*
 * Holds a camera preview image as a byte buffer with its width, height and rotation, for later use
 * as a detector frame. Companion.fromFrame copies a fotoapparat preview frame's byte array into a
 * new buffer. The mask constructor fills unset arguments with defaults: an empty buffer, zero
 * size, and rotation 1. equals and hashCode cover all four fields, buffer contents included.
 */
package app.face.frame;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.nio.ByteBuffer;

public final class FrameWrapper {
    public static final Companion companion = new Companion(null);
    private ByteBuffer imageBuffer;
    private int width;

    private int height;

    private int rotation;

    public final ByteBuffer getImageBuffer() {
        return this.imageBuffer;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    public FrameWrapper() {
        // Mask 15 sets all four bits, giving an empty buffer, width 0, height 0 and rotation 1.
        this(null, 0, 0, 0, 15, null);
    }

    public FrameWrapper(ByteBuffer imageBuffer, int width, int height, int rotation) {
        // Throws when the buffer is null, so every instance holds a non-null buffer.
        Intrinsics.checkParameterIsNotNull(imageBuffer, "imageBuffer");
        this.imageBuffer = imageBuffer;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    // Kotlin default-argument constructor: each set bit of mask selects the default value
    public FrameWrapper(ByteBuffer imageBuffer, int width, int height, int rotation, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? ByteBuffer.allocate(0) : imageBuffer, (mask & 2) != 0 ? 0 : width, (mask & 4) != 0 ? 0 : height, (mask & 8) != 0 ? 1 : rotation);
    }

    public FrameWrapper(io.fotoapparat.preview.Frame frame) throws CloneNotSupportedException {
        // Cloning the byte array keeps this wrapper's data unchanged if the frame's array is
        // written again later. Mask 8 makes the rotation default to 1, so the 0 passed here is
        // ignored.
        this(ByteBuffer.wrap((byte[]) frame.getImage().clone()), frame.getSize().width, frame.getSize().height, 0, 8, null);
    }

    public boolean equals(Object obj) {
        boolean equal = true;
        if (this != obj) {
            if (obj instanceof FrameWrapper) {
                FrameWrapper frameWrapper = (FrameWrapper) obj;
                // ByteBuffer equality compares the remaining bytes, so two wrappers with equal
                // content and dimensions are equal even when they hold separate buffers.
                if (Intrinsics.areEqual(this.imageBuffer, frameWrapper.imageBuffer) && this.width == frameWrapper.width && this.height == frameWrapper.height && this.rotation == frameWrapper.rotation) {
                    return equal;
                }
            }
            equal = false;
        }
        return equal;
    }

    public int hashCode() {
        ByteBuffer byteBuffer = this.imageBuffer;
        // Folds the fields with multiplier 31; for example, an empty buffer with hash h, width 2,
        // height 3 and rotation 1 gives ((h*31+2)*31+3)*31+1.
        return ((((((byteBuffer != null ? byteBuffer.hashCode() : 0) * 31) + this.width) * 31) + this.height) * 31) + this.rotation;
    }

    public String toString() {
        return "FrameWrapper(imageBuffer=" + this.imageBuffer + ", width=" + this.width + ", height=" + this.height + ", rotation=" + this.rotation + ")";
    }

    public static final class Companion {
        /**
         * The constructor declares CloneNotSupportedException, which a byte array clone never
         * throws; the catch rethrows any throwable unchanged so callers need no throws clause.
         */
        public final FrameWrapper fromFrame(io.fotoapparat.preview.Frame frame) {
            try {
                Intrinsics.checkParameterIsNotNull(frame, "frame");
                return new FrameWrapper(frame);
            } catch (Throwable throwable) {
                throw sneakyThrow(throwable);
            }
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        // Rethrows a checked exception without declaring it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
