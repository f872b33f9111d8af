// Stand-in for TalkingData's TCAgent: records the last login.
package com.tendcloud.tenddata;

public final class TCAgent {

    private static volatile String sAccountId;
    private static volatile TDProfile.ProfileType sProfileType;
    private static volatile String sName;

    private TCAgent() {
    }

    /**
     * Only stores the values; TalkingData's TCAgent reports the login instead.
     */
    public static void onLogin(String accountId, TDProfile.ProfileType type, String name) {
        sAccountId = accountId;
        sProfileType = type;
        sName = name;
    }

    public static String getLastAccountId() {
        return sAccountId;
    }

    public static TDProfile.ProfileType getLastProfileType() {
        return sProfileType;
    }

    public static String getLastName() {
        return sName;
    }
}
