package com.torvenex;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.driver.R;

/**
 * Shows the caller's text collapsed to trimLines lines or trimLength characters, followed by a
 * tappable label that toggles between collapsed and expanded. The field text always holds the full
 * text the caller set; what is displayed is rebuilt from it on every setText.
 */
public class ReadMoreTextView extends TypefaceTextView {
    private static final int TRIM_MODE_LINES = 0; // trim number of lines
    private static final int TRIM_MODE_LENGTH = 1; // trim number of characters
    private static final boolean DEFAULT_SHOW_TRIM_EXPANDED_TEXT = true;
    private static final int DEFAULT_TRIM_LENGTH = 240;
    private static final int DEFAULT_TRIM_LINES = 2;
    private static final int INVALID_END_INDEX = -1;
    private final String ELLIPSIZE = "... ";
    private int trimLines;
    private int trimLength;
    private int colorClickableText;
    private CharSequence trimExpandedText;
    private CharSequence trimCollapsedText;
    private boolean showTrimExpandedText;
    private int trimMode;
    private CharSequence text; // text - one set by user
    private TextView.BufferType bufferType; // buffertype - one set by user
    /**
     * True means collapsed. Each tap on the label flips it.
     */
    public boolean readMore = true;
    private int lineEndIndex; // end offset of the last line kept when collapsed
    private ReadMoreClickableSpan viewMoreSpan;
    ReadMoreTextViewListener readMoreTextViewListener;

    public ReadMoreTextView (final Context context) {
        this (context, null);
    }

    public ReadMoreTextView (final Context context, final AttributeSet attrs) {
        super (context, attrs);
        declaredAttributes (context, attrs);
    }

    private void declaredAttributes (final Context context, final AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes (attrs, R.styleable.ReadMoreTextView);
        trimLength = a.getInt (R.styleable.ReadMoreTextView_trimLength, DEFAULT_TRIM_LENGTH);
        int trimCollapsedTextId = a.getResourceId(R.styleable.ReadMoreTextView_trimCollapsedText, R.string.read_more);
        int trimExpandedTextId = a.getResourceId(R.styleable.ReadMoreTextView_trimExpandedText, R.string.read_less);
        trimCollapsedText = getResources().getString(trimCollapsedTextId);
        trimExpandedText = getResources().getString(trimExpandedTextId);
        trimLines = a.getInt (R.styleable.ReadMoreTextView_trimLines, DEFAULT_TRIM_LINES);
        colorClickableText = a.getColor (
                R.styleable.ReadMoreTextView_colorClickableText,
                ContextCompat.getColor(context,R.color.colorAccent));
        showTrimExpandedText = a.getBoolean (R.styleable.ReadMoreTextView_showTrimExpandedText,
                DEFAULT_SHOW_TRIM_EXPANDED_TEXT);
        trimMode = a.getInt (R.styleable.ReadMoreTextView_trimMode, TRIM_MODE_LINES);
        a.recycle ();
        viewMoreSpan = new ReadMoreClickableSpan ();
        // The layout listener is registered before the first render. Once a layout exists it can
        // measure lineEndIndex and render again. In length mode no listener is added.
        onGlobalLayoutLineEndIndex ();
        setText ();
    }

    public void setReadMoreTextViewListener (final ReadMoreTextViewListener readMoreTextViewListener) {
        this.readMoreTextViewListener=readMoreTextViewListener;
    }

    private void setText () {
        super.setText (getDisplayableText (), bufferType);
        // ClickableSpan only receives taps through LinkMovementMethod. The transparent highlight
        // stops a coloured box from flashing over the label when it is pressed.
        setMovementMethod (LinkMovementMethod.getInstance ());
        setHighlightColor (Color.TRANSPARENT);
    }

    private CharSequence getDisplayableText () {
        return getTrimmedText (text);
    }

    @Override
    public void setText (final CharSequence text, final TextView.BufferType type) {
        // Keeps the full text and buffer type, then displays the trimmed form. Callers therefore
        // never see the trimmed copy stored back in text. Once laid out, new text is shown whole
        // until the next layout has measured its lines again.
        this.text = text;
        this.bufferType = type;
        if (getLayout () != null) {
            lineEndIndex = 0;
            onGlobalLayoutLineEndIndex ();
        }
        setText ();
    }

    /* ========================================================================================== */
    private CharSequence getTrimmedText (final CharSequence text) {
        if (trimMode == TRIM_MODE_LENGTH) {
            if (text != null && text.length () > trimLength) {
                if (readMore) {
                    return updateCollapsedText ();
                } else {
                    return updateExpandedText ();
                }
            }
        }

        // trimMode == TRIM_MODE_LINES
        if (trimMode == TRIM_MODE_LINES) {
            // lineEndIndex stays 0 until a layout pass has measured the text and is -1 when the
            // text has fewer than trimLines lines. In both cases the text is returned untrimmed.
            if (text != null && lineEndIndex > 0) {
                if (readMore) {
                    // if collapsed
                    // check if the given lines are more than trimLines
                    if (getLayout ().getLineCount () > trimLines) {
                        // if yes,update the text based on trimLines number
                        return updateCollapsedText ();
                    }
                    //If number of
                    // lines is not more than trimLines, do nothing
                    // and return text as it is
                } else {
                    return updateExpandedText ();
                }
            }
        }
        return text;
    }

