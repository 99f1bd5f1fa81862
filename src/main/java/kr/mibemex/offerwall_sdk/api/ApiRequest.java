/*
 * Describes one server call as a path, a GET or POST method and ordered text parameters, built
 * once through RequestBuilder and then only read.
 */
package kr.mibemex.offerwall_sdk.api;

import java.util.LinkedHashMap;
import java.util.Map;

public class ApiRequest
{
    public enum ApiMethod
    {
        GET, POST
    }

    private final String path;
    private final ApiMethod method;
    /**
     * This is the builder's own map, not a copy, so parameters added to the builder after build
     * also show up here.
     */
    private final Map<String, String> params;

    private ApiRequest(RequestBuilder builder)
    {
        this.path = builder.path;
        this.method = builder.method;
        this.params = builder.params;
    }

    public String getPath()
    {
        return path;
    }

    public ApiMethod getMethod()
    {
        return method;
    }

    public Map<String, String> getParams()
    {
        return params;
    }

    public static class RequestBuilder
    {
        private final String path;
        private final ApiMethod method;
        /**
         * Insertion order is kept, so parameters go out in the order they were added; adding a key
         * twice keeps its first place but takes the later value.
         */
        private final Map<String, String> params = new LinkedHashMap<>();

        public RequestBuilder(String path, ApiMethod method)
        {
            this.path = path;
            this.method = method;
        }

        /**
         * A null value is sent as "".
         */
        public RequestBuilder addParam(String key, String value)
        {
            params.put(key, value == null ? "" : value);
            return this;
        }

        public ApiRequest build()
        {
            return new ApiRequest(this);
        }
    }
}
