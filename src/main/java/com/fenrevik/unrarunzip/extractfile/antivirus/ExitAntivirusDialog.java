/*
 * Exit confirmation dialog that also promotes an antivirus app, built from resources looked up by
 * name. Cancel only dismisses. Yes and the action button both dismiss and then call the optional
 * ExitListener; the action button opens the configured page first. A native ad is requested at
 * construction only when the antivirus package is installed, and its container stays hidden until
 * that ad loads.
 */
package com.fenrevik.unrarunzip.extractfile.antivirus;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenrevik.unrarunzip.extractfile.ads.ExitNativeAdView;
import com.google.android.gms.ads.AdListener;

public class ExitAntivirusDialog extends Dialog {
    private ExitListener listener;
    /**
     * Set to true once loadAd runs; show checks it.
     */
    private boolean adRequested = false;
    private Context context;
    private RelativeLayout adContainer;

    public ExitAntivirusDialog(Context context) {
        super(context, AntivirusUtils.getStyleId(context, "DialogThemeDefault"));
        this.context = context;
        setContentView(AntivirusUtils.getLayoutId(context, "dialog_ad_exit_antivirus"));

        setupButtons(context);

        // Looked up before loadAd runs, because loadAd hides and fills this container.
        adContainer = findViewById(AntivirusUtils.getViewId(context, "dialog_ad_antivirus_line"));
        if(!AntivirusUtils.isAntivirusMissing(context)) {
            loadAd(context);
        }
    }

    private void setupButtons(Context context){
        findViewById(AntivirusUtils.getViewId( context, "dialog_ad_antivirus_exit_cancel")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                }
        );

        findViewById(AntivirusUtils.getViewId(context, "dialog_ad_antivirus_exit_yes")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                        // The listener is optional; without one, yes just closes the dialog.
                        if(listener != null){
                            listener.onExit();
                        }
                    }
                }
        );

        findViewById(AntivirusUtils.getViewId(context, "dialog_ad_antivirus_action_btn")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AntivirusUtils.openAntivirusPage(ExitAntivirusDialog.this.context);
                        dismiss();
                        if(listener != null){
                            listener.onExit();
                        }
                    }
                }
        );
    }

    private void loadAd(final Context context){
        adRequested = true;
        // Hidden up front so no empty slot shows while the request is pending; a failed load keeps
        // it hidden.
        adContainer.setVisibility(View.GONE);
        final ExitNativeAdView adView = new ExitNativeAdView(context);
        adView.loadAd(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                adContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                // A loaded ad replaces any previous content, and only then is the container made
                // visible.
                adContainer.removeAllViews();
                adContainer.addView(adView);
                adContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    public void setExitListener(ExitListener listener){
        this.listener = listener;
    }

    public interface ExitListener{
        void onExit();
    }

    @Override
    public void show() {
        super.show();
        if(!AntivirusUtils.isAntivirusMissing(context) && !adRequested){
            adContainer.setVisibility(View.GONE);
        }
    }
}
