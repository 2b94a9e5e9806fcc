/*
 * Groups speed-test items under a Key and runs them as one suite. Execute calls each item's
 * Execute in list order on the calling thread, averages the speeds, asks the rating service for a
 * rate from that average, and stores the result in LatestResult. Four static factories each build
 * a fixed three-site suite, and CreateSuite picks one by Key.
 */
package com.solterio.speedboard;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TestWorkSuite {
	public String Title;
	public String Key;
	public String Description;
	
	/**
	 * Items run in this order, and Execute averages over the list's size.
	 */
	public List<TestWorkItem> Sites = new ArrayList<TestWorkItem>();
	/**
	 * Null until Execute first completes, then the most recent result.
	 */
	public TestResult LatestResult = null;
	
	public TestResult Execute() {
		TestResult result = new TestResult();
		double speed = 0.0;
		int count = 0;		
		// Failed items return -1 and add nothing to the sum but still count, e.g. speeds 100, -1
		// and 50 give 150 / 3 = 50.
		for (TestWorkItem item : Sites) {
			double s = item.Execute();
			if (s > 0) {
				speed += s;
			}						
			count += 1;
		}
		
		result.Speed = speed / count;
		
		// The rating service is queried only when at least one item returned a positive speed;
		// otherwise Rate stays 0.
		if (result.Speed > 0) {
			result.Rate = queryRate(result.Speed);
		} else {
			result.Rate = 0;
		}
		LatestResult = result;		
		return result;		
	}
	
	/**
	 * Sends the speed and the suite Key to the rating service and parses the reply as an int. An
	 * IOException or a reply that is not an int leaves the rate at 0.
	 */
	private int queryRate(double speed) {
		String url = "http://rating.example/pk.do?v=1&t=%1$s&u=%2$s";
		int rate = 0;
		// %1$s takes the speed as Double.toString text, e.g. 40.5 gives "40.5", and %2$s takes
		// Key.
		url = String.format(url,  Double.toString(speed), Key);
		try {
			String result = Helpers.Get(url);
			rate = Integer.parseInt(result);
		} catch (IOException | NumberFormatException e) {}
		return rate;
	}
	
	/**
	 * Builds the suite whose Key is key, or null when no factory makes it.
	 */
	public static TestWorkSuite CreateSuite(String key) {
		// Builds all four suites on every call and returns a fresh one; the match is exact and
		// case-sensitive, and a null key matches none.
		for (TestWorkSuite suite : new TestWorkSuite[] {CreateSocialSuite(), CreateOnlineShopSuite(), CreateReadingSuite(), CreateAVSuite()}) {
			if (suite.Key.equals(key)) {
				return suite;
			}
		}
		return null;
	}
	
	public static TestWorkSuite CreateSocialSuite() {
		TestWorkSuite result = new TestWorkSuite();
		result.Title = "社交达人";
		result.Key = "social";
		result.Description = "测试到新浪微博、人人网和QQ的连接速度。";
		
		TestWorkItem twi1 = new TestWorkItem();
		twi1.SiteName = "新浪微博";
		// Appending the current Calendar's text makes the query string differ each time a suite is
		// built.
		twi1.Url = "http://www.weibo.com/favicon.ico?csdr=" + Calendar.getInstance().toString();
		TestWorkItem twi2 = new TestWorkItem();
		twi2.SiteName = "人人网";
		twi2.Url = "http://www.renren.com/?csdr=" + Calendar.getInstance().toString();
		TestWorkItem twi3 = new TestWorkItem();
		twi3.SiteName = "QQ";
		twi3.Url = "http://www.qq.com/favicon.ico?csdr=" + Calendar.getInstance().toString();
		
		result.Sites.add(twi1);
		result.Sites.add(twi2);
		result.Sites.add(twi3);
		
		return result;
	}
	
	public static TestWorkSuite CreateOnlineShopSuite() {
		TestWorkSuite result = new TestWorkSuite();
		result.Key = "onlineshop";
		result.Title = "网购达人";
		result.Description = "测试到淘宝、京东和易迅的连接速度。";
		
		TestWorkItem twi1 = new TestWorkItem();
		twi1.SiteName = "淘宝";
		twi1.Url = "http://www.taobao.com/favicon.ico?csdr=" + Calendar.getInstance().toString();
		TestWorkItem twi2 = new TestWorkItem();
		twi2.SiteName = "京东";
		twi2.Url = "http://www.jd.com/favicon.ico?csdr=" + Calendar.getInstance().toString();
		TestWorkItem twi3 = new TestWorkItem();
		twi3.SiteName = "易迅";
		twi3.Url = "http://www.yixun.com/favicon.ico?csdr=" + Calendar.getInstance().toString();
		
		result.Sites.add(twi1);
		result.Sites.add(twi2);
		result.Sites.add(twi3);
		
		return result;
	}
	
/**
 * Same layout as the other factories: Key, Title and Description, then three items added in order.
 */
public static TestWorkSuite CreateReadingSuite() {
		
		TestWorkSuite result = new TestWorkSuite();
		result.Key = "reading";
		result.Title = "阅读达人";
		result.Description = "测试到百度贴吧、起点和知乎的连接速度。";
		
		TestWorkItem twi1 = new TestWorkItem();
		twi1.SiteName = "百度贴吧";
		twi1.Url = "http://www.baidu.com/favicon.ico?csdr=" + Calendar.getInstance().toString();
		TestWorkItem twi2 = new TestWorkItem();
		twi2.SiteName = "起点";
		twi2.Url = "http://www.qidian.com/favicon.ico?csdr=" + Calendar.getInstance().toString();
		TestWorkItem twi3 = new TestWorkItem();
		twi3.SiteName = "知乎";
		twi3.Url = "http://www.zhihu.com/favicon.ico?csdr=" + Calendar.getInstance().toString();
		
		result.Sites.add(twi1);
		result.Sites.add(twi2);
		result.Sites.add(twi3);
		
		return result;
	}
	
	/**
	 * The item order set here is the order in which Execute runs and averages them.
	 */
	public static TestWorkSuite CreateAVSuite() {
		
		TestWorkSuite result = new TestWorkSuite();
		result.Key = "av";
		result.Title = "影音达人";
		result.Description = "测试到优酷、酷狗和QQ音乐的连接速度。";
		
		TestWorkItem twi1 = new TestWorkItem();
		twi1.SiteName = "优酷";
		twi1.Url = "http://www.youku.com/favicon.ico?csdr=" + Calendar.getInstance().toString();
		TestWorkItem twi2 = new TestWorkItem();
		twi2.SiteName = "酷狗";
		twi2.Url = "http://web.kugou.com/favicon.ico?csdr=" + Calendar.getInstance().toString();
		TestWorkItem twi3 = new TestWorkItem();
		twi3.SiteName = "QQ音乐";
		twi3.Url = "http://y.qq.com/favicon.ico?csdr=" + Calendar.getInstance().toString();
		
		result.Sites.add(twi1);
		result.Sites.add(twi2);
		result.Sites.add(twi3);
		
		return result;
	}
}
