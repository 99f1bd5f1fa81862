/*
 * Feeds the ad list view from an in-memory list of AdItem, a set of ads marked joined, and the
 * point name. Each setter notifies the view, which then calls getCount, getItemViewType and
 * getView again.
 */
package kr.mibemex.offerwall_sdk.screens.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kr.mibemex.offerwall_sdk.R;
import kr.mibemex.offerwall_sdk.model.AdItem;

/**
 * The ads (view type 0) and, after them, the row that opens the inquiry screen (type 1). No row
 * shows while there is no ad.
 */
public class AdListAdapter extends BaseAdapter
{
    private final LayoutInflater inflater;
    private final List<AdItem> items = new ArrayList<>();
    /**
     * Holds the ad ids reported joined. setItems does not clear it, so a reloaded page still shows
     * those ads as joined.
     */
    private final Set<String> joined = new HashSet<>();
    private String pointName = "";

    public AdListAdapter(Context context)
    {
        this.inflater = LayoutInflater.from(context);
    }

    public void setItems(List<AdItem> ads)
    {
        items.clear();
        addItems(ads);
    }

    public void addItems(List<AdItem> ads)
    {
        items.addAll(ads);
        notifyDataSetChanged();
    }

    public void setPointName(String pointName)
    {
        this.pointName = pointName;
        notifyDataSetChanged();
    }

    public void markJoined(String adId)
    {
        joined.add(adId);
        notifyDataSetChanged();
    }

    public void refresh()
    {
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        // Three ads give a count of 4: positions 0 to 2 are ads, and 3 is the inquiry row.
        return items.isEmpty() ? 0 : items.size() + 1;
    }

    @Override
    public Object getItem(int position)
    {
        // The inquiry row has no item, so this returns null for it.
        return position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getViewTypeCount()
    {
        // Two types make the list recycle ad rows and the inquiry row separately, so a view passed
        // back to getView always came from the same layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position)
    {
        return position < items.size() ? 0 : 1;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        if (getItemViewType(position) == 1)
        {
            // The inquiry row has no data to bind, so a recycled view is returned as it is.
            return view != null ? view : inflater.inflate(R.layout.kr_mibemex_offerwall_sdk_item_inquiry, parent, false);
        }
        if (view == null)
        {
            view = inflater.inflate(R.layout.kr_mibemex_offerwall_sdk_item_ad, parent, false);
        }
        // Each ad row binds its title, points and join label; for 500 points and the point name
        // "P", the points read "500 P".
        AdItem item = items.get(position);
        ((TextView) view.findViewById(R.id.kr_mibemex_offerwall_sdk_ad_title)).setText(item.getTitle());
        ((TextView) view.findViewById(R.id.kr_mibemex_offerwall_sdk_ad_points)).setText(item.getPoints() + " " + pointName);
        TextView join = view.findViewById(R.id.kr_mibemex_offerwall_sdk_ad_join);
        // A joined mark takes priority over run, and run over the ad type's join text.
        if (joined.contains(item.getId()))
        {
            join.setText(R.string.kr_mibemex_offerwall_sdk_joined);
        }
        else if (item.isRunPackage())
        {
            join.setText(R.string.kr_mibemex_offerwall_sdk_run);
        }
        else
        {
            join.setText(item.getJoinText());
        }
        return view;
    }
}
