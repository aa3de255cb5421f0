/*
 * Runs one GET on the AsyncTask background thread, keeping the url's own query and appending each
 * map entry as an encoded parameter. The client is built from HttpPostClient's shared builder, and
 * the body string, or the status-0 error JSON after an IOException, reaches the callback on the
 * main thread.
 */
package rtsf.root.com.rtmaster.util;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import rtsf.root.com.rtmaster.listen.AsyncTaskResult;

/**
 * GETs a full URL with the map as its query string; the body goes to the callback on the main
 * thread, like HttpPostClient.
 */
public class HttpGetClient extends AsyncTask<HashMap, Void, String> {

    private String url;
    private AsyncTaskResult result;

    public HttpGetClient(String url, AsyncTaskResult result) {
        this.url = url;
        this.result = result;
    }

    @Override
    protected String doInBackground(HashMap... maps) {
        // With no argument or a null map, the request goes out with only the url's own query.
        Map<?, ?> map = maps.length > 0 && maps[0] != null ? maps[0] : new HashMap();
        try {
            HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                query.addQueryParameter(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
            Request request = new Request.Builder().url(query.build()).get().build();
            Response response = HttpPostClient.builder.build().newCall(request).execute();
            try {
                // A non-2xx answer still returns its body here; only an IOException gives the
                // error JSON.
                return response.body().string();
            } finally {
                response.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return HttpPostClient.error("网络连接失败");
        }
    }

    @Override
    protected void onPostExecute(String body) {
        result.httpServiceResult(body);
    }
}
