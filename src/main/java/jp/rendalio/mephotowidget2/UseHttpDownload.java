/*
 * Downloads a URL into a file as an AsyncTask. connect() opens the HTTP stream and the output
 * file: below Honeycomb it runs in onPreExecute on the calling thread, and from Honeycomb on it
 * runs at the start of doInBackground. doInBackground then copies the data in 5 KiB reads and
 * counts bytes, and onPostExecute closes the streams and sets ERRORTYPE. Callers poll isError and
 * getLoadedBytePercent.
 */
package jp.rendalio.mephotowidget2;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class UseHttpDownload extends AsyncTask<Void, Void, Boolean>{

	private final String TAG = "AsyncFileLoader";
    private final int TIMEOUT_READ = 10000;
    private final int TIMEOUT_CONNECT = 30000;
    private String _urlStr;
    private File _outputFile;
    private byte[] buff = new byte[5*1024];
    private int _totalByte = 0;
    private int _currentByte = 0;
	private URL _url;
	private URLConnection _urlConnection;
	private InputStream _inputStream;
	private BufferedInputStream _bufferedInputStream;
	private FileOutputStream _fileOutputStream;
	
	/**
	 * Stays 0 until onPostExecute runs; it then holds 1 for success, -9 when the download
	 * succeeded but closing failed, and -1 for failure.
	 */
	public int ERRORTYPE = 0;

	public UseHttpDownload(String urlStr, File outputFile){
    	this._urlStr = urlStr;
    	this._outputFile = outputFile;
		Log.d(TAG, "UseHttpDownload: this._urlStr = " + _urlStr);
		Log.d(TAG, "UseHttpDownload: this._outputFile = " + _outputFile);
    }
	
	@Override
	protected Boolean doInBackground(Void... params) {
		Log.d(TAG, "doInBackground ");

		// On older versions a failed connect in onPreExecute cancels the task, and this check
		// stops the copy before it touches the unopened streams.
		if(this.isCancelled()){
			return false;
		}
		
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
	         try {
	        	 this.connect();
	 		} catch (IOException e) {
	 			Log.d(TAG, "error on preExecute:"+e.toString());
	 			this.cancel(true);
	 			return false;
	 		}
		}
	         
		//ファイルダウンロードを実施
		int len = 0;
		try {
			// Cancellation is checked after each write, so a cancel stops the copy within one 5
			// KiB buffer.
			while ((len = _bufferedInputStream.read(buff)) != -1) {
				_fileOutputStream.write(buff, 0, len);
				_currentByte += len;
				if(this.isCancelled()){
					Log.d(TAG, "isCancelled ");
					break;
				}
			}
		} catch (IOException e) {
			Log.d(TAG, "error on read file:"+e.toString());
			return false;
		}
		// Also reached after a cancel break; a cancelled AsyncTask calls onCancelled instead of
		// onPostExecute, so ERRORTYPE then stays 0.
		return true;
	}

	@Override
	protected void onPreExecute(){
		//android.os.NetworkOnMainThreadException が発生する可能性あり
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB){
	         try {
	        	 this.connect();
	 		} catch (IOException e) {
	 			Log.d(TAG, "error on preExecute:"+e.toString());
	 			this.cancel(true);
	 		}
		}
	}
	
	@Override
	protected void onPostExecute(Boolean result){
		Log.d(TAG, "finish loading result = " + result);
		if(result){
			try {
				this.close();
				ERRORTYPE = 1;
				
			} catch (IOException e) {
				ERRORTYPE = -9;
				Log.d(TAG, "error on postExecute:"+e.toString());
			}
		}else{
			ERRORTYPE = -1;
			try {
				this.close();
			} catch (IOException e) {
				Log.d(TAG, "error on postExecute:"+e.toString());
			}
			Log.d(TAG, "result: load error");
		}
	}
	
	public int isError(){
		return ERRORTYPE;
	}
	
	private void connect() throws  IOException{
		Log.d(TAG, "connect 1");
		_url = new URL(_urlStr);
		Log.d(TAG, "connect 2 "+_url.toString());
		_urlConnection = (HttpURLConnection) _url.openConnection(); 
		Log.d(TAG, "connect 3");
		_urlConnection.setReadTimeout(TIMEOUT_READ);
		Log.d(TAG, "connect 4");
		_urlConnection.setConnectTimeout(TIMEOUT_CONNECT);
		Log.d(TAG, "connect 5 " + _urlConnection.getReadTimeout()+", "+_urlConnection.getConnectTimeout());
		_inputStream = _urlConnection.getInputStream();
		Log.d(TAG, "connect 6");
		_bufferedInputStream = new BufferedInputStream(_inputStream, 5*1024);
		Log.d(TAG, "connect 7");
		_fileOutputStream = new FileOutputStream(_outputFile);
		Log.d(TAG, "connect 8");
		// getContentLength gives -1 when the server sends no length; getLoadedBytePercent then
		// reports 0 throughout.
		_totalByte = _urlConnection.getContentLength();
		_currentByte = 0;
		Log.d(TAG, "connect 0");
	}
	
	private void close() throws IOException{
		Log.d(TAG, "close file");
		_fileOutputStream.flush();
		_fileOutputStream.close();
		_bufferedInputStream.close();
	}
	
	//このダウンロードが完了しているパーセンテージを取得する
	public int getLoadedBytePercent(){
		if(_totalByte > 0){
			// 100L makes the product a long so that large files do not overflow int: 30,000,000
			// bytes of 60,000,000 gives 3,000,000,000 / 60,000,000 = 50.
			return (int) Math.floor(_currentByte * 100L / _totalByte);
		}else{
			return 0;
		}
	}
}
