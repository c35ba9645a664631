/*
 * Robolectric tests for the launch path and the frame gallery. Main1 must be the launcher: it
 * records the screen size, opens GaleriaActivity and finishes. Selecting a gallery item sets the
 * static GaleriaActivity.idfoto, which CameraTest sets directly, and shows that frame in the
 * switcher. The choose button starts Camera. pulsar is shared with CameraTest so that buttons are
 * clicked by the text a user sees.
 */
package com.jalvalio.fotomarco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GaleriaActivityTest {

    /** Clicks the button that shows the given word, as a user would. */
    static void pulsar(Activity activity, int palabra) {
        ArrayList<View> vistas = new ArrayList<>();
        // Buttons are found by their shown text, so the same view a user would press gets the
        // click; the first match is used.
        activity.getWindow().getDecorView().findViewsWithText(vistas, activity.getString(palabra),
                View.FIND_VIEWS_WITH_TEXT);
        // performClick returns true only when a click listener handled the click, so a button
        // without a handler fails here.
        assertTrue(vistas.get(0).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void elegir(GaleriaActivity galeria, int posicion) {
        ((Gallery) galeria.findViewById(R.id.gallery)).setSelection(posicion);
        // Drained so the selection reaches its listener before the test reads the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the switcher holds the given frame (Robolectric's ViewAnimator keeps its own index). */
    private static boolean muestra(GaleriaActivity galeria, int marco) {
        ImageSwitcher switcher = (ImageSwitcher) galeria.findViewById(R.id.switcher);
        for (int i = 0; i < switcher.getChildCount(); i++) {
            Drawable imagen = ((ImageView) switcher.getChildAt(i)).getDrawable();
            // Drawables are compared by the resource they were made from, which the shadow
            // records.
            if (imagen != null && shadowOf(imagen).getCreatedFromResId() == marco) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theLauncherRecordsTheScreenAndOpensTheGallery() {
        Intent lanzar = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.jalvalio.fotomarco");
        assertEquals(Main1.class.getName(), lanzar.getComponent().getClassName());

        Main1 main = Robolectric.buildActivity(Main1.class, lanzar).setup().get();

        // Under this test setup the screen measures 320x470 pixels; CameraTest expects the saved
        // capture at this size.
        assertEquals(320, Main1.anchoScreen);
        assertEquals(470, Main1.altoScreen);
        Intent siguiente = shadowOf(main).getNextStartedActivity();
        assertEquals(GaleriaActivity.class.getName(), siguiente.getComponent().getClassName());
        assertTrue(main.isFinishing());

        GaleriaActivity galeria = Robolectric.buildActivity(GaleriaActivity.class, siguiente).setup().get();
        // The adapter offers 82 frames.
        assertEquals(82, ((Gallery) galeria.findViewById(R.id.gallery)).getAdapter().getCount());
    }

    @Test
    public void aSelectionShowsItsFrameAndKeepsItsIdAcrossPauseAndResume() {
        ActivityController<GaleriaActivity> controlador = Robolectric.buildActivity(GaleriaActivity.class).setup();
        GaleriaActivity galeria = controlador.get();
        shadowOf(Looper.getMainLooper()).idle();

        // Showing the gallery raises a prompt toast.
        assertEquals(galeria.getString(R.string.ttoca), ShadowToast.getTextOfLatestToast());
        elegir(galeria, 13);
        // Position 13 holds vimg9 and position 28 below holds himg1, in the order the gallery
        // lists them.
        assertEquals(R.drawable.vimg9, GaleriaActivity.idfoto);
        assertTrue(muestra(galeria, R.drawable.vimg9));

        // Pausing empties the switcher. After resuming, a second prompt appears and selection
        // still sets idfoto and shows the frame.
        controlador.pause();
        assertEquals(0, ((ImageSwitcher) galeria.findViewById(R.id.switcher)).getChildCount());
        controlador.resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, ShadowToast.shownToastCount());
        elegir(galeria, 28);
        assertEquals(R.drawable.himg1, GaleriaActivity.idfoto);
        assertTrue(muestra(galeria, R.drawable.himg1));
    }

    @Test
    public void choosingOpensCameraAndClosesTheGallery() {
        GaleriaActivity galeria = Robolectric.buildActivity(GaleriaActivity.class).setup().get();

        pulsar(galeria, R.string.telegir);

        // The chosen frame is not passed in the intent, since Camera's side reads the static
        // idfoto.
        assertEquals(Camera.class.getName(),
                shadowOf(galeria).getNextStartedActivity().getComponent().getClassName());
        assertTrue(galeria.isFinishing());
    }
}
