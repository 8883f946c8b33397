package jp.rendalio.mephotowidget2;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * TODO: <pre>
 * 
 * UseHttpDownload - URL의 내용을 파일로 다운로드하는 AsyncTask
 * 
 * Variables
 * ---------
 * 
 * 		+ private final int TIMEOUT_READ    = 5000
 * 		+ private final int TIMEOUT_CONNECT = 30000
 * 
 * Methods
 * -------
 * 
 * 		+ public UseHttpDownload(String urlStr, File outputFile)
 * 		  입력  : • urlStr     = url 주소
 * 				  • outputFile = 저장할 파일
 * 		+ protected Boolean doInBackground(Void... params)
 * 		  함수  : 읽은 데이터를 파일로 저장함.    
 * 		  출력  : result(Boolean 형태)
 * 		+ protected void onPreExecute()
 * 		  함수  : 접속하고, 실패시 cancel함 (API 11 미만; 이후는 doInBackground에서).   
 * 		+ protected void onPostExecute(Boolean result)
 * 		  입력  : Boolean 형태의 result
 * 		  함수  : result가 true이면 close()를 수행함.       
 * 		+ private void connect() throws IOException 
 * 		  함수   : URLConnection에 timeout을 설정하고 입출력 stream을 준비함   
 * 		  출력  : void
 * 		+ private void close() throws IOException 
 * 		  함수  : 파일을 flush하고 stream을 close함.    
 * 		  출력  : void
 * 		+ public int getLoadedBytePercent()
 * 		  함수  : 다운로드된 비율(%)을 계산함
 * 		  출력  : int 형태의 return 값
 * 
 * </pre>
 */
public class CopyOfUseHttpDownload extends AsyncTask<Void, Void, Boolean> { 

	private final String TAG                  = "AsyncFileLoader";
    private final int TIMEOUT_READ    = 5000;
	private final int TIMEOUT_CONNECT = 30000;

	private URL _url;
	private URLConnection _urlConnection;
	private InputStream _inputStream;
	private BufferedInputStream _bufferedInputStream;
	private FileOutputStream _fileOutputStream;
	private byte[] buff = new byte[1024*5];
	private int _totalByte       = 0;
	private int _currentByte     = 0;

	private String _urlStr;
	private File _outputFile;
	
	/**
	 * TODO : UseHttpDownload(String,File) method
	 * 
	 * @param
	 * 		  urlStr     = URL
	 * 		  outputFile = 저장할 파일
	 */
	public CopyOfUseHttpDownload(String urlStr, File outputFile) {
		_urlStr     = urlStr;
		_outputFile = outputFile;
	    Log.d(TAG, "UseHttpDownload: this._urlStr = " + _urlStr);
	    Log.d(TAG, "UseHttpDownload: this._outputFile = " + _outputFile);
	}

	/**
	 * TODO : doInBackground(Void... params) 함수
	 * 
	 * @param
	 * 		  params: parameter 
	 * @return result(boolean)
	 * 			   
	 */
	@Override
	protected Boolean doInBackground(Void... params) {
		Log.d(TAG, "doInBackground ");
		Boolean result = false;
		if(isCancelled()) return result;
		// From API 11 on, the connection opens here in the background, off the calling thread.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
			try {
				connect();
			} catch(IOException e) {
			    Log.d(TAG, "error on preExecute:"+e.toString());
				cancel(true);
				return result;
			}
		}
		try {
			int readByte = 0;
	        // The streams exist only if connect succeeded; after a failed connect the task is
	        // cancelled and returns before this loop.
	        while ((readByte=_bufferedInputStream.read(buff)) != -1){
	        	_fileOutputStream.write(buff,0,readByte);
		    	_currentByte += readByte;
			    Log.d(TAG, "con " + readByte);
	        	// Cancellation is polled once per buffer of up to 5 KB, and the loop leaves by
	        	// break, so a cancelled read still reaches result = true.
	        	if (isCancelled()) { 
	    		    Log.d(TAG, "isCancelled ");
	        		break;
	        	} 
	        }
		} catch(IOException e) {
			Log.d(TAG, "error on read file:"+e.toString());
			// Streams are not closed on this path; onPostExecute closes only when the result is
			// true.
			return false;
		}
		result = true;
		return result;
	}
	
	/**
	 * TODO: 접속하고, 실패시 function을 cancel (API 11 미만)
	 * @return void
	 * 			   
	 */
	@Override
	protected void onPreExecute() {
		// Before API 11 the connection opens here, on the calling thread.
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB){
			try {
				connect();
			} catch(IOException e) {
			    Log.d(TAG, "error on preExecute:"+e.toString());
				cancel(true);
			}
		}
	}
	
	/**
	 * TODO: 결과에 따라 파일을 close
	 * @param
	 * 		  result = 다운로드 결과 
	 * @return void
	 * 			   
	 */
	@Override
	protected void onPostExecute(Boolean result) {
	    Log.d(TAG, "finish loading");
		// Only a true result flushes and closes; on false both streams stay open.
		if(result) {
			try {
				close();
			} catch(IOException e) {
			    Log.d(TAG, "error on postExecute:"+e.toString());
			}
		} else {
			// 読み込みエラー
		    Log.d(TAG, "result: load error");
		}
	}
	
	/**
	 * TODO: Connection을 열고 입출력 stream을 준비
	 * @return void       
	 * 			   
	 */
	private void connect() throws IOException {
	    Log.d(TAG, "connect 1");
		_url = new URL(_urlStr);
	    Log.d(TAG, "connect 2 " + _url.toString());
		_urlConnection = _url.openConnection();
	    Log.d(TAG, "connect 3");
		_urlConnection.setReadTimeout(TIMEOUT_READ);
	    Log.d(TAG, "connect 4");
		_urlConnection.setConnectTimeout(TIMEOUT_CONNECT);
	    Log.d(TAG, "connect 5 " + _urlConnection.getReadTimeout() + ", " + _urlConnection.getConnectTimeout());
		_inputStream = _urlConnection.getInputStream();
	    Log.d(TAG, "connect 6");
		_bufferedInputStream = new BufferedInputStream(_inputStream, 5*1024);
	    Log.d(TAG, "connect 7");
		_fileOutputStream = new FileOutputStream(_outputFile);
	    Log.d(TAG, "connect 8");
		// getContentLength returns -1 when the length is unknown, which getLoadedBytePercent
		// reports as 0.
		_totalByte   = _urlConnection.getContentLength();
		_currentByte = 0;
	    Log.d(TAG, "connect 0");
	}
	
	/**
	 * TODO: 열린 stream에 대해서 close 수행
	 * 			   
	 */
	private void close() throws IOException {
	    Log.d(TAG, "close file");
		_fileOutputStream.flush();
		_fileOutputStream.close();
		_bufferedInputStream.close();
	}
	
	/**
	 * TODO: 퍼센트 정보 확인
	 * @return int 형태의 return data
	 * 			   
	 */
	public int getLoadedBytePercent() {
		// Integer division already floors the value, e.g. 2500*100/4000 = 62; long arithmetic
		// keeps _currentByte*100 from overflowing.
		return (_totalByte <= 0) ? 0 : (int) Math.floor(_currentByte*100L/_totalByte);
	}
	
}
