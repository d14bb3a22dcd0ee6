/*
 * Hosts a local HTML watch-face designer in a WebView and bridges it to the phone. The page calls
 * the WebViewJavaScriptInterface methods (exposed as "Android") to pick photos, fonts and audio,
 * save data, send messages and files to a bound ConsumerService, buy in-app items and log in with
 * Facebook. Results come back to the page through runPageScript, mostly as MessageFromPhone(...)
 * or AndroidHybrid.callback(...). The static myWebView field is shared by the static helpers and
 * must be set by onCreate before any callback reaches them. Billing uses two channels:
 * BillingClient for listing and buying items, and the bound legacy billing service for consuming
 * them.
 */
package com.ralvovan.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.vending.billing.IInAppBillingService;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.ads.AdRequest;
import com.ralvovan.mythemesservice.ConsumerService;
import com.ralvovan.photowatch.R;
import com.ralvovan.ultilities.MessageSpace;
import com.ralvovan.ultilities.RealPathUtil;
import com.ralvovan.ultilities.Untilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class PhotoWatch extends Activity implements PurchasesUpdatedListener{
	/**
	 * Static so the static updateTextView and runPageScript can reach it; onDestroy sets it to
	 * null, after which updateTextView only logs.
	 */
	static WebView myWebView;
	/**
	 * Default background image location on external storage; receiverImageBase64 repoints it at
	 * the image the page saved.
	 */
	private static String SRC_PATH = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/a.jpg";
	private static String SRC_PATH_ROOT_AUDIO = Environment.getExternalStorageDirectory()
	            .getAbsolutePath();
	private boolean mIsBound = false;
	private ConsumerService mConsumerService = null;
	/**
	 * Synchronized because transaction ids are added from the JavaScript bridge thread and removed
	 * on the UI thread by the file-action callbacks.
	 */
	private List<Long> mTransactions = Collections.synchronizedList(new ArrayList<Long>());
	private long mFileSize;
	private long currentTransId;
	private Thread inputCatcher;
	private LocationManager mLocationManager;
	
	ContextWrapper context = null;
	
	private Context mCtxt;
	private String mDirPath;
	public static String ParentPath="";
	
	/**
	 * Value 1 is also used by SELECT_PHOTO, but the two never collide because permission results
	 * and activity results arrive through different callbacks.
	 */
	public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;
	final int SELECT_PHOTO=1;
	final int SELECT_PHOTO_FOR_COMPONENT=11;
	final int SELECT_FONT_FILE=12;
	final int SELECT_AUDIO=2;
	public String output="";
	/**
	 * Built in setUpBillingClient; loadBilling checks isReady before querying it.
	 */
	BillingClient billingClient;
	/**
	 * Filled by loadBilling's query; purchasingItem searches it, so loadBilling must have
	 * completed before an item can be bought.
	 */
	List<SkuDetails> skuDetailsList;
	/**
	 * Static flag set when ConsumerService connects; the page reads it through init().
	 */
	static boolean isConnected = false;
	public int sizeByte=0;
	CallbackManager callbackManager;
	LoginButton loginButton;
	private static String TAG="photowatch";
	private Untilities mUntilities= new Untilities();
	IInAppBillingService mService;
	/**
	 * Holds the legacy in-app billing service binder; onPurchasesUpdated and rePurchasingOwnerItem
	 * use mService to consume purchases, so it stays null until Play Store's service connects.
	 */
	ServiceConnection mServiceConn = new ServiceConnection() {
	@Override
	public void onServiceDisconnected(ComponentName name) {
		mService = null;
	}

	@Override
		public void onServiceConnected(ComponentName name, 
			IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
		}
	};
	/**
	 * Every callback is empty, so location updates delivered here are ignored.
	 */
	private final LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};
	String audioFileName="";
	String audioAssetPath="";
	/**
	 * Registers this activity as the purchase listener so completed purchases arrive in
	 * onPurchasesUpdated, and enables pending purchases before build as the builder expects.
	 */
	private void setUpBillingClient() {
		billingClient = BillingClient.newBuilder(this)
				.enablePendingPurchases()
				.setListener(this)
				.build();
		billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                billingResult.getResponseCode();
            }
            @Override
            public void onBillingServiceDisconnected() {

            }
        });
	}
	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		// Only an OK result is handled; for each purchase the page first receives its original
		// JSON wrapped as a BILLING_SUCCESS message, then the purchase token is consumed through
		// the legacy service with API version 3.
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
			for(Purchase purchase : purchases){
				String messageForWeb = Untilities.createMessageFromJSONString(MessageSpace.BILLING_SUCCESS,purchase.getOriginalJson());
				runPageScript("MessageFromPhone(" + JSONObject.quote(messageForWeb) + ")");
				try {
					mService.consumePurchase(3, getPackageName(), purchase.getPurchaseToken());
				}catch (Exception ex){

				}
			}
			// Runs after the loop to consume any owned items the loop did not reach, so every item
			// stays purchasable again.
			rePurchasingOwnerItem();
		}
	}
	// Consume every owned in-app item so it can be bought again
	public void rePurchasingOwnerItem(){
		try {
			// API version 3, type "inapp", null continuation token: only the first page of owned
			// purchases is read; response code 0 means success.
			Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
			int response = ownedItems.getInt("RESPONSE_CODE");
			if (response == 0) {
				ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

				for (String purchaseData : ownedSkus) {
					try {
						JSONObject jo = new JSONObject(purchaseData);
						// Reads the token under "token", falling back to "purchaseToken" when that
						// key is missing; each item's failure is caught separately so the rest are
						// still consumed.
						String token = jo.optString("token", jo.optString("purchaseToken"));
						mService.consumePurchase(3, getPackageName(), token);
					}catch (Exception ex){

					}
				}
			}
		} catch (Exception ex){

		}
	}
	/**
	 * Links to the local ConsumerService: on connect it registers the file-action callbacks, sets
	 * isConnected and tells the page; on disconnect it clears the reference and mIsBound and tells
	 * the page.
	 */
	private final ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mConsumerService = ((ConsumerService.LocalBinder)service).getService();
			mConsumerService.registerFileAction(getFileAction());
			isConnected = true;
			updateTextView(MessageSpace.SERVICE_CONNECTED);
		}
		public void onServiceDisconnected(ComponentName className) {
			mConsumerService = null;
			mIsBound = false;
			updateTextView(MessageSpace.SERVICE_DISCONNECTED);
		}
	};
    @SuppressLint({ "SetJavaScriptEnabled", "NewApi", "JavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The page is loaded before the settings below are applied, and enable() is run on it
		// right away, before the page has finished loading.
		setContentView(R.layout.my_watch_design);
		context=this;
		myWebView = findViewById(R.id.mywatchwebview);
		
        myWebView.loadUrl("file:///android_asset/mwds/index.html");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        	myWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        }
        final WebSettings settings = myWebView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        	// Remote WebView debugging is turned on only when the app is built debuggable.
        	if ( ( 0 != ( getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) ))
            { WebView.setWebContentsDebuggingEnabled( true ); }
            // Indicate that your WebView needs hardware acceleration.
        	myWebView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);          
        	myWebView.evaluateJavascript("enable();", null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	// Indicate that your WebView has software rendering.
             myWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
             myWebView.loadUrl("javascript:enable();");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        	settings.setMediaPlaybackRequiresUserGesture(false);
        // Private app directory named "database" that is shared below as the app cache, database
        // and geolocation storage path.
        String parentPath=myWebView.getContext().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        	settings.setEnableSmoothTransition(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
        	myWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
        	settings.setDomStorageEnabled(true);
        	settings.setAppCacheMaxSize(1024*1024*5);
        	settings.setAppCachePath(parentPath);
        	settings.setAppCacheEnabled(true);
        	settings.setLoadWithOverviewMode(true);
        }
        settings.setDatabaseEnabled(true);
        settings.setDatabasePath(parentPath);
        settings.setGeolocationDatabasePath(parentPath);
        settings.setGeolocationEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        myWebView.setInitialScale(0);
        myWebView.setVerticalScrollBarEnabled(false);
        myWebView.setHorizontalScrollBarEnabled(false);
        myWebView.setHorizontalFadingEdgeEnabled(false);
        myWebView.setVerticalFadingEdgeEnabled(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSavePassword(true);
        settings.setSaveFormData(true);
        settings.setJavaScriptEnabled(true);
        // Exposes the bridge object to page scripts under the name "Android"; its methods run on a
        // WebView background thread rather than the UI thread.
        myWebView.addJavascriptInterface(new WebViewJavaScriptInterface(this), "Android");
        settings.setUseWideViewPort (true);
        settings.setRenderPriority(RenderPriority.HIGH);
        // mIsBound reflects only this bind; the application-context bind below uses the same
        // connection and is undone separately in onDestroy.
        mIsBound = bindService(new Intent(PhotoWatch.this, ConsumerService.class),
                mConnection, Context.BIND_AUTO_CREATE);
        
        
        mCtxt = getApplicationContext();
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
        	// finish() does not end onCreate, so the remaining setup still runs when storage is
        	// not mounted.
        	finish();
        } else {
            // Folder on external storage, created if missing, that the file-transfer side can use.
            mDirPath = Environment.getExternalStorageDirectory()
                            + File.separator + "FileTransferSenderService";
            File dir = new File(mDirPath);
            dir.mkdirs();
        }
        mCtxt.bindService(new Intent(mCtxt, ConsumerService.class), mConnection, Context.BIND_AUTO_CREATE);
        requestPermissions(PhotoWatch.this,Manifest.permission.WRITE_EXTERNAL_STORAGE, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
        getAssestFoldePath();
        setUpBillingClient();        
        // Binds the Play Store's legacy billing service explicitly by package so mServiceConn
        // receives it.
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		AppEventsLogger.activateApp(getApplication());
		callbackManager = CallbackManager.Factory.create();
		loginButton = findViewById(R.id.login_button);
		loginButton.setPermissions("email");
		// Login outcomes are reported to the page through AndroidHybrid.facebookLoginResult with
		// 'success' plus the token, 'canceled', or 'error' plus the exception text;
		// onActivityResult forwards results to callbackManager so these fire.
		loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				AccessToken accessToken = loginResult.getAccessToken();
				runPageScript("AndroidHybrid.facebookLoginResult('success'," + JSONObject.quote(accessToken.getToken()) + ")");
			}

			@Override
			public void onCancel() {
				myWebView.loadUrl("javascript:AndroidHybrid.facebookLoginResult('canceled')");
			}

			@Override
			public void onError(FacebookException exception) {
				runPageScript("AndroidHybrid.facebookLoginResult('error'," + JSONObject.quote(exception.toString()) + ")");
			}
		});
		
	}
    /**
     * Returns screen width as a percentage of largeScale; for example a 720 pixel wide screen with
     * largeScale 360.0 gives 720 / 360 * 100 = 200.
     */
    protected int getScale( Double largeScale ){
    	DisplayMetrics metrics = new DisplayMetrics();
    	getWindowManager( ).getDefaultDisplay( ).getMetrics( metrics );
    	Double scale = metrics.widthPixels / largeScale * 100;
    	return scale.intValue();
	}
    @Override
	protected void onPause() {
        super.onPause();
        myWebView.onPause();
    }
    @Override
	protected void onResume() {
        super.onResume();
        myWebView.onResume();
    }
    public void openAddVer() {
    	// Builds an ad request without loading it anywhere
    	new AdRequest.Builder().build();
    }
    public void getAssestFoldePath() {
    	AssetManager assetManager = getAssets();
    	Log.d(TAG,"assest "+assetManager.getLocales());
    }
    /**
     * Asks only when the permission is missing and no rationale is due; when a rationale is due
     * nothing is shown or requested.
     */
    void requestPermissions(final Activity activity, final String permission, final int requestCode)
    {
        if (ContextCompat.checkSelfPermission(PhotoWatch.this, permission)
        != PackageManager.PERMISSION_GRANTED)
        {
            boolean shouldProvideRationale =
            ActivityCompat.shouldShowRequestPermissionRationale(this, permission);

            // Only ask directly when no rationale has to be shown
            if (!shouldProvideRationale) {
                ActivityCompat.requestPermissions(this, new String[]{permission},requestCode);
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
           String[] permissions,
           int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      switch (requestCode) {
         // On denial the request is repeated only if the system now says a rationale should be
         // shown; a grant or a permanent denial ends here.
         case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
            // If request is cancelled, the result arrays are empty.
            if (!(grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            	boolean shouldProvideRationale =
                        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (shouldProvideRationale) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                }
            }
            return;
         }
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Must run first so login activity results reach the Facebook SDK callbacks registered in
		// onCreate.
		callbackManager.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) { 
        	// Both photo picks resolve the chosen URI to a file path through the utility and hand
        	// it to AndroidHybrid.callback as a quoted string.
        	case SELECT_PHOTO:
	        	if(resultCode == RESULT_OK){  
	        	    Uri selectedImage = data.getData();
	        	    String imgPath = mUntilities.getImagePathFromInputStreamUri(getApplicationContext(), selectedImage);
					runPageScript("AndroidHybrid.callback(" + JSONObject.quote(imgPath) + ")");
				} 
	            break; 
        	case SELECT_PHOTO_FOR_COMPONENT:
	        		if(resultCode == RESULT_OK){  
		        	    Uri selectedImage = data.getData();
		        	    String imagePath = mUntilities.getImagePathFromInputStreamUri(getApplicationContext(), selectedImage);
						runPageScript("AndroidHybrid.callback(" + JSONObject.quote(imagePath) + ")");
					}
		            break;   
        	// The font result is passed as the URI string, not a file path.
        	case SELECT_FONT_FILE:
        		if(resultCode == RESULT_OK){  
	        	    Uri fontUri = data.getData();
					runPageScript("featureSetting.androidFontFile(" + JSONObject.quote(fontUri.toString()) + ")");
				}
	            break;  
        	// The audio URI is resolved to a real file path, and the page receives it as a
        	// SET_AUDIO_PATH message.
        	case SELECT_AUDIO:
        		if(resultCode == RESULT_OK){
	        	    String pathToFile = RealPathUtil.getPath(this, data.getData());
	        	    Log.d(TAG,"URI = "+pathToFile);
	        	    File sourceFile = new File(pathToFile);
	        	    Log.d(TAG,"lenght = "+sourceFile.length());
	        	    String messageForWeb=Untilities.createMessage(MessageSpace.SET_AUDIO_PATH, pathToFile);
					runPageScript("MessageFromPhone(" + JSONObject.quote(messageForWeb) + ")");
				}
        		break;
    	} 
	}
	/**
	 * Reads the DATA column of the first row; the cursor is closed in finally even when the query
	 * or lookup throws.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static String getRealPathFromUri(Context context, Uri contentUri) {
	  Cursor cursor = null;
	  try { 
	    String[] proj = { MediaStore.Images.Media.DATA };
	    cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
	    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	    cursor.moveToFirst();
	    return cursor.getString(column_index);
	  } finally {
	    if (cursor != null) {
	      cursor.close();
	    }
	  }
	}
	/**
	 * Uses managedQuery, so the activity manages the cursor's lifetime and it is not closed here.
	 */
	@SuppressWarnings("deprecation")
	public static String getRealPathFromUri2(Activity context, Uri contentUri) {
	    String[] proj = { MediaStore.Images.Media.DATA };
	    Cursor cursor = context.managedQuery(contentUri, proj, null, null, null);
	    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	    cursor.moveToFirst();
	    return cursor.getString(column_index);
	}
	@Override
	protected void onDestroy() {
		// The exit message is sent first, while the service reference is still held.
		if (mConsumerService != null) {
			mConsumerService.sendData(MessageSpace.ANDROID_EXIT_APP);
		}
		// The WebView is torn down before the service is closed, so the disconnect message below
		// reaches only the log.
		if(myWebView!=null) {
			myWebView.clearHistory();
			myWebView.clearCache(true);
			myWebView.destroy();
			myWebView = null;
		}
		if (mIsBound && mConsumerService != null) {
            if (!mConsumerService.closeConnection()) {
                updateTextView(MessageSpace.SERVICE_DISCONNECTED);
            }
        }
		if (mIsBound)
		{
			// Two unbinds because onCreate bound mConnection both from the activity and from the
			// application context.
			unbindService(mConnection);
			mCtxt.unbindService(mConnection);
			mIsBound = false;
		}
		if (mService != null) {
			unbindService(mServiceConn);
		}
		super.onDestroy();
	}
	/**
	 * Every method annotated with JavascriptInterface is callable from the page as Android.<name>;
	 * pickers return immediately and deliver their result later through onActivityResult.
	 */
	public class WebViewJavaScriptInterface {	 
        private Context context;
        public WebViewJavaScriptInterface(Context context) {
            this.context = context;
        }
        @JavascriptInterface
		public String choosePhoto()
        { 
        	// Returns the fixed string "test" at once; the chosen image path reaches the page
        	// later via AndroidHybrid.callback.
        	Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);  
        	photoPickerIntent.setType("image/*");
        	startActivityForResult(photoPickerIntent,SELECT_PHOTO);
        	return "test"; 
        }
        @JavascriptInterface
		public String choosePhotoForComponent()
        { 
        	Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);  
        	photoPickerIntent.setType("image/*");
        	startActivityForResult(photoPickerIntent,SELECT_PHOTO_FOR_COMPONENT);
        	return "test"; 
        }
        @JavascriptInterface
        public void chooseFontFile()
        {
        	String mimeTypes[] = {
        	        "font/ttf"
        	};
			Intent i = new Intent(Intent.ACTION_GET_CONTENT)
        	        .setType("file/*")
        	        .putExtra(Intent.EXTRA_MIME_TYPES,mimeTypes);
        	startActivityForResult(Intent.createChooser(i,"Select a File to Upload"),SELECT_FONT_FILE);
        }
        @JavascriptInterface
        public void makeToast(String message, boolean lengthLong) {
        	Toast.makeText(context, message, (lengthLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT)).show();
        	Log.e(TAG,message);
        }
        
        @JavascriptInterface
		public void makeToastTest(String message, boolean lengthLong) {
        	
        }
        @JavascriptInterface
		public void connectToGear() {
        	// Does nothing until the consumer service is both bound and connected.
        	if (mIsBound && mConsumerService != null) {
                mConsumerService.findPeers();
			}
		}
		
		@JavascriptInterface
		public void sendMessageToGear(String dataToSend) {
			if (mIsBound && mConsumerService != null) {
				mConsumerService.sendData(dataToSend);
			}
		}
		//save encoded data to file
		@JavascriptInterface
        public String saveDataToFile(String fileName, String dataEncode)
        {
        	// Returns the external storage root joined with the relative path the utility reports.
        	String savePath=mUntilities.savingData(getBaseContext(), fileName, dataEncode);
        	return Environment.getExternalStorageDirectory().getAbsolutePath()+savePath;
        }
		@JavascriptInterface
        public String getDataSave(String filePath)
        {
        	return mUntilities.readSavedData(getBaseContext(),filePath);
        }
		//save base64 of image to file for using in background 
		@JavascriptInterface
        public String receiverImageBase64(String imageBase64Code)
        {
        	// Saves the decoded image as "background", points SRC_PATH at it and returns the same
        	// absolute path to the page.
        	String savePath=mUntilities.savingImageFile(getBaseContext(), imageBase64Code,"background");
        	if (savePath!="")
        		SRC_PATH = Environment.getExternalStorageDirectory()
                .getAbsolutePath()+savePath;
        	return Environment.getExternalStorageDirectory()
                    .getAbsolutePath()+savePath;
        }
		// for audio start
		@JavascriptInterface
        public void chooseAudio()
        { 
			Intent audioPickerIntent =new Intent(Intent.ACTION_PICK,MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);  
        	startActivityForResult(audioPickerIntent,SELECT_AUDIO);
        }
		@JavascriptInterface
        public void splitAudio(String filenameOutput, final String path, String startPercent, String endPercent){
			File file = new File(path);
			sizeByte= (int) file.length();
			double startPercentValue = Double.parseDouble(startPercent);
			double endPercentValue = Double.parseDouble(endPercent);
			final double splitStart = startPercentValue / 100;
			final double splitEnd = (100-endPercentValue)/ 100;
			
			final int startByte=(int)(splitStart * sizeByte);
			final int endByte=(int)(splitEnd * sizeByte);
			// Cutting runs on a new thread; the result is posted to the WebView's thread and
			// returned as a RETURN_AUDIO_PATH message, while I/O errors are only printed.
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					try {
						final String cutPath = mUntilities.splitAudio(filenameOutput, path, startByte, endByte);
						myWebView.post(new Runnable() {
						     @Override
						     public void run() {
						    	 String messageForWeb=Untilities.createMessage(MessageSpace.RETURN_AUDIO_PATH, cutPath);
						    	 updateTextView(messageForWeb);
						     }});
						
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			};
			new Thread(runnable).start();
        }
		@JavascriptInterface
        public void saveAudioFileList(String currentAudioFullPath, String assetFileName){
			audioFileName=currentAudioFullPath;
			audioAssetPath=assetFileName;
			 try {
        		  
        		  final InputStream audioAsset = getAssets().open("mwds/"+assetFileName);
        		  myWebView.post(new Runnable() {
				     @Override
				     public void run() {
				    	String newPath = mUntilities.saveAudioFile(audioFileName, audioAsset);
				    	String messageForWeb=Untilities.createMessage(MessageSpace.RETURN_AUDIO_PATH, newPath);
				    	updateTextView(messageForWeb);
				     }});
        	    
        		  }catch (Exception ex){
        			  Log.e(TAG, ex.toString());  
        		  } 
        }
		@JavascriptInterface
		public void sendFile(String fullPathFileName) {
			File sourceFile = new File(fullPathFileName);
			// The size is recorded before the bound check, so it is updated even when nothing is
			// sent.
			mFileSize = sourceFile.length();

			if (isSenderServiceBound()) {
				int transactionId = 0;
				try {
					// The returned id is both queued in mTransactions and kept as currentTransId,
					// which every file-action callback removes.
					transactionId = mConsumerService.sendFile(fullPathFileName);
					mTransactions.add((long)transactionId);
					currentTransId = transactionId;
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}

			}

		}
		
		@JavascriptInterface
		public void cancelAll() {
			if (isSenderServiceBound())
				mConsumerService.cancelAllTransactions();
		}
		
		@JavascriptInterface
		public void exitApp() {
			// System.exit ends the whole process right after finish is requested.
			PhotoWatch.this.finish();
            System.exit(0);
		}
		
		@JavascriptInterface
		public String getListFileWithExtension(final String extensions[]){
			ArrayList<String> extfiles = new ArrayList<String>(); 
			File downloadFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Download");
			mUntilities.findSAFs(downloadFolder, extensions, extfiles);
			StringBuilder sb = new StringBuilder();
            for (String s : extfiles)
            {
                sb.append(s);
                sb.append("=-=-=");
            }
			return sb.toString();
		}
		@JavascriptInterface
		public String getTextDataFromFilePath(String filePath){
			return mUntilities.getTextDataFromFilePath(getBaseContext(), filePath);
		}
		
		@JavascriptInterface
        public String getCountryCode() {
            return mUntilities.getCountryCode(getApplicationContext());
        }
		@JavascriptInterface
		public String isStoreVersion(){
			String returnValue = mUntilities.isStoreVersion(getApplicationContext());
			return returnValue;
		}
		
		@JavascriptInterface
        public boolean init() {
			return isConnected;
        }
		@JavascriptInterface
		public void loadBilling(String[] idArray){
			if (billingClient.isReady()){
				List<String> skuList = Arrays.asList(idArray);
				SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList)
						.setType(BillingClient.SkuType.INAPP)
						.build();
				billingClient.querySkuDetailsAsync(params,
						new SkuDetailsResponseListener() {
							@Override
							public void onSkuDetailsResponse(BillingResult billingResult,
															 List<SkuDetails> skuDetailsList) {
								if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
									PhotoWatch.this.skuDetailsList = skuDetailsList;
									rePurchasingOwnerItem();
								}
							}
						});
			}
		}
		@JavascriptInterface
		public void purchasingItem(String itemSku){
			SkuDetails itemDetail = null;
			for(SkuDetails sd : skuDetailsList){
				if(sd.getSku().equals(itemSku)){
					itemDetail = sd;
					break;
				}
			}
			BillingFlowParams flowParams = BillingFlowParams.newBuilder()
					.setSkuDetails(itemDetail)
					.build();
			billingClient.launchBillingFlow(PhotoWatch.this,flowParams);
		}
		@JavascriptInterface
		public void loginWithFacebook(){
			// An existing token is returned to the page via a post to the WebView's thread;
			// otherwise the hidden login button is clicked to start the login flow.
			AccessToken accessToken = AccessToken.getCurrentAccessToken();
			if (accessToken!=null){
				myWebView.post(new Runnable() {
					@Override
					public void run() {
						runPageScript("AndroidHybrid.facebookLoginResult('success'," + JSONObject.quote(accessToken.getToken()) + ")");
					}});
			} else {
				loginButton.callOnClick();
			}
		}
		@JavascriptInterface
		public String getLastFacebookAccessToken(){
			AccessToken accessToken = AccessToken.getCurrentAccessToken();
			if (accessToken!=null){
				return accessToken.getToken();
			}
			// Null reaches the page when no one is logged in.
			return null;
		}
		@JavascriptInterface
		public Boolean facebookLogout(){
			// Returns true only when a token existed and logOut was called.
			AccessToken accessToken = AccessToken.getCurrentAccessToken();
			if (accessToken!=null){
				LoginManager.getInstance().logOut();
				return true;
			}else return false;
		}
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

        //  event.getAction() == KeyEvent.ACTION_DOWN ensures that we get the event on first press
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                // Back navigates the WebView history when possible; otherwise the page's
                // exitAppConfirm() decides, and the key is consumed in both cases.
                case KeyEvent.KEYCODE_BACK:
        			if (myWebView.canGoBack())
                		{
                		myWebView.goBack();
                		return true;
                		}
                	else
                	{
                		myWebView.loadUrl("javascript:exitAppConfirm()");
                        return true;
                	}
            }    
        }
        return super.onKeyDown(keyCode, event);
	}
	/**
	 * Wraps any text in MessageFromPhone with JSONObject.quote so quotes and backslashes survive
	 * as a JavaScript string literal; it always logs, and skips the page once myWebView is null.
	 */
	public static void updateTextView(final String str) {
		if (myWebView!=null)
			runPageScript("MessageFromPhone(" + JSONObject.quote(str) + ")");
		Log.d(TAG,str);
    }
	private static void runPageScript(String script) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			myWebView.evaluateJavascript(script, null);
		} else {
			// Before KitKat the script goes through a javascript: URL, which is URL-decoded, so
			// each "%" is escaped; for example "50%" becomes "50%25" and decodes back to "50%".
			myWebView.loadUrl("javascript:" + script.replace("%", "%25"));
		}
	}
	private ConsumerService.FileAction getFileAction() {
		// Each callback hops to the UI thread; error, transfer complete and cancel-all remove
		// currentTransId, which boxes to Long so List.remove(Object) removes by value, while
		// progress is only logged.
		return new ConsumerService.FileAction() {

			@Override
			public void onFileActionError() {
				PhotoWatch.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mTransactions.remove(currentTransId);
					}
				});

			}

			@Override
			public void onFileActionProgress(final long progress) {
				PhotoWatch.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.d(TAG,""+progress);
					}
				});
			}

			@Override
			public void onFileActionTransferComplete() {
				PhotoWatch.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mTransactions.remove(currentTransId);
					}
				});

			}

			@Override
			public void onFileActionCancelAllComplete() {
				PhotoWatch.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mTransactions.remove(currentTransId);
					}
				});
			}


		};
	}
	/**
	 * Checks only that the service reference is set, not mIsBound.
	 */
	private boolean isSenderServiceBound() {
		if (mConsumerService == null) {
			return false;
		} else {
			return true;
		}
	}

}
