/*
 * Shows one image, taken from the intent's data URI, in a zoomable view and offers sharing and
 * other actions on it. onCreate decodes the image on a background thread, bounded by the screen
 * height, and posts it back to the UI thread. onDestroy interrupts that thread if it is still
 * running. Which of WhatsApp and Instagram are installed decides the icon and color of two
 * floating buttons, what their click handlers do, and through showRate and showSetAs which menu
 * entries onPrepareOptionsMenu hides. A single tap toggles the action bar, and a pinch hint is
 * shown only on first use.
 */
package com.branetia.pip.camera.effects;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.branetia.pip.camera.effects.common.ImageUtils;
import com.branetia.pip.camera.effects.common.SdkImpl;
import com.branetia.pip.camera.effects.common.Utils;
import com.branetia.views.TouchImageView;

public class SaveActivity extends AppCompatActivity {
    private ActionBar actionBar;
    private Bitmap btm;
    private TouchImageView imageView;
    private Thread mThread;
    private boolean isWhatsApp = false;
    private boolean isInstagram = false;
    private Uri imageUri = null;
    /**
     * Cleared when the set-as button keeps its set-as role, so the menu does not repeat the same
     * action.
     */
    private boolean showSetAs = true;
    /**
     * Cleared when the WhatsApp button is turned into a rate button, so the menu's rate entry is
     * hidden.
     */
    private boolean showRate = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        this.actionBar = getSupportActionBar();
        if (actionBar != null) {
            this.actionBar.setShowHideAnimationEnabled(true);
            this.actionBar.setDisplayHomeAsUpEnabled(true);
            this.actionBar.setDisplayShowTitleEnabled(false);
        }
        this.imageView = findViewById(R.id.image_full_save);
        // With no data URI nothing is loaded and imageUri stays null, and the share handlers then
        // receive null.
        if (getIntent().getData() != null) {
            imageUri = getIntent().getData();
            this.mThread = new Thread() {
                @Override
                public void run() {
                    try {
                        // Passing screen height for both bounds limits the decoded image to a
                        // square of that side.
                        int size = MainApplication.screenHeight ;
                        SaveActivity.this.btm = ImageUtils.getInstance().loadImage(SaveActivity.this, SaveActivity.this.imageUri, size, size);
                        // Views may only be touched on the UI thread, and by the time decoding
                        // ends the activity may already be finishing, which the check below
                        // catches.
                        SaveActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!SaveActivity.this.isFinishing()) {
                                    if (SaveActivity.this.btm != null) {
                                        SaveActivity.this.imageView.setImageBitmap(SaveActivity.this.btm);
                                        SaveActivity.this.imageView.setZoom(1.0f);
                                        // Posting defers the centering to a later pass of the UI
                                        // loop, after the new bitmap and zoom have been applied.
                                        SaveActivity.this.imageView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                SaveActivity.this.imageView.setScrollPosition(0.5f, 0.5f);
                                            }
                                        });
                                    } else {
                                        showMessage("Can't open this photo");
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            };
            this.mThread.start();
        }
        isWhatsApp = Utils.isAppInstalled(this, "com.whatsapp");
        FloatingActionButton fabWhatsapp = findViewById(R.id.fab_whatsapp);
        FloatingActionButton fabSetAs = findViewById(R.id.fab_setas);
        isInstagram = Utils.isAppInstalled(this, "com.instagram.android");
        // With both apps, the set-as button becomes Instagram. With WhatsApp only, it stays
        // set-as. With Instagram only, the WhatsApp button becomes Instagram. With neither, the
        // WhatsApp button becomes rate. onWhatsApp and onSetAs follow the same table.
        if (isWhatsApp) {

            if (isInstagram) {
                fabSetAs.setImageResource(R.drawable.ic_instagram);
                fabSetAs.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.fab_intagram)));
            } else {
                this.showSetAs = false;
                fabSetAs.setImageResource(R.drawable.ic_steas);
                fabSetAs.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.fab_setas)));
            }
        } else {
            if (isInstagram) {
                fabWhatsapp.setImageResource(R.drawable.ic_instagram);
                fabWhatsapp.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.fab_intagram)));
            } else {
                this.showRate = false;
                fabWhatsapp.setImageResource(R.drawable.ic_rate);
                fabWhatsapp.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.fab_rate)));
            }
        }
        // The flags may have changed after the menu was first prepared, so this forces
        // onPrepareOptionsMenu to run again.
        ActivityCompat.invalidateOptionsMenu(this);
        this.imageView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {


            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Returning false when there is no action bar leaves the tap unhandled.
                if (actionBar != null) {
                    if (actionBar.isShowing())
                        actionBar.hide();
                    else
                        actionBar.show();
                    return true;
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;

            }
        });
        // The preferences are private to this activity, and the flag is written false at once, so
        // the hint shows only on the first visit.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if(prefs.getBoolean("show_pich_save", true)){
            showMessage("Pinch to zoom picture");
            prefs.edit().putBoolean("show_pich_save", false).apply();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs after any result, whatever the request or result code.
        SdkImpl.showRandomApps();

    }

    public void onWhatsApp(View v) {

        // Shares with WhatsApp if installed, otherwise with Instagram, otherwise opens this app's
        // own page, matching the icon chosen in onCreate.
        if (isWhatsApp) {
            Utils.onShareImage(SaveActivity.this, imageUri, "com.whatsapp");
        } else if (isInstagram) {
            Utils.onShareImage(SaveActivity.this, imageUri, "com.instagram.android");
        } else {
            Utils.goToApp(this, getPackageName());
        }
    }

    public void onSetAs(View v) {
        // Only when both apps are installed does this button show the Instagram icon; in every
        // other case it performs set-as.
        if (isInstagram && isWhatsApp) {
            Utils.onShareImage(SaveActivity.this, imageUri, "com.instagram.android");
        } else {
            Utils.setAs(SaveActivity.this, imageUri);
        }
    }

    public void onShareImage(View v) {
        Utils.onShareImage(this, this.imageUri, null);
    }

    public void onMoreApp(View v) {
        SdkImpl.onSurprise();
    }

    @Override
    protected void onDestroy() {
        try {
            // Interrupting only signals the thread; the isFinishing check in the posted callback
            // still keeps it from touching views afterwards.
            if (this.mThread != null && this.mThread.isAlive()) {
                this.mThread.interrupt();
            }
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int i = menuItem.getItemId();
        if (i == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (i == R.id.menu_setas) {
            Utils.setAs(this, imageUri);
            return true;
        } else if ( i == R.id.menu_home) {
            // Reports RESULT_OK to the starting activity before closing.
            setResult(RESULT_OK);
            finish();
            return true;
        } else if ( i == R.id.menu_fb) {
            Utils.onFacebookLike(this);
            return true;
        } else if ( i == R.id.menu_rate_app) {
            Utils.goToApp(this, getPackageName());
            return true;
        }else {
            return super.onOptionsItemSelected(menuItem);
        }
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        // When both flags are true nothing needs hiding, so the default handling applies.
        if ( this.showRate && this.showSetAs) {
            return super.onPrepareOptionsMenu(menu);
        }
        menu.findItem(R.id.menu_rate_app).setVisible(this.showRate);
        menu.findItem(R.id.menu_setas).setVisible(this.showSetAs);
        return true;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    /**
     * The Snackbar is anchored to the image view, so it appears within this activity's layout.
     */
    private void showMessage(String message) {
        Snackbar.make(this.imageView, message, Snackbar.LENGTH_LONG).show();
    }
}
