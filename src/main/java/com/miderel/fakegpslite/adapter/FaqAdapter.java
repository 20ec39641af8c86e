/*
 * Binds two parallel string arrays to a RecyclerView, one row per index, showing questions[i]
 * above answers[i] in a row_faq layout. The row count comes from questions alone, so answers must
 * be at least as long or binding throws.
 */
package com.miderel.fakegpslite.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miderel.fakegpslite.R;

/**
 * One row a question/answer pair: the question over its answer.
 */
public class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.ViewHolder> {
    private final String[] questions;
    private final String[] answers;

    public FaqAdapter(String[] questions, String[] answers) {
        this.questions = questions;
        this.answers = answers;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_faq, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.question.setText(questions[position]);
        holder.answer.setText(answers[position]);
    }

    @Override
    public int getItemCount() {
        return questions.length;
    }

    /**
     * Looks up the two TextViews once per inflated row, so rebinding only sets text.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView question;
        final TextView answer;

        ViewHolder(View row) {
            super(row);
            question = (TextView) row.findViewById(R.id.faqQuestion);
            answer = (TextView) row.findViewById(R.id.faqAnswer);
        }
    }
}
