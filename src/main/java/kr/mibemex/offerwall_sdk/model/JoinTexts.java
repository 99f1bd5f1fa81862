/*
 * Picks the join button label for an ad type from a JSON object keyed by type.
 */
package kr.mibemex.offerwall_sdk.model;

import org.json.JSONObject;

/**
 * The join button's label for each ad type, and the one for types it does not name.
 */
public class JoinTexts
{
    private final JSONObject texts;
    private final String defaultText;

    public JoinTexts(JSONObject texts, String defaultText)
    {
        this.texts = texts;
        this.defaultText = defaultText;
    }

    public String get(int adType)
    {
        // Type 2 looks up the key "2"; without that key, the default comes back.
        return texts.optString(String.valueOf(adType), defaultText);
    }
}
