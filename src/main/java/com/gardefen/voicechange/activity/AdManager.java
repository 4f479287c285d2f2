/*
 * Fetches a locale-specific ad list from a web server, downloads app icon or banner images plus a
 * promotion image set, and places them at the bottom of the main activity's layout. start()
 * launches a background task that runs readGameFile, downloadAllImages, readDialogGameFile and
 * downloadDialogImages in that order, because each image step needs the names its preceding read
 * stored in fields. Back on the UI thread, the task builds either three fixed icons or rotating
 * banners depending on bannerCount. It then decides from promoteCode and the activity's stored
 * choices whether to show the promotion dialog. Banner rotation runs through a Handler that
 * reposts BannerRotator every bannerDuration seconds.
 */
package com.gardefen.voicechange.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gardefen.voicechange.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

public class AdManager {

	// var for checking google play installed or not
	public static String appStoreURI = "market://details?id=";
	public static String devStoreURI = "market://search?q=pub:examplepub";
	
	// the name of this application
	public static String appName = "com.gardefen.voicechange";

	// promotion vars
	public static int promoteCode;
	/**
	 * Filled by readDialogGameFile and downloadDialogImages; being static, they outlive this
	 * instance and are readable without it.
	 */
	public static String promoteAppName;	
	public static Bitmap promoteMain;
	public static Bitmap promoteYes;
	public static Bitmap promoteNo;
	
	// file name on server
	String serverURL = "http://www.ads-server.example/android/";
	/**
	 * Both base URLs receive filePrefix plus a two-letter language code and ".txt", falling back
	 * to defaultFileName when the localized file does not exist.
	 */
	String serverDialogURL = "http://www.ads-server.example/android/endDialog/";
	String filePrefix = "voicechanger3_";
	String defaultFileName = "voicechanger3_en.txt";
	
	/**
	 * Zero means plain icon mode; 1 to 3 means that many rotating banners, set only from the
	 * fourth line of the ad file. activeBanner is 1-based and bannerDuration is in seconds.
	 */
	int bannerCount = 0;
	int activeBanner = 1;
	int bannerDuration = 10;
	
	/**
	 * Hold icons in icon mode or banner images in banner mode; any of them stays null if its
	 * download failed.
	 */
	Bitmap app1;
	Bitmap app2;
	Bitmap app3;
	
	String app1Name;
	String app2Name;
	String app3Name;
	
	// components
	MainActivity activity;
	
	/**
	 * Created only in banner mode and only up to bannerCount, so changeBanner null-checks each
	 * one.
	 */
	ImageView appView1 = null;
	ImageView appView2 = null;
	ImageView appView3 = null;
	
	/**
	 * A no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * rotation runs on that thread.
	 */
	Handler handler = new Handler();
	Runnable bannerRotator = new BannerRotator();
	
	class BannerRotator implements Runnable {
		public void run(){
			changeBanner(activeBanner);			
			// Advances cyclically through 1..bannerCount: with bannerCount 3, showing 1 gives
			// 1%3=1 so the next is 2, showing 2 gives 3, and showing 3 gives 3%3=0 so the next is
			// 1. It is only scheduled when bannerCount is above zero, so the modulo never divides
			// by zero.
			int index = (activeBanner) % bannerCount;
			activeBanner = index + 1;
			
			// Reposts itself, so rotation continues until the callback is removed from handler.
			handler.postDelayed(bannerRotator, bannerDuration * 1000);
		}
	}
	
	/**
	 * checkGooglePlayInstalled runs here so the store URIs are settled before any ad click can
	 * reach adPressed.
	 */
	public AdManager(MainActivity ac){
		// save the pointer to mainactivity
		activity = ac;
		
		// check earlier if google play installed or not, if not, changes the uri
		checkGooglePlayInstalled();
	}
	
	/**
	 * The three null arguments are ignored by doInBackground.
	 */
	public void start(){
		// adds the apps to the main activity (download)
		new DownloadOperation().execute(new Void[]{null, null, null});
	}
	
