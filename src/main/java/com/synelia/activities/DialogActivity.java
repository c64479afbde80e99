/*
 * A full-screen activity that acts as a modal dialog. Callers use the nested Builder, which packs
 * a title, a message and optional button labels into intent extras and starts the activity for a
 * result. onCreate reads those extras and wires up a button only when its label was supplied. A
 * tap sets RESULT_POSITIVE or RESULT_NEGATIVE and finishes. When both buttons are GONE, a touch
 * that reaches the activity closes it as positive.
 */
package com.synelia.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synelia.R;

import roboguice.activity.RoboActivity;

public class DialogActivity extends RoboActivity {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_POSITIVE = "positive";
    public static final String EXTRA_NEGATIVE = "negative";
    public static final String EXTRA_ID = "dialog_id";
    public static final int RESULT_POSITIVE = 1;
    public static final int RESULT_NEGATIVE = 0;
    private TextView title, message;
    private LinearLayout buttonsRow;
    private Button negative;
    private Button positive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
        title = (TextView) findViewById(R.id.primary_message);
        message = (TextView) findViewById(R.id.secondary_message);
        buttonsRow = (LinearLayout) findViewById(R.id.buttons_row);
        negative = (Button) findViewById(R.id.negative);
        positive = (Button) findViewById(R.id.positive);
        Intent intent = getIntent();
        String positiveText = intent.getStringExtra(EXTRA_POSITIVE);
        String negativeText = intent.getStringExtra(EXTRA_NEGATIVE);
        title.setText(intent.getStringExtra(EXTRA_TITLE));
        message.setText(intent.getStringExtra(EXTRA_MESSAGE));

        // A null label leaves the button with its layout-defined visibility and no listener, so
        // either button can be left out.
        if (positiveText != null) {
            positive.setText(positiveText);
            positive.setVisibility(View.VISIBLE);
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPositiveClicked();
                }
            });
        }

        if (negativeText != null) {
            negative.setText(negativeText);
            negative.setVisibility(View.VISIBLE);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNegativeClicked();
                }
            });
        }
    }


    private void onPositiveClicked() {
        setResultAndFinish(RESULT_POSITIVE);
    }

    private void onNegativeClicked() {
        setResultAndFinish(RESULT_NEGATIVE);
    }

    /**
     * The result reaches onActivityResult of the activity passed to Builder, along with the
     * request code given to show.
     */
    private void setResultAndFinish(int result) {
        setResult(result);
        finish();
    }

    /**
     * Only when both buttons are GONE does a touch close the dialog, returning RESULT_POSITIVE so
     * that a message-only dialog can still be dismissed. Otherwise the event gets the default
     * handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result;
        if (positive.getVisibility() == View.GONE && negative.getVisibility() == View.GONE) {
            setResultAndFinish(RESULT_POSITIVE);
            result = true;
        } else {
            result = super.onTouchEvent(event);
        }
        return result;
    }

    /**
     * Fluent builder: each setter stores one value and returns this, and nothing is launched until
     * show. Unset values stay null, which for a button label means that button is not wired up.
     */
    public static class Builder {
        private String mTitle;
        private String mMessage;
        private String mPositive;
        private String mNegative;
        private Activity mActivity;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setPositiveButton(String button) {
            mPositive = button;
            return this;
        }

        public Builder setNegativeButton(String button) {
            mNegative = button;
            return this;
        }

        /**
         * requestCode lets the caller tell this dialog's result apart from other activities it
         * started.
         */
        public void show(int requestCode) {
            Intent intent = new Intent(mActivity, DialogActivity.class);
            intent.putExtra(DialogActivity.EXTRA_TITLE, mTitle);
            intent.putExtra(DialogActivity.EXTRA_MESSAGE, mMessage);
            intent.putExtra(DialogActivity.EXTRA_POSITIVE, mPositive);
            intent.putExtra(DialogActivity.EXTRA_NEGATIVE, mNegative);

            mActivity.startActivityForResult(intent, requestCode);
        }
    }
}
