package com.obvavo.retrofitwrapper;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Dialog showing one message with a dismiss button. Subclasses name the layout and the ids of its
 * message and button views.
 */
public abstract class WebRequestErrorDialog extends Dialog {

    private String msg;
    private TextView tv_message;

    public WebRequestErrorDialog(Context context, String msg) {
        super(context, R.style.LoginProcessDialog);
        this.msg = msg;
    }

    public abstract int getLayoutResourceId();

    public abstract int getMessageTextViewId();

    public abstract int getDismissBtnTextViewId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subclass ids must exist in this layout. Otherwise findViewById returns null and the
        // calls below throw.
        setContentView(getLayoutResourceId());
        tv_message = (TextView) findViewById(getMessageTextViewId());
        // The views exist only from here on, so a message set before the first show is applied
        // now.
        tv_message.setText(msg);
        findViewById(getDismissBtnTextViewId()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Before the first show the text is kept and applied when the views are created.
     */
    public void setMsg(String msg) {
        this.msg = msg;
        if (tv_message != null) {
            tv_message.setText(msg);
        }
    }
}
