/*
 * Inflates a shared dialog layout with a title, a message and two buttons. A subclass fills it
 * through applyParams, which sets the texts, shows as many buttons as labels are given (up to two)
 * and sets whether the dialog can be cancelled. The first button closes the dialog unless
 * mButtonListener is set. The second button gets no click handler here.
 */
package cn.m4399.operate.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.m4399.recharge.utils.common.ResourceUtils;

public class DialogCommon extends Dialog {
    protected Context mContext;
    protected View mRootView;
    protected Button mFirstButton;
    protected Button mSecondButton;
    protected View.OnClickListener mButtonListener;

    public DialogCommon(Context context) {
        super(context);
        mContext = context;
        // ResourceUtils is initialised with this context before the layout and id lookups that
        // follow.
        ResourceUtils.init(context);
        mRootView = LayoutInflater.from(context).inflate(ResourceUtils.getLayout("m4399_ope_dialog_common"), null);
        setContentView(mRootView);
        mFirstButton = mRootView.findViewById(ResourceUtils.getId("dialog_first_button"));
        mSecondButton = mRootView.findViewById(ResourceUtils.getId("dialog_second_button"));
        mFirstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so a subclass can set it after construction.
                if (mButtonListener != null) {
                    mButtonListener.onClick(view);
                } else {
                    dismiss();
                }
            }
        });
    }

    protected void applyParams(DialogParams params) {
        ((TextView) mRootView.findViewById(ResourceUtils.getId("dialog_title"))).setText(params.title);
        ((TextView) mRootView.findViewById(ResourceUtils.getId("dialog_message"))).setText(params.message);
        Button[] buttons = {mFirstButton, mSecondButton};
        for (int i = 0; i < buttons.length; i++) {
            // Labels map to buttons by position. {"Retry"} shows only the first button with that
            // text; a null or empty array hides both.
            boolean shown = params.buttons != null && i < params.buttons.length;
            buttons[i].setVisibility(shown ? View.VISIBLE : View.GONE);
            if (shown) {
                buttons[i].setText(params.buttons[i]);
            }
        }
        // 强制更新不可取消
        setCancelable(!params.compel);
    }

    public static class DialogParams {
        public String title;
        public String message;
        public String[] buttons;
        public boolean compel;
    }
}