    private CharSequence updateCollapsedText () {
        int trimEndIndex = text.length ();
        switch (trimMode) {
            case TRIM_MODE_LENGTH:
                // Keeps trimLength + 1 characters, e.g. 240 gives 241 characters before "... ".
                trimEndIndex = trimLength + 1;
                break;

            case TRIM_MODE_LINES:
                // considering the fact, a line should at least have 1 character, so taking (trimCollapsedText.length ()
                // + 1), if the line is expected to be entirely replaced by show less text
                trimEndIndex = lineEndIndex - (3 + 1 + trimCollapsedText.length () + 1);
                if (trimEndIndex < 0) {
                    // just fail safe option to ensure expand logic works fine
                    trimEndIndex = trimLength + 1;
                }
                break;
        }

        // Clamps the end index so the substring cannot run past the end of the text.
        if (trimEndIndex > text.length ()) {
            // if trimEndIndex is greater than total length,set to total
            // length to avoid crash
            trimEndIndex = text.length ();
        }

        return addClickableSpan (
                new SpannableStringBuilder (text, 0, trimEndIndex)
                        .append (ELLIPSIZE)
                        .append (trimCollapsedText),
                trimCollapsedText
        );
    }

    private CharSequence updateExpandedText () {
        // When showTrimExpandedText is false, the expanded text has no label and cannot be
        // collapsed again.
        if (showTrimExpandedText) {
            return addClickableSpan (
                    new SpannableStringBuilder (text, 0, text.length ())
                            .append (trimExpandedText),
                    trimExpandedText
            );
        }

        // if (!showTrimExpandedText)
        return text;
    }

    private CharSequence addClickableSpan (
            SpannableStringBuilder s,
            CharSequence trimText
    ) {
        // The span covers exactly the trailing label. EXCLUSIVE_EXCLUSIVE keeps text added at
        // either edge outside the span.
        s.setSpan (
                viewMoreSpan,
                s.length () - trimText.length (),
                s.length (),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        return s;
    }

    /**
     * Only this setter re-renders. The other setters take effect on the next setText or toggle.
     */
    public void setTrimLength (final int trimLength) {
        this.trimLength = trimLength;
        setText ();
    }

    public void setColorClickableText (final int colorClickableText) {
        this.colorClickableText = colorClickableText;
    }

    public void setTrimCollapsedText (final CharSequence trimCollapsedText) {
        this.trimCollapsedText = trimCollapsedText;
    }

    public void setTrimExpandedText (final CharSequence trimExpandedText) {
        this.trimExpandedText = trimExpandedText;
    }

    /**
     * Switching to lines mode here does not register the layout listener. That only happens in the
     * constructor when the attribute selects lines mode.
     */
    public void setTrimMode (final int trimMode) {
        this.trimMode = trimMode;
    }

    public void setTrimLines (final int trimLines) {
        this.trimLines = trimLines;
    }

    private void onGlobalLayoutLineEndIndex () {
        if (trimMode == TRIM_MODE_LINES) {
            getViewTreeObserver ().addOnGlobalLayoutListener (
                    new ViewTreeObserver.OnGlobalLayoutListener () {
                        @Override
                        public void onGlobalLayout () {
                            final ViewTreeObserver obs = getViewTreeObserver ();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                // The listener removes itself, so lineEndIndex is measured once,
                                // on the first layout after it is added.
                                obs.removeOnGlobalLayoutListener (this);
                            } else {
                                obs.removeGlobalOnLayoutListener (this);
                            }
                            refreshLineEndIndex ();
                            setText ();
                        }
                    }
            );
        }
    }

    private void refreshLineEndIndex () {
        try {
            // trimLines 0 keeps the first line. A positive value with fewer lines than trimLines
            // marks the index invalid, which disables trimming.
            if (trimLines==0) {
                lineEndIndex=getLayout ().getLineEnd (0);
            } else if (trimLines>0&&getLineCount ()>=trimLines) {
                lineEndIndex=getLayout ().getLineEnd (trimLines-1);
            } else {
                lineEndIndex=INVALID_END_INDEX;
            }
        } catch (final Exception e) {
            e.printStackTrace ();
        }
    }

    /* ========================================================================================== */
    /**
     * Span that toggles between the collapsed and the expanded text
     */
    private class ReadMoreClickableSpan extends ClickableSpan {
        @Override
        public void onClick (final View widget) {
            // Flips the state and re-renders before notifying the listener, so the listener sees
            // the new text.
            readMore = !readMore;
            setText ();
            if (readMoreTextViewListener!=null) {
                readMoreTextViewListener.onReadMoreChange (ReadMoreTextView.this);
            }
        }

        @Override
        public void updateDrawState (final TextPaint ds) {
            // super is not called, so only the colour is applied. The default link styling is
            // skipped.
            ds.setColor (colorClickableText);
        }
    }

    public interface ReadMoreTextViewListener {
        void onReadMoreChange (final ReadMoreTextView readMoreTextView);
    }
}
