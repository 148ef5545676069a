/*
 * Shows the saved login servers and lets the user manage them. reloadServers copies the session's
 * stored list into the shared servers list through the adapter and shows the empty state when
 * there is none. It runs in onResume, so changes made on the settings screen appear on return.
 * Tapping a server name opens LoginSettingsActivity with that row's position for editing, the
 * floating button opens it for a new entry, and the remove button deletes the entry from both the
 * list and storage. The menu imports a pasted JSON array of servers or copies the stored list's
 * JSON to the clipboard.
 */
package com.solrabex.qdmsv2.ui.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.base.BaseActivity;
import com.solrabex.qdmsv2.helpers.ProgressHelper;
import com.solrabex.qdmsv2.models.LoginServerItem;
import com.solrabex.qdmsv2.service.SessionManager;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import mehdi.sakout.fancybuttons.FancyButton;

public class ServerListActivity extends BaseActivity {

    private UltimateRecyclerView serverListView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * The same list object is handed to the adapter, so the activity's clear and insert calls and
     * the adapter's removals all change one backing list.
     */
    private final List<LoginServerItem> servers = new ArrayList<>();
    private ServerListAdapter adapter;

    private void setupToolbar() {
        toolbar = getToolbar();
        String menuTitle = getResources().getString(R.string.ayarlar);
        // The title is uppercased with a Locale built from the saved login language value.
        // onResume later sets the same title again without uppercasing.
        getSupportActionBar().setTitle(menuTitle.toUpperCase(new Locale(SessionManager.getInstance(this).getLoginLanguage())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(view -> {
            // The progress helper is released before the screen closes.
            ProgressHelper.getInstance(ServerListActivity.this).release();
            finish();
        });
    }

    private void setupList() {
        serverListView = findViewById(R.id.ServerListRV);
        serverListView.setHasFixedSize(false);
        serverListView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ServerListAdapter(servers);
        serverListView.setAdapter(adapter);
        // Pull-to-refresh waits 100 ms, then clears the rows, stops the refresh spinner and
        // reloads from storage.
        serverListView.setDefaultOnRefreshListener(() -> new Handler().postDelayed(() -> {
            adapter.clearInternal(servers);
            serverListView.setRefreshing(false);
            reloadServers();
        }, 100));
        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.swipeToRefreshColor);

        injectStateView(serverListView);

        stateView.setOnRetryClickListener(this::reloadServers);
        serverListView.disableLoadmore();
    }

    /**
     * Expects a JSON array of server items. A non-empty parsed list is passed to saveServerList,
     * confirmed with a snackbar and reloaded. Empty text shows the "not formatted" message and a
     * parse error shows the type error message. An empty array such as "[]" shows nothing at all.
     */
    private void importServers(String serverList) {
        try {
            if (!TextUtils.isEmpty(serverList)) {
                List<LoginServerItem> importList = new Gson().fromJson(serverList, new TypeToken<ArrayList<LoginServerItem>>() {
                }.getType());
                if (importList != null && importList.size() > 0) {
                    SessionManager.getInstance(ServerListActivity.this).saveServerList(importList);
                    Snackbar.make(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0),
                            R.string.server_list_added, Snackbar.LENGTH_LONG).show();
                    reloadServers();
                }
            } else {
                Snackbar.make(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0),
                        R.string.server_list_not_formated, Snackbar.LENGTH_LONG).show();
            }
        } catch (Exception ignored) {
            Snackbar.make(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0),
                    R.string.server_list_type_error, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Always clears first, so repeated calls from onResume and refresh do not duplicate rows. The
     * empty state is shown when no items remain, and the content otherwise.
     */
    private void reloadServers() {
        adapter.clearInternal(servers);
        List<LoginServerItem> serverList = SessionManager
                .getInstance(ServerListActivity.this)
                .getServerList();
        adapter.insertInternal(serverList, servers);
        if (adapter.getItemCount() == 0) {
            adapter.clearInternal(servers);
            stateView.showEmpty();
        } else stateView.showContent();
    }

    private void initViews() {
        setupToolbar();
        FloatingActionButton button = findViewById(R.id.FabServerList);
        button.setOnClickListener(view -> {
            Intent intent = new Intent(ServerListActivity.this, LoginSettingsActivity.class);
            startActivity(intent);
        });
        setupList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.server_list_activity);
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.server_list_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menu) {
        // Import opens a dialog with a multi-line text box of 5 to 10 lines. Pressing OK passes
        // its text to importServers.
        if (menu.getItemId() == R.id.serverImport) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(R.string.server_list);
            final EditText textBoxResult = new EditText(this);
            textBoxResult.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            textBoxResult.setMaxLines(10);
            textBoxResult.setSingleLine(false);
            textBoxResult.setMinLines(5);
            textBoxResult.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
            textBoxResult.setCursorVisible(true);
            alertDialogBuilder.setView(textBoxResult);
            alertDialogBuilder.setPositiveButton(getString(R.string.tamam), (dialog, which) ->
                    importServers(textBoxResult.getText().toString()));
            final AlertDialog dialog = alertDialogBuilder.create();
            // The button colour is set in the show listener because an AlertDialog's buttons do
            // not exist until the dialog is shown.
            dialog.setOnShowListener(arg0 -> dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setTextColor(ContextCompat.getColor(ServerListActivity.this, R.color.colorPrimary)));
            dialog.show();
            return true;
        } else if (menu.getItemId() == R.id.serverExport) {
            // Export puts the stored list's JSON on the clipboard as plain text, in the same form
            // that import reads back.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("QDMS Server List", SessionManager
                    .getInstance(this)
                    .getServerListJson());
            clipboard.setPrimaryClip(clip);
            Snackbar.make(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0),
                    R.string.server_list_copied, Snackbar.LENGTH_LONG).show();
            return true;
        } else {
            return super.onOptionsItemSelected(menu);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up entries added or edited in LoginSettingsActivity.
        reloadServers();
        Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getString(R.string.ayarlar));
    }

    /**
     * Binds rows from the activity's servers list, which it holds by reference.
     */
    class ServerListAdapter extends UltimateViewAdapter<ServerListAdapter.ServerViewHolder> {

        private final List<LoginServerItem> items;

        ServerListAdapter(List<LoginServerItem> serverList) {
            items = serverList;
        }

        /**
         * Removes the item at the same index from the in-memory list and from storage. The rows
         * from that index onward are then rebound, so the positions their click listeners captured
         * shift down to match.
         */
        private void removeServer(int position) {
            removeInternal(items, position);
            SessionManager.getInstance(ServerListActivity.this)
                    .removeServer(position);
            notifyItemRangeChanged(position, items.size());
        }

        @Override
        public ServerViewHolder newFooterHolder(View footerView) {
            return null;
        }

        @Override
        public ServerViewHolder newHeaderHolder(View footerView) {
            return null;
        }

        @SuppressLint("RecyclerView")
        @Override
        public void onBindViewHolder(ServerViewHolder holder, final int position) {
            // Binds only rows that map to items. Without a custom header the position must be
            // below the item count; with one it must be between 1 and the item count.
            if (position < getItemCount() && (customHeaderView != null ? position <= items.size() : position < items.size()) && (customHeaderView == null || position > 0)) {
                LoginServerItem item = items.get(holder.getAdapterPosition());
                holder.nickText.setText(item.ServerName);
                holder.nickText.setOnClickListener(view -> {
                    Intent intent = new Intent(ServerListActivity.this, LoginSettingsActivity.class);
                    // The row position becomes the "ListPosition" extra, which the settings screen
                    // uses to load this entry for editing and to skip its duplicate check.
                    intent.putExtra("ListPosition", position);
                    ServerListActivity.this.startActivity(intent);
                });
                // The listener captures the position at bind time, which is why removeServer
                // rebinds the following rows.
                holder.removeButton.setOnClickListener(view -> removeServer(position));
            }
        }

        @Override
        public ServerViewHolder onCreateViewHolder(ViewGroup parent) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.server_list_item, parent, false);
            return new ServerViewHolder(v);
        }

        @Override
        public long generateHeaderId(int position) {
            return -1;
        }

        @Override
        public int getAdapterItemCount() {
            // The count comes straight from the shared list, so it changes as soon as the activity
            // or adapter edits that list.
            return items.size();
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            return null;
        }

        public class ServerViewHolder extends RecyclerView.ViewHolder {
            final TextView nickText;
            final FancyButton removeButton;

            public ServerViewHolder(View view) {
                super(view);
                nickText = view.findViewById(R.id.txtServerNick);
                removeButton = view.findViewById(R.id.btnRemove);
            }
        }
    }
}
