/*
 * Fetches a Google account's OAuth2 token for the Picasa Web data scope, then downloads a list of
 * image entries and saves it to shared preferences for one widget. The token request is
 * asynchronous: getAuthToken returns at once, and mCallBack later fills authToken and sets
 * endGetAccountFlag to 1, which callers can poll. createImageList reads the current token, so it
 * gives a useful result only after that flag is set. It starts a PicasaImageListHttpAccess task
 * and polls it through a Handler until it finishes, then setImagelistPref stores the list.
 */
package jp.rendalio.mephotowidget2;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

//PicasaUtilクラス
public class PicasaUtil {
	
	static final String TAG = "PICASA";
	static final String ACCOUNT_TYPE = "com.google";

	//AccountManager取得
	AccountManager mAccountManager = null;
	
	//AUTH_TOKEN_TYPE設定
	static final String AUTH_TOKEN_TYPE = "oauth2:https://picasaweb.google.com/data/";

	
	public String authToken = "";
	public String accountName = "";
	/**
	 * Starts at 0 and is set to 1 whenever a token request ends, whether it succeeds or fails;
	 * nothing here sets it back to 0.
	 */
	public int endGetAccountFlag = 0;
	
	private static final String PREF_KEY = "prefSkin";
	private static final String KEY_GALBUM_STATUS = "_gAlbumStatus";
    private static final String KEY_GALBUM_LIST = "_gAlbumList";
	
    SharedPreferences sharedPref;
    SharedPreferences.Editor editor;
    
    public ArrayList<String[]> albumList = new ArrayList<String[]>();
    public ArrayList<String> imageList = new ArrayList<String>();
    
    private PicasaImageListHttpAccess imageListLoader;
    
    //画像リスト取得スレッド終了待ちhandler
    private Handler imageHandler;

	
	//all get account(g account)
	public Account[] getAccountList(Context mContext,Activity activity){
		
		mAccountManager = AccountManager.get(mContext);
        // Returns only accounts of the Google account type; the array is empty if the device has
        // none.
        Account[] accounts = mAccountManager.getAccountsByType(ACCOUNT_TYPE);
        //Accouuntを返す
        return accounts;
	}
	
	//get auth token
	public String getAuthToken(Context mContext,Activity activity,Account acc){
		
        mAccountManager = AccountManager.get(mContext);
        
        //渡す予定もなくNULLで初期化
        Bundle options = null;
        //今の認証情報は無効にする
        mAccountManager.invalidateAuthToken(ACCOUNT_TYPE, this.getCurrentAuthToken());    	

        // The old token is invalidated first so the account manager issues a new one instead of
        // returning its cached one. The token itself arrives later in mCallBack, so this method
        // always returns an empty string.
        try {
        	//新しく取得する
            mAccountManager.getAuthToken(acc, AUTH_TOKEN_TYPE, options, activity, mCallBack, null);

        } catch (IllegalStateException e) {
        	endGetAccountFlag = 1;
            Log.e(TAG, "[getAccountList] getAccessToken Fail ", e);
        }	        
		return "";
	}

