package com.fenrevik.unrarunzip.extractfile.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenrevik.unrarunzip.extractfile.R;
import com.fenrevik.unrarunzip.extractfile.TestSupport;
import com.fenrevik.unrarunzip.extractfile.activities.MainActivity;

import org.junit.After;

/** What the Browser tab's tests share: the main screen, its file list and its buttons. */
public abstract class BrowserTest {
    protected MainActivity main;
    protected RecyclerView list;

    /** What a test left working ends within it: its late progress reaches no later test. */
    @After
    public void finishBackgroundTasks() {
        TestSupport.waitForBackgroundTasks();
    }

    protected void start() {
        main = TestSupport.startMain();
        list = main.findViewById(R.id.main_Explorer_ListView);
        TestSupport.waitFor("the first listing", () -> main.findViewById(R.id.explorerLoadingLayout).getVisibility() == View.GONE);
    }

    protected void expect(String... names) {
        TestSupport.expect(list, names);
    }

    protected void tap(String name) {
        TestSupport.tap(list, name);
    }

    protected void button(int id) {
        main.findViewById(id).performClick();
        TestSupport.idle();
    }

    protected void select(String... names) {
        TestSupport.row(list, names[0]).performLongClick();
        TestSupport.idle();
        for (int i = 1; i < names.length; i++) {
            tap(names[i]);
        }
    }
}
