// Stand-in for Google Play services maps (not available here): the map fragment.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class f extends Fragment {

    private final c map = new c();
    private final List<e> pending = new ArrayList<>();

    public static f a() {
        return new f();
    }

    public void a(e callback) {
        if (getView() != null) {
            callback.a(map);
        } else {
            pending.add(callback);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return map.createView(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<e> ready = new ArrayList<>(pending);
        pending.clear();
        for (e callback : ready) {
            callback.a(map);
        }
    }
}
