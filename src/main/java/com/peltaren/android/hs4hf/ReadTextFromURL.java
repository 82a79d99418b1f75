/*
 * Fetches a URL's response as text on an AsyncTask background thread. doInBackground posts an
 * empty body through postData, then decodes the whole reply as ISO-8859-1 into one string. When
 * there is no response stream the task is cancelled and returns an empty string, while any
 * exception during reading gives null.
 */
package com.peltaren.android.hs4hf;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;

public class ReadTextFromURL extends AsyncTask<Void, Void, String> {

    String url;

    ReadTextFromURL(String url, String ip) {
        this.url = url;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {
        String ret;
        StringBuilder b = new StringBuilder();
        try {
            URLConnection con = new URL(url).openConnection();
            InputStream in = postData(con, "");
            if (in == null) {
                this.cancel(true);
                return "";
            }
            int i;
            final char[] buff = new char[65536];
            Reader r = new InputStreamReader(in, "ISO-8859-1");
            while (true) {
                // Reads in chunks of up to 65536 characters until read returns -1; a read of 0
                // characters appends nothing and the loop runs again.
                i = r.read(buff, 0, 65536);
                if (i > 0) {
                    b.append(buff, 0, i);
                }
                if (i < 0) {
                    break;
                }
            }
            r.close();
            ret = b.toString();
        } catch (Exception t) {
            System.out.println(t.getLocalizedMessage());
            t.printStackTrace();
            return null;
        }
        return ret;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }

    public InputStream postData(URLConnection con, String data) {
        // Turning on output makes an HTTP connection send a POST; connect and read time out after
        // 20 seconds each, and the writer is closed whether or not the request succeeded.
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
            // Failure is reported to the caller as a null stream
        } finally {
            if (w != null) {
                w.close();
            }
        }
        return ret;
    }
}
