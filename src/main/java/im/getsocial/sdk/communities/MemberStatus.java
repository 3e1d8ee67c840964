/*
 * Member status whose number is its position; findByValue gives null for any value outside 0 to 2.
 */
package im.getsocial.sdk.communities;

public enum MemberStatus {
    APPROVAL_PENDING, INVITATION_PENDING, MEMBER;

    public static MemberStatus findByValue(int value) {
        return value >= 0 && value < values().length ? values()[value] : null;
    }
}
