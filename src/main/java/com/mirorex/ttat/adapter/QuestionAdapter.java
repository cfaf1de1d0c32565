/*
 * Shows a numbered list of yes/no questions and records each answer back into its QuestionsModel
 * as "1" for yes or "2" for no. Binding reads the stored answer to set the radio buttons, so
 * recycled rows show the right choice. The holder is an inner class, so its click handlers write
 * to the adapter's shared question list and answer counter. They then pass the updated count to
 * the OnSubmitClickListener.
 */
package com.mirorex.ttat.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mirorex.ttat.R;
import com.mirorex.ttat.model.QuestionsModel;

import java.util.List;

public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.QuestionViewHolder> {

    /**
     * Scratch reference that each click handler sets to the tapped question.
     */
    QuestionsModel currentItem;
    Context context;
    List<QuestionsModel> questions;
    OnSubmitClickListener submitClickListener;
    int size;
    /**
     * Number of questions answered at least once; changing an answer leaves it unchanged. For
     * example, Yes on Q1 gives 1, No on Q1 keeps 1, Yes on Q2 gives 2.
     */
    int answers = 0;

    public QuestionAdapter(Context context, List<QuestionsModel> questions, OnSubmitClickListener submitClickListener) {
        this.context = context;
        this.questions = questions;
        this.submitClickListener = submitClickListener;
        this.size = this.questions.size();
    }


    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.l_single_question, parent, false);
        return new QuestionViewHolder(view);

    }

    @Override
    public void onBindViewHolder(QuestionViewHolder holder, int position) {
        // The first row hides its divider so no line sits above the list; INVISIBLE keeps its
        // space, so every row has the same height.
        if (position == 0) {
            holder.divider.setVisibility(View.INVISIBLE);
        } else
            holder.divider.setVisibility(View.VISIBLE);

        holder.tvQuestion.setText("Q." + (position + 1) + ". " + questions.get(position).question);

        // Setting the check here does not fire the buttons' click listeners, so binding never
        // changes the count; any value besides "1" or "2" clears both buttons.
        if (questions.get(position).answer.equalsIgnoreCase("1")) {
            holder.rdYes.setChecked(true);
        } else if (questions.get(position).answer.equalsIgnoreCase("2")) {
            holder.rdNo.setChecked(true);
        } else
            holder.rdGroup.clearCheck();

    }

    @Override
    public int getItemCount() {
        return size;
    }

    public class QuestionViewHolder extends RecyclerView.ViewHolder {

        private static final String TAG = "Questions Screen";
        private TextView tvQuestion;
        private AppCompatRadioButton rdYes, rdNo;
        private RadioGroup rdGroup;
        private View divider;
        ColorStateList colorStateListYes, colorStateListNo;


        public QuestionViewHolder(View itemView) {
            super(itemView);

            tvQuestion = (TextView) itemView.findViewById(R.id.tv_questions);
            rdYes = (AppCompatRadioButton) itemView.findViewById(R.id.radio_yes);
            rdNo = (AppCompatRadioButton) itemView.findViewById(R.id.radio_no);
            rdGroup = (RadioGroup) itemView.findViewById(R.id.radio_group);
            divider = itemView.findViewById(R.id.v_divider);

            rdYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e(TAG, "onClick: yes");
                    // The question is looked up by the row's current layout position at tap time.
                    currentItem = questions.get(getLayoutPosition());

                    // "0" means unanswered; only a first answer raises the count
                    if (currentItem.answer.equalsIgnoreCase("0")) {
                        currentItem.answer = "1";
                        answers = answers + 1;
                    } else {
                        currentItem.answer = "1";
                    }

                    submitClickListener.onButtonClick(answers);

                }
            });

            rdNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e(TAG, "onClick: No");
                    currentItem = questions.get(getLayoutPosition());
                    // Same rule as the yes handler, with "2" recording no.
                    if (currentItem.answer.equalsIgnoreCase("0")) {
                        currentItem.answer = "2";
                        answers = answers + 1;
                    } else {
                        currentItem.answer = "2";
                    }

                    submitClickListener.onButtonClick(answers);
                }
            });

            // The first state set matches when unchecked (negated attribute), the second when
            // checked; the list takes the first match, giving a grey unchecked tint and a green
            // checked tint.
            colorStateListYes = new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_checked},
                            new int[]{android.R.attr.state_checked}
                    },
                    new int[]{
                            Color.rgb(142, 142, 142),
                            Color.rgb(86, 218, 15)
                    }
            );


            // Same grey unchecked tint, with red for the checked no button.
            colorStateListNo = new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_checked},
                            new int[]{android.R.attr.state_checked}
                    },
                    new int[]{
                            Color.rgb(142, 142, 142),
                            Color.rgb(253, 2, 2)
                    }
            );


            // CompoundButtonCompat applies the tint lists to the radio circles on older API levels
            // as well.
            CompoundButtonCompat.setButtonTintList(rdYes, colorStateListYes);
            CompoundButtonCompat.setButtonTintList(rdNo, colorStateListNo);


        }
    }
}
