/*
 * Lists a tab's file attachments as rows of field groups, and lets the user add documents or
 * images and remove rows. On view ready the fragment copies the activity's field groups for its
 * tab. It keeps the first group as a template and lists the rest, recording stored FilePath values
 * in pendingPaths. Picker results add URIs to pendingPaths, and reloadFiles then clones the
 * template once per non-server path, fills its file fields and relists the rows. Each removal
 * calls clearAreaFields, which empties the activity's areas for the tab and writes the adapter's
 * remaining rows back into them.
 */
package com.solrabex.qdmsv2.selectablelist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.zbra.androidlinq.Linq;

import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.base.BaseFragment;
import com.solrabex.qdmsv2.common.ControlType;
import com.solrabex.qdmsv2.common.ToolbarAction;
import com.solrabex.qdmsv2.bottomsheet.CustomAlertDialog;
import com.solrabex.qdmsv2.service.RequestFactory;
import com.solrabex.qdmsv2.helpers.ProgressHelper;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Area;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Attribute;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Tab;
import com.solrabex.qdmsv2.ui.dynamic.DynamicActivity;
import com.solrabex.qdmsv2.ui.webView.WebViewActivity;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * Holds the tab's rows in items (shared with the adapter), the template in fields and the picked
 * URIs in pendingPaths; the activity is the store that rows are written back to.
 */
public class UploadFragment extends BaseFragment  {

    @Override
    public void loadData() {

    }

    /**
     * Runs once the view exists, because setupRecyclerView and setupFab look up views through
     * getView().
     */
    @Override
    public void onViewReady(Bundle savedInstanceState) {
        this.activity = (DynamicActivity) getActivity();
        List<List<Field>> getData = null;
        if (activity != null) {
            getData = activity.getFieldGroups(tabPosition,0);
        }
        // The Gson round trip through JSON builds new Field objects, so later edits to groups do
        // not change the lists the activity returned.
        if (getData != null && getData.size() > 0) {
            Type groupListType = new TypeToken<ArrayList<ArrayList<Field>>>() {}.getType();
            groups = gson.fromJson(gson.toJson(getData), groupListType);
        }
        // The first group is the template that reloadFiles clones for each picked file; removing
        // it leaves only attachment rows in groups.
        fields = groups.get(0);
        groups.remove(0);
        // setupRecyclerView must run before updateList, because it creates the adapter that
        // updateList fills.
        setupRecyclerView();
        setupFab();
        // isFirstLoad is cleared while the rows are built and set back to true at the end of
        // updateList.
        activity.isFirstLoad = false;

        // Groups with fewer than three fields are skipped. For the rest, a non-empty FilePath
        // value goes into pendingPaths, so a later pick of the same URI is not added twice and
        // name numbering sees it.
        for (List<Field> group : groups) {
            if (group.size() < 3) {
                continue;
            }
            Field currentField = Linq.stream(group)
                    .where(h -> h.control
                    .id.equals("FilePath"))
                    .select(IdentityFieldSelector.INSTANCE)
                    .firstOrNull();
            if (currentField != null && !TextUtils.isEmpty(currentField.control.value)) {
                pendingPaths.add(currentField.control.value);
            }
        }

        updateList(groups);
    }

    /**
     * Inserts dataList into items through the adapter, then switches the state view. When the
     * adapter counts no items, items is cleared and the empty state is shown; otherwise the
     * content is shown.
     */
    private void updateList (List<List<Field>> dataList) {
        adapter.insertInternal(dataList,items);
        if (adapter.getItemCount() == 0) {
            adapter.clearInternal(items);
            stateView.showEmpty();
        } else {
            stateView.showContent();
        }
        activity.isFirstLoad = true;
    }

    @Override
    public void onFragmentCreated(Bundle savedInstanceState) {

    }

    private View rootView;

