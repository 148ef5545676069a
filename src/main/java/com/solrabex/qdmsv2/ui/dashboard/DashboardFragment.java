/*
 * Shows a dashboard menu fetched from MenuService as an expandable list, with one group per
 * section header, and opens a screen for each tapped entry. Every fetch goes through loadMenu,
 * whether it comes from loading, resuming, a swipe refresh or a tap on the error view. A
 * successful result replaces menuItems, derives the headers again, rebuilds the adapter in
 * setupListView and then shows or hides the empty-state view. menuItems, sectionHeaders and
 * sectionItems are the state these steps and the adapter share. setupListView must run once from
 * onViewReady before a result arrives, because setMenuItems uses menuAdapter and sectionHeaders.
 */
package com.solrabex.qdmsv2.ui.dashboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.base.BaseFragment;
import com.solrabex.qdmsv2.common.ActionCommand;
import com.solrabex.qdmsv2.common.RequestCode;
import com.solrabex.qdmsv2.common.ScreenType;
import com.solrabex.qdmsv2.helpers.DashboardMenuAdapter;
import com.solrabex.qdmsv2.helpers.ProgressHelper;
import com.solrabex.qdmsv2.network.callbacks.ErrorNotifier;
import com.solrabex.qdmsv2.restApi.models.GenericResultModel;
import com.solrabex.qdmsv2.restApi.models.menu.GetMenuResultItem;
import com.solrabex.qdmsv2.service.MenuService;
import com.solrabex.qdmsv2.service.SessionManager;
import com.solrabex.qdmsv2.ui.dynamic.DynamicActivity;
import com.solrabex.qdmsv2.ui.login.LoginQRCodeActivity;
import com.solrabex.qdmsv2.ui.webView.WebViewActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class DashboardFragment extends BaseFragment {

    private ExpandableListView expandableListView;
    private DashboardMenuAdapter menuAdapter;
    /**
     * Group titles in display order. The adapter is built over this list and sectionItems, and
     * setupListView replaces both with new objects on each call.
     */
    private List<String> sectionHeaders;
    private HashMap<String, List<GetMenuResultItem>> sectionItems;
    /**
     * The items of the last result in the order they were received; the grouping steps read from
     * this list.
     */
    private final List<GetMenuResultItem> menuItems = new ArrayList<>();
    private SwipeRefreshLayout refreshLayout;
    /**
     * The last tapped entry, kept so that onActivityResult can reuse its url and header after a
     * scan.
     */
    private GetMenuResultItem selectedItem;
    /**
     * Cleared on each handled tap and set back two seconds later, so taps in between do nothing.
     */
    private boolean itemClickEnabled =true;
    /**
     * The error view inflated by the last showEmptyState call, which the next call removes from
     * the frame.
     */
    private View errorView;

    @Override
    public void loadData() {
        loadMenu();
    }

    @Override
    public void onViewReady(Bundle savedInstanceState) {
        setupListView();
    }

    @Override
    public void onFragmentCreated(Bundle savedInstanceState) {}



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetches the menu on every resume, so returning from an opened screen reloads it.
        loadMenu();

        // setupScreen(true) is called only when the session holds a real username; a null or empty
        // one leaves the activity screen unchanged.
        if (!TextUtils.isEmpty(SessionManager.getInstance(getActivity()).getRealUsername())){
            ((DashboardActivity) Objects.requireNonNull(getActivity()))
                    .setupScreen(true);
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dashboard_fragment, container, false);
    }

    private void updateSections(List<String> headers, HashMap<String, List<GetMenuResultItem>> items) {
        sectionHeaders = headers;
        sectionItems = items;
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Builds one list per known header by scanning all of menuItems, so the cost is the number of
     * headers times the number of items. The headers are collected from these same items, so every
     * list has at least one entry, which sortSectionsById needs when it reads get(0). With no
     * headers the map stays empty and is not sorted.
     */
    private HashMap<String, List<GetMenuResultItem>> groupItemsBySection() {
        HashMap<String, List<GetMenuResultItem>> grouped = new HashMap<>();

        if (sectionHeaders != null && sectionHeaders.size() > 0) {
            for (String header : sectionHeaders) {
                List<GetMenuResultItem> groupItems = new ArrayList<>();

                for (GetMenuResultItem item : menuItems) {
                    if (header.equals(item.sectionHeader)) {
                        groupItems.add(item);
                    }
                    // The put runs once for each scanned item but always stores the same list, so
                    // the entry ends up holding all the matches.
                    grouped.put(header, groupItems);
                }
            }

            grouped = sortSectionsById(grouped);
        }

        return grouped;
    }

    /**
     * Orders the sections by the sectionId of each section's first item and returns them in a
     * LinkedHashMap, so iteration keeps that order. Example: items with the headers Reports
     * (sectionId 2) and Assets (sectionId 1) arrive in that order; the result iterates Assets and
     * then Reports, and setupListView copies that order into sectionHeaders.
     */
    private HashMap<String, List<GetMenuResultItem>> sortSectionsById(
            HashMap<String, List<GetMenuResultItem>> sectionItems) {

        List<Map.Entry<String, List<GetMenuResultItem>>> entryList = new LinkedList<>(sectionItems.entrySet());

        Collections.sort(entryList, (o1, o2) -> {
            if (o1 != null && o2 != null) {
                return (o1.getValue().get(0).sectionId).compareTo(o2.getValue().get(0).sectionId);
            }
            return 0;
        });

        HashMap<String, List<GetMenuResultItem>> sortedMap = new LinkedHashMap<>();
        for (Map.Entry<String, List<GetMenuResultItem>> entry : entryList) {
            sortedMap.put(entry.getKey(), entry.getValue());
        }

        return sortedMap;
    }

    /**
     * Keeps the first occurrence of each header in item order and skips any header seen again, so
     * duplicates never form two groups. This order only lasts until sortSectionsById reorders the
     * groups.
     */
    private List<String> collectSectionHeaders(List<GetMenuResultItem> items) {
        List<String> headers = new ArrayList<>();

        for (GetMenuResultItem item : items) {
            if (!headers.contains(item.sectionHeader)) {
                headers.add(item.sectionHeader);
            }
        }

        return headers;
    }

    /**
     * Opens a dynamic page that the session stored for later, at most once: the stored URL is
     * overwritten with an empty string before the activity starts, so the next fetch finds nothing
     * to open.
     */
    private void openPendingDynamicPage()
    {
        if(!TextUtils.isEmpty(SessionManager.getInstance(getActivity()).getDynamicRedirectUrl()))
        {
            Intent intent = new Intent(getActivity(), DynamicActivity.class);
            intent.putExtra("ServicePath", SessionManager.getInstance(getActivity()).getDynamicRedirectUrl());
            intent.putExtra("PageHeader", getString(R.string.app_name));
            SessionManager.getInstance(getActivity()).saveDynamicRedirectUrl("");
            startActivity(intent);
        }
    }

    /**
     * Detaching the old adapter empties the list until setupListView attaches a new one. The
     * headers are then computed again from the new items, in the order they first appear.
     */
    private void setMenuItems(List<GetMenuResultItem> items) {
        if (!menuAdapter.isEmpty()) {
            expandableListView.setAdapter((ExpandableListAdapter) null);
        }

        menuItems.clear();
        sectionHeaders.clear();
        menuItems.addAll(items);
        sectionHeaders = collectSectionHeaders(items);
    }

    public static DashboardFragment newInstance() {
        return new DashboardFragment();
    }

    /**
     * Inflates a new error view on each call and removes the one shown before. For an empty menu
     * the view is added over the main frame, and tapping it retries the load and removes it.
     */
    private void showEmptyState(List<GetMenuResultItem> list){
        View view = getLayoutInflater().inflate(R.layout._view_error_dashboard, null, false);
        FrameLayout frameLayout = getActivity().findViewById(R.id.mainFrameLayout);
        // Removing the previous view first stops repeated fetches from stacking error views in the
        // frame.
        frameLayout.removeView(errorView);
        errorView = view;
        if (list.isEmpty()){
            expandableListView.setEmptyView(view);
            frameLayout.addView(view);
            view.setOnClickListener(v -> {
                loadMenu();
                frameLayout.removeView(view);
            });
        }else{
            frameLayout.removeView(view);
        }

    }

    private void setupListView() {
        // The views are found through the host activity's view hierarchy, so that hierarchy must
        // contain expandableView and refreshDashboardLayout.
        expandableListView = getActivity().findViewById(R.id.expandableView);
        expandableListView.setGroupIndicator(null);
        expandableListView.setChildIndicator(null);
        expandableListView.setDivider(getResources().getDrawable(R.color.colorPrimary));


        // Groups and headers are rebuilt from menuItems on every call. On the first call, from
        // onViewReady, menuItems is still empty, so the list starts with no groups.
        sectionItems = groupItemsBySection();
        sectionHeaders = new ArrayList<>(sectionItems.keySet());

        // A new adapter is created over the new collections each time, because the fields now
        // point to new objects.
        menuAdapter = new DashboardMenuAdapter(getActivity(), sectionHeaders, sectionItems);
        expandableListView.setAdapter(menuAdapter);

        refreshLayout = getActivity().findViewById(R.id.refreshDashboardLayout);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);

        // The fetch runs asynchronously, so the spinner stops at once and the updated menu arrives
        // later through onSuccess. updateSections only redraws the data already held.
        refreshLayout.setOnRefreshListener(() ->{
            loadMenu();
            updateSections(sectionHeaders, sectionItems);
            refreshLayout.setRefreshing(false);
        });

        expandableListView.setOnChildClickListener((parent, view, groupPosition, childPosition, id) -> {

            if (itemClickEnabled) {
                // The group position indexes sectionHeaders, whose order matches the sorted map
                // the adapter was built from.
                selectedItem = sectionItems.get(sectionHeaders.get(groupPosition))
                        .get(childPosition);

                // Ignore further taps for two seconds
                itemClickEnabled = false;
                new Handler().postDelayed(() -> itemClickEnabled = true, 2000);

                // A request code marks the cases that start an activity for a result after the
                // switch; cases that leave it null start nothing there.
                Intent intent = null;
                RequestCode requestCode = null;


                // Types not listed here start nothing. Dynamic pages, user settings and logout
                // return early. The page header falls back to header when pageHeader is empty.
                switch (ActionCommand.fromValue(selectedItem.type)) {
                    // The scanner's result comes back to onActivityResult under this request code.
                    case OpenQRReader:
                        intent = new Intent(getActivity(), LoginQRCodeActivity.class);
                        intent.putExtra("ServicePath", selectedItem.url);
                        intent.putExtra("PageHeader", !TextUtils.isEmpty(selectedItem.pageHeader) ? selectedItem.pageHeader : selectedItem.header);
                        requestCode = RequestCode.BARCODE_REQUEST_FOR_ASSET_HISTORY_CODE;
                        break;
                    case OpenAssetMap:
                        intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("url", selectedItem.url);
                        intent.putExtra("isMap", true);
                        requestCode = RequestCode.WEB_VIEW_FOR_ASSET_SELECTED;
                        break;
                    case Dynamic:
                        intent = new Intent(getActivity(), DynamicActivity.class);
                        intent.putExtra("ServicePath", selectedItem.url);
                        intent.putExtra("PageHeader", !TextUtils.isEmpty(selectedItem.pageHeader) ? selectedItem.pageHeader : selectedItem.header);
                        startActivity(intent);
                        return true;
                    case UserSetting:
                        ((DashboardActivity) getActivity()).openUserSettings();
                        return true;
                    case UserLogout:
                        ((DashboardActivity) getActivity()).logout();
                        return true;
                }

                if (requestCode!= null){
                    startActivityForResult(intent, requestCode.getValue());
                }

            }

        // Returning true marks the click as handled, including while taps are being ignored.
        return true;
        });
    }

    /**
     * Shows the progress indicator, requests the Dashboard menu and handles the reply in the
     * notifier. Each overridden callback posts its work to the UI thread because that work touches
     * views.
     */
    public  void loadMenu(){
        ProgressHelper.getInstance(getActivity()).showLoading();
        MenuService.getInstance(getActivity()).getMenu(
                "Menu",
                ScreenType.Dashboard.getValue(),
                "",
                new ErrorNotifier<List<GetMenuResultItem>>(getActivity()) {
                    @Override
                    public void onFinish() {
                        Objects.requireNonNull(getActivity()).runOnUiThread(() -> {
                            openPendingDynamicPage();
                            ProgressHelper.getInstance(getActivity()).hideLoading();
                        });
                    }

                    @Override
                    public void showError(GenericResultModel model, boolean showMessage) {
                        super.showError(model, showMessage);
                        Objects.requireNonNull(getActivity()).runOnUiThread(() -> {
                            ProgressHelper.getInstance(getActivity()).hideLoading();
                            setMenuItems(new ArrayList<>());
                        });
                    }

                    @Override
                    public void onSuccess(List<GetMenuResultItem> menuResultItems) {
                        Objects.requireNonNull(getActivity()).runOnUiThread(() -> {
                            setMenuItems(menuResultItems);
                            setupListView();
                            showEmptyState(menuResultItems);
                        });
                    }
                }
        );
    }




    /**
     * A code scanned from the QR reader entry opens that entry's screen for the scanned code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on the QR reader's request code, an OK result and a non-empty scan, and reuses
        // the entry that selectedItem remembered when it was tapped.
        if (requestCode == RequestCode.BARCODE_REQUEST_FOR_ASSET_HISTORY_CODE.getValue() && resultCode == Activity.RESULT_OK
                && data != null && !TextUtils.isEmpty(data.getStringExtra("SCAN_RESULT")) && selectedItem != null) {
            Intent intent = new Intent(getActivity(), DynamicActivity.class);
            intent.putExtra("ServicePath", selectedItem.url);
            intent.putExtra("PageHeader", !TextUtils.isEmpty(selectedItem.pageHeader) ? selectedItem.pageHeader : selectedItem.header);
            intent.putExtra("BarcodeData", data.getStringExtra("SCAN_RESULT"));
            startActivity(intent);
        }
    }
}
