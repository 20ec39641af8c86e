// Stand-in for a material dialog library, over the support AlertDialog: an info dialog with one button.
package com.d.a;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

public class c extends a<c> {

    private int buttonColorRes;
    private View.OnClickListener buttonListener;

    public c(Context context) {
        super(context);
    }

    public c j(int colorRes) {
        buttonColorRes = colorRes;
        return this;
    }

    public c a(String text, View.OnClickListener listener) {
        builder.setPositiveButton(text, null);
        buttonListener = listener;
        return this;
    }

    @Override
    protected void onShown(final AlertDialog dialog) {
        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (button == null) {
            return;
        }
        if (buttonColorRes != 0) {
            button.setTextColor(ContextCompat.getColor(context, buttonColorRes));
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (buttonListener != null) {
                    buttonListener.onClick(view);
                }
                dialog.dismiss();
            }
        });
    }
}
