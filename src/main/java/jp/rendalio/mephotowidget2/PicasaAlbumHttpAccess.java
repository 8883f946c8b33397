/*
 * Fetches the album list of one Picasa account and keeps it as name/URL pairs. A progress dialog
 * is shown on the UI thread in onPreExecute. doInBackground then requests the account's album feed
 * as JSON and returns the raw body. onPostExecute dismisses the dialog and parses the body into
 * albumList. returnAlbumList hands back that same list object, so callers should read it only
 * after onPostExecute has run.
 */
package jp.rendalio.mephotowidget2;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the Picasa album list of an account.
 */
public class PicasaAlbumHttpAccess extends AsyncTask<Void,Void,String> {
    static final String TAG = "PICASA";

    /**
     * Created anew in each doInBackground run and closed on both its success and failure paths.
     */
    AndroidHttpClient client = null;
    PicasaUtil pUtil = new PicasaUtil();

    String accountName = "";
    String accessToken = "";
    private ProgressDialog progressDialog;
    Context context;

    /**
     * Each element is a two-item array {album title, album feed URL}. Only onPostExecute fills it,
     * so it stays empty until a feed has been parsed.
     */
    public ArrayList<String[]> albumList = new ArrayList<String[]>();

    public PicasaAlbumHttpAccess(String token, String account, Context c){
        accessToken = token;
        accountName = account;
        context = c;
    }

    protected void onPreExecute(){
        super.onPreExecute();
        // Each task holds its own dialog and dismisses it when it finishes.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("アルバムを取得しています");
        progressDialog.show();
    }

    @Override
    protected String doInBackground(Void... params) {

        HttpResponse res;
        BufferedReader reader;
        String jsonStr = "";
        StringBuilder builder;
        String line = "";

        try{
            Log.d(TAG, "[doInBackground] TOKEN: ***");
            client = AndroidHttpClient.newInstance("Android UserAgent");
            // The token is sent in the query string, while the URL logged below leaves it out.
            HttpGet request = new HttpGet("https://picasaweb.google.com/data/feed/base/user/"
                    + accountName
                    + "/?alt=json&kind=album&access_token=" + accessToken);
            Log.d(TAG,"https://picasaweb.google.com/data/feed/base/user/"
                    + accountName
                    + "/?alt=json&kind=album");
            res = client.execute(request);
            reader = new BufferedReader(new InputStreamReader(res.getEntity().getContent(),"UTF-8"));
            builder = new StringBuilder();

            while((line = reader.readLine()) != null){
                builder.append(line + "\n");
            }
            jsonStr = builder.toString();
            client.close();

            // jsonStr is assigned only after the whole body has been read, so any exception before
            // that makes the catch branch return "".
            return jsonStr;
        }catch(Exception ex){
            Log.d(TAG, "[doInBackground] ERROR : " + ex);
            client.close();
            return jsonStr;
        }
    }

    @Override
    protected void onPostExecute(String jsonStr){
        // Parsing "" or any body without feed.entry throws JSONException, which is only logged, so
        // albumList keeps its previous contents.
        progressDialog.dismiss();
        try {
            JSONObject JSONAll = new JSONObject(jsonStr);
            // Get JSONObject "feed"
            JSONObject JSONFeed = JSONAll.getJSONObject("feed");
            // Get JSONArray "entry"
            JSONArray JSONAlbumEntry = JSONFeed.getJSONArray("entry");

            int cnt = JSONAlbumEntry.length();
            Log.d(TAG, "[onPostExecute] JSON AlbumEntry:" + cnt);

            // Every entry is collected before the list is cleared, so a bad entry index aborts the
            // parse with the old list intact.
            List<JSONObject> jlist = new ArrayList<JSONObject>();

            // Insert list to JSONObject
            for(int i=0;i<cnt;i++){
                JSONObject tmpObj = JSONAlbumEntry.getJSONObject(i);
                jlist.add(tmpObj);
            }

            // init
            clearAlbumList();

            for(JSONObject obj : jlist){
                // id and title hold JSON objects, and getString returns their JSON text, which the
                // replacements below unwrap.
                String albumURL = obj.getString("id");
                String albumName = obj.getString("title");

                // Extract JSON String to normal string
                albumURL = pUtil.replaceString(albumURL,"\\/","/");
                albumURL = pUtil.replaceString(albumURL,"{\"$t\":\"","");
                // Example: {"$t":"h\/data\/entry\/base\/x"} becomes {"$t":"h/data/entry/base/x"},
                // then h/data/entry/base/x"}, then h/data/feed/base/x"}, and after the closing
                // strip h/data/feed/base/x, which is the album's feed URL.
                albumURL = pUtil.replaceString(albumURL,"/data/entry/base/","/data/feed/base/");

                albumName = pUtil.replaceString(albumName,"{\"type\":\"text\",\"$t\":\"","");

                albumURL = pUtil.replaceString(albumURL,"\"}","");
                albumName = pUtil.replaceString(albumName,"\"}","");

                setAlbumList(albumName,albumURL);
            }

        } catch (JSONException e) {
            Log.d(TAG, "[onPostExecute] JSON: ERROR:" + e);

        }
    }

    public void setAlbumList(String name, String URL){
        albumList.add(new String[]{name,URL});
    }

    public void clearAlbumList(){
        albumList.clear();
    }

    public ArrayList<String[]> returnAlbumList(){
        return albumList;
    }


}
