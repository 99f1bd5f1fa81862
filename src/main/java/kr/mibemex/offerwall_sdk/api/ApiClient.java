/*
 * Declares the two ways a request reaches the server: call answers later through ApiCallback on
 * the main thread, and execute blocks and returns the response.
 */
package kr.mibemex.offerwall_sdk.api;

/**
 * The SDK's client of its server.
 */
public interface ApiClient
{
    /**
     * Runs the request in the background and answers on the main thread.
     */
    void call(ApiRequest request, ApiCallback callback);

    /**
     * Runs the request on the calling thread, which must not be the main one.
     */
    ApiResponse2 execute(ApiRequest request);

    /**
     * On fail, response.hasResult() tells a server error code apart from no answer at all.
     */
    interface ApiCallback
    {
        /**
         * The server's result was "S".
         */
        void onIveApiSuccess(ApiRequest request, ApiResponse2 response);

        /**
         * The server gave another result, or no answer came.
         */
        void onIveApiFail(ApiRequest request, ApiResponse2 response);
    }
}
