/*
 * Adds a tappable "More" or "Less" label that collapses or expands the text. makeTextViewResizable
 * saves the full text in the view's tag, then waits for the next layout pass. Once the lines are
 * measured, it cuts the text and appends the label. addClickablePartTextViewResizable makes that
 * label tappable. Each tap restores the full text from the tag and calls makeTextViewResizable
 * again with the opposite label, so the tag must hold the full text before the first cut.
 */
package com.torvenex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class SpannableTextView extends TypefaceTextView {
    private int maxLine;
    /**
     * expandTextName and collapseTextName are the labels the tap handler passes when it switches
     * state; the first call's label comes from the caller instead.
     */
    private String expandTextName = "More";
    private String collapseTextName = "Less";
    private boolean isViewMore = true;
    /**
     * Unlike the other constructors, this one does not call init.
     */
    public SpannableTextView(Context context) {
        super(context);
    }

    public SpannableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SpannableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public SpannableTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void makeTextViewResizable(final int maxLine, final String expandText, final boolean viewMore) {
        // Only the first call stores the text. Later calls come from taps, when getText already
        // holds a cut copy plus a label, so the tag keeps the original.
        if (this.getTag() == null) {
            this.setTag(this.getText());
        }
        ViewTreeObserver vto = this.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressLint("NewApi")
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {

                ViewTreeObserver obs = SpannableTextView.this.getViewTreeObserver();

                // Removing itself makes the listener run once for each makeTextViewResizable call,
                // on the first layout after it is added.
                obs.removeGlobalOnLayoutListener(this);

                String text;
                int lineEndIndex;
                if (maxLine == 0) {
                    lineEndIndex = SpannableTextView.this.getLayout().getLineEnd(0);
                    // Cuts the text so the label replaces the tail of the last visible line. With
                    // lineEndIndex 50 and "More", 47 characters are kept, then " More"; a line
                    // shorter than the label keeps none.
                    text = SpannableTextView.this.getText().subSequence(0, Math.max(0, lineEndIndex - expandText.length() + 1)) + " " + expandText;
                    // The plain text is set first and the clickable copy second.
                    // LinkMovementMethod is what routes touches to the ClickableSpan, so the label
                    // stays inert without it.
                    SpannableTextView.this.setText(text);
                    SpannableTextView.this.setMovementMethod(LinkMovementMethod.getInstance());
                    // The text is kept as written; it is not read as HTML.
                    SpannableTextView.this.setText(addClickablePartTextViewResizable(new SpannedString(text), maxLine, expandText, viewMore), TextView.BufferType.SPANNABLE);
                } else if (maxLine > 0 && SpannableTextView.this.getLineCount() >= maxLine) {
                    // getLineEnd(maxLine - 1) is the end offset of the last kept line; with
                    // maxLine 3 it is the end of the third line, index 2.
                    lineEndIndex = SpannableTextView.this.getLayout().getLineEnd(maxLine - 1);
                    text = SpannableTextView.this.getText().subSequence(0, Math.max(0, lineEndIndex - expandText.length() + 1)) + " " + expandText;
                    SpannableTextView.this.setText(text);
                    SpannableTextView.this.setMovementMethod(LinkMovementMethod.getInstance());
                    SpannableTextView.this.setText(addClickablePartTextViewResizable(new SpannedString(text), maxLine, expandText, viewMore), TextView.BufferType.SPANNABLE);
                } else {
                    // With no layout yet there are no lines to measure, and the text is left as it
                    // is.
                    if (SpannableTextView.this.getLayout() == null) {
                        return;
                    }
                    // This branch takes maxLine -1 from an expand tap, and also text with fewer
                    // lines than maxLine. It keeps the whole text up to the last line end and
                    // appends the label.
                    lineEndIndex = SpannableTextView.this.getLayout().getLineEnd(SpannableTextView.this.getLayout().getLineCount() - 1);
                    text = SpannableTextView.this.getText().subSequence(0, lineEndIndex) + " " + expandText;
                    SpannableTextView.this.setText(text);
                    SpannableTextView.this.setMovementMethod(LinkMovementMethod.getInstance());
                    SpannableTextView.this.setText(addClickablePartTextViewResizable(new SpannedString(text), lineEndIndex, expandText, viewMore), TextView.BufferType.SPANNABLE);
                }
            }
        });
    }

    /**
     * Copies the spans of strSpanned into a builder. If the label text is not found, the copy is
     * returned with no span added.
     */
    private SpannableStringBuilder addClickablePartTextViewResizable(final Spanned strSpanned, final int lineEndIndex, final String spanableText, final boolean viewMore) {
        String str = strSpanned.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);

        // The label is appended last, so its last occurrence is the one made tappable, even when
        // the body itself contains the label text.
        if (str.contains(spanableText)) {

            // The span flags are 0 and the span covers exactly the label's characters.
            ssb.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    if (viewMore) {
                        // Setting the view's own layout params again requests a layout, which lets
                        // the listener that makeTextViewResizable registers fire.
                        SpannableTextView.this.setLayoutParams(SpannableTextView.this.getLayoutParams());
                        SpannableTextView.this.setText(SpannableTextView.this.getTag().toString(), BufferType.SPANNABLE);
                        SpannableTextView.this.invalidate();
                        // -1 reaches the else branch, so the full text is shown with "Less"
                        // appended, and the next tap collapses it.
                        SpannableTextView.this.makeTextViewResizable(-1, SpannableTextView.this.collapseTextName, false);

                    } else {
                        SpannableTextView.this.setLayoutParams(SpannableTextView.this.getLayoutParams());
                        SpannableTextView.this.setText(SpannableTextView.this.getTag().toString(), BufferType.SPANNABLE);
                        SpannableTextView.this.invalidate();
                        // Re-collapses to 3 lines with "More", whatever maxLine the first call
                        // used.
                        SpannableTextView.this.makeTextViewResizable(3, SpannableTextView.this.expandTextName, true);
                    }

                }
            }, str.lastIndexOf(spanableText), str.lastIndexOf(spanableText) + spanableText.length(), 0);

        }
        return ssb;

    }

    /**
     * Left empty; the constructors that take attributes call it, but it reads nothing.
     */
    @Override
    public void init(Context mContext, AttributeSet attributeSet) {

    }
}
