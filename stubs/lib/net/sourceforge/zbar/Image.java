// Stand-in for ZBar's Image (native barcode library, Android-only): a grey "Y800" (or NV21, whose first plane is the same) picture with a crop.
package net.sourceforge.zbar;

public class Image {
    final int width;
    final int height;
    byte[] data;
    int cropX;
    int cropY;
    int cropWidth;
    int cropHeight;

    public Image(int width, int height, String format) {
        if (!"Y800".equals(format) && !"GREY".equals(format) && !"NV21".equals(format)) {
            throw new IllegalArgumentException("Unsupported format: " + format);
        }
        this.width = width;
        this.height = height;
        this.cropWidth = width;
        this.cropHeight = height;
    }

    public void setCrop(int x, int y, int w, int h) {
        cropX = x;
        cropY = y;
        cropWidth = w;
        cropHeight = h;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void destroy() {
        data = null;
    }
}
