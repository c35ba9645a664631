/*
 * Robolectric tests that drive Camera from start to end. Most cases go through abrir: it runs
 * Main1 for the screen size, puts a frame id in GaleriaActivity, starts Camera and answers its
 * capture request with a solid green 200x100 photo. It then fires the surface callbacks by hand so
 * GameView fits the pictures. The tests touch the view, click buttons with
 * GaleriaActivityTest.pulsar and read GameView's fields to check fitting, dragging, turning,
 * resizing and the saved capture. cerrar destroys the surface so the loop threads can end, and
 * native graphics mode makes the bitmaps hold pixels that can be read back.
 */
package com.jalvalio.fotomarco;

import static com.jalvalio.fotomarco.GaleriaActivityTest.pulsar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {

    /**
     * Solid photo colour, so a pixel of this colour in the capture shows where the photo was
     * drawn.
     */
    private static final int VERDE = Color.rgb(20, 200, 40);

    /**
     * Both are set by abrir and read by paso and cerrar, so a test must call abrir before
     * clicking; vista stays null in the cancelled-photo case.
     */
    private Camera camera;
    private GameView vista;

    /** Starts Camera with the given frame, hands back a 200x100 photo and creates the surface. */
    private GameView abrir(int marco) {
        // Main1 runs first so the static screen size that the capture renders at is already set.
        Robolectric.buildActivity(Main1.class).setup();
        // Set before Camera is built, so any code that reads it during setup already sees this
        // frame.
        GaleriaActivity.idfoto = marco;
        camera = Robolectric.buildActivity(Camera.class).setup().get();
        Intent pedida = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pedida.getAction());
        Bitmap foto = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        foto.eraseColor(VERDE);
        // Hands the photo back as the "data" extra, which is where Camera.onActivityResult reads
        // it.
        shadowOf(camera).receiveResult(pedida, Activity.RESULT_OK, new Intent().putExtra("data", foto));
        // Drains the main looper so the work posted while handling the result is done before the
        // view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        vista = (GameView) ((FrameLayout) camera.findViewById(R.id.lienzo)).getChildAt(0);
        // The fake surface never reports itself, so each registered callback is called here; per
        // Camera, this is where GameView fits the pictures and starts its loop.
        for (SurfaceHolder.Callback callback : shadowOf(vista).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(vista.getHolder());
        }
        return vista;
    }

    @After
    public void cerrar() {
        if (vista != null) {
            // Reports the surface as gone so GameView's loop threads can stop; the first test
            // checks that they do.
            for (SurfaceHolder.Callback callback : shadowOf(vista).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceDestroyed(vista.getHolder());
            }
        }
    }

    /** The threads that run a GameLoopThread. */
    private static List<Thread> bucles() {
        List<Thread> bucles = new ArrayList<>();
        // A thread counts when any frame of its current stack belongs to GameLoopThread, whether
        // it is drawing or waiting inside that class at the moment.
        for (Thread hilo : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement paso : hilo.getStackTrace()) {
                if (paso.getClassName().equals(GameLoopThread.class.getName())) {
                    bucles.add(hilo);
                    break;
                }
            }
        }
        return bucles;
    }

    private static void tocar(GameView vista, int accion, int x, int y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now and the meta state is 0, so the view gets a single
        // plain touch at x, y.
        vista.dispatchTouchEvent(MotionEvent.obtain(t, t, accion, x, y, 0));
    }

    @Test
    public void thePhotoAndTheFrameAreShownFittedAndCentred() throws InterruptedException {
        GameView v = abrir(R.drawable.himg1);
        int ancho = v.getWidth();
        int alto = v.getHeight();

        // Camera keeps the photo at its own 200x100; only fotoscaled is fitted to the view.
        assertEquals(200, Camera.bitmap.getWidth());
        assertEquals(ancho, GameView.fotoscaled.getWidth());
        // A 2:1 photo in a view wider than tall fills the width, so its height is half of it and
        // it is centred vertically.
        assertEquals(ancho / 2, GameView.fotoscaled.getHeight());
        assertEquals(0, v._xfoto);
        assertEquals((alto - ancho / 2) / 2, v._yfoto);
        // The frame is 60x40.
        assertEquals(ancho, GameView.bmp.getWidth());
        // The frame keeps its 3:2 ratio: a 300 wide view gives 300 * 40 / 60 = 200 rows.
        assertEquals(ancho * 40 / 60, GameView.bmp.getHeight());
        assertEquals((alto - ancho * 40 / 60) / 2, v._y);
        // The threads are gathered before teardown so the test can check that each one ends after
        // it.
        List<Thread> bucles = bucles();
        assertFalse(bucles.isEmpty());

        // Called early so the test can wait up to two seconds for each thread to end.
        cerrar();
        for (Thread bucle : bucles) {
            bucle.join(2000);
            assertFalse(bucle.isAlive());
        }
    }

    @Test
    public void withoutAPhotoCameraCloses() {
        // No Main1 run and no frame chosen: a cancelled photo finishes Camera before any GameView
        // exists.
        camera = Robolectric.buildActivity(Camera.class).setup().get();
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertTrue(camera.isFinishing());
    }

    @Test
    public void aDragFromInsideTheFrameMovesItAndOneFromOutsideDoesNot() {
        GameView v = abrir(R.drawable.himg1);
        int x = v._x;
        int y = v._y;

        // Pressed 10 pixels inside the frame's corner and moved by 30 and 15, so the frame moves
        // by the same 30 and 15.
        tocar(v, MotionEvent.ACTION_DOWN, x + 10, y + 10);
        tocar(v, MotionEvent.ACTION_MOVE, x + 40, y + 25);
        assertEquals(x + 30, v._x);
        assertEquals(y + 15, v._y);

        // This press lies 5 pixels above the frame, so the move that follows leaves the frame
        // where it was.
        tocar(v, MotionEvent.ACTION_DOWN, 5, v._y - 5);
        tocar(v, MotionEvent.ACTION_MOVE, 60, v._y - 30);
        assertEquals(x + 30, v._x);
        assertEquals(y + 15, v._y);
    }

    @Test
    public void aTurnRefitsThePhoto() {
        GameView v = abrir(R.drawable.himg1);
        int ancho = v.getWidth();
        int alto = v.getHeight();

        // Turned left, the photo becomes 1:2, so the height limits it: it is alto / 2 wide and
        // centred across; turning right restores the width fit.
        pulsar(camera, R.string.tizq);
        assertEquals(alto / 2, GameView.fotoscaled.getWidth());
        assertEquals(alto, GameView.fotoscaled.getHeight());
        assertEquals((ancho - alto / 2) / 2, v._xfoto);
        assertEquals(0, v._yfoto);

        pulsar(camera, R.string.tder);
        assertEquals(ancho, GameView.fotoscaled.getWidth());
        assertEquals(0, v._xfoto);
    }

    /** Clicks a resize button and checks the frame's new size against the old one. */
    private void paso(int palabra, double factorX, double factorY) {
        int ancho = vista.width;
        int alto = vista.height;
        pulsar(camera, palabra);
        // The expected sizes are cut down as an int cast does: 300 * 1.1 gives 330.
        assertEquals((int) (ancho * factorX), GameView.bmp.getWidth());
        assertEquals((int) (alto * factorY), GameView.bmp.getHeight());
        // The view's width field must follow the new bitmap, because the next step starts from it.
        assertEquals(GameView.bmp.getWidth(), vista.width);
    }

    @Test
    public void eachResizeStepChangesTheFrameByATenthWithinItsLimits() {
        abrir(R.drawable.himg1);

        paso(R.string.tmas, 1.1, 1.1);
        paso(R.string.tmenos, 0.9, 0.9);
        paso(R.string.tmasx, 1.1, 1);
        paso(R.string.tmenosx, 0.9, 1);
        paso(R.string.tmasy, 1, 1.1);
        paso(R.string.tmenosy, 1, 0.9);

        // Six more widenings bring the frame close enough that one more tenth would reach 1.5
        // times the view's width, and the next step leaves the size unchanged.
        for (int i = 0; i < 6; i++) {
            pulsar(camera, R.string.tmasx);
        }
        assertTrue(vista.width * 1.1 >= vista.getWidth() * 1.5);
        paso(R.string.tmasx, 1, 1);
    }

    @Test
    public void aCaptureSavesTheFramedPhotoAtScreenSize() {
        abrir(R.drawable.himg1);
        // The frame's top-left pixel gives the frame colour to look for in the capture.
        int colorMarco = GameView.bmpOrig.getPixel(0, 0);

        pulsar(camera, R.string.tcaptura);

        // Exactly one file means that the capture wrote a single PNG into the app's pictures
        // folder.
        File[] fotos = camera.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, fotos.length);
        assertEquals(camera.getString(R.string.tguardada, fotos[0].getPath()), ShadowToast.getTextOfLatestToast());
        Bitmap guardada = BitmapFactory.decodeFile(fotos[0].getPath());
        // The size that Main1 recorded, 320x470, as GaleriaActivityTest asserts.
        assertEquals(320, guardada.getWidth());
        assertEquals(470, guardada.getHeight());
        // The 60x40 frame fills the width: 320x213, 128 pixels from the top.
        assertEquals(VERDE, guardada.getPixel(160, 235));
        // The frame starts at row (470 - 213) / 2 = 128, so row 135 lies just inside its top edge
        // and row 100 above it is background.
        assertEquals(colorMarco, guardada.getPixel(160, 135));
        assertEquals(Color.WHITE, guardada.getPixel(160, 100));
        assertEquals(Color.BLACK, guardada.getPixel(5, 465));
    }

    @Test
    public void escalarfotoLetsTheHeightLimitAWidePictureAndSkipsAMissingOne() {
        // Plain wide and tall fits are the shown photo's and the turned photo's.
        GameView v = abrir(R.drawable.himg1);
        int ancho = v.getWidth();
        int alto = v.getHeight();
        assertTrue(ancho > alto);

        // Wider than high, but less so than the view: the height limits it.
        Bitmap casi = v.escalarfoto(Bitmap.createBitmap(ancho + 1, ancho, Bitmap.Config.ARGB_8888), 1);
        assertEquals(alto, casi.getHeight());
        assertTrue(casi.getWidth() <= ancho);
        assertEquals(0, v._yfoto);
        int x = v._xfoto;

        // A null picture returns the shared empty bitmap and leaves the photo offset as it was.
        assertSame(GameView.bmpVacio, v.escalarfoto(null, 1));
        assertEquals(x, v._xfoto);
    }

    @Test
    public void aCaptureKeepsOnlyThePhotoUnderATallFrame() {
        // The 40x60 frame is fitted to the view's height and centred; the photo lies across its
        // middle. At screen size the frame fills the height with margins at the sides.
        // Turned half round, the photo is rendered through the turn's own path.
        abrir(R.drawable.vimg1);
        int colorMarco = GameView.bmpOrig.getPixel(0, 0);
        pulsar(camera, R.string.tizq);
        pulsar(camera, R.string.tizq);

        pulsar(camera, R.string.tcaptura);

        // At screen size a 40x60 frame fitted to 470 rows is 470 * 40 / 60 = 313 wide, which
        // leaves about 3 columns on each side. So x 1 and x 318 fall in the white margins, x 25 is
        // on the frame and the centre is photo.
        Bitmap f = GameView.fotofinal;
        assertEquals(Color.WHITE, f.getPixel(1, 235));
        assertEquals(colorMarco, f.getPixel(25, 235));
        assertEquals(VERDE, f.getPixel(160, 235));
        assertEquals(Color.WHITE, f.getPixel(160, 80));
        assertEquals(Color.WHITE, f.getPixel(318, 235));
    }
}
