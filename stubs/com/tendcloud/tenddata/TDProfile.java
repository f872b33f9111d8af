// Stand-in for TalkingData's TDProfile: account types.
package com.tendcloud.tenddata;

public class TDProfile {

    public enum ProfileType {
        REGISTERED, WEIXIN
    }
}