	// create the relative layout for the ads
	public void createAppsLayout(int spacing){		
		RelativeLayout mainRelative = (RelativeLayout) activity.findViewById(R.id.main);
		activity.appsRelative = new RelativeLayout(activity);
		// spacing is a sixth of the screen width (see onPostExecute); for a 720-pixel screen
		// spacing is 120, giving 60 pixels of side padding and 30 at the bottom.
		activity.appsRelative.setPadding(spacing / 2, 0, spacing / 2, spacing / 4);
		
		// setting the views
		ImageView iv1 = new ImageView(activity);
        iv1.setImageBitmap(app1);
        ImageView iv2 = new ImageView(activity);
        iv2.setImageBitmap(app2);        
        ImageView iv3 = new ImageView(activity);
        iv3.setImageBitmap(app3);   
        
        iv1.setOnClickListener(new App1ClickListener());
        iv2.setOnClickListener(new App2ClickListener());
        iv3.setOnClickListener(new App3ClickListener());
        
        // relative params for add relative layout
        RelativeLayout.LayoutParams paramsRelative = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, spacing / 4 + spacing);
        // The strip's height is spacing plus the bottom padding (120 + 30 = 150 in that example),
        // and it is pinned to the bottom of the main layout.
        paramsRelative.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        
        // relative params for apps
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(spacing, spacing);
        // Three square icons of spacing size sit at the left edge, centre and right edge of the
        // padded strip.
        params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(spacing, spacing);
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(spacing, spacing);
        params3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        
        // setting the layout params
        activity.appsRelative.setLayoutParams(paramsRelative);
        iv1.setLayoutParams(params1);
        iv2.setLayoutParams(params2);
        iv3.setLayoutParams(params3);
               
        activity.appsRelative.addView(iv1);
        activity.appsRelative.addView(iv2);
        activity.appsRelative.addView(iv3);
        
