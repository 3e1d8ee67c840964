/*
 * An action read from JSON: type picks the branch in GetSocial.handle and data holds its string
 * parameters.
 */
package im.getsocial.sdk.actions;

import im.getsocial.sdk.json.serializer.Key;

import java.util.Map;

public class Action {
    @Key("type")
    public String type;
    @Key("data")
    public Map<String, String> data;
}
