/*
 * Runs real speed tests from the suite pages against a local SitesAndRatingServer, set as the
 * JVM's HTTP proxy, so the site requests and the rating request reach loopback. setUp starts that
 * server, points http.proxyHost and http.proxyPort at it and starts MainActivity; tearDown closes
 * the server and clears both properties so the next test starts from nothing. run() clicks a
 * page's redo button and polls the main looper until the button is enabled again, which the tests
 * take as the end of a run. Other tests point the proxy at a closed port, a silent socket or an
 * HttpServer to reach failure paths, or call the suite, item, drawPkResult and adapter directly.
 */
package com.solterio.speedboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.SitesAndRatingServer;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestTest {
	private SitesAndRatingServer standIn;
	private MainActivity activity;

	@Before
	public void setUp() throws IOException {
		// Port 0 takes a free port; 4 << 20 is 4,194,304 bytes, the body that every site answers.
		standIn = new SitesAndRatingServer(0, 4 << 20);
		// Set before the activity is built, so any request it makes goes through this server.
		proxyTo(standIn.getPort());
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() throws IOException {
		standIn.close();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private static void proxyTo(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(port));
	}

	/**
	 * Binds a free port and closes it at once, so the returned port normally has no listener and
	 * connections to it are refused.
	 */
	private static int closedPort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private MainActivity.SpeedTestSuiteFragment page(int position) {
		return MainActivityTest.page(activity, position);
	}

	/** Taps btnRedo and lets the main looper run until the run has drawn its result. */
	private static TestResult run(MainActivity.SpeedTestSuiteFragment page) throws InterruptedException {
		// Right after the click the button must be disabled and the result section hidden; once
		// awaitEnabled returns the section must be visible, and LatestResult holds what this run
		// produced.
		View redo = page.getView().findViewById(R.id.btnRedo);
		redo.performClick();
		assertFalse(redo.isEnabled());
		assertEquals(View.GONE, page.getView().findViewById(R.id.sectionResult).getVisibility());
		awaitEnabled(redo);
		assertEquals(View.VISIBLE, page.getView().findViewById(R.id.sectionResult).getVisibility());
		return page.TestSuite.LatestResult;
	}

	private static void awaitEnabled(View redo) throws InterruptedException {
		// Polls up to 3000 times with 10 ms sleeps, about 30 seconds, idling the main looper each
		// time so that results posted from the background work get drawn.
		for (int i = 0; i < 3000 && !redo.isEnabled(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(redo.isEnabled());
	}

	private static int icon(View view, int id) {
		return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Counts how many of the five star images show the champion drawable, from 0 to 5.
	 */
	private static int litStars(View root) {
		int lit = 0;
		for (int id : new int[] {R.id.imageViewCp1, R.id.imageViewCp2, R.id.imageViewCp3, R.id.imageViewCp4, R.id.imageViewCp5}) {
			lit += icon(root, id) == R.drawable.champion ? 1 : 0;
		}
		return lit;
	}

	/**
	 * Status texts are matched by prefix because they go on with the measured value; the icons
	 * array also fixes how many rows there must be.
	 */
	private static void assertRows(MainActivity.SpeedTestSuiteFragment page, String statusPrefix, int... icons) {
		ListView list = (ListView) page.getView().findViewById(R.id.listViewSites);
		assertEquals(icons.length, list.getChildCount());
		for (int i = 0; i < icons.length; i++) {
			assertTrue(text(list.getChildAt(i), R.id.textStatus).startsWith(statusPrefix));
			assertEquals(icons[i], icon(list.getChildAt(i), R.id.imageViewStatus));
		}
	}

	@Test
	public void speedTestRatesTheAverageAndLightsStars() throws Exception {
		MainActivity.SpeedTestSuiteFragment page = page(0);

		// On a fresh server no speed is recorded yet for this suite, so the rating is 0 and no
		// star lights, while 4 MiB loopback downloads put every site in the fastest icon band.
		TestResult first = run(page);

		assertRows(page, "测速完成，", R.drawable.maxspeed, R.drawable.maxspeed, R.drawable.maxspeed);
		assertEquals(0, first.Rate);
		assertEquals("本次测速结果为" + Helpers.FormatSpeed(first.Speed) + "（4G/WIFI级别），击败了0%的达人。",
				text(page.getView(), R.id.textViewSpeed));
		assertEquals(0, litStars(page.getView()));

		// The second run is rated against the one recorded speed: beating it gives 1 * 100 / 1 =
		// 100, otherwise 0, and loopback timing decides which; 100 must light all five stars.
		TestResult second = run(page);

		assertEquals(second.Speed > first.Speed ? 100 : 0, second.Rate);
		assertEquals(second.Rate == 100 ? 5 : 0, litStars(page.getView()));
	}

	@Test
	public void unreachableSitesShowErrorAndNoStars() throws Exception {
		// With the proxy on a closed port every site request fails, so each row shows the error
		// icon and failure status, and the rate is 0.
		proxyTo(closedPort());
		MainActivity.SpeedTestSuiteFragment page = page(0);

		TestResult result = run(page);

		assertRows(page, "连不上", R.drawable.error, R.drawable.error, R.drawable.error);
		assertEquals(0, result.Rate);
		assertEquals(0, litStars(page.getView()));
	}

	@Test
	public void leavingThePageWhileItsTestRunsKeepsTheAppRunning() throws Exception {
		MainActivity.SpeedTestSuiteFragment page = page(0);
		View redo = page.getView().findViewById(R.id.btnRedo);
		// This socket accepts but never answers, so the first site request hangs while the pager
		// jumps to the last page and the fragment is detached; closing the accepted socket then
		// ends the request, and the run must still finish, enable the button again and record
		// speed 0.
		try (ServerSocket stalled = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			proxyTo(stalled.getLocalPort());
			redo.performClick();
			Socket firstSite = stalled.accept();
			((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(3, false);
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(page.getActivity());
			firstSite.close();
		}

		awaitEnabled(redo);
		assertEquals(0, page.TestSuite.LatestResult.Speed, 0);
	}

	@Test
	public void listenerSeesTestingThenCompleted() throws Exception {
		// Runs one item outside any page to see its listener calls: exactly two, the testing
		// status with its text, then the completed status.
		TestWorkItem item = new TestWorkItem();
		item.Url = "http://site.example/";
		final List<String> seen = new ArrayList<String>();
		item.setOnStatusChangedListener(new OnStatusChangedListener() {
			@Override
			public void OnChanged(TestWorkItem site) {
				seen.add(site.getStatus() + " " + site.Status);
			}
		});

		item.Execute();

		assertEquals(2, seen.size());
		assertEquals(TestWorkItem.STATUS_TESTING + " 测速中，请稍候", seen.get(0));
		assertTrue(seen.get(1).startsWith(TestWorkItem.STATUS_COMPLETED + " 测速完成，"));
	}

	@Test
	public void shareSendsSpeedAndRate() throws Exception {
		MainActivity.SpeedTestSuiteFragment page = page(1);
		TestResult result = run(page);

		page.getView().findViewById(R.id.btnShare).performClick();

		Intent shared = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, shared.getAction());
		assertEquals("text/plain", shared.getType());
		String text = shared.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.contains("网速为" + Helpers.FormatSpeed(result.Speed) + "，"));
		assertTrue(text.contains("超过了" + result.Rate + "％"));
	}

	@Test
	public void averageCountsAFailedSite() throws Exception {
		TestWorkSuite suite = new TestWorkSuite();
		suite.Key = "rules";
		for (String url : new String[] {"http://site.example/a", "http://site.example/b", "http://127.0.0.1:" + closedPort() + "/"}) {
			TestWorkItem item = new TestWorkItem();
			item.Url = url;
			suite.Sites.add(item);
		}

		TestResult result = suite.Execute();

		assertEquals(-1, suite.Sites.get(2).Speed, 0);
		assertTrue(suite.Sites.get(0).Speed > 0 && suite.Sites.get(1).Speed > 0);
		// The failed site adds nothing to the sum but still counts in the divisor: speeds of 900
		// and 600 give (900 + 600) / 3 = 500.
		assertEquals((suite.Sites.get(0).Speed + suite.Sites.get(1).Speed) / 3, result.Speed, 1e-9);
		assertEquals(0, result.Rate);
	}

	@Test
	public void aRatingReplyThatIsNoNumberRatesZero() throws Exception {
		// Answers every request with the four bytes "busy"; the site download still gives a
		// positive speed, but the rating reply is not a number and must come out as rate 0.
		HttpServer busy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		busy.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				exchange.sendResponseHeaders(200, 4);
				exchange.getResponseBody().write("busy".getBytes("US-ASCII"));
				exchange.close();
			}
		});
		busy.start();
		proxyTo(busy.getAddress().getPort());
		TestWorkSuite suite = new TestWorkSuite();
		suite.Key = "rules";
		TestWorkItem item = new TestWorkItem();
		item.Url = "http://site.example/";
		suite.Sites.add(item);
		try {
			TestResult result = suite.Execute();

			assertTrue(result.Speed > 0);
			assertEquals(0, result.Rate);
		} finally {
			busy.stop(0);
		}
	}

	@Test
	public void formatSpeedSwitchesToMbpsAbove1024KBps() {
		// Speeds are in KB/s and are printed in bits: 1024 * 8 = 8192.0 Kbps, while 1024.01
		// crosses to Mbps as 1024.01 / 1024 * 8, printed 8.0.
		assertEquals("8192.0 Kbps", Helpers.FormatSpeed(1024));
		assertEquals("8.0 Mbps", Helpers.FormatSpeed(1024.01));
	}

	@Test
	public void resultBandsAndStarsAtTheirEdges() {
		MainActivity.SpeedTestSuiteFragment page = page(0);
		// Each case holds speed, rate, band text and lit stars, with pairs such as 1025 and 1024
		// on either side of a band edge; rate 81 lights 5 stars, 80 lights 4, 21 lights 2, 20
		// lights 1 and 0 lights none.
		Object[][] cases = {
				{1025.0, 81, "（4G/WIFI级别）", 5},
				{1024.0, 80, "（3G/4G级别）", 4},
				{128.0, 21, "（3G级别）", 2},
				{10.0, 20, "（2G级别）", 1},
				{1.0, 0, "（呃……）", 0},
		};
		for (Object[] c : cases) {
			TestResult result = new TestResult();
			result.Speed = (Double) c[0];
			result.Rate = (Integer) c[1];
			page.drawPkResult(result);
			assertEquals("本次测速结果为" + Helpers.FormatSpeed(result.Speed) + c[2] + "，击败了" + c[1] + "%的达人。",
					text(page.getView(), R.id.textViewSpeed));
			assertEquals(c[3], litStars(page.getView()));
		}
	}

	@Test
	public void siteIconFollowsSpeedBands() throws Exception {
		TestWorkItem site = new TestWorkItem();
		site.Url = "http://127.0.0.1:" + closedPort() + "/";
		site.Execute();
		List<TestWorkItem> sites = new ArrayList<TestWorkItem>();
		sites.add(site);
		TargetSiteAdapter adapter = new TargetSiteAdapter(activity, sites);
		View first = adapter.getView(0, null, null);
		// 200.01 shows maxspeed but 200.0 shows veryfast, so the top band starts strictly above
		// 200; 0.01 already shows the error icon.
		Object[][] cases = {
				{200.01, R.drawable.maxspeed},
				{200.0, R.drawable.veryfast},
				{50.0, R.drawable.fast},
				{10.0, R.drawable.slow},
				{5.0, R.drawable.veryslow},
				{1.0, R.drawable.minspeed},
				{0.01, R.drawable.error},
		};
		for (Object[] c : cases) {
			site.Speed = (Double) c[0];
			View row = adapter.getView(0, null, null);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(c[1], icon(row, R.id.imageViewStatus));
		}

		// The row built before the cases is read again after a second run through the proxy and
		// must still show the failure status.
		site.Url = "http://site.example/";
		site.Execute();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("连不上", text(first, R.id.textStatus));
	}
}
