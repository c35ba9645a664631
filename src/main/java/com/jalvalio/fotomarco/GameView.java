/*
 * Shows a background photo with a second image drawn over it, lets the user drag, resize and
 * rotate them, and finally renders both into a screen-sized bitmap with a watermark. When the
 * surface is created, the background is taken from Camera.bitmap and the overlay is decoded from
 * GaleriaActivity.idfoto. escalarfoto fits each one to the view and centers it, and a
 * GameLoopThread then calls onDraw repeatedly. Touch handling and drawing both lock the
 * SurfaceHolder, while the resize and rotate methods change the size and position fields that
 * onDraw and doCaptura read. isclickcamara stops the loop before composing the result into the
 * static fotofinal.
 */
package com.jalvalio.fotomarco;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class GameView extends SurfaceView {

    private SurfaceHolder holder = getHolder();
    private GameLoopThread gameLoopThread = new GameLoopThread(this);

    private BitmapFactory.Options options = new BitmapFactory.Options();
    private GameView view;

    /**
     * All the bitmaps are static, so they are shared by every GameView instance and outlive any
     * one of them.
     */
    static Bitmap bmp;
    /**
     * Blank placeholder that is drawn whenever a real bitmap is null and assigned to fields to
     * drop their previous bitmap.
     */
    static Bitmap bmpVacio;
    /**
     * The unscaled overlay. Every resize scales from it rather than from bmp, so repeated steps do
     * not stack resampling losses.
     */
    static Bitmap bmpOrig;
    static Bitmap fotofinal;
    static Bitmap fotoscaled;

    /**
     * Size of the fitted background, which doCaptura needs to rescale Camera.bitmap to the same
     * proportions.
     */
    private int anchofotoscaled;
    private int altofotoscaled;

    static Bitmap bmpShot;
    static Bitmap fotoscaledShot;

    /**
     * Offset from the overlay's top-left corner to the finger, recorded on ACTION_DOWN.
     */
    private int inc_x;
    private int inc_y;
    int _x;
    int _y;

    /**
     * Current overlay size, shared by drawing, hit testing, zooming and capture.
     */
    int width;
    int height;

    /**
     * View size taken when the surface is created. All fitting and zoom limits are measured
     * against it.
     */
    private int anchoview;
    private int altoview;

    /**
     * Total rotation in degrees. Because Java's % keeps the sign, it ranges from -270 to 270.
     */
    private int giro;

    int _xfoto;
    int _yfoto;

    public GameView(Context context) {
        super(context);

        options.inPurgeable = true;
        options.inInputShareable = true;

        view = this;
        holder.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Stops the loop so that no further frame tries to lock the surface once it is
                // destroyed.
                gameLoopThread.parar();

            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                bmpVacio = BitmapFactory.decodeResource(getResources(),
                        R.drawable.vacio, null);
                bmpOrig = BitmapFactory.decodeResource(getResources(),
                        GaleriaActivity.idfoto, options);

                // Must be read before the escalarfoto calls below, which fit against this size.
                anchoview = view.getWidth();
                altoview = view.getHeight();

                giro = 0;

                fotoscaled = bmpVacio;
                fotoscaled = escalarfoto(Camera.bitmap, 1);

                bmp = bmpVacio;
                // The overlay is fitted to the view the same way as the background, so both start
                // centered.
                bmp = escalarfoto(bmpOrig, 2);

                // Started last so the first frame already sees the scaled bitmaps.
                gameLoopThread.comenzar();

            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format,
                                       int width, int height) {
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // lockCanvas can return null, so the null check skips that frame. The background is drawn
        // first and the overlay on top of it.
        if (canvas != null) {
            canvas.drawColor(Color.WHITE);

            canvas.drawBitmap(fotoscaled == null ? bmpVacio : fotoscaled,
                    _xfoto, _yfoto, null);

            canvas.drawBitmap(bmp == null ? bmpVacio : bmp, _x, _y, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Same lock the loop holds while drawing, so the overlay position cannot change in the
        // middle of a frame.
        synchronized (getHolder()) {
            // A move event whose point falls outside the overlay's current rectangle leaves the
            // overlay where it is.
            if (istocado((int) event.getX(), (int) event.getY())) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Keeps the grabbed point under the finger. With the overlay at (100,200), a
                    // touch at (150,220) stores (50,20), and a later move to (300,400) places the
                    // overlay at (250,380).
                    inc_x = (int) event.getX() - _x;
                    inc_y = (int) event.getY() - _y;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    _x = (int) event.getX() - inc_x;
                    _y = (int) event.getY() - inc_y;
                }
            }
        }
        // Always returns true, so the rest of the gesture keeps arriving even when ACTION_DOWN
        // missed the overlay.
        return true;
    }

    /**
     * Fits the bitmap inside the view while keeping its aspect ratio. For a 480x800 view, a
     * 1000x500 photo becomes 480x240 placed at (0,280), and a 600x1200 photo becomes 400x800
     * placed at (40,0). A null bitmap returns bmpVacio and leaves all geometry unchanged.
     */
    public Bitmap escalarfoto(Bitmap fotoau, int vez) {
        Bitmap fotoescalada;

        if (fotoau != null) {

            int anchoescalado;
            int altoescalado;

            int anchofoto = fotoau.getWidth();
            int altofoto = fotoau.getHeight();

            // Only strictly wider images take this branch; square ones are fitted by height.
            if ((double) anchofoto / altofoto > 1.0) {

                anchoescalado = anchoview;
                altoescalado = anchoescalado * altofoto / anchofoto;
                if (altoescalado > altoview) {
                    anchoescalado = (int) ((double) (altoview * anchoescalado) / altoescalado);
                    altoescalado = altoview;
                }

            } else {

                altoescalado = altoview;
                anchoescalado = altoescalado * anchofoto / altofoto;
                if (anchoescalado > anchoview) {
                    altoescalado = (int) ((double) (anchoview * altoescalado) / anchoescalado);
                    anchoescalado = anchoview;
                }
            }

            // vez 1 stores the result as background geometry; any other value stores it as overlay
            // geometry.
            if (vez == 1) {

                anchofotoscaled = anchoescalado;
                altofotoscaled = altoescalado;

                _xfoto = (anchoview - anchofotoscaled) / 2;
                _yfoto = (altoview - altofotoscaled) / 2;

            } else {

                width = anchoescalado;
                height = altoescalado;

                _x = (anchoview - width) / 2;
                _y = (altoview - height) / 2;

            }

            fotoescalada = Bitmap.createScaledBitmap(fotoau, anchoescalado,
                    altoescalado, false);
        } else {
            fotoescalada = bmpVacio;
        }
        return fotoescalada;
    }

    public void girarizq() {

        // Each call rotates the untouched Camera.bitmap by the total angle, so rotations do not
        // stack resampling losses. Turning left from 0 gives -90, -180, -270, then 0 again.
        giro = (giro - 90) % 360;
        Matrix mat = new Matrix();
        mat.postRotate(giro);

        fotoscaled = bmpVacio;
        // Refitting also re-centers the background under the new aspect ratio. The overlay is left
        // unchanged.
        fotoscaled = escalarfoto(
                Bitmap.createBitmap(Camera.bitmap, 0, 0, Camera.bitmap.getWidth(),
                        Camera.bitmap.getHeight(), mat, false), 1);
    }

    public void girarder() {
        giro = (giro + 90) % 360;
        Matrix mat = new Matrix();
        mat.postRotate(giro);

        fotoscaled = bmpVacio;
        fotoscaled = escalarfoto(
                Bitmap.createBitmap(Camera.bitmap, 0, 0, Camera.bitmap.getWidth(),
                        Camera.bitmap.getHeight(), mat, false), 1);
    }

    public boolean istocado(int x, int y) {
        // Strict comparisons, so touches exactly on the edge do not count as hits.
        if (x > _x && x < _x + width && y > _y && y < _y + height) {
            return true;
        } else {
            return false;
        }
    }

    public void isclickMas() {

        // Grows only while both sides stay below 1.5 times the view. For a 480-wide view, the
        // width goes 480, 528, 580, 638, 701, then stops because the next step would exceed 720.
        if (width * 1.1 < anchoview * 1.5 && height * 1.1 < altoview * 1.5) {

            // The int cast truncates, so zooming in and then out does not return to the start: 480
            // becomes 528, then 475.
            width = (int) (width * 1.1);
            height = (int) (height * 1.1);

            bmp = bmpVacio;
            bmp = Bitmap.createScaledBitmap(bmpOrig, width, height, false);
        }
    }

    public void isclickMenos() {

        // The lower limit is 0.4 times the view, which is 192 pixels for a 480-wide view.
        if (width * 0.9 > anchoview * 0.4 && height * 0.9 > altoview * 0.4) {

            width = (int) (width * 0.9);
            height = (int) (height * 0.9);

            bmp = bmpVacio;
            bmp = Bitmap.createScaledBitmap(bmpOrig, width, height, false);
        }
    }

    /**
     * This variant and the three below change one axis only, so they stretch the overlay out of
     * its aspect ratio.
     */
    public void isclickMasX() {

        if (width * 1.1 < anchoview * 1.5) {

            width = (int) (width * 1.1);

            bmp = bmpVacio;
            bmp = Bitmap.createScaledBitmap(bmpOrig, width, height, false);
        }
    }

    public void isclickMenosX() {

        if (width * 0.9 > anchoview * 0.4) {

            width = (int) (width * 0.9);

            bmp = bmpVacio;
            bmp = Bitmap.createScaledBitmap(bmpOrig, width, height, false);
        }
    }

    public void isclickMasY() {

        if (height * 1.1 < altoview * 1.5) {

            height = (int) (height * 1.1);

            bmp = bmpVacio;
            bmp = Bitmap.createScaledBitmap(bmpOrig, width, height, false);
        }

    }

    public void isclickMenosY() {

        if (height * 0.9 > altoview * 0.4) {

            height = (int) (height * 0.9);

            bmp = bmpVacio;
            bmp = Bitmap.createScaledBitmap(bmpOrig, width, height, false);
        }
    }

    public void isclickcamara() {
        // Stopping the loop first means no frame is drawn while the fields below are being
        // replaced.
        gameLoopThread.parar();

        fotoscaled = bmpVacio;
        bmp = bmpVacio;

        // The output takes its size from Main1's screen dimensions, not from this view.
        fotofinal = Bitmap.createBitmap(Main1.anchoScreen, Main1.altoScreen,
                Bitmap.Config.ARGB_8888);
        Canvas canvas1 = new Canvas(fotofinal);

        doCaptura(1, canvas1);
    }

    /**
     * Builds the output around the overlay. The overlay is scaled to fit the screen and centered,
     * the background is drawn cropped to the overlay's area, the overlay is drawn over it, and the
     * watermark goes last.
     */
    public void doCaptura(long elapsed, Canvas canvas1) {

        canvas1.drawColor(Color.WHITE);
        double prop;

        // prop fits the overlay to the screen. For a 480x800 screen and a 400x300 overlay, prop is
        // 480/400 = 1.2, so the overlay becomes 480x360 with margins of 0 and 220.
        if ((double) width / height > 1) {
            prop = (double) Main1.anchoScreen / width;
            if ((double) Main1.anchoScreen / Main1.altoScreen > (double) width
                    / height) {
                prop = (double) Main1.altoScreen / height;
            }
        } else {
            prop = (double) Main1.altoScreen / height;
            if ((double) Main1.anchoScreen / Main1.altoScreen < (double) width
                    / height) {
                prop = (double) Main1.anchoScreen / width;
            }
        }

        int margenx = (int) ((Main1.anchoScreen - width * prop) / 2);
        int margeny = (int) ((Main1.altoScreen - height * prop) / 2);

        // The rotated copy uses filtering here, unlike the on-screen preview.
        if (giro % 360 != 0) {

            Matrix mat1 = new Matrix();
            mat1.postRotate(giro);

            fotoscaledShot = Bitmap
                    .createScaledBitmap(
                            Bitmap.createBitmap(Camera.bitmap, 0, 0, Camera.bitmap.getWidth(),
                                    Camera.bitmap.getHeight(), mat1, true),
                            (int) (anchofotoscaled * prop),
                            (int) (altofotoscaled * prop), true);
        } else {
            fotoscaledShot = Bitmap.createScaledBitmap(Camera.bitmap,
                    (int) (anchofotoscaled * prop),
                    (int) (altofotoscaled * prop), true);
        }

        // Where the overlay sits relative to the background, in view pixels. posx and posy below
        // turn this into the background's corner in output pixels.
        int x1 = _x - _xfoto;
        int y1 = _y - _yfoto;

        int posx = (int) (margenx + (-x1) * prop);
        int posy = (int) (margeny + (-y1) * prop);

        int anchorect;
        int altorect;

        // Width of the strip where the scaled background and the overlay overlap. The branch
        // depends on which of the two starts further left.
        if (margenx - posx > 0) {
            anchorect = Math.min((int) (width * prop), (int) (anchofotoscaled
                    * prop) - margenx + posx);
        } else {
            anchorect = Math.min(
                    (int) (width * prop) + margenx - posx,
                    (int) (anchofotoscaled * prop));
        }

        if (margeny - posy > 0) {
            altorect = Math.min((int) (height * prop), (int) (altofotoscaled
                    * prop) - margeny + posy);
        } else {
            altorect = Math.min(
                    (int) (height * prop) + margeny - posy,
                    (int) (altofotoscaled * prop));
        }

        // src begins where the overlay starts inside the scaled background, and dst puts that same
        // strip at the same output position. Only the background under the overlay is drawn.
        Rect src = new Rect(Math.max(margenx - posx, 0), Math.max(margeny
                - posy, 0), Math.max(margenx - posx, 0) + anchorect,
                Math.max(margeny - posy, 0) + altorect);

        Rect dst = new Rect(Math.max(margenx - posx, 0) + posx, Math.max(
                margeny - posy, 0)
                + posy, Math.max(margenx - posx, 0)
                + posx
                + anchorect,
                Math.max(margeny - posy, 0)
                        + posy
                        + altorect);

        canvas1.drawBitmap(fotoscaledShot == null ? bmpVacio : fotoscaledShot, src, dst, null);

        fotoscaledShot = bmpVacio;

        bmpShot = Bitmap.createScaledBitmap(bmpOrig, (int) (width * prop),
                (int) (height * prop), true);
        // After capture, bmpOrig holds the placeholder, so the resize methods scale that
        // placeholder until the surface is created again.
        bmpOrig = bmpVacio;
        if (bmpShot != null) {
            canvas1.drawBitmap(bmpShot, margenx,
                    margeny, null);
            bmpShot = bmpVacio;
        }
        // The watermark is 5% of the screen height and 5.9 times as wide, in the bottom-left
        // corner. For an 800-pixel-high screen it fills the rectangle (0,760) to (236,800).
        float anc_marca = 0.05f * Main1.altoScreen;

        RectF rect_marcaRatio = new RectF(0, Main1.altoScreen - anc_marca,
                anc_marca * 5.9f, Main1.altoScreen);

        Bitmap bmpmarca = BitmapFactory.decodeResource(getResources(),
                R.drawable.marcaagua, null);
        if (bmpmarca == null) {
            bmpmarca = bmpVacio;
        }

        canvas1.drawBitmap(bmpmarca, null, rect_marcaRatio, null);
        bmpmarca = bmpVacio;
    }
}
