package com.jalvalio.fotomarco;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

/**
 * The launcher. It has no screen of its own: it records the screen size in pixels, which
 * GameView.isclickcamara renders at, and opens the gallery.
 */
public class Main1 extends Activity {

    static int anchoScreen;
    static int altoScreen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        anchoScreen = metrics.widthPixels;
        altoScreen = metrics.heightPixels;

        startActivity(new Intent(this, GaleriaActivity.class));
        this.finish();
    }
}
