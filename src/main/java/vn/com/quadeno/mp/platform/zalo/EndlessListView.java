/*
 * A ListView that listens to its own scrolling and, when the last row comes into view, shows a
 * footer and asks its listener for more rows. The caller returns rows through addNewData, which
 * appends them to the adapter, drops the footer and clears isLoading. While isLoading is true no
 * further request is sent, and once isDone is set, none is sent at all. setLoadingView supplies
 * the footer and setListener the callback; both must be set before a scroll reaches the end.
 */
package vn.com.quadeno.mp.platform.zalo;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.List;

import vn.com.quadeno.mp.platform.zalo.adaptor.FriendListArrayAdapter;

public class EndlessListView extends ListView implements AbsListView.OnScrollListener
{

	public static interface EndlessListener
	{
		void loadData(int extraListSize);
	}

	private EndlessListener listener;
	private View footer;
	/**
	 * Held with its own type so addNewData can add friend items to it.
	 */
	private FriendListArrayAdapter adapter;
	public boolean isLoading;
	public boolean isDone = false;

	public EndlessListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		// Each constructor registers the view as its own scroll listener; setting another listener
		// would stop further loads.
		this.setOnScrollListener(this);
	}

	public EndlessListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.setOnScrollListener(this);
	}

	public EndlessListView(Context context)
	{
		super(context);
		this.setOnScrollListener(this);
	}

	public void setListener(EndlessListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		if (this.getAdapter() == null || this.getAdapter().getCount() == 0 || isDone)
			return; // nothing to load or load more finished
		// Fires once the last row is visible, e.g. 10 + 5 against 15 items. The argument is how
		// far lastItem passes the count, here 0.
		int lastItem = firstVisibleItem + visibleItemCount;
		if (lastItem >= totalItemCount && !isLoading) // It is time to add new data.
		{
			Log.i("Zalo", "onScroll loadData");
			Log.i("Zalo", "lastItem: " + lastItem);
			Log.i("Zalo", "totalItemCount: " + totalItemCount);
			// The footer is shown only while a request is pending.
			addFooterView(footer);
			isLoading = true;
			listener.loadData(lastItem - totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}

	public void setLoadingView(int resId)
	{
		LayoutInflater inflater = (LayoutInflater) super.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		footer = inflater.inflate(resId, null);
		// Adding the footer before setAdapter lets the list wrap the adapter for footers, which
		// older platform versions require; setAdapter then removes it so it appears only during
		// loads.
		this.addFooterView(footer);
	}

	public void setAdapter(FriendListArrayAdapter adapter)
	{
		super.setAdapter(adapter);
		this.adapter = adapter;
		this.removeFooterView(footer); // Remove footer after setting the
										// adapter
	}

	public void hideLoading()
	{
		this.removeFooterView(footer);
	}

	public void addNewData(List<ZFriend> data)
	{
		this.removeFooterView(footer);
		for (ZFriend f : data)
		{
			adapter.add(f);
		}
		// One refresh after all rows are added, rather than one per row.
		adapter.notifyDataSetChanged();
		// Clearing the flag lets the next scroll to the end send another request.
		isLoading = false;
	}

	public void resetLoading()
	{
		// Unlike hideLoading, this leaves the footer attached; call both to drop the footer and
		// allow a new request.
		isLoading = false;
	}

	public EndlessListener getListener()
	{
		return listener;
	}

}
