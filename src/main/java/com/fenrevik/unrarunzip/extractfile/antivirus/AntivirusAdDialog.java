/*
 * Dialog that promotes an antivirus app. It has a close button and an action button that opens the
 * configured page and then dismisses. Its style, layout and view ids are looked up by name at run
 * time through AntivirusUtils, so resources with those names must exist.
 */
package com.fenrevik.unrarunzip.extractfile.antivirus;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

public class AntivirusAdDialog extends Dialog {

    private Context context;

    public AntivirusAdDialog(final Context context) {
        super(context, AntivirusUtils.getStyleId(context, "DialogThemeDefault"));
        this.context = context;
        setContentView(AntivirusUtils.getLayoutId(context, "dialog_ad_antivirus"));
        findViewById(AntivirusUtils.getViewId(context, "dialog_ad_virus_close_btn")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                }
        );

        findViewById(AntivirusUtils.getViewId(context, "dialog_ad_antivirus_action_btn")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The page, taken from the remotely configured URL, is opened before the
                        // dialog is dismissed.
                        AntivirusUtils.openAntivirusPage(AntivirusAdDialog.this.context);
                        dismiss();
                    }
                }
        );
    }

    public static void showDialog(Context context) {
        new AntivirusAdDialog(context).show();
    }


}
