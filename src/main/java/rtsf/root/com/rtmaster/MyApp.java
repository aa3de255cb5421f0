package rtsf.root.com.rtmaster;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

import org.xutils.x;

public class MyApp extends Application {

    private static MyApp application;
    /**
     * true when the server reports a version other than the installed one.
     */
    public static boolean isShowDown = false;
    /**
     * Null until onCreate has run; set once per process.
     */
    public static ApiService apiService;

    /**
     * Upload of a photo or video, the same endpoint as HttpPostClient.addFile; the reply is the
     * raw JSON text.
     */
    public interface ApiService {
        @POST("index.php?s=/mobile/index/uploadFile")
        Call<String> uploadFileWithRequestBody(@Body MultipartBody body);
    }

    public static Context getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the library inits, so getApplication() is non-null from here on.
        application = this;
        x.Ext.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // The scalars converter makes Call<String> return the raw body text. Relative paths like
        // the upload endpoint resolve against baseUrl, which must end in "/".
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.example/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        apiService = retrofit.create(ApiService.class);
    }
}