    /**
     * The argument keys written here are the ones onCreate reads back, so both places must use the
     * same strings.
     */
    public static UploadFragment newInstance(int tabPosition, String servicePath, boolean isReadonly) {
        UploadFragment fragment = new UploadFragment();
        Bundle args = new Bundle();
        args.putInt("TabPosition", tabPosition);
        args.putString("ServicePath", servicePath);
        args.putBoolean("IsReadonly",isReadonly);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Debounces the two attach buttons. After one click the menu closes and the storage or camera
     * permission request goes out. Further clicks are ignored until clickEnabled is reset 2000 ms
     * later. isDocument true picks the storage request and false picks the camera request.
     */
    private void openAttachment(boolean isDocument) {
        if (clickEnabled) {
            fabMenu.close(false);
            if(isDocument) {
                UploadPermissionHelper.requestStoragePermissions(this);
            }else{
                UploadPermissionHelper.requestCameraPermissions(this);
            }
            clickEnabled = false;
            // The Handler is built on the calling thread's looper, which is the main thread for a
            // click listener, so the flag is reset on the same thread that reads it.
            new Handler().postDelayed(() -> clickEnabled = true, 2000);
        }
    }


    /**
     * Empties the field list of every area of this tab, then lets syncFieldsToActivity write back
     * only the rows still in the adapter. It does nothing when there is no activity.
     */
    private void clearAreaFields(){
        if (activity != null) {
            List<Area> getData = activity.getAreas(tabPosition);
            for (int afi = 0; afi < getData.size(); afi++) {
                Area area = getData.get(afi);
                area.fields.clear();
            }

            syncFieldsToActivity();
        }
    }

    /**
     * Writes each adapter row into every area of the tab: for area afi and row i it calls
     * updateFields(tabPosition, afi, i, row). For example, two areas and three rows give six
     * calls. Then the template fields are inserted at position 0 of area 0, and the tab badge
     * shows the row count.
     */
    private void syncFieldsToActivity() {
        if (activity != null) {
            List<Area> areas = activity.getAreas(tabPosition);
            for (int afi = 0; afi < areas.size(); afi++) {
                Area area = areas.get(afi);
                // Rows are read through getItemAt, which takes off the header offset, so i counts
                // adapter rows and not header positions.
                for (int i = 0; i < adapter.getAdapterItemCount(); i++) {
                    activity.updateFields(tabPosition,afi,i,adapter.getItemAt(i));
                }
            }
            // The template is inserted only when at least one row exists, so a tab with no rows
            // gets no template fields.
            if (adapter.getAdapterItemCount() != 0) {
                activity.insertFieldsAt(tabPosition,0,0,fields);
            }
        }

        activity.setTabBadge(adapter.getAdapterItemCount());
    }

    private void setupFab() {
        // The add menu is shown unless the tab attribute hides it or the fragment is read-only.
        // Without an activity it defaults to visible.
        boolean isShowAddButton = activity != null ? activity.getTab(this.tabPosition).attribute.isAddButtonVisibility : true;
        fabMenu = getView().findViewById(R.id.FabUploadTemplate1);
        if (!isShowAddButton || readonly) {
            fabMenu.setVisibility(View.GONE);
        } else {
            FloatingActionButton attachFileFAB = getView().findViewById(R.id.attachFile);
            attachFileFAB.setOnClickListener(v -> openAttachment(true));
            FloatingActionButton attachPhotoFAB = getView().findViewById(R.id.attachImage);
            attachPhotoFAB.setOnClickListener(v -> openAttachment(false));
        }
    }

    /**
     * The adapter wraps the items list itself, so updateList's inserts through the adapter and the
     * fragment's items stay one list. Load-more paging is off, and the recycler is handed to
     * injectStateView before updateList switches the state view.
     */
    private void setupRecyclerView(){
        recyclerView = getView().findViewById(R.id.UploadTemplate1RV);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new UploadAdapter(items);
        recyclerView.setAdapter(adapter);
        recyclerView.disableLoadmore();
        injectStateView(recyclerView);
    }

    /**
     * Binds each field group to one row and wires its title, header and remove button, depending
     * on which of the FilePath and IsDelete fields the group holds.
     */
    class UploadAdapter extends UltimateViewAdapter<UploadFragment.UploadAdapter.UploadHolder> {

        /**
         * Starts as the fragment's items list; the remove handlers take rows out of this list
         * directly.
         */
        private final List<List<Field>> fieldGroups;

        UploadAdapter(List<List<Field>> fieldGroups) {
            this.fieldGroups = fieldGroups;
        }

        /**
         * Turns an adapter position into a group index by taking off one when a custom header view
         * is set, and returns null past the end. For example, with a header, position 1 maps to
         * group 0 and position 0 maps to index -1.
         */
        public List<Field> getItemAt(int pos) {
            int rPos = pos;
            if (customHeaderView != null) {
                rPos -= 1;
            }
            if (rPos < fieldGroups.size()) {
                return fieldGroups.get(rPos);
            }
            return null;
        }

        /**
         * No header or footer rows are used, so these holder factories return null.
         */
        @Override
        public UploadHolder newFooterHolder(View view) {
            return null;
        }

        @Override
        public UploadHolder newHeaderHolder(View view) {
            return null;
        }

        /**
         * Reads the position from the holder rather than from the parameter; the click listeners
         * below capture this i and use it as the index into fieldGroups.
         */
        @Override
        public void onBindViewHolder(UploadHolder holder, @SuppressLint("RecyclerView") int position) {

            final int i = holder.getAdapterPosition();
            // Without a header, i must lie in 0..size-1. With a header it must lie in 1..size. Any
            // other position binds nothing.
            if (i >= getItemCount()) {
                return;
            }

            if(customHeaderView != null){
                if (i > fieldGroups.size() || i <= 0) {
                    return;
                }
            }else{
                if (i >= fieldGroups.size()) {
                    return;
                }
            }

            final List<Field> holderField = fieldGroups.get(i);

            // Chooses among three row kinds. A row with IsDelete and no FilePath is opened by its
            // fileUrl in a web view. A row with IsDelete and a FilePath is a picked file opened
            // through FileProvider. A row without IsDelete is opened locally and simply removed.
            // Any exception while binding is caught, leaving the row as far as it got.
            try {
                String uploadUri = Linq.stream(holderField)
                        .where(h -> h.control
                                .id.equals("FilePath"))
                        .select(h -> h.control.value)
                        .firstOrNull();

                Field holderIsDeleteField = Linq.stream(holderField)
                        .where(h -> h.control
                                .id.equals("IsDelete"))
                        .select(IdentityFieldSelector.INSTANCE)
                        .firstOrNull();

                // A holder that showed a row flagged for deletion or a read-only row gets its size
                // and remove button back.
                ViewGroup.MarginLayoutParams rowParams = (RecyclerView.LayoutParams) holder.uploadPanel.getLayoutParams();
                rowParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                rowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                holder.uploadPanel.setLayoutParams(rowParams);
                holder.removeButton.setVisibility(View.VISIBLE);

                if (holderIsDeleteField != null) {
                    // parseBoolean is true only for "true" in any letter case. A row flagged this
                    // way is collapsed to zero size with no margins instead of being removed, and
                    // binding stops, so it gets no listeners.
                    if (Boolean.parseBoolean(holderIsDeleteField.control.value)) {
                        ViewGroup.MarginLayoutParams params =
                                (RecyclerView.LayoutParams) holder.uploadPanel.getLayoutParams();

                        params.height = 0;
                        params.width = 0;
                        params.setMargins(0,0,0,0);
                        holder.uploadPanel.setLayoutParams(params);
                        return;
                    }
                    // The title comes from the FileUpload field's fileName attribute.
                    bindFileName(holderField,holder.titleText , ControlType.FileUpload.getValue());
                    // An empty FilePath means no local file backs this row. Tapping the header
                    // opens the FileUpload field's fileUrl in WebViewActivity under the "url"
                    // extra, and does nothing when that URL is empty.
                    if (TextUtils.isEmpty(uploadUri)) {
                        final String fileUrl = getFileValue(holderField, true);
                        holder.headerPanel.setOnClickListener(view -> {
                            if (!TextUtils.isEmpty(fileUrl)) {
                                Intent intent = new Intent(activity, WebViewActivity.class);
                                intent.putExtra("url", fileUrl);
                                startActivity(intent);
                            }
                        });


                        // A read-only IsDelete field hides the remove button, so such a row can't
                        // be flagged for deletion.
                        if (holderIsDeleteField.control.attribute.isReadonly) {
                            holder.removeButton.setVisibility(View.GONE);
                        }else{
                            holder.removeButton.setOnClickListener(view -> {
                                // Flags the field deleted, then removes index i from both the
                                // adapter list and groups. This relies on the two lists staying
                                // aligned. The activity's areas are rebuilt from the remaining
                                // rows, so the saved record no longer holds the file.
                                holderIsDeleteField.control.value = "true";
                                removeInternal(fieldGroups, i);
                                groups.remove(i);
                                notifyItemRangeChanged(i, fieldGroups.size());
                                clearAreaFields();
                            });
                        }
                    } else {
                        // Tapping the title opens the row's FilePath. A path that exists on disk
                        // is shared through the FileProvider authority with a read grant and the
                        // MIME type the resolver gives. Any exception shows a snackbar on
                        // rootView. A path that isn't a file on disk, such as a content URI from
                        // the picker, is parsed and opened directly.
                        holder.titleText.setOnClickListener(view -> {
                            final String path = getFileValue(holderField, false);
                            if (!TextUtils.isEmpty(path)) {
                                File file = new File(path);
                                if (file.exists()) {
                                    try {
                                        Uri uri = FileProvider.getUriForFile(activity, "com.solrabex.qdmsv2.provider", file);
                                        String mime = activity.getContentResolver().getType(uri);
                                        Intent target = new Intent();
                                        target.setAction(Intent.ACTION_VIEW);
                                        target.setDataAndType(uri, mime);
                                        target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        startActivity(target);
                                    } catch (Exception e) {
                                        Log.e("NotFoundException", e.getMessage());
                                        Snackbar.make(rootView, getString(R.string.cant_open_file), Snackbar.LENGTH_LONG).show();
                                    }
                                } else {
                                    Intent target = new Intent();
                                    target.setAction(Intent.ACTION_VIEW);
                                    target.setData(Uri.parse(path));
                                    target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    startActivity(target);
                                }
                            }
                        });
                        // Also drops the row's entry from pendingPaths, so reloadFiles won't
                        // recreate it. The index assumes the picked rows are the last
                        // pendingPaths.size() rows, in the same order. For example, with 5 rows
                        // and 3 pending paths the offset is 2, so row 3 removes pendingPaths[1].
                        holder.removeButton.setOnClickListener(view -> {
                            if (pendingPaths.size() > 0) {
                                int pendingPathsSize = fieldGroups.size() - pendingPaths.size();
                                int index = i - pendingPathsSize;
                                pendingPaths.remove(index);
                            }
                            fieldGroups.remove(i);
                            // items is pointed at fieldGroups so that the fragment and the adapter
                            // read the same list after the removal.
                            items = fieldGroups;
                            notifyDataSetChanged();
                            clearAreaFields();
                        });
                    }
                } else {
                    // Unlike the branch above, a path that isn't a file on disk does nothing here,
                    // and only ActivityNotFoundException is caught when no app can open the file.
                    bindFileName(holderField,holder.titleText , ControlType.FileUpload.getValue());
                    holder.titleText.setOnClickListener(view -> {
                        final String path = getFileValue(holderField, false);
                        if (!TextUtils.isEmpty(path)) {
                            File file = new File(path);
                            if (file.exists()) {
                                try {
                                    Uri uri = FileProvider.getUriForFile(activity, "com.solrabex.qdmsv2.provider", file);
                                    String mime = activity.getContentResolver().getType(uri);
                                    Intent target = new Intent();
                                    target.setAction(Intent.ACTION_VIEW);
                                    target.setDataAndType(uri, mime);
                                    target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    startActivity(target);
                                } catch (ActivityNotFoundException e) {
                                    Log.e("NotFoundException", e.getMessage());
                                    Snackbar.make(rootView, getString(R.string.cant_open_file), Snackbar.LENGTH_LONG).show();
                                }
                            }
                        }
                    });
                    // pendingPaths is left as it is here. notifyItemRangeChanged rebinds every
                    // remaining row, so each click listener captures its new position after the
                    // shift.
                    holder.removeButton.setOnClickListener(view -> {
                        fieldGroups.remove(i);
                        items = fieldGroups;
                        notifyItemRemoved(i);
                        notifyItemRangeChanged(0,fieldGroups.size());
                        clearAreaFields();
                    });
                }
            } catch (Exception e) {
            }
        }

        /**
         * Sets the row title from the first field whose controlType equals the given type.
         * FileUpload takes the attribute's fileName, text and date/time controls take the value,
         * and others take the text. A hidden field hides the view, and a non-empty textColor goes
         * through Color.parseColor, which accepts forms such as "#RRGGBB".
         */
        private void bindFileName(List<Field> pendingField, TextView fileNameView, Integer controlType) {
            Field currentField = Linq.stream(pendingField)
                    .where(h -> h.controlType.equals(controlType))
                    .select(IdentityFieldSelector.INSTANCE)
                    .firstOrNull();

            if (currentField != null) {
                String text;
                switch (ControlType.fromValue(currentField.controlType)) {
                    case FileUpload:
                        text = currentField.control.attribute.fileName;
                        break;
                    case TextBox:
                    case DatePicker:
                    case TimePicker:
                    case DateTimePicker:
                        text = currentField.control.value;
                        break;
                    default:
                        text = currentField.control.text;
                        break;
                }

                fileNameView.setText(text);

                if (currentField.attribute != null) {
                    if (!currentField.attribute.visibility) {
                        fileNameView.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(currentField.attribute.textColor)) {
                        fileNameView.setTextColor(Color.parseColor(currentField.attribute.textColor));
                    }
                }
            }
        }

        /**
         * With isUrl true, returns the FileUpload field's fileUrl attribute, or null when the
         * field, its control or its attribute is missing. With isUrl false, returns the value of
         * the first FilePath field.
         */
        private String getFileValue(List<Field> pendingField, boolean isUrl) {
            String fileValue = null;
            if (isUrl) {
                Field field = Linq.stream(pendingField)
                        .where(h -> h.controlType.equals(ControlType.FileUpload.getValue()))
                        .select(h -> h)
                        .firstOrNull();
                if (field != null && field.control != null) {
                    Attribute attribute = field.control.attribute;
                    if (attribute != null) {
                        fileValue = attribute.fileUrl;
                    }
                }
            } else {
                fileValue = Linq.stream(pendingField)
                        .where(h -> h.control
                                .id.equals("FilePath"))
                        .select(h -> h)
                        .firstOrNull().control.value;
            }
            return fileValue;
        }

        /**
         * -1 means no sticky header ids are produced for any row.
         */
        @Override
        public long generateHeaderId(int i) {
            return -1;
        }

        /**
         * Counts the field groups only; getItemCount is used elsewhere and may count header and
         * footer rows as well.
         */
        @Override
        public int getAdapterItemCount() {
            return fieldGroups.size();
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            return null;
        }

        /**
         * The id is just the position, so ids shift when a row above is removed.
         */
        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public UploadHolder onCreateViewHolder(ViewGroup parent) {
            final View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.upload_template_1_item, parent, false);
            return new UploadHolder(root);
        }

        /**
         * Caches the row's views; uploadPanel is the view that onBindViewHolder collapses for
         * deleted rows and restores on reuse.
         */
        public class UploadHolder extends RecyclerView.ViewHolder {

            final LinearLayout headerPanel;
            final LinearLayout uploadPanel;
            final FancyButton removeButton;
            final TextView titleText;
                        public UploadHolder(View itemView) {
                super(itemView);
                headerPanel = itemView.findViewById(R.id.PnlHeader1);
                LinearLayout headerPanel2 = itemView.findViewById(R.id.PnlHeader2);
                uploadPanel = itemView.findViewById(R.id.PnlUploadTemplate1);
                removeButton = itemView.findViewById(R.id.btnRemove);
                titleText = itemView.findViewById(R.id.txtHeader1);
                TextView titleText2 = itemView.findViewById(R.id.txtHeader2);
            }
        }
    }

