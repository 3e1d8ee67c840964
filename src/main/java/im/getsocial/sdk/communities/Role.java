package im.getsocial.sdk.communities;

/** The number of each constant, in this package's enums, is its position. */
public enum Role {
    OWNER, ADMIN, MEMBER;

    public int getValue() {
        return ordinal();
    }

    /**
     * Reverse of getValue: 0 gives OWNER, 2 MEMBER, anything else null.
     */
    public static Role findByValue(int value) {
        return value >= 0 && value < values().length ? values()[value] : null;
    }
}
