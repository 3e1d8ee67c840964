/*
 * Several user ids that share one provider id, written as ids and providerId.
 */
package im.getsocial.sdk.communities;

import im.getsocial.sdk.json.serializer.Key;

import java.util.List;

public class UserIdList {
    @Key("ids")
    List<String> ids;
    @Key("providerId")
    String providerId;
}
