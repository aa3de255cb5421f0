/*
 * Shows the capture layout and, when a launched activity returns RESULT_OK, reads the "result"
 * string from the returned extras and prints it to standard output.
 */
package rtsf.root.com.rtmaster.activity;

import android.content.Intent;
import android.os.Bundle;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseActivity;

public class CaptureActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture);
    }

    /**
     * 摄像头扫描回调结果
     * 
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result is read; any other result code leaves the returned intent
        // untouched.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            System.out.println(scanResult);

        }
    }
}
