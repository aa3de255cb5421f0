/*
 * Shows a video view that streams the address passed in the "videoUrl" intent extra, with a media
 * controller attached for play, pause and seeking.
 */
package rtsf.root.com.rtmaster.updateapp.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseActivity;

/**
 * Plays the "videoUrl" video with the standard media controls.
 */
public class PlayVideoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_video_page);
        VideoView videoView = (VideoView) findViewById(R.id.play_video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("videoUrl")));
        // Playback is asked for as soon as the layout is set, without waiting for a prepared
        // callback.
        videoView.start();
    }
}
