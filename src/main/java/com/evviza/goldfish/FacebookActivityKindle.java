/*
 * Connects a Unity game to Android and to the Amazon in-app purchasing library. onStart registers
 * a listener, and static methods called from the game start product, user-data, purchase and
 * purchase-update requests. On success the listener passes each receipt to Unity as a JSON string
 * and then reports it fulfilled; other results are only logged. A static wake lock is created on
 * request and then acquired on resume and released on pause. The other helpers read the package
 * version and signing hash, build a hashed device-ID string, schedule a broadcast alarm and open
 * URL, share and SMS intents.
 */
package com.evviza.goldfish;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserDataResponse;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class FacebookActivityKindle extends UnityPlayerActivity {
	
	/**
	 * Read by getNeedReloadTextures and cleared by resetNeedReloadTextures.
	 */
	static boolean bNeedReload = false;
	/**
	 * Null until aquirePartialWakeLock creates it and again after releasePartialWakeLock, which is
	 * why onPause and onResume test for null before touching it.
	 */
	static PowerManager.WakeLock wl = null;
	/**
	 * Replaced on every onStart; since kindleIAPListener is an inner class, this static field also
	 * keeps the activity instance that created it reachable.
	 */
	static kindleIAPListener registeredListener = null;

	public void onStart() {
		Log.d("Unity", "@FacebookActivityKindle.onStart");
		super.onStart();
		
		// Runs after super.onStart, so a fresh listener is registered each time the activity
		// starts, including on return from the background.
		setupIAPOnStart();
	}
	
	public void onPause() {
		Log.d("Unity", "@FacebookActivityKindle.onPause");
		super.onPause();
		// Releasing while paused lets the device sleep; isHeld is checked first because release on
		// an unheld reference-counted lock throws.
		if(wl != null)
			if(wl.isHeld())
				wl.release();
	}
	
	public void onResume() {
		Log.d("Unity", "@FacebookActivityKindle.onResume");
		super.onResume();
		// Acquires only once aquirePartialWakeLock has created the lock; the isHeld check keeps
		// acquires matched one-to-one with the releases in onPause.
		if(wl != null)
			if(!wl.isHeld())
				wl.acquire();
	}
	
	private void setupIAPOnStart() {
		registeredListener = new kindleIAPListener();
		Log.d("Unity", "->FacebookActivityKindle.onCreate: registering PurchasingListener");
		PurchasingService.registerListener(this, registeredListener);
	}
	
	public static boolean checkBillingSupported() {
		// Always returns true; the log only shows whether the store runs outside sandbox mode,
		// plus a fixed version string.
		Log.d("Unity", "->FacebookActivityKindle.checkBillingSupported " + !PurchasingService.IS_SANDBOX_MODE + ":" + "2.0.61.0");
		return true;
	}
	
	public static boolean checkBillingSandbox() {
		Log.d("Unity", "->FacebookActivityKindle.checkBillingSandbox ");
		return PurchasingService.IS_SANDBOX_MODE;
	}
	
	public static void initiateUserDataRequest() {
		Log.d("Unity", "->FacebookActivityKindle.getUserData ");
		// Asynchronous; the answer arrives in onUserDataResponse, which only logs it.
		PurchasingService.getUserData();	
	}
	
	public static void initiateKindleIAP(String[] sSKUs) {
		Log.d("Unity", "->FacebookActivityKindle.initiateKindleIAP " + sSKUs.toString());
		
		//Convert to Set<String>
		Set<String> setSKUSet = new HashSet<String>(); 
		
		// The HashSet drops repeats, so {"a","a","b"} requests two products; an empty array sends
		// an empty set.
		for (int i = 0 ; i < sSKUs.length ; i++) {
			setSKUSet.add(sSKUs[i]);			
		}
		
		// Results come back in onProductDataResponse, which logs them and forwards nothing to
		// Unity.
		PurchasingService.getProductData(setSKUSet);
	}
	
	public static String purchaseKindleIAP(String sSKU) {
		// Returns at once with a request id; the outcome arrives in onPurchaseResponse, whose JSON
		// carries this same id as requestID so the game can pair them.
		RequestId requestId = PurchasingService.purchase(sSKU);
		Log.d("Unity", "->FacebookActivityKindle.purchaseKindleIAP " + sSKU + " " + requestId);
		return requestId.toString();
	}
	
	public static void initiatePurchaseUpdatesRequest() {
		
		//reset = true: request all purchase updates
		RequestId requestId = PurchasingService.getPurchaseUpdates(true);
		// Receipts arrive in onPurchaseUpdatesResponse, which forwards and fulfills each of them.
		Log.d("Unity", "->FacebookActivityKindle.initiatePurchaseUpdatesRequest = " + requestId);
		
	}
	
    /**
     * Receives the library's callbacks for the four request kinds started above; only successful
     * purchases and purchase updates reach Unity.
     */
    private class kindleIAPListener implements PurchasingListener {
    	//Provides access to product data for the requested SKUs and provides a list of any SKUs that were not recognized by the Amazon Appstore.
        @Override
        public void onProductDataResponse(final ProductDataResponse productDataResponse) {
        	Log.d("Unity", "<-FacebookActivityKindle.onProductDataResponse: " + productDataResponse.toString());
            final ProductDataResponse.RequestStatus status = productDataResponse.getRequestStatus();
            // Statuses other than SUCCESSFUL and FAILED match no case and appear only in the
            // opening log line.
            switch (status) {
                case SUCCESSFUL:
                    for (final String s : productDataResponse.getUnavailableSkus()) {
                    	Log.d("Unity", "Unavailable SKU:" + s);
                    }
                    
                    final Map<String, Product> products = productDataResponse.getProductData();
                    for (final String key : products.keySet()) {
                        final Product product = products.get(key);
                        Log.d("Unity", "Available SKUs:");
                        Log.d("Unity", String.format("Product: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n",
                                product.getTitle(),
                                product.getProductType(),
                                product.getSku(),
                                product.getPrice(),
                                product.getDescription()));
                    }
                    
                    break;
                case FAILED:
                	Log.d("Unity", "<-FacebookActivityKindle.onProductDataResponse: FAILED");
                    break;
            }
        }
        
    	//The PurchaseResponse contains the purchase results for the item.
        @Override
        public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
            Log.d("Unity", "<-FacebookActivityKindle.onPurchaseResponse: " + purchaseResponse.toString());
            PurchaseResponse.RequestStatus requestStatus = purchaseResponse.getRequestStatus();
            // Compares the status by its enum name; any other status sends nothing to Unity and
            // fulfills nothing.
            if(requestStatus.toString().equals("SUCCESSFUL")) {
                //Hand the receipt to Unity
                String sReceipt = "{\"type\":\"receipt\",\"requestID\":\"" + purchaseResponse.getRequestId() + "\",\"userID\":\"" + purchaseResponse.getUserData().getUserId() + "\",\"sku\":\"" + purchaseResponse.getReceipt().getSku() + "\",\"purchaseToken\":\"" + purchaseResponse.getReceipt().getReceiptId() + "\"}";
                // Sent to the method iosUserDataCallback on the Unity object StaticClientObject,
                // the same target the update path uses; e.g. sku "coins100" with receipt id "R1"
                // ends the string with ,"sku":"coins100","purchaseToken":"R1"}.
                UnityPlayer.UnitySendMessage("StaticClientObject", "iosUserDataCallback", sReceipt);
               
                // Fulfillment is reported right after the message is sent, without waiting for the
                // game to answer.
                consumeReceipt(purchaseResponse.getReceipt().getReceiptId());
            }    
        }
        
        //The Amazon Appstore's response to a getPurchaseUpdates call; each receipt is passed to Unity and then fulfilled.
        @Override
        public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
            Log.d("Unity", "<-FacebookActivityKindle.onPurchaseUpdatesResponse: " + purchaseUpdatesResponse.toString());
            PurchaseUpdatesResponse.RequestStatus requestStatus = purchaseUpdatesResponse.getRequestStatus();
            if(requestStatus.toString().equals("SUCCESSFUL")) {
            	// Process receipts
            	List<Receipt> receipts = purchaseUpdatesResponse.getReceipts();
            	// Each receipt in the list is sent and fulfilled in list order, whatever its SKU;
            	// an empty list sends nothing.
            	Iterator<Receipt> iReceipt = receipts.iterator();
            	
            	while(iReceipt.hasNext()) {
            		Receipt receipt = iReceipt.next();
            		//Hand the receipt to Unity
            		String sReceipt = "{\"type\":\"receipt\",\"requestID\":\"" + purchaseUpdatesResponse.getRequestId() + "\",\"userID\":\"" + purchaseUpdatesResponse.getUserData().getUserId() + "\",\"sku\":\"" + receipt.getSku() + "\",\"purchaseToken\":\"" + receipt.getReceiptId() + "\"}";
            		// Here requestID is the id of the updates request, so every receipt in one
            		// batch carries the same value.
            		UnityPlayer.UnitySendMessage("StaticClientObject", "iosUserDataCallback", sReceipt);
                    
                    consumeReceipt(receipt.getReceiptId());
            	}
            }    
        }
        
        @Override
        public void onUserDataResponse(UserDataResponse userDataResponse) {
        	Log.d("Unity", "<-FacebookActivityKindle.onUserDataResponse: " + userDataResponse.toString());
            final UserDataResponse.RequestStatus status = userDataResponse.getRequestStatus();
            switch (status) {
            case SUCCESSFUL:
            	Log.d("Unity", "<-FacebookActivityKindle.onUserDataResponse SUCCESSFUL " + userDataResponse.getUserData().getUserId() + ", " + userDataResponse.getUserData().getMarketplace());
                break;
            case FAILED:
                Log.d("Unity", "<-FacebookActivityKindle.onUserDataResponse FAILED ... " + userDataResponse.toString());
                break;
            case NOT_SUPPORTED:
                Log.d("Unity", "<-FacebookActivityKindle.onUserDataResponse NOT_SUPPORTED ... " + userDataResponse.toString());
                break;
            }
        }
        
        private void consumeReceipt(final String receiptId) {
        	Log.d("Unity", "<-FacebookActivityKindle.consumeReceipt: " + receiptId);
        	// The receipt id passed here is the one just sent to Unity as purchaseToken; both
        	// success paths end with this call.
        	PurchasingService.notifyFulfillment(receiptId, FulfillmentResult.FULFILLED);
        }
        
    }

    public static boolean getNeedReloadTextures() {
    	return bNeedReload;
    }
    
    public static void resetNeedReloadTextures() {
    	bNeedReload = false;
    }
    
    /**
     * Only creates the lock and replaces any earlier reference; it is first acquired by the next
     * onResume, so a call made while already resumed takes effect only after a pause and resume.
     */
    public static void aquirePartialWakeLock(Activity activity) {
    	PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
    	wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "JPSCpartialwakelock");
    	
    }
    
    /**
     * The reference is cleared whether or not the lock was held at the time of the call.
     */
    public static void releasePartialWakeLock(Activity activity) {
    	if(wl != null) {
    		if(wl.isHeld()) {
    			wl.release();
    		}
    		// With the field cleared, onResume no longer acquires a lock until
    		// aquirePartialWakeLock runs again.
    		wl = null;
    	}
    }
    
    public static String getBundleVersion(Activity activity) {
    	// Returned unchanged when activity is null or the package lookup fails.
    	String sVer = "1.00";
    	if(activity != null) {
	    	String pkgName = activity.getPackageName();
	    	Log.d("Unity", "getBundleVersion " + pkgName);
	    	PackageManager pm = activity.getPackageManager();
	        try
	        {
	            PackageInfo pi = pm.getPackageInfo(pkgName, 0);
	            sVer = pi.versionName;
	        }
	        catch (PackageManager.NameNotFoundException e)
	        {
	            e.printStackTrace();
	        }
    	}
        return sVer;
    }
    
    public static String getHashKey(Activity activity) {
		// Stays empty when activity is null, the lookup fails, SHA is unavailable or there are no
		// signatures.
		String key = "";
		
		if(activity != null)
        try
        {
			String pkgName = activity.getPackageName();
	    	PackageManager pm = activity.getPackageManager();
            // GET_SIGNATURES is needed for info.signatures to be filled.
            PackageInfo info = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            //Only the first signature is hashed
            for(int i = 0; i < info.signatures.length; i++)
            {
            	Signature signature = info.signatures[i];
                // "SHA" resolves to SHA-1. Base64 DEFAULT output ends with a newline.
                MessageDigest messageDigest = MessageDigest.getInstance("SHA");
                messageDigest.update(signature.toByteArray());
                // A SHA-1 digest is 20 bytes, which encodes to 28 Base64 characters before the
                // trailing newline.
                key = Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT);
                return key;
            }
    
        }
        catch (PackageManager.NameNotFoundException e1) { }
        catch (NoSuchAlgorithmException e) { }
        
        return key;
    }
    
    public void queueAlarm(int iSeconds, String msg, Activity activity) {
    	
    	// Fires iSeconds from now in wall-clock time; e.g. 3600 schedules it one hour ahead.
    	Calendar cal = Calendar.getInstance();
	    cal.setTimeInMillis(System.currentTimeMillis());
	    cal.add(Calendar.SECOND, iSeconds);
	    
	    Intent intent = new Intent("com.evviza.goldfish.AlarmReceiver.BONUSGF");
	    intent.putExtra("alarm_message", msg);
	    // The fixed request code with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent
	    // with the new message, and set then replaces the earlier alarm, so only one is pending at
	    // a time.
	    PendingIntent sender = PendingIntent.getBroadcast(activity, 192837, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    AlarmManager am = (AlarmManager) activity.getSystemService(Activity.ALARM_SERVICE);
	    // RTC_WAKEUP wakes the device at that time to deliver the broadcast.
	    am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
    }
    
    /**
     * Two lowercase hex characters per byte, high nibble first; e.g. bytes {0x0A, 0xFF} give
     * "0aff".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking turns a signed byte such as -1 into 255; without it, v >>> 4 on the
            // sign-extended int would index far past the table.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
    
    /**
     * Declared after its first use, which is fine because the static field is set when the class
     * loads, before any method runs.
     */
    static final char[] hexArray = "0123456789abcdef".toCharArray();
    /**
     * SHA-1 yields 20 bytes, so the result is 40 hex characters.
     */
    public static String toSHA1(byte[] convertme) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-1");
        }
        catch(NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return bytesToHex(md.digest(convertme));
    } 
    
    /**
     * SHA-256 yields 32 bytes, so the result is 64 hex characters.
     */
    public static String toSHA256(byte[] convertme) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-256");
        }
        catch(NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return bytesToHex(md.digest(convertme));
    } 
    
    /**
     * MD5 yields 16 bytes, so the result is 32 hex characters.
     */
    public static String toMD5(byte[] convertme) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        }
        catch(NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return bytesToHex(md.digest(convertme));
    } 
    
    /**
     * Keeps only hex digits and uppercases them; e.g. "35-a9 Zf" gives "35A9F", and a null
     * argument throws NullPointerException.
     */
    public static String sanitize(String convertme) {
    	String ret = "";
    	for(int i = 0; i < convertme.length(); i++) {
	    	if((convertme.charAt(i) >= '0' && convertme.charAt(i) <= '9') ||
	    	   (convertme.charAt(i) >= 'a' && convertme.charAt(i) <= 'f') ||
	    	   (convertme.charAt(i) >= 'A' && convertme.charAt(i) <= 'F'))
	    	   ret += convertme.substring(i,i+1);
    	}
    	return ret.toUpperCase(Locale.US);
    }
    
    public static String getAndroidSUtag(Activity activity, String KA_API_key) {
    	
    	// A null ANDROID_ID becomes empty so the hashing and concatenation below don't throw.
    	String AID = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    	if(AID == null) AID = "";
    	
    	String IMEI = "";
    	TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// With no telephony service the IMEI stays empty; a null device id is handled the same
		// way.
		if(telephonyManager != null) {
	        IMEI = telephonyManager.getDeviceId();
	        if(IMEI == null) IMEI = "";
		}
    	
    	//Tag from the sanitized IMEI and the API key
	    String sNewTag = toMD5((sanitize(IMEI) + KA_API_key).getBytes());
	    
	    //hex incoming codes
    	String suStr = sNewTag + "," +						//tag
    				   AID + "," + 							//android_id
    				   toSHA1(AID.toUpperCase(Locale.US).getBytes()) + "," +	//SHA1(android_id.upper)
    				   toSHA1(AID.toLowerCase(Locale.US).getBytes()) + "," +	//SHA1(android_id.lower)
    				   toMD5(AID.toUpperCase(Locale.US).getBytes()) + "," +		//MD5(android_id.upper)
    				   toMD5(AID.toLowerCase(Locale.US).getBytes()) + "," +		//MD5(android_id.lower)
    				   toSHA256(AID.toUpperCase(Locale.US).getBytes()) + "," +	//SHA256(android_id.upper)
    				   toSHA256(AID.toLowerCase(Locale.US).getBytes()) + "," +	//SHA256(android_id.lower)
    				   IMEI + "," + 											//imei
    				   toMD5(IMEI.getBytes()) + "," + 						//MD5(IMEI)
    				   toSHA1(IMEI.getBytes()) + "," + 						//SHA1(IMEI)
    				   toSHA256(IMEI.getBytes());								//SHA256(IMEI)
    	// The result has twelve comma-separated fields, in the order of the inline notes; every
    	// getBytes call uses the platform default charset.
    	Log.d("Unity", "getAndroidSUtag suStr = " + suStr);
    	
    	return suStr;
    }
	
	public static boolean facebookAppInstalled(Activity activity) {
		boolean appInstalled = false;
		
		try	{ 
			// Looks up a package by the name given here; NameNotFoundException means it isn't
			// installed, and any other exception propagates.
			ApplicationInfo info = activity.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
			if(info != null)
				appInstalled = true;
			else
				appInstalled = false;
	    } catch (PackageManager.NameNotFoundException e) {
	        appInstalled = false;
	    }

		return appInstalled;
	}
		
	public void launchURL(String url) {
		
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		// If no app handles the URI, startActivity throws ActivityNotFoundException.
		Uri u = Uri.parse(url);
		sendIntent.setData(u);
		startActivity(sendIntent);
		
	}
	
	public void emailAppToFriend(String msg, String subject) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, msg);

		// The chooser offers every app that accepts text/plain ACTION_SEND, not only mail apps.
		startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	}
	
	public void textAppToFriend(String msg) {
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		sendIntent.putExtra("sms_body", msg);
		// This MIME type targets the messaging app; canTextAppToFriend queries with the same
		// intent.
		sendIntent.setType("vnd.android-dir/mms-sms"); 
		startActivity(sendIntent);
	}
	
	static boolean bCheckedForSMS = false;
	static boolean bCanSMS = false;
	public boolean canTextAppToFriend() {

		// The lookup runs once per process; both flags are static, so later calls return the
		// cached answer even if apps are installed or removed.
		if(!bCheckedForSMS) {
			String msg = "test message";
			Intent sendIntent = new Intent(Intent.ACTION_VIEW);
			sendIntent.putExtra("sms_body", msg);
			sendIntent.setType("vnd.android-dir/mms-sms"); 
	
			PackageManager pm = getPackageManager();
	        List<ResolveInfo> res = pm.queryIntentActivities( sendIntent, PackageManager.MATCH_DEFAULT_ONLY );
	        bCheckedForSMS = true;
	        bCanSMS = (res.size() > 0);
		}
		
		return bCanSMS;
		
	}
	
	//support for OpenGL ES 2.0
	public boolean supportsOpenGLES2() {
	    ActivityManager activityManager =
	        (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    ConfigurationInfo configurationInfo =
	        activityManager.getDeviceConfigurationInfo();
	    // reqGlEsVersion holds the major version in its upper 16 bits and the minor version in its
	    // lower ones, so 0x20000 means 2.0 and 3.0 (0x30000) also passes.
	    return configurationInfo.reqGlEsVersion >= 0x20000;
	}
	
	public static String GetCountryCode() {
		// Returns the default locale's country code, which is empty when the locale sets no
		// country.
		return Locale.getDefault().getCountry();
	}
	
	
}
