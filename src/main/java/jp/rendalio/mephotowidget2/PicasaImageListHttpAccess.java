/*
 * Fetches the image list of one Picasa album feed URL and keeps one thumbnail URL per photo. A
 * progress dialog is shown on the UI thread. The background step requests the URL with the access
 * token appended and returns the raw JSON body. onPostExecute closes the dialog and reads the
 * third thumbnail of each entry into imageList. On a parse failure it shows a message and cancels
 * the task. returnImageList returns the same list object that onPostExecute fills.
 */
package jp.rendalio.mephotowidget2;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicasaImageListHttpAccess extends AsyncTask<Void,Void,String> {

    static final String TAG = "PICASA";
    PicasaUtil pUtil = new PicasaUtil();
    AndroidHttpClient client = null;
    private ProgressDialog progressDialog;
    Context context;

    String accessToken = "";
    String accessURL = "";
    String addQuery = "fields=entry(title,gphoto:numphotos,media:group(media:thumbnail))";

    /**
     * Holds thumbnail URLs in feed order; it is replaced only after every entry has parsed.
     */
    public ArrayList<String> imageList = new ArrayList<String>();

    public PicasaImageListHttpAccess(String token, String url, Context c){
        accessToken = token;
        accessURL = url;
        context = c;
    }

    protected void onPreExecute(){
        super.onPreExecute();

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("通信中です…");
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
            // The token is joined with "&", so accessURL must already carry a query string.
            HttpGet request = new HttpGet(accessURL + "&access_token=" + accessToken);
            Log.d(TAG, accessURL);
            res = client.execute(request);
            reader = new BufferedReader(new InputStreamReader(res.getEntity().getContent(), "UTF-8"));
            builder = new StringBuilder();

            while((line = reader.readLine()) != null){
                builder.append(line + "\n");
            }
            jsonStr = builder.toString();
            client.close();
            return jsonStr;
        }catch(Exception ex){
            Log.d(TAG,"[doInBackground] ERROR : " + ex);
            client.close();
            // On any failure jsonStr is still "", which onPostExecute cannot parse, sending it to
            // the error branch.
            return jsonStr;
        }
    }

    protected void onPostExecute(String jsonStr) {
        progressDialog.cancel();

        try{
            JSONObject JSONAll = new JSONObject(jsonStr);
            // Get JSONObject "feed"
            JSONObject JSONFeed = JSONAll.getJSONObject("feed");
            // Get JSONArray "entry"
            JSONArray JSONALbumEntry = JSONFeed.getJSONArray("entry");

            int cnt = JSONALbumEntry.length();
            // An empty album only shows a message; parsing continues and the list below is cleared
            // to empty.
            if(cnt == 0){
                Toast.makeText(context,"選択したアルバムに画像が登録されていません",Toast.LENGTH_SHORT).show();
            }
            Log.d(TAG,"[onPostExecute] JSON ImageList:" + cnt);

            List<JSONObject> jlist = new ArrayList<JSONObject>();

            // Grab List
            for(int i=0;i<cnt;i++){
                // Index 2 selects the third thumbnail of each entry. An entry with fewer than
                // three thumbnails throws JSONException, which abandons the whole feed before the
                // list is cleared.
                jlist.add(JSONALbumEntry.getJSONObject(i).getJSONObject("media$group").getJSONArray("media$thumbnail").getJSONObject(2));
            }

            // init
            clearImageList();

            for(JSONObject obj: jlist){
                String imageURL = obj.getString("url");
                setImageList(imageURL);
            }

        }catch (JSONException e) {
            Log.d(TAG,"[onPostExecute] JSON: ERROR:" + e);
            Toast.makeText(context,"画像の取得に失敗しました",Toast.LENGTH_SHORT).show();
            // a failed request or feed marks the task cancelled, so the caller keeps the saved list
            cancel(false);
        }
    }

    public void setImageList(String URL){
        imageList.add(URL);
    }

    public void clearImageList(){
        imageList.clear();
    }

    public ArrayList<String> returnImageList(){
        return imageList;
    }
}
