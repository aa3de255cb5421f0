/*
 * Shows an update prompt built from the "info" extra. The go button opens the "versionsUrl" extra
 * with an ACTION_VIEW intent and closes the prompt, and the cancel button only closes it.
 */
package rtsf.root.com.rtmaster.updateapp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseActivity;

/**
 * Update prompt: shows the new version ("info") and opens the download address ("versionsUrl")
 * in the browser.
 */
public class ShowUpdateActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_update_page);
        // Read once into a final local so the click listener below can capture it.
        final String versionsUrl = getIntent().getStringExtra("versionsUrl");
        ((TextView) findViewById(R.id.show_update_info)).setText("发现新版本: " + getIntent().getStringExtra("info"));
        findViewById(R.id.show_update_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(versionsUrl)));
                // The prompt closes after handing off the address, so returning from the browser
                // does not show it again.
                finish();
            }
        });
        findViewById(R.id.show_update_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
