/*
 * Shows a horizontal strip of thumbnail images with a larger version of the selected one above it,
 * while loading a banner ad and an interstitial ad that appears as soon as it loads. The switcher
 * and gallery are wired up in onResume and released in onPause, so each return to the screen
 * rebuilds them. Each selection copies the matching full-size resource id into the static idfoto,
 * which GameView later decodes as its overlay image. felegir then opens the Camera activity and
 * finishes this one.
 */
package com.jalvalio.fotomarco;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The activity is its own gallery selection listener and also the factory that builds the image
 * switcher's child views.
 */
public class GaleriaActivity extends Activity implements AdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory {

    /**
     * Set by the ImageAdapter constructor and used there to create thumbnail views and decode
     * resources.
     */
    private Context mContext;
    private InterstitialAd interstitial;

    /**
     * Entry i here must show the same picture as entry i in mImageIds. The adapter takes its count
     * from this array, but selection indexes the other, so both arrays must keep the same length
     * and order.
     */
    private Integer[] mThumbIds = {
            R.drawable.timg00, R.drawable.timg0, R.drawable.timg3,
            R.drawable.timg5, R.drawable.timg6, R.drawable.timg7,
            R.drawable.timg8,

            R.drawable.tlimg1, R.drawable.tlimg2, R.drawable.tlimg3,
            R.drawable.tlimg4, R.drawable.tlimg5, R.drawable.tlimg6,
            R.drawable.tvimg9, R.drawable.tlimg7, R.drawable.tlimg8,
            R.drawable.timg9, R.drawable.timg10, R.drawable.timg11,
            R.drawable.timg12, R.drawable.timg13, R.drawable.timg14,
            R.drawable.timg15, R.drawable.timg16, R.drawable.timg17,
            R.drawable.timg18, R.drawable.timg19, R.drawable.timg20,
            R.drawable.thimg1, R.drawable.thimg2, R.drawable.thimg3,
            R.drawable.thimg4, R.drawable.thimg5, R.drawable.thimg6,
            R.drawable.thimg7, R.drawable.thimg9, R.drawable.thimg10,
            R.drawable.thimg11, R.drawable.thimg12, R.drawable.thimg13,
            R.drawable.thimg15, R.drawable.thimg17, R.drawable.thimg18,
            R.drawable.thimg19, R.drawable.thimg21, R.drawable.thimg22,
            R.drawable.thimg23,
            R.drawable.tvimg1, R.drawable.tvimg2, R.drawable.tvimg3,
            R.drawable.tvimg4, R.drawable.tvimg5, R.drawable.tvimg6,
            R.drawable.tvimg7, R.drawable.tvimg8, R.drawable.tvimg10,
            R.drawable.tvimg11, R.drawable.tvimg12, R.drawable.tvimg13,
            R.drawable.tvimg14, R.drawable.tvimg15, R.drawable.tvimg16,
            R.drawable.tvimg17, R.drawable.tvimg18, R.drawable.tvimg19,
            R.drawable.tvimg20, R.drawable.tvimg21, R.drawable.tvimg23,
            R.drawable.tvimg24, R.drawable.tvimg25, R.drawable.tvimg26,
            R.drawable.tvimg27, R.drawable.tvimg28, R.drawable.tvimg32,
            R.drawable.tvimg33, R.drawable.tvimg34, R.drawable.tvimg35,
            R.drawable.tvimg36, R.drawable.tvimg37, R.drawable.tvimg39,
            R.drawable.tvimg40, R.drawable.tvimg41
    };

    /**
     * Full-size resources shown in the switcher and passed on through idfoto.
     */
    private Integer[] mImageIds = {
            R.drawable.img00, R.drawable.img0, R.drawable.img3,
            R.drawable.img5, R.drawable.img6, R.drawable.img7,
            R.drawable.img8,

            R.drawable.limg1, R.drawable.limg2, R.drawable.limg3,
            R.drawable.limg4, R.drawable.limg5, R.drawable.limg6,
            R.drawable.vimg9, R.drawable.limg7, R.drawable.limg8,
            R.drawable.img9, R.drawable.img10, R.drawable.img11,
            R.drawable.img12, R.drawable.img13, R.drawable.img14,
            R.drawable.img15, R.drawable.img16, R.drawable.img17,
            R.drawable.img18, R.drawable.img19, R.drawable.img20,
            R.drawable.himg1, R.drawable.himg2, R.drawable.himg3,
            R.drawable.himg4, R.drawable.himg5, R.drawable.himg6,
            R.drawable.himg7, R.drawable.himg9, R.drawable.himg10,
            R.drawable.himg11, R.drawable.himg12, R.drawable.himg13,
            R.drawable.himg15, R.drawable.himg17, R.drawable.himg18,
            R.drawable.himg19, R.drawable.himg21, R.drawable.himg22,
            R.drawable.himg23,
            R.drawable.vimg1, R.drawable.vimg2, R.drawable.vimg3,
            R.drawable.vimg4, R.drawable.vimg5, R.drawable.vimg6,
            R.drawable.vimg7, R.drawable.vimg8, R.drawable.vimg10,
            R.drawable.vimg11, R.drawable.vimg12, R.drawable.vimg13,
            R.drawable.vimg14, R.drawable.vimg15, R.drawable.vimg16,
            R.drawable.vimg17, R.drawable.vimg18, R.drawable.vimg19,
            R.drawable.vimg20, R.drawable.vimg21, R.drawable.vimg23,
            R.drawable.vimg24, R.drawable.vimg25, R.drawable.vimg26,
            R.drawable.vimg27, R.drawable.vimg28, R.drawable.vimg32,
            R.drawable.vimg33, R.drawable.vimg34, R.drawable.vimg35,
            R.drawable.vimg36, R.drawable.vimg37, R.drawable.vimg39,
            R.drawable.vimg40, R.drawable.vimg41
    };

