/*
 * Downloads the image URLs saved for one widget into a fresh per-widget folder on external
 * storage. Progress is reported through a status value in shared preferences. onHandleIntent reads
 * the widget id, sets the status to 2 and loads the newline-separated URL list. makedir then wipes
 * and recreates the target folder, recording its path in preferences. Each URL is streamed to a
 * file named after its last path segment. The stored status is checked before every URL, so
 * changing it away from 2 stops the run. It ends as 3 on completion or 9 on an exception.
 */
package jp.rendalio.mephotowidget2;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.http.AndroidHttpClient;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class PicasaDownloadService extends IntentService{

  String mEXstatus = "";
  private static final String TAG = "PICASA SERVICE";
  /**
   * Each preference key is used with appWidgetID appended, so every widget has its own status, URL
   * list and folder entries.
   */
  private static final String KEY_GALBUM_STATUS = "_gAlbumStatus";
  private static final String KEY_GALBUM_LIST = "_gAlbumList";
  private static final String KEY_GALBUM_DL_DIR = "_gAlbumDownloadDir";
  private static final String KEY_DISPLAYIMAGE0 = "_displayImage0";
  private static final String KEY_STORAGEPATH = "_storagePath";
  private static final String PREF_KEY = "prefSkin";

  /**
   * Set by makedir to the created folder and used as the parent of every downloaded file; it is
   * reset to "" if makedir hits a SecurityException.
   */
  String saveDirPath = "";
  String subDirName = "download";

  /**
   * Read from the intent before anything else, because getEXstragePath and every preference key
   * depend on it.
   */
  int appWidgetID;

  AndroidHttpClient client = null;
  SharedPreferences sharedPref;
  /**
   * Created in onHandleIntent, and makedir writes through it, so makedir must not run before
   * onHandleIntent has set it.
   */
  SharedPreferences.Editor editor;
  private static int BUFFSIZE = 16384;
  String[] imageUrlArray;
  PicasaUtil pUtil;

  //--------------------------------------------------------------------------
  private static final int MEDIA_BAD_REMOVAL     = -11;
  private static final int MEDIA_NOFS              = -12;
  private static final int MEDIA_UNMOUNTABLE       = -13;
  private static final int MEDIA_UNMOUNTED         = -14;
  /**
   * Only MEDIA_MOUNTED is positive, so isWrite accepts just that state. Read-only is 0, so isRead
   * also accepts it. Every other state is negative.
   */
  private static final int MEDIA_MOUNTED_READ_ONLY = 0;
  private static final int MEDIA_MOUNTED           = 1;
  private static final int MEDIA_CHECKING     = -1;
  private static final int MEDIA_REMOVED          = -90;
  private static final int MEDIA_SHARED           = -5;
  private static final int MEDIA_UNKOWN_ERROR     = -99;

  private static final String MEDIA_BAD_REMOVAL_TXT          = "Bad Removal.";
  private static final String MEDIA_NOFS_TXT          = "No FileSystems.";
  private static final String MEDIA_UNMOUNTABLE_TXT   = "Cannot Mount.";
  private static final String MEDIA_UNMOUNTED_TXT     = "Donot Mount.";
  private static final String MEDIA_MOUNTED_READ_ONLY_TXT = "Read Only.";
  private static final String MEDIA_MOUNTED_TXT           = "OK.";
  private static final String MEDIA_CHECKING_TXT     = "Checking.";
  private static final String MEDIA_REMOVED_TXT           = "Removed.";
  private static final String MEDIA_SHARED_TXT            = "Shared.";
  private static final String MEDIA_UNKOWN_ERROR_TXT      = "Unknown Error.";
  //--------------------------------------------------------------------------

  // Constructor
  public PicasaDownloadService() {
        super("PicasaDownloadService");
        Log.d(TAG, "onHandleIntent INIT");
  }

  public PicasaDownloadService(String name) {
    super(name);
  }

  public boolean isWrite(){
        boolean v_ret = false;

        // Example: a mounted card gives 1 and true, while a read-only card gives 0 and false.
        if(getStatus() > 0){
            v_ret = true;
        }
        return v_ret;
    }

    // <summary>
    // read o.K ?
    // </summary>
    // <return>true(ok):false(ng)</return>
    public boolean isRead(){
        boolean v_ret = false;

        if(getStatus() >= 0){
            v_ret = true;
        }
        return v_ret;
    }

    // <summary>
    // writable path ?
    // </summary>
    // <param name="arg_dirName">directory name</param>
    // <return>String wratable full path</return>
    public String getEXstragePath(Context arg_context,String arg_dirName,int arg_EXstrage){
        String v_ret = "";
        Log.d(TAG,"data dir = " + Environment.getDataDirectory() + File.separator + "data" + File.separator + getEXstrageDirName(arg_context, 1) + File.separator );
        Log.d(TAG,"SD dir = " + Environment.getExternalStorageDirectory());

        // Example: with external storage at /sdcard, dirName App and widget 5, mode 0 gives
        // /sdcard/App/download/5. A mode other than 0 or 1 leaves only the /download/5 suffix.
        if(arg_EXstrage == 0){v_ret = Environment.getExternalStorageDirectory() + File.separator + arg_dirName;}
        else if(arg_EXstrage == 1){v_ret = Environment.getDataDirectory() + File.separator + "data" + File.separator + getEXstrageDirName(arg_context, 1) + File.separator + arg_dirName;}
        return v_ret + File.separator + subDirName + File.separator +  appWidgetID;
    }

    // <summary>
    // directory name (0:app name, 1:package name)
    // </summary>
    // <return>String directory name</return>
    public String getEXstrageDirName(Context arg_context,int arg_EXstrage){
        String v_ret = "";

        if(arg_EXstrage == 0){v_ret = arg_context.getString(R.string.app_name);}
        else if(arg_EXstrage == 1){v_ret = arg_context.getPackageName();}

        return v_ret;
    }

    // <summary>
    // get File Separator
    // </summary>
    // <return>String Separator</return>
    public String getFileSeparator(){
      return File.separator;
    }

    // <summary>
    // make directory
    // </summary>
    // <param name="arg_dirName">directory name</param>
    // <param name="arg_EXstrage">(0:SD card, 1:Internal memory)</param>
    // <return>int  1:OK -1:Error</return>
    public int makedir(Context arg_context,String arg_dirName,int arg_EXstrage){
        int v_ret= -1;

        // get full path
        String folderPath = getEXstragePath(arg_context, arg_dirName, arg_EXstrage);
        // The folder path is stored under two keys and the displayed-image index is reset to 0
        // before the folder exists, so these entries are written even if creation fails.
        editor.putString(KEY_GALBUM_DL_DIR +appWidgetID, folderPath);
        editor.putString(KEY_STORAGEPATH +appWidgetID, folderPath);
        editor.putInt(KEY_DISPLAYIMAGE0+appWidgetID, 0);
        editor.commit();

        Log.d(TAG, ":::::::::::::::");
        Log.d(TAG, "makedir target : "+folderPath);
        Log.d(TAG, ":::::::::::::::");

        File v_dir = new File(folderPath);

        try{
            if(!v_dir.exists()){
                Log.d(TAG,"makedir = "+ folderPath);
                v_dir.mkdirs();
                v_ret = 1;
                saveDirPath = folderPath;
            }else{
                Log.d(TAG,"makedir = Directory exists");
                // An existing folder is deleted recursively and recreated, so files from an
                // earlier download for this widget are removed first.
                _delete(v_dir);
                v_dir.mkdirs();
                // Both branches return 1 whenever no SecurityException is thrown; the result of
                // mkdirs is not checked.
                v_ret = 1;
                saveDirPath = folderPath;
            }
        }catch(SecurityException ex){
            ex.printStackTrace();
            Log.d(TAG,"makedir fail " + ex);
            saveDirPath ="";
        }
        return v_ret;
    }

    // <summary>
    // read and write status
    // </summary>
    // <return>int status</return>
    public int getStatus() {
        int ret = 0;
        mEXstatus = Environment.getExternalStorageState();

        // Compares the platform storage-state string case-insensitively against each Environment
        // constant; unmatched states map to MEDIA_UNKOWN_ERROR.
        if (mEXstatus.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            ret = MEDIA_MOUNTED;
        } else if (mEXstatus.equalsIgnoreCase(Environment.MEDIA_CHECKING)) {
            ret = MEDIA_CHECKING;
        } else if (mEXstatus.equalsIgnoreCase(Environment.MEDIA_REMOVED)) {
            ret = MEDIA_REMOVED;
        } else if (mEXstatus.equalsIgnoreCase(Environment.MEDIA_SHARED)) {
            ret = MEDIA_SHARED;
        } else if (mEXstatus.equalsIgnoreCase(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            ret = MEDIA_MOUNTED_READ_ONLY;
        } else if (mEXstatus.equalsIgnoreCase(Environment.MEDIA_BAD_REMOVAL)) {
            ret = MEDIA_BAD_REMOVAL;
        } else if (mEXstatus.equalsIgnoreCase(Environment.MEDIA_NOFS)) {
            ret = MEDIA_NOFS;
        } else if (mEXstatus.equalsIgnoreCase(Environment.MEDIA_UNMOUNTABLE)) {
            ret = MEDIA_UNMOUNTABLE;
        } else if (mEXstatus.equalsIgnoreCase(Environment.MEDIA_UNMOUNTED)) {
            ret = MEDIA_UNMOUNTED;
        }else{
            ret = MEDIA_UNKOWN_ERROR;
        }
        return ret;
    }

    // <summary>
    // read and write status then return String
    // </summary>
    // <return>String Status Text</return>
    public String getStatusText(int exstatusId) {
        String ret_text = "";

        // Reverse of getStatus; any id not listed, including arbitrary numbers, yields the
        // unknown-error text.
        if (exstatusId == MEDIA_MOUNTED) {ret_text = MEDIA_MOUNTED_TXT;}
        else if (exstatusId == MEDIA_MOUNTED_READ_ONLY) {ret_text = MEDIA_MOUNTED_READ_ONLY_TXT;}
        else if (exstatusId == MEDIA_REMOVED) {ret_text = MEDIA_REMOVED_TXT;}
        else if (exstatusId == MEDIA_SHARED) {ret_text = MEDIA_SHARED_TXT;}
        else if (exstatusId == MEDIA_BAD_REMOVAL) {ret_text = MEDIA_BAD_REMOVAL_TXT;}
        else if (exstatusId == MEDIA_CHECKING) {ret_text = MEDIA_CHECKING_TXT;}
        else if (exstatusId == MEDIA_NOFS) {ret_text = MEDIA_NOFS_TXT;}
        else if (exstatusId == MEDIA_UNMOUNTABLE) {ret_text = MEDIA_UNMOUNTABLE_TXT;}
        else if (exstatusId == MEDIA_UNMOUNTED) {ret_text = MEDIA_UNMOUNTED_TXT;}
        else{ret_text = MEDIA_UNKOWN_ERROR_TXT;}
        return ret_text;
    }

    // Get filename from url reference
    protected String getFilenameFromURL(String urlString){
        String s = "";
        URL url;
        try{
            url = new URL(urlString);
        }catch(Exception e){
            return s;
        }
        String[] p = url.getFile().split("/");
        s = p[p.length - 1];
        if(s.indexOf("?") > -1){
            s = s.substring(0,s.indexOf("?"));
        }
        return s;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
      Log.d(TAG,"onHandleIntent Start");

      // initialize
      // status: 2 = downloading, 3 = finished, 9 = error
      appWidgetID = intent.getIntExtra("appWidgetID", 0);
      sharedPref = getSharedPreferences(PREF_KEY, MODE_PRIVATE);
      int currentStatus = sharedPref.getInt(KEY_GALBUM_STATUS +appWidgetID, 0);
      Log.d(TAG,"onHandleIntent : Current status : "+currentStatus);
      editor = sharedPref.edit();
      // Status 2 is committed before the loop, because the loop continues only while the stored
      // value is still 2.
      editor.putInt(KEY_GALBUM_STATUS +appWidgetID, 2);
      editor.commit();

      // An empty or missing list splits into a single "". That entry fails URL parsing, yields an
      // empty file name and is skipped.
      imageUrlArray = sharedPref.getString(KEY_GALBUM_LIST +appWidgetID,"").split("\n",0);
      String tmpDir= getEXstrageDirName(getApplicationContext(),0);
      makedir(getApplicationContext(),tmpDir,0);

      Log.d(TAG,"onHandleIntent : Current status : "+ sharedPref.getInt(KEY_GALBUM_STATUS +appWidgetID, 0));

      try{
        Log.d(TAG,"onHandleIntent : Loop start..");
        client = AndroidHttpClient.newInstance("Android UserAgent");
        HttpResponse res;

        String targetURL = "";
        for (String url : imageUrlArray) {
          // The status is re-read from preferences for every URL, so a value other than 2 stops
          // the download before the next file.
          if(sharedPref.getInt(KEY_GALBUM_STATUS +appWidgetID, 0) == 2){
            targetURL = url;
            if(targetURL != null && targetURL !=""){
              String fileName = getFilenameFromURL(targetURL);
              if(!fileName.equals("")){
                // HTTP Get
                HttpGet request = new HttpGet(targetURL);
                res = client.execute(request);
                InputStream ResInStream = res.getEntity().getContent();

                byte[] b = new byte[4096];
                int totalByte = 0;
                int readByte;
                String target = saveDirPath + getFileSeparator() + fileName;

                // ファイルStream準備
                File imageFile = new File(target);
                // Opened with append false, so a file with the same name is overwritten; two URLs
                // ending in the same name keep only the later image.
                FileOutputStream fos = new FileOutputStream(imageFile, false);
                DataOutputStream dataOutStream = new DataOutputStream(new BufferedOutputStream(fos));

                // Loop
                while (-1 != (readByte = ResInStream.read(b))) {
                  dataOutStream.write(b, 0, readByte);
                  totalByte += readByte;
                }

                if(dataOutStream != null){
                  dataOutStream.close();
                }
                ResInStream.close();
                Log.d(TAG, "Access: Output : "+target);
              }else{
                Log.d(TAG,"onHandleIntent : fileName: "+fileName);
              }
            }
          }else{
            // no longer downloading
            break;
          }
        }
      }catch(Exception e){
        Log.d(TAG, "Access: Exception : "+ e);
        // Any exception ends the loop for all remaining URLs and records 9. Because 9 is not 2,
        // the completion check below leaves it unchanged.
        editor.putInt(KEY_GALBUM_STATUS +appWidgetID, 9);
        editor.commit();
      }finally{
        client.close();
      }
      // Only a run that still reads 2 is marked finished as 3, so an error or an externally
      // changed status is kept.
      if(sharedPref.getInt(KEY_GALBUM_STATUS +appWidgetID, 0) == 2){
        editor.putInt(KEY_GALBUM_STATUS +appWidgetID, 3);
        editor.commit();
      }
      Log.d(TAG,"onHandleIntent : Current status : "+ sharedPref.getInt(KEY_GALBUM_STATUS +appWidgetID, 0));
    }

    @Override
    public void onDestroy() {
      super.onDestroy();
  }

  /**
   * Deletes depth-first: children are removed before their directory, because deleting a non-empty
   * directory does not succeed.
   */
  public void _delete(File f) {
        if(f.exists()){
            if (f.isFile()) {
                f.delete();
            }

            if(f.isDirectory()){
                File[] files = f.listFiles();
                for(int i=0;i<files.length;i++){_delete(files[i]);}
                f.delete();
            }
        }
    }
  
}
