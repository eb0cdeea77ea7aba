/*
 * Holds one catalog pattern's text fields and fetches its image and file bytes over HTTP on a
 * background AsyncTask. GetImage and GetFile start a download only when no bytes are cached and
 * the path is non-empty; otherwise they call the listener at once with what is cached. Each task
 * stores the downloaded bytes in Image or File in onPostExecute and then calls its listener.
 * Starting a new download of one kind first cancels a running download of that kind.
 */
package pl.brinevel.model;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadedPattern
{
    public String Title = "";
    public String ProductId = "";
    public String Index = "";
    public String PriceCode = "";
    public String Size = "";
    public String ColorCount = "";
    public String Fabric = "";
    public String ImagePath = "";
    public String FilePath = "";
    /**
     * Image and File stay null until a download succeeds. A failed download stores null, so the
     * next call tries again.
     */
    public byte[] Image = null;
    public byte[] File = null;
    
    /**
     * Only the most recent task of each kind is kept here, and that is the only one the Stop
     * methods can cancel.
     */
    private GetImageTask imageTask = null;
    private GetFileTask fileTask = null;

    /**
     * For example, with Image null and ImagePath "", no task starts and the listener receives null
     * immediately.
     */
    public void GetImage(GetImageCompleteListener onComplete){
        if(Image == null && !"".equals(ImagePath)) {
            // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so the old task
            // neither overwrites Image nor calls its listener. A task that is still pending is not
            // cancelled here.
            StopImageTask();
            imageTask = new GetImageTask();
            // The listener goes in as params[0] and is read back on the background thread.
            imageTask.execute(onComplete);
        } else {
            if(onComplete != null) {
                onComplete.OnComplete(Image);
            }
        }
    }

    public void StopImageTask(){
        if(imageTask != null)
        {
            if(imageTask.getStatus() == AsyncTask.Status.RUNNING)
            {
                imageTask.cancel(true);
            }
        }
    }

    public void GetFile(GetFileCompleteListener onComplete){
        if(File == null && !"".equals(FilePath)) {
            StopFileTask();
            fileTask = new GetFileTask();
            fileTask.execute(onComplete);
        } else {
            if(onComplete != null) {
                onComplete.OnComplete(File);
            }
        }
    }

    public void StopFileTask(){
        if(fileTask != null)
        {
            if(fileTask.getStatus() == AsyncTask.Status.RUNNING)
            {
                fileTask.cancel(true);
            }
        }
    }

    class GetFileTask extends AsyncTask<Object,Void,byte[]>{
        private GetFileCompleteListener onComplete = null;
        @Override
        protected byte[] doInBackground(Object... params) {
            byte[] byte_data = null;
            try
            {
                onComplete = (GetFileCompleteListener)params[0];
                URL url_local = new URL(FilePath);
                HttpURLConnection con = null;

                boolean redirect = true;
                // Follows 301, 302 and 303 responses by reopening the connection at the Location
                // header. Any other status ends the loop, and for error statuses getInputStream
                // then throws.
                while(redirect) {
                    con = (HttpURLConnection) url_local.openConnection();
                    redirect = con.getResponseCode() != HttpURLConnection.HTTP_OK && (con.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP || con.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM || con.getResponseCode() == HttpURLConnection.HTTP_SEE_OTHER);
                    if (redirect) {
                        // get redirect url from "location" header field
                        url_local = new URL(con.getHeaderField("Location"));
                    }
                }

                BufferedInputStream in = new BufferedInputStream(con.getInputStream());
                ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int n = 0;
                // Copies the body in chunks of up to 1024 bytes until read returns -1 at end of
                // stream.
                while (-1 != (n = in.read(buf)))
                {
                    byteArrayOS.write(buf, 0, n);
                }
                byteArrayOS.flush();
                byte_data = byteArrayOS.toByteArray();
                byteArrayOS.close();
                in.close();
            }
            catch(Exception ex)
            {

            }
            // Any exception on the way, including a bad URL or an HTTP error, leaves byte_data
            // null, which onPostExecute then stores and reports.
            return byte_data;
        }

        @Override
        protected void onPostExecute(byte[] data) {
            // Runs on the main thread, so File is assigned and the listener is called there.
            File = data;
            if(onComplete != null) {
                onComplete.OnComplete(File);
            }
        }
    }

    /**
     * Same download as GetFileTask, except that it reads ImagePath and fills Image.
     */
    class GetImageTask extends AsyncTask<Object,Void,byte[]>
    {
        private GetImageCompleteListener onComplete = null;
        @Override
        protected byte[] doInBackground(Object... params) {
            byte[] byte_data = null;
            try
            {
                onComplete = (GetImageCompleteListener)params[0];
                URL url_local = new URL(ImagePath);
                HttpURLConnection con = null;

                boolean redirect = true;
                while(redirect) {
                    con = (HttpURLConnection) url_local.openConnection();
                    redirect = con.getResponseCode() != HttpURLConnection.HTTP_OK && (con.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP || con.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM || con.getResponseCode() == HttpURLConnection.HTTP_SEE_OTHER);
                    if (redirect) {
                        // get redirect url from "location" header field
                        url_local = new URL(con.getHeaderField("Location"));
                    }
                }

                BufferedInputStream in = new BufferedInputStream(con.getInputStream());
                ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int n = 0;
                while (-1 != (n = in.read(buf)))
                {
                    byteArrayOS.write(buf, 0, n);
                }
                byteArrayOS.flush();
                byte_data = byteArrayOS.toByteArray();
                byteArrayOS.close();
                in.close();
            }
            catch(Exception ex)
            {

            }
            return byte_data;
        }

        @Override
        protected void onPostExecute(byte[] data) {
            Image = data;
            if(onComplete != null) {
                onComplete.OnComplete(Image);
            }
        }
    }

    /**
     * Every listener is called on the main thread, either directly from GetImage or GetFile or
     * from a task's onPostExecute, and may receive null.
     */
    public interface GetFileCompleteListener {
        void OnComplete(byte[] data);
    }

    public interface GetImageCompleteListener {
        void OnComplete(byte[] data);
    }

    public interface GetPriceCompleteListener {
        void OnComplete(String data);
    }
}
