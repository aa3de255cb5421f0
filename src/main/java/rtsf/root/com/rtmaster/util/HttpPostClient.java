/*
 * Builds one POST from the map, url-encoded by default or multipart once addFile has set a bitmap,
 * and runs it synchronously on the AsyncTask background thread with a client built from the static
 * builder. The url is fixed in the constructor. The body string, or the status-0 JSON from error
 * when an IOException occurs, is handed to the callback on the main thread.
 */
package rtsf.root.com.rtmaster.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.listen.AsyncTaskResult;

/**
 * POSTs a map as form fields to requestURL + path (or ListViewPage.MessageUrl + "/" + path for
 * type 100). After addFile the request is multipart. The body is handed to the callback on the
 * main thread; a failed request gives a {"status":0,"msg":...} body instead.
 */
public class HttpPostClient extends AsyncTask<HashMap, Void, String> {

    public static String requestURL = "http://api.example/index.php?s=";
    /**
     * Shared with HttpGetClient; each request builds a new client from it, so settings changed
     * here reach every later request.
     */
    public static OkHttpClient.Builder builder = new OkHttpClient.Builder();

    private String url;
    private AsyncTaskResult result;
    private String fileName;
    private Bitmap fileBitmap;

    public HttpPostClient(Context context, String path, AsyncTaskResult result) {
        // The base is read now, so a later change of requestURL does not move this request.
        this.url = requestURL + path;
        this.result = result;
    }

    public HttpPostClient(Context context, String path, int type, AsyncTaskResult result) {
        if (type == 100) {
            // Type 100 targets the message server; every other type uses requestURL, like the
            // first constructor.
            this.url = ListViewPage.MessageUrl + "/" + path;
        } else {
            this.url = requestURL + path;
        }
        this.result = result;
    }

    /**
     * Sends bitmap as a JPEG part named name; the map's entries become the other parts.
     */
    public void addFile(String name, Bitmap bitmap) {
        // Must be called before execute; a non-null name is what switches doInBackground to
        // multipart.
        this.fileName = name;
        this.fileBitmap = bitmap;
    }

    @Override
    protected String doInBackground(HashMap... maps) {
        Map<?, ?> map = maps.length > 0 && maps[0] != null ? maps[0] : new HashMap();
        RequestBody body;
        if (fileName != null) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                // Keys and values go through String.valueOf, so a null value is sent as the text
                // null.
                multipart.addFormDataPart(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The bitmap is encoded in memory at JPEG quality 90, and the part is sent with the
            // file name upload.jpg.
            fileBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            multipart.addFormDataPart(fileName, "upload.jpg",
                    RequestBody.create(MediaType.parse("image/jpeg"), out.toByteArray()));
            body = multipart.build();
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                form.add(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
            body = form.build();
        }
        Request request = new Request.Builder().url(url).post(body).build();
        try {
            Response response = builder.build().newCall(request).execute();
            try {
                // A non-2xx reply still returns its body; only an IOException leads to the error
                // JSON.
                return response.body().string();
            } finally {
                response.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return error("网络连接失败");
        }
    }

    @Override
    protected void onPostExecute(String body) {
        result.httpServiceResult(body);
    }

    /**
     * Produces a body shaped like a server reply, for example {"status":0,"msg":msg,"data":null},
     * so callers such as ListViewPage.showPage treat a network failure as a failed page.
     */
    static String error(String msg) {
        JSONObject object = new JSONObject();
        try {
            object.put("status", 0);
            object.put("msg", msg);
            object.put("data", JSONObject.NULL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}
