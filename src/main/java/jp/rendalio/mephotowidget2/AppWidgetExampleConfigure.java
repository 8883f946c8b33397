/*
 * Configures one home-screen widget instance through a local HTML page shown in a WebView, after
 * first bringing that page's skin data up to date on external storage. onCreate checks the widget
 * id, sets up the WebView and its JavaScript bridge, and then starts a chain of background
 * downloads: first a version file, then a zipped skin package if the server version is newer,
 * which is unzipped into the app's external folder. A main-thread Handler polls the current
 * UseHttpDownload every 100 ms and moves a string state, _dataMode, from "start" to
 * "versiondata_downloaded" to "Ready.". When the chain ends it loads whichever index.html exists.
 * The page calls back through JavaScriptConnect, and its OK action broadcasts the chosen settings
 * with the widget id, sets RESULT_OK and closes the activity.
 */
package jp.rendalio.mephotowidget2;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The result is set to RESULT_CANCELED at the start of onCreate and only clickAction_OK replaces
 * it with RESULT_OK, so leaving by any other route reports a cancelled configuration to the widget
 * host.
 */
public class AppWidgetExampleConfigure extends Activity implements View.OnClickListener {

    String TAG_KEY = "AppWidgetExampleConfigure";

    /**
     * Passed as the storage flag to both UseExternalStorage.unZip calls.
     */
    private static final boolean USE_EXTERNAL_STORAGE = true;
    /**
     * Preferences key for the last skin version that was unpacked; when the key is absent it reads
     * as -1, which dataUpdate1 treats as a first run.
     */
    private static final String KEY_SKIN_VERSION = "widgetSkinVersion";
    private static final String PREF_KEY = "prefSkin";
    /**
     * Used only as a prefix: the stored key is this text plus the widget id, so widget 42 reads
     * "widgetSize42". The bare name is also the extra key in the OK broadcast.
     */
    private static final String PREF_WIDGETSIZE_KEY = "widgetSize";
    private static final String DATA_DIR_NAME = "data";

    SharedPreferences _shared;
    SharedPreferences.Editor _shared_editor;

    /**
     * Stays INVALID_APPWIDGET_ID unless the launching intent carries an id; it keys the size
     * preference and travels in the result intent.
     */
    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Becomes true only when clickAction_OK accepts a non-empty id; it is sent as an extra and
     * logged in onDestroy.
     */
    boolean mSetOk = false;

    // *** データアップデート用
    private final String TAG = "TestHttpActivity";
    /**
     * Text file holding the server's current skin version as an integer; it is saved as
     * version.txt in the external folder and parsed by dataUpdate2.
     */
    private final String VERSIONCHECK_URL =
            "https://skin-data.example/hid_data/pfw/version.txt";
    /**
     * Fetched only when the parsed server version is greater than _myVersion.
     */
    private final String ZIPDATA_URL =
            "https://skin-data.example/hid_data/pfw/assets2.zip";
    private final String ZIPDATA_FILENAME = "assets2.zip";
    /**
     * The zip downloads under this temporary name, and dataUpdate3 renames it to ZIPDATA_FILENAME
     * only after a finished, error-free download. A failed or cancelled download never reaches
     * dataUpdate3.
     */
    private final String ZIPDATA_TMP_FILENAME = "assets_tmp.zip";

    private final String ASSETSDIR_PATH = "/android_asset";
    private final String INDEXFILE_NAME = "index.html";

    /**
     * Page loaded by startWebView. The handler rewrites it before each startWebView call, and
     * startWebView falls back to the asset page when the path is not an existing file.
     */
    private String _index_path = ASSETSDIR_PATH + File.separator + INDEXFILE_NAME;
    /**
     * Holds -1 until dataUpdate1 reads the stored version. dataUpdate2 raises it to the server
     * version before downloading, and dataUpdate3 saves it only after a successful unzip.
     */
    private int _myVersion = -1;
    private boolean _isFirst = true;
    /**
     * _isSDuse and _isNet are refreshed by dataUpdate1 and dataUpdate2; the handler's cancelled
     * branch reads them to choose a page.
     */
    private boolean _isSDuse = true;
    private boolean _isNet = true;
    private boolean _isNew = false;
    private boolean _isDataReady = false;
    /**
     * State of the download chain: "start" while version.txt loads, "versiondata_downloaded" while
     * the zip (if any) loads, and "Ready." once it is unpacked. Any other value sends the handler
     * to the asset page.
     */
    private String _dataMode = "";
    private int _dataType = -1;
    // *** データアップデート用 END

