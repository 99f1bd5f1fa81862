/*
 * Loads the advertisement from GadPerformViewModel into a WebView, lets the page call back into
 * this fragment, and asks the view model to complete the advertisement when the page does. A back
 * callback stays enabled until the server accepts completion.
 */
package com.ralnezo.sdk.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.ralnezo.sdk.R;
import com.ralnezo.sdk.model.Advertisement;
import com.ralnezo.sdk.model.RewardResponse;
import com.ralnezo.sdk.viewmodel.GadPerformViewModel;

/**
 * 광고 참여 화면: the current advertisement's page. The page reports completion through the "gad"
 * JavaScript interface; until then back asks before quitting.
 */
public class GadPerformFragment extends Fragment {

    public GadPerformViewModel viewModel;

    public WebView webView;

    private QuitBackCallback backCallback;

    private Advertisement advertisement;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gad_fragment_perform, container, false);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoped to this fragment, so the view model and its data survive a configuration change.
        viewModel = new ViewModelProvider(this).get(GadPerformViewModel.class);

        backCallback = new QuitBackCallback(this, true);
        // Tied to the view's lifecycle, so the callback is removed with the view and added again
        // when a new view is created.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backCallback);

        webView = view.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // The page reaches this object's @JavascriptInterface methods under the name gad, for
        // example by calling gad.complete(action).
        webView.addJavascriptInterface(this, "gad");

        // Registered with the view lifecycle owner, so a recreated view does not keep a stale
        // observer.
        viewModel.getAdvertisement().observe(getViewLifecycleOwner(), this::onAdvertisement);
    }

    private void onAdvertisement(Advertisement advertisement) {
        this.advertisement = advertisement;
        // A null advertisement clears the stored one but leaves the current page loaded.
        if (advertisement != null)
            webView.loadUrl(viewModel.getUri(advertisement.getUrl(), advertisement.getKey()).toString());
    }

    /**
     * Called by the page once its task is done, on the page's thread.
     */
    @JavascriptInterface
    public void complete(String action) {
        // The bridge runs on a WebView thread, while observing LiveData needs the main thread, so
        // the work is moved with runOnUiThread.
        requireActivity().runOnUiThread(() ->
                viewModel.requestComplete(advertisement.getKey(), action).observe(getViewLifecycleOwner(), this::onCompleted));
    }

    private void onCompleted(RewardResponse response) {
        // Only code 0 disables the back callback, which lets back leave normally, and shows the
        // view model's completion text. A failure shows the server's message, and a null response
        // shows nothing.
        if (response != null && response.getCode() == 0) {
            backCallback.setEnabled(false);
            Toast.makeText(requireContext(), viewModel.getCompleteMessage(requireContext()), Toast.LENGTH_LONG).show();
        } else if (response != null) {
            Toast.makeText(requireContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void quit() {
        requireActivity().finish();
    }
}
