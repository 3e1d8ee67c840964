/*
 * Query holding one group id, written under the key groupId.
 */
package im.getsocial.sdk.communities;

import im.getsocial.sdk.json.serializer.Key;

public class MembersQuery {
    @Key("groupId")
    String groupId;
}