        // add to main view
        mainRelative.addView(activity.appsRelative);
	}
	
	public void createBannerAppsLayout(int spacing){		
		RelativeLayout mainRelative = (RelativeLayout) activity.findViewById(R.id.main);
		activity.appsRelative = new RelativeLayout(activity);
		activity.appsRelative.setPadding(spacing / 2, 0, spacing / 2, spacing / 4);
		
		// Banners are five spacings wide; with a 720-pixel width that is 600 plus 60 of padding on
		// each side, exactly filling the screen.
		if (bannerCount > 0){
			// setting the views
			appView1 = new ImageView(activity);
	        appView1.setImageBitmap(app1);
	        appView1.setOnClickListener(new BannerApp1ClickListener());
	        
	        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(spacing * 5, spacing);
	        // All banners share the same top-centre position and overlap, so visibility decides
	        // which one shows.
	        params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	        params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
	        appView1.setLayoutParams(params1);
		}
		
		if (bannerCount > 1){
	        appView2 = new ImageView(activity);
	        appView2.setImageBitmap(app2);                
	        appView2.setOnClickListener(new BannerApp2ClickListener());
	        
	        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(spacing * 5, spacing);
	        params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	        params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
	        appView2.setLayoutParams(params2);
		}
		
		if (bannerCount > 2){
			appView3 = new ImageView(activity);
	        appView3.setImageBitmap(app3);   
	        appView3.setOnClickListener(new BannerApp3ClickListener());
	        
	        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(spacing * 5, spacing);
	        params3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	        params3.addRule(RelativeLayout.CENTER_HORIZONTAL);
	        appView3.setLayoutParams(params3);
		}
        
        // relative params for add relative layout
        RelativeLayout.LayoutParams paramsRelative = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, spacing / 4 + spacing);
        paramsRelative.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
              
        // setting the layout params
        activity.appsRelative.setLayoutParams(paramsRelative);
        
        // Only the first banner starts visible, matching activeBanner's initial value of 1 and the
        // first run of BannerRotator.
        if (appView1 != null) {
        	activity.appsRelative.addView(appView1);
        	appView1.setVisibility(View.VISIBLE);        	
        }
        
        if (appView2 != null) {
        	activity.appsRelative.addView(appView2);
        	appView2.setVisibility(View.GONE);
        }
        
        if (appView3 != null) {
        	activity.appsRelative.addView(appView3);
        	appView3.setVisibility(View.GONE);
        }
        
        // add to main view
        mainRelative.addView(activity.appsRelative);
	}
	
	// opens the app store to get adapp
	public void adPressed(String apName){
		// Builds either a market: or a web store URI, depending on checkGooglePlayInstalled, and
		// appends the package name read from the ad file.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(appStoreURI + apName));
		activity.startActivity(intent);
	}
	
	// change the banner number
	public void changeBanner(int num){
		
		// Values other than 1, 2 or 3 change nothing.
		if (num == 1){
			if (appView1 != null)
				appView1.setVisibility(View.VISIBLE);
			
			if (appView2 != null)
				appView2.setVisibility(View.GONE);
		
			if (appView3 != null)
				appView3.setVisibility(View.GONE);
		}	
		else if (num == 2){
			if (appView1 != null)
				appView1.setVisibility(View.GONE);
			
			if (appView2 != null)
				appView2.setVisibility(View.VISIBLE);
		
			if (appView3 != null)
				appView3.setVisibility(View.GONE);
		}
		else if (num == 3){
			if (appView1 != null)
				appView1.setVisibility(View.GONE);
			
			if (appView2 != null)
				appView2.setVisibility(View.GONE);
		
			if (appView3 != null)
				appView3.setVisibility(View.VISIBLE);
		}
	}
	
	public boolean checkInternetConnection() {
		ConnectivityManager con_manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which counts as
		// disconnected.
		NetworkInfo network_info = con_manager.getActiveNetworkInfo();
		if (network_info != null
				&& network_info.isConnectedOrConnecting()) {
			return true;
		} else
			return false;
	}
	
	/**
	 * Sends a HEAD request without following redirects, so a redirect counts as missing; only a
	 * 200 response returns true, and any exception returns false.
	 */
	public static boolean exists(String URLName){
		  boolean result = false;
		  try{
		    HttpURLConnection con =  (HttpURLConnection) new URL(URLName).openConnection();
		    con.setInstanceFollowRedirects(false);
		    con.setRequestMethod("HEAD");
		    result = (con.getResponseCode() == HttpURLConnection.HTTP_OK);
		    con.disconnect();
		  }
		  catch (Exception e) {
		    e.printStackTrace();
		  }
		  return result;
		}
	
    public void readGameFile(){
    	// Takes the first two characters of the default locale, e.g. "en_US" gives "en", so the
    	// file name becomes filePrefix + "en" + ".txt".
    	String fileURL = serverURL + filePrefix + Locale.getDefault().toString().substring(0,2)  + ".txt";

    	// if file at server not exist, download en
    	if(!exists(fileURL)){
    		fileURL = serverURL + defaultFileName;
    	}
    	
    	// Expected layout: three app package names, an ad type line, then the banner duration in
    	// seconds when the type is 1 to 3. Any other type leaves bannerCount at zero.
    	try (BufferedReader r = new BufferedReader(new InputStreamReader(new URL(fileURL).openStream()))) {
            app1Name = r.readLine();
            app2Name = r.readLine(); 
            app3Name = r.readLine();
            
            // A file with fewer than four lines makes readLine return null, and the equals call
            // then throws into the empty catch, keeping whatever names were already read.
            String adtype = r.readLine();
            
            if (adtype.equals("1"))
            	bannerCount = 1;
            else if (adtype.equals("2"))
            	bannerCount = 2;
            else if (adtype.equals("3"))
            	bannerCount = 3;
            
            if (bannerCount > 0){
            	String duration = r.readLine();
            	// A non-numeric duration throws after bannerCount is set, so bannerDuration stays
            	// 10 seconds.
            	bannerDuration = Integer.parseInt(duration);
            }
        } catch (Exception e) {            
        } 
    }
    
    public void readDialogGameFile(){
    	// Uses the same locale fallback as readGameFile, but against the dialog directory; the
    	// file holds the promotion code and then the promoted app's name.
    	String fileURL = serverDialogURL + filePrefix + Locale.getDefault().toString().substring(0,2)  + ".txt";

    	// if file at server not exist, download en
    	if(!exists(fileURL)){
    		fileURL = serverDialogURL + defaultFileName;
    	}
    	
    	try (BufferedReader r = new BufferedReader(new InputStreamReader(new URL(fileURL).openStream()))) {
            promoteCode = Integer.parseInt(r.readLine());
            promoteAppName = r.readLine();
        } catch (Exception e) {            
        	// keep the stored code, so an unread file resets no dialog choices
        	promoteCode = activity.getPromoteCode();
        } 
    }
    
    public void downloadAllImages() {
		// Skipped entirely when no first name was read, leaving all three images null.
		if (app1Name != null && !app1Name.isEmpty()){
			// banner apps
			if (bannerCount == 0){
				app1 = downloadImage(serverURL + app1Name + ".png");
				app2 = downloadImage(serverURL + app2Name + ".png");
				app3 = downloadImage(serverURL + app3Name + ".png");
			}
			
			// Banner mode fetches name + "_banner.png" only for the first bannerCount apps, e.g.
			// bannerCount 2 downloads two banners and app3 stays null.
			if (bannerCount > 0)
				app1 = downloadImage(serverURL + app1Name + "_banner" + ".png");
			
			if (bannerCount > 1)
				app2 = downloadImage(serverURL + app2Name + "_banner" + ".png");
			
			if (bannerCount > 2)
				app3 = downloadImage(serverURL + app3Name + "_banner" + ".png");
		}
	}
    
    public void downloadDialogImages() {
		if (promoteAppName != null && !promoteAppName.isEmpty()){
			// The dialog appears only when all three of these images decoded, so a missing one
			// suppresses it.
			promoteMain = downloadImage(serverDialogURL + promoteAppName + "_main" + ".png");
			promoteNo = downloadImage(serverDialogURL + promoteAppName + "_no" + ".png");
			promoteYes = downloadImage(serverDialogURL + promoteAppName + "_yes" + ".png");
		}
	}
	
	// download image from internet
	private InputStream openHttpConnection(String urlString) 
	        throws IOException
	    {
	        InputStream in = null;
	        int response = -1;
	               
	        URL url = new URL(urlString); 
	        URLConnection conn = url.openConnection();
	                 
	        // Non-HTTP URLs are rejected before any request is made.
	        if (!(conn instanceof HttpURLConnection))                     
	            throw new IOException("Not an HTTP connection");
	        
	        try{
	            HttpURLConnection httpConn = (HttpURLConnection) conn;
	            httpConn.setAllowUserInteraction(false);
	            httpConn.setInstanceFollowRedirects(true);
	            httpConn.setRequestMethod("GET");
	            httpConn.connect(); 
	            response = httpConn.getResponseCode();                 
	            // Any status other than 200 yields null rather than an exception, which
	            // downloadImage turns into a null bitmap.
	            if (response == HttpURLConnection.HTTP_OK) {
	                in = httpConn.getInputStream();                                 
	            }                     
	        }
	        catch (Exception ex)
	        {
	            // Any failure while connecting surfaces as a single IOException, which
	            // downloadImage catches and logs.
	            throw new IOException("Error connecting");            
	        }
	        return in;     
	    }

	private Bitmap downloadImage(String URL)
	    {        
	        Bitmap bitmap = null;
	        InputStream in = null;        
	        try {
	            in = openHttpConnection(URL);
	            // decodeStream also returns null when the data is not a decodable image.
	            if (in == null)
	            	bitmap = null;
	            else {
	            	bitmap = BitmapFactory.decodeStream(in);
	            	in.close();
	            }
	        } catch (IOException ex) {
	            ex.printStackTrace();
	        }                
	        return bitmap;              
	    }
	
	// check google play installed on device
	private void checkGooglePlayInstalled(){
		try{
			// getPackageInfo throws when the Play Store package is absent, which switches both
			// URIs to web addresses that open in a browser.
			activity.getPackageManager().getPackageInfo("com.android.vending", 0);
			appStoreURI = "market://details?id=";
			devStoreURI = "market://search?q=pub:examplepub";
		}catch(Exception e){
			appStoreURI = "http://play.google.com/store/apps/details?id=";
			devStoreURI = "http://play.google.com/store/search?q=pub:examplepub";
		}		
	}

	/**
	 * The fixed-icon and banner listeners behave the same way: each opens the store page for the
	 * app name that matches its index.
	 */
	class App1ClickListener implements View.OnClickListener {
	  	public void onClick(View v) {
	  		adPressed(app1Name);
	  	}
     }
	
	class App2ClickListener implements View.OnClickListener {
	  	public void onClick(View v) {
	  		adPressed(app2Name);
	  	}
	}
	
	class App3ClickListener implements View.OnClickListener {
	  	public void onClick(View v) {
	  		adPressed(app3Name);
	  	}
	}
	
	class BannerApp1ClickListener implements View.OnClickListener {
	  	public void onClick(View v) {
	  		adPressed(app1Name);
	  	}
    }
	
	class BannerApp2ClickListener implements View.OnClickListener {
	  	public void onClick(View v) {
	  		adPressed(app2Name);
	  	}
	}
	
	class BannerApp3ClickListener implements View.OnClickListener {
	  	public void onClick(View v) {
	  		adPressed(app3Name);
	  	}
	}
	
	// adds the apps to the main activity (download)
	private class DownloadOperation extends AsyncTask<Void, Void, Void> {    	
		    @Override
		    protected void onPreExecute() {}

		    @Override
		    protected Void doInBackground(final Void... args){
		    	// Runs off the UI thread; without a connection no fields are filled and
		    	// onPostExecute has nothing to show.
		    	if (checkInternetConnection()){
			    	// download all required images and information
		    		readGameFile();
			    	downloadAllImages();
			    	
			    	readDialogGameFile();
			    	downloadDialogImages();
		    	}
		    	
		        return null;
		    }

		    @Override
		    protected void onPostExecute(final Void unused){
		    	// Connectivity is checked again here, so if the network dropped during the
		    	// download no layout is built.
		    	if (checkInternetConnection()){
		    		
		    		if (bannerCount > 0){
		    			createBannerAppsLayout(MainActivity.widthInPixels / 6);
		    			
		    			// The first rotation is scheduled one full duration after the banners
		    			// appear.
		    			handler.postDelayed(bannerRotator, bannerDuration * 1000);
		    		}
		    		else{
		    			// add apps to main menu
		    			createAppsLayout(MainActivity.widthInPixels / 6);
		    		}
		    		
		    		// check if any file in viewer is presented or listview in record activity, if yes, hide the ads
		    		if ((activity.listView != null && activity.listView.isShown()) || (activity.fileView != null && activity.fileView.isShown()))
		    			activity.appsRelative.setVisibility(View.GONE);
		    		
		    		Log.i("promoteCode", "" + promoteCode);
		    		
		    		// not click on any previous ad dialog (clear the choices to choose again on change code)
		    		if (promoteCode != activity.getPromoteCode()){
		    			
		    			// A new code differs from the value stored in the activity, so previous
		    			// dialog answers are cleared and the dialog is shown again, provided its
		    			// images arrived.
		    			activity.resetDialogChoices();
		    			
		    			if (promoteMain != null && promoteYes != null && promoteNo != null){
		    				activity.createEndPromoDialog();
		    			}
		    		}
		    		// dialog has been shown
		    		else if (activity.getAdChoice() == 0){
		    			// if user pressed no less than twice before (click on remind me later)
		    			if (activity.getNoCount() < 2){
				    		// With an unchanged code, the dialog reappears only while no choice is
				    		// recorded (adChoice 0) and fewer than two "no" presses were counted.
				    		if (promoteMain != null && promoteYes != null && promoteNo != null){
				        		activity.createEndPromoDialog();
		        			}
		    			}
		    		}
		    		
		    		// Storing the code here makes later runs treat it as already seen; if
		    		// readDialogGameFile failed, promoteCode already equals the stored value, so
		    		// nothing changes.
		    		activity.setPromoteCode(promoteCode);
		    	}		        		        
		    }
	}
}
