// Stand-in for a material dialog library, over the support AlertDialog: a choice dialog whose pick goes to a listener.
package com.d.a;

import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

public class b extends a<b> {

    public interface b_2<T> {
        void a(int which, T item);
    }

    public b(Context context) {
        super(context);
    }

    public <T> b a(final List<T> items, final b_2<T> listener) {
        CharSequence[] labels = new CharSequence[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(items.get(i));
        }
        builder.setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.a(which, items.get(which));
                }
            }
        });
        return this;
    }
}
