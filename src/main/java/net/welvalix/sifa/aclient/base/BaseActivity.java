/*
 * Base screen that removes the title bar, colours the status bar through ImmersionBar and releases
 * it on destroy. It also adds helpers to hide or show the soft keyboard.
 */
package net.welvalix.sifa.aclient.base;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.gyf.barlibrary.ImmersionBar;

import net.welvalix.sifa.aclient.ui.R;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this runs before any
        // subclass sets its layout; subclasses therefore call super.onCreate first.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        ImmersionBar.with(this).statusBarColor(R.color.title_color).init();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the init in onCreate for the same activity.
        ImmersionBar.with(this).destroy();
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftKeyboard() {
        // With no focused view there is no window token, so nothing is done.
        if (getCurrentFocus() != null) {
            View view = getCurrentFocus();
            IBinder binder = view.getWindowToken();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 显示软键盘
     *
     * @param inputText 输入框控件
     */
    public void showSoftKeyboard(EditText inputText) {
        if (inputText != null) {
            // Focus is taken first so that the keyboard opens for this field.
            inputText.requestFocus();
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(inputText, 0);
        }
    }
}
