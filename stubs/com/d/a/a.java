// Stand-in for a material dialog library, over the support AlertDialog: shared chain setters (top colour, icon, title, message) and show.
package com.d.a;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class a<T extends a<T>> {

    protected final Context context;
    protected final AlertDialog.Builder builder;
    private int topColorRes;

    protected a(Context context) {
        this.context = context;
        this.builder = new AlertDialog.Builder(context);
    }

    public T e(int colorRes) {
        topColorRes = colorRes;
        return self();
    }

    public T c(int iconRes) {
        builder.setIcon(iconRes);
        return self();
    }

    public T b(int titleRes) {
        builder.setTitle(titleRes);
        return self();
    }

    public T b(String title) {
        builder.setTitle(title);
        return self();
    }

    public T a(int messageRes) {
        builder.setMessage(messageRes);
        return self();
    }

    public T a(String message) {
        builder.setMessage(message);
        return self();
    }

    public AlertDialog b() {
        AlertDialog dialog = builder.create();
        dialog.show();
        if (topColorRes != 0) {
            tintHeader(dialog, ContextCompat.getColor(context, topColorRes));
        }
        onShown(dialog);
        return dialog;
    }

    protected void onShown(AlertDialog dialog) {
    }

    private void tintHeader(AlertDialog dialog, int color) {
        View icon = dialog.findViewById(android.R.id.icon);
        if (icon == null || !(icon.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup header = (ViewGroup) icon.getParent();
        header.setBackgroundColor(color);
        for (int i = 0; i < header.getChildCount(); i++) {
            if (header.getChildAt(i) instanceof TextView) {
                ((TextView) header.getChildAt(i)).setTextColor(Color.WHITE);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }
}