    // *** Html webViewの用意
    WebView webView;

    EditText editText1;

    // 外部ストレージ用のクラス
    UseExternalStorage mEXStorage;

    // 本体のアプリアイコン　Webview呼び出しの前に準備しておく
    Drawable mIcon;

    // アプリ一覧取得用
    PackageManager mPM;

    /**
     * Rows of [package, label, activity class] built by setupConfigureViews and searched by
     * checkDlWidget when the page calls it.
     */
    public ArrayList<String[]> appList = new ArrayList<String[]>();
    ConnectivityManager cm;

    /**
     * Created lazily by onCreateDialog(0) when showDialog(0) runs in onCreate.
     */
    private ProgressDialog _progressDialog; // ダウンロード中プログレスの表示

    private Handler _progressHandler; // プログレスダイアログを操作するためのハンドラ

    /**
     * Holds the most recently started download, since only initFileLoader assigns it. The handler
     * polls whatever this field holds at each tick.
     */
    private UseHttpDownload _fileLoader; // データダウンロードクラス

    private Button _loadStartButton; // ボタンも付けた

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG_KEY, "AppWidgetExampleConfigure#onCreate()");
        // Set first so that every early exit below, including finish() on a bad id, leaves the
        // host with a cancelled result.
        setResult(RESULT_CANCELED);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
        }

        // レイアウトを登録
        setContentView(R.layout.widgetconfig);

        mPM = getPackageManager();
        // アプリのアイコンをプログラムで取得
        try {
            // Kept for setTitle; if the lookup fails, mIcon stays null and the stack trace is only
            // printed.
            mIcon = mPM.getApplicationIcon(getPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
        }

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                Log.d(TAG_KEY,
                        "AppWidgetExampleConfigure#onCreate():mAppWidgetId=" + mAppWidgetId
                                + "(INVALID_APPWIDGET_ID)");
                // finish() does not end onCreate, so the download setup below still runs and
                // webView stays null, which onDestroy checks for.
                finish();

            } else {
                Log.d(TAG_KEY, "AppWidgetExampleConfigure#onCreate():mAppWidgetId=" + mAppWidgetId);

                // Fills appList before the page can call checkDlWidget.
                setupConfigureViews();
                webView = (WebView) findViewById(R.id.marketview0);
                // Webviewの背景色を設定
                webView.setBackgroundColor(Color.parseColor("#FF000000"));
                webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                // http/https以外のURLは外部アプリで開く
                webView.setWebViewClient(new WebViewClient() {

                    // Returning false lets the WebView load http and https itself. Any other
                    // scheme, for example a mailto: link, goes to an ACTION_VIEW intent, and
                    // returning true stops the WebView from trying it. If no app can open it, the
                    // link is only logged.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        boolean value = false;
                        if (!url.startsWith("http:") && !url.startsWith("https:")) {
                            Log.d(TAG_KEY, "MarketView0#url=" + url);
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Log.d(TAG_KEY, "no app for " + url);
                            }
                            value = true;
                        }
                        return value;
                    }

                });

                _shared = getSharedPreferences(PREF_KEY, MODE_PRIVATE);

                // 保存しているデータを取得
                int v_widgetSize = _shared.getInt(PREF_WIDGETSIZE_KEY + mAppWidgetId, 0);
                Log.d(TAG_KEY, ">>>------------>>> webView  widgetSize = " + v_widgetSize);

                // JavaScript must be enabled for the page to reach the bridge. The stored size (0
                // when none is saved for this id) is fixed into the bridge here and later returned
                // unchanged by getWidgetSize.
                webView.getSettings().setJavaScriptEnabled(true);

                // ＨＴＭＬ中のクラスやメソッドを登録
                webView.addJavascriptInterface(new JavaScriptConnect(this, v_widgetSize),
                        "android");

            }
        } else {
            Log.d(TAG_KEY, "AppWidgetExampleConfigure#onCreate():no extras");
            finish();
        }

        // =============================================================
        // ここから外部データ取得のルーチン
        // =============================================================
        // ----------------------------------------------
        // プログレスダイアログの表示ルーチン
        // ----------------------------------------------
        // データ取得処理の選択肢
        _dataMode = "start";

        _shared = getSharedPreferences(PREF_KEY, MODE_PRIVATE);

        // Runs on the main thread, so it may touch the dialog and the WebView. Each message
        // inspects the current _fileLoader and then ends the chain, advances the state, or
        // reschedules itself. Cancellation is checked before status because a cancelled AsyncTask
        // also reports FINISHED once it stops.
        _progressHandler = new Handler() {
            
            // Handlerはスレッドで作ったものをここに渡す。
            // sendMessageDelayedでif文が実行される一定間隔で発生し、ダウンロードの途中経過をプログレスバーで表した後、
            // ループを抜けるとダイアログを消し、webviewを表示すべくstartWebViewメッセージが送られる。
            
            @Override
            public void handleMessage(Message msg) {

                super.handleMessage(msg);

                // Cancelled download: the asset page is shown after a loader error or without
                // writable storage; otherwise the unpacked external copy is shown, and that path
                // is the same whether or not a network was seen. In any mode other than the two
                // tested, _index_path keeps its previous value.
                if(_fileLoader.isCancelled()){
                    
                    String v_tmp_fileName = mEXStorage.getEXstragePath(getApplicationContext(),  getApplicationContext().getString(R.string.app_name), 0) + File.separator + ZIPDATA_TMP_FILENAME;
                    File file = new File(v_tmp_fileName);
                    if(_dataMode.equals("start")){
                        Log.d("TestHttpActivity", "_fileLoader.isCancelled()  start");
                        Log.d("TestHttpActivity", "_fileLoader.isCancelled()  _isSDuse=" + _isSDuse);
                        Log.d("TestHttpActivity", "_fileLoader.isCancelled()  _isNet=" + _isNet);
                        if(_fileLoader.isError() < 0 ){
                            // DownLoad時のエラー発生、assetを開く
                            _index_path = ASSETSDIR_PATH + File.separator + INDEXFILE_NAME;
                        }
                        else if(!_isSDuse){
                            // 内部パッケージからもってくる
                            _index_path = ASSETSDIR_PATH + File.separator + INDEXFILE_NAME;
                        }
                        else{
                            if(!_isNet){
                                _index_path = mEXStorage.getEXstragePath(getApplicationContext(),  getApplicationContext().getString(R.string.app_name), 0) + File.separator + 
                                        "assets" + File.separator + INDEXFILE_NAME;
                            }
                            else{
                                _index_path = mEXStorage.getEXstragePath(getApplicationContext(),  getApplicationContext().getString(R.string.app_name), 0) + File.separator + 
                                        "assets" + File.separator + INDEXFILE_NAME;
                            }
                        }
                    }
                    else if(_dataMode.equals("versiondata_downloaded")){
                        Log.d("TestHttpActivity", "_fileLoader.isCancelled()  versiondata_downloaded");
                        Log.d("TestHttpActivity", "_fileLoader.isCancelled()  _isSDuse=" + _isSDuse);
                        Log.d("TestHttpActivity", "_fileLoader.isCancelled()  _isNet=" + _isNet);
                        Log.d("TestHttpActivity", "_fileLoader.isError()  isError=" + _fileLoader.isError());
                        if(_fileLoader.isError() < 0 ){
                            // DownLoad時のエラー発生、assetを開く
                            _index_path = ASSETSDIR_PATH + File.separator + INDEXFILE_NAME;
                        }
                        else if(!_isSDuse){
                            // 内部パッケージからもってくる
                            _index_path = ASSETSDIR_PATH + File.separator + INDEXFILE_NAME;
                        }
                        else{
                            if(!_isNet){
                                _index_path = mEXStorage.getEXstragePath(getApplicationContext(),  getApplicationContext().getString(R.string.app_name), 0) + File.separator + 
                                        "assets" + File.separator + INDEXFILE_NAME;
                            }
                            else{
                                _index_path = mEXStorage.getEXstragePath(getApplicationContext(),  getApplicationContext().getString(R.string.app_name), 0) + File.separator + 
                                        "assets" + File.separator + INDEXFILE_NAME;
                            }
                        }
                    }

                    
                    // Dismissed before startWebView, which then also removes managed dialog 0.
                    _progressDialog.dismiss();
                    startWebView(); // webviewを起動する

                    Log.d("TestHttpActivity", "_progressHandler  load canceled" + _dataMode); 
                }
                
                
                else if (_fileLoader.getStatus() == AsyncTask.Status.FINISHED) {
                    Log.d("TestHttpActivity", "_fileLoader finished");
                    Log.d("TestHttpActivity", "_dataMode = " + _dataMode);
                    Log.d("TestHttpActivity", "_fileLoader.isError()  isError=" + _fileLoader.isError());

                    // A negative isError() marks a failed download; the chain stops and the
                    // bundled asset page is shown.
                    if(_fileLoader.isError() < 0 ){
                        // DownLoad時のエラー発生、assetを開く
                        _progressDialog.dismiss();
                        _index_path = ASSETSDIR_PATH + File.separator + INDEXFILE_NAME;
                        startWebView();
                    }

                    else{
                        Log.d("TestHttpActivity", "_dataMode = " + _dataMode);
                        
                        // 1st time
                        if (_dataMode.equals("start")) {
                            // version.txt has arrived, so dataUpdate2 reads it and may start the
                            // zip download. dataUpdate2 posts its own message, but because this
                            // Handler runs on the same thread, that message is handled only after
                            // this method returns, when _dataMode already reads
                            // versiondata_downloaded. If no zip is fetched, _fileLoader is still
                            // the finished version task, so the next message comes straight back
                            // here in the second-time branch.
                            _index_path = ASSETSDIR_PATH + File.separator + INDEXFILE_NAME;
                            // バージョン確認が終わったので、次はバージョンデータのダウンロード
                            dataUpdate2();
                            _dataMode = "versiondata_downloaded";
                        }
                        // 2nd time
                        else if (_dataMode.equals("versiondata_downloaded")) {
                            // バージョンデータのダウンロードが終わったので、パッケージの入れ替えを行う
                            dataUpdate3();
                            // dataUpdate3 has unpacked a new zip only if one was downloaded;
                            // either way the external index is tried, and startWebView falls back
                            // to the asset page if that file is missing.
                            _dataMode = "Ready.";
                            Log.d("TestHttpActivity", "_dataMode = " + _dataMode);
                            _index_path = mEXStorage.getEXstragePath(getApplicationContext(),  getApplicationContext().getString(R.string.app_name), 0) + File.separator + 
                                    "assets" + File.separator + INDEXFILE_NAME;
                            _progressDialog.dismiss();
                            startWebView();
                        } else {
                            // Any later state simply shows the asset page.
                            _index_path = ASSETSDIR_PATH + File.separator + INDEXFILE_NAME;
                            _progressDialog.dismiss();
                            startWebView();
                        }
                    }
                    
                } else {
                    // Still running: show its percent on the bar, whose default maximum is 100,
                    // and poll again in 100 ms. This delayed resend is what keeps polling alive
                    // while a download runs.
                    Log.d("TestHttpActivity", "load = " + _fileLoader.getLoadedBytePercent() + "%");
                    _progressDialog.setProgress(_fileLoader.getLoadedBytePercent());
                    _progressHandler.sendEmptyMessageDelayed(0, 100);
                }
            }

        };

        // dataUpdate1 creates _fileLoader, which must exist before the first handler message below
        // reads it.
        Log.d(TAG, "onCreate 10");

        // 外部データの存在をチェック
        dataUpdate1();

        Log.d(TAG, "onCreate 11");
        
        // showDialog(0) calls onCreateDialog synchronously the first time, so _progressDialog is
        // non-null for the setProgress call; sending the first message then starts the polling
        // loop.
        showDialog(0);
        // プログレス初期化
        _progressDialog.setProgress(0);
        // ハンドラーの起動
        
        //サブスレッドの管理をするので必要
        _progressHandler.sendEmptyMessage(0);

        // 最後に作成したバージョン番号を保存
        _shared_editor = _shared.edit();
        // Writes back the version dataUpdate1 just read (-1 on a first run), not a downloaded one,
        // since no download has finished yet; dataUpdate3 stores a new version later.
        _shared_editor.putInt(KEY_SKIN_VERSION, _myVersion).commit();

        Log.d(TAG, "onCreate 12");

    }

    // ------------------------------------------------------
    // webviewを起動するルーチン
    // ------------------------------------------------------

    public void startWebView() {
        Log.d(TAG, "startWebView = " + _index_path);
        removeDialog(0);
        File v_file = new File(_index_path);
        if (v_file.exists()) {

        } else {
            _index_path = ASSETSDIR_PATH + File.separator + INDEXFILE_NAME;
        }
        webView.loadUrl("file://" + _index_path);
    }

    // ------------------------------------------------------
    // データのダウンロード行っているスレッドの停止
    // ------------------------------------------------------
    
    private void cancelLoad() {
        // Null until dataUpdate1 starts a download; cancel(true) may interrupt the worker thread,
        // and the handler then takes its cancelled branch.
        if (_fileLoader != null) {
            _fileLoader.cancel(true);
        }
    }

    // ------------------------------------------------------
    // 初回用データの準備とバージョンデータのダウンロード開始
    // ------------------------------------------------------

    public int dataUpdate1() {

        // Every path returns -1, and onCreate ignores the result.
        int v_ret = -1;

        // 前に使っていたバージョン番号を獲得
        _shared = getSharedPreferences(PREF_KEY, MODE_PRIVATE);

        // 外部ストレージの確認、書き込み可能か？不可能か？
        mEXStorage = new UseExternalStorage();

        // キーに対応する値が存在しなければバージョンの値として-1を返す
        _myVersion = _shared.getInt(KEY_SKIN_VERSION, -1);

        // 接続の確認
        cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null NetworkInfo means there is no active network. This only sets _isNet; the version
        // download below starts either way.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        // 初回時の判定
        if (-1 == _myVersion) {
            Log.d(TAG, "First Time " + _myVersion);
            _isFirst = true;
        } else {
            Log.d(TAG, "Second Time " + _myVersion);
            _isFirst = false;
        }

        // sdカード書き込み可能か？
        if (mEXStorage.isWrite()) {

            _isSDuse = true;
            // 初回用のデータの解凍（assets->external strage）
            // アプリ名取得
            String v_dir = mEXStorage.getEXstragePath(getApplicationContext(),
                    getApplicationContext().getString(R.string.app_name), 0);

            File file0 = new File(v_dir);
            File file1 = new File(v_dir + File.separator + "assets");

            // Example: on a fresh install neither the app folder nor its assets subfolder exists,
            // so the bundled zip is unpacked and an external copy of the page exists before any
            // download.
            if (!file0.exists() || !file1.exists()) {
                unZipDataFromAssets();
            }

        } else {

            _isSDuse = false;
        }

        // 接続がつながってなければ
        if (netInfo == null) {

            _isNet = false;

        } else {
            _isNet = true;

        }

        Log.d(TAG, ".");
        Log.d(TAG, "First Time " + _isFirst);
        Log.d(TAG, "SD Card " + _isSDuse);
        Log.d(TAG, "NET " + _isNet);
        Log.d(TAG, ".");

        // バージョンデータのダウンロード
        Log.d(TAG, "dataUpdate1 use internet = " + _isNet);

        // Started whether or not _isNet is true; a failure then reaches the handler through
        // isError().
        initFileLoader(VERSIONCHECK_URL, "version.txt");

        if (_isNet) {
        }

        return v_ret;

    }

    public int dataUpdate2() {

        int v_ret = -1;

        // 外部ストレージの確認、書き込み可能か？不可能か？
        mEXStorage = new UseExternalStorage();

        cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        // Storage and network state are checked again, because time has passed since dataUpdate1.
        if (mEXStorage.isWrite()) {

            _isSDuse = true;

        } else {

            _isSDuse = false;
        }

        if (netInfo == null) {

            _isNet = false;

        } else {

            _isNet = true;

        }

        Log.d(TAG, ".");
        Log.d(TAG, "dataUpdate2 SD Card " + _isSDuse);
        Log.d(TAG, "dataUpdate2 NET " + _isNet);
        Log.d(TAG, ".");

        String v_file = mEXStorage.getEXstragePath(getApplicationContext(),
                getApplicationContext().getString(R.string.app_name), 0)
                + File.separator + "version.txt";
        Log.d(TAG, "dataUpdate2 file = " + v_file);

        File file = new File(v_file);
        // A missing or unreadable file leaves "-1", which parses to -1 and so never counts as
        // newer.
        String v_text = "-1";

        try {
            if (file.exists()) {
                FileInputStream fis = new FileInputStream(file);
                byte[] buf = new byte[fis.available()];
                fis.read(buf);
                v_text = new String(buf);
                fis.close();

            } else {

                Log.d(TAG, "dataUpdate2 file = " + v_file + " not found");

            }

        } catch (Exception e) {
            Log.d(TAG, "read version.txt failed.");
        }

        // a version file that is not a number offers no newer data
        int v_version = -1;
        try {
            // Example: a file containing "4\n" trims to "4" and parses to 4. Text that is not a
            // number keeps -1.
            v_version = Integer.parseInt(v_text.trim());
        } catch (NumberFormatException e) {
            Log.d(TAG, "version.txt is not a number.");
        }
        // Example: stored version 3 and server version 4 gives 4 > 3, so the zip is fetched. On a
        // first run (-1) with no version file, -1 > -1 is false and nothing is downloaded.
        if (v_version > _myVersion) {
            // only a newer version is downloaded; it is saved once unzipped
            _myVersion = v_version;
            // Replacing _fileLoader here moves the handler's polling onto the zip download.
            initFileLoader(ZIPDATA_URL, ZIPDATA_TMP_FILENAME);
        }

        // プログレス初期化
        _progressDialog.setProgress(0);

        // ハンドラーの起動
        _progressHandler.sendEmptyMessage(0);

        return v_ret;
    }

    public int dataUpdate3() {

        int v_ret = -1;

        String v_file = mEXStorage.getEXstragePath(getApplicationContext(),
                getApplicationContext().getString(R.string.app_name), 0)
                + File.separator + ZIPDATA_TMP_FILENAME;
        String v_file0 = "0u3i" + v_file;
        String v_file1 = mEXStorage.getEXstragePath(getApplicationContext(),
                getApplicationContext().getString(R.string.app_name), 0)
                + File.separator + ZIPDATA_FILENAME;

        File oldfile = new File(v_file0);
        File tmp_zipfile = new File(v_file);
        File zipfile = new File(v_file1);

        // Acts only when a new zip was downloaded; otherwise the earlier unpack stays as it is.
        // The old zip is deleted before the temporary one is renamed into its place.
        if (tmp_zipfile.exists()) {
            zipfile.delete();
            tmp_zipfile.renameTo(zipfile);

            // The version is saved only when unZip reports success, so after a failed unpack the
            // older version stays stored and the next launch finds the server version newer and
            // fetches the zip again.
            if (mEXStorage.unZip(getApplicationContext(), ZIPDATA_FILENAME, getApplicationContext()
                    .getString(R.string.app_name), USE_EXTERNAL_STORAGE, 0)) {
                // 展開できたバージョンを保存
                _shared.edit().putInt(KEY_SKIN_VERSION, _myVersion).commit();
            }
        }

        return v_ret;
    }

    // ------------------------------------------------------
    // FileDownラインのイニシャライズ
    // アップデートデータの獲得と保存
    // ------------------------------------------------------

    private void initFileLoader(String itemURL, String arg_file) {

        // Creates the external folder first so the download has a directory to write into; the
        // output is that folder plus arg_file.
        Log.d(TAG, "initFileLoader");

        File directory = new File(mEXStorage.getEXstragePath(getApplicationContext(),
                getApplicationContext().getString(R.string.app_name), 0));

        mEXStorage.makedir(getApplicationContext(),
                getApplicationContext().getString(R.string.app_name), 0);

        Log.d(TAG, "initFileLoader dir=" + directory.toString());
        File outputFile = new File(directory, arg_file);

        _fileLoader = new UseHttpDownload(itemURL, outputFile);

        // execute runs the download on a background thread, and the handler reads its progress and
        // status.
        _fileLoader.execute(new Void[] {});

        Log.d(TAG, "initFileLoader file=" + outputFile.toString());
    }

    // ------------------------------------------------------
    // StorageUseルーチン：Assets上のzipファイルをExternalStorageにコピー、解凍する
    // ------------------------------------------------------

    private void unZipDataFromAssets() {
        // Copies the bundled zip into the external folder under the same name and unpacks it
        // there, so a first run has the packaged skin on external storage even without a network.
        Log.d(TAG, "unZipDataFromAssets START");
        mEXStorage.copyAssetsFile(getApplicationContext(), ZIPDATA_FILENAME,
                getApplicationContext().getString(R.string.app_name), 0);
        mEXStorage.unZip(getApplicationContext(), ZIPDATA_FILENAME, getApplicationContext()
                .getString(R.string.app_name), USE_EXTERNAL_STORAGE, 0);
        Log.d(TAG, "unZipDataFromAssets FINISH");
    }

    // ------------------------------------------------------
    // ダイアログの作成
    // ------------------------------------------------------

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 0 builds a dialog; any other id returns the current field. The dialog cannot be
        // cancelled, so it closes only through the handler's dismiss or the removeDialog call in
        // startWebView.
        switch (id) {
            case 0:
                _progressDialog = new ProgressDialog(this);
                // 表示するメッセージを設定
                _progressDialog.setMessage(getResources().getString(R.string.msg_setup));
                // スタイル（円スタイルか横棒スタイル）を設定: 横棒でダウンロードの進み具合を表示
                _progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // プログレスダイアログのキャンセルが可能かどうかを選択
                _progressDialog.setCancelable(false);
                break;
            default:
                break;
        }
        return _progressDialog;
    }

    /**
     * 画面が一時停止された状態。
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG_KEY, "AppWidgetExampleConfigure  onPause");
    }

    @Override
    public void onResume() {
        // onResume also runs right after onCreate, so setupConfigureViews fills appList a second
        // time on launch and every resume adds the rows again. Repeated rows do not change
        // checkDlWidget, which only tests whether a match is present.
        super.onResume();

        setupConfigureViews();
        // Asks the loaded page to rebuild its list through its own p_makeList function.
        String js = "javascript:p_makeList();";
        webView.loadUrl(js);

        Log.d(TAG_KEY, "AppWidgetExampleConfigure  onResume js = " + js);
    }

    /**
     * 画面がアクティビティ破棄された状態。
     */
    @Override
    public void onDestroy() {
        // Stopping the download and removing pending message 0 ends the polling, so no later tick
        // reaches this activity's dialog or WebView.
        super.onDestroy();
        Log.d(TAG_KEY, "webview  destroy  mSetOk=" + mSetOk);

        // ダウンロードを止め、進み具合の確認もやめる
        cancelLoad();
        _progressHandler.removeMessages(0);
        // no WebView when the page was finished in onCreate
        if (webView == null) {
            return;
        }
        webView.stopLoading();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);

        // コンテクストメニュー登録削除
        unregisterForContextMenu(webView);
        // ウェブビューの破棄
        webView.destroy();
        webView = null;

    }

    /**
     * バックキーでWebViewの履歴を戻る
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean value = false;
        // Back with page history steps the page back and skips super, so the activity stays open.
        // With no history, super handles the key and the activity closes, leaving the
        // RESULT_CANCELED result.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return false;
        }
        value = super.onKeyDown(keyCode, event);
        return value;
    }

    @Override
    public void onClick(View v) {
        // Only logs; the page's OK action goes through clickOK instead.
        Log.d(TAG_KEY, "AppWidgetExampleConfigure#onClick():mAppWidgetId=" + mAppWidgetId);
    }

    public void clickAction_OK(String arg_id, boolean arg_type_analog, String arg_package,
            int arg_photoNum) {

        // An empty id from the page is ignored and the activity stays open.
        if (!"".equals(arg_id)) {

            mSetOk = true;

            // The broadcast carries the chosen id, style flag, package and photo count together
            // with the widget id.
            String ACTION_BCAST = "jp.rendalio.mephotowidget2.AppWidgetService.BCAST";

            Intent resultValue = new Intent(ACTION_BCAST);
            Bundle bundle = new Bundle();
            bundle.putString("seletedColor", arg_id);
            resultValue.putExtras(bundle);
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            resultValue.putExtra("mSetOk", mSetOk);
            resultValue.putExtra("mTypeAnalog", arg_type_analog);
            resultValue.putExtra("mPackage", arg_package);
            resultValue.putExtra("mPhotoNum", arg_photoNum);

            // 設定前のサイズを獲得
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            // Example: widget 42 reads "widgetSize42", or 0 if it is unset, and the value goes out
            // under the bare key widgetSize.
            int widgetSize = _shared.getInt(PREF_WIDGETSIZE_KEY + mAppWidgetId, 0);
            Log.d(TAG_KEY, ">>>>>>>>>>>>>>>>11  widgetSize = " + widgetSize);

            // 設定後のサイズを伝える
            resultValue.putExtra(PREF_WIDGETSIZE_KEY, widgetSize);

            Log.d("DEVELOP", "AppWidgetManager.EXTRA_APPWIDGET_ID=" + AppWidgetManager.EXTRA_APPWIDGET_ID);
            Log.d("DEVELOP", "clickAction_OK#mAppWidgetId=" + mAppWidgetId);
            // The same intent serves as both the broadcast and the activity result; finish() then
            // returns that result to the widget host.
            sendBroadcast(resultValue);
            setResult(RESULT_OK, resultValue);
            finish();

        }

    }

    // jsへの引き渡し

    private Handler mHandler = new Handler();

    // アプリ一覧取得用
    private void setupConfigureViews() {

        // Lists activities that answer ACTION_MAIN with CATEGORY_INFO, which is the set
        // checkDlWidget later searches.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_INFO); // カテゴリがINFOであるもの
        PackageManager pm = getPackageManager();
        List<ResolveInfo> appInfo_list = pm.queryIntentActivities(intent, 0);

        String[] v_list = null;
        Log.d(TAG_KEY, "appInfoList.size() = " + appInfo_list.size());

        // i stays 0, so each row is inserted at the front and appList ends up in reverse query
        // order.
        int i = 0;

        for (ResolveInfo ai : appInfo_list) {
            String app_name;
            // Uses the label text; if its string form is null, the name falls back to "noname".
            if (ai.loadLabel(pm).toString() != null) {
                app_name = ai.loadLabel(pm).toString();

            } else {

                app_name = "noname";
            }

            v_list = new String[3];
            // 0:package
            v_list[0] = ai.activityInfo.applicationInfo.packageName;
            // 1:appName
            v_list[1] = app_name;
            // 2:activity
            v_list[2] = ai.activityInfo.name;

            Log.d(TAG_KEY, "**packageName = " + v_list[0]);
            appList.add(i, v_list);
        }
    }

    protected void setAdapters() {
    }

    // ------------------------------------------------------
    // JavaScript接続クラス
    // ------------------------------------------------------
    public class JavaScriptConnect {

        private Context context;
        private int widgetSize;
        private String TAG_JAVASCRIPT = "JavaScriptConnect";

        // コンストラクタ
        public JavaScriptConnect(AppWidgetExampleConfigure activity, int arg_widgetSize) {
            super();
            context = activity;
            // Fixed when the bridge is created in onCreate; later preference changes do not reach
            // it.
            this.widgetSize = arg_widgetSize;
        }

        @JavascriptInterface
        public void makeToast(String text) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            Log.d(TAG_JAVASCRIPT, "makeToast " + text);
        }

        @JavascriptInterface
        public void logOutput(String text) {
            Log.d(TAG_JAVASCRIPT, "logOutput " + text);
        }

        @JavascriptInterface
        public void setTitle(final String text, final String iconName) {
            Log.d(TAG_JAVASCRIPT, "setTitle = " + text);
            Log.d(TAG_JAVASCRIPT, "setTitle = " + iconName);

            // mHandler was created with the activity on the main thread, so the posted Runnable
            // changes the views there instead of on the bridge thread.
            final TextView textView = (TextView) findViewById(R.id.title_text);

            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    // The title text and icon change only below Honeycomb; on later versions the
                    // call only logs. The icon shown is mIcon, loaded in onCreate.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {

                        textView.setText(text);

                        ImageView v = (ImageView) findViewById(R.id.widget_icon);
                        getResources().getIdentifier(iconName, "drawable", getPackageName());
                        v.setImageDrawable(mIcon);
                    }
                }
            });
        }

        // widget設定画面内のアプリ一覧に対象ウィジットがあるかを確認する関数
        @JavascriptInterface
        public boolean checkDlWidget(String widget_package) {
            boolean v_ret = false;

            Log.d(TAG_JAVASCRIPT, "checkDlWidget = " + appList.size());
            Log.d(TAG_JAVASCRIPT, "*checkDlWidget = " + widget_package);
            
            
            for (int i = 0; i < appList.size(); i++) {
                String[] tmpList = appList.get(i);
                // Substring match: "com.example" matches an installed "com.example.widget", and an
                // empty argument matches the first row if appList has any rows.
                if (tmpList[0].indexOf(widget_package) != -1) {
                    Log.d(TAG_JAVASCRIPT, "* package = " + tmpList[0]);
                    v_ret = true;
                    break;
                }
            }

            return v_ret;
        }

        /** [OK] ボタンをクリック */
        @JavascriptInterface
        public void clickOK(String button_id, boolean arg_type_analog, String arg_package,
                int arg_photonum) {

            // Hands the page's choice to clickAction_OK, which broadcasts it and closes the
            // activity when button_id is not empty.
            Log.d(TAG_JAVASCRIPT, "clickOK = " + button_id + ", " + arg_package);

            // 保存処理
            clickAction_OK(button_id, arg_type_analog, arg_package, arg_photonum);

        }

        /** 設定前のサイズを獲得 */
        @JavascriptInterface
        public int getWidgetSize() {

            // Returns the size captured when the bridge was built, 0 if none had been saved for
            // this widget.
            Log.d(TAG_JAVASCRIPT, "getWidgetSize = " + this.widgetSize);

            return this.widgetSize;
        }

    }

}
