/*
 * Feedback screen: the user types up to 150 characters, a counter shows the current length, and
 * the submit button sends the text with the signed-in user's number through UMFeedBackTask. A
 * click checks the network first, then checks for empty input, then shows a progress dialog and
 * creates mHandler before starting the task. The task reports back through HandleFeedBackEvent,
 * which posts a message to mHandler to close the dialog and then clears the box or shows an error
 * toast. HandleFeedBackEvent depends on mHandler, which exists only after a submit click has
 * passed both checks.
 */
package com.um.youpai.tv.more.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.um.account.UMAccount;
import com.um.core.Config;
import com.um.http.NetUtil;
import com.um.youpai.net.UMFeedBackTask;
import com.um.youpai.tv.R;
import com.um.youpai.widget.AbstractView;
import com.um.youpai.widget.ProgressDialog;

public class IdeaView extends AbstractView implements UMFeedBackTask.UMFeedBackInterface{
    /**
     * 反馈最大长度
     */
    private static final int MAX_LENGTH = 150;
    
    public static final int MODE_ERRO = 0;
    private InputMethodManager mImm;
    private EditText mInputText;
    private TextView mCountText;
    private Button mSubmit;
    /**
     * Both fields are replaced on every submit that passes the checks, so they always refer to the
     * latest request.
     */
    private ProgressDialog mTDialog;
    private Handler mHandler;
    public IdeaView(Activity activity) {
        super(activity);
    }

    @Override
    protected View getParent() {
        return inflate(R.layout.feedback_view);
    }
    
    @Override
    protected void onFinishInflate() {
        // Looks up the views, focuses the input, forces the soft keyboard open, and then attaches
        // the listeners.
        mInputText = (EditText) findViewById(R.id.input_text);
        mCountText = (TextView) findViewById(R.id.text_number);
        mSubmit = (Button) findViewById(R.id.submit);
        mInputText.requestFocus();
        mImm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mImm.showSoftInput(mInputText, InputMethodManager.SHOW_FORCED);
        mImm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
        
        mInputText.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text over the limit is trimmed in place. For example, pasting 160 characters
                // keeps the first 150 and shows a tip, and the counter below is then built from
                // the trimmed length, showing "150/150".
                if(s.length()>MAX_LENGTH) {
                    ((SpannableStringBuilder)s).delete(MAX_LENGTH, s.length());
                    Toast.makeText(getActivity(), getActivity().getString(R.string.feedback_text_tip), Toast.LENGTH_LONG).show();
                }
                mCountText.setText(new StringBuilder().append(s.length()).append("/").append(MAX_LENGTH).toString());
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mInputText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Hides the keyboard once focus leaves the input box, for example when moving to
                // the submit button.
                if(!hasFocus && null != mImm)
                    mImm.hideSoftInputFromWindow(mInputText.getWindowToken(), 0);                
            }
        });
        mSubmit.setOnClickListener(new View.OnClickListener() {
            
          
            @Override
            public void onClick(View v) {
                final String text = mInputText.getText().toString();
                // Stays "0" when no account is signed in.
                String uid = "0";
                boolean connected = NetUtil.isNetConnected(getActivity());
                // The network is checked before the content, so offline with empty text shows only
                // the network toast.
                if(!connected)
                {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.detect_internet), Toast.LENGTH_LONG).show();   
                }else
                if(TextUtils.isEmpty(text)) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.input_content), Toast.LENGTH_SHORT).show();
                }else {
                    
                    UMAccount account = Config.getUser().getAccount();
                    if(null != account)
                        uid = account.getUMNO();               
                    
                    mTDialog = ProgressDialog.show(getActivity(), getActivity().getString(R.string.idea_loading));
                    // This handler only cancels the dialog if it is still showing; the message's
                    // what and obj are not read.
                    mHandler = new Handler() {

                        @Override
                        public void handleMessage(Message msg) {
                            if(mTDialog != null && mTDialog.isShowing())
                                mTDialog.cancel();
                        }
                        
                    };
                    // The task reports its result through HandleFeedBackEvent on this view.
                    new UMFeedBackTask(getActivity(), IdeaView.this, text, uid).startSend();
                }
                
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void HandleFeedBackEvent(int state,int code,Object obj) {
        // Only state is read: 0 is success, 1 is failure, and any other value is ignored with the
        // dialog left open.
        switch(state)
        {
        case 0: // sent successfully
            Message msg = mHandler.obtainMessage(0);
            msg.obj = "ok";
            mHandler.sendMessage(msg);
            if(mInputText!= null) {
                // Clearing the text fires the watcher, which resets the counter to "0/150".
                mInputText.setText("");
                Toast.makeText(getActivity(), getActivity().getString(R.string.feedback_success), Toast.LENGTH_SHORT).show();
            }
            break;
        case 1: // sending failed
            Message msg1 = mHandler.obtainMessage(0);
            msg1.obj = "error";
            mHandler.sendMessage(msg1);
            Toast.makeText(getActivity(), getActivity().getString(R.string.feedback_erro), Toast.LENGTH_SHORT).show();
            break;
        default:
            break;
        }
        
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports every key as handled.
        return true;
    }

}
