// Stand-in for a material dialog library, over the support AlertDialog: a text-input dialog that confirms only accepted text.
package com.d.a;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

public class d extends a<d> {

    public interface b {
        void a(String text);
    }

    public interface c {
        boolean a(String text);
    }

    private final EditText input;
    private String error;
    private c filter;
    private b listener;

    public d(Context context, int themeRes) {
        super(context);
        input = new EditText(new ContextThemeWrapper(context, themeRes));
        input.setSingleLine(true);
        FrameLayout frame = new FrameLayout(context);
        int padding = Math.round(20 * context.getResources().getDisplayMetrics().density);
        frame.setPadding(padding, 0, padding, 0);
        frame.addView(input);
        builder.setView(frame);
        builder.setNegativeButton(android.R.string.cancel, null);
    }

    public d a(String error, c filter) {
        this.error = error;
        this.filter = filter;
        return this;
    }

    public d a(String text, b listener) {
        builder.setPositiveButton(text, null);
        this.listener = listener;
        return this;
    }

    @Override
    protected void onShown(final AlertDialog dialog) {
        View button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (button == null) {
            return;
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = input.getText().toString();
                if (filter != null && !filter.a(text)) {
                    input.setError(error);
                    return;
                }
                if (listener != null) {
                    listener.a(text);
                }
                dialog.dismiss();
            }
        });
    }
}
