/*
 * Collects a list of device serial numbers from three sources: a camera scanner child fragment
 * that reports codes through StatusHandler, a manual text field, and gallery images decoded with
 * ZXing. Every new candidate goes through check(), which asks the server to validate it; only a
 * reply with status 1 adds it to results. That list backs the adapter and the count label.
 * barCodeListen switches between the scanner and the manual panel or opens the image picker, and
 * the confirm button hands results back to the calling activity. The list can start filled from a
 * comma-separated intent extra.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.pizidea.imagepicker.AndroidImagePicker;
import com.pizidea.imagepicker.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.fragment.BarCodeScan;
import rtsf.root.com.rtmaster.listen.BarCodeListen;
import rtsf.root.com.rtmaster.listen.BarCodeStatusListen;
import rtsf.root.com.rtmaster.util.ListViewPage;
import rtsf.root.com.rtmaster.util.NewDialog;
import rtsf.root.com.rtmaster.util.StringUtil;

public class BarCodeFragment extends UpdatePhotoFragment {


    /**
     * Sent as appid with each check request and, together with Appkey, signed into the signs
     * field; Appkey itself goes only into the signature.
     */
    public static String Appid = "YOUR_APP_ID";
    public static String Appkey = "YOUR_APP_KEY";

    Button edbutton;
    FrameLayout relativeLayout;
    TextView sizetextView;
    ConstraintLayout linearLayout;
    EditText editText;
    ListView listView;
    Button button;
    /**
     * Passed to the scanner fragment in initPage; it is built there on the UI thread, so its
     * messages are handled on that thread.
     */
    public StatusHandler statusHandler;
    BarCodeListen barCodeListen;
    list_adapter adapter;
    /**
     * The same list object the adapter reads, so every add or remove needs only a notify call to
     * show on screen.
     */
    ArrayList<String> results;
    BarCodeStatusListen barCodeStatusListen;
    String TAG = "BarCodeFragment";

    public BarCodeListen getBarCodeListen() {
        return barCodeListen;
    }

    public BarCodeStatusListen getBarCodeStatusListen() {
        return barCodeStatusListen;
    }


    public BarCodeFragment() {
        super(R.layout.fragment_bar_code);
    }


    @Override
    protected void initPage(View theView, Bundle savedInstanceState) {
        this.relativeLayout = (FrameLayout) theView.findViewById(R.id.Relayout_scan);
        this.linearLayout = (ConstraintLayout) theView.findViewById(R.id.Linear_input);
        this.editText = (EditText) theView.findViewById(R.id.Relayout_editText);
        this.button = (Button) theView.findViewById(R.id.button_sure);
        this.listView = (ListView) theView.findViewById(R.id.listView_id);
        this.sizetextView = (TextView) theView.findViewById(R.id.title_id);
        this.edbutton = (Button) theView.findViewById(R.id.button_oncick);
        this.results = new ArrayList<>();
        // results must be assigned before this line: the adapter keeps the reference it is given,
        // and with null it would report zero rows for good.
        this.adapter = new list_adapter(this.getActivity(), this.results);
        this.statusHandler = new StatusHandler();
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Removal waits for the dialog's confirm; position is the row that was pressed,
                // fixed when the dialog opens.
                new NewDialog(getActivity(), R.style.dialog, 101, "是否移除设备编号？", "提示", "取消", "确认", new NewDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        if (confirm) {
                            results.remove(position);
                            adapter.notifyDataSetInvalidated();
                            sizetextView.setText("数量:(" + results.size() + ")");
                            dialog.dismiss();
                        } else {
                            dialog.dismiss();
                        }
                    }
                }).show();
                return false;
            }
        });
        // The scanner is added into the Relayout_scan container and given statusHandler, which is
        // how scanned codes reach this fragment.
        BarCodeScan scanFragment = new BarCodeScan(this.statusHandler);
        this.getFragmentManager().beginTransaction().add(R.id.Relayout_scan, scanFragment).commit();
        this.getFragmentManager().beginTransaction().show(scanFragment).commit();
        this.barCodeListen = new BarCodeListen() {
            @Override
            public void setBarCodeListen(int id) {
                // Id 0 shows the scanner and clears the manual field, 1 shows the manual input
                // panel instead, and 2 opens the image picker; other ids do nothing.
                switch (id) {
                    case 0:
                        editText.setText("");
                        relativeLayout.setVisibility(View.VISIBLE);
                        linearLayout.setVisibility(View.GONE);
                        break;
                    case 1:
                        linearLayout.setVisibility(View.VISIBLE);
                        relativeLayout.setVisibility(View.GONE);
                        break;
                    case 2:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // On Android 6 and later the picker opens only if the camera is
                            // already allowed. Otherwise the permission is requested and the
                            // picker is not opened on this call, so the user must ask again after
                            // granting.
                            if (requestCameraPermission(2)) {
                                openPic(BarCodeFragment.this);
                            }
                        } else {
                            openPic(BarCodeFragment.this);
                        }

                        break;

                }
            }
        };
        // Status reports are only logged; nothing in the list changes.
        this.barCodeStatusListen = new BarCodeStatusListen() {
            @Override
            public void setBarCodeStatusListen(int id, String params) {
                Log.i(TAG, "setBarCodeStatusListen: " + id);
                Log.i(TAG, "setBarCodeStatusListen: " + params);
            }
        };

        this.edbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Manual entry is checked in order: not empty, in serial format per
                // StringUtil.isSnCode, and not already listed. Only then is the keyboard closed
                // and the server asked.
                final String codetext = editText.getText().toString().trim();
                if (TextUtils.isEmpty(codetext)) {
                    Toast.makeText(getActivity(), "请输入设备编码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!StringUtil.isSnCode(codetext)) {
                    Toast.makeText(getActivity(), "请输入正确的设备编号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!results.contains(editText.getText().toString().trim())) {
                    closeKeyboard();
                    check(codetext);
                } else {
                    Toast.makeText(getActivity(), "该设备编码已存在", Toast.LENGTH_SHORT).show();
                }
            }
        });
        this.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches answer RESULT_OK; code 0 means no numbers, and code 1 means the
                // list is in the array extra.
                if (results.size() <= 0) {
                    Intent intent = new Intent();
                    intent.putExtra("code", 0);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("code", 1);
                    intent.putExtra("array", results);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
            }
        });


        // Pre-fills the list from a comma-separated code extra; for example, "A1,B2" adds A1 and
        // B2. These entries skip the server check and are not trimmed or de-duplicated, so "A1,
        // A1" yields A1 and " A1".
        String param = activity.getIntent().getStringExtra("code");

        if (!TextUtils.isEmpty(param) && param.trim().length() > 0) {
            String[] array = param.split(",");
            for (String barcode : array) {
                results.add(barcode);
            }
            adapter.notifyDataSetInvalidated();
            this.sizetextView.setText("数量:(" + this.results.size() + ")");
        }

    }

    private void closeKeyboard() {
        // peekDecorView returns null when the window has no decor view yet; the hide request is
        // then skipped.
        View view = activity.getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    @Override
    protected void submitPhoto(Bitmap bitmap, int requestCode) {

    }

    @Override
    protected boolean requestCameraPermission(int requestCode) {
        // Only the camera grant is tested, though storage is requested along with it. Returns true
        // when the camera is already granted; otherwise it starts the system request with
        // requestCode and returns false at once, and the answer arrives later in the activity's
        // permission callback.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                ) {
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
            }, requestCode);
            return false;
        }
        return true;
    }

    class StatusHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Only what -1 carries a code, as a String in obj; a code already in results is
            // dropped without a toast, unlike on the manual and image paths.
            if (msg.what == -1) {
                String params = (String) msg.obj;
                if (!results.contains(params)) {
                    Log.i(TAG, "handleMessage: " + params);
                    check(params);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

    }


    @Override
    public void onImagePickComplete(List<ImageItem> items) {
        // Each picked image is decoded on its own, and each code found starts its own check
        // request, so several images give several requests.
        for (ImageItem image : items) {
            File imageFile = new File(image.path);
            if (!imageFile.exists()) { // 图片不存在
                // A missing file is skipped; the images after it are still read.
                continue;
            }

            /** * 条码识别部分 */
            Bitmap bitmap = BitmapFactory.decodeFile(image.path);
            // decodeFile returns null for a file that isn't a readable image.
            if (bitmap == null) { // 不是图片
                Toast.makeText(getActivity(), "解析失败", Toast.LENGTH_SHORT).show();
                continue;
            }
            // 解码的参数
            Map<DecodeHintType, Object> hints = new LinkedHashMap<>();
            // TRY_HARDER trades speed for accuracy, and PURE_BARCODE tells the reader the image
            // holds only the code.
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
            // The bitmap is turned into luminance only, since the decoder reads just the Y plane.
            // It is read as it is, not mirrored: a QR code read in a mirror is not found.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rgb2YUV(bitmap), bitmap.getWidth(), bitmap.getHeight(), 0, 0, bitmap.getWidth(), bitmap.getHeight(), false);

            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
            try {
                // decode throws when no code is found or the data is bad; every such failure lands
                // in the catch below and shows the failure toast.
                Result result = new MultiFormatReader().decode(binaryBitmap, hints);

                if (!results.contains(result.getText())) {
                    check(result.getText());
                } else {
                    Toast.makeText(getActivity(), "该条码已存在", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(getActivity(), "解析失败", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }


        }
        // Like the other photo pages, the scanner hears only the pick it asked for; a later pick
        // on another page is not its own.
        AndroidImagePicker.getInstance().deleteOnImagePickCompleteListener(this);
    }

    /**
     * Allocates a 4:2:0 YUV-sized buffer of width*height*3/2 bytes but writes only the first
     * width*height luminance bytes; the tail stays zero, and the luminance source never reads it.
     * For example, a 100x80 bitmap gives 8000 Y bytes in a 12000-byte array.
     */
    public byte[] rgb2YUV(Bitmap bitmap) {
        // 得到rgb矩阵x大小（width*height）
        int mWidth = bitmap.getWidth();
        int mHeight = bitmap.getHeight();
        int[] mIntArray = new int[mWidth * mHeight];

        int mYuvFrameSize = mWidth * mHeight;//yuv大小
        //记录像素点
        bitmap.getPixels(mIntArray, 0, mWidth, 0, 0, mWidth, mHeight);

        // yuv数组（width*height*3/2），只填写Y分量
        byte[] yuv = new byte[mYuvFrameSize * 3 / 2];
        // y is the write index into the Y plane and advances once per pixel in row order, so it
        // always equals i + j * mWidth.
        int y = 0;
        for (int j = 0; j < mHeight; ++j) {
            for (int i = 0; i < mWidth; ++i) {
                // Alpha is masked off; B is the low byte and R is bits 16-23.
                int pixel = mIntArray[i + j * mWidth] & 0xffffff;
                int R = (pixel >> 16) & 0xff;
                int G = (pixel >> 8) & 0xff;
                int B = pixel & 0xff;
                // Integer BT.601 luma: white (255,255,255) gives ((220*255+128)>>8)+16 = 219+16 =
                // 235, and black gives 16.
                int Y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16;
                int U = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
                int V = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;

                // Clamped to 16..255, then cast; values above 127 become negative Java bytes with
                // the same bit pattern.
                yuv[y] = (byte) (Y < 16 ? 16 : (Y > 255 ? 255 : Y));
                ++y;
            }
        }
        return yuv;
    }

    /**
     * Adapter over the shared results list; item ids are just positions, which shift after a
     * removal.
     */
    class list_adapter extends BaseAdapter {
        Context context;
        ArrayList<String> strings;

        @Override
        public int getCount() {
            // The no-argument constructor leaves strings null; getCount then reports an empty
            // list.
            if (this.strings == null) {
                return 0;
            }
            return strings.size();
        }

        @Override
        public Object getItem(int position) {
            if (this.strings == null) {
                return null;
            }
            return strings.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.barcode_list_item, parent, false);
            TextView textView = view.findViewById(R.id.barcode_list_text_view);
            textView.setText(this.strings.get(position));
            return view;

        }

        public list_adapter(Context context, ArrayList<String> strings) {

            this.context = context;
            this.strings = strings;
        }

        public list_adapter() {
        }
    }

    /**
     * Asks the server whether serialNo is a known device. The map of appid, serial_no and key is
     * signed by ListViewPage.sign, and the body carries serial_no, appid and that signature as
     * signs, never the key.
     */
    private void check(final String serialNo) {
        final Map<String, String> mapcode = new HashMap<>();
        mapcode.put("appid", Appid);
        mapcode.put("appid", Appid);
        mapcode.put("serial_no", serialNo);
        mapcode.put("key", Appkey);
        final String str = ListViewPage.sign(mapcode);
        RequestParams params = new RequestParams(ListViewPage.MessageUrl + "/index.php/api/modelmachine/check");
        params.addBodyParameter("serial_no", serialNo);
        params.addBodyParameter("appid", Appid);
        params.addBodyParameter("signs", str);

        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i(TAG, "onSuccess: " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Status 1 accepts the number; any other status shows the server's msg and
                    // leaves the list unchanged.
                    if (jsonObject.getInt("status") == 1) {
                        // Two requests for the same number can be out at once; only the first
                        // reply adds it.
                        if (!results.contains(serialNo)) {
                            results.add(serialNo);
                        }
                        adapter.notifyDataSetInvalidated();
                        sizetextView.setText("数量:(" + results.size() + ")");
                    } else {
                        Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failures and cancels only show the exception message; the number is not
                // added and can be entered again.
                Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                Toast.makeText(getActivity(), cex.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }
}
