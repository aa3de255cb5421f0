/*
 * Hosts a barcode scanner: initPage builds a CaptureManager over the DecoratedBarcodeView, with a
 * BarCodeHandler to receive results, and starts decoding. Each result plays the bundled scan sound
 * and is forwarded as a fresh Message to the Handler given to the constructor, when there is one.
 * The lifecycle overrides pass resume, pause, destroy and state saving on to the CaptureManager,
 * so initPage must have built it before those callbacks run.
 */
package rtsf.root.com.rtmaster.fragment;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;

/**
 * Description : 扫一扫
 */

public class BarCodeScan extends BaseFragment  {
    /**
     * Receives scan results; only the constructor taking a Handler sets it, so with the no-arg
     * constructor (also used when the system recreates the fragment) it stays null and results
     * are not forwarded.
     */
    private Handler handler;
    private final String TAG="BarCodeScan";

    public BarCodeScan() {
        super(R.layout.fragment_scan);
    }

    public BarCodeScan(Handler handler) {
        super(R.layout.fragment_scan);
        this.handler = handler;
    }

    private CaptureManager capture;
    public BarCodeHandler barCodeHandler;
    private DecoratedBarcodeView barcodeScannerView;

    @Override
    protected void initPage(View view, Bundle savedData) {
        barcodeScannerView = (DecoratedBarcodeView) view.findViewById(R.id.zxing_barcode_scanner);
        barCodeHandler = new BarCodeHandler();
        capture = new CaptureManager(getActivity(), barCodeHandler, barcodeScannerView);
        // Reads scanner options from the host activity's intent and restores any saved state
        // before decode starts scanning.
        capture.initializeFromIntent(getActivity().getIntent(), savedData);
        capture.decode();
    }

    class BarCodeHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            // The sound's resource URI is built from the package name and the raw resource id.
            Uri notification = Uri.parse("android.resource://"+activity.getPackageName()+"/"+ R.raw.scan);
            Ringtone r = RingtoneManager.getRingtone(activity.getApplicationContext(), notification);
            r.play();
            // A new Message carries what and obj because the incoming one is recycled once
            // handleMessage returns and cannot be sent again.
            Message msg = new Message();
            msg.what = message.what;
            msg.obj = message.obj;
            if (handler != null) {
                handler.sendMessage(msg);
            }
            Intent intent = new Intent();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        capture.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

}
