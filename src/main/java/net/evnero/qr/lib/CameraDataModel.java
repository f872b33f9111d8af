package net.evnero.qr.lib;

/**
 * One preview frame (NV21) with the preview size it was taken at.
 */
public class CameraDataModel {
    private final byte[] data;
    private final int width;
    private final int height;

    public CameraDataModel(byte[] data, int width, int height) {
        this.data = data;
        this.width = width;
        this.height = height;
    }

    public byte[] getData() {
        return data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
