/*
 * Prepares the HTML content for a WebView in two download stages, then shows it. On create,
 * dataUpdate1 reads the saved skin version, checks storage and network, and unpacks the bundled
 * assets.zip if the storage folders are missing. It then starts downloading version.txt.
 * _progressHandler polls the UseHttpDownload task every 100 ms. When the version file finishes, it
 * runs dataUpdate2, which parses the number and starts the assets.zip download. When the zip
 * finishes, it runs dataUpdate3 to unzip and save the version, then loads data.html from storage.
 * If the task is cancelled (onPause and onStop cancel it), the handler picks a page from the
 * storage and network flags and loads it.
 */
package jp.rendalio.mephotowidget2;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;

public class TestHttpActivity extends Activity {
    private final String TAG              = "TestHttpActivity";
    
    SharedPreferences _shared;
    SharedPreferences.Editor _shared_editor;
    /**
     * Saved skin version; -1, the default on read, marks a first run. The button clears it, and a
     * successful unzip rewrites it.
     */
    private static final String KEY_SKIN_VERSION = "widgetSkinVersion";
    private static final String PREF_KEY         = "prefSkin";
    private static final String DATA_DIR_NAME = "data";
    
    /**
     * Loaded in dataUpdate1, raised in dataUpdate2 when version.txt holds a larger number, and
     * saved in dataUpdate3 once the zip is unpacked.
     */
    private int _myVersion = -1;
 
    // assets バージョン隔ファイル取得URL
    private final String VERSIONCHECK_URL  = "https://widget-data.example/hid_data/pfw/version.txt";
    private final String ZIPDATA_URL       = "https://widget-data.example/hid_data/pfw/assets.zip";
    // assets ディレクトリ(フルパスのほんの一部) 
    private final String ASSETSDIR_PATH    = File.separator + "android_asset";

    private final String INDEXFILE_NAME = "data.html";
    /**
     * The page the WebView loads: it starts at the bundled copy and is switched to the storage
     * copy once the data is ready or a download is cancelled.
     */
    private String _index_path = ASSETSDIR_PATH + File.separator + INDEXFILE_NAME;
    
 // SDcardを使う場合（true）使わない場合　（false）
    private static final boolean USE_EXTERNAL_STORAGE = true;
    
    private boolean _isFirst = true;
    /**
     * Refreshed by dataUpdate1 and dataUpdate2; the handler reads both flags to choose a page when
     * a download is cancelled.
     */
    private boolean _isSDuse = true;
    private boolean _isNet   = true;
    private boolean _isNew = false;
    private boolean _isDataReady = false;
    
    WebView _webView;
    UseExternalStorage mEXStorage;
    ConnectivityManager cm;
    
