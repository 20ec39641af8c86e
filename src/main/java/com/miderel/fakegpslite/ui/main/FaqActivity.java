/*
 * Shows a read-only FAQ list. onCreate installs the toolbar as the action bar with an up arrow,
 * then passes two string-array resources, questions and answers, to a FaqAdapter inside a vertical
 * RecyclerView. Tapping the up arrow finishes the activity.
 */
package com.miderel.fakegpslite.ui.main;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.miderel.fakegpslite.R;
import com.miderel.fakegpslite.adapter.FaqAdapter;

public class FaqActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);

        Toolbar toolbar = (Toolbar) findViewById(R.id.faqToolbar);
        setSupportActionBar(toolbar);
        // Not null-checked here, because setSupportActionBar has just installed a toolbar as the
        // action bar.
        getSupportActionBar().setTitle(getString(R.string.drawer_faq));
        enableUpNavigation();

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.faqRecycler);
        // The list is filled once from resources and never changes afterwards, so RecyclerView can
        // skip re-measuring itself when its content changes.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        String[] questions = getResources().getStringArray(R.array.faq_questions);
        String[] answers = getResources().getStringArray(R.array.faq_answers);

        // Both resource arrays go to the adapter together, exactly as read.
        FaqAdapter faqAdapter = new FaqAdapter(questions, answers);
        recyclerView.setAdapter(faqAdapter);

    }

    private void enableUpNavigation() {
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar)
            actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle back button in Action Bar.
        if (item.getItemId() == android.R.id.home)
            finish();

        // The event still reaches super after finish(), so default handling runs for every item.
        return super.onOptionsItemSelected(item);
    }
}
