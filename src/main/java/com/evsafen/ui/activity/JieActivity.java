package com.evsafen.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evsafen.ui.util.JiePassObject;

import java.util.HashMap;

/**
 * The base of every screen. openActivity hands its values to the new screen's initView, in
 * memory and by reference. returnActivity finishes the screen and hands its values to the
 * returnView of the screen that comes back into view next; a plain return hands an empty pass
 * object.
 */
public class JieActivity extends Activity {

    /**
     * The screen in the foreground.
     */
    public static JieActivity currentActivity = null;

    private static final String PASS_OBJECT_ID = "jiePassObjectId";
    private static final HashMap<Integer, JiePassObject> passObjectMap = new HashMap<>();
    private static int passObjectId = 0;
    private static JiePassObject returnPassObject = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;
    }

    /**
     * The values the screen was opened with; empty when there were none.
     */
    protected JiePassObject getPassObject() {
        JiePassObject passObject = passObjectMap.remove(getIntent().getIntExtra(PASS_OBJECT_ID, -1));
        return passObject == null ? new JiePassObject() : passObject;
    }

    protected void initView(JiePassObject passObject) {
    }

    protected void returnView(JiePassObject passObject) {
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        JiePassObject passObject = returnPassObject == null ? new JiePassObject() : returnPassObject;
        returnPassObject = null;
        currentActivity = this;
        returnView(passObject);
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = this;
    }

    public ActionBar getSupportActionBar() {
        return getActionBar();
    }

    public void openActivity(Class<?> cls, Object... values) {
        int id = ++passObjectId;
        passObjectMap.put(id, new JiePassObject(values));
        startActivity(new Intent(this, cls).putExtra(PASS_OBJECT_ID, id));
    }

    public void returnActivity(Object... values) {
        returnPassObject = new JiePassObject(values);
        finish();
    }

    /**
     * The number in an Integer or a numeric text; -1 for anything else, such as nothing picked.
     */
    public int getInt(Object object) {
        if (object instanceof Number) return ((Number) object).intValue();
        try {
            return Integer.parseInt(String.valueOf(object).trim());
        } catch (Exception e) {
            return -1;
        }
    }

    public String getString(Object object) {
        return object == null ? "" : String.valueOf(object);
    }

    /**
     * Goes back to the launcher screen, closing every screen above it.
     */
    protected void backToMainActivity() {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Inflates the layout without attaching it.
     */
    protected View getLayoutInflater(int layoutResource) {
        return getLayoutInflater().inflate(layoutResource, null);
    }
}
