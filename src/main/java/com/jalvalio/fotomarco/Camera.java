package com.jalvalio.fotomarco;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Asks the camera app for a photo, which goes into the static bitmap that GameView reads, then
 * shows a GameView with the frame chosen in the gallery over it. Each button hands its click on
 * to the GameView.
 */
public class Camera extends Activity {

    private static final int FOTO = 1;

    static Bitmap bitmap;

    private GameView gameView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), FOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Without a photo (the user cancelled) there is nothing to frame.
        bitmap = resultCode == RESULT_OK && data != null ? data.getParcelableExtra("data") : null;
        if (bitmap == null) {
            this.finish();
            return;
        }

        // GameView's surface callback fits the photo and the frame and starts the loop.
        setContentView(R.layout.camara);
        gameView = new GameView(this);
        ((FrameLayout) findViewById(R.id.lienzo)).addView(gameView);
    }

    public void girarizq(View v) {
        gameView.girarizq();
    }

    public void girarder(View v) {
        gameView.girarder();
    }

    public void isclickMas(View v) {
        gameView.isclickMas();
    }

    public void isclickMenos(View v) {
        gameView.isclickMenos();
    }

    public void isclickMasX(View v) {
        gameView.isclickMasX();
    }

    public void isclickMenosX(View v) {
        gameView.isclickMenosX();
    }

    public void isclickMasY(View v) {
        gameView.isclickMasY();
    }

    public void isclickMenosY(View v) {
        gameView.isclickMenosY();
    }

    /**
     * Renders the framed photo at screen size and saves it in the app's pictures folder.
     */
    public void isclickcamara(View v) {
        gameView.isclickcamara();

        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "fotomarco" + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            GameView.fotofinal.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            Toast.makeText(this, getString(R.string.tguardada, file.getPath()), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