    /**
     * Fills a cloned template for one picked URI. FilePath gets the URI, the FileUpload field gets
     * a display name and, as its value, ProgressHelper's encoding of the resolved file. A name
     * shared with earlier pending paths gets a counter: with pendingPaths [a/report.pdf,
     * b/report.pdf], the entry for b becomes "report(1).pdf".
     */
    private void fillFileFields(Collection<Field> field, String fileUrl, ArrayList<String> pendingPaths) {
        Field fileValue = Linq.stream(field)
                .where(h -> h.controlType.equals(ControlType.FileUpload.getValue()))
                .select(IdentityFieldSelector.INSTANCE)
                .firstOrNull();

        Field pathField = Linq.stream(field)
                .where(h -> h.control
                        .id.equals("FilePath"))
                .select(IdentityFieldSelector.INSTANCE)
                .firstOrNull();

        // Nothing is filled unless the group has both a FileUpload field and a FilePath field,
        // each with a control.
        if (fileValue != null && fileValue.control != null && pathField != null && pathField.control != null) {
            // FilePath is set before the try, so the row keeps its URI even when reading the
            // document's name or encoding fails below.
            pathField.control.value = fileUrl;
            try {
                Uri uri = Uri.parse(fileUrl);
                DocumentFile mFileDocument = DocumentFile.fromSingleUri(activity, uri);
                String baseName = fileBaseName(mFileDocument.getName());
                String name = baseName;
                int index = 1;

                for (String pathItem : pendingPaths) {
                    // Server paths and the path itself are skipped. Only paths earlier in
                    // pendingPaths count, so the first copy of a name stays unnumbered and the
                    // n-th later copy gets (n-1).
                    if (pathItem.contains("isServer") || pathItem.equals(fileUrl)) {
                        continue;
                    }

                    if (pendingPaths.indexOf(pathItem) < pendingPaths.indexOf(fileUrl)) {
                        Uri compareUri = Uri.parse(pathItem);
                        DocumentFile compareDoc = DocumentFile.fromSingleUri(activity, compareUri);
                        String compareBaseName = fileBaseName(compareDoc.getName());
                        if (compareBaseName.equals(baseName) && fileExtension(compareDoc.getName()).equals(fileExtension(mFileDocument.getName()))) {
                            name = String.format("%s(%d)", baseName, index);
                            index++;
                        }
                    }
                }

                fileValue.control.attribute.fileName =  name + "." + fileExtension(mFileDocument.getName());
                fileValue.control.value = ProgressHelper.getInstance(activity).encode(new File(ProgressHelper.getInstance(activity).resolvePath(mFileDocument.getUri())));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Asks the adapter to rebind row 0, passing the filled FileUpload field as the change
            // payload.
            adapter.notifyItemChanged(0, fileValue);
        }
    }

    /**
     * Appends each URI not already present, in first-seen order, which fillFileFields depends on
     * for its numbering. When the list is empty, all URIs are added at once and the loop then
     * finds each of them present.
     */
    private void addPendingPaths (ArrayList<String> uris) {
        if (pendingPaths.size() == 0) {
            pendingPaths.addAll(uris);
        }
        for (final String uri : uris) {
            if (!pendingPaths.contains(uri)) {
                pendingPaths.add(uri);
            }
        }
    }

    /**
     * Returns the text after the last dot: "a.tar.gz" gives "gz". A name with no dot comes back
     * whole.
     */
    private String fileExtension(String fileName) {
        String[] parts = fileName.split("\\.");
        List<String> arrayParts = new ArrayList<>();
        Collections.addAll(arrayParts, parts);
        return arrayParts.get(arrayParts.size() - 1);
    }

    /**
     * Strips the last dot-separated part. Two parts give the first, and more parts are joined with
     * spaces: "my.report.v2.pdf" gives "my report v2". A name with no dot comes back whole.
     */
    private String fileBaseName(String fullName) {
        String[] parts = fullName.split("\\.");
        String name = fullName;

        if (parts.length == 2) {
            name = parts[0];
        } else if (parts.length > 2) {
            List<String> arrayParts = new ArrayList<>();
            Collections.addAll(arrayParts, parts);
            arrayParts.remove(arrayParts.size() - 1);
            name = TextUtils.join(" ", arrayParts);
        }
        return name;
    }

    /**
     * Rebuilds the rows from scratch. items is cleared, groups is relisted in the case the
     * condition below allows, then one row is added for each non-server pending path and
     * everything is written back to the activity. Each reload recreates rows for all pending
     * paths, not just the new ones.
     */
    private void reloadFiles() {
        List<List<Field>> newFields = new ArrayList<>();
        adapter.clearInternal(items);
        List<List<Field>> localGroups = activity.getFieldGroups(tabPosition,0);
        // groups is relisted when it is empty or when the activity currently holds more than one
        // group for this tab.
        if (groups.size() == 0 || localGroups.size() > 1) {
            updateList(groups);
        }
        for (String uriPath : pendingPaths) {
            if (uriPath.contains("isServer")) {
                continue;
            }
            Type typeField = new TypeToken<ArrayList<Field>>(){}.getType();
            // The JSON round trip gives each path its own copy of the template, so filling one row
            // doesn't change the others or fields itself.
            List<Field> tmpFields = gson.fromJson(gson.toJson(fields), typeField);
            fillFileFields(tmpFields, uriPath, pendingPaths);
            newFields.add(tmpFields);
        }
        updateList(newFields);
        syncFieldsToActivity();
    }

    /**
     * Request 233 comes from the image picker and 234 from the document picker. Both are handled
     * alike: a single URI arrives in getData and several arrive as clip items. Other request codes
     * return without a reload. selectedUris is reset on each result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            selectedUris = new ArrayList<>();

            switch (requestCode) {
                case 233://Picture Selected
                    if (data.getData() == null) {
                        if(data.getClipData() != null) {
                            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                                selectedUris.add(data.getClipData().getItemAt(i).getUri().toString());
                                // addPendingPaths runs once per clip item over the list so far,
                                // and its duplicate check keeps repeated URIs out of pendingPaths.
                                addPendingPaths(selectedUris);
                            }
                        }
                    } else {
                        selectedUris.add(data.getData().toString());
                        addPendingPaths(selectedUris);
                    }
                    break;
                case 234://Document Selected
                    if (data.getData() == null) {
                        if(data.getClipData() != null) {
                            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                                selectedUris.add(data.getClipData().getItemAt(i).getUri().toString());
                                addPendingPaths(selectedUris);
                            }
                        }
                    } else {
                        selectedUris.add(data.getData().toString());
                        addPendingPaths(selectedUris);
                    }
                    break;
                default:
                    return;
            }
            reloadFiles();
        }
    }

    public void openDocumentPicker() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setFlags(
                Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
        );

        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        String[] mimeTypes = {"application/msword","application/vnd.openxmlformats-officedocument.wordprocessingml.document", // .doc & .docx
                "application/vnd.ms-powerpoint","application/vnd.openxmlformats-officedocument.presentationml.presentation", // .ppt & .pptx
                "application/vnd.ms-excel","application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", // .xls & .xlsx
                "application/pdf", "text/plain"};

        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);

        startActivityForResult(intent, 234);
    }

    /**
     * Asks for one or more images through ACTION_GET_CONTENT, limited to BMP, GIF, JPEG, PNG and
     * TIFF. Request code 233 must match onActivityResult.
     */
    public void openImagePicker() {
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setFlags(
                Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
        );

        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.setAction(Intent.ACTION_GET_CONTENT);

        String[] mimeTypes = {"image/bmp","image/gif", "image/jpeg", "image/png", "image/tiff"};
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);

        startActivityForResult(intent, 233);
    }