	//MAIN ACTIVITYへのCALL BACK
    private AccountManagerCallback<Bundle> mCallBack = new AccountManagerCallback<Bundle>() {
        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            // getResult blocks until the request completes and throws if it was cancelled or
            // failed. Every failure branch still sets the flag, so a caller polling it never waits
            // forever.
            try {
            	//メインResultに設定しておく
                Bundle bundle = future.getResult();
             
                //tokenを退避しておく
                authToken = bundle.getString(AccountManager.KEY_AUTHTOKEN);
                
                //threadで処理再開(メインスレッドで処理するため)
            	Handler handler = new Handler(); 
            	// On success, the flag is set through a Runnable posted to the Handler of the
            	// thread running the callback, so it is set after this callback returns.
            	handler.post(new Runnable() { 
            		public void run() { 
            			endGetAccountFlag = 1;
            		} 
            	}); 
                
            } catch (OperationCanceledException e) {
            	endGetAccountFlag = 1;
                Log.e(TAG, "[getAccountList] getAuthToken Fail 1" ,e);
            } catch (AuthenticatorException ae) {
            	endGetAccountFlag = 1;
                Log.e(TAG, "[getAccountList] getAuthToken Fail 2" ,ae);
            } catch (IllegalStateException e) {
            	endGetAccountFlag = 1;
                Log.e(TAG, "[getAccountList] getAuthToken Fail 3" ,e);
            }catch (IOException ie) {
            	endGetAccountFlag = 1;
                Log.e(TAG, "[getAccountList] getAuthToken Fail 4" ,ie);
            }
            // The token value is masked in the log.
            Log.d(TAG, "[getAccountList] getAuthToken TOKEN: ***");
        }
    };
    
    public String getCurrentAuthToken(){
    	return this.authToken;
    }
		
	
	//create image list
	public void createImageList(Context c,int appWidgetID,String URL,Intent it){
		   
		context = c;
		// A final copy is needed because the anonymous Handler below reads the widget ID.
		final int tmpAppWidgetID = appWidgetID;
		
		imageHandler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				// Cancellation is checked before status, so a cancelled task never reaches the
				// saving branch.
				if (imageListLoader.isCancelled()){
					cancelImageListLoader();
				}else if (imageListLoader.getStatus() == AsyncTask.Status.FINISHED){
					
					Log.d(TAG, "[createImageList] imageListLoader -> AsyncTask.Status.FINISHED");
					
					//get image list
					imageList =imageListLoader.returnImageList();
					
					//プリファレンスへ保存
					setImagelistPref(context,tmpAppWidgetID);

				}else{
					// The task is still running, so this checks again in 100 ms. The loop ends
					// only on cancellation or completion.
					imageHandler.sendEmptyMessageDelayed(0,100);
				}
			}
		};
		
		
		//set parameter
		imageListLoader = new PicasaImageListHttpAccess(this.getCurrentAuthToken(),URL,context);
		
		// 画像リスト取得スレッド実行
		imageListLoader.execute();
		

		// 画像読み込みスレッド終了待ち
		imageHandler.sendEmptyMessage(0);			
	}
	
	
	private void cancelImageListLoader(){
		if (imageListLoader != null)
			imageListLoader.cancel(true);
	}
	

	public String getImageList(){
		
		//test
		return "imageList";
	}
	
	Context context;
	public void setImagelistPref(Context c,int appWidgetID){
		
        this.context = c.getApplicationContext();
                
        String tmpStr = "";
        
            // Entries are joined with a trailing newline, for example ["a","b"] becomes "a\nb\n".
            for (String s : imageList)
            {
                //改行コードで区切って連結する
            	tmpStr += s + "\n";
            }
        sharedPref = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        editor = sharedPref.edit();
        // Keys are suffixed with the widget ID, for example ID 5 gives "_gAlbumList5", and status
        // 1 marks a stored list.
        editor.putString(KEY_GALBUM_LIST + appWidgetID , tmpStr);
        editor.putInt(KEY_GALBUM_STATUS + appWidgetID , 1);
        editor.commit();

        //get check
        String tmpPref = sharedPref.getString(KEY_GALBUM_LIST + appWidgetID, "");
        
    	//件数確認用に分割
    	String[] testArray = tmpPref.split("\n", 0);
    	
    	// split with limit 0 drops trailing empty strings, so ["a","b"] logs 2. An empty list
    	// stores "" and logs 1.
    	Log.d("PICASA STORAGE","[PicasaUtil] imageList Get (SharedPreferences to string[]) : count : "+ testArray.length);

	}
	

	
	//function replace char
	public static String replaceString(String orgStr, String srcStr, String destStr) {
		String retStr = "";
	    // A null or empty input yields "".
	    if (orgStr == null || orgStr.length() == 0) {
	        return retStr;
	    }

	    int srcStrLen = srcStr.length();
	    int destStrLen = destStr.length();
	    int pos = 0;

	    StringBuffer orgStrBuff = new StringBuffer(orgStr);
	    try {
	        // After each replacement the search resumes past the inserted text, so replacement
	        // text that contains srcStr is not replaced again. For example, "aXa" with "a"→"ab"
	        // gives "abXab".
	        for (pos = 0; (pos = orgStrBuff.indexOf(srcStr, pos)) >= 0; pos += destStrLen) {
	        	orgStrBuff = orgStrBuff.replace(pos, pos + srcStrLen, destStr);	
	        }
	    } catch (Exception ex) {
	        // On any exception, the text replaced so far is returned.
	        return orgStrBuff.toString();
	    }

	    return orgStrBuff.toString();
	}
	
}
