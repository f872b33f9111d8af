// Stand-in for zxinglibrary's ZxingConfig: the scan screen's options.
package com.yzq.zxinglibrary.bean;

import java.io.Serializable;

/**
 * Defaults are fixed; the library offers setters.
 */
public class ZxingConfig implements Serializable {

    private boolean decodeBarCode = false;
    private boolean shake = true;
    private boolean playBeep = true;

    public boolean isDecodeBarCode() {
        return decodeBarCode;
    }

    public boolean isShake() {
        return shake;
    }

    public boolean isPlayBeep() {
        return playBeep;
    }
}
