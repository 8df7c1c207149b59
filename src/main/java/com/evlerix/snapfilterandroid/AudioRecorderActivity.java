/*
 * Records up to one minute of microphone audio into recording.3gp, in a filterk folder under the
 * cache directory, and plays it back once recording stops. The record button is enabled only after
 * RECORD_AUDIO is granted, and each press toggles btnRecorder between starting and stopping. While
 * recording, runTime counts down in the toolbar every second on timeHandler, and stopRunnable on
 * stopHandler stops the recording after 60 seconds. stopRecord restores the toolbar and starts
 * playback. useAudio or noAudio then store or clear CommonResources.audioPath and open
 * BuyLensActivity.
 */
package com.evlerix.snapfilterandroid;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class AudioRecorderActivity extends AppCompatActivity {
    MediaRecorder audioRecorder;
    Button btnRecord,btnUse,btnNo;
    String pathfiles;
    private String outputFile;
    Handler stopHandler=new Handler();
    Handler timeHandler=new Handler();
    Runnable stopRunnable,timeRunnable;
    Toolbar toolbar;
    TextView toolbaraudio_title;
    MediaPlayer mp;

    /**
     * True from a successful start until stopRecord; runTime and onDestroy both read it.
     */
    Boolean isRecorder=false;
    /**
     * time holds the seconds left in the countdown and is reset to 60 on each start and stop;
     * colorToolbar is the toolbar's layout colour, restored after recording.
     */
    int time=60,colorToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_recorder);
        pathfiles = getBaseContext().getCacheDir().getPath()+"/filterk";
        File file = new File(pathfiles);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                Log.d("FILE", "NO DIR");
            }
        }
        outputFile=pathfiles+"/recording.3gp";

        btnRecord=findViewById(R.id.btnRecord);
        btnUse=findViewById(R.id.btnUse);
        btnNo=findViewById(R.id.btnNo);
        toolbar=findViewById(R.id.toolbaraudio);
        toolbaraudio_title=findViewById(R.id.toolbaraudio_title);
        // The cast needs the toolbar background to be a plain colour drawable.
        colorToolbar=((ColorDrawable) toolbar.getBackground()).getColor();

        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnRecorder();
            }
        });
        btnUse.setEnabled(false);
        btnRecord.setEnabled(false);
        // onRequestPermissionsResult matches the request code 7099; a denial leaves the record
        // button disabled.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)==PackageManager.PERMISSION_DENIED){
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},7099);
        }
        else{
            btnRecord.setEnabled(true);
        }
    }
    @Override
    public  void onRequestPermissionsResult(int requestCode,String permissions[],int[] grantResults){
        if(requestCode==7099 && grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
            btnRecord.setEnabled(true);
        }
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    public void btnRecorder(){
        if(!isRecorder) {
            audioRecorder = new MediaRecorder();
            audioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            audioRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            audioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            audioRecorder.setOutputFile(outputFile);

            // A failed prepare or start releases the recorder, says so and leaves the screen as it
            // was.
            try {
                audioRecorder.prepare();
                audioRecorder.start();
            } catch (IllegalStateException | IOException e) {
                audioRecorder.release();
                Toast.makeText(this, getString(R.string.recording_failed), Toast.LENGTH_SHORT).show();
                return;
            }
            btnUse.setEnabled(false);
            btnNo.setEnabled(false);
            time = 60;
            // Dropping any pending tick first keeps two countdown chains from running at once.
            timeHandler.removeCallbacks(timeRunnable);
            timeRunnable = new Runnable() {
                @Override
                public void run() {
                    runTime();
                }
            };
            timeHandler.postDelayed(timeRunnable, 1000);


            btnRecord.setText(getString(R.string.stop_recording));
           btnUse.setEnabled(false);
            toolbar.setBackgroundColor(Color.RED);
            // Stays shown until the first tick, one second later, replaces it with 00:00:59.
            toolbaraudio_title.setText("00:01:00");
            toolbaraudio_title.setTextColor(Color.WHITE);

            isRecorder = true;
            // recording stops by itself after one minute
            stopRunnable = new Runnable() {
                @Override
                public void run() {
                    btnUse.setEnabled(true);
                    btnNo.setEnabled(true);
                    stopRecord();
                }
            };
            stopHandler.postDelayed(stopRunnable, TimeUnit.SECONDS.toMillis(60));
        }else{
            // A second press stops early and makes Use and No available; runOnUiThread called from
            // the click handler runs the block at once.
            Runnable runnable=new Runnable() {
                @Override
                public void run() {
                    time=60;
                    btnUse.setEnabled(true);
                    btnNo.setEnabled(true);
                    stopRecord();
                }
            };
            runOnUiThread(runnable);
        }
    }



    /**
     * Each tick lowers time by one and shows it as 00:00:SS, with a leading zero below 10, so 9
     * shows 00:00:09. It reposts itself while time stays above 0 and recording continues. The
     * chain ends at 0, where stopRunnable takes over. If recording has already stopped, the next
     * tick resets the labels and the No button and posts nothing more.
     */
    void runTime(){
        time=time-1;
        String sh="00:00:";
        String ti=String .valueOf(time);
        if(time<10){
            ti="0"+String.valueOf(time);
        }
        sh=sh+ti;

        if(time>0) {
            if(isRecorder) {
                toolbaraudio_title.setText(sh);
                timeRunnable = new Runnable() {
                    @Override
                    public void run() {
                        runTime();
                    }
                };
                timeHandler.postDelayed(timeRunnable, 1000);
            }else{
                btnNo.setEnabled(true);
                time=60;
                btnRecord.setText(getString(R.string.start_recording));
                toolbaraudio_title.setText(getString(R.string.voice_recording));
            }
        }
    }

    /**
     * State and labels are reset before the recorder is touched, so they are restored even if stop
     * throws. MediaRecorder.stop throws a RuntimeException when no valid audio was captured, for
     * example after a very short press; in that case the recorder is only released and nothing
     * plays.
     */
    public void stopRecord(){

                btnRecord.setText(getString(R.string.start_recording));
                isRecorder=false;
                time=60;
                // Cancels the automatic one-minute stop when the user stopped first.
                stopHandler.removeCallbacks(stopRunnable);
                stopHandler=new Handler();
                toolbar.setBackgroundColor(colorToolbar);
                toolbaraudio_title.setText(getString(R.string.voice_recording));
                toolbaraudio_title.setTextColor(Color.BLACK);
                try {
                    audioRecorder.stop();
                    audioRecorder.release();
                    play();
                } catch (RuntimeException stopException){
                    audioRecorder.release();
                }
    }

    /**
     * Releases any previous player, then plays the recording from the start; any failure is caught
     * and leaves no playback.
     */
    public void play(){
        if(mp!=null) {
            mp.release();
        }
        mp=new MediaPlayer();
        try{
            mp.setDataSource(outputFile);
            mp.setVolume(100,100);
            mp.prepare();
            mp.start();
        }
        catch(Exception e){

        }
    }

    @Override
    protected void onDestroy() {
        // Removing both callbacks means no tick or timed stop runs after the activity is gone.
        stopHandler.removeCallbacks(stopRunnable);
        timeHandler.removeCallbacks(timeRunnable);
        // Only a recording in progress still holds an unreleased recorder; stopRecord releases it
        // in every other case.
        if (isRecorder) {
            audioRecorder.release();
        }
        super.onDestroy();
    }

    /**
     * Stops and frees any playback, clears the stored audio path and moves on without audio.
     */
    public void noAudio(View view) {
        if(mp!=null) {
            if (mp.isPlaying()) {
                mp.stop();
            }
            mp.reset();
            mp.release();
            mp = null;
        }
        CommonResources.audioPath=null;
        Intent intent=new Intent(this, BuyLensActivity.class);
        startActivity(intent);
    }

    /**
     * Acts only when a player exists, which play creates after a recording stops; it then stores
     * the file path for the next screen.
     */
    public void useAudio(View view) {
        if(mp!=null) {
            if (mp.isPlaying()) {
                mp.stop();
            }
            mp.reset();
            mp.release();
            mp = null;

            CommonResources.audioPath=outputFile;
            Intent intent=new Intent(this, BuyLensActivity.class);
            startActivity(intent);
        }
    }
}
