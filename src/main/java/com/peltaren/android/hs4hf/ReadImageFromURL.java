/*
 * Fetches an image on an AsyncTask background thread and scales it for display. doInBackground
 * opens the URL, sends an empty body through postData to get the response stream, then decodes and
 * resizes it. A missing stream cancels the task, and any exception gives a null result.
 */
package com.peltaren.android.hs4hf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;

public class ReadImageFromURL extends AsyncTask<Void, Void, Bitmap> {

    String url;
    float scale;

    ReadImageFromURL(String url, float scale, String ip) {
        this.url = url;
        this.scale = scale;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        Bitmap bitmap;
        try {
            URLConnection con = new URL(url).openConnection();
            // postData returns null when the request fails; the task is then cancelled and gives
            // no bitmap.
            InputStream in = postData(con, "");
            if (in == null) {
                this.cancel(true);
                return null;
            }
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
            BitmapFactory.Options options = new BitmapFactory.Options();

            options.inScaled = true;

            // The target size is 320 by 280 times scale, with filtering off, so a scale of 1.5
            // gives 480 by 420; if decodeStream could not decode the data, the scaling fails and
            // the catch returns null.
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (320f * scale), (int) (280f * scale), false);
        } catch (Exception t) {
            t.printStackTrace();
            return null;
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
    }

    public InputStream postData(URLConnection con, String data) {
        // Turning on output makes an HTTP connection send a POST; connect and read each wait at
        // most 20 seconds, and the body is written as ISO-8859-1.
        con.setDoOutput(true);
        con.setConnectTimeout(20000);
        con.setReadTimeout(20000);
        PrintWriter w = null;
        InputStream ret = null;
        try {
            w = new PrintWriter(new OutputStreamWriter(con.getOutputStream(), "ISO-8859-1"));
            w.print(data);
            w.flush();
            ret = con.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (w != null) {
                w.close();
            }
        }
        return ret;
    }
}
