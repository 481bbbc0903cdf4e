/*
 * Shows a game result as an integer percentage of a maximum score, together with up to three star
 * images chosen by percentage band. Both constructors store the listener and the scores, then
 * initViews inflates the layout, fills in the number and the stars, and wires the buttons. The
 * retry and cancel buttons only forward to the listener; the dialog never dismisses itself.
 */
package com.lordavia.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.lordavia.realdrumsolo.cn.R;

public class ScoreDialog extends Dialog {
    private Button retryButton;
    private Button cancelButton;
    private ImageView starOne;
    private ImageView starTwo;
    private ImageView starThree;
    private TextView scoreText;
    private int maxScore;
    private int score;
    private Context context;
    private ScoreDialogListener listener;

    public ScoreDialog(@NonNull Context context, ScoreDialogListener listener, int maxScore, int score) {
        this(context, R.style.default_dialog, listener, maxScore, score);
    }

    /**
     * Scores are stored before initViews, because the percentage is computed there.
     */
    public ScoreDialog(@NonNull Context context, int themeResId, ScoreDialogListener listener, int maxScore, int score) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
        this.maxScore = maxScore;
        this.score = score;
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.studio_dialog_layout);
        retryButton = findViewById(R.id.regame_btn);
        cancelButton = findViewById(R.id.cancel_btn);
        starOne = findViewById(R.id.star_one);
        starTwo = findViewById(R.id.star_two);
        starThree = findViewById(R.id.star_three);
        scoreText = findViewById(R.id.number);
        // Integer division truncates the result, so a maxScore of 0 throws ArithmeticException.
        // Example: a score of 37 out of 50 gives 3700 / 50 = 74.
        int scorePercent = score * 100 / maxScore;
        scoreText.setText("" + scorePercent);
        // The bands are 1–19, 20–39, 40–59, 60–79, 80–94 and 95–100, with each band adding star
        // drawables. At 74, the first two stars get star1 and the third is left as the layout sets
        // it. A value of 0, a negative value or one above 100 matches no band, so every star keeps
        // its layout background.
        if (scorePercent > 0 && scorePercent < 20) {
            starOne.setBackground(ContextCompat.getDrawable(context, R.drawable.star2));
        } else if (scorePercent >= 20 && scorePercent < 40) {
            starOne.setBackground(ContextCompat.getDrawable(context, R.drawable.star1));
        } else if (scorePercent >= 40 && scorePercent < 60) {
            starOne.setBackground(ContextCompat.getDrawable(context, R.drawable.star1));
            starTwo.setBackground(ContextCompat.getDrawable(context, R.drawable.star2));
        } else if (scorePercent >= 60 && scorePercent < 80) {
            starOne.setBackground(ContextCompat.getDrawable(context, R.drawable.star1));
            starTwo.setBackground(ContextCompat.getDrawable(context, R.drawable.star1));
        } else if (scorePercent >= 80 && scorePercent < 95) {
            starOne.setBackground(ContextCompat.getDrawable(context, R.drawable.star1));
            starTwo.setBackground(ContextCompat.getDrawable(context, R.drawable.star1));
            starThree.setBackground(ContextCompat.getDrawable(context, R.drawable.star2));
        } else if (scorePercent >= 95 && scorePercent <= 100) {
            starOne.setBackground(ContextCompat.getDrawable(context, R.drawable.star1));
            starTwo.setBackground(ContextCompat.getDrawable(context, R.drawable.star1));
            starThree.setBackground(ContextCompat.getDrawable(context, R.drawable.star1));
        }

        // The listener must be non-null, since both clicks call it directly.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRetry();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
            }
        });
    }

    /**
     * Implemented by the caller, which decides whether to dismiss the dialog.
     */
    public interface ScoreDialogListener {
        void onRetry();

        void onCancel();
    }
}