    /**
     * Download stage: "start" while version.txt downloads, "versiondata_downloaded" while
     * assets.zip downloads, "Ready." after unpacking.
     */
    private String _dataMode = "";
    private int    _dataType = -1;
    private Button   _loadStartButton;
    private ProgressDialog _progressDialog;
    private UseHttpDownload _fileLoader;
    private Handler _progressHandler;

    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "**************" + "onCreate");
        
        setContentView(R.layout.main);
        
        _loadStartButton = (Button)findViewById(R.id.loadStartButton);
        _loadStartButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {     
                // Removing the saved version makes the next launch read -1 and count as a first
                // run.
                _shared.edit().remove(KEY_SKIN_VERSION).commit();
    
                Toast.makeText(TestHttpActivity.this, "Clear _sharedprefernce", Toast.LENGTH_SHORT).show();
            }
        });
        
        _dataMode = "start";
        _shared   = getSharedPreferences(PREF_KEY, MODE_PRIVATE);
        _webView  = (WebView)findViewById(R.id.webView1);

        
        
        // ハンドラ  ダウンロードの進捗状態のチェック処理
        _progressHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                
                // Cancellation is checked first because a cancelled AsyncTask also ends in
                // FINISHED status; checked the other way round, a cancel would be treated as a
                // completed stage.
                if (_fileLoader.isCancelled()) {
                    Log.d(TAG,"_progressHandler  _fileLoader.isCancelled");
                    if (_dataMode.equals("start")) {
                        // 初回起動時ダウンロード中止の場合
                        if( _isSDuse == false) {
                            _index_path = ASSETSDIR_PATH + File.separator + INDEXFILE_NAME;
                        } else if( _isNet == false) {
                            _index_path = mEXStorage.getEXstragePath(getApplicationContext(),getApplicationContext().getString(R.string.app_name),Context.MODE_PRIVATE) + File.separator + "assets" + File.separator + INDEXFILE_NAME;
                        } else {
                            _index_path = mEXStorage.getEXstragePath(getApplicationContext(),getApplicationContext().getString(R.string.app_name),Context.MODE_PRIVATE) + File.separator + "assets" + File.separator + INDEXFILE_NAME;                            
                       }
                        
                    } else if (_dataMode.equals("versiondata_downloaded")) {
                        // 最新リストダウンロード中止の場合
                        if( _isSDuse == false) {
                            _index_path = ASSETSDIR_PATH + File.separator + INDEXFILE_NAME;
                        } else if( _isNet == false) {
                            _index_path = mEXStorage.getEXstragePath(getApplicationContext(),getApplicationContext().getString(R.string.app_name),Context.MODE_PRIVATE) + File.separator + "assets" + File.separator + INDEXFILE_NAME;
                        } else {
                            _index_path = mEXStorage.getEXstragePath(getApplicationContext(),getApplicationContext().getString(R.string.app_name),Context.MODE_PRIVATE) + File.separator + "assets" + File.separator + INDEXFILE_NAME;
                        }
                    }                
                    Log.d(TAG,"_progressHandler  load canceled " + _dataMode );                    
                    Log.d(TAG,"_progressHandler  _index_path = "  + _index_path );                    
                    _progressDialog.dismiss();
                    // Polling ends here because no further message is sent.
                    startWebView();
                    
                } else if (_fileLoader.getStatus() == AsyncTask.Status.FINISHED) {
                    
                        // 第一段階　バージョンファイルのダウンロード
                        // 第二段階　本体データのダウンロード
                        Log.d(TAG,"_dataMode = "  + _dataMode );                    
                        // Stage one is done. dataUpdate2 only queues the next poll, which runs
                        // after this method returns, so _dataMode is already advanced when that
                        // poll sees the zip task.
                        if (_dataMode.equals("start")) {
                            _index_path = ASSETSDIR_PATH + File.separator + INDEXFILE_NAME;
                            dataUpdate2();
                            _dataMode = "versiondata_downloaded";
                        } else if (_dataMode.equals("versiondata_downloaded")) {
                            // Stage two: unpack the zip, then switch to the page in storage and
                            // stop polling.
                            dataUpdate3();
                            _dataMode = "Ready.";
                            Log.d(TAG,"_dataMode = "  + _dataMode );   
                            _index_path = mEXStorage.getEXstragePath(getApplicationContext(),getApplicationContext().getString(R.string.app_name),Context.MODE_PRIVATE) + File.separator + "assets" + File.separator + INDEXFILE_NAME;
                            _progressDialog.dismiss();
                            startWebView();
                        }
                    
                } else {
                    // DL中の表示値設定・DLイベント発生
                    Log.d(TAG,"load = " + _fileLoader.getLoadedBytePercent() + "%");
                    // The value is a percentage, which fits the dialog's default maximum of 100.
                    _progressDialog.setProgress(_fileLoader.getLoadedBytePercent());
                    // Polls again in 100 ms until the task finishes or is cancelled.
                    _progressHandler.sendEmptyMessageDelayed(0, 100);
                }

            }
        };

        
        // データ準備
        dataUpdate1();
        
        // ダイアログ生成
        showDialog(0);
        // showDialog(0) has just built _progressDialog through onCreateDialog, so the field is set
        // here.
        _progressDialog.setProgress(0);
        
        
        // ダウンロード処理呼び出し
        _progressHandler.sendEmptyMessage(0);
        
        
        _shared_editor = _shared.edit();
        // This runs before the queued handler message is handled, so it stores the version read in
        // dataUpdate1, not a downloaded one.
        _shared_editor.putInt(KEY_SKIN_VERSION, _myVersion).commit();

    }

    public void startWebView() {
        Log.d(TAG,"startWebView = "  + _index_path);        
        removeDialog(0);
        _webView.loadUrl("file://" + _index_path);                
    }
    
    
    
    @Override
    public void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onPause() {
        Log.d(TAG,"onPause");        
        super.onPause();
        
        // DLのキャンセル・スレッド終了
        cancelLoad();
        
    }
    
    @Override
    protected void onStop() {
        Log.d(TAG,"onStop");        
        super.onStop();
        
        // DLのキャンセル・スレッド終了
        cancelLoad();
        
    }

    // DLのキャンセル・スレッド終了
    private void cancelLoad() {
        if(_fileLoader != null) {
            // Passing true lets the running download thread be interrupted; isCancelled then
            // reports true to the handler.
            _fileLoader.cancel(true);
        }
    }

    // データ準備
    public int dataUpdate1() {
        // The return value stays -1; the method's effect is on the fields and the started
        // download.
        int v_ret = -1; 
        
        _shared   = getSharedPreferences(PREF_KEY, MODE_PRIVATE);

        mEXStorage = new UseExternalStorage();
        // -1 when nothing is stored, which marks a first run.
        _myVersion = _shared.getInt(KEY_SKIN_VERSION, -1);
        cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();


        //
        // 初回起動か２回目以降か判別
        //
        if (-1 == _myVersion) {
            Log.d(TAG, "First Time " + _myVersion);
            Toast.makeText(this, "1回目", Toast.LENGTH_SHORT).show();
            _isFirst = true;
        } else {
            Log.d(TAG, "Second Time " + _myVersion);
            Toast.makeText(this, "2回目", Toast.LENGTH_SHORT).show();
            _isFirst = false;
        }

        //
        // 2回目以降の場合のファイル存在チェック
        //
        if (mEXStorage.isWrite() == true) {
            // SDがマウントされていること
            _isSDuse = true;
            
            // ルートdir と 下の階層の assets があることを確認
            String v_dir = mEXStorage.getEXstragePath(getApplicationContext(),getApplicationContext().getString(R.string.app_name),Context.MODE_PRIVATE);
            File file0 = new File(v_dir);
            File file1 = new File(v_dir + File.separator + "assets");
            // Both the root folder and its assets subfolder must exist; otherwise the bundled zip
            // is copied out and unpacked.
            if (true == file0.exists() && true == file1.exists()) {
            } else {
                // ないなら共通で作るときに作っているので展開
                unZipDataFromAssets();
            }
            
        } else {
            _isSDuse = false;
        }
        

        // ネット状態を判定
        if (netInfo == null) {
            // 接続なし
            _isNet = false;
        } else {
            // 接続有り
            _isNet = true;
        }

        Log.d(TAG, "."); 
        Log.d(TAG, "First Time " + _isFirst); 
        Log.d(TAG, "SD Card " + _isSDuse); 
        Log.d(TAG, "NET " + _isNet); 
        Log.d(TAG, "."); 
        
        
        
        Log.d(TAG, "dataUpdate1 use internet = " + _isNet); 
        
        // バージョンファイルのダウンロード
        initFileLoader(VERSIONCHECK_URL, "version.txt");
     
        if (_isNet == false) {
            Toast.makeText(this, getResources().getString(R.string.msg_noconnection), Toast.LENGTH_LONG).show();            
        }            
        
        return v_ret;
    }

    // データ準備　バージョンファイルの取得後
    public int dataUpdate2() {
        int v_ret = -1; 
        
        String v_text = "-1";


        // Storage and network are checked again because they may have changed during the version
        // download.
        mEXStorage = new UseExternalStorage();
        cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();


        //
        // ２回目以降の場合は SD や Net の状態を判断
        //
        if (mEXStorage.isWrite() == true) {
            _isSDuse = true;
        } else {
            _isSDuse = false;
        }
        

        // ネット状態を判定
        if (netInfo == null) {
            // 接続なし
            _isNet = false;
        } else {
            // 接続有り
            _isNet = true;
        }

        Log.d(TAG, "."); 
        Log.d(TAG, "dataUpdate2 SD Card " + _isSDuse); 
        Log.d(TAG, "dataUpdate2 NET " + _isNet); 
        Log.d(TAG, "."); 


        // テキストデータを外部領域から
        String v_file = mEXStorage.getEXstragePath(getApplicationContext(),getApplicationContext().getString(R.string.app_name),Context.MODE_PRIVATE) + File.separator + "version.txt";  
        Log.v(TAG,"dataUpdate2 file = " + v_file);
        
        File file = new File(v_file);
        if (file.exists() == true) {
            try {
                FileInputStream  fiStream = new FileInputStream(file);
                // available() serves as the file size and one read fills the buffer; the bytes are
                // decoded with the platform default charset.
                byte[] readBytes = new byte[fiStream.available()];
                fiStream.read(readBytes);
                v_text = new String(readBytes);
                fiStream.close();
                
            } catch (Exception e) {
                Toast.makeText(this, "read version.txt failed.", Toast.LENGTH_LONG).show();                    
            }
        } else {
            Log.v(TAG,"dataUpdate2 file = " + v_file + " not found");
            Toast.makeText(this, v_file + " not found", Toast.LENGTH_LONG).show();                    
        }

        // バージョンチェック: 数字でなければ -1
        int v_version = -1;
        try {
            // e.g. "12\n" trims to 12. Any non-integer text leaves -1, and so does the default
            // "-1" kept when the file is missing or unreadable.
            v_version = Integer.parseInt(v_text.trim());
        } catch (NumberFormatException e) {
            Log.v(TAG, "version.txt is not a number");
        }
        // Only a higher number is adopted, e.g. saved 3 and file 5 gives 5, while file 2 keeps 3;
        // it is persisted only after the unzip succeeds.
        if (v_version > _myVersion) {
            Toast.makeText(getApplicationContext(), "Get New List v"+v_version, Toast.LENGTH_SHORT).show();
            // 展開できたら保存する
            _myVersion = v_version;
        }            
        // The zip is fetched whatever the version comparison gives.
        initFileLoader(ZIPDATA_URL, "assets.zip");

        _progressDialog.setProgress(0);      
        // Restarts polling, now against the zip task that initFileLoader just created.
        _progressHandler.sendEmptyMessage(0);
        
        return v_ret;
    }

    // データ準備　zipファイルダウンロード後　
    public int dataUpdate3() {
        int v_ret = -1; 
        
        // The version is saved only when unZip reports success; a failed unpack leaves the stored
        // number unchanged.
        if (mEXStorage.unZip(getApplicationContext(),"assets.zip",getApplicationContext().getString(R.string.app_name),true,Context.MODE_PRIVATE)) {
            _shared.edit().putInt(KEY_SKIN_VERSION, _myVersion).commit();
        }
        return v_ret;
        
    }    
    
    // ファイルダウンロードの開始処理
    private void initFileLoader(String itemURL, String arg_file) {
        
        Log.d(TAG, "initFileLoader");
        //ファイル保存ディレクトリの生成
        File directory = new File(mEXStorage.getEXstragePath(getApplicationContext(),getApplicationContext().getString(R.string.app_name),Context.MODE_PRIVATE));
        mEXStorage.makedir(getApplicationContext(),getApplicationContext().getString(R.string.app_name),Context.MODE_PRIVATE);
        Log.d(TAG,"initFileLoader dir="+directory.toString());
        //ファイルの生成
        File outputFile = new File(directory, arg_file);
        Log.d(TAG,"initFileLoader file="+outputFile.toString());

        //txtデータ、imgデータをダウンロード
        _fileLoader = new UseHttpDownload(
                itemURL,
                outputFile);
        
        // Runs asynchronously; _progressHandler polls this instance for its status and percentage.
        _fileLoader.execute();  
    }

   
    
    /**
     * Fills storage from the zip bundled in the APK, so a page exists there before any download
     * completes.
     */
    private void unZipDataFromAssets() {
        Log.d(TAG,"unZipDataFromAssets START");
        //アセットからのコピー
        mEXStorage.copyAssetsFile(getApplicationContext(),"assets.zip",getApplicationContext().getString(R.string.app_name),Context.MODE_PRIVATE);
        mEXStorage.unZip(getApplicationContext(),"assets.zip",getApplicationContext().getString(R.string.app_name),true,Context.MODE_PRIVATE);
        
        Log.d(TAG,"unZipDataFromAssets FINISH");
    }
    

    
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        
        case 0:
            _progressDialog = new ProgressDialog(this);
            _progressDialog.setMessage(getResources().getString(R.string.msg_setup));   // メッセージの設定
            _progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);   // 横棒でダウンロードの進み具合を表示
            // Not cancellable, so the dialog stays until the handler dismisses it.
            _progressDialog.setCancelable(false);                          // キャンセルが可能かどうかの設定
            break;
            
        default:
            break;
        }
        // For any other id, the existing field is returned, which may still be null.
        return _progressDialog;
    }
    


}
