/*
 * Built by LiveDataCallAdapterFactory from either a Retrofit response or a thrown error, so a
 * screen reads one shape for both outcomes.
 */
package com.ralnezo.sdk.model;

import java.io.IOException;

import retrofit2.Response;

/**
 * One call's outcome: the HTTP status and body, or the error a failed call gave.
 */
public class ApiResponse<T> {
    public final int code;
    public final T body;
    public final String errorMessage;

    /**
     * A transport failure: no HTTP status came back.
     */
    public ApiResponse(Throwable error) {
        // The value 500 is set so that isSuccessful reports false; no server sent it.
        code = 500;
        body = null;
        errorMessage = error.getMessage();
    }

    public ApiResponse(Response<T> response) {
        code = response.code();
        if (response.isSuccessful()) {
            body = response.body();
            errorMessage = null;
        } else {
            String message = null;
            try {
                if (response.errorBody() != null)
                    message = response.errorBody().string();
            } catch (IOException ignored) {
            }
            body = null;
            // A blank or unreadable error body falls back to the HTTP reason phrase; for example,
            // a 404 with an empty body gives response.message().
            errorMessage = message == null || message.trim().isEmpty() ? response.message() : message;
        }
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }
}
