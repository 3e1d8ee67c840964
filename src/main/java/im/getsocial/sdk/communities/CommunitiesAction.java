/*
 * Action kinds with lookups by ordinal and by exact constant name, each giving null when nothing
 * matches.
 */
package im.getsocial.sdk.communities;

public enum CommunitiesAction {
    POST, COMMENT, REACT;

    public static CommunitiesAction findByValue(int value) {
        // Example: 1 gives COMMENT, while 3 or -1 give null.
        return value >= 0 && value < values().length ? values()[value] : null;
    }

    public static CommunitiesAction findByName(String name) {
        for (CommunitiesAction action : values()) {
            // Case-sensitive: post finds nothing, and a null name gives null.
            if (action.name().equals(name)) {
                return action;
            }
        }
        return null;
    }
}
