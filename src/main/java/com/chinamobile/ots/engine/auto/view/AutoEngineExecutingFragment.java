/*
 * Shows a run's title, a one-line state and a list of progress lines. Each update method may be
 * called off the main thread: it posts a task to the main looper, which changes the stored text or
 * lines and then calls show(). show() touches the views only once onCreateView has set them, so
 * updates that arrive earlier are kept and shown when the view is built.
 */
package com.chinamobile.ots.engine.auto.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.library.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The run in progress: its title, the case or task that runs (index of total, ID, repeat) and
 * the plug-in's progress lines. It may be told from any thread; what it shows changes on the
 * main thread.
 */
public class AutoEngineExecutingFragment extends Fragment {
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Backs the adapter directly, so changing it and then calling notifyDataSetChanged refreshes
     * the list; it is only changed on the main thread.
     */
    private final List<String> lines = new ArrayList<String>();
    private String title = "";
    private String state = "";
    private TextView titleView;
    private TextView stateView;
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ots_auto_engine_executing_fragment, container, false);
        titleView = (TextView) view.findViewById(R.id.ots_executing_title);
        stateView = (TextView) view.findViewById(R.id.ots_executing_state);
        adapter = new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1, lines);
        ((ListView) view.findViewById(R.id.ots_executing_list)).setAdapter(adapter);
        show();
        return view;
    }

    private void show() {
        // titleView is set in onCreateView together with stateView and adapter, so checking it
        // alone guards all three.
        if (titleView != null) {
            titleView.setText(title);
            stateView.setText(state);
            adapter.notifyDataSetChanged();
        }
    }

    /** Shows the run's title. */
    public void updateTitle(final String title) {
        main.post(() -> {
            this.title = title == null ? "" : title;
            show();
        });
    }

    /** Shows the case or task that runs; a null title keeps the one shown. */
    public void updateExecuteState(final String title, final String totalCount, final String index,
            final String caseOrTaskId, final String repeatTime) {
        main.post(() -> {
            if (title != null) {
                this.title = title;
            }
            // For example, index "3", total "10", id "A7" and repeat "2" give "3/10  A7  ×2"; a
            // null argument prints as "null".
            state = index + "/" + totalCount + "  " + caseOrTaskId + "  ×" + repeatTime;
            show();
        });
    }

    /** Shows the plug-in's progress lines of the case. */
    public void updateListView(CaseObject caseObject, ArrayList<String> executingRes) {
        // Copied on the calling thread, so later changes to the caller's list do not reach the
        // screen; null becomes an empty list and clears the lines.
        final List<String> copy = executingRes == null ? new ArrayList<String>() : new ArrayList<String>(executingRes);
        main.post(() -> {
            lines.clear();
            lines.addAll(copy);
            show();
        });
    }

    public void clearViewContent() {
        // Keeps the title; only the state line and the progress lines are emptied.
        main.post(() -> {
            lines.clear();
            state = "";
            show();
        });
    }
}
