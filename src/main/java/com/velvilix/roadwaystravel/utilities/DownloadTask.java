/*
 * Fetches a file over HTTP on a background thread and saves it under the app's external Downloads
 * directory. initDownload names the file from the URL's last path segment plus ".pdf", calls
 * download, and reports success or failure on the UI thread through AppUtils dialogs.
 */
package com.velvilix.roadwaystravel.utilities;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a ticket's PDF into the app's external Downloads folder and tells the user where it
 * went.
 */
public class DownloadTask
{
    private final Activity activity;

    public DownloadTask(Activity activity)
    {
        this.activity = activity;
    }

    public void initDownload(String url)
    {
        new Thread(() ->
        {
            // A URL ending in pdfDownload/T1001 is saved as T1001.pdf.
            File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), Uri.parse(url).getLastPathSegment() + ".pdf");
            try
            {
                download(url, file);
                activity.runOnUiThread(() -> AppUtils.showSuccessBox(activity, "Ticket saved in " + file.getAbsolutePath()));
            }
            catch (IOException e)
            {
                e.printStackTrace();
                activity.runOnUiThread(() -> AppUtils.showErrorTitleBox(activity, "The ticket could not be downloaded: " + e.getMessage()));
            }
        }).start();
    }

    private void download(String url, File file) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try
        {
            // A status other than 200 is turned into an IOException, so it reaches the same error
            // box as a network failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                throw new IOException("the server answered " + connection.getResponseCode());
            }
            // Both streams close before disconnect runs in the finally block.
            try (InputStream input = connection.getInputStream(); OutputStream output = new FileOutputStream(file))
            {
                byte[] buffer = new byte[8192];
                int read;
                // read returns -1 at the end of the stream; only the bytes read are written,
                // because the last chunk may not fill the 8192-byte buffer.
                while ((read = input.read(buffer)) != -1)
                {
                    output.write(buffer, 0, read);
                }
            }
        }
        finally
        {
            connection.disconnect();
        }
    }
}
