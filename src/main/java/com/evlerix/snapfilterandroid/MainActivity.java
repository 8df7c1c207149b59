/*
 * Builds an editable picture on the mainLayout canvas: a frame image sits at child index 0, and
 * text, gallery images and stickers are stacked above it as touchable views, while GIF views are
 * appended at the end and also tracked in two static lists. Buttons start other screens for a
 * result; onActivityResult turns each result into a new child, and permission results resume the
 * action that asked. onTouch drags, pinch-scales and deletes children over the trash button, and
 * indexview counts the non-GIF inserts so the next one lands at indexview + 1. Saving or the
 * camera button captures the canvas as a 1080x2340 bitmap and passes it on through static
 * CommonResources fields.
 */
package com.evlerix.snapfilterandroid;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

import pl.droidsonroids.gif.GifImageView;

public class MainActivity extends AppCompatActivity implements View.OnTouchListener {
    /**
     * Request codes for the sticker screen and the gallery pick; the text, frame and login screens
     * use the literal codes 200, 300 and 6055, all matched in onActivityResult.
     */
    private static final int PICK_IMAGE = 100;
    private static final int STICKER_CODE = 999;
    ImageView imageCat;
    /**
     * Static view references, shared by every instance of this activity; imageView shows the frame
     * and is moved to index 0 of mainLayout in onCreate so later children draw above it.
     */
    static ImageView imageView, dottedTop, dottedBottom;
    Dialog loadingView;
    View line_centre;
    /**
     * indexview counts the non-GIF items inserted into mainLayout and is decremented when one is
     * trashed; new items go in at indexview + 1, just above the frame and the earlier items.
     * widthScreen is re-read from mainLayout on every drag.
     */
    int indexview = 0, widthScreen;
    /**
     * isSetFrame gates addTextActivity; it is set true in onCreate and again when each frame
     * download finishes, whether or not the download succeeded.
     */
    boolean isInsertFrame = false, isSetFrame = true, insertText = false;
    Uri imageuri;
    /**
     * JPEG of the last downloaded frame, sent to AddTextActivity; DownloadImage clears it before
     * each fetch, and it stays null when the fetch fails or no frame was chosen.
     */
    byte[] bytes;
    /**
     * Cache subdirectory where downloaded GIF stickers are copied, set in onCreate.
     */
    String pathfiles;
    /**
     * Parallel lists of the GIF views on the canvas and their URIs. Both gain an entry when a GIF
     * is added and lose it when that GIF is trashed, and saveScreen hands both to CommonResources.
     * Being static, they are replaced by new empty lists in each onCreate.
     */
    public static ArrayList<GifImageView> imgagesGif;
    public static ArrayList<Uri> imgagesUriGif;
    static ImageButton imageAddText, imageAddFram, imageAddImg, btnSticker, eyeImage, btnTrash, btnSave, btnMenu;
    static TextView bottomText, topText;
    @Override
    protected void onRestart() {
        super.onRestart();
    }

    LinearLayout viewBouttns;

    /**
     * Shows the centre guide while the dragged view's horizontal centre lies strictly within 5 px
     * of half the layout width minus 10. Example: a 1080 px layout gives 540 - 10 = 530, so a 120
     * px wide view at x 470 has centre 530 and shows the line, while one at x 476 (centre 536)
     * hides it. Both halves are integer divisions.
     */
    void setLineCenterView(View view) {
        widthScreen = mainLayout.getWidth();
        float centerOfImag = view.getX() + view.getWidth() / 2;
        float centerOfScreen = widthScreen / 2 - 10;
        Log.e("line", String.valueOf(centerOfImag));
        if (centerOfScreen - 5 < centerOfImag && (centerOfScreen + 5 > centerOfImag)) {
            line_centre.setVisibility(View.VISIBLE);
        } else {
            line_centre.setVisibility(View.GONE);
        }
    }


