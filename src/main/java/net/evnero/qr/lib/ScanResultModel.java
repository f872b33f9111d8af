/*
 * Serializable scan outcome that can be passed back as an activity result: the scan type, the
 * decoded text, a success flag and a cancel flag that can be changed.
 */
package net.evnero.qr.lib;

import java.io.Serializable;

public class ScanResultModel implements Serializable {
    private final int type;
    private final String name;
    private final boolean success;
    private boolean isCancel;

    public ScanResultModel(int type, String name, boolean success) {
        this.type = type;
        this.name = name;
        this.success = success;
    }

    /**
     * Type 0, empty text and failure; callers mark cancels with setCancel.
     */
    public static ScanResultModel empty() {
        return new ScanResultModel(0, "", false);
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setCancel(boolean cancel) {
        isCancel = cancel;
    }

    public boolean isCancel() {
        return isCancel;
    }

    /**
     * Leaves out success and the cancel flag.
     */
    @Override
    public String toString() {
        return "ScanResultModel{" +
                "type=" + type +
                ", name='" + name + '\'' +
                '}';
    }
}
