/*
 * Fetches one pattern description from the backend by language and index and delivers it to a
 * listener. Execute starts a background AsyncTask that POSTs a single form field named json,
 * follows redirects and returns the first line of the reply. Back on the UI thread, onPostExecute
 * parses that line as a JSON array of pattern objects, copies the known string fields into
 * DownloadedPattern objects and passes on only the first one. It passes null when the array is
 * empty or when the request or parsing failed. The result reaches only a listener given through
 * setListener.
 */
package pl.brinevel.data;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.brinevel.model.DownloadedPattern;

public class ZnajdzWzor {
    public interface CompleteListener {
        void OnComplete(DownloadedPattern Result);
    }

    /**
     * The operation is chosen by the query string, while the parameters travel in the POST body.
     */
    private String adres=Constants.backend_address+"?oper=findpattern";
    private String languageCode;
    private CompleteListener listener;
    public ZnajdzWzor  (String languageCode) {
        this.languageCode=languageCode;
        listener=listener;
    }
    public void setListener(CompleteListener listener) {
        this.listener=listener;
    }
    /**
     * Each call starts a separate request. index becomes parametry[0] in doInBackground, and the
     * answer arrives later through the listener.
     */
    public void Execute(String index) {
        NetworkTask task=new NetworkTask();
        task.execute(index);
    }
    private class NetworkTask extends  AsyncTask<String,Void,String> {
        @Override
        protected void onPreExecute() {
        }
        protected String doInBackground(String... parametry) {
            String wyn="";
            try {
                boolean redirect = true;

                URL url = new URL(adres);

                HttpURLConnection connection = null;

                // Each pass opens a fresh connection and resends the whole POST body to the
                // current URL. A 301, 302 or 303 answer sets url from the Location header and
                // repeats the pass; any other status ends the loop.
                while (redirect) {

                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.connect();
                    JSONObject czersc=new JSONObject();
                    czersc.put("Language", languageCode);
                    czersc.put("Index", parametry[0]);

                    // The JSON text is URL-encoded as UTF-8, so quotes, braces and spaces survive
                    // form encoding.
                    String postData="json="+ URLEncoder.encode(czersc.toString(), "UTF-8");
                    BufferedOutputStream bos = new BufferedOutputStream(connection.getOutputStream());;
                    bos.write(postData.getBytes("UTF-8"));
                    bos.flush();


                    int status = connection.getResponseCode();

                    redirect = false;

                    if (status != HttpURLConnection.HTTP_OK) {
                        if (status == HttpURLConnection.HTTP_MOVED_TEMP
                                || status == HttpURLConnection.HTTP_MOVED_PERM
                                || status == HttpURLConnection.HTTP_SEE_OTHER)
                            redirect = true;
                    }

                    if (redirect) {

                        // get redirect url from "location" header field
                        url = new URL(connection.getHeaderField("Location"));

                    }

                }


                BufferedInputStream _is = new BufferedInputStream(connection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(_is));

                // Only the first line of the body is read, so the reply has to fit on one line to
                // be parsed whole.
                wyn=reader.readLine();

            }catch (Exception e) {}
            // After any exception wyn stays empty. Parsing it then throws in onPostExecute, and
            // the listener gets null.
            return wyn;
        }
        @Override
        protected void onPostExecute(String wyn) {
            ArrayList<DownloadedPattern> patterns=new ArrayList<DownloadedPattern>();
            try{
                JSONArray jp=new JSONArray(wyn);
                for(int i=0; i<jp.length(); i++) {
                    JSONObject o=jp.getJSONObject(i);
                    DownloadedPattern p=new DownloadedPattern();
                    // A missing key leaves that field at its default. Every value is read as a
                    // string, including ColorCount.
                    if(o.has("Title")) p.Title=o.getString("Title");
                    if(o.has("ProductId")) p.ProductId=o.getString("ProductId");
                    if(o.has("Index")) p.Index=o.getString("Index");
                    if(o.has("PriceCode")) p.PriceCode=o.getString("PriceCode");
                    if(o.has("Size")) p.Size=o.getString("Size");
                    if(o.has("ColorCount")) p.ColorCount=o.getString("ColorCount");
                    if(o.has("Fabric")) p.Fabric=o.getString("Fabric");
                    if(o.has("ImagePath")) p.ImagePath=o.getString("ImagePath");
                    if(o.has("FilePath")) p.FilePath=o.getString("FilePath");
                    patterns.add(p);
                }
            }catch (Exception e) {}
            if(listener!=null) {
                if(patterns.size()>0) listener.OnComplete(patterns.get(0));
                else listener.OnComplete(null);
            }
        }
    }
}
