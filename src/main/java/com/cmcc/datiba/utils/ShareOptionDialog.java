/*
 * Shows a bottom-anchored, full-width sheet of share targets and reports which one was tapped. The
 * constructor inflates the layout, makes this dialog the click handler for seven views and sets
 * the content. onCreate then sizes the window. onClick maps each tapped view to one listener
 * callback and closes the dialog.
 */
package com.cmcc.datiba.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.example.datiba.servey.R;

public class ShareOptionDialog extends Dialog implements View.OnClickListener{

    /**
     * Set only by the one-argument constructor, after the themed constructor has already built the
     * view; the two-argument constructor leaves it null.
     */
    private Context mContext;
    /**
     * Optional; when null, tapping a share view still dismisses the dialog but notifies nobody.
     */
    private OnShareWayChooseListener mOnShareWayChooseListener;

    public ShareOptionDialog(Context context) {
        this(context, R.style.share_option_dialog);
        mContext = context;
    }

    public void setOnShareWayChooseListener(OnShareWayChooseListener onShareWayChooseListener){
        mOnShareWayChooseListener = onShareWayChooseListener;
    }

    public ShareOptionDialog(Context context, int theme) {
        super(context, theme);

        // Inflated with no parent, so the root's layout attributes are not applied; the window
        // size is set in onCreate instead.
        View view = getLayoutInflater().inflate(R.layout.view_share_option, null);

        // 设置点击事件监听器
        view.findViewById(R.id.textView_we_chat_friend).setOnClickListener(this);
        view.findViewById(R.id.textView_we_chat_moment).setOnClickListener(this);
        view.findViewById(R.id.textView_face_to_face).setOnClickListener(this);
        view.findViewById(R.id.textView_mobile_qq).setOnClickListener(this);
        view.findViewById(R.id.textView_qq_zone).setOnClickListener(this);
        view.findViewById(R.id.textView_wei_bo).setOnClickListener(this);
        view.findViewById(R.id.textView_cancel).setOnClickListener(this);

        // 设置视图没有标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setGravity(Gravity.BOTTOM);

        WindowManager m = getWindow().getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams param = getWindow().getAttributes();
        // Full display width in pixels with content height, so the sheet spans edge to edge along
        // the bottom.
        param.width = d.getWidth();
        param.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(param);
    }

    @Override
    public void onClick(View v) {
        // Cancel only dismisses. Every share view first calls its listener method when one is set,
        // then dismisses, so the callback runs while the dialog is still showing. Any other id
        // does nothing.
        switch (v.getId()){
            case R.id.textView_cancel:{
                this.dismiss();
            }
            break;

            case R.id.textView_we_chat_friend:{
                if (mOnShareWayChooseListener != null){
                    mOnShareWayChooseListener.onWeChatFriendClicked();
                }
                this.dismiss();
            }
            break;

            case R.id.textView_we_chat_moment:{
                if (mOnShareWayChooseListener != null){
                    mOnShareWayChooseListener.onWeChatMomentClicked();
                }
                this.dismiss();
            }
            break;

            case R.id.textView_face_to_face:{
                if (mOnShareWayChooseListener != null){
                    mOnShareWayChooseListener.onWeChatFace2FaceClicked();
                }
                this.dismiss();
            }
            break;

            case R.id.textView_mobile_qq:{
                if (mOnShareWayChooseListener != null){
                    mOnShareWayChooseListener.onWeChatQQClicked();
                }
                this.dismiss();
            }
            break;

            case R.id.textView_qq_zone:{
                if (mOnShareWayChooseListener != null){
                    mOnShareWayChooseListener.onWeChatQQzoneClicked();
                }
                this.dismiss();
            }
            break;

            case R.id.textView_wei_bo:{
                if (mOnShareWayChooseListener != null){
                    mOnShareWayChooseListener.onWeChatWeiboClicked();
                }
                this.dismiss();
            }
            break;
        }
    }

    /**
     * The friend, moment, face-to-face, mobile QQ, QQ zone and weibo views map in that order to
     * the six methods below.
     */
    public interface OnShareWayChooseListener{
        public void onWeChatFriendClicked();

        public void onWeChatMomentClicked();

        public void onWeChatFace2FaceClicked();

        public void onWeChatQQClicked();

        public void onWeChatQQzoneClicked();

        public void onWeChatWeiboClicked();
    }
}