    private ImageSwitcher mSwitcher;
    private Gallery mGallery;
    /**
     * Static so that GameView can read the last selected resource id without holding a reference
     * to this activity. It stays 0 until the first selection.
     */
    static int idfoto;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, because the platform rejects window features requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.tadmobinters));
        AdRequest adRequestinters = new AdRequest.Builder().build();
        interstitial.loadAd(adRequestinters);

        // Shows the interstitial immediately when loading finishes, with no user action needed.
        interstitial.setAdListener(new AdListener() {
            public void onAdLoaded() {
                if (interstitial.isLoaded()) {
                    interstitial.show();
                }
            }
        });

        setContentView(R.layout.slideshow);

        // The banner view comes from the slideshow layout, so it can only be looked up after
        // setContentView.
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Looked up again on every resume because onPause sets both fields to null.
        mSwitcher = findViewById(R.id.switcher);
        // setFactory calls makeView right away to create the two child views that the switcher
        // alternates between.
        mSwitcher.setFactory(this);
        mSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));

        mGallery = findViewById(R.id.gallery);
        // A new adapter is created on each resume. Its thumbnails are decoded lazily in getView.
        mGallery.setAdapter(new ImageAdapter(this));
        mGallery.setOnItemSelectedListener(this);

        // The toast appears on every resume, not only on first creation.
        Toast.makeText(this, R.string.ttoca, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the drawables under the switcher so the decoded full-size images can be
        // collected while the screen is hidden.
        unbindDrawables(findViewById(R.id.switcher));

        // Clearing mSwitcher makes onItemSelected ignore any selection events that arrive while
        // paused.
        mSwitcher = null;
        mGallery = null;

        // Only a hint to the runtime, which is free to ignore it.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbindDrawables(findViewById(R.id.switcher));

        mSwitcher = null;
        mGallery = null;
        Runtime.getRuntime().gc();

    }

    /**
     * Walks the tree depth first. It detaches each background drawable's callback so the drawable
     * no longer refers back to its view, then empties each ViewGroup after its children have been
     * visited.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        // AdapterView is excluded because it throws UnsupportedOperationException from
        // removeAllViews. Its own background is still cleared above, but its children are not
        // visited.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    /**
     * Finishing here removes this screen from the back stack, so pressing back in Camera does not
     * return to it.
     */
    public void felegir(View v) {
        Intent i = new Intent(this, Camera.class);
        startActivity(i);
        this.finish();
    }

    /**
     * position indexes mImageIds, which is only correct while it lines up with mThumbIds.
     */
    public void onItemSelected(AdapterView parent, View v, int position, long id) {

        if (mSwitcher != null) {
            mSwitcher.setImageResource(mImageIds[position]);
            // GameView decodes this id as its overlay when its surface is created.
            idfoto = mImageIds[position];
        }
    }

    public void onNothingSelected(AdapterView parent) {
    }

    /**
     * The white background fills the space FIT_CENTER leaves around an image whose aspect differs
     * from the switcher's. MATCH_PARENT makes each child fill the switcher.
     */
    public View makeView() {
        ImageView i = new ImageView(this);
        i.setBackgroundColor(Color.WHITE);
        i.setScaleType(ImageView.ScaleType.FIT_CENTER);
        i.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return i;
    }

    public class ImageAdapter extends BaseAdapter {

        /**
         * Writes the enclosing activity's mContext field; the adapter has no context field of its
         * own.
         */
        public ImageAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            return mThumbIds.length;
        }

        /**
         * The item is just the boxed position; callers look up resources by index instead.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled ImageView when the gallery supplies one, but decodes the thumbnail
         * resource again on every call because no bitmap is cached.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView iv;
            if (convertView == null) {
                iv = new ImageView(mContext);
                iv.setAdjustViewBounds(true);
                iv.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT));
            } else {
                iv = (ImageView) convertView;
            }
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // On older platforms these flags let the pixel memory be purged and re-decoded on
            // demand. Newer platforms ignore them.
            options.inPurgeable = true;
            options.inInputShareable = true;
            iv.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), mThumbIds[position], options));

            return iv;
        }
    }

}
