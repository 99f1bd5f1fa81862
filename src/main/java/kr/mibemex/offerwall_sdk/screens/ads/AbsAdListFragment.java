/*
 * Shows a paged, filtered list of offerwall ads, and leaves ad clicks, the adapter and an
 * eligibility test to subclasses. Pages come from GET /sdk/ad/list through ApiCaller.
 * onIveApiSuccess applies the point name, then parses and filters the rows, and either replaces or
 * appends the adapter items. The fields offset, loading and endReached are the paging state:
 * requestAds sets them before a call and the API callbacks update them afterwards. Loading starts
 * in onStart only when the required permissions are granted, and banners made by createAdBanner
 * are kept so lifecycle callbacks reach each of them.
 */
package kr.mibemex.offerwall_sdk.screens.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import kr.mibemex.offerwall_sdk.Permissions;
import kr.mibemex.offerwall_sdk.R;
import kr.mibemex.offerwall_sdk.api.ApiCaller;
import kr.mibemex.offerwall_sdk.api.ApiClient;
import kr.mibemex.offerwall_sdk.api.ApiRequest;
import kr.mibemex.offerwall_sdk.api.ApiResponse2;
import kr.mibemex.offerwall_sdk.data.Ad;
import kr.mibemex.offerwall_sdk.data.AdRepository;
import kr.mibemex.offerwall_sdk.model.AdItem;
import kr.mibemex.offerwall_sdk.model.JoinTexts;
import kr.mibemex.offerwall_sdk.model.Settings;
import kr.mibemex.offerwall_sdk.screens.PermissionActivity;
import kr.mibemex.offerwall_sdk.screens.inquiry.InquiryActivity;
import kr.mibemex.offerwall_sdk.services.AdJoinService;
import kr.mibemex.offerwall_sdk.ui.banner.AdBannerView;
import kr.mibemex.offerwall_sdk.ui.banner.ImageCache;
import kr.mibemex.offerwall_sdk.util.Device;
import kr.mibemex.offerwall_sdk.util.DialogFactory;
import kr.mibemex.offerwall_sdk.util.Dlg;
import kr.mibemex.offerwall_sdk.util.EmulatorDetector;
import kr.mibemex.offerwall_sdk.util.Logger;
import kr.mibemex.offerwall_sdk.util.PermissionUtil;
import kr.mibemex.offerwall_sdk.util.ResourceUtil;
import kr.mibemex.offerwall_sdk.util.ViewUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsAdListFragment extends Fragment implements ApiClient.ApiCallback, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener, AdJoiner.Listener
{
    /**
     * Page size sent as the limit parameter; a page with fewer rows than this marks the end of the
     * list in addAdsToList.
     */
    private static final int LIMIT = 100;

    View permissionLayout;
    ProgressBar progressBar;
    /**
     * Rows received from the server so far, counted before filtering; it is the offset of the next
     * page, and a result that arrives while it is 0 replaces the list.
     */
    int offset = 0;
    /**
     * Set by requestAds and cleared when the list call succeeds or fails.
     */
    boolean loading = false;
    /**
     * Set when a page has fewer than LIMIT rows; requestAds clears it again.
     */
    boolean endReached = false;
    protected AdListAdapter adapter;
    protected String pointName;
    private ListView listView;
    private SwipeRefreshLayout swipeRefresh;
    private Button gotoSettingsButton, adLoadButton;
    private BroadcastReceiver permissionReceiver;
    private BroadcastReceiver adCompleteReceiver;
    /**
     * Every banner built by createAdBanner, so onPause, onResume, setAdsPaused and onDestroy can
     * reach each one.
     */
    private List<AdBannerView> adBanners = new ArrayList<>();

    protected abstract AdListAdapter createAdapter(Context context);

    /**
     * Builds a width by height banner whose images use an ImageCache under the SDK image key,
     * stored as PNG at quality 100 and scale 2/10 = 0.2; the banner is remembered so onDestroy
     * releases it.
     */
    protected AdBannerView createAdBanner(int width, int height)
    {
        AdBannerView adBanner = new AdBannerView(getActivity(), width, height);

        ImageCache.Builder builder = new ImageCache.Builder(getActivity(), "kr.mibemex.offerwall_sdk.images");
        builder.format = Bitmap.CompressFormat.PNG;
        builder.quality = 100;
        builder.setScale(2f / 10f);

        adBanner.init(getActivity().getSupportFragmentManager(), builder);

        adBanners.add(adBanner);

        return adBanner;
    }

    /**
     * Subclass test that filterAds runs after the rewarded and country checks; returning false
     * drops the ad without a log line.
     */
    protected abstract boolean isAdEligible(AdItem adItem);

    /**
     * Returns the ads the user can still earn from, in server order, and the first failing check
     * drops an ad: server rewarded list, local rewarded list, country, subclass eligibility, then
     * a package block. An ad with an empty country passes on every device, while one with country
     * "US" passes only when the device country equals "US". Kept ads whose id matches a stored ad
     * with an installed package are flagged rather than removed.
     */
    private ArrayList<AdItem> filterAds(final ArrayList<AdItem> ads)
    {
        final List<String> remoteRewardedAdsIds = Settings.getInstance().getRemoteRewardedAdIds();
        // A fresh repository is loaded on each call, so records saved by AdJoiner since the
        // previous page are included.
        final AdRepository adRepository = new AdRepository();
        adRepository.load(getContext());
        final List<String> rewardedAdsIds = adRepository.getRewardedAdIds();
        final List<String> installedAdsIds = getInstalledAdIds(adRepository.getAds());
        final List<String> installedPackages = Device.getInstalledPackages(getContext());
        final String country = Settings.getInstance().getCountry(getContext());

        String tag = "AbsAdListFragment";
        ArrayList<AdItem> filteredAds = new ArrayList<>();

        for (int i = 0; i < ads.size(); ++i)
        {
            AdItem adItem = ads.get(i);

            if (remoteRewardedAdsIds.contains(adItem.getId()))
            {
                Logger.log(tag, "[rewarded remote] ----- " + adItem.getId());
                continue;
            }

            if (rewardedAdsIds.contains(adItem.getId()))
            {
                Logger.log(tag, "[rewarded local] ----- " + adItem.getId());
                continue;
            }

            if (!TextUtils.isEmpty(adItem.getCountry()) && !country.equals(adItem.getCountry()))
            {
                Logger.log(tag, "[country filter] ----- " + adItem.getId());
                continue;
            }

            if (!isAdEligible(adItem))
            {
                continue;
            }

            if (!adItem.isBlockedBy(installedPackages))
            {
                if (installedAdsIds.contains(adItem.getId()))
                {
                    adItem.setInstalledAdPackage(true);
                }

                filteredAds.add(adItem);
            }
            else
            {
                Logger.log(tag, "[filtered out by package] ----- " + adItem.getId());
            }
        }

        return filteredAds;
    }

    /**
     * Collects the ad index of each stored ad whose package is installed now, without duplicates:
     * two stored records for one installed ad give one id.
     */
    private List<String> getInstalledAdIds(List<Ad> ads)
    {
        List<String> result = new ArrayList<>();

        for (Ad ad : ads)
        {
            if (Device.isInstalled(getContext(), ad.getPackageName()))
            {
                String id = ad.getAdIndex();
                if (!result.contains(id))
                {
                    result.add(id);
                }
            }
        }

        return result;
    }

    /**
     * Only logs the request code; no result is acted on.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log("AbsAdListFragment", "onActivityResult() requestCode = " + requestCode);

    }

    /**
     * The load button is shown by updateEmptyView when the list is empty and starts a full reload
     * from here.
     */
    @Override
    public void onClick(View view)
    {
        if (view.getId() == R.id.goto_app_setting_button)
        {
            PermissionUtil.openAppSettings(getContext());
        }
        else if (view.getId() == R.id.ad_load_button)
        {
            refreshAds();
        }
    }

    /**
     * Wires the views to this fragment and the subclass adapter, and starts with progress,
     * permission layout and load button hidden; no request is sent here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View layout = inflater.inflate(R.layout.kr_mibemex_offerwall_sdk_fragment_ads, container, false);

        progressBar = layout.findViewById(R.id.progressbar);
        permissionLayout = layout.findViewById(R.id.permission_layout);

        gotoSettingsButton = layout.findViewById(R.id.goto_app_setting_button);
        gotoSettingsButton.setOnClickListener(this);

        adLoadButton = layout.findViewById(R.id.ad_load_button);
        adLoadButton.setOnClickListener(this);

        int textColor = ResourceUtil.getAttrColor(getContext(), "kr.mibemex.offerwall_sdk.style.button_text");
        int backgroundColor = ResourceUtil.getAttrColor(getContext(), "kr.mibemex.offerwall_sdk.style.button_bg");
        styleButton(gotoSettingsButton, textColor, backgroundColor);
        styleButton(adLoadButton, textColor, backgroundColor);

        swipeRefresh = layout.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);

        listView = layout.findViewById(R.id.list_view);
        listView.setOnScrollListener(new ScrollListener(this));
        listView.setOnItemClickListener(this);
        listView.setDividerHeight(getDividerHeight());

        adapter = createAdapter(getContext());
        listView.setAdapter(adapter);

        progressBar.setVisibility(View.GONE);
        permissionLayout.setVisibility(View.GONE);
        adLoadButton.setVisibility(View.GONE);

        return layout;
    }

    protected int getDividerHeight()
    {
        return getResources().getDimensionPixelOffset(R.dimen.kr_mibemex_offerwall_sdk_listview_divider_height);
    }

    /**
     * Recolors only a GradientDrawable background. mutate() gives this button its own drawable
     * state, so other views sharing the resource keep their color. A stroke of width 0 removes the
     * outline, and any other background type keeps its look.
     */
    private void styleButton(Button button, int textColor, int backgroundColor)
    {
        button.setTextColor(textColor);
        Drawable drawable = button.getBackground();

        if (drawable instanceof GradientDrawable)
        {
            GradientDrawable shape = (GradientDrawable) drawable;
            shape = (GradientDrawable) shape.mutate();
            shape.setColor(backgroundColor);
            shape.setStroke(0, backgroundColor);
            ViewUtil.setBackground(button, shape);
        }
    }

    /**
     * The null checks cover a fragment destroyed before onViewCreated registered the receivers.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        for (AdBannerView adBanner : adBanners)
        {
            adBanner.release();
        }

        if (permissionReceiver != null)
        {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(permissionReceiver);
        }
        if (adCompleteReceiver != null)
        {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(adCompleteReceiver);
        }
    }

    /**
     * Rows of view type 0 are ads and type 1 opens the inquiry screen; other types do nothing. Ads
     * that run a package ask for confirmation before reaching the subclass.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        switch (adapter.getItemViewType(position))
        {
        case 0:
            AdItem item = (AdItem) adapter.getItem(position);
            if (item.isRunPackage())
            {
                confirmRunPackage(item);
            }
            else
            {
                handleAdClick(item);
            }
            break;

        case 1:
            openInquiry();
            break;
        }
    }

    protected abstract void handleAdClick(AdItem item);

    /**
     * Shows the server's code and message when the response has a result, else a generic server
     * error. loading is cleared only for the list call, so a failed request of another path leaves
     * paging state alone.
     */
    @Override
    public void onIveApiFail(ApiRequest request, ApiResponse2 response)
    {
        progressBar.setVisibility(View.GONE);
        if ("/sdk/ad/list".equals(request.getPath()))
        {
            loading = false;
        }

        if (response.hasResult())
        {
            Dlg.showMessage(getContext(), response.resultCode, response.message, R.string.kr_mibemex_offerwall_sdk_ok, null);
        }
        else
        {
            Dlg.showMessage(getContext(), R.string.kr_mibemex_offerwall_sdk_alert_server_error, R.string.kr_mibemex_offerwall_sdk_ok);
        }

        updateEmptyView();
    }

    /**
     * The point name is applied before rows are added so the adapter has it when drawing them;
     * loading is cleared only after the adapter holds the page.
     */
    @Override
    public void onIveApiSuccess(ApiRequest request, ApiResponse2 response)
    {
        progressBar.setVisibility(View.GONE);
        if ("/sdk/ad/list".equals(request.getPath()))
        {
            JSONObject json = response.getJson();
            applyPointName(json);
            addAdsToList(json);
            updateEmptyView();
            loading = false;
        }
    }

    /**
     * Reached after the server reports the ad as already completed, so the row is marked joined.
     */
    @Override
    public void onJoinRetry(AdItem adItem)
    {
        if (adapter != null)
        {
            adapter.markJoined(adItem.getId());
        }
    }

    /**
     * A join without reward leaves the row unchanged.
     */
    @Override
    public void onJoinReturned(AdItem adItem, boolean rewarded)
    {
        if (rewarded && adapter != null)
        {
            adapter.markJoined(adItem.getId());
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        for (AdBannerView adBanner : adBanners)
        {
            adBanner.stop();
        }
    }

    /**
     * The swipe spinner stops at once because refreshAds shows the fragment's own progress bar.
     */
    @Override
    public void onRefresh()
    {
        refreshAds();
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        for (AdBannerView adBanner : adBanners)
        {
            adBanner.setRestricted(false);
        }
    }

    /**
     * Without the required permissions nothing loads. If the adapter already has items, only
     * adapter.refresh() runs and no request is sent; otherwise a full reload starts.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        if (PermissionUtil.hasPermissions(getContext(), Permissions.REQUIRED) == false)
        {
            return;
        }
        if (adapter != null && adapter.getCount() != 0)
        {
            adapter.refresh();
        }
        else
        {
            refreshAds();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Both receivers are registered once, with the first view, and stay registered until
        // onDestroy, so broadcasts still arrive while the fragment is stopped.
        if (permissionReceiver == null)
        {
            permissionReceiver = new PermissionReceiver(this);
            adCompleteReceiver = new AdCompleteReceiver(this);

            LocalBroadcastManager.getInstance(getContext()).registerReceiver(permissionReceiver, new IntentFilter("kr.mibemex.action.permission_check"));
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(adCompleteReceiver, new IntentFilter("kr.mibemex.action.ad_complete"));
        }

        // An optional bundle_key_message argument is shown each time the view is created.
        Bundle args = getArguments();
        if (args != null)
        {
            String message = args.getString("bundle_key_message");
            if (!TextUtils.isEmpty(message))
            {
                Dlg.showMessage(getContext(), message, R.string.kr_mibemex_offerwall_sdk_ok);
            }
        }

        checkPermission();
    }

    /**
     * Requests LIMIT rows from offset. On an emulator it shows a message and returns before
     * touching the paging fields, so loading stays false. An age of 0 or less is sent as an empty
     * string, so 0 becomes "" while 27 becomes "27".
     */
    void requestAds(int offset)
    {
        if (EmulatorDetector.isEmulator(getContext()))
        {
            Dlg.showMessage(getContext(), R.string.kr_mibemex_offerwall_sdk_cannot_run_in_emulator, R.string.kr_mibemex_offerwall_sdk_ok);
            return;
        }

        this.loading = true;
        this.offset = offset;
        this.endReached = false;
        Settings settings = Settings.getInstance();
        int age = settings.getAge(getContext());
        String sex = settings.getSex(getContext());

        new ApiCaller(getContext()).call(
            new ApiRequest.RequestBuilder("/sdk/ad/list", ApiRequest.ApiMethod.GET)
                .addParam("appcode", Settings.getInstance().getAppCode(getContext()))
                .addParam("offset", String.valueOf(offset))
                .addParam("limit", String.valueOf(LIMIT))
                .addParam("age", age > 0 ? String.valueOf(age) : "")
                .addParam("sex", sex).build(),
            this);
    }

    /**
     * Passes the package name in the bundle_key_package_name extra.
     */
    void startJoinService(String packageName)
    {
        Intent joinService = new Intent(getContext(), AdJoinService.class);
        joinService.putExtra("bundle_key_package_name", packageName);
        getContext().startService(joinService);
    }

    void setAdsPaused(boolean paused)
    {
        for (AdBannerView adBanner : adBanners)
        {
            adBanner.setPaused(paused);
        }
    }

    /**
     * Returns null when the package is not installed or has no launcher activity.
     */
    Intent getLaunchIntent(String packageName)
    {
        return getContext().getPackageManager().getLaunchIntentForPackage(packageName);
    }

    /**
     * Returns null when join_texts or join_text_default is missing or of the wrong type, and
     * parseAds then gives every item a null JoinTexts.
     */
    private JoinTexts parseJoinTexts(JSONObject json)
    {
        try
        {
            JSONObject jsonJoinTexts = json.getJSONObject("join_texts");
            String defaultText = json.getString("join_text_default");
            return new JoinTexts(jsonJoinTexts, defaultText);
        }
        catch (JSONException e)
        {
            Logger.log("AbsAdListFragment", e.getMessage());
        }

        return null;
    }

    /**
     * Every item shares one JoinTexts. A JSON error ends the loop but keeps the rows parsed so
     * far, so a bad third row returns the first two, and a missing list_data returns an empty
     * list.
     */
    private ArrayList<AdItem> parseAds(JSONObject body)
    {
        JoinTexts joinTexts = parseJoinTexts(body);
        ArrayList<AdItem> ads = new ArrayList<>();

        try
        {
            JSONArray jsonArray = body.getJSONArray("list_data");
            for (int i = 0; i < jsonArray.length(); ++i)
            {
                JSONObject rowData = jsonArray.getJSONObject(i);
                AdItem adItem = new AdItem(rowData);
                adItem.setJoinTexts(joinTexts);
                ads.add(adItem);
            }
        }
        catch (JSONException e)
        {
            Logger.log("AbsAdListFragment", e.getMessage());
        }

        return ads;
    }

    private void startLoadThread()
    {
        new Thread(new LoadRunnable(this)).start();
    }

    /**
     * offset grows by the raw row count, which keeps it in step with server paging. From offset 0,
     * a page of 100 rows with 30 filtered out gives the adapter 70 items but sets offset to 100. A
     * next page of 40 rows makes offset 140 and sets endReached.
     */
    private void addAdsToList(JSONObject body)
    {
        ArrayList<AdItem> ads = parseAds(body);

        // Read before offset is advanced, because after that it is no longer 0.
        final boolean needSetItems = offset == 0;
        offset += ads.size();
        if (ads.size() < LIMIT)
        {
            this.endReached = true;
        }

        ArrayList<AdItem> filteredAds = filterAds(ads);

        if (needSetItems)
        {
            adapter.setItems(filteredAds);
        }
        else
        {
            adapter.addItems(filteredAds);
        }
    }

    /**
     * Returns early when every required permission is granted; otherwise it hides both views and
     * opens PermissionActivity.
     */
    public void checkPermission()
    {
        if (PermissionUtil.hasPermissions(getContext(), Permissions.REQUIRED))
        {
            return;
        }
        progressBar.setVisibility(View.GONE);
        permissionLayout.setVisibility(View.GONE);

        Intent permissionIntent = new Intent(getActivity(), PermissionActivity.class);
        startActivity(permissionIntent);
    }

    /**
     * The progress bar shown here is hidden again by onIveApiSuccess or onIveApiFail.
     */
    final void refreshAds()
    {
        progressBar.setVisibility(View.VISIBLE);
        permissionLayout.setVisibility(View.GONE);
        adLoadButton.setVisibility(View.GONE);

        DialogFactory dialogFactory = new DialogFactory();
        dialogFactory.show(getContext(), new CheckCallback(this));

        startLoadThread();
    }

    private void confirmRunPackage(final AdItem item)
    {
        Dlg.showConfirm(getContext(), R.string.kr_mibemex_offerwall_sdk_alert_run_package, new RunPackageCallback(this, item));
    }

    /**
     * A missing or empty point_name falls back to the default point name string, and the adapter
     * gets the result.
     */
    private void applyPointName(JSONObject json)
    {
        pointName = "";
        try
        {
            pointName = json.getString("point_name");
        }
        catch (JSONException e)
        {
            Logger.log("AbsAdListFragment", e.getMessage());
        }
        if (TextUtils.isEmpty(pointName))
        {
            pointName = getString(R.string.kr_mibemex_offerwall_sdk_default_point_name);
        }

        adapter.setPointName(pointName);
    }

    private void openInquiry()
    {
        Intent inquiry = new Intent(getContext(), InquiryActivity.class);
        startActivity(inquiry);
    }

    /**
     * An empty list hides the swipe layout and shows the load button so the user can retry.
     */
    private void updateEmptyView()
    {
        if (listView.getCount() == 0)
        {
            swipeRefresh.setVisibility(View.GONE);
            adLoadButton.setVisibility(View.VISIBLE);
        }
        else
        {
            swipeRefresh.setVisibility(View.VISIBLE);
            adLoadButton.setVisibility(View.GONE);
        }
    }
}
