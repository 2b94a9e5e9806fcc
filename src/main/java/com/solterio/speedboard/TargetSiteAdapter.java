/*
 * Feeds a list of TestWorkItem sites to a ListView, with one row per site that shows its name, its
 * status text and a status icon. getView inflates a row, fills it through refreshSiteInfo and
 * registers a listener on the site, so later status changes redraw that same row. refreshSiteInfo
 * does its work through runOnUiThread, so a listener can be notified from a worker thread.
 */
package com.solterio.speedboard;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class TargetSiteAdapter extends BaseAdapter {
	private Activity m_Activity;
	private List<TestWorkItem> m_Sites;
	
	/**
	 * These thresholds use the same units as site.Speed. They are checked from the top down with a
	 * strict greater-than.
	 */
	public final static double THRESHOLD_MAXSPEED = 200;
	public final static double THRESHOLD_VERYFAST = 50;
	public final static double THRESHOLD_FAST = 10;
	public final static double THRESHOLD_SLOW = 5;
	public final static double THRESHOLD_VERYSLOW = 1;
	public final static double THRESHOLD_MINSPEED = 0.01;
	
	public TargetSiteAdapter(Activity context, List<TestWorkItem> sites){
		m_Activity = context;
		m_Sites = sites;
	}

	@Override
	public int getCount() {
		return m_Sites.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a position outside the list.
		return position>-1 && position<m_Sites.size()? m_Sites.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Stays null when the position is out of range or the site is null.
		View currentView = null;
		
		if(position>-1 && position<m_Sites.size()){
			final TestWorkItem currentSite = m_Sites.get(position);
			if(currentSite!=null){
				// convertView is ignored, so every call inflates a fresh row with no parent.
				currentView = LayoutInflater.from(m_Activity).inflate(R.layout.item_target_site, null);
				final View workingView = currentView;
				
				refreshSiteInfo(currentSite, currentView);
				
				// The listener captures this row's view, so each notification redraws that row
				// with the site's current data.
				currentSite.setOnStatusChangedListener(new OnStatusChangedListener() {
					@Override
					public void OnChanged(TestWorkItem site) {						
						refreshSiteInfo(site, workingView);							
					}
				});
			}
		}
		
		return currentView;
	}
	
	private void refreshSiteInfo(final TestWorkItem site, final View listItem){
		// runOnUiThread runs the block at once on the UI thread and posts it from any other
		// thread, so callers on any thread may use this method.
		m_Activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {					
				TextView textSiteName = (TextView) listItem.findViewById(R.id.textSiteName);
				TextView textSiteStatus = (TextView) listItem.findViewById(R.id.textStatus);
				ImageView imageViewStatus = (ImageView) listItem.findViewById(R.id.imageViewStatus);
				
				textSiteName.setText(site.SiteName);
				textSiteStatus.setText(site.Status);
				
				// Pending and testing sites get fixed icons, and completed sites get an icon
				// chosen by speed. Any other status leaves the icon unchanged.
				switch (site.getStatus()){
				case TestWorkItem.STATUS_PENDING:
					imageViewStatus.setImageDrawable(m_Activity.getResources().getDrawable(R.drawable.unknown));
					break;
				case TestWorkItem.STATUS_TESTING:
					imageViewStatus.setImageDrawable(m_Activity.getResources().getDrawable(R.drawable.testing));
					break;
				case TestWorkItem.STATUS_COMPLETED: // icon by measured speed
					// For example, a Speed of 30 is not above 200 or 50 but is above 10, so it
					// gets the fast icon. A Speed of exactly 0.01 fails the minspeed test and gets
					// the error icon. A NaN speed matches no branch and leaves the icon as it was.
					if(site.Speed>THRESHOLD_MAXSPEED){
						imageViewStatus.setImageDrawable(m_Activity.getResources().getDrawable(R.drawable.maxspeed));
					}else if(site.Speed>THRESHOLD_VERYFAST){
						imageViewStatus.setImageDrawable(m_Activity.getResources().getDrawable(R.drawable.veryfast));
					}else if(site.Speed>THRESHOLD_FAST){
						imageViewStatus.setImageDrawable(m_Activity.getResources().getDrawable(R.drawable.fast));
					}else if(site.Speed>THRESHOLD_SLOW){
						imageViewStatus.setImageDrawable(m_Activity.getResources().getDrawable(R.drawable.slow));
					}else if(site.Speed>THRESHOLD_VERYSLOW){
						imageViewStatus.setImageDrawable(m_Activity.getResources().getDrawable(R.drawable.veryslow));
					}else if(site.Speed>THRESHOLD_MINSPEED){
						imageViewStatus.setImageDrawable(m_Activity.getResources().getDrawable(R.drawable.minspeed));
					}else if(site.Speed<=THRESHOLD_MINSPEED){
						imageViewStatus.setImageDrawable(m_Activity.getResources().getDrawable(R.drawable.error));
					}
					break;
				default:
					break;
				}
			}
		});
	}
}
