/*
 * Builds the speed-test screen: a tab strip over a ViewPager that holds one fragment per test
 * suite, plus a label that shows the network type. Each SpeedTestSuiteFragment lists its suite's
 * sites through TargetSiteAdapter. When Redo is pressed, it runs the suite on a background thread,
 * then shows or hides the result section back on the UI thread. Share sends the latest result as
 * text through an ACTION_SEND chooser. Pressing back exits only on a second press within 2
 * seconds, tracked by a static flag that a Timer resets.
 */
package com.solterio.speedboard;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends FragmentActivity {
    /**
     * Static, so it is shared by every instance. It stays true for 2 seconds after a first back
     * press and is written from the Timer's thread.
     */
    private static Boolean isExit = false;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_speed_test);
        
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        ViewPager vp = (ViewPager) findViewById(R.id.pager);
        // The adapter is set before the strip is bound, because the strip builds its tabs from the
        // pager's adapter and its page titles.
        vp.setAdapter(new SectionsPagerAdapter(this.getSupportFragmentManager()));
        tabs.setViewPager(vp);
        
        TextView txtNetworkType = (TextView) findViewById(R.id.txtNetworkType);
        // The network type is read once, at creation, and is not refreshed afterwards.
        txtNetworkType.setText(Helpers.GetCurrentNetworkType(this));
    }
    
    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Every key returns false without calling the superclass, and only the back key has an
    	// effect here.
    	if(keyCode==KeyEvent.KEYCODE_BACK){
    		exitBy2Click();
    	}
    	return false;
	}
    
    /**
     * A first press sets the flag, shows a toast and schedules a reset after 2000 ms. A press
     * while the flag is set finishes the activity and ends the process with System.exit(0). For
     * example, presses at 0 s and 1.5 s exit, while a second press at 2.5 s only shows the toast
     * again.
     */
    private void exitBy2Click(){
    	if(!isExit){
    	    isExit = true;
    	    Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
    		Timer tExit = new Timer();
    		tExit.schedule(new TimerTask() {
    			@Override
    			public void run() {
    				isExit = false;
    			}
    		}, 2000);
    	}else{
    		finish();
    		System.exit(0);
    	}
    }
	
	public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * The fragments are built eagerly, once per adapter, and the order in which they are added
		 * is the tab order.
		 */
		private ArrayList<SpeedTestSuiteFragment> m_Frags = new ArrayList<SpeedTestSuiteFragment>();
  		
		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
			
			m_Frags.add(new SpeedTestSuiteFragment(TestWorkSuite.CreateSocialSuite()));
			m_Frags.add(new SpeedTestSuiteFragment(TestWorkSuite.CreateOnlineShopSuite()));
			m_Frags.add(new SpeedTestSuiteFragment(TestWorkSuite.CreateReadingSuite()));
			m_Frags.add(new SpeedTestSuiteFragment(TestWorkSuite.CreateAVSuite()));
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the same prebuilt instance for a position each time, rather than creating a
			// new fragment.
			return m_Frags.get(position);
		}

		@Override
		public int getCount() {
			return m_Frags.size();
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			// Each tab title comes from the suite's Title.
			return m_Frags.get(position).TestSuite.Title;
		}
	}

    /**
     * Shows the sites and the latest result of one test suite.
     */
	@SuppressLint("ValidFragment")
    public static class SpeedTestSuiteFragment extends Fragment {    	
        /**
         * This is null after the framework recreates the fragment through the empty constructor,
         * until onCreateView rebuilds it from the Key argument.
         */
        public TestWorkSuite TestSuite;    	
    	private View m_RootView;
    	
    	/**
    	 * A star is lit only when Rate is strictly greater than its threshold. Rate 0 lights none,
    	 * Rate 50 lights three, and Rate 81 lights all five.
    	 */
    	public final static double THRESHOLD_1_STAR = 0.0;
    	public final static double THRESHOLD_2_STAR = 20.0;
    	public final static double THRESHOLD_3_STAR = 40.0;
    	public final static double THRESHOLD_4_STAR = 60.0;
    	public final static double THRESHOLD_5_STAR = 80.0;

    	/**
    	 * Needed by the framework when it recreates the fragment; onCreateView then rebuilds
    	 * TestSuite from the Key kept in the arguments.
    	 */
    	public SpeedTestSuiteFragment(){
    	}
    	
    	public SpeedTestSuiteFragment(TestWorkSuite suite){
    		this.TestSuite = suite;
    		Bundle args = new Bundle();
    		// Only the Key goes into the arguments, which is enough for CreateSuite to rebuild the
    		// suite after recreation.
    		args.putString("Key", suite.Key);
    		setArguments(args);
    	}
    	
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            if (TestSuite == null) {
            	TestSuite = TestWorkSuite.CreateSuite(getArguments().getString("Key"));
            }
            View rootView = inflater.inflate(R.layout.fragment_speed_test, container, false);
            
            ListView lvSites = (ListView) rootView.findViewById(R.id.listViewSites);
            
            Button btRedo = (Button) rootView.findViewById(R.id.btnRedo);
            btRedo.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					startTesting();
				}
            });
            
            Button btShare = (Button) rootView.findViewById(R.id.btnShare);
            btShare.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					shareResult(TestSuite.LatestResult);
				}
            });

            // The adapter receives the suite's own Sites list, so per-site status changes reported
            // during a run redraw their rows.
            TargetSiteAdapter sitesadp = new TargetSiteAdapter(this.getActivity(), TestSuite.Sites);
            lvSites.setAdapter(sitesadp);
            sitesadp.notifyDataSetChanged();
            
            // m_RootView must be set before drawPkResult, because that method looks up its views
            // through it. A null LatestResult simply hides the result section.
            m_RootView = rootView;
            drawPkResult(TestSuite.LatestResult);
            
            return m_RootView;
        }
        
        final void shareResult(TestResult result){
        	String weibotemplate = "我用【测速达人】测出手机的网速为%1$s，这个速度超过了%2$s％的小伙伴。你也来试试看？请猛戳 http://www.speedtest-app.example/apps/sbc 并关注官微@测速达人 ：）";       	
        	// %1$s takes the formatted speed and %2$s takes the integer Rate.
        	String weibocontent = String.format(weibotemplate, Helpers.FormatSpeed(result.Speed), result.Rate);
        	
        	Intent shareInt = new Intent(Intent.ACTION_SEND);
    		shareInt.setType("text/plain");
    		shareInt.putExtra(Intent.EXTRA_SUBJECT, "选择分享方式");
    		shareInt.putExtra(Intent.EXTRA_TEXT, weibocontent);
    		// NEW_TASK lets the chooser start as its own task.
    		shareInt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		this.startActivity(shareInt);
        }
        
        final void drawPkResult(TestResult result) {
        	LinearLayout resultSection = (LinearLayout)m_RootView.findViewById(R.id.sectionResult);
        	
        	if (result != null) {
            	TextView tvSpeed = (TextView)m_RootView.findViewById(R.id.textViewSpeed);
            	ImageView iv1Star = (ImageView)m_RootView.findViewById(R.id.imageViewCp1);
            	ImageView iv2Star = (ImageView)m_RootView.findViewById(R.id.imageViewCp2);
            	ImageView iv3Star = (ImageView)m_RootView.findViewById(R.id.imageViewCp3);
            	ImageView iv4Star = (ImageView)m_RootView.findViewById(R.id.imageViewCp4);
            	ImageView iv5Star = (ImageView)m_RootView.findViewById(R.id.imageViewCp5);
            	
            	String txtStatus = "";
            	// Speed is in KB/s and the bounds use integer division: 1024/8 = 128, 1024/100 =
            	// 10 and 1024/1000 = 1. For example, 300 gives the second label, 5 gives the
            	// fourth, and 1 or less gives the last.
            	if(result.Speed>1024){
            		txtStatus = "（4G/WIFI级别）";
            	}else if(result.Speed>1024/8){
            		txtStatus = "（3G/4G级别）";
            	}else if(result.Speed>1024/100){
            		txtStatus = "（3G级别）";
            	}else if(result.Speed>1024/1000){
            		txtStatus = "（2G级别）";
            	}else{
            		txtStatus = "（呃……）";
            	}
            	
            	tvSpeed.setText(new StringBuilder()
            			.append("本次测速结果为")
            			.append(Helpers.FormatSpeed(result.Speed))
            			.append(txtStatus)
            			.append("，击败了")
            			.append(Integer.toString(result.Rate>0?result.Rate:0))
            			.append("%的达人。")
            			.toString());
            	
            	iv1Star.setImageDrawable(getResources().getDrawable(result.Rate>THRESHOLD_1_STAR?R.drawable.champion:R.drawable.championna));
            	iv2Star.setImageDrawable(getResources().getDrawable(result.Rate>THRESHOLD_2_STAR?R.drawable.champion:R.drawable.championna));
            	iv3Star.setImageDrawable(getResources().getDrawable(result.Rate>THRESHOLD_3_STAR?R.drawable.champion:R.drawable.championna));
            	iv4Star.setImageDrawable(getResources().getDrawable(result.Rate>THRESHOLD_4_STAR?R.drawable.champion:R.drawable.championna));
            	iv5Star.setImageDrawable(getResources().getDrawable(result.Rate>THRESHOLD_5_STAR?R.drawable.champion:R.drawable.championna));

            	resultSection.setVisibility(View.VISIBLE);
        	} else {
        		resultSection.setVisibility(View.GONE);
        	}
        }
		
        /**
         * This does nothing before the view exists. Disabling Redo prevents a second run from
         * starting while one is in progress, and the old result is hidden for the duration of the
         * test.
         */
        final void startTesting(){
        	if (m_RootView != null) {
	        	final Button btRedo = (Button)m_RootView.findViewById(R.id.btnRedo);
	        	final LinearLayout resultSection = (LinearLayout)m_RootView.findViewById(R.id.sectionResult);
	        	
	        	// Taken now, as getActivity() is null once the fragment is detached.
	        	final FragmentActivity activity = getActivity();
	        	
	        	btRedo.setEnabled(false);
	        	resultSection.setVisibility(View.GONE);
	        	
	        	Thread th = new Thread(new Runnable() {
					@Override
					public void run() {
						// Runs the suite off the UI thread; the result is drawn back on the UI
						// thread, unless the fragment was detached while the test ran.
						final TestResult result = TestSuite.Execute();
		            	activity.runOnUiThread(new Runnable() {
	        				@Override
	        				public void run() {
	        					if (isAdded()) {
	        						drawPkResult(result);
	        					}
	        					// Redo is re-enabled even when the fragment was detached and
	        					// nothing was drawn.
	        					btRedo.setEnabled(true);
	        				}
	        			});			            	
					}
	        	});
	        	th.start();
        	}
        }
    }

}
