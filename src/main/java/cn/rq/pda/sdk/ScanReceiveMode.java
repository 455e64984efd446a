package cn.rq.pda.sdk;

/**
 * How the scan service hands a scan result over. The service knows a mode by its ordinal.
 */
public enum ScanReceiveMode {
    /**
     * The broadcast cn.rq.pda.action.receivescan, which reaches the observers of RqPDAClient.
     */
    BROADCAST,
    /**
     * Key input typed into the focused field, with the prefix, suffix and additional key code.
     */
    KEY_INPUT;

    /**
     * @return the mode whose ordinal is type, or BROADCAST for a type that no mode has.
     */
    public static ScanReceiveMode ofType(int type) {
        for (ScanReceiveMode mode : values()) {
            if (mode.ordinal() == type) {
                return mode;
            }
        }
        return BROADCAST;
    }
}
