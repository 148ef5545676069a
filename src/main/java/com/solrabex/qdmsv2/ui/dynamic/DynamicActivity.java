package com.solrabex.qdmsv2.ui.dynamic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import br.com.zbra.androidlinq.Linq;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.base.BaseActivity;
import com.solrabex.qdmsv2.bottomsheet.CustomAlertDialog;
import com.solrabex.qdmsv2.common.ApprovalStatus;
import com.solrabex.qdmsv2.common.ControlType;
import com.solrabex.qdmsv2.common.PageType;
import com.solrabex.qdmsv2.common.FieldAction;
import com.solrabex.qdmsv2.common.ModuleType;
import com.solrabex.qdmsv2.common.PageViewType;
import com.solrabex.qdmsv2.common.RequestCode;
import com.solrabex.qdmsv2.common.ResultCode;
import com.solrabex.qdmsv2.common.SubmitActionType;
import com.solrabex.qdmsv2.common.TemplateId;
import com.solrabex.qdmsv2.components.qdms.QdmsViewPager;
import com.solrabex.qdmsv2.actionpopup.DynamicActionPopup;
import com.solrabex.qdmsv2.helpers.ProgressHelper;
import com.solrabex.qdmsv2.helpers.ResultCallback;
import com.solrabex.qdmsv2.network.callbacks.ErrorNotifier;
import com.solrabex.qdmsv2.restApi.models.GenericResultModel;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Area;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Condition;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Criteria;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Event;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;
import com.solrabex.qdmsv2.restApi.models.qdmsController.QDMSController;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Tab;
import com.solrabex.qdmsv2.restApi.models.results.AddOrUpdateResultModel;
import com.solrabex.qdmsv2.restApi.models.results.DetailFormButton;
import com.solrabex.qdmsv2.selectablelist.DelegationListFragment;
import com.solrabex.qdmsv2.selectablelist.FilterTemplate1Fragment;
import com.solrabex.qdmsv2.selectablelist.FormTemplate2Fragment;
import com.solrabex.qdmsv2.selectablelist.FormTemplateFragment;
import com.solrabex.qdmsv2.selectablelist.QuestionTemplateFragment;
import com.solrabex.qdmsv2.selectablelist.QuickQuestionFragment;
import com.solrabex.qdmsv2.selectablelist.SelectableListFragment;
import com.solrabex.qdmsv2.selectablelist.SelectableListFragment2;
import com.solrabex.qdmsv2.selectablelist.SubTemplateFragment;
import com.solrabex.qdmsv2.selectablelist.SubTemplateFragment2;
import com.solrabex.qdmsv2.selectablelist.TableListFragment;
import com.solrabex.qdmsv2.selectablelist.UploadFragment;
import com.solrabex.qdmsv2.selectablelist.WebViewFragment;
import com.solrabex.qdmsv2.service.ApiService;
import com.solrabex.qdmsv2.service.ConditionEvaluator;
import com.solrabex.qdmsv2.service.RequestFactory;
import com.solrabex.qdmsv2.service.SessionManager;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class DynamicActivity extends BaseActivity {

    /**
     * Shared by every instance: returnToPreviousActivity stores a path here, and onResume reloads
     * with it only when isResumeReload has been set; a null value makes reloadTabs keep the
     * current servicePath.
     */
    private static String lastReturnServicePath = null;
    QdmsViewPager viewPager;
    TabPagerAdapter pagerAdapter;
    private String servicePath;
    private String broadcastId;
    private String pageHeader;
    private String barcodeData;
    /**
     * Both come from intent extras, with -1 when absent, and are only handed on: to the filter,
     * form and list fragments, and, for the row, back to the opener in sendResultBroadcast.
     */
    private int comeToTabPosition = -1;
    private int comeToRowPosition = -1;

    /**
     * Filled from the first loaded tab's redirectServicePath, only on the load path without a
     * query string; a newer DynamicActivity reads this field from the screen below it in
     * returnToPreviousActivity.
     */
    public String redirectServicePath;

    public Boolean isFirstLoad;
    public Boolean isReadonly = false;
    public Boolean isEdit = false;
    /**
     * Public so TabsResponseCallback can clear it; onResume also clears it, showing progress
     * again, when the activity comes back while it is still set.
     */
    public Boolean isRequestPending = false;
    /**
     * onTabSelected ignores taps while this is true; the runnable posted by setupTabs and
     * TabsResponseCallback set it back to false after refreshTabs. In onResume a true value
     * without isResumeReload triggers a fresh callService on the current path.
     */
    public Boolean isRefreshing = false;
    public Boolean isResumeReload = false;
    /**
     * Sent as the page number only when recordId is not positive; clearTabs and
     * TabsResponseCallback reset it to 1.
     */
    public int page = 1;
    /**
     * A positive id switches loadTabs to a request by id with page null; the default -1 from the
     * extra means a paged request.
     */
    public int recordId = -1;
    /**
     * Index of the tab whose page is shown; onTabSelected updates it from taps,
     * TabsResponseCallback clamps and re-maps it after a reload, and setTabBadge writes to the
     * counter of this tab.
     */
    public int selectedTabIndex = 0;
    public String formTypeId = null;
    /**
     * Set at the start of every menu action in onOptionsItemSelected, which ignores taps while it
     * is true; the request callbacks, validateFields on an error, onDetailButtonClick and the
     * popup branch clear it.
     */
    Boolean isBusy = false;
    TabLayout tabLayout;
    /**
     * Live model for the whole screen: the objects handed out by getTabs, getAreas and
     * getFieldGroups are these same ones, and submitForm and callService send this very list, so
     * edits made through them reach the server without a copy step.
     */
    List<Tab> tabs = new ArrayList<>();

    /**
     * Lays out the tab strip for the current tabs after each load or reload. Hidden tabs stay in
     * the TabLayout with width 0, so tab positions keep matching indexes in tabs. With more than
     * three visible tabs, each gets the screen width divided by 3.10, for example 1080 / 3.10 =
     * 348. Otherwise the visible tabs share the width evenly, for example two tabs of 540, and a
     * single visible tab hides the bar. It then re-selects the active tab, pushes fresh fields
     * into any existing FormTemplate1 adapter and makes the pager rebuild its pages.
     */
    final void refreshTabs() {

        // Starts from the number of tabs in the layout and subtracts the hidden entries of tabs,
        // so the layout is expected to hold exactly one tab per entry, as setupTabs builds it.
        int newTabCount = tabLayout.getTabCount();
        // The TabLayout's first child holds the tab views in order, so child i is the view of tab
        // i.
        ViewGroup slidingTabStrip = (ViewGroup) tabLayout.getChildAt(0);
        int firstVisible = -1;

        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).attribute.visibility)
            {
                if (firstVisible == -1)
                    firstVisible = i;
            }
            else
            {
                newTabCount -= 1;
            }
        }

        selectActiveTab(tabs);

        int width = 0;

        if (newTabCount > 3)
        {
            width = (int) (ProgressHelper.getInstance(this).getScreenSize()[0] / 3.10);
        }
        else
        {
            // With no visible tab the count is forced to 1, which avoids a division by zero below
            // and hides the bar.
            if (newTabCount == 0)
                newTabCount = 1;

            if (newTabCount == 1)

                tabLayout.setVisibility(View.GONE);
            else
                tabLayout.setVisibility(View.VISIBLE);

            width = ProgressHelper.getInstance(this).getScreenSize()[0] / newTabCount;
        }

        for (int i = 0; i < tabs.size(); i++) {

            View tab = slidingTabStrip.getChildAt(i);
            ViewGroup.LayoutParams layoutParams = tab.getLayoutParams();

            if (!tabs.get(i).attribute.visibility) {
                layoutParams.width = 0;
            } else {

                layoutParams.width = width;
            }
            tab.setLayoutParams(layoutParams);

            // Only FormTemplate1 pages get their fields replaced here. instantiateItem hands back
            // the page's existing fragment or creates it, and any failure, such as a fragment of
            // another type, is swallowed so the remaining tabs are still sized.
            switch (TemplateId.fromValue(tabs.get(i).template)) {
                case FormTemplate1:

                    try {
                        FormTemplateFragment frag = (FormTemplateFragment) Objects.requireNonNull(viewPager.getAdapter())
                                .instantiateItem(viewPager, i);
                        FormTemplateFragment.FormAdapter adapter = frag.adapter;

                        if (adapter != null) {
                            // The adapter receives every field of every area of tab i, flattened
                            // in order by getFieldsForTab.
                            adapter.replaceFields(getFieldsForTab(i), i);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    } catch (Exception ignored) {
                    }
            }

        }

        // Because getItemPosition returns POSITION_NONE, this recreates every page fragment from
        // the updated tabs.
        pagerAdapter.notifyDataSetChanged();
        ProgressHelper.getInstance(this).hide();
    }

    /**
     * Adds one TabLayout tab per entry in tabs, each with a custom view of icon, title and
     * counter. It appends to whatever tabs the layout already holds, so callers clear old ones
     * first through clearTabs or rebuildTabs(true). With three tabs or fewer the bar is fixed and
     * fills the width; with more it scrolls and each tab gets the screen width divided by 3.10. A
     * new TabPagerAdapter sized to the tab count is built each time, and the final sizing is left
     * to refreshTabs, which is posted so it runs after layout.
     */
    private void setupTabs() {

        tabLayout = findViewById(R.id.tabs);

        int activeTabCount = tabs.size();

        for (int i = 0; i < tabs.size(); i++) {
            if (!tabs.get(i).attribute.visibility)
                --activeTabCount;
        }

        // Only hides the bar; refreshTabs later sets the visibility again from the visible count.
        if (activeTabCount == 1)
            tabLayout.setVisibility(View.GONE);

        for (int i = 0; i < tabs.size(); i++) {
            tabLayout.addTab(tabLayout.newTab());
        }

        for (int i = 0; i < tabs.size(); i++) {

            TabLayout.Tab tab = tabLayout.getTabAt(i);
            RelativeLayout customTabView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout._view_qdms_custom_icon_tab, tabLayout, false);
            ImageView tabIcon = customTabView.findViewById(R.id.tab_icon);
            TextView tabText = customTabView.findViewById(R.id.tab_text);
            TextView tabCount = customTabView.findViewById(R.id.TxtCount);
            RelativeLayout pnlCounterContainer = customTabView.findViewById(R.id.PnlCounterContainer);

            tabText.setText(tabs.get(i).text);
            // A tab without an icon name collapses the icon view; otherwise the icon is loaded
            // with the error drawable as its fallback.
            if (!TextUtils.isEmpty(tabs.get(i).attribute.icon))
                ProgressHelper.getInstance(this).loadIcon(tabs.get(i).attribute.icon, tabIcon, ContextCompat.getDrawable(this, R.drawable.ic_error), R.dimen.tab_icon_width, R.dimen.tab_icon_height);
            else
                tabIcon.setVisibility(View.GONE);

            // A negative count, such as -1, hides the counter, and INVISIBLE keeps its space so
            // the titles still line up.
            if (tabs.get(i).count >= 0) {
                pnlCounterContainer.setVisibility(View.VISIBLE);
                tabCount.setText(String.valueOf(tabs.get(i).count));
            } else {
                pnlCounterContainer.setVisibility(View.INVISIBLE);
            }

            tab.setCustomView(customTabView);
        }

        // The mode is chosen from all tabs, hidden ones included, while refreshTabs sizes from the
        // visible tabs only.
        if (tabLayout.getTabCount() <= 3) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

            ViewGroup.LayoutParams layoutParams = tabLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            tabLayout.setLayoutParams(layoutParams);

        } else {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
            // Dividing by 3.10 rather than 3 makes just over three tab widths span the screen.
            int width = (int) (ProgressHelper.getInstance(this).getScreenSize()[0] / 3.10);
            ViewGroup slidingTabStrip = (ViewGroup) tabLayout.getChildAt(0);
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                View tab = slidingTabStrip.getChildAt(i);
                ViewGroup.LayoutParams layoutParams = tab.getLayoutParams();
                layoutParams.width = width;
                tab.setLayoutParams(layoutParams);
            }
        }

        // This selection happens before the tab listener below is added, so it moves only the tab
        // indicator.
        if (tabLayout.getTabCount() > 0)
            Objects.requireNonNull(tabLayout.getTabAt(0)).select();

        // The runnable runs after this method returns. By then viewPager and pagerAdapter,
        // assigned below, are set and the strip has its tab views when refreshTabs reads them.
        // Clearing isRefreshing afterwards lets later taps through again.
        tabLayout.post(() -> {

            refreshTabs();
            isRefreshing = false;

        });

        viewPager = findViewById(R.id.QdmsViewPager);
        // The second argument is stored as the page count, so the pager shows exactly as many
        // pages as the layout has tabs.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(pagerAdapter);
        // A limit equal to the tab count keeps every page's fragment alive, which keeps entered
        // values and lets refreshTabs reach form fragments on any page.
        if (viewPager.getOffscreenPageLimit() != tabs.size()) {
            viewPager.setOffscreenPageLimit(tabs.size());
        }
        // Keeps the tab indicator in step when the user swipes between pages.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Closes the soft keyboard whenever another page becomes current.
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                IBinder binder = viewPager.getWindowToken();
                inputManager.hideSoftInputFromWindow(binder, 0);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (isRefreshing)
                    return;

                // A tap changes the page only when it targets another tab and no callService
                // request is pending; while a request is pending, the indicator moves but the page
                // and selectedTabIndex stay where they are.
                if (selectedTabIndex != tab.getPosition() && !isRequestPending) {
                    selectedTabIndex = tab.getPosition();
                    viewPager.setCurrentItem(selectedTabIndex, true);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

    }

    /**
     * Returns the edited sub-record to the screen that opened this one. The first field group of
     * the first area of the first tab is sent as JSON in a local broadcast whose action is
     * broadcastId, together with the row position and the edit flag, and the activity then closes.
     */
    private void sendResultBroadcast() {

        final Intent intent = new Intent(broadcastId);
        intent.putExtra("SubTemplateItemData", new Gson().toJson(tabs.get(0).areas.get(0).fields.get(0)));
        intent.putExtra("ComeToRowPosition", comeToRowPosition);
        intent.putExtra("isEdit", isEdit);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }

    /**
     * Checks every field of every visible tab and returns false if any check fails. A field fails
     * when it is required and empty, or when ConditionEvaluator returns a non-empty message for
     * one of its requiredWithParameters or conditional conditions, each evaluated against the
     * field's own group. Messages are collected per tab and shown in one dialog per failing tab,
     * titled with the tab text or the app name, after isBusy is cleared and progress is hidden.
     * Fields without a control or attribute, and hidden fields, are skipped.
     */
    private boolean validateFields() {

        boolean success = true;

        StringBuilder sb = new StringBuilder();

        ConditionEvaluator conditionEvaluator = ConditionEvaluator.getInstance(this);

        for (Tab tab : tabs) {

            boolean errorFound = false;

            if (tab.attribute.visibility) {

                for (Area area : tab.areas) {

                    for (List<Field> items : area.fields) {

                        if (tab.template.equals(TemplateId.UploadTemplate1.getValue()) && area.fields.indexOf(items) == 0)
                            continue;    //  Alt formlar icin

                        if (tab.template.equals(TemplateId.FormTemplate2.getValue()) && area.fields.indexOf(items) == 0)
                            continue;    //  Ic ice formlar icin

                        if ((tab.template.equals(TemplateId.SubTemplate1.getValue()) || tab.template.equals(TemplateId.SubTemplate2.getValue())) && area.fields.indexOf(items) == 0)
                            continue;    //  Alt kayitlar icin


                        for (Field newField : items) {

                            if (newField.control == null || newField.control.attribute == null)
                                continue;

                            if (!newField.control.attribute.visibility)
                                continue;

                            // Example: two required empty fields with messages A and B build "-A
                            // \n-B \n"; the substring below then drops the final newline.
                            if (newField.control.attribute.isRequired && TextUtils.isEmpty(newField.control.value)) {
                                if (!errorFound)
                                    errorFound = true;

                                sb.append("-").append(newField.control.attribute.requiredMessage).append(" \n");
                                success = false;
                            }

                            if (newField.control.attribute.isRequiredWithParameters && newField.control.attribute.requiredWithParametersList != null) {

                                for (Condition condition : newField.control.attribute.requiredWithParametersList) {

                                    String errorMessage = conditionEvaluator.evaluate(items, condition);

                                    if (!TextUtils.isEmpty(errorMessage)) {
                                        if (!errorFound)
                                            errorFound = true;

                                        sb.append("-").append(errorMessage).append(" \n");
                                        success = false;
                                    }
                                }

                            }

                            if (newField.control.attribute.isConditional && newField.control.attribute.conditionalList != null) {

                                for (Condition condition : newField.control.attribute.conditionalList) {

                                    String errorMessage = conditionEvaluator.evaluate(items, condition);

                                    if (!TextUtils.isEmpty(errorMessage)) {
                                        if (!errorFound)
                                            errorFound = true;

                                        sb.append("-").append(errorMessage).append(" \n");
                                        success = false;
                                    }
                                }

                            }
                        }

                    }

                }
            }

            if (errorFound) {
                isBusy = false;
                ProgressHelper.getInstance(this).hide();
                // Removes the newline added after the last message.
                String errorMessage = sb.substring(0, sb.length() - 1);
                ProgressHelper.getInstance(this).showMessage(TextUtils.isEmpty(tab.text) ? getString(R.string.app_name) : tab.text, errorMessage);
            }

            // A fresh buffer per tab keeps each dialog to that tab's own messages, while success
            // stays false across tabs once any tab fails.
            sb = new StringBuilder();
        }

        return success;
    }

    /**
     * Runs applyFilterEvents once per filter, form, sub and FormTemplate2 tab, with a field list
     * that keeps growing. For tabs 0 and 2 of those types, the first call sees tab 0's fields and
     * the second sees tabs 0 and 2 together, so later tabs can take values from earlier ones. It
     * then rebuilds the tab bar, clearing it first when setZeroIndex is true.
     */
    private void prepareTabs(boolean setZeroIndex) {

        List<Field> fields = new ArrayList<>();

        for (int i = 0; i < tabs.size(); i++) {

            switch (TemplateId.fromValue(tabs.get(i).template)) {
                case FilterTemplate1:
                case FormTemplate1:
                case SubTemplate1:
                case FormTemplate2:
                    for (int j = 0; j < tabs.get(i).areas.size(); j++) {

                        for (int k = 0; k < tabs.get(i).areas.get(j).fields.size(); k++) {
                            fields.addAll(tabs.get(i).areas.get(j).fields.get(k));
                        }

                    }

                    applyFilterEvents(fields);
                    break;
            }

        }

        rebuildTabs(setZeroIndex);
    }

    /**
     * Leaves the screen after a successful submit. When the first tab names a returnServicePath,
     * activities are finished newest first, this one included, until one whose servicePath fully
     * matches that string as a regular expression; that one stays open. Otherwise
     * lastReturnServicePath is taken from the previous activity's redirectServicePath, or from
     * this screen's first tab when it is the only one. This activity then closes with RESULT_SAVED
     * and an Intent without extras.
     */
    private void returnToPreviousActivity() {

        if (!TextUtils.isEmpty(tabs.get(0).attribute.returnServicePath)) {

            // A reversed copy is walked, newest first, so the shared static list keeps its
            // oldest-first order for every instance.
            List<DynamicActivity> newestFirst = new ArrayList<>(activities);
            Collections.reverse(newestFirst);

            for (DynamicActivity activityItem : newestFirst) {
                // String.matches needs the whole path to match the pattern, and the loop stops at
                // the first match, so that screen and every older one survive.
                if (!activityItem.servicePath.matches(tabs.get(0).attribute.returnServicePath))
                    activityItem.finish();
                else
                    break;
            }

        } else {

            Intent returnIntent = new Intent();

            if (BaseActivity.activities.size() > 1) {

                // The entry just before this one in the shared list is treated as the screen below
                // it.
                int indexOf = BaseActivity.activities.indexOf(this);

                DynamicActivity activityItem = activities.get(indexOf - 1);

                if (!TextUtils.isEmpty(activityItem.redirectServicePath)) {
                    lastReturnServicePath = activityItem.redirectServicePath;
                }

            } else {
                lastReturnServicePath = tabs.get(0).servicePath;
            }


            setResult(ResultCode.RESULT_SAVED.getValue(), returnIntent);
            finish();
        }
    }

    /**
     * Finds the first field in targetFields with the given control id. For each criteria, it
     * writes startValue into the field's criteria with the same propertyName. When none exists,
     * the passed criteria object itself gets the value and is appended, so it is then shared with
     * the event it came from. With no matching field, nothing changes.
     */
    private void applyStartValue(List<Field> targetFields, String controlId, List<Criteria> targetCriterias, String startValue) {

        Field targetRecord = Linq.stream(targetFields).where(x -> x.control.id.equals(controlId)).select(x -> x).firstOrNull();

        if (targetRecord != null) {

            for (Criteria i : targetCriterias) {

                Criteria newCriteriaRecord = Linq.stream(targetRecord.control.criterias).where(x -> x.propertyName.equals(i.propertyName)).select(x -> x).firstOrNull();

                if (newCriteriaRecord != null)
                    newCriteriaRecord.startValue = startValue;
                else {
                    i.startValue = startValue;
                    targetRecord.control.criterias.add(i);
                }
            }
        }
    }

    /**
     * Handles leaving the screen. When the overlay frame has children and the manager holds more
     * than two fragments, the most recently added fragment is popped and removed with a slide
     * animation. With exactly two fragments and the frame still shown, the frame is hidden first
     * and then the same removal runs. In every other case the activity finishes.
     */
    private void popFragmentOrFinish() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left);
        int fragmentCount = manager.getFragments().size();

        boolean isFragmentsExists = ((FrameLayout) findViewById(R.id.dynamicFrameLayout)).getChildCount() > 0;

        if (isFragmentsExists) {

            if (fragmentCount == 2 && findViewById(R.id.dynamicFrameLayout).getVisibility() != View.GONE) {
                findViewById(R.id.dynamicFrameLayout).setVisibility(View.GONE);


                // popBackStack with flag 0 pops the entries above the one named by the tag and
                // keeps that entry; the fragment itself is then removed by the transaction.
                if (!TextUtils.isEmpty(manager.getFragments().get(fragmentCount - 1).getTag()))
                    manager.popBackStack(manager.getFragments().get(fragmentCount - 1).getTag(), 0);

                transaction.remove(manager.getFragments().get(fragmentCount - 1));
                transaction.commit();

            } else if (fragmentCount > 2) {


                if (!TextUtils.isEmpty(manager.getFragments().get(fragmentCount - 1).getTag()))
                    manager.popBackStack(manager.getFragments().get(fragmentCount - 1).getTag(), 0);

                transaction.remove(manager.getFragments().get(fragmentCount - 1));
                transaction.commit();

            } else {
                finish();
            }
        } else {
            finish();
        }


    }

    /**
     * Requests the tab list and rebuilds the screen from it. A redirectUrl permanently replaces
     * servicePath. The request asks by recordId when that is positive and by page otherwise, and
     * carries the session token and an optional formTypeId. The tabs it carries are chosen in this
     * order of precedence: a single search tab for barcodeData; otherwise a single filter tab
     * holding the "ComeToField" field; otherwise only the FilterPage tabs when setPosition is
     * true, or the current list. On success the result replaces tabs and goes through
     * prepareTabs(setPosition), which clears the bar first when setPosition is true.
     */
    private void loadTabs(boolean setPosition, String redirectUrl) {

        if (redirectUrl != null)
            servicePath = redirectUrl;

        ProgressHelper.getInstance(this).show();

        QDMSController qdmsController = new QDMSController();

        if (recordId > 0) {
            qdmsController.id = recordId;
            qdmsController.page = null;
        } else {
            qdmsController.id = null;
            qdmsController.page = page;
        }

        if (!TextUtils.isEmpty(formTypeId))
            qdmsController.formTypeId = formTypeId;

        qdmsController.token = SessionManager.getInstance(this).getToken();

        if (!TextUtils.isEmpty(getIntent().getStringExtra("ComeToField"))) {

            Field field = new Gson().fromJson(getIntent().getStringExtra("ComeToField"), Field.class);

            Tab tab1 = new Tab();
            Area area1 = new Area();
            area1.type = PageViewType.Filter.getValue();
            List<Field> searchFields = new ArrayList<>();
            searchFields.add(field);
            area1.fields.add(searchFields);
            tab1.areas.add(area1);
            qdmsController.tabs.add(tab1);

        } else {

            if (setPosition) {

                List<Tab> newTabs = tabs;

                for (Tab tab : newTabs) {
                    // Each tab is expected to have at least one area, since the type of area 0 is
                    // read directly.
                    if (PageViewType.FilterPage.getValue() == tab.areas.get(0).type)
                        qdmsController.tabs.add(tab);
                }

            } else {
                // Sends the same list object, not a copy.
                qdmsController.tabs = tabs;
            }

        }

        // Barcode data overrides the tab choice above, so the request carries only one search
        // field; its value is the scanned code and its criteria filters on the "Code" property.
        if (!TextUtils.isEmpty(barcodeData)) {

            List<Tab> items = new ArrayList<>();

            Criteria criteria = new Criteria();
            criteria.criteriaType = PageType.ComboboxPage.getValue();
            criteria.isExternalParam = false;
            criteria.isSelected = true;
            criteria.operator = 8;
            criteria.propertyName = "Code";

            Field field = new Field();
            field.control.criterias.add(criteria);
            field.control.value = barcodeData;
            field.controlType = ControlType.SearchBox.getValue();

            Area area = new Area();
            area.type = PageViewType.Search.getValue();
            List<Field> fields1 = new ArrayList<>();
            fields1.add(field);
            area.fields.add(fields1);

            Tab tab = new Tab();
            tab.areas.clear();
            tab.areas.add(area);

            items.add(tab);
            qdmsController.tabs = items;

        }


        // A query string is split off and sent as parameters: "Audit/List?type=2&mode=1" calls
        // "Audit/List" with {type=2, mode=1}.
        if (servicePath.contains("?")) {


            String temp = servicePath.substring(servicePath.indexOf("?") + 1);
            Map<String, String> queryMap = parseQuery(temp);
            ApiService.getInstance(this).getTabsWithParams(servicePath.substring(0, servicePath.indexOf("?")), qdmsController, queryMap,
                    new ErrorNotifier<List<Tab>>(this) {

                        @Override
                        public void showError(GenericResultModel result, boolean isPopup) {
                            super.showError(result, isPopup);

                            runOnUiThread(() -> {

                                ProgressHelper.getInstance(DynamicActivity.this).hide();
                                isBusy = false;
                            });
                        }

                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void onSuccess(List<Tab> result) {

                            runOnUiThread(() -> {

                                // The response replaces the whole list; this branch does not read
                                // redirectServicePath.
                                tabs = result;
                                prepareTabs(setPosition);
                                ProgressHelper.getInstance(DynamicActivity.this).hide();
                                isBusy = false;
                            });
                        }
                    });


        } else {

            ApiService.getInstance(this).getTabs(servicePath, qdmsController,
                    new ErrorNotifier<List<Tab>>(this) {

                        @Override
                        public void showError(GenericResultModel result, boolean isPopup) {
                            super.showError(result, isPopup);

                            runOnUiThread(() -> {

                                ProgressHelper.getInstance(DynamicActivity.this).hide();
                                isBusy = false;
                            });
                        }

                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void onSuccess(List<Tab> result) {

                            runOnUiThread(() -> {

                                tabs = result;

                                // Only a non-empty value replaces redirectServicePath, so an
                                // earlier value survives a reply without one.
                                if (!TextUtils.isEmpty(tabs.get(0).redirectServicePath)) {
                                    redirectServicePath = tabs.get(0).redirectServicePath;
                                }

                                prepareTabs(setPosition);
                                ProgressHelper.getInstance(DynamicActivity.this).hide();
                                isBusy = false;
                            });
                        }
                    });
        }
    }

    /**
     * Flattens all groups of all areas of one tab into one list, area by area and group by group.
     */
    private List<Field> getFieldsForTab(int orderNumber) {

        List<Field> tabFields = new ArrayList<>();
        List<Area> areas = getAreas(orderNumber);

        for (int i = 0; i < areas.size(); i++) {
            Area area = areas.get(i);

            for (int j = 0; j < area.fields.size(); j++) {
                tabFields.addAll(area.fields.get(j));
            }
        }

        return tabFields;
    }

    private void rebuildTabs(boolean setPosition) {

        if (setPosition)
            tabLayout.removeAllTabs();

        setupTabs();
    }

    /**
     * Returns the live list, so changes made through it are what submitForm and callService send.
     */
    public List<List<Field>> getFieldGroups(int tabIndex, int areasIndex) {
        return tabs.get(tabIndex).areas.get(areasIndex).fields;
    }

    /**
     * On a bad index it logs, shows a toast and returns null instead of throwing, so callers get
     * null for a missing tab.
     */
    public List<Area> getAreas(int orderTabNumber) {

        try {
            Log.e("testttt", tabs.size() + " ->" + orderTabNumber);
            return tabs.get(orderTabNumber).areas;
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.unexpected_error_problem), Toast.LENGTH_LONG).show();
        }

        return null;
    }

    /**
     * Splits a query on "&" and each pair on "=", with no URL decoding. "a=1&b=2" gives {a=1,
     * b=2}, a repeated key keeps its last value, and "a=1=2" keeps "1". A pair without "=" has no
     * second element and throws ArrayIndexOutOfBoundsException.
     */
    private Map<String, String> parseQuery(String query) {
        // Daha fazla parametre ayrımı için split kullan
        Map<String, String> map = new HashMap<>();
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            String[] keyValue = pair.split("=");
            map.put(keyValue[0], keyValue[1]);
        }
        return map;
    }

    /**
     * With setPosition, the bar, the list and the page are reset first. The load itself always
     * passes false, so after a reset it sends an empty tab list unless barcode or "ComeToField"
     * data supplies one, and it builds the bar from the reply without a second clear.
     */
    private void reloadTabs(boolean setPosition, String redirectUrl) {

        if (setPosition)
            clearTabs();

        loadTabs(false, redirectUrl);
    }

    /**
     * Clears the list in place, so any holder of the same list instance also sees it empty.
     */
    private void clearTabs() {
        tabLayout.removeAllTabs();
        tabs.clear();
        page = 1;
    }

    public Tab getTab(int orderTabNumber) {
        return tabs.get(orderTabNumber);
    }

    /**
     * Validates when asked, then posts the whole tab list to servicePath. On success a dialog
     * shows the server's title and message, and its positive button runs returnToPreviousActivity.
     * Errors are shown by ErrorNotifier, and both outcomes hide progress and clear isBusy. When
     * validation fails, validateFields has already shown its messages, and the else branch only
     * hides progress.
     */
    private void submitForm(String servicePath, boolean isValidation) {

        ProgressHelper.getInstance(DynamicActivity.this).show();

        if (isValidation ? validateFields() : true) {

            QDMSController qdmsController = new QDMSController();
            qdmsController.token = SessionManager.getInstance(this).getToken();
            qdmsController.tabs = tabs;

            ApiService.getInstance(this).addOrUpdate(servicePath, qdmsController, new ErrorNotifier<AddOrUpdateResultModel>(this) {
                @Override
                public void showError(GenericResultModel result, boolean isPopup) {
                    super.showError(result, isPopup);

                    runOnUiThread(() -> {

                        ProgressHelper.getInstance(DynamicActivity.this).hide();
                        isBusy = false;
                    });
                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(AddOrUpdateResultModel result) {

                    runOnUiThread(() -> {

                        ProgressHelper.getInstance(DynamicActivity.this).hide();
                        isBusy = false;

                        RequestFactory.getInstance(DynamicActivity.this)
                                .createRequestWithText(result.messageTitle, result.message, CustomAlertDialog.AlertType.SUCCESS, false, false, true)
                                .setPositiveButtonRes(R.string.tamam, (i) -> returnToPreviousActivity())
                                .show();

                    });
                }
            });
        } else
            ProgressHelper.getInstance(DynamicActivity.this).hide();


    }

    /**
     * Shows the "PageHeader" extra in the action bar. Up to 23 characters are used as the title;
     * longer text is broken at spaces near each 20-character mark into a title and a subtitle, and
     * any further lines are dropped. For "Supplier Evaluation Form Details", the space at index 19
     * becomes a line break, giving "Supplier Evaluation" and "Form Details". A header with no
     * space within its first 21 characters stays one line, so reading the second line throws, and
     * pageHeader falls back to the app name, which the fragments then receive.
     */
    private void setupToolbar() {

        toolbar = getToolbar();

        pageHeader = getIntent().getStringExtra("PageHeader");
        if (!TextUtils.isEmpty(pageHeader)) {
            if (pageHeader.length() <= 23) {
                Objects.requireNonNull(getSupportActionBar()).setTitle(pageHeader);
            } else {
                try {
                    String result = "";
                    StringBuilder sb = new StringBuilder(pageHeader);
                    int i = 0;
                    while ((i += 20) < sb.length() && (i = sb.lastIndexOf(" ", i)) != -1) {
                        sb.replace(i, i + 1, "\n");
                    }
                    result = sb.toString();
                    String newResult[] = result.split("\\n");
                    String firstLine = newResult[0];
                    String secondLine = newResult[1];
                    getSupportActionBar().setTitle(firstLine);
                    getSupportActionBar().setSubtitle(secondLine);

                } catch (Exception e) {
                    pageHeader = this.getResources().getString(R.string.app_name);
                }
            }

        } else {
            pageHeader = this.getResources().getString(R.string.app_name);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The up arrow cancels any shown progress and then leaves the same way as the back key,
        // asking first when the first tab sets a leaveTabConfirmAlert.
        toolbar.setNavigationOnClickListener(view -> {

            ProgressHelper.getInstance(this).cancel();

            try {
                // If tabs is empty or its first entry lacks attributes, the exception path leaves
                // without asking.
                if (!TextUtils.isEmpty(tabs.get(0).attribute.leaveTabConfirmAlert)) {

                    new MaterialDialog.Builder(DynamicActivity.this)
                            .content(tabs.get(0).attribute.leaveTabConfirmAlert)
                            .positiveText(R.string.evet)
                            .negativeText(R.string.hayir)
                            .positiveColor(ContextCompat.getColor(this, R.color.colorSecondaryDark))
                            .negativeColor(ContextCompat.getColor(this, R.color.colorSecondaryDark))
                            .onPositive((dialog, which) -> {
                                popFragmentOrFinish();
                                dialog.dismiss();
                            })
                            .onNegative((dialog, which) -> dialog.dismiss())
                            .show();


                } else {
                    popFragmentOrFinish();
                }

            } catch (Exception ignored) {
                popFragmentOrFinish();
            }

        });
    }

    //  Selects the active tab given by the first tab, otherwise the last selected one
    private void selectActiveTab(List<Tab> tabList) {

        // Acts only while some tab is selected. The tab strip moves to the first tab's activeTab,
        // or to selectedTabIndex when activeTab is -1. The pager moves to selectedTabIndex, which
        // select() has already updated through onTabSelected unless isRefreshing or a pending
        // request held it back. An index with no tab makes requireNonNull throw, and the catch
        // falls back to tab 0.
        try {
            if (tabLayout.getSelectedTabPosition() > -1) {

                Tab tab = tabList.get(0);
                int newActiveTab = tab.attribute.activeTab == -1 ? selectedTabIndex : tab.attribute.activeTab;

                Objects.requireNonNull(tabLayout.getTabAt(newActiveTab)).select();
                viewPager.setCurrentItem(selectedTabIndex, true);
            }

        } catch (Exception e) {
            Objects.requireNonNull(tabLayout.getTabAt(0)).select();
            viewPager.setCurrentItem(0, true);
        }

    }

    /**
     * Copies values between fields that are linked by events. For every pair of fields, a field
     * carrying a FilterData event aimed at parentField's control id writes its own non-empty value
     * into parentField's criteria with the same propertyName, or appends the event's criteria with
     * that value. Then each of parentField's FilterDataFindOtherTab events passes parentField's
     * value to the named control on tab whichTab through applyStartValue. Example: a field with
     * value "7" and a FilterData event for control "B" with criteria "CityId" sets B's "CityId"
     * startValue to "7".
     */
    private void applyFilterEvents(List<Field> childFields) {

        if (childFields != null && childFields.size() > 0) {

            for (Field parentField : childFields) {

                for (Field field : childFields) {

                    if (field != null && field.control != null && field.control.events != null && field.control.events.size() > 0) {

                        // Only the first matching event per pair of fields is used.
                        Event event = Linq.stream(field.control.events).where(x -> x.processType.equals(FieldAction.FilterData.getValue()) && x.controlId.equals(parentField.control.id)).select(x -> x).firstOrNull();

                        if (event != null) {
                            for (Criteria i : event.criterias) {
                                Criteria targetCriteria = Linq.stream(parentField.control.criterias).where(x -> x.propertyName.equals(i.propertyName)).select(x -> x).firstOrNull();
                                // An empty value leaves the existing criteria as they are, so a
                                // start value set in an earlier pass is kept.
                                if (!TextUtils.isEmpty(field.control.value)) {

                                    if (targetCriteria != null)
                                        targetCriteria.startValue = field.control.value;
                                    else {
                                        i.startValue = field.control.value;
                                        parentField.control.criterias.add(i);
                                    }
                                }

                            }
                        }
                    }
                }

                try {
                    if (parentField != null && parentField.control != null && parentField.control.events != null && parentField.control.events.size() > 0) {

                        for (Event event : parentField.control.events) {

                            // A whichTab beyond the list makes tabs.get throw; the catch below
                            // logs it, skips this parent's remaining events and moves on to the
                            // next parent.
                            if (event.processType.equals(FieldAction.FilterDataFindOtherTab.getValue()) && event.whichTab != null && tabs.get(event.whichTab) != null) {
                                List<Field> targetFields = new ArrayList<Field>();

                                for (int i = 0; i < tabs.get(event.whichTab).areas.size(); i++) {
                                    for (int j = 0; j < tabs.get(event.whichTab).areas.get(i).fields.size(); j++) {
                                        targetFields.addAll(tabs.get(event.whichTab).areas.get(i).fields.get(j));
                                    }
                                }

                                applyStartValue(targetFields, event.controlId, event.criterias, parentField.control.value);
                            }

                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                    Log.e("WhichTab:", "mTabsData içinde olmayan index whichTab da gönderildi.");
                }
            }
        }
    }

    /**********************************************************************************************/
    /****************************************** General *******************************************/
    /**********************************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the launch extras and sets up the toolbar before any tab exists, so pageHeader is
        // ready for the fragments. It then either builds tabs from the "TabTemplate" JSON without
        // a request or starts loadTabs. The activity is added to the shared list only after this
        // setup.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dynamic_activity);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        recordId = this.getIntent().getIntExtra("RecordId", -1);
        if (!TextUtils.isEmpty(getIntent().getStringExtra("FormTypeId")))
            formTypeId = getIntent().getStringExtra("FormTypeId");

        servicePath = getIntent().getStringExtra("ServicePath");
        broadcastId = getIntent().getStringExtra("LocalBroadcastId");
        barcodeData = getIntent().getStringExtra("BarcodeData");

        comeToTabPosition = getIntent().getIntExtra("ComeToTabPosition", -1);
        comeToRowPosition = this.getIntent().getIntExtra("ComeToRowPosition", -1);

        isReadonly = getIntent().getBooleanExtra("IsReadonly", false);
        isEdit = getIntent().getBooleanExtra("isEdit", false);

        setupToolbar();

        if (!TextUtils.isEmpty(getIntent().getStringExtra("TabTemplate"))) {
            Type itemType = new TypeToken<ArrayList<Tab>>() {
            }.getType();
            // The TypeToken keeps the element type, so Gson builds Tab objects rather than maps.
            tabs = new Gson().fromJson(getIntent().getStringExtra("TabTemplate"), itemType);
            // This path skips prepareTabs, so filter events are not applied to tabs built from the
            // template.
            rebuildTabs(false);
        } else {
            loadTabs(false, null);
        }

        activities.add(this);
    }

    @Override
    protected void onDestroy() {
        // Removes this instance from the shared list, so returnToPreviousActivity no longer sees
        // it; any exception is ignored.
        super.onDestroy();
        try {
            if (activities.size() > 0) {
                int index = activities.indexOf(this);

                if (index != -1)
                    activities.remove(index);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Dispatches toolbar actions while isBusy is false and swallows taps while it is true; every
     * path returns true. Save with a "TabTemplate" validates and broadcasts the sub-record.
     * Otherwise the first tab's serviceMethodType chooses between a submit, a callService round
     * trip and a popup. Approve and reject write the ApproveState field and submit to the first
     * segment of servicePath. Multi-select closes the screen, and the filter item reloads only the
     * filter tabs or calls the service.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (!isBusy) {

            isBusy = true;
            int itemId = item.getItemId();

            if (itemId == R.id.itemSave) {

                if (!TextUtils.isEmpty(getIntent().getStringExtra("TabTemplate"))) {
                    // A failed validation has already cleared isBusy; a passed one closes the
                    // activity.
                    if (validateFields()) {
                        ProgressHelper.getInstance(this).show();
                        sendResultBroadcast();
                    }
                    return true;
                }

                if (!TextUtils.isEmpty(tabs.get(0).attribute.serviceMethodUrl)) {

                    switch (SubmitActionType.fromValue(tabs.get(0).attribute.serviceMethodType)) {
                        case SendForm:
                            submitForm(tabs.get(0).attribute.serviceMethodUrl, true);
                            break;
                        case Callback:

                            callService(tabs.get(0).attribute.serviceMethodUrl, true, null);
                            break;

                        case OpenPopup:
                            DynamicActionPopup sheet = DynamicActionPopup.newInstance(getString(R.string.kaydet), tabs.get(0).attribute.serviceMethodUrl);
                            // Reloads the screen from scratch only when the popup reports a
                            // change.
                            sheet.setResultCallback(isChanged -> {
                                if (isChanged)
                                    reloadTabs(true, null);
                            });

                            sheet.show(getSupportFragmentManager(), "Alert");
                            // The popup runs on its own, so the menu is released at once.
                            isBusy = false;
                            break;
                    }

                } else {
                    Toast.makeText(this, getString(R.string.service_path_not_found), Toast.LENGTH_LONG).show();
                }

            } else if (itemId == R.id.itemApprove) {

                // Looks for control "ApproveState" only in the first group of the first area of
                // the first tab; without it a toast is shown, but the form is still submitted
                // below.
                Field searchRecord = Linq.stream(tabs.get(0).areas.get(0).fields.get(0)).where(x -> x.control.id.equals("ApproveState")).select(x -> x).firstOrNull();

                if (searchRecord != null) {
                    searchRecord.control.value = ApprovalStatus.Approved.getValue().toString();
                    searchRecord.control.text = ApprovalStatus.Approved.getValue().toString();
                } else {
                    Toast.makeText(this, getString(R.string.approve_state_not_found), Toast.LENGTH_LONG).show();
                }

                // The first path segment is the submit target; for example, "Audit/Detail" submits
                // to "Audit".
                String[] servicePath = this.servicePath.split("/");

                if (!TextUtils.isEmpty(servicePath[0])) {
                    submitForm(servicePath[0], true);
                    return true;
                }

                Toast.makeText(this, getString(R.string.service_path_not_found), Toast.LENGTH_LONG).show();

            } else if (itemId == R.id.itemReject) {

                Field searchRecord = Linq.stream(tabs.get(0).areas.get(0).fields.get(0)).where(x -> x.control.id.equals("ApproveState")).select(x -> x).firstOrNull();

                if (searchRecord != null) {
                    searchRecord.control.value = ApprovalStatus.Rejected.getValue().toString();
                    searchRecord.control.text = ApprovalStatus.Rejected.getValue().toString();
                } else {
                    Toast.makeText(this, getString(R.string.approve_state_not_found), Toast.LENGTH_LONG).show();
                }

                String[] servicePath = this.servicePath.split("/");

                if (!TextUtils.isEmpty(servicePath[0])) {
                    submitForm(servicePath[0], true);
                    return true;
                }

                Toast.makeText(this, getString(R.string.service_path_not_found), Toast.LENGTH_LONG).show();

            } else if (itemId == R.id.itemMultiSelect) {
                finish();
                return true;
            } else if (itemId == R.id.filterItems) {

                if (!TextUtils.isEmpty(tabs.get(0).attribute.serviceMethodUrl)) {


                    switch (SubmitActionType.fromValue(tabs.get(0).attribute.serviceMethodType)) {
                        case SendForm:
                        case OpenPopup:
                            // With true, only the FilterPage tabs are sent, and the bar is cleared
                            // before the reply is shown.
                            loadTabs(true, null);
                            break;

                        case Callback:
                            callService(tabs.get(0).attribute.serviceMethodUrl, true, null);
                            break;
                    }

                } else {
                    loadTabs(true, null);
                }

            }

        }


        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A request still marked pending when the activity returns shows progress again and
        // releases tab switching.
        if (isRequestPending) {
            ProgressHelper.getInstance(this).show();
            isRequestPending = false;
        }

        // A screen marked as refreshing re-requests its current path without validation.
        if (isRefreshing && !isResumeReload) {

            try {
                callService(servicePath, false, null);
            } catch (Exception e) {
                ProgressHelper.getInstance(this).hide();
            }

        }

        // isResumeReload takes priority: the flag is reset, and the full screen reloads from
        // lastReturnServicePath, or from servicePath when that is null.
        if (isResumeReload) {
            isResumeReload = false;

            try {
                reloadTabs(true, lastReturnServicePath);
            } catch (Exception e) {
                ProgressHelper.getInstance(this).hide();
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Scan results are not handled here
        if (data != null) {
            String scannedQRData = data.getStringExtra("SCAN_RESULT");
            if (!TextUtils.isEmpty(scannedQRData)) {
                return;
            }
        }
        // Only a saved result from a dynamic-service request reloads. A result set by
        // returnToPreviousActivity carries no "mServicePath", so getStringExtra gives null and the
        // current servicePath is reused.
        if (resultCode == ResultCode.RESULT_SAVED.getValue()) {
            if (requestCode == RequestCode.OPEN_DYNAMIC_SERVICE.getValue()) {

                reloadTabs(true, data.getStringExtra("mServicePath"));
            }
        }
    }

    @Override
    public void onBackPressed() {

        // The back key goes through the same optional confirmation as the up arrow and never calls
        // super, so popFragmentOrFinish alone decides between closing an overlay and finishing.
        try {
            if (!TextUtils.isEmpty(tabs.get(0).attribute.leaveTabConfirmAlert)) {

                new MaterialDialog.Builder(DynamicActivity.this)
                        .content(tabs.get(0).attribute.leaveTabConfirmAlert)
                        .positiveText(R.string.evet)
                        .negativeText(R.string.hayir)
                        .positiveColor(ContextCompat.getColor(this, R.color.colorSecondaryDark))
                        .negativeColor(ContextCompat.getColor(this, R.color.colorSecondaryDark))
                        .onPositive((dialog, which) -> {
                            popFragmentOrFinish();
                            dialog.dismiss();
                        })
                        .onNegative((dialog, which) -> dialog.dismiss())
                        .show();


            } else {
                popFragmentOrFinish();
            }

        } catch (Exception ignored) {
            popFragmentOrFinish();
        }

    }

    /**
     * Replaces the contents of one field group with a Gson round-trip copy of fields, so later
     * changes to the caller's list do not reach tabs. The group list object is kept and only
     * refilled. An index past the last group appends the copy as a new group at the end: with two
     * groups and orderFieldCount 5, it lands at index 2. A bad tab or area index still throws.
     */
    public void updateFields(int orderTabCount, int orderConfigCount, int orderFieldCount, List<Field> fields) {

        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<Field>>() {
        }.getType();
        List<Field> newFields = gson.fromJson(gson.toJson(fields), listType);

        try {
            tabs.get(orderTabCount).areas.get(orderConfigCount).fields.get(orderFieldCount).clear();
            tabs.get(orderTabCount).areas.get(orderConfigCount).fields.get(orderFieldCount).addAll(newFields);
        } catch (IndexOutOfBoundsException e) {
            tabs.get(orderTabCount).areas.get(orderConfigCount).fields.add(newFields);
        }

    }

    public void setTab(int orderTabCount, Tab tab1) {

        // tabs.get throws for an index outside the list, so the toast covers only an existing null
        // entry.
        if (tabs.get(orderTabCount) != null)
            tabs.set(orderTabCount, tab1);
        else
            Toast.makeText(this, getString(R.string.unexpected_error_problem), Toast.LENGTH_LONG).show();
    }

    public List<Tab> getTabs() {
        return tabs;
    }

    /**
     * Changes only the text of the selected tab's counter; a counter hidden at setup because its
     * count was negative stays hidden.
     */
    public void setTabBadge(int count) {
        TextView badge = tabLayout.getTabAt(selectedTabIndex).getCustomView().findViewById(R.id.TxtCount);
        badge.setText(String.valueOf(count));

    }

    /**
     * Inserts a Gson copy of fields as the new first group of the area and shifts the old groups
     * up by one. This matters to validateFields, which skips group 0 for some templates.
     */
    public void insertFieldsAt(int orderTabCount, int areaOrderNumber, int fieldsOrderNumber, List<Field> fields) {

        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<Field>>() {
        }.getType();
        List<Field> newFields = gson.fromJson(gson.toJson(fields), listType);

        try {
            tabs.get(orderTabCount).areas.get(areaOrderNumber).fields.add(0, newFields);
        } catch (IndexOutOfBoundsException e) {
            tabs.get(orderTabCount).areas.get(areaOrderNumber).fields.add(0, newFields);
        }

    }

    /**
     * Sends the current tabs to servicePath and lets TabsResponseCallback apply the reply; an
     * empty path does nothing. With isValidationRequest, the fields are checked first. Attachment
     * fields in the first group of each tab's first area have their values moved into a map and
     * blanked, so the request carries them empty; on success the callback writes them back from
     * that map into the reply's tabs.
     */
    public void callService(final String servicePath, final boolean isValidationRequest, ResultCallback callback) {

        if (!TextUtils.isEmpty(servicePath)) {

            ProgressHelper.getInstance(this).show();

            // While this is true, onTabSelected does not change pages. It is cleared by
            // TabsResponseCallback, by onResume, or below when validation stops the request.
            isRequestPending = true;

            if (isValidationRequest ? validateFields() : true) {

                QDMSController qdmsController = new QDMSController();

                // Attachment values are cleared before sending and restored from this map on success
                HashMap<String, String> attachmentValues = new HashMap<>();

                for (Tab newTab : tabs) {

                    // Each tab needs at least one area here, since area 0 is read directly.
                    if (newTab.areas.get(0).fields.size() > 0) {
                        for (Field newField : newTab.areas.get(0).fields.get(0)) {

                            if (newField.controlType == ControlType.Attachment.getValue()) {
                                attachmentValues.put(newField.control.id, newField.control.value);
                                newField.control.value = "";
                            }

                        }
                    }

                }

                qdmsController.token = SessionManager.getInstance(this).getToken();
                qdmsController.tabs = tabs;

                ApiService.getInstance(this).getTabs(servicePath, qdmsController,
                        new TabsResponseCallback(this, this, attachmentValues, callback));
            } else {
                // Nothing was sent, so no callback will clear the flag.
                isRequestPending = false;
            }
        }
    }

    /**
     * Runs a detail-form button. When the button names a description field, a dialog asks for
     * text, prefilled with that field's current value from the first group. On OK the field is
     * created as a TextBox if it is missing, set to the entered text, and the form is submitted to
     * the button's serviceUrl. Without a description id, the form is submitted at once.
     */
    public void onDetailButtonClick(DetailFormButton modelItem) {

        isBusy = false;

        if (!TextUtils.isEmpty(modelItem.descrioptionId)) {

            // Single-element arrays let the dialog lambdas change these values, since captured
            // locals must be effectively final.
            final String[] oldValue = {""};

            final Field[] descriptionItem = {null};

            try {

                descriptionItem[0] = Linq.stream(tabs.get(0).areas.get(0).fields.get(0))
                        .where(x -> x.control.id.equals(modelItem.descrioptionId))
                        .select(x -> x)
                        .firstOrNull();

                if (descriptionItem[0] != null)
                    oldValue[0] = descriptionItem[0].control.value;


            } catch (Exception ex) {
                // Any failure during the lookup counts as a missing field, so OK will create one.
                descriptionItem[0] = null;
            }

            String title = "";
            if (TextUtils.isEmpty(modelItem.descrioptionTitle))
                title = getResources().getString(R.string.description);
            else
                title = modelItem.descrioptionTitle;

            final MaterialDialog.Builder dialog = new MaterialDialog.Builder(DynamicActivity.this)
                    .title(title)
                    .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE)
                    .input("", oldValue[0], (dialog1, input) -> {
                    })
                    .positiveText(R.string.tamam)
                    .negativeText(R.string.iptal)
                    .positiveColor(ContextCompat.getColor(this, R.color.colorSecondaryDark))
                    .negativeColor(ContextCompat.getColor(this, R.color.colorSecondaryDark))
                    .onPositive((dialog1, which) -> {

                        if (descriptionItem[0] == null) {
                            descriptionItem[0] = new Field();
                            descriptionItem[0].control.id = modelItem.descrioptionId;
                            descriptionItem[0].control.value = "";
                            descriptionItem[0].controlType = ControlType.TextBox.getValue();
                            tabs.get(0).areas.get(0).fields.get(0).add(descriptionItem[0]);
                        }

                        // Empty input is stored as an empty string.
                        descriptionItem[0].control.value = TextUtils.isEmpty(dialog1.getInputEditText().getText().toString()) ? "" : dialog1.getInputEditText().getText().toString();
                        submitForm(modelItem.serviceUrl, modelItem.isValidation);

                        dialog1.dismiss();

                    })
                    .onNegative((dialog1, which) -> dialog1.dismiss());


            // A required description sets the accepted length to 1 to 500 characters; otherwise it
            // is 0 to 500.
            if (modelItem.isRequiredDescription)
                dialog.inputRangeRes(1, 500, R.color.colorSecondary);
            else
                dialog.inputRangeRes(0, 500, R.color.colorSecondary);

            dialog.show();

        } else {
            submitForm(modelItem.serviceUrl, modelItem.isValidation);
        }
    }

    /**
     * Maps each tab's template to its page fragment, passing the position and shared values such
     * as servicePath, pageHeader and isReadonly.
     */
    class TabPagerAdapter extends FragmentStatePagerAdapter {
        private final int tabCount;

        public TabPagerAdapter(FragmentManager fragmentManager, int behavior) {
            super(fragmentManager);
            // The argument named behavior holds the page count passed in by setupTabs.
            tabCount = behavior;
        }

        @Override
        public int getCount() {
            return tabCount;
        }

        @Override
        public Fragment getItem(int position) {


            switch (TemplateId.fromValue(tabs.get(position).template)) {

                case TableListTemplate1:

                    String moduleName;

                    // A positive longPressModuleName picks a ModuleType by ordinal; otherwise the
                    // first segment of servicePath is used, so "Audit/List" gives "Audit".
                    if (tabs.get(position).longPressModuleName != null && tabs.get(position).longPressModuleName > 0)
                        moduleName = String.valueOf(ModuleType.values()[tabs.get(position).longPressModuleName]);
                    else
                        moduleName = servicePath.split("/")[0];
                    return TableListFragment.newInstance(position, servicePath, pageHeader, moduleName);
                case SelectableListTemplate1: {

                    String tableParameters = null;

                    if (!TextUtils.isEmpty(getIntent().getStringExtra("ComeToAttribute")))
                        tableParameters = getIntent().getStringExtra("ComeToAttribute");

                    String valueToFilter = null;
                    String tempFilterTab = null;

                    // When the screen was opened with a "ComeToField" field, its JSON and its
                    // value are passed on as the list's filter; an empty value becomes null.
                    if (!TextUtils.isEmpty(getIntent().getStringExtra("ComeToField"))) {

                        tempFilterTab = getIntent().getStringExtra("ComeToField");

                        Field field = new Gson().fromJson(tempFilterTab, Field.class);

                        valueToFilter = TextUtils.isEmpty(field.control.value) ? null : field.control.value;
                    }
                    return SelectableListFragment.newInstance(position, servicePath, comeToRowPosition, tempFilterTab, tableParameters, broadcastId, pageHeader, false, valueToFilter);
                }

                case SelectableListTemplate2:
                    return SelectableListFragment2.newInstance(position, servicePath);

                case FilterTemplate1:
                    return FilterTemplate1Fragment.newInstance(position, servicePath, comeToTabPosition, comeToRowPosition);

                case FormTemplate1:
                    return FormTemplateFragment.newInstance(position, servicePath, comeToTabPosition, comeToRowPosition, isReadonly);

                case FormTemplate2:
                    return FormTemplate2Fragment.newInstance(position, servicePath, comeToTabPosition, comeToRowPosition, isReadonly);

                case SubTemplate1:
                    return SubTemplateFragment.newInstance(position, tabs.get(position).subTemplate, servicePath, isReadonly);

                case SubTemplate2:
                    return SubTemplateFragment2.newInstance(position, tabs.get(position).subTemplate, servicePath, isReadonly);

                case UploadTemplate1:
                    return UploadFragment.newInstance(position, servicePath, isReadonly);

                case WebViewTemplate1: {
                    String fServicePath = "";
                    // Web pages load the tab's own servicePath, or an empty string when the tab
                    // has none.
                    if (!TextUtils.isEmpty(tabs.get(position).servicePath))
                        fServicePath = tabs.get(position).servicePath;

                    return WebViewFragment.newInstance(DynamicActivity.this, position, fServicePath, isReadonly);
                }

                case DelegationsListTemplate1:
                    return DelegationListFragment.newInstance(position, servicePath, pageHeader);

                case QuickQuestionTemplate1:
                    return QuickQuestionFragment.newInstance(position, servicePath, pageHeader);

                case QuestionTemplate1:
                    return QuestionTemplateFragment.newInstance(position, servicePath, pageHeader);

            }

            // Templates not listed above get no fragment.
            return null;
        }

        @Override
        public int getItemPosition(Object object) {
            // Treating every page as changed makes notifyDataSetChanged rebuild all pages.
            return POSITION_NONE;
        }
    }
}
