/*
 * Turns a server body into a result code, a message and the rest of the JSON, and every read falls
 * back to a default instead of failing.
 */
package kr.mibemex.offerwall_sdk.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's answer: {"result": "S" or an error code, "message": ..., and the call's data}.
 */
public class ApiResponse2
{
    /**
     * "S" on success, the server's error code otherwise; null when no answer came.
     */
    public final String resultCode;
    public final String message;
    private final JSONObject json;

    /**
     * Parses the body; null, or a body that is no JSON object, counts as no answer.
     */
    public ApiResponse2(String body)
    {
        JSONObject parsed = null;
        try
        {
            parsed = body == null ? null : new JSONObject(body);
        }
        catch (JSONException ignored)
        {
        }
        // json is never null, so the getters below also run on a missing answer and return "" or
        // false.
        json = parsed == null ? new JSONObject() : parsed;
        // A JSON object without "result" also leaves resultCode null, so hasResult treats it as no
        // answer.
        resultCode = parsed == null ? null : parsed.optString("result", null);
        message = json.optString("message");
    }

    public boolean hasResult()
    {
        return resultCode != null;
    }

    public JSONObject getJson()
    {
        return json;
    }

    public String getString(String key)
    {
        return json.optString(key);
    }

    public boolean getBoolean(String key)
    {
        return json.optBoolean(key);
    }

    @Override
    public String toString()
    {
        // For the body {"result":"-104","message":"done"} this gives ApiResponse2{-104, done}.
        return "ApiResponse2{" + resultCode + ", " + message + "}";
    }
}
