/*
 * Drives MainActivity under Robolectric and checks what its screen shows: the network-type label,
 * the four suite tabs and their titles, the rows each pager page lists before any run, the pages
 * of a recreated activity, and the first press of Back. start() launches the activity from the
 * package's launcher intent, and page() takes a suite fragment from the ViewPager's adapter so
 * that rows() can read its list. Each UI test idles the main looper after setup or a click, so
 * work posted to it has run before views are read. The network test instead calls
 * Helpers.GetCurrentNetworkType against a shadowed ConnectivityManager.
 */
package com.solterio.speedboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Launches the activity the way the launcher would and first asserts that the launch intent
	 * names MainActivity, so a manifest that marks another activity as launcher fails here instead
	 * of testing the wrong screen.
	 */
	private static MainActivity start() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		// setup() runs create, start and resume; idling the main looper afterwards runs what those
		// callbacks posted before the caller reads any view.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Package-private so that SpeedTestTest can reuse it; callers go on to read the returned
	 * fragment's view, so they rely on getItem handing back the page the pager already shows.
	 */
	static MainActivity.SpeedTestSuiteFragment page(MainActivity activity, int position) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		return (MainActivity.SpeedTestSuiteFragment) ((MainActivity.SectionsPagerAdapter) pager.getAdapter()).getItem(position);
	}

	/** The rows that a page shows, each as "name|status". */
	private static String rows(MainActivity.SpeedTestSuiteFragment page) {
		// Only child views that the ListView has laid out are read, so a row that was not laid out
		// is missing from the string.
		ListView list = (ListView) page.getView().findViewById(R.id.listViewSites);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Each row adds "name|status" and a newline, so a three-site page gives three
			// newline-ended lines.
			rows.append(((TextView) row.findViewById(R.id.textSiteName)).getText()).append('|')
					.append(((TextView) row.findViewById(R.id.textStatus)).getText()).append('\n');
		}
		return rows.toString();
	}

	@Test
	public void startShowsNetworkTypeSuitesAndPendingSites() {
		MainActivity activity = start();

		// With the network left as Robolectric sets it by default, the label must read 2G.
		assertEquals("2G", ((TextView) activity.findViewById(R.id.txtNetworkType)).getText().toString());
		// PagerSlidingTabStrip keeps its tab views in its first child, so that container's
		// children are the tabs in pager order.
		ViewGroup tabs = (ViewGroup) ((PagerSlidingTabStrip) activity.findViewById(R.id.tabs)).getChildAt(0);
		String[] titles = {"社交达人", "网购达人", "阅读达人", "影音达人"};
		assertEquals(titles.length, tabs.getChildCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
		}
		MainActivity.SpeedTestSuiteFragment first = page(activity, 0);
		assertEquals("新浪微博|还没有执行测试\n人人网|还没有执行测试\nQQ|还没有执行测试\n", rows(first));
		ListView list = (ListView) first.getView().findViewById(R.id.listViewSites);
		// The icon is compared by the resource it was created from, since drawable objects cannot
		// be compared by content.
		assertEquals(R.drawable.unknown, shadowOf(((ImageView) list.getChildAt(0)
				.findViewById(R.id.imageViewStatus)).getDrawable()).getCreatedFromResId());
		// The result section stays hidden until a run has finished.
		assertEquals(View.GONE, first.getView().findViewById(R.id.sectionResult).getVisibility());
	}

	@Test
	public void recreatedPagesKeepTheirSites() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

		// recreate() destroys and rebuilds the activity as on a configuration change;
		// instantiateItem then returns the page the pager restored, whose rows must still list the
		// same sites.
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();

		ViewPager pager = (ViewPager) controller.get().findViewById(R.id.pager);
		MainActivity.SpeedTestSuiteFragment first = (MainActivity.SpeedTestSuiteFragment) pager.getAdapter().instantiateItem(pager, 0);
		assertEquals("新浪微博|还没有执行测试\n人人网|还没有执行测试\nQQ|还没有执行测试\n", rows(first));
	}

	@Test
	public void tappingATabShowsThatSuitesSites() {
		MainActivity activity = start();
		ViewGroup tabs = (ViewGroup) ((PagerSlidingTabStrip) activity.findViewById(R.id.tabs)).getChildAt(0);

		// Clicking the third tab view must move the pager to position 2, whose page lists its own
		// three sites.
		tabs.getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertEquals(2, pager.getCurrentItem());
		assertEquals("百度贴吧|还没有执行测试\n起点|还没有执行测试\n知乎|还没有执行测试\n", rows(page(activity, 2)));
	}

	@Test
	public void networkTypeFollowsTheActiveNetwork() {
		Context context = RuntimeEnvironment.getApplication();
		// Each case holds the connection type, the mobile subtype (0 where it is not used) and the
		// expected label: LTE gives 4G, UMTS 3G, and EDGE, GPRS and CDMA all give 2G.
		Object[][] cases = {
				{ConnectivityManager.TYPE_WIFI, 0, "WiFi"},
				{ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, "4G"},
				{ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, "2G"},
				{ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_GPRS, "2G"},
				{ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_CDMA, "2G"},
				{ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, "3G"},
				{ConnectivityManager.TYPE_ETHERNET, 0, "其他网络"},
				{null, 0, "无"},
		};
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (Object[] c : cases) {
			// A null type clears the active network instead of building a NetworkInfo, which
			// covers the no-connection label.
			shadowOf(connectivity).setActiveNetworkInfo(c[0] == null ? null : ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.CONNECTED, (Integer) c[0], (Integer) c[1], true, NetworkInfo.State.CONNECTED));
			assertEquals(c[2], Helpers.GetCurrentNetworkType(context));
		}
	}

	@Test
	public void firstBackShowsToastAndStays() {
		MainActivity activity = start();

		// The first Back press must only show the toast and leave the activity running.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}
}
