package im.getsocial.sdk.invites;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.json.serializer.Key;

import java.util.Map;

public class LocalizableText {
    @Key("localizations")
    Map<String, String> localizations;

    /** The text in the SDK's language, else in English, else in any language. */
    public String getLocalisedString() {
        if (localizations == null || localizations.isEmpty()) {
            return null;
        }
        // A language key mapped to null counts as missing.
        String text = localizations.get(GetSocial.getLanguage());
        if (text == null) {
            text = localizations.get("en");
        }
        // The last fallback is whichever entry the map iterates first, so it depends on the Map
        // implementation.
        return text != null ? text : localizations.values().iterator().next();
    }
}
