/*
 * Keeps a spinner showing its prompt instead of its first entry until the user picks one. A picked
 * flag, reset by each new adapter, hides the inner selection from getSelectedItemPosition and
 * swallows the select events the framework sends on its own. While nothing is picked, onLayout
 * writes the prompt over the selected view.
 */
package kr.mibemex.offerwall_sdk.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * A spinner with no selection (position -1, its prompt shown) until the user picks an entry; only
 * then is its listener told.
 */
public class HintSpinner extends AppCompatSpinner
{
    /**
     * False from construction and after each setAdapter; the first setSelection sets it, and
     * nothing else clears it.
     */
    private boolean picked;

    public HintSpinner(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter)
    {
        // A new adapter starts over with no pick, so the prompt shows again.
        picked = false;
        super.setAdapter(adapter);
    }

    @Override
    public void setSelection(int position)
    {
        // A first pick of the entry the spinner already holds inside changes nothing there, so
        // the entry is shown again and the listener told here.
        boolean unchanged = !picked && position == super.getSelectedItemPosition();
        picked = true;
        super.setSelection(position);
        if (unchanged && getOnItemSelectedListener() != null)
        {
            // Rebinds the shown view in place, so the entry's text replaces the prompt written in
            // onLayout.
            getAdapter().getView(position, getSelectedView(), this);
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getItemIdAtPosition(position));
        }
    }

    @Override
    public int getSelectedItemPosition()
    {
        // The inner spinner holds an entry as soon as the adapter has items, and reporting it
        // before a pick would read as a choice the user never made.
        return picked ? super.getSelectedItemPosition() : INVALID_POSITION;
    }

    @Override
    public void setOnItemSelectedListener(final OnItemSelectedListener listener)
    {
        super.setOnItemSelectedListener(new OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, android.view.View view, int position, long id)
            {
                // Drops the selection event the framework sends after an adapter is set, since no
                // pick has happened yet.
                if (picked)
                {
                    listener.onItemSelected(parent, view, position, id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
                listener.onNothingSelected(parent);
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        if (!picked && getChildCount() > 0 && getChildAt(0) instanceof TextView)
        {
            ((TextView) getChildAt(0)).setText(getPrompt());
        }
    }
}
