/*
 * Extends the Unity player activity with helpers the game calls: Google Play in-app billing
 * through a bound IInAppBillingService, a partial wake lock, sharing by URL, mail and SMS, a
 * scheduled bonus alarm, and device identity hashes. onCreate binds the billing service, and the
 * connection callback stores it in the static mService, so the billing helpers work only after
 * onServiceConnected has run. Billing results go back to Unity as hand-built JSON strings sent to
 * StaticClientObject.iosUserDataCallback, each tagged with a type field. A RELOADTEXTURES extra
 * from the alarm notification sets bNeedReload, which the game polls and clears.
 */
package com.evviza.goldfish;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookActivity extends UnityPlayerActivity 
{
	/**
	 * Shared by every instance and the static helpers; null until the billing service connects and
	 * again after it disconnects.
	 */
	static IInAppBillingService mService;
	static boolean bNeedReload = false;
	/**
	 * Created by aquirePartialWakeLock but not acquired there; onResume acquires it and onPause
	 * releases it, so it is held only while the activity is in the foreground.
	 */
	static PowerManager.WakeLock wl = null;
	
	/**
	 * Cache for canTextAppToFriend: the SMS query runs once per process and bCanSMS keeps its
	 * answer.
	 */
	static boolean bCheckedForSMS = false;
	static boolean bCanSMS = false;
	
	/**
	 * Lower-case digit table for bytesToHex, so every digest string below is lower-case hex.
	 */
	static final char[] hexArray = "0123456789abcdef".toCharArray();
	
	 @Override
	 public void onCreate(Bundle savedInstanceState) 
	 {
	      super.onCreate(savedInstanceState);
	      
	      // Reset first because the static field outlives activity instances; only a launch from
	      // the alarm notification sets it again.
	      bNeedReload = false;
	      Bundle extras = getIntent().getExtras();
	      if (null != extras && extras.containsKey("alarmmessage"))
	      {
	    	  String msg = extras.getString("alarmmessage");
	    	  // Removing the extra keeps a later read of the same intent from requesting the
	    	  // reload a second time.
	    	  getIntent().removeExtra("alarmmessage");
	    	  if (msg.equals("RELOADTEXTURES"))
	    		  bNeedReload = true;
	      }
	      
	      // Binding is asynchronous: mService stays null until onServiceConnected, and
	      // isBillingAvailable is the only helper that checks for null.
	      bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND"),  mServiceConn, Context.BIND_AUTO_CREATE);
	 }
	 
	 /**
	  * Only creates the lock; it is first acquired on the next onResume.
	  */
	 public static void aquirePartialWakeLock(Activity act)
	 { 
		 PowerManager pm = (PowerManager) act.getSystemService(Context.POWER_SERVICE);
		 wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "JPSCpartialwakelock");
	 }
	 
	 public static void releasePartialWakeLock(Activity act)
	 {
		 // The reference is cleared even when the lock is not held, so no later resume acquires it.
		 if (null != wl && wl.isHeld())
		 {
			 wl.release();
		 }
		 wl = null;
	 }
	 
	 @Override
	 public void onPause()
	 {
		 super.onPause ();
		 // Releases on every pause but keeps the reference, so onResume can take the lock again.
		 if (null != wl && wl.isHeld())
			 wl.release();
	 }
	 
	 
	 
	 @Override
	 public void onResume()
	 {
		 // Any exception from resume or from acquiring the lock is logged under the Unity tag and
		 // swallowed.
		 try 
		 { 
			 super.onResume(); 
			 
			 // The isHeld check matters because wake locks are reference-counted by default, so a
			 // second acquire would need a second release.
			 if (null != wl && !wl.isHeld())
				 wl.acquire();
		 } 
		 catch (Exception exception) 
		 { 
			 Log.i("Unity", "FacebookActivity.onResume exception " + exception.toString()); 
		 }
	 }
	 
	 @Override
	    public void onDestroy() 
	    {
	        super.onDestroy();
	        if (mServiceConn != null) 
				unbindService(mServiceConn);
	    }
	 
	 /**
	  * Writes the static mService, so all static billing helpers see the current binding.
	  */
	 ServiceConnection mServiceConn = new ServiceConnection() 
		{
			@Override
			public void onServiceDisconnected(ComponentName name) 
			{
					mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) 
			{
					mService = IInAppBillingService.Stub.asInterface(service);
			}
		};
	 
	 @Override  
	    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) 
	    {
	    	Log.d("UnityActivityXXX", "onActivityResult ");
	    	super.onActivityResult(requestCode, resultCode, data);
	    	switch (requestCode) 
	    	{
	    		 // 1001 matches the request code purchaseGoogleIAP passes to
	    		 // startIntentSenderForResult.
	    		 case 1001: // purchase flow request code
	    			 if (resultCode == RESULT_OK)
	    			 {
		    			 String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		    			 String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		    			 
		    			 // The raw purchase data and signature are inserted between quotes, giving
		    			 // {"type":"googleIAP","data":"...","signature":"..."}.
		    			 String googleBundle = "{\"type\":\"googleIAP\",";
		    			 googleBundle +=  "\"data\":\"" + purchaseData + "\",\"signature\":\"" + dataSignature + "\"}";
		    			 UnityPlayer.UnitySendMessage("StaticClientObject", "iosUserDataCallback", googleBundle);
	    			 }
	    			 else if (resultCode == RESULT_CANCELED) 
	    			 {
		    			 // A cancelled purchase sends nothing to Unity; it is only logged.
		    			 if (data != null)
		    			 {
		    				 String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		    				 if (purchaseData != null)
		    				 {
			    				 Log.d("Unity", "onActivityResult RESULT_CANCELED " + purchaseData);
		    				 }
		    				 else
		    					 Log.d("Unity", "onActivityResult RESULT_CANCELED null");
		    			 }
		    			 else
		    				 Log.d("Unity", "onActivityResult RESULT_CANCELED null");
	    			 }
	    		 break;
	    		 default: break;
	    	}
	    }

	 /**
	  * Polled by the game; stays true until resetNeedReloadTextures runs or a new onCreate starts
	  * without the extra.
	  */
	 static public boolean getNeedReloadTextures()
	 {
		 return bNeedReload;
	 }
	 
	 static public void resetNeedReloadTextures()
	 {
		 bNeedReload = false;
	 }
	  public static String getBundleVersion(final Activity activity)
	  {
		  // Returned when the activity is null or the package lookup fails.
		  String sVer = "1.00";
			
		    if (activity != null) 
		    {
		      final String pkgName = activity.getPackageName();
		      try 
		      {
		        final PackageManager pm = activity.getPackageManager();
		        final PackageInfo pkgInfo = pm.getPackageInfo(pkgName, 0);
		        
		        sVer = pkgInfo.versionName;
		      } 
		      catch (final PackageManager.NameNotFoundException e) 
		      {
		        e.printStackTrace();
		      }
		    }

		    return sVer;
	  }
	  
	  public static String getHashKey(final Activity activity) 
	  {
		    if (activity != null)
		    {
			    try 
			    {
			      final String pkgName = activity.getPackageName();
			      final PackageInfo info = activity.getPackageManager().getPackageInfo(
			          pkgName, PackageManager.GET_SIGNATURES);
			      
			      // The loop returns on its first pass, so only the first signing signature is
			      // hashed. A null activity or a failed lookup gives an empty string, and
			      // Base64.DEFAULT output ends with a newline.
			      for (final Signature signature : info.signatures) 
			      {
			        final MessageDigest md = MessageDigest.getInstance("SHA");
			        md.update(signature.toByteArray());
			        
			        return Base64.encodeToString(md.digest(), Base64.DEFAULT);
			      }
			    } 
			    catch (PackageManager.NameNotFoundException e) 
			    {
			    } 
			    catch (NoSuchAlgorithmException e) 
			    {
			    }
		    }

		    return "";
		  }
	  	  
	  /**
	   * Queries details for the given SKUs and forwards them to Unity as an initiateGoogleIAP
	   * message.
	   */
	  public static void initiateGoogleIAP(Activity act, String[] asSKUs)
	  {
		  ArrayList<String> skuList = new ArrayList<String>();
		  for (int i=0;i<asSKUs.length;i++)
			  skuList.add(asSKUs[i]);
		  
		    Bundle querySkus = new Bundle();
		    querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		    try
		    {
		    	Bundle skuDetails = mService.getSkuDetails(3, act.getPackageName(), "inapp", querySkus);
		    	String googleBundle = "{\"type\":\"initiateGoogleIAP\",";
		    	int response = skuDetails.getInt("RESPONSE_CODE");
		    	googleBundle += "\"RESPONSE_CODE\":" + response;
		    	// DETAILS_LIST is added only for code 0. For example, two SKUs give
		    	// {"type":"initiateGoogleIAP","RESPONSE_CODE":0,"DETAILS_LIST":[{...},{...}]},
		    	// while a non-zero code gives only the type and the code.
		    	if (response == 0) 
		    	{
		    		googleBundle += ",\"DETAILS_LIST\":[";
		    		ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
		    		boolean bFirst = true;
		    		for (String thisResponse : responseList) 
		    		{
		    			// Each entry is parsed and reserialized, so a malformed entry throws
		    			// JSONException and no message is sent.
		    			JSONObject object = new JSONObject(thisResponse);
		    			if (bFirst)
		    			{
		    				bFirst = false;
		    				googleBundle +=  object.toString();
		    			}
		    			else
		    				googleBundle +=  "," + object.toString();
		    		}
		    		googleBundle += "]";
		    	}
		    	googleBundle += "}";
		    	UnityPlayer.UnitySendMessage("StaticClientObject", "iosUserDataCallback", googleBundle);
		    } 
		    catch (RemoteException e) 
		    {
		    	e.printStackTrace();
		    } 
		    catch (JSONException e) 
		    {
		    	e.printStackTrace();
		    }
	  }
	  
	  public static void inventoryGoogleIAP(Activity act)
	  {
		  try
		  {
			String googleBundle = "{\"type\":\"inventoryGoogleIAP\",";
		    boolean 	bFirst = true;
		    boolean 	bAny = false;
		    String  	continuationToken = null;
		    // Pages through owned purchases. Each call passes the previous continuation token,
		    // starting from null, until the service returns none or a non-zero code.
		    do
		    {
			    Bundle ownedItems = mService.getPurchases(3, act.getPackageName(), "inapp", continuationToken);
			    int response = ownedItems.getInt("RESPONSE_CODE");
			    if (bFirst)
			    	googleBundle += "\"RESPONSE_CODE\":" + response;
			    if (response == 0) //success
			    {
				    ArrayList<String> ownedSkus =  ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				    ArrayList<String>  purchaseDataList =  ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				    ArrayList<String>  signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				    continuationToken =  ownedItems.getString("INAPP_CONTINUATION_TOKEN");
				    int	i = 0;
				    
				      // The three lists are parallel: index i pairs each SKU with its purchase
				      // data and signature, and a missing list leaves that field empty.
				      for (String sku : ownedSkus) 
				      {
				    	  String data = "";
				    	  String sig = "";
				    	  if (null != purchaseDataList)
				    		  data =  purchaseDataList.get(i);
				    	  if (null != signatureList)
				    		  sig =  signatureList.get(i);
				    	  // The first item opens the INAPP_PURCHASE_ITEM_LIST array; every later
				    	  // item, across pages too, appends a comma and an object.
				    	  if (bFirst)
				    		  googleBundle += ",\"INAPP_PURCHASE_ITEM_LIST\":[{\"sku\":\"" + sku + "\",\"data\":\"" + data + "\",\"sig\":\"" + sig + "\"}";
				    	  else
				    		  googleBundle += ",{\"sku\":\"" + sku + "\",\"data\":\"" + data + "\",\"sig\":\"" + sig  + "\"}";
				    	  i++;
				    	  bFirst = false;
				    	  bAny = true;
				      }
			    }
			    else
			    	continuationToken = null;
		    }
		    while (null != continuationToken);
		    // bAny records whether the array was opened, so the closing bracket is added only
		    // then. One owned SKU ends as
		    // ..."INAPP_PURCHASE_ITEM_LIST":[{"sku":"x","data":"...","sig":"..."}]}.
		    if (bAny)
		    	googleBundle += "]}";
		    else
		    	googleBundle += "}";
		    
	    	UnityPlayer.UnitySendMessage("StaticClientObject", "iosUserDataCallback", googleBundle);
		  }
		    catch (RemoteException e) 
		    {
		    	e.printStackTrace();
		    }
	  }
	  
	  /**
	   * Opens the URL in whatever app handles ACTION_VIEW for it; startActivity throws
	   * ActivityNotFoundException if no app does.
	   */
	  public void launchURL(String surl)
	  {
		  Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		  Uri u = Uri.parse(surl); 
		  sendIntent.setData(u);
		  this.startActivity(sendIntent);
	  }
	  
	  /**
	   * Shows a chooser over the apps that accept a plain-text ACTION_SEND.
	   */
	  public void emailAppToFriend(String sBody, String sSubject)
	  {
           Intent emailIntent = new Intent(Intent.ACTION_SEND);
           emailIntent.setType("text/plain");
           emailIntent.putExtra(Intent.EXTRA_SUBJECT, sSubject);
           emailIntent.putExtra(Intent.EXTRA_TEXT, sBody);
           
           this.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	  }
	  
	  public void textAppToFriend(String sText)
	  {
	      // canTextAppToFriend queries for this same action, type and extra.
	      Intent sendIntent = new Intent(Intent.ACTION_VIEW);
	      sendIntent.putExtra("sms_body", sText); 
	      sendIntent.setType("vnd.android-dir/mms-sms");
	      this.startActivity(sendIntent);
	  }
	  
	  public boolean canTextAppToFriend()
	  {
		  // After the first call the answer is cached in static fields, so apps installed or
		  // removed later are not seen until the process restarts.
		  if (!bCheckedForSMS)
		  {
			  String stringExtra = "test message";
		      Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		      sendIntent.putExtra("sms_body", stringExtra);
		      sendIntent.setType("vnd.android-dir/mms-sms");

		      List<ResolveInfo> res = getPackageManager().queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY);
		      
		      bCheckedForSMS = true;
		      bCanSMS = res.size() > 0 ? true : false;
		  }
		  
	      return bCanSMS;
	  }
	  
	  /**
	   * Asks billing for a buy intent for one SKU with an empty developer payload, launches the
	   * purchase screen with request code 1001, and reports the response code to Unity. The
	   * purchase outcome itself arrives later in onActivityResult.
	   */
	  public static void purchaseGoogleIAP(Activity act, String sSKU)
	  {
		  Log.d("Unity", "purchaseGoogleIAP entry");
		  
		  try
		  {
			  Log.d("Unity", "purchaseGoogleIAP mService call");
			  Log.d("Unity", "purchaseGoogleIAP activity.getPackageName() = " +  act.getPackageName());
			  Log.d("Unity", "purchaseGoogleIAP sSKU = " +  sSKU);
			    Bundle buyIntentBundle = mService.getBuyIntent(3, act.getPackageName(), sSKU, "inapp", "");
			    
			    Log.d("Unity", "purchaseGoogleIAP buyIntentBundle");
			    if (null != buyIntentBundle)
			    {
				    // Success gives
				    // {"type":"initiateGoogleIAP","RESPONSE_CODE":0,"BUY_INTENT":{}}; the object
				    // stays empty because the intent is launched here rather than sent.
				    String googleBundle = "{\"type\":\"initiateGoogleIAP\",";
				    int response = buyIntentBundle.getInt("RESPONSE_CODE");
				    googleBundle += "\"RESPONSE_CODE\":" + response;
				    if (response == 0) 
				    {
				    	googleBundle += ",\"BUY_INTENT\":{";
				    	PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
					    // The three zeros are flagsMask, flagsValues and extraFlags, so the empty
					    // fill-in intent changes nothing.
					    act.startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
				    	
				    	googleBundle += "}";
				    }
				    googleBundle += "}";
					UnityPlayer.UnitySendMessage("StaticClientObject", "iosUserDataCallback", googleBundle);
			    }
			    else
			    	Log.d("Unity", "purchaseGoogleIAP googleBundle is null");
		    } 
		    catch (RemoteException e) 
		    {
		    	e.printStackTrace();
		    	Log.d("Unity", "purchaseGoogleIAP fails");
		    } 
		    catch (IntentSender.SendIntentException e) 
		    {
		    	e.printStackTrace();
		    	Log.d("Unity", "purchaseGoogleIAP fails2");
		    }
	  }
	  
	  public static void consumeGoogleIAP(final Activity act, final String sku, final String token)
	  {
		  // The consume runs later on the main thread, after this method has returned; the message
		  // echoes sku and token with the service's code.
		  act.runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
				    try 
				    {
				    	int consumeResponse = mService.consumePurchase(3, act.getPackageName(), token);
				    	String googleBundle = "{\"type\":\"consumeGoogleIAP\",\"sku\":\"" + sku + "\",\"code\":" + consumeResponse + ",\"token\":\"" + token + "\"}";
				    	
				    	UnityPlayer.UnitySendMessage("StaticClientObject", "iosUserDataCallback", googleBundle);
				    } 
				    catch (RemoteException e) 
				    {
				    	e.printStackTrace();
				    } 
				}
			});
	  }
	  
	  /**
	   * Returns the service's code, or 3 when the service is unbound or the call throws.
	   */
	  public static int isBillingAvailable(Activity act)
	  {
		  int response = 3; // billing unavailable
		  
		  if (null != mService)
		  {
			  try 
			  {
				response = mService.isBillingSupported(3, act.getPackageName(), "inapp");
			  } 
			  catch (RemoteException e) 
			  {
				e.printStackTrace();
			  }
		  }
		  
		  return response;
	  }
	  
	  /**
	   * Schedules a one-shot RTC_WAKEUP alarm iSeconds from now that broadcasts the BONUSGF action
	   * with msg as alarm_message.
	   */
	  public void queueAlarm(int iSeconds, String msg, final Activity act)
	  {
		  Calendar cal = Calendar.getInstance();
		  cal.setTimeInMillis(System.currentTimeMillis());
		  cal.add(Calendar.SECOND, iSeconds); 

		  Intent intent = new Intent("com.evviza.goldfish.AlarmReceiver.BONUSGF");
		  intent.putExtra("alarm_message", msg);
		  // The fixed request code with FLAG_UPDATE_CURRENT yields an equal PendingIntent each
		  // time, so a new call replaces the pending alarm and its message instead of adding
		  // another.
		  PendingIntent sender = PendingIntent.getBroadcast(act, 192837, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		  AlarmManager am = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);
		  am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
	  }
	  
	    public static String bytesToHex(final byte[] bytes) 
	    {
	        final char[] hexChars = new char[bytes.length * 2];
	        for (int j = 0; j < bytes.length; j++) 
	        {
	            // Masking turns the signed byte into 0–255; for example, byte -1 becomes 255,
	            // whose high and low nibbles both map to 'f'.
	            final int v = bytes[j] & 0xFF;
	            hexChars[j * 2] = hexArray[v >>> 4];
	            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
	        }
	        
	        return new String(hexChars);
	    }
	  
	   /**
	    * Lower-case hex SHA-1 of the bytes; toSHA256 and toMD5 below follow the same path.
	    */
	   public static String toSHA1(byte[] convertme) 
	   {
	        MessageDigest md = null;
	        try 
	        {
	            md = MessageDigest.getInstance("SHA-1");
	        } 
	        catch (final NoSuchAlgorithmException e) 
	        {
	            e.printStackTrace();
	        }

	        return bytesToHex(md.digest(convertme));
	    }
	   
	   public static String toSHA256(byte[] convertme) 
	   {
	        MessageDigest md = null;
	        try 
	        {
	            md = MessageDigest.getInstance("SHA-256");
	        } 
	        catch (final NoSuchAlgorithmException e) 
	        {
	            e.printStackTrace();
	        }

	        return bytesToHex(md.digest(convertme));
	    }

	    public static String toMD5(byte[] convertme) 
	    {
	        MessageDigest md = null;
	        try 
	        {
	            md = MessageDigest.getInstance("MD5");
	        } 
	        catch (final NoSuchAlgorithmException e) 
	        {
	            e.printStackTrace();
	        }
	        
	        return bytesToHex(md.digest(convertme));
	    }
	    
	    /**
	     * Keeps only hex-digit characters and upper-cases them. For example, "35-20a" becomes
	     * "3520A", and empty input gives an empty string.
	     */
	    static public String sanitize(String convertme)
	    {
	    	String ret = "";
	    	
	    	for (int i=0;i<convertme.length();i++)
	    	{
	    		if (convertme.charAt(i) >= '0' && convertme.charAt(i) <= '9')
	    			ret += convertme.substring(i,i+1);
	    		else if (convertme.charAt(i) >= 'a' && convertme.charAt(i) <= 'f')
	    			ret += convertme.substring(i,i+1);
	    		else if (convertme.charAt(i) >= 'A' && convertme.charAt(i) <= 'F')
	    			ret += convertme.substring(i,i+1);
	    	}
   
	    	return ret.toUpperCase(Locale.US);
	    }
	  
	  /**
	   * Builds a comma-separated tag in this order: an MD5 of the sanitized device id plus the
	   * key, then the Android ID with its SHA-1, MD5 and SHA-256 in upper and lower case, then the
	   * device id with its MD5, SHA-1 and SHA-256.
	   */
	  public static String getAndroidSUtag(Activity act, String KA_API_key)
	  {	
		  String IMEI = "";
		  final ContentResolver cr = act.getContentResolver();
          String AID = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
          // A null value becomes an empty string so the hashing and concatenation below still run.
          if (null == AID)
        	  AID = "";
	    
	    final TelephonyManager tm = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) 
		{
		    IMEI = tm.getDeviceId();
		    if (null == IMEI)
		    	IMEI = "";
		}
	    
	    // getBytes uses the platform default charset, so the hashes depend on it.
	    String sNewTag = toMD5((sanitize(IMEI) + KA_API_key).getBytes());
	    String suStr = sNewTag + "," + AID + "," + toSHA1(AID.toUpperCase(Locale.US).getBytes()) + "," + toSHA1(AID.toLowerCase(Locale.US).getBytes()) +
	    					"," + toMD5(AID.toUpperCase(Locale.US).getBytes()) + "," + toMD5(AID.toLowerCase(Locale.US).getBytes()) +
	    					"," + toSHA256(AID.toUpperCase(Locale.US).getBytes()) + "," + toSHA256(AID.toLowerCase(Locale.US).getBytes()) +
	    					"," + IMEI + "," + toMD5(IMEI.getBytes()) + "," + toSHA1(IMEI.getBytes()) + "," + toSHA256(IMEI.getBytes());
	    
	    Log.d("Unity", "getAndroidSUtag suStr = " + suStr);
	    
	    return suStr;
	  }
	  
	  public static boolean facebookAppInstalled(Activity act)
	  {
		  boolean ret = false;
		  
		  try 
          { 
			  // A lookup failure throws NameNotFoundException, which leaves ret false.
			  ApplicationInfo fb = act.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
			  ret = fb != null ? true : false;
          } 
		  catch(PackageManager.NameNotFoundException e) 
		  {
          }
		  
		  return ret;
	  }
	  
	  public boolean supportsOpenGLES2() 
	  {
		    final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		    final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
		    // reqGlEsVersion keeps the major version in the upper 16 bits, so 0x00020000 is 2.0
		    // and every later version compares greater.
		    return configurationInfo.reqGlEsVersion >= 0x00020000;
	  }
	  
	  public static String GetCountryCode()
	  {
		  // getCountry returns an empty string when the default locale has no country.
		  return Locale.getDefault().getCountry();	
	  }
}
