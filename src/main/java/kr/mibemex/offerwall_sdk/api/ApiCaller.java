/*
 * Sends one ApiRequest over HttpURLConnection and wraps the whole response body in ApiResponse2.
 * call runs execute on a shared thread pool and posts the outcome to the main thread, choosing the
 * success or fail callback by the result code. execute can also be called directly, but it blocks,
 * so it must not run on the main thread.
 */
package kr.mibemex.offerwall_sdk.api;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kr.mibemex.offerwall_sdk.R;
import kr.mibemex.offerwall_sdk.util.Logger;

/**
 * Calls the server named by the kr_mibemex_offerwall_sdk_server_url setting: GET with the
 * parameters in the query, POST with them as a form.
 */
public class ApiCaller implements ApiClient
{
    /**
     * Shared by all instances; a cached pool creates threads as calls overlap and reuses idle
     * ones.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String serverUrl;

    public ApiCaller(Context context)
    {
        this.serverUrl = context.getString(R.string.kr_mibemex_offerwall_sdk_server_url);
    }

    @Override
    public void call(final ApiRequest request, final ApiCallback callback)
    {
        EXECUTOR.execute(() -> {
            final ApiResponse2 response = execute(request);
            MAIN.post(() -> {
                // Only the exact result code "S" counts as success; every other code, null
                // included, goes to onIveApiFail.
                if ("S".equals(response.resultCode))
                {
                    callback.onIveApiSuccess(request, response);
                }
                else
                {
                    callback.onIveApiFail(request, response);
                }
            });
        });
    }

    @Override
    public ApiResponse2 execute(ApiRequest request)
    {
        // Uri.Builder percent-encodes keys and values; for example, a=1 and b="x y" give the query
        // a=1&b=x%20y, and no parameters give a null query.
        Uri.Builder form = new Uri.Builder();
        for (Map.Entry<String, String> param : request.getParams().entrySet())
        {
            form.appendQueryParameter(param.getKey(), param.getValue());
        }
        String query = form.build().getEncodedQuery();
        boolean post = request.getMethod() == ApiRequest.ApiMethod.POST;
        HttpURLConnection connection = null;
        try
        {
            // The path is joined to serverUrl with no separator added, and only a GET with
            // parameters gets the ?query suffix.
            connection = (HttpURLConnection) new URL(serverUrl + request.getPath() + (post || query == null ? "" : "?" + query)).openConnection();
            // Connecting and waiting for data each get ten seconds; a timeout surfaces as an
            // IOException below.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (post)
            {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream())
                {
                    out.write((query == null ? "" : query).getBytes(StandardCharsets.UTF_8));
                }
            }
            // For an HTTP error status getInputStream throws, so such answers also land in the
            // catch rather than being read.
            try (InputStream in = connection.getInputStream())
            {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; )
                {
                    body.write(buffer, 0, read);
                }
                return new ApiResponse2(body.toString("UTF-8"));
            }
        }
        catch (IOException e)
        {
            Logger.log("ApiCaller", request.getPath() + ": " + e);
            // Every I/O failure is logged with the path and answered with a response built from
            // null instead of being thrown.
            return new ApiResponse2(null);
        }
        finally
        {
            if (connection != null)
            {
                // This runs on every path, releasing the connection after success or failure.
                connection.disconnect();
            }
        }
    }
}
