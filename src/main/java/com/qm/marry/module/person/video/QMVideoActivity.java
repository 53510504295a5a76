/*
 * Plays a single video whose URL or path arrives in the "videoPath" intent extra, using a
 * StandardVideoController with prepare, complete, error, title, on-demand control and gesture
 * components. onCreate reads the path, builds the state listener and then builds and starts the
 * player. That order matters because configPlayer registers _listener. The lifecycle callbacks
 * forward resume, pause and release to the shared _videoView. The listener only logs play and
 * player state changes.
 */
package com.qm.marry.module.person.video;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import xyz.doikki.videocontroller.StandardVideoController;
import xyz.doikki.videocontroller.component.CompleteView;
import xyz.doikki.videocontroller.component.ErrorView;
import xyz.doikki.videocontroller.component.GestureView;
import xyz.doikki.videocontroller.component.PrepareView;
import xyz.doikki.videocontroller.component.TitleView;
import xyz.doikki.videocontroller.component.VodControlView;
import xyz.doikki.videoplayer.player.VideoView;
import com.qm.marry.R;

public class QMVideoActivity extends AppCompatActivity {

    private VideoView.OnStateChangeListener _listener;
    private VideoView _videoView;
    private String _videoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qm_video);

        // configListner must run before configPlayer, otherwise a null listener would be
        // registered.
        configBundle();
        configListner();
        configPlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // _videoView is assigned in onCreate, which always runs before onResume, so it is set
        // here.
        _videoView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        _videoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player when the activity is destroyed.
        _videoView.release();
    }

    private void configBundle() {
        // Falls back to an empty Bundle so a launch without extras still yields a path.
        Bundle bundle = null;
        if(getIntent().getExtras() != null){
            bundle = getIntent().getExtras();
        }else
        {
            bundle = new Bundle();
        }
        _videoPath = bundle.getString("videoPath");
        // A missing extra gives null; it is normalized to "" so setUrl never receives null.
        if(TextUtils.isEmpty(_videoPath)){
            _videoPath = "";
        }
    }

    private void configPlayer() {
        _videoView = this.findViewById(R.id.player);
        StandardVideoController controller = new StandardVideoController(this);
        // Lets the controller follow device orientation.
        controller.setEnableOrientation(true);
        PrepareView prepareView = new PrepareView(this);
        controller.addControlComponent(prepareView);
        controller.addControlComponent(new CompleteView(this));
        controller.addControlComponent(new ErrorView(this));
        TitleView titleView = new TitleView(this);
        controller.addControlComponent(titleView);
        controller.addControlComponent(new VodControlView(this));
        controller.addControlComponent(new GestureView(this));
        controller.setCanChangePosition(true);
        titleView.setTitle("视频播放");
        // Called after the manual additions, with the same title text as the TitleView and false
        // as its boolean flag.
        controller.addDefaultControlComponent("视频播放",false);

        controller.setEnableInNormal(true);

        controller.setGestureEnabled(false);

        _videoView.setVideoController(controller);
        _videoView.setUrl(_videoPath);
        // The listener is attached before start so that the first state changes are logged too.
        _videoView.addOnStateChangeListener(_listener);
        _videoView.start();
    }

    private void configListner() {
        _listener = new VideoView.OnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                Log.d("onPlayStateChanged", "---------------" + playState);
            }

            @Override
            public void onPlayerStateChanged(int playerState) {
                Log.d("onPlayerStateChanged", "---------------" + playerState);
            }
        };
    }
}
