/*
 * Fetches the pattern list for a category, search text and free-only flag from the backend
 * asynchronously. Execute passes those three values to an AsyncTask. The task POSTs them with the
 * language code as a form-encoded JSON field, follows redirects and reads one reply line. On the
 * UI thread the reply is parsed as a JSON array. Each object becomes a DownloadedPattern whose
 * string fields are copied only when the key is present, and the list goes to the listener. Errors
 * are swallowed: a bad row stops parsing, but rows already read are still delivered.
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

public class PobierzWzory
{
	public interface CompleteListener
	{
		void OnComplete(ArrayList<DownloadedPattern> Rows);
	}
	
	private CompleteListener listener;
	
	private String languageCode = "";
	
	private String adres = Constants.backend_address;
		
	public PobierzWzory(String language_code)
	{
		// Fixes this instance to the getpatterns operation on the shared backend address.
		adres = adres + "?oper=getpatterns";
		
		this.setListener(null);
		this.languageCode = language_code;
	}
	
	public void setListener(CompleteListener pListener)
	{
		listener = pListener;
	}
	
	public void Execute(String Category, String Search, boolean Free)
	{
		NetworkTask task = new NetworkTask();
		// Order matters: doInBackground reads params[0] as category, [1] as search and [2] as the
		// free flag, sent as "Y" or "N".
		task.execute(Category, Search, (Free ? "Y" : "N"));
	}
	
	/*
	 * AsyncTask
	 *  - adres
	 */
	private class NetworkTask extends AsyncTask<String,Void,String>
	{
		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected String doInBackground(String... params)
		{
			String wyn = "";

			try
			{
				HttpURLConnection urlConn = null;
				URL url = null;
				boolean more = false;

				url = new URL(adres);

				// Redirects are followed the same way as in PobierzKategorie: a 301, 302 or 303
				// status sends the same body again to the Location URL.
				do
				{
					//przygotowuję połączenie
					urlConn = (HttpURLConnection)url.openConnection();
					urlConn.setRequestMethod("POST");
					urlConn.setDoOutput(true);
					urlConn.setDoInput(true);
					//nawiązuję połączenie

					urlConn.connect();

					JSONObject obj = new JSONObject();

					obj.put("Language", languageCode);
					obj.put("Category", params[0]);
					obj.put("Search", params[1]);
					obj.put("Free", params[2]);

					String phpString = "json=" + URLEncoder.encode(obj.toString(),"UTF-8");

					BufferedOutputStream dos = new BufferedOutputStream(urlConn.getOutputStream());
					dos.write(phpString.getBytes("UTF-8"));
					dos.flush();

					int responseCode = urlConn.getResponseCode();
					more = (responseCode != HttpURLConnection.HTTP_OK);

					if(more && (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
												|| responseCode == HttpURLConnection.HTTP_MOVED_PERM
												|| responseCode == HttpURLConnection.HTTP_SEE_OTHER))
					{
						url = new URL(urlConn.getHeaderField("Location"));
						more = true;
					}
					else
					{
						more = false;
					}
				}
				while(more);

				//za pocieniem pobieram dane z php
				BufferedInputStream in = new BufferedInputStream(urlConn.getInputStream());
				// Only the first reply line is kept; the array must arrive on a single line.
				wyn = (new BufferedReader(new InputStreamReader(in))).readLine();
				//konwertuję je do linii
			}
			catch (Exception e)
			{
			}

			// Stays empty on any network error, which makes the parse in onPostExecute fail and
			// produce an empty list.
			return wyn;
		}

		@Override
		protected void onPostExecute(String wyn)
		{
			ArrayList<DownloadedPattern> wzory = new ArrayList<DownloadedPattern>();
			
			try
			{
				JSONArray wzory_lista = new JSONArray(wyn);
				JSONObject wzor_row = null;
				DownloadedPattern new_pattern;
				
				for(int i=0;i<wzory_lista.length();i++)
				{
					wzor_row = wzory_lista.getJSONObject(i);
					
					new_pattern = new DownloadedPattern();
					
					// A missing key leaves that field at the DownloadedPattern default instead of
					// failing the row.
					if(wzor_row.has("Title"))
					{
						new_pattern.Title = wzor_row.getString("Title");
					}
					
					if(wzor_row.has("ProductId"))
					{
						new_pattern.ProductId = wzor_row.getString("ProductId");
					}

					if(wzor_row.has("Index"))
					{
						new_pattern.Index = wzor_row.getString("Index");
					}

					if(wzor_row.has("PriceCode"))
					{
						new_pattern.PriceCode = wzor_row.getString("PriceCode");
					}

					if(wzor_row.has("Size"))
					{
						new_pattern.Size = wzor_row.getString("Size");
					}

					if(wzor_row.has("ColorCount"))
					{
						new_pattern.ColorCount = wzor_row.getString("ColorCount");
					}

					if(wzor_row.has("Fabric"))
					{
						new_pattern.Fabric = wzor_row.getString("Fabric");
					}

					if(wzor_row.has("ImagePath"))
					{
						new_pattern.ImagePath = wzor_row.getString("ImagePath");
					}

					if(wzor_row.has("FilePath"))
					{
						new_pattern.FilePath = wzor_row.getString("FilePath");
					}
					
					wzory.add(new_pattern);
				}
			}
			catch(Exception e)
			{
			}
			
			// Runs even after a failure, so the listener always gets a list, possibly empty.
			if(listener != null)
			{
				listener.OnComplete(wzory);
			}
		}
	}
	
	/*
	 * Koniec AsyncTask
	 */
}
