/*
 * Entity kinds numbered by ordinal, so TOPIC is 0 and ACTIVITY 3; findByValue reverses getValue
 * and gives null outside 0 to 3.
 */
package im.getsocial.sdk.communities;

public enum CommunitiesEntityType {
    TOPIC, GROUP, USER, ACTIVITY;

    public int getValue() {
        return ordinal();
    }

    public static CommunitiesEntityType findByValue(int value) {
        return value >= 0 && value < values().length ? values()[value] : null;
    }
}
