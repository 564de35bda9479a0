/*
 * Renders text labels off screen into Bitmaps for the battle panel and caches them so each is
 * built once. Both paths style a TextView, measure it with UNSPECIFIED specs so it takes its
 * natural size, and lay it out at that size. They then enable the drawing cache and take that
 * cache as the Bitmap, tagged with low density. Commander labels live in a static map shared by
 * every instance and keyed by commander number. Fortification labels are kept per instance: all
 * three ownership states are built together on the first request, and the Bitmap for the current
 * state is returned.
 */
package talvavio.com.fantasybattles.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;

import talvavio.com.fantasybattles.R;

/**
 * This class convert TextView with commander information to be displayed into Bitmap
 * bitmap should be used on general panel under given army.
 *
 * All the captains with the same number share one cached bitmap, and so does the general.
 * Fortification name labels are cached the same way, one bitmap per fortification state.
 */
public class ViewLoadManager {
    /**
     * each commander label View is built only once, its Bitmap is cached in this map
     */
    private static HashMap<Byte, Bitmap> textViewMap = new HashMap<>();
    /**
     * Per fortification, one Bitmap each for USER, ENEMY and NEUTRAL.
     */
    private HashMap<Fortification, HashMap<Fortification.FortState, Bitmap>> fortNameViewMap = new HashMap<>();

    /**
     * Positive numbers give "Captain N", so 2 gives "Captain 2"; zero and any negative value read
     * "General".
     */
    public static Bitmap getCommanderTextViewAsBitmap(byte armyCommander, Context context){
        Bitmap bitmap = textViewMap.get(armyCommander);

        if(bitmap == null){
            TextView textView = new TextView(context);
            textView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            textView.setText(armyCommander > 0 ? "Captain " + armyCommander : "General");
            textView.setLayoutParams(new ViewGroup.LayoutParams(2, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Text size is 12 raw pixels, while the padding here is converted from 8 and 3 dp,
            // unlike the fortification labels, which use raw pixel padding.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            int padding = (int) convertDpToPixel(8, context);
            int padding2 = (int) convertDpToPixel(3, context);
            // The getDrawable overload that takes a theme exists only from Lollipop on, so older
            // versions use the one-argument form.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                textView.setBackground(context.getResources().getDrawable(R.drawable.commander_label));
            }else{
                textView.setBackground(context.getResources().getDrawable(R.drawable.commander_label, null));
            }
            textView.setPadding(padding, padding2, padding, padding2);

            textView.measure(
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED));
            textView.layout(0 ,0, textView.getMeasuredWidth(), textView.getMeasuredHeight());

            //build the bitmap drawing cache
            textView.setDrawingCacheEnabled(true);
            // The drawing cache Bitmap is the cached object itself, so setting its density after
            // the put still applies to the stored entry.
            bitmap = textView.getDrawingCache();
            textViewMap.put(armyCommander, bitmap);
            bitmap.setDensity(DisplayMetrics.DENSITY_LOW);

        }

        return bitmap;
    }

    /**
     * Scales by densityDpi over the 160 dpi baseline, so 8 dp on a 480 dpi screen gives 24 px.
     */
    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Get the bitmap to use on the game panel
     * @param fortification
     * @param context
     * @return
     */
    public Bitmap getFortNameLabel(Fortification fortification, Context context){
        // Keyed by the Fortification object. All three state labels are made at once, so a change
        // of owner needs only a lookup.
        if(!fortNameViewMap.containsKey(fortification)){
            HashMap<Fortification.FortState, Bitmap> bitmapMap = new HashMap<>();
            TextView userLabelView = buildTextView(context, fortification.name + "\nPlayer Controlled", Fortification.FortState.USER);

            Bitmap userBitmap = userLabelView.getDrawingCache();
            userBitmap.setDensity(DisplayMetrics.DENSITY_LOW);
            bitmapMap.put(Fortification.FortState.USER, userBitmap);

            TextView enemyLabelView = buildTextView(context, fortification.name + "\nEnemy Controlled", Fortification.FortState.ENEMY);

            Bitmap enemyBitmap = enemyLabelView.getDrawingCache();
            enemyBitmap.setDensity(DisplayMetrics.DENSITY_LOW);
            bitmapMap.put(Fortification.FortState.ENEMY, enemyBitmap);

            TextView neutralLabelView = buildTextView(context, fortification.name + "\nNeutral", Fortification.FortState.NEUTRAL);

            Bitmap neutralBitmap = neutralLabelView.getDrawingCache();
            neutralBitmap.setDensity(DisplayMetrics.DENSITY_LOW);
            bitmapMap.put(Fortification.FortState.NEUTRAL, neutralBitmap);

            fortNameViewMap.put(fortification, bitmapMap);
        }
        // Returns the label for the state the fortification holds now.
        return fortNameViewMap.get(fortification).get(fortification.state);
    }

    /**
     * build text view label
     * @param context
     * @param fortificationNameWithOwner
     * @return
     */
    public TextView buildTextView(Context context, String fortificationNameWithOwner, Fortification.FortState fortState){
        // Player labels use the primary color; enemy and neutral labels use white.
        TextView textView = new TextView(context);
        switch (fortState){
            case USER:
                textView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                break;
            case ENEMY:
                textView.setTextColor(ContextCompat.getColor(context, R.color.white));
                break;
            case NEUTRAL:
                textView.setTextColor(ContextCompat.getColor(context, R.color.white));
                break;
        }
        textView.setText(fortificationNameWithOwner);
        textView.setLayoutParams(new ViewGroup.LayoutParams(2, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12);
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        GradientDrawable gradientDrawable;
        int sdk = Build.VERSION.SDK_INT;

        // The resource must be a GradientDrawable for this cast to hold.
        if(sdk < Build.VERSION_CODES.LOLLIPOP){
            gradientDrawable = (GradientDrawable) context.getResources().getDrawable(R.drawable.commander_label);
        }else{
            gradientDrawable = (GradientDrawable) context.getResources().getDrawable(R.drawable.commander_label, null);


        }

        // mutate gives this drawable its own state before recoloring, so the new color does not
        // spread to other drawables loaded from commander_label, such as the commander labels.
        // Neutral keeps the resource's own color.
        switch (fortState){
            case USER:
                gradientDrawable.mutate();
                gradientDrawable.setColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
                break;
            case ENEMY:
                gradientDrawable.mutate();
                gradientDrawable.setColor(ContextCompat.getColor(context, R.color.redTrans));
                break;
            case NEUTRAL:
                break;
        }

        textView.setBackground(gradientDrawable);
        textView.setPadding(8, 3, 8, 3);

        textView.measure(
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));
        textView.layout(0 ,0, textView.getMeasuredWidth(), textView.getMeasuredHeight());

        // The drawing cache is enabled but not read here; the caller takes it with
        // getDrawingCache.
        textView.setDrawingCacheEnabled(true);

        return textView;

    }
}
