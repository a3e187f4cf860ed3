/*
 * Dialog built from dialog_alert with a title, a message and yes/no buttons. The setters write
 * straight into the views found in the constructor. Button texts and actions come only from
 * setYesOnclickListener and setNoOnclickListener. A click calls the given listener without
 * dismissing the dialog, so a listener that should close it has to call dismiss itself.
 */
package com.brinovik.bin;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brinovik.bigfish.R;

/**
 * 带标题、内容和确定/取消按钮的对话框
 */
public class WAlertDialog extends Dialog {

    private TextView mTitle;
    private TextView mMessage;
    private Button mYes;
    private Button mNo;

    public WAlertDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_alert);
        mTitle = (TextView) findViewById(R.id.title);
        mMessage = (TextView) findViewById(R.id.message);
        mYes = (Button) findViewById(R.id.yes);
        mNo = (Button) findViewById(R.id.no);
    }

    /**
     * A String argument picks this overload over Dialog's setTitle(CharSequence), so the title
     * goes into the layout's title view.
     */
    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setMessage(String message) {
        mMessage.setText(message);
    }

    /**
     * 设置确定按钮的文字和点击监听
     */
    public void setYesOnclickListener(String str, final onYesOnclickListener listener) {
        mYes.setText(str);
        mYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is captured when set; calling the setter again replaces both the
                // text and the action.
                listener.onYesClick();
            }
        });
    }

    /**
     * 设置取消按钮的文字和点击监听
     */
    public void setNoOnclickListener(String str, final onNoOnclickListener listener) {
        mNo.setText(str);
        mNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNoClick();
            }
        });
    }

    public interface onYesOnclickListener {
        void onYesClick();
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }
}