    /**
     * Reads the arguments written by newInstance. Without arguments, tabPosition stays -1 and
     * readonly stays false.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle extras = getArguments();
        if(extras != null) {
            servicePath = extras.getString("ServicePath");
            tabPosition  = extras.getInt("TabPosition");
            readonly = extras.getBoolean("IsReadonly",false);
        }
    }

    /**
     * A read-only fragment gets an empty menu. With a service path, the first tab's button type
     * chooses the save or filter menu, and a NULL type shows a warning whose OK button finishes
     * the activity. Without a service path, the save menu is used.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        if (!readonly) {
            if (!TextUtils.isEmpty(servicePath)) {
                Tab currentTab = activity.getTabs().get(0);
                switch (ToolbarAction.fromValue(currentTab.attribute.tabButtonType)) {
                    case SAVE:
                        getActivity().getMenuInflater().inflate(R.menu.dynamic_activity_save, menu);
                        break;
                    case SEARCH:
                        getActivity().getMenuInflater().inflate(R.menu.dynamic_activity_filter, menu);
                        break;
                    case NULL:
                        CustomAlertDialog customAlertDialog = RequestFactory.getInstance(activity).createRequestWithText(
                                getString(R.string.hata),
                                String.format(getString(R.string.error_system_administrator), "OptionsMenuButton = null"),
                                CustomAlertDialog.AlertType.WARNING,
                                false,
                                false,
                                true);
                        customAlertDialog.setPositiveButton(getString(R.string.tamam), view ->
                                getActivity().finish());
                        customAlertDialog.show();
                        break;
                }
            } else {
                getActivity().getMenuInflater().inflate(R.menu.dynamic_activity_save, menu);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept because the snackbars shown from row clicks are anchored to it.
        rootView = inflater.inflate(R.layout.upload_template1_fragment, container, false);
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets UploadPermissionHelper act on its own permission requests.
        UploadPermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    private UltimateRecyclerView recyclerView;
    protected UploadAdapter adapter;
    private FloatingActionMenu fabMenu;

    /**
     * The list the adapter was built on; the remove handlers reassign it to the adapter's list.
     */
    private List<List<Field>> items = new ArrayList<>();
    /**
     * Template group taken from the first field group; reloadFiles clones it for each picked file
     * and syncFieldsToActivity inserts it into area 0.
     */
    public List<Field> fields = new ArrayList<>();
    private String servicePath;
    private DynamicActivity activity;
    private Integer tabPosition = -1;
    /**
     * Attachment rows copied from the activity, without the template.
     */
    private List<List<Field>> groups = new ArrayList<>();
    private ArrayList<String> selectedUris = new ArrayList<>();

    /**
     * Debounce flag for the attach buttons; openAttachment clears it and a delayed task sets it
     * again.
     */
    private boolean clickEnabled = true;
    private boolean readonly;

    private Gson gson = new Gson();
    /**
     * Picked and stored file URIs in first-seen order; entries containing "isServer" are skipped
     * when rows are built and names are numbered.
     */
    private final ArrayList<String> pendingPaths = new ArrayList<>();
}
