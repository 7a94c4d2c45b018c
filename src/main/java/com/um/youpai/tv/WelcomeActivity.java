/*
 * Shows a four-screen guide on first launch and otherwise goes straight to MainActivity. onCreate
 * reads a boolean preference that defaults to true. When the preference is set, it loads the guide
 * layout and wires the end button. Otherwise it starts MainActivity and finishes. Left and right
 * D-pad keys move screenPos between 0 and 3 and snap the ScrollLayout to match. The end button
 * acts only when screenPos is 3: it starts MainActivity, stores false for the preference and
 * finishes, so later launches skip the guide.
 */
package com.um.youpai.tv;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.um.youpai.tv.ui.ScrollLayout;
import com.um.youpai.tv.utils.IConstants;

public class WelcomeActivity extends Activity {

    private ScrollLayout scrollLayout;

    /**
     * Index of the guide screen shown, starting at the first screen; onKeyDown keeps it within 0
     * to 3.
     */
    private int screenPos = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sp = getSharedPreferences(IConstants.PREFS_NAME, MODE_PRIVATE);
        boolean need = sp.getBoolean(IConstants.KEY_PREF_NEED_GUIDE, true);
        if (need) {
            setContentView(R.layout.guide_layout);
            initView();
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
        
    }

    private void initView() {
        scrollLayout = (ScrollLayout) findViewById(R.id.scroll_layout);
        Button end = (Button) findViewById(R.id.guide_end); 
        end.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Clicks on earlier screens are ignored; only the last screen, index 3, ends the
                // guide.
                if(screenPos == 3){
                    Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                    startActivity(intent);
                    SharedPreferences sp = getSharedPreferences(IConstants.PREFS_NAME, MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean(IConstants.KEY_PREF_NEED_GUIDE, false);
                    // commit writes the flag synchronously, so it is stored before the activity
                    // finishes.
                    editor.commit();
                    finish();
                }
                
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    /**
     * 左右方向键监听器
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
    		if (screenPos != 0) {
    			screenPos--;					
    	          scrollLayout.snapToScreen(screenPos);
    		}			
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			// At screenPos 3 a RIGHT press changes nothing but is still reported as consumed; LEFT
			// at 0 behaves the same way.
			if (screenPos != 3) {
				screenPos++;					
		        scrollLayout.snapToScreen(screenPos);
			}			
		} else {
			// Keys other than left and right get the default activity handling.
			return super.onKeyDown(keyCode, event);
		}
    	return true;
    }
}
