/*
 * Lets the user rename a video. setName supplies the current file name, and onCreate keeps the
 * part before the first dot, prefills the field, then focuses it, selects all and raises the
 * keyboard after a delay. A text watcher turns the confirm button's press feedback on or off as
 * the text changes. Confirm calls the listener only for a trimmed, non-empty, changed name without
 * special characters. getText gives callers the input with ".mp4" added.
 */
package com.dalvanix.screen.ui.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvanix.common.ActivityCollector;
import com.dalvanix.common.utils.ToastUtil;
import com.dalvanix.screen.R;
import com.dalvanix.screen.view.OnPressListener;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文件名称修改
 *
 */
public class FileNameChangePopup extends CenterPopupView {
    private View mTv_cancel;
    private TextView mTv_confirm;
    /**
     * This is the raw name from setName, extension included. It must be set before the popup is
     * created, because onCreate splits it.
     */
    private String mVideoNmae;
    private EditText mEt_input;
    /**
     * This is the base name the input started with, used to tell whether the user actually changed
     * anything.
     */
    private String mName;
    private OnConfirmListener mOnConfirmListener;

    public void setOnConfirmListener(OnConfirmListener mOnConfirmListener) {
        this.mOnConfirmListener = mOnConfirmListener;
    }

    public FileNameChangePopup(Context context) {
        super(context);
    }

    /**
     * The input is trimmed and ".mp4" is appended, whatever the original extension was; for
     * example, "  clip " gives "clip.mp4".
     */
    public String getText() {
        return mEt_input.getText().toString().trim() + ".mp4";
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        mEt_input = findViewById(R.id.et_input);
        // Only the text before the first dot is kept, so "a.b.mp4" becomes "a" and any dotted part
        // of the name is dropped.
        mName = mVideoNmae.split("\\.")[0];
        mEt_input.setText("" + mName);

        // 延迟获取焦点、全选并弹出键盘
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mEt_input.setFocusable(true);
                mEt_input.setFocusableInTouchMode(true);
                mEt_input.requestFocus();
                mEt_input.selectAll();
                openKeyboaryd();
            }
        }, 500);

        mTv_cancel = findViewById(R.id.tv_cancel);
        mTv_cancel.setOnTouchListener(new OnPressListener(mTv_cancel, R.drawable.corner_gray_bg, R.drawable.corner_white_bg));
        mTv_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FileNameChangePopup.this.dismiss();
                closeKeyboaryd();
            }
        });

        mTv_confirm = findViewById(R.id.tv_confirm);
        mTv_confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, confirm only closes the keyboard and the popup stays open.
                if (mOnConfirmListener != null) {
                    String s = mEt_input.getText().toString().trim();
                    if (TextUtils.isEmpty(s)) {
                        ToastUtil.makeText(getContext(), "重命名失败").show();
                    } else if (!mName.equals(s)) {
                        if (isSpecialChar(s)) {
                            // Invalid input is reset to the original base name before the toast,
                            // rather than left for the user to edit.
                            mEt_input.setText(mName);
                            ToastUtil.makeText(getContext(), "文件名不能包含特殊字符").show();
                        } else {
                            mOnConfirmListener.onConfirm();
                            dismiss();
                        }
                    }
                }
                closeKeyboaryd();
            }
        });

        mEt_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // The comparison uses the untrimmed text, so "clip " counts as changed here, even
                // though confirm trims it back to "clip" and then treats it as unchanged.
                if (TextUtils.isEmpty(charSequence) || mName.equals(charSequence.toString())) {
                    // Removing the touch listener drops only the pressed-background feedback. The
                    // click listener stays, so taps still reach the checks in the confirm handler.
                    mTv_confirm.setOnTouchListener(null);
                    mTv_confirm.setTextColor(Color.parseColor("#99C3FF"));

                } else {
                    mTv_confirm.setOnTouchListener(new OnPressListener(mTv_confirm, R.drawable.corner_gray_bg, R.drawable.corner_white_bg));
                    mTv_confirm.setTextColor(Color.parseColor("#3488FF"));

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * 关闭键盘
     */
    public void closeKeyboaryd() {
        // Uses the top activity rather than the popup's context; if no activity is recorded,
        // nothing happens.
        Activity topActivity = ActivityCollector.getTopActivity();
        if (topActivity == null) {
            return;
        }

        InputMethodManager imemanager = (InputMethodManager) topActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = topActivity.getWindow().peekDecorView();
        if (view != null) {
            imemanager.hideSoftInputFromWindow(view.getWindowToken(),
                    0);
        }
    }


    /**
     * 打开键盘
     */
    public void openKeyboaryd() {
        Activity topActivity = ActivityCollector.getTopActivity();
        if (topActivity == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) topActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // showSoftInput leaves a keyboard that is already shown open.
        imm.showSoftInput(mEt_input, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 判断是否包含特殊字符
     */
    public static boolean isSpecialChar(String str) {
        // A match on any single listed character is enough: a space, ASCII punctuation, the
        // full-width forms, or a newline, carriage return or tab. So "my clip" fails because of
        // the space, while "my_clip" passes.
        String regEx = "[ `~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]|\n|\r|\t";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.find();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_file_name_change;
    }

    public void setName(String videoNmae) {
        mVideoNmae = videoNmae;
    }
}