    /**
     * Wires the toolbar, the root tap toggle and the menu button, and places the frame view at the
     * bottom of the canvas with a placeholder image. It also sends the push token when a login
     * token is stored.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseMessaging.getInstance().setAutoInitEnabled(true);

        // The title feature must be requested before setContentView; the window rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setNavigationBarColor(getResources().getColor(R.color.colorBlack));

        imgagesGif = new ArrayList<>();
        imgagesUriGif = new ArrayList<>();

        pathfiles = getBaseContext().getCacheDir().getPath()+"/filterk";
        FirebaseMessaging.getInstance().subscribeToTopic("snapFilterkAndroid");
        mainLayout = findViewById(R.id.screenView);
        line_centre = findViewById(R.id.line_center);
        imageView = findViewById(R.id.filterImage);

        // The toolbar buttons below only dispatch. Text, frame, image and sticker start screens
        // whose results come back in onActivityResult, and the eye button captures the canvas for
        // the camera screen.
        viewBouttns = findViewById(R.id.viewBouttns);
        imageAddText = findViewById(R.id.imageAddText);
        imageAddText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addTextActivity();

            }
        });
        imageAddFram = findViewById(R.id.imageAddFram);
        imageAddFram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                seclectFrames();
            }
        });
        imageAddImg = findViewById(R.id.imageAddImg);
        imageAddImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addImage();
            }
        });
        btnSticker = findViewById(R.id.imagesticker);
        btnSticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both storage permissions must be held before the sticker picker opens.
                if (ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED ||
                        (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)) {
                    // Code 8078 resumes with addSticker in onRequestPermissionsResult, which
                    // checks only the first result, the write permission listed first here.
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 8078);
                } else {
                    addSticker();
                }

            }
        });
        eyeImage = findViewById(R.id.eyeImage);
        eyeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCamera();
            }
        });


        // Removing and re-adding at index 0 puts the frame under every other child; the indexview
        // + 1 insert positions depend on this.
        mainLayout.removeView(imageView);
        mainLayout.addView(imageView, 0);
        // A placeholder image fills the frame view until a frame is downloaded; bytes stays null,
        // so text can be added without the loading delay.
        Bitmap bmpenmty = BitmapFactory.decodeResource(getResources(), R.drawable.empty);
        imageView.setImageBitmap(bmpenmty);
        isSetFrame = true;
        dottedTop = findViewById(R.id.dottedTop);
        dottedBottom = findViewById(R.id.dottedBottom);
        btnSave = findViewById(R.id.btnSave);
        btnTrash = findViewById(R.id.btnTrash);
        btnTrash.setColorFilter(Color.RED);
        btnMenu = findViewById(R.id.btnMenu);
        bottomText = findViewById(R.id.bottomText);
        topText = findViewById(R.id.topText);


        RelativeLayout rootLayout = findViewById(R.id.mainLayout);
        // Tapping the root layout toggles the on-screen controls. Only btnSave's visibility is
        // read: when it is not VISIBLE, all seven controls fade to alpha 1 over 300 ms; otherwise
        // they fade to 0. Visibility changes only in each onAnimationEnd, so a second tap within
        // those 300 ms still sees the old state.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (btnSave.getVisibility() != View.VISIBLE) {

                    viewBouttns.animate()
                            .alpha(1f)
                            .setDuration(300)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    viewBouttns.setVisibility(View.VISIBLE);
                                }
                            });

                    btnSave.animate()
                            .alpha(1f)
                            .setDuration(300)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    btnSave.setVisibility(View.VISIBLE);
                                }
                            });
                    btnMenu.animate()
                            .alpha(1f)
                            .setDuration(300)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    btnMenu.setVisibility(View.VISIBLE);
                                }
                            });
                    topText .animate()
                            .alpha(1f)
                            .setDuration(300)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    topText .setVisibility(View.VISIBLE);
                                }
                            });
                    bottomText.animate()
                            .alpha(1f)
                            .setDuration(300)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    bottomText.setVisibility(View.VISIBLE);
                                }
                            });
                    dottedTop.animate()
                            .alpha(1f)
                            .setDuration(300)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    dottedTop.setVisibility(View.VISIBLE);
                                }
                            });

                    dottedBottom.animate()
                            .alpha(1f)
                            .setDuration(300)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    dottedBottom.setVisibility(View.VISIBLE);
                                }
                            });
                } else {
                    // Setting GONE after the fade takes the controls out of layout and touch
                    // handling, which alpha 0 alone would not do.
                    viewBouttns.animate()
                            .alpha(0f)
                            .setDuration(300)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    viewBouttns.setVisibility(View.GONE);
                                }
                            });

                    btnSave.animate()
                            .alpha(0f)
                            .setDuration(300)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    btnSave.setVisibility(View.GONE);
                                }
                            });
                    btnMenu.animate()
                            .alpha(0f)
                            .setDuration(300)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    btnMenu.setVisibility(View.GONE);
                                }
                            });
                    topText .animate()
                            .alpha(0f)
                            .setDuration(300)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    topText.setVisibility(View.GONE);
                                }
                            });
                    bottomText.animate()
                            .alpha(0f)
                            .setDuration(300)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    bottomText.setVisibility(View.GONE);
                                }
                            });
                    dottedTop.animate()
                            .alpha(0f)
                            .setDuration(300)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    dottedTop.setVisibility(View.GONE);
                                }
                            });

                    dottedBottom.animate()
                            .alpha(0f)
                            .setDuration(300)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    dottedBottom.setVisibility(View.GONE);
                                }
                            });
                }

            }
        });



        SharedPreferences preferences = getSharedPreferences("Login", MODE_PRIVATE);
        // The FCM update uses the token stored at start; the menu button reads it on each tap, so a
        // later login or logout is seen.
        String apptoken = preferences.getString("token", null);

        // Without a stored login token, the menu opens LoginActivity under code 6055, and a
        // RESULT_OK for that code opens settings from onActivityResult; with a token, it opens
        // settings directly.
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (preferences.getString("token", null) == null) {
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivityForResult(intent, 6055);

                }
                else {
                    settings();
                }
            }
        });

        // Only when a login token was stored at start is the push token fetched. On success,
        // TokenUpdater runs on the UI thread and calls updateToken with both tokens. Failure and
        // cancellation are ignored, and completion is only logged.
        if (apptoken!=null) {
            FirebaseMessaging.getInstance().getToken()
                    .addOnSuccessListener(token -> {

                        runOnUiThread(new TokenUpdater(MainActivity.this,apptoken, token));
                    })
                    .addOnFailureListener(e -> {

                    })

                    .addOnCanceledListener(() -> {
                    })
                    .addOnCompleteListener(task -> Log.v("token", "Token received : " + task.isSuccessful()));
        }

        // The category icon starts as the wedding image and is replaced in onActivityResult after
        // each frame pick.
        imageCat=findViewById(R.id.imageCat);
        imageCat.setImageResource(R.drawable.wedding);
    }

    /**
     * Hides the status and navigation bars with immersive flags while keeping the layout stable
     * and drawn beneath them; onCreate uses the older FLAG_FULLSCREEN window flag instead.
     */
    public void setFullScreen() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }


    /**
     * Each call creates a new non-cancelable dialog and overwrites loadingView. hideProgress can
     * only dismiss the most recently shown one, so every show must be paired with one hide.
     */
    public void showProgress(Context context) {
        loadingView = new Dialog(context);
        loadingView.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingView.setContentView(R.layout.loading_snap);
        loadingView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        loadingView.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loadingView.setCancelable(false);
        // A failure to show, for example once the activity's window is gone, is only logged;
        // loadingView still refers to the dialog, so hideProgress can clear it.
        try {
            loadingView.show();
        } catch (Throwable e) {
            Log.d("LOADING", "erro loadin");
        }

    }

    /**
     * Nulling the field makes later calls no-ops, so code paths that call this without having
     * shown a dialog, such as a still sticker result, do nothing.
     */
    public void hideProgress() {
        if (loadingView != null) {
            loadingView.dismiss();
            loadingView = null;
        }
    }

    /* Take Picture from camera */
    public void showCamera() {
        // Captures the canvas as it looks now, scaled to 1080x2340, and hands it to
        // CameraShowActivity through the static CommonResources.photoFinishBitmap rather than the
        // Intent. Without camera permission it requests code 8099, and onRequestPermissionsResult
        // repeats the same capture once granted. A null capture starts nothing.
        if (ContextCompat.checkSelfPermission(MainActivity.this,
                android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            requestPermissions(new String[]{android.Manifest.permission.CAMERA}, 8099);
        } else {
            Bitmap finalPic = getResizedBitmap(getViewBitmap(mainLayout), 1080, 2340);
            if (finalPic == null) {
                return;
            }

            CommonResources.photoFinishBitmap = finalPic;
            Intent intent = new Intent(this, CameraShowActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }


    }

    /**
     * Resumes the action that asked for permission: 8099 repeats the camera capture, 8078 opens
     * the sticker screen and 8074 saves. Only the first grant result is checked, and a denial does
     * nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 8099) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Bitmap finalPic = getResizedBitmap(getViewBitmap(mainLayout), 1080, 2340);
                if (finalPic == null) {
                    return;
                }

                CommonResources.photoFinishBitmap = finalPic;
                Intent intent = new Intent(this, CameraShowActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        }
        if (requestCode == 8078 && grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
            addSticker();
        }
        if (requestCode==8074&&grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            saveScreen();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * With frame bytes present, this shows the loading dialog and launches the text screen after
     * 500 ms, and startAddText hides the dialog 500 ms after that. With no frame bytes, it
     * launches at once. Nothing happens while isSetFrame is false.
     */
    public void addTextActivity() {
        if (isSetFrame) {
            if (bytes != null) {
                showProgress(MainActivity.this);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startAddText();
                    }
                }, 500);

            } else {
                startAddText();

            }

        }

    }

    /**
     * Passes the frame JPEG as the frameImage extra; the text screen answers under code 200 with a
     * serialized TextClass. The hide is posted only when bytes exist, matching the dialog that
     * addTextActivity shows in that case.
     */
    void startAddText() {
        Intent intent = new Intent(MainActivity.this, AddTextActivity.class);
        if (bytes != null) {
            intent.putExtra("frameImage", bytes);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideProgress();

                }
            }, 500);
        }
        startActivityForResult(intent, 200);
    }

    /**
     * Re-encodes the frame as JPEG at quality 100 for the frameImage extra; JPEG stores no alpha,
     * so transparent areas are flattened.
     */
    void prossBayts(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        bytes = stream.toByteArray();
    }

    /**
     * Opens settings without a transition; used from the menu button and after a successful login.
     */
    public void settings() {
        Intent settingIntent = new Intent(MainActivity.this, SettingsActivity.class);
        settingIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(settingIntent);
    }

    /**
     * Opens the frame picker; its result under code 300 carries the index ObjFrame, which
     * ImageAdapter turns into the URL that DownloadImage fetches.
     */
    public void seclectFrames() {
        isInsertFrame = true;
        Intent intent = new Intent(MainActivity.this, FramesActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, 300);

    }

    /**
     * Turns each finished screen into canvas content, keyed by request code; every branch needs
     * RESULT_OK, so a cancelled screen changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == STICKER_CODE) {
            // A GIF sticker arrives as a URL and a file name; it is downloaded, copied into the
            // cache and appended by setSticker, which also closes the dialog shown here. A still
            // sticker arrives as a Bitmap extra and is inserted at indexview + 1.
            Bundle extras = data.getExtras();
            Boolean isGif = extras.getBoolean("isGif");
            String url_sticker = extras.getString("url");
            if (isGif) {
                String imageName = extras.getString("imagename");
                showProgress(MainActivity.this);
                downloadgif(url_sticker, imageName);
            } else {
                Bitmap sticker = (Bitmap) extras.get("sticker");
                ImageView img = new ImageView(this);
                img.setImageBitmap(sticker);
                img.setOnTouchListener(this);
                mainLayout.addView(img, indexview + 1);
                indexview++;
                hideProgress();
            }
            insertText = true;
        }
        if (resultCode == RESULT_OK && requestCode == PICK_IMAGE) {
            // The MIME type from the content resolver picks the view. A GIF becomes a GifImageView
            // appended last, tagged with its URI and added to both GIF lists so trashing it can
            // find that URI again. Any other type becomes an ImageView at indexview + 1.
            imageuri = data.getData();
            String imageType = getContentResolver().getType(imageuri);
            Log.d("imagetype", imageType);
            int height = mainLayout.getHeight() / 2;
            int width = mainLayout.getWidth() / 2;
            if (imageType.toLowerCase().equals("image/gif")) {
                Log.d("isGif", "true");

                GifImageView gifImageView = new GifImageView(this);
                gifImageView.setImageURI(imageuri);
                gifImageView.setOnTouchListener(this);
                gifImageView.setTag(imageuri);
                imgagesGif.add(gifImageView);
                imgagesUriGif.add(imageuri);
                mainLayout.addView(gifImageView, mainLayout.getChildCount());
                Log.d("imgagesUriGif", String.valueOf(imgagesUriGif));
                Log.d("imgagesGif", String.valueOf(imgagesGif.size()));
                hideProgress();
            } else {
                ImageView img = new ImageView(this);
                img.setImageURI(imageuri);
                img.setOnTouchListener(this);
                mainLayout.addView(img, indexview + 1);
                indexview++;
                hideProgress();
            }
            insertText = true;

        }

        if (resultCode == RESULT_OK && requestCode == 200) {
            Bundle extras = data.getExtras();
            if (extras == null) {
                return;
            }

            // The returned TextView is centred on the canvas: measure(0, 0) asks for its
            // unconstrained size, so a 200x80 text on a 1080x1920 canvas gets x = 540 - 100 = 440
            // and y = 960 - 40 = 920.
            TextClass textClass = (TextClass) extras.getSerializable("ObjText");
            int height = mainLayout.getHeight() / 2;
            int width = mainLayout.getWidth() / 2;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            textClass.textView.setLayoutParams(params);
            textClass.textView.measure(0, 0);
            textClass.textView.setY(height - textClass.textView.getMeasuredHeight() / 2);
            textClass.textView.setX(width - textClass.textView.getMeasuredWidth() / 2);

            textClass.textView.setOnTouchListener(this);
            mainLayout.addView(textClass.textView, indexview + 1);
            indexview++;
            insertText = true;

        }
        if (resultCode == RESULT_OK && requestCode == 300) {
            // The chosen frame downloads asynchronously and replaces the frame view when done,
            // while the category icon switches at once on CommonResources.selectCat values 1 to 4;
            // any other value keeps the current icon.
            Bundle extras = data.getExtras();
            int ObjFrame = extras.getInt("ObjFrame");
            ImageAdapter imageAdapter = new ImageAdapter(MainActivity.this);

            String imagename = imageAdapter.getItem(ObjFrame);
            new DownloadImage().execute(imagename);

            if (CommonResources.selectCat==1){
                imageCat.setImageResource(R.drawable.wedding);
            }
            else if (CommonResources.selectCat==2){
                imageCat.setImageResource(R.drawable.baby);
            }
            else if (CommonResources.selectCat==3){
                imageCat.setImageResource(R.drawable.birthdays);
            }
            else if (CommonResources.selectCat==4){
                imageCat.setImageResource(R.drawable.others);
            }

        }
        // A successful login continues straight into settings.
        if (resultCode == RESULT_OK && requestCode==6055){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    settings();
                }
            });
        }
    }

    /**
     * Saving needs both storage permissions. If either is missing, it requests code 8074, and
     * saveScreen runs from onRequestPermissionsResult once the first one is granted.
     */
    public void saveAction(View view) {

        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED ||
                ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 8074);
        } else {
            saveScreen();
        }
    }

    /**
     * Needs more than one child in mainLayout; otherwise it shows the must_insert_text toast. It
     * makes two captures: finalPic with every child, and originalWithText after the GIF views are
     * taken out, after which the GIFs are appended again in list order. Both are scaled to
     * 1080x2340 and stored in CommonResources with the GIF lists. Then isResentGeo is checked
     * before isResent to choose the next screen, falling back to ProductsViewActivity.
     */
    public void saveScreen() {
        if (mainLayout.getChildCount() > 1) {

            Bitmap finalPic = getResizedBitmap(getViewBitmap(mainLayout), 1080, 2340);
            if (finalPic == null) {
                return;
            }
            if (imgagesGif != null) {
                for (int i = 0; i < imgagesGif.size(); i++) {
                    GifImageView gifImageView = imgagesGif.get(i);
                    mainLayout.removeView(gifImageView);
                }

            }
            Bitmap originalWithText = getViewBitmap(mainLayout);
            if (originalWithText == null) {
                return;
            }

            Bitmap originalWithTextResize = getResizedBitmap(originalWithText, 1080, 2340);
            if (originalWithTextResize == null) {
                return;
            }

            // Adding at index + i appends each GIF after the current last child, so they return to
            // the top in the same order.
            int index = mainLayout.getChildCount();
            for (int i = 0; i < imgagesGif.size(); i++) {
                GifImageView gifImageView = imgagesGif.get(i);
                mainLayout.addView(gifImageView, index + i);

            }


            CommonResources.photoFinishBitmap = originalWithTextResize;
            CommonResources.lensFinishBitmp = finalPic;
            CommonResources.imgagesGif = imgagesGif;
            CommonResources.imgagesUriGif = imgagesUriGif;

            if (CommonResources.isResentGeo == 1) {
                startActivity(new Intent(MainActivity.this, TitleGeofilterActivity.class));
                return;
            } else if (CommonResources.isResent == 1) {
                startActivity(new Intent(MainActivity.this, TitleLensActivity.class));
                return;
            } else {
                if (CommonResources.photoFinishBitmap != null) {
                    Intent intent = new Intent(MainActivity.this, ProductsViewActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                }
            }
        } else {
            Toast.makeText(MainActivity.this, getString(R.string.must_insert_text), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stretches to exactly the given size without keeping the aspect ratio or filtering: a
     * 1080x1920 capture becomes 1080x2340, about 1.22 times taller. A null input returns null,
     * which every caller here treats as a reason to stop.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        if (bm == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(bm, newWidth, newHeight, false);
    }

    /**
     * Picks from the device's internal image store; the URI comes back under PICK_IMAGE.
     */
    public void addImage() {
        isInsertFrame = false;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        startActivityForResult(intent, PICK_IMAGE);
    }

    /**
     * Opens the sticker screen, whose result under STICKER_CODE carries either a still bitmap or a
     * GIF URL.
     */
    public void addSticker() {
        isInsertFrame = false;
        Intent intent = new Intent(MainActivity.this, StickerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, STICKER_CODE);

    }

    /**
     * Fetches a frame off the UI thread. onPreExecute clears bytes and shows the dialog,
     * doInBackground decodes the URL's stream, and onPostExecute shows the bitmap, closes the
     * dialog and re-encodes it into bytes.
     */
    private class DownloadImage extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            bytes = null;
            showProgress(MainActivity.this);

        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            String imageURL = strings[0];
            Bitmap bitmap = null;
            try {
                URL urlConnection = new URL(imageURL);
                InputStream input = urlConnection.openStream();
                bitmap = BitmapFactory.decodeStream(input);
                input.close();
            } catch (Exception e) {
                // A failure to open the URL leaves bitmap null, and decodeStream returns null for
                // data it cannot decode.
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null bitmap clears the frame view, and isSetFrame is set true either way.
            imageView.setImageBitmap(bitmap);
            isSetFrame = true;
            hideProgress();
            if (bitmap != null) {
                prossBayts(bitmap);
            }
        }
    }

    /**
     * Renders a view through its drawing cache and returns a copy, since destroyDrawingCache frees
     * the cache bitmap. The view's willNotCacheDrawing flag and cache background colour are
     * restored afterwards. Null is returned when no cache can be built, for example for a view
     * with zero width or height.
     */
    public static Bitmap getViewBitmap(View view) {
        view.clearFocus();
        view.setPressed(false);

        boolean willNotCache = view.willNotCacheDrawing();
        view.setWillNotCacheDrawing(false);

        // Reset the drawing cache background color to fully transparent
        // for the duration of this operation
        int color = view.getDrawingCacheBackgroundColor();
        view.setDrawingCacheBackgroundColor(Color.TRANSPARENT);

        // A cache built with a different background colour is destroyed, so buildDrawingCache
        // draws a fresh, transparent one.
        if (color != Color.TRANSPARENT) {
            view.destroyDrawingCache();
        }
        view.buildDrawingCache();
        Bitmap cacheBitmap = view.getDrawingCache();
        if (cacheBitmap == null) {
            return null;
        }

        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);
        view.destroyDrawingCache();
        view.setWillNotCacheDrawing(willNotCache);
        view.setDrawingCacheBackgroundColor(color);

        return bitmap;
    }

    /**
     * Offset from the finger's raw screen position to the view's margins, stored on ACTION_DOWN so
     * that dragging keeps the touched point under the finger.
     */
    private int Position_X;
    private int Position_Y;

    //modes
    private static final int NONE = 0;
    private int mode = NONE;
    /**
     * start holds the first finger's position within the view at ACTION_DOWN and is passed to
     * zoom; oldDist is the finger spacing when the second finger goes down, the divisor for the
     * pinch ratio.
     */
    private PointF start = new PointF();
    private float oldDist = 1f;
    PointF oldDistPoint = new PointF();
    /**
     * The canvas (R.id.screenView) holding the frame and every inserted item; it is what save and
     * the camera button capture.
     */
    private ViewGroup mainLayout;

    /**
     * Attached to every inserted item. ImageView and GifImageView children can be dragged,
     * pinch-scaled and trashed; any other child, such as the text views, can also rotate with
     * three fingers. Returning true claims the whole gesture, so move and up events keep arriving.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int X = (int) event.getRawX();
        int Y = (int) event.getRawY();
        int pointerCount = event.getPointerCount();
        if (view instanceof ImageView || view instanceof GifImageView) {

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    Log.d("MotionEvent", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>OK");
                    start.set(event.getX(), event.getY());
                    btnTrash.setVisibility(View.VISIBLE);

                    // The cast needs mainLayout to supply RelativeLayout params. Example: a touch
                    // at raw x 600 on a view with leftMargin 400 stores 200, and a move to raw x
                    // 650 sets leftMargin to 450.
                    RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();            //get parameters
                    Position_X = X - lParams.leftMargin;                                                        //get configuration
                    Position_Y = Y - lParams.topMargin;
                    break;


                case MotionEvent.ACTION_POINTER_DOWN:
                    oldDist = spacing(event);
                    oldDistPoint = spacingPoint(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The trash button shakes on each move event while the finger is over it.
                    if (inViewInBounds(btnTrash, (int) event.getRawX(), (int) event.getRawY())) {
                        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shakeanim);
                        btnTrash.startAnimation(shake);
                    }
                    setLineCenterView(view);
                    if (pointerCount == 1) {

                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        layoutParams.leftMargin = X - Position_X;
                        layoutParams.topMargin = Y - Position_Y;
                        layoutParams.rightMargin = -500;
                        layoutParams.bottomMargin = -500;
                        view.setLayoutParams(layoutParams);


                    }

                    // Example: fingers 100 px apart when the second finger went down and 150 px
                    // now give fx = 1.5, which zoom turns into a scale of 1.7. The ratio is
                    // measured from the start of the pinch each time, not multiplied into the
                    // current scale.
                    if (pointerCount == 2) {

                        float newDist = spacing(event);
                        float fx = (newDist / oldDist);
                        zoom(fx, fx, start, view);


                    }

                    break;
                case MotionEvent.ACTION_UP:
                    Log.d("MotionEvent", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>NO");
                    btnTrash.setVisibility(View.GONE);
                    line_centre.setVisibility(View.GONE);
                    // Releasing over the trash shrinks the view to 0.1 and removes it 500 ms
                    // later. A GIF view is also dropped from both lists, by itself and by its URI
                    // tag, while any other view decrements indexview so later inserts stay above
                    // the remaining stack.
                    if (inViewInBounds(btnTrash, (int) event.getRawX(), (int) event.getRawY())) {
                        view.animate().scaleX(0.1f).scaleY(0.1f).start();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                    if (view instanceof GifImageView) {
                                        imgagesGif.remove(view);
                                        Uri uri = (Uri) view.getTag();
                                        imgagesUriGif.remove(uri);

                                    } else {
                                        indexview--;
                                    }
                                mainLayout.removeView(view);
                                Log.d("imgagesGif", String.valueOf(imgagesGif.size()));
                                Log.d("imgagesUriGif", String.valueOf(imgagesUriGif.size()));

                            }
                        }, 500);

                    } else {
                        Log.e("dispatchTouchEvent", "you touched outside button");
                    }

                    break;

            }
        } else {

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    Log.d("MotionEvent", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>OK");
                    start.set(event.getX(), event.getY());
                    btnTrash.setVisibility(View.VISIBLE);

                    RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();             //get parameters
                    Position_X = X - lParams.leftMargin;                                                        //get configuration
                    Position_Y = Y - lParams.topMargin;
                    break;


                case MotionEvent.ACTION_POINTER_DOWN:
                    oldDist = spacing(event);
                    oldDistPoint = spacingPoint(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (inViewInBounds(btnTrash, (int) event.getRawX(), (int) event.getRawY())) {
                        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shakeanim);
                        btnTrash.startAnimation(shake);
                    }
                    setLineCenterView(view);
                    if (pointerCount == 1) {

                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        layoutParams.leftMargin = X - Position_X;
                        layoutParams.topMargin = Y - Position_Y;
                        layoutParams.rightMargin = -500;
                        layoutParams.bottomMargin = -500;
                        view.setLayoutParams(layoutParams);


                    }

                    if (pointerCount == 2) {

                        float newDist = spacing(event);
                        float fx = (newDist / oldDist);
                        zoom(fx, fx, start, view);


                    }
                    else if (pointerCount ==3){
                        float rotation=view.getRotation()+10;
                        view.setRotation(rotation);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    Log.d("MotionEvent", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>NO");
                    btnTrash.setVisibility(View.GONE);
                    line_centre.setVisibility(View.GONE);
                    if (inViewInBounds(btnTrash, (int) event.getRawX(), (int) event.getRawY())) {
                        view.animate().scaleX(0.1f).scaleY(0.1f).start();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {


                                // Text and other non-image views were inserted at indexview + 1,
                                // so removing one decrements the count.
                                indexview--;

                                mainLayout.removeView(view);

                            }
                        }, 500);

                    } else {
                        Log.e("dispatchTouchEvent", "you touched outside button");
                    }

                    break;

            }
        }
        return true;
    }


    /**
     * Sets both scales to the factor plus 0.2, so an unchanged finger distance (factor 1) gives
     * 1.2 and a factor of 0.5 gives 0.7.
     */
    public void zoom(Float zoomScaleX, Float zoomScaleY, PointF pivotPoint, View view) {
        Log.e("SCALE", String.valueOf(zoomScaleX));
        view.setScaleX(zoomScaleX + 0.2f);
        view.setScaleY(zoomScaleY + 0.2f);
        view.animate().scaleX(view.getScaleX()).scaleY(view.getScaleY()).setDuration(2);
    }

    private PointF spacingPoint(MotionEvent event) {
        PointF point = new PointF();
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        point.x = x;
        point.y = y;
        return point;
    }

    /**
     * Euclidean distance between the first two pointers; for example, dx 30 and dy 40 give 50. It
     * needs at least two pointers, which holds on ACTION_POINTER_DOWN and in the two-pointer move
     * branch.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }


    //Calculate the degree to be rotated by.
    private float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Reused by inViewInBounds on every move event so the hit test allocates nothing; only the
     * touch code on the UI thread uses them.
     */
    Rect outRect = new Rect();
    int[] location = new int[2];

    /**
     * Hit test in screen coordinates: the view's drawing rect is moved to its on-screen position
     * plus 20 px on both axes. Example: a 100x100 trash button at screen (500, 1800) accepts x 520
     * to 619 and y 1820 to 1919.
     */
    private boolean inViewInBounds(View view, int x, int y) {
        view.getDrawingRect(outRect);
        view.getLocationOnScreen(location);
        outRect.offset(location[0] + 20, location[1] + 20);
        return outRect.contains(x, y);
    }

    /**
     * Glide loads the URL as a File rather than a decoded image, so storeImage can copy the GIF's
     * bytes unchanged. Of the hand-written Target callbacks only two act: a failure closes the
     * dialog, and a ready file goes to storeImage with the sticker's name.
     */
    void downloadgif(String gif, final String nameImage) {
        Glide.with(this)
                .asFile()
                .load(gif)
                .apply(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888).override(Target.SIZE_ORIGINAL))
                .into(new Target<File>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onStop() {

                    }

                    @Override
                    public void onDestroy() {
                    }

                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {

                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {

                        hideProgress();
                    }

                    @Override
                    public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                        storeImage(resource,nameImage);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }

                    @Override
                    public void getSize(@NonNull SizeReadyCallback cb) {

                    }

                    @Override
                    public void removeCallback(@NonNull SizeReadyCallback cb) {

                    }

                    @Override
                    public void setRequest(@Nullable Request request) {

                    }

                    @Nullable
                    @Override
                    public Request getRequest() {
                        return null;
                    }

                });
    }

    /**
     * Copies the downloaded file into pathfiles under nameImage with a channel transfer and shows
     * the copy through setSticker. FileOutputStream truncates an existing file, so a second
     * sticker with the same name replaces the earlier copy. An I/O error closes the dialog.
     */
    private void storeImage(File resource, String nameImage) {
        String iconsStoragePath = pathfiles + File.separator + nameImage;
        File sdIconStorageDir = getOutputMediaFile(nameImage);
        if (sdIconStorageDir == null)
            return;


        try {

            FileOutputStream fss = new FileOutputStream(sdIconStorageDir);
            FileInputStream inStream = new FileInputStream(resource);
            FileChannel inChannel = inStream.getChannel();
            FileChannel outChannel = fss.getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
            fss.close();

            inStream.close();

            setSticker(Uri.fromFile(sdIconStorageDir), iconsStoragePath);


        } catch (FileNotFoundException e) {
            e.printStackTrace();
            hideProgress();
        } catch (IOException e) {
            e.printStackTrace();
            hideProgress();
        }
    }

    /**
     * Appends the GIF as the last child, so it draws above every other item. It tags the view with
     * its URI and adds it to both GIF lists so trashing it can remove the matching URI, then
     * closes the dialog shown in onActivityResult.
     */
    final void setSticker(Uri path, String pathuri) {
        this.imageuri = path;
        Log.e("URI", imageuri.toString());
        GifImageView img = new GifImageView(this);
        img.setImageURI(imageuri);
        img.setOnTouchListener(this);
        img.setTag(imageuri);
        imgagesGif.add(img);
        imgagesUriGif.add(imageuri);
        mainLayout.addView(img, mainLayout.getChildCount());
        hideProgress();
    }

    /**
     * Creates the pathfiles directory when missing and returns a File for name inside it; returns
     * null only when the directory cannot be created.
     */
    private File getOutputMediaFile(String name) {
        File mediaStorageDir = new File(pathfiles);
        // create storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        return new File(mediaStorageDir.getPath() + File.separator + name);
    }

    /**
     * Sends the push token and the device language as multipart form fields, with the stored login
     * token in a Token header. enqueue runs the call on OkHttp's own threads, so this returns at
     * once; a failed call is ignored.
     */
    final void updateToken(String apptoken, String token){
        Log.e("token", "updating token");

        OkHttpClient okHttpClient = new OkHttpClient();

        MultipartBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("token",token)
                .addFormDataPart("lang", Locale.getDefault().getLanguage())
                .build();


        okhttp3.Request request = new okhttp3.Request.Builder()
                .header("Token",apptoken)
                .url("https://snapfilter.example/snapFilters/api/updateTokenAndroid")
                .post(multipartBody)
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {

            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {

                // string() reads the whole body into memory and closes it; the text is only
                // logged.
                ResponseBody myResponse = response.body();
                String data = myResponse.string();


                Log.e("data", data);


            }
        });
    }

}
