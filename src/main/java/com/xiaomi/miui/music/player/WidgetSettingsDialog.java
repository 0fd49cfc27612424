/*
 * Lets the user choose a light or dark look and a transparency for the 4x1 home screen widget,
 * with a preview drawn over the device wallpaper. Each choice is written straight to the PP
 * preferences under THMR_WT or I_WIDTRS. refreshWidget rebuilds the preview from those stored
 * values, so saving must come before previewing. The running MusicService redraws the real widget
 * when a radio is tapped, when a drag ends or when the dialog closes.
 */
package com.xiaomi.miui.music.player;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import in.krosbits.resources.Drawables;

/**
 * A Dialog which shows the different
 * themes available for
 * the widget.
 */
public class WidgetSettingsDialog extends com.afollestad.materialdialogs.MaterialDialog.Builder implements View.OnClickListener {

    RadioButton lightRadio, darkRadio;
    SharedPreferences prefs;
    SeekBar transparencySeekBar;
    TextView transparencyText;
    FrameLayout widgetContainer;
    ImageView wallpaperView;
    LayoutInflater inflater;

    public WidgetSettingsDialog(Context ctx) {

        super(ctx);
        prefs = ctx.getSharedPreferences("PP", Context.MODE_PRIVATE);
        title(R.string.homescrenn_widget_settings);
        inflater = LayoutInflater.from(ctx);

        View contentView = inflater.inflate(R.layout.dialog_widget_pref, null);

        customView(contentView, true);
        widgetContainer = (FrameLayout) contentView.findViewById(R.id.fl_widgetContainer);
        wallpaperView = (ImageView) contentView.findViewById(R.id.iv_wallpaper);

        lightRadio = (RadioButton) contentView.findViewById(R.id.rb_widgetLight);
        darkRadio = (RadioButton) contentView.findViewById(R.id.rb_widgetDark);
        transparencyText = (TextView) contentView.findViewById(R.id.tv_widgetTransparencyPercentage);
        transparencySeekBar = (SeekBar) contentView.findViewById(R.id.sb_widgetTransparency);

        setupListeners();

        // Get the wallpaper.

        WallpaperManager wallpaperManager = WallpaperManager.getInstance(ctx);
        // A wallpaper too large for memory falls back to a bundled image after a garbage
        // collection request.
        try {
            Drawable wallpaperDrawable = wallpaperManager.getDrawable();
            wallpaperView.setImageDrawable(wallpaperDrawable);
        } catch (OutOfMemoryError e) {
            System.gc();
            wallpaperView.setImageResource(Drawables.wallpaperFallback);
        }
        // I_WIDTRS holds background opacity in percent, default 100, while the bar shows
        // transparency in steps of 5: opacity 80 gives progress (100 - 80) / 5 = 4.
        transparencySeekBar.setProgress((100 - prefs.getInt("I_WIDTRS", 100)) / 5);
        lightRadio.setChecked(prefs.getBoolean("THMR_WT", true));
        // Both radios come from one stored flag, so exactly one starts checked.
        darkRadio.setChecked(!lightRadio.isChecked());
        refreshWidget();
        dismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    MusicService.instance.refreshWidget();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                System.gc();
            }
        });
    }

    /**
     * The light and dark layouts differ, so a fresh preview is inflated each time; with I_WIDTRS
     * 80 the label reads 20% and the alpha becomes (int)(0.8 * 255) = 204.
     */
    private void refreshWidget() {

        boolean light = prefs.getBoolean("THMR_WT", true);
        widgetContainer.removeAllViews();
        widgetContainer.addView(inflater.inflate(light ? R.layout.widget_4x1 : R.layout.widget_4x1_dark, widgetContainer, false));
        ImageView backgroundHack = (ImageView) widgetContainer.findViewById(R.id.v_backgroundHack);
        int transparencyPercentage = prefs.getInt("I_WIDTRS", 100);
        transparencyText.setText((100 - transparencyPercentage) + "%");
        backgroundHack.setAlpha((int) (transparencyPercentage / 100d * 255));

    }

    private void setupListeners() {

        transparencySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Turns the bar position back into opacity: with a maximum of 20, progress 4
                    // gives (20 - 4) * (100 / 20) = 80.
                    int percentage = (seekBar.getMax() - progress) * (100 / seekBar.getMax());
                    prefs.edit().putInt("I_WIDTRS", percentage).apply();
                    refreshWidget();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // The real widget is redrawn once per drag rather than per step; a missing service or
            // any error from it is printed and ignored.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    MusicService.instance.refreshWidget();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        darkRadio.setOnClickListener(this);
        lightRadio.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Shared by both radios; it reads lightRadio after the click, so the stored flag follows
        // the latest choice.
        prefs.edit().putBoolean("THMR_WT", lightRadio.isChecked()).apply();
        refreshWidget();
        try {
            MusicService.instance.refreshWidget();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
