/*
 * Fetches pattern categories from the backend asynchronously and builds them into a tree. Execute
 * starts an AsyncTask whose background step POSTs the language code, follows redirects and reads
 * the first line of the reply. onPostExecute runs on the UI thread, parses that line as a JSON
 * array of objects with a Name, and merges each slash-separated name into a tree of
 * DownloadedPatternCategory nodes. The top-level list is then handed to the listener. Network and
 * parse errors are swallowed, so the listener may receive a partial or empty list. Set the
 * listener before calling Execute.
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

import pl.brinevel.model.DownloadedPatternCategory;

public class PobierzKategorie
{
	public interface CompleteListener
	{
		void OnComplete(ArrayList<DownloadedPatternCategory> Rows);
	}
	
	private CompleteListener listener;
	
	private String languageCode = "";
	
	private String adres = Constants.backend_address;
		
	public PobierzKategorie(String language_code)
	{
		// Appended per instance, so this object always requests the getcategories operation.
		adres = adres + "?oper=getcategories";
		
		this.setListener(null);
		this.languageCode = language_code;
	}
	
	public void setListener(CompleteListener pListener)
	{
		listener = pListener;
	}
	
	public void Execute()
	{
		NetworkTask task = new NetworkTask();
		task.execute();
	}
	
	/**
	 * Example: "Animals\Cats" becomes "Animals/Cats", giving codes "Animals" and "Animals/Cats".
	 * Existing nodes are reused, and missing ones are created under the previous level.
	 */
	private static void DodajKategorie(ArrayList<DownloadedPatternCategory> Kategorie,String Name)
	{
		// Backslashes are treated as separators too, so both slash styles give the same path.
		Name = Name.replace('\\', '/');
		
		String[] parts = Name.split("/");
		
		DownloadedPatternCategory parent = null;
		DownloadedPatternCategory curr = null;
		
		String curr_code = "";
		
		for(int i=0;i<parts.length;i++)
		{
			if(curr_code != "")
			{
				curr_code = curr_code + "/";
			}
			
			// The code is the full path up to this segment, so equal names under different parents
			// stay distinct.
			curr_code = curr_code + parts[i];
			
			curr = findCategory(Kategorie,curr_code);
			
			if(curr == null)
			{
				curr = new DownloadedPatternCategory();
				// Only the title is trimmed and capitalised; the code keeps the raw segments used
				// for matching.
				curr.Title = capitalizeWord(parts[i].trim());
				curr.Code = curr_code;
	
				if(parent != null)
				{
					parent.Subcategories.add(curr);
				}
				else
				{
					Kategorie.add(curr);
				}
			}
				
			// The next segment is attached under this node, whether it was found or just created.
			parent = curr;
		}
	}
	
	/**
	 * Searches the whole tree depth-first, comparing full codes case-insensitively, and returns
	 * the first match or null.
	 */
	private static DownloadedPatternCategory findCategory(ArrayList<DownloadedPatternCategory> Kategorie,String Name)
	{
		DownloadedPatternCategory cat = null;
		
		for(int i=0;i<Kategorie.size() && cat==null;i++)
		{
			DownloadedPatternCategory entry = Kategorie.get(i);
			
			if(entry.Code.toLowerCase().equals(Name.toLowerCase()))
			{
				cat = entry;
			}
			
			if(cat == null && entry.Subcategories.size() > 0)
			{
				cat = findCategory(entry.Subcategories,Name);
			}
		}
		
		return cat;
	}
	
	private static String capitalizeWord(String str)
    {
        if(str.length()>0)
        {
        	// Upper-cases the first character and lower-cases the rest, e.g. "cATS" becomes
        	// "Cats"; an empty string is returned unchanged.
        	return str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase();
        }
    	else
    	{
    		return str;
    	}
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

				// Each pass opens a new connection and sends the same body again. A 301, 302 or
				// 303 status repeats the pass with the Location header; any other status ends the
				// loop.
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

					// The body is one form field, json, holding the URL-encoded JSON object.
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
				// Only the first line is read, so the whole reply is expected on one line.
				wyn = (new BufferedReader(new InputStreamReader(in))).readLine();
				//konwertuję je do linii
			}
			catch (Exception e)
			{
			}

			// On any failure this stays the empty string, which the JSON parse then rejects,
			// yielding an empty list.
			return wyn;
		}

		@Override
		protected void onPostExecute(String wyn)
		{
			ArrayList<DownloadedPatternCategory> kategorie = new ArrayList<DownloadedPatternCategory>();
			
			try
			{
				JSONArray category_list = new JSONArray(wyn);
				JSONObject category_row = null;
				
				for(int i=0;i<category_list.length();i++)
				{
					category_row = category_list.getJSONObject(i);
					DodajKategorie(kategorie,category_row.getString("Name"));
				}
			}
			catch(Exception e)
			{
			}
			
			// Called on both success and failure, with whatever list was built.
			if(listener != null)
			{
				listener.OnComplete(kategorie);
			}
		}
	}
	
	/*
	 * Koniec AsyncTask
	 */
}
