/*
 * Gives a PreferenceActivity AppCompat support by routing action bar, menu, content-view and
 * lifecycle calls to one AppCompatDelegate. The delegate is created on first use and kept for the
 * activity's lifetime. Subclasses call setContentView and setSupportActionBar as they would on an
 * AppCompatActivity.
 */
package com.miderel.fakegpslite.ui.main;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class ToolbarPreferenceActivity extends PreferenceActivity {

    /**
     * Created on the first getDelegate call; the null callback means no AppCompatCallback receives
     * action-mode events.
     */
    private AppCompatDelegate appCompatDelegate;

    /**
     * Lazy creation makes every override share one instance, including the first calls made in
     * onCreate.
     */
    private AppCompatDelegate getDelegate() {
        if (appCompatDelegate == null) {
            appCompatDelegate = AppCompatDelegate.create(this, null);
        }
        return appCompatDelegate;
    }

    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    public void setSupportActionBar(Toolbar toolbar) {
        getDelegate().setSupportActionBar(toolbar);
    }

    @Override public MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
    }

    /**
     * Content views go through the delegate so it can place them inside its own decor, which hosts
     * the toolbar action bar.
     */
    @Override public void setContentView(int layoutResID) {
        getDelegate().setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().addContentView(view, params);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Keeps the delegate's title the same as the activity's title.
        getDelegate().setTitle(title);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    /**
     * installViewFactory and the delegate's onCreate must run before super.onCreate, so that the
     * AppCompat view factory is in place before any layout is inflated.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    /**
     * The delegate owns the action bar's menu, so menu invalidation is routed to it.
     */
    @Override public void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }

}
