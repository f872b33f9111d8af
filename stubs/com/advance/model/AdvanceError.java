// Stand-in for the Advance ad SDK's AdvanceError: why no ad came.
package com.advance.model;

public class AdvanceError {

    public final String code;
    public final String msg;

    public AdvanceError(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return code + ": " + msg;
    }
}
