/*
 * Drives the app's screen templates end to end under Robolectric, one user scenario per test. Each
 * test opens a screen through AppDriver with the address the rule supplies, acts on its views as a
 * user would, and then waits with AppDriver.waitUntil for either the visible texts or the records
 * in AppDriver.server to reach the expected state. Several tests change AppDriver.server's data
 * before opening a screen, so that the screen loads the changed data, and read it afterwards to
 * check what the app posted. The private helpers bundle repeated user steps and expect the screen
 * they are given to be open already.
 */
package com.solrabex.qdmsv2.selectablelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.solrabex.qdmsv2.AppDriver;
import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.service.SessionManager;
import com.solrabex.qdmsv2.ui.dynamic.DynamicActivity;
import com.solrabex.qdmsv2.ui.login.LoginQRCodeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The other screen templates against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplatesTest {
    /**
     * Each test gets standIn.address from this rule and passes it to logIn, openScreen,
     * tapMenuEntry and openListRow; it is also the prefix of every page URL checked below.
     */
    @Rule
    public final AppDriver.StandIn standIn = new AppDriver.StandIn();

    /**
     * Counts only the leaf entries of the dashboard menu by summing children over every group, so
     * group headers are not counted; for example, groups with 10, 4 and 2 children give 16. The
     * adapter must already be set, or the call fails with a NullPointerException.
     */
    private static int menuEntries(Activity dashboard) {
        ExpandableListView menu = dashboard.findViewById(R.id.expandableView);
        int count = 0;
        for (int g = 0; g < menu.getExpandableListAdapter().getGroupCount(); g++) {
            count += menu.getExpandableListAdapter().getChildrenCount(g);
        }
        return count;
    }

    @Test
    public void aDelegationSwitchesTheSessionAndTheWayBackRestoresIt() {
        // logIn returns the login screen and next takes the activity it started, which is the
        // dashboard.
        Activity dashboard = AppDriver.next(AppDriver.logIn(standIn.address, "demo", "demo123"));
        // The adapter is checked for null first because menuEntries dereferences it; 16 entries is
        // demo's own menu.
        AppDriver.waitUntil("demo's menu", () -> ((ExpandableListView) dashboard.findViewById(R.id.expandableView)).getExpandableListAdapter() != null
                && menuEntries(dashboard) == 16);
        // Opens the delegation list directly with a ServicePath extra instead of going through the
        // menu.
        Activity delegations = AppDriver.launch(DynamicActivity.class, new Intent(dashboard, DynamicActivity.class)
                .putExtra("ServicePath", "Delegations/List"));
        AppDriver.waitUntil("the delegating user", () -> AppDriver.visibleTexts(delegations).contains("Ayse Kaya"));
        UltimateRecyclerView list = delegations.findViewById(R.id.DelegationListTemplate1RV);
        // The false flag makes a plain tap, as opposed to the long press used elsewhere with true.
        AppDriver.tapRow(list.mRecyclerView, 0, false);
        // The list closes itself once the session has switched; the real username still records
        // the user who logged in.
        AppDriver.waitUntil("the switched session", delegations::isFinishing);
        assertEquals("demo", SessionManager.getInstance(dashboard).getRealUsername());

        // After returning, the dashboard reloads its menu for the delegating user, which has 3
        // entries.
        AppDriver.comeBack(dashboard);
        AppDriver.waitUntil("ayse's menu", () -> menuEntries(dashboard) == 3);
        // Returning to the real user clears the real username, and the active username is demo
        // again.
        shadowOf(dashboard).clickMenuItem(R.id.itemReturnRealUser);
        AppDriver.waitUntil("the real user's session", () -> SessionManager.getInstance(dashboard).getRealUsername().isEmpty());
        assertEquals("demo", SessionManager.getInstance(dashboard).getUsername());
    }

    @Test
    public void aPickedRecordTypeOpensItsNewRecordForm() {
        Activity types = AppDriver.openScreen(standIn.address, "Documents/Types");
        AppDriver.waitUntil("the types", () -> AppDriver.visibleTexts(types).contains("Instruction"));
        // The wait below needs both Instruction gone and Procedure shown, so it passes only once
        // the search has been applied.
        AppDriver.search(types, "proc");
        AppDriver.waitUntil("the matching type", () -> !AppDriver.visibleTexts(types).contains("Instruction") && AppDriver.visibleTexts(types).contains("Procedure"));
        // Rules out the empty-list text being shown next to the match.
        assertFalse(AppDriver.visibleTexts(types).contains(types.getString(R.string.no_records)));
        // After the search, the first clickable row is Procedure, and tapping it starts the new
        // record form.
        AppDriver.findAll(types.getWindow().getDecorView(), R.id.PnlClick, View.class).get(0).performClick();
        Activity form = AppDriver.next(types);
        assertEquals("Documents/New", form.getIntent().getStringExtra("ServicePath"));
        // The picked type reaches the form as FormTypeId, here PROC.
        assertEquals("PROC", form.getIntent().getStringExtra("FormTypeId"));
        AppDriver.waitUntil("the new record form", () -> !AppDriver.findAll(form.getWindow().getDecorView(), R.id.TxtEditable, EditText.class).isEmpty());
        AppDriver.findAll(form.getWindow().getDecorView(), R.id.TxtEditable, EditText.class).get(0).setText("Welding procedure");
        // The test waits on the field model rather than the EditText, so that the later save posts
        // the typed title.
        AppDriver.waitUntil("the typed title", () -> "Welding procedure".equals(((DynamicActivity) form).getTabs().get(0).areas.get(0).fields.get(0).get(0).control.value));
        ((UltimateRecyclerView) form.findViewById(R.id.FormTemplate1RV)).mRecyclerView.scrollToPosition(8);
        // The type row only gets bound once the list has been scrolled to it, so PROC becomes
        // visible after the scroll.
        AppDriver.waitUntil("the form's type", () -> AppDriver.visibleTexts(form).contains("PROC"));
        shadowOf(form).clickMenuItem(R.id.itemSave);
        // The server holds 2 documents at first, so a size of 3 means the save added one, and
        // index 2 is that new record.
        AppDriver.waitUntil("the stored document", () -> AppDriver.server.records("documents").size() == 3);
        assertEquals("PROC", AppDriver.server.records("documents").get(2).getAsJsonObject().get("FormTypeId").getAsString());
    }

    /** The page the web view was given, fetched from the stand-in server as the web view would. */
    private static String page(WebView web) throws IOException {
        // The shadow keeps the last URL loaded into the web view; the content is fetched here with
        // a plain URL stream and decoded as UTF-8.
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void aWebPageOpensItsAddressItsBridgeAndDownloadsReachTheApp() throws Exception {
        // Adds an "Audit procedure" link to audit.pdf in the Manual page data before the screen
        // opens, so the served page contains it.
        AppDriver.server.data.getAsJsonObject("pages").getAsJsonObject("Manual").getAsJsonObject("Documents").addProperty("Audit procedure", "audit.pdf");
        Activity screen = AppDriver.openScreen(standIn.address, "Documents/Manual");
        AppDriver.waitUntil("the web page", () -> !AppDriver.findAll(screen.getWindow().getDecorView(), R.id.WebViewPnl, WebView.class).isEmpty());
        WebView web = AppDriver.findAll(screen.getWindow().getDecorView(), R.id.WebViewPnl, WebView.class).get(0);
        assertEquals(standIn.address + "Pages/Manual", shadowOf(web).getLastLoadedUrl());
        // With (?s), the dot also matches line breaks, so the whole page is replaced by the href
        // of the anchor whose text is Audit procedure; for example, <a href="X">Audit
        // procedure</a> gives X. If there is no match, the whole page remains and the next assert
        // fails.
        String document = page(web).replaceAll("(?s).*<a href=\"([^\"]*)\"[^>]*>Audit procedure</a>.*", "$1");
        assertEquals(standIn.address + "Pages/audit.pdf", document);

        // Calls the app's download listener with the link, as the web view would; the app must
        // then start an activity whose data is that same URL.
        shadowOf(web).getDownloadListener().onDownloadStart(document, "", "", "application/pdf", 10);
        assertEquals(document, shadowOf(screen).getNextStartedActivity().getDataString());

        // Reports a page start to the app's WebViewClient for the Manual URL, as a real load
        // would, before the page's script calls the bridge.
        shadowOf(web).getWebViewClient().onPageStarted(web, standIn.address + "Pages/Manual", null);
        ((WebViewFragment.DocumentJsBridge) shadowOf(web).getJavascriptInterface("QdmsAndroid")).showDocument(document);
        // showDocument first asks with warning_document_content, and only the positive button
        // opens the URL.
        AppDriver.waitUntil("the question", () -> AppDriver.visibleTexts(screen).contains(screen.getString(R.string.warning_document_content)));
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        assertEquals(document, shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void anAssetPickedOnTheMapGoesBackWithItsCode() throws Exception {
        // A third asset is added so the map page offers Boiler C-300 with code C-300.
        JsonObject boiler = new JsonObject();
        boiler.addProperty("Id", 3);
        boiler.addProperty("Code", "C-300");
        boiler.addProperty("Name", "Boiler C-300");
        AppDriver.server.records("assets").add(boiler);
        // The Asset map entry starts an activity for result; its intent is relaunched here as
        // WebViewActivity so that the result can be read back.
        Activity dashboard = AppDriver.tapMenuEntry(standIn.address, "Asset map");
        Intent opened = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        Activity map = AppDriver.launch(com.solrabex.qdmsv2.ui.webView.WebViewActivity.class, opened);
        WebView web = map.findViewById(R.id.WebViewPnl);
        // Takes the argument of the QdmsMap.selectAsset call on the Boiler C-300 link; for
        // example, QdmsMap.selectAsset('C-300')">Boiler C-300< gives C-300.
        String code = page(web).replaceAll("(?s).*QdmsMap\\.selectAsset\\('([^']*)'\\)\">Boiler C-300<.*", "$1");
        Object bridge = shadowOf(web).getJavascriptInterface("QdmsMap");
        // The bridge method is found by reflection, so the test needs no compile-time type for it;
        // setAccessible allows the call even if the bridge class is not public.
        Method select = bridge.getClass().getMethod("selectAsset", String.class);
        select.setAccessible(true);
        select.invoke(bridge, code);
        assertTrue(map.isFinishing());
        // Picking an asset finishes the map with the code in the ASSET_CODE extra of the result.
        assertEquals("C-300", shadowOf(map).getResultIntent().getStringExtra("ASSET_CODE"));
    }

    @Test
    public void aQuestionTabWithoutAreasShowsItIsEmpty() {
        JsonObject tab = AppDriver.screenTab("Audits/Questions", 0);
        // With Store removed and Areas empty, the first tab has nothing to list, and the screen
        // must show no_records instead.
        tab.remove("Store");
        tab.add("Areas", new JsonArray());
        Activity screen = AppDriver.openScreen(standIn.address, "Audits/Questions");
        AppDriver.waitUntil("the empty list", () -> AppDriver.visibleTexts(screen).contains(screen.getString(R.string.no_records)));
    }

    @Test
    public void aSwipedQuestionIsDeletedAfterConfirmingAndARefusalIsShown() {
        Activity screen = AppDriver.openScreen(standIn.address, "Audits/Questions");
        AppDriver.waitUntil("the questions", () -> AppDriver.visibleTexts(screen).contains("Are records kept?"));
        // The delete icons are collected once; on the server, row 1's record refuses deletion and
        // row 0's allows it.
        List<View> deletes = AppDriver.findAll(screen.getWindow().getDecorView(), R.id.IvDeleteItem, View.class);

        // Each delete asks for confirmation first, and the server's refusal only appears after the
        // confirmation is accepted.
        deletes.get(1).performClick();
        Dialog refused = ShadowDialog.getLatestDialog();
        refused.findViewById(R.id.positive_button).performClick();
        AppDriver.waitUntil("the refusal", () -> AppDriver.visibleTexts(screen).contains("This record cannot be deleted."));
        assertTrue(!refused.isShowing());

        // Row 0 is deletable, and its confirmation text is checked before accepting.
        deletes.get(0).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.visibleTexts(screen).contains("Delete this record?"));
        confirm.findViewById(R.id.positive_button).performClick();
        // The server held 2 questions, so 1 left means the delete went through.
        AppDriver.waitUntil("the deletion", () -> AppDriver.server.records("questions").size() == 1);
        // The confirmation must close first so that getLatestDialog returns the result message and
        // not the confirmation.
        AppDriver.waitUntil("the confirmation closed", () -> !confirm.isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        // Dismissing the message reloads the list without the deleted question.
        AppDriver.waitUntil("the reloaded list", () -> AppDriver.visibleTexts(screen).contains("Are records kept?")
                && !AppDriver.visibleTexts(screen).contains("Is the procedure followed?"));
    }

    @Test
    public void theQrReaderEntryOpensItsScreenForTheScannedCode() {
        Activity dashboard = AppDriver.tapMenuEntry(standIn.address, "Asset history");
        // The first for-result start is the scanner screen.
        Intent scan = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        assertEquals(LoginQRCodeActivity.class.getName(), scan.getComponent().getClassName());
        // Robolectric also records the scan intent in the plain started-activity queue; taking it
        // out here lets next return the screen that the scan result opens.
        shadowOf(dashboard).getNextStartedActivity();
        // Delivers a scan of B-200 as the scanner's result.
        shadowOf(dashboard).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "B-200"));
        Activity screen = AppDriver.next(dashboard);
        AppDriver.waitUntil("the scanned asset only", () -> AppDriver.visibleTexts(screen).contains("Valve B-200")
                && !AppDriver.visibleTexts(screen).contains("Pump A-100"));
    }

    /** Answers a quick question by the tap and waits until the server stores it and its reply is shown. */
    private static void answer(Activity screen, Runnable tap, BooleanSupplier stored) {
        // The current list view is kept so that a reply can be detected as a new view object under
        // the same id.
        View questions = screen.findViewById(R.id.QuickQuestionTemplate1RV);
        tap.run();
        // The server check comes first; the reply then replaces the question list with a different
        // view.
        AppDriver.waitUntil("the stored answer", stored);
        AppDriver.waitUntil("the reply", () -> screen.findViewById(R.id.QuickQuestionTemplate1RV) != questions);
    }

    @Test
    public void quickAnswersOfEachKindGoToTheirServiceAndTheScreenShowsTheReply() {
        Activity screen = AppDriver.openScreen(standIn.address, "Audits/Quick");
        AppDriver.waitUntil("the questions", () -> AppDriver.visibleTexts(screen).containsAll(Arrays.asList("Fire exits are clear", "Fair")));
        // Question 0 is answered by its checkbox, and the server stores Controlled as "true".
        answer(screen, () -> AppDriver.findAll(screen.getWindow().getDecorView(), R.id.CbControlled, CheckBox.class).get(0).setChecked(true),
                () -> "true".equals(AppDriver.server.records("answers").get(0).getAsJsonObject().get("Controlled").getAsString()));
        assertTrue(AppDriver.findAll(screen.getWindow().getDecorView(), R.id.CbControlled, CheckBox.class).get(0).isChecked());
        // Good and Fair belong to question 1 and Dust and Heat to question 2; each choice is
        // scrolled into view before it is tapped.
        for (String choice : new String[]{"Good", "Fair", "Dust", "Heat"}) {
            int question = choice.equals("Good") || choice.equals("Fair") ? 1 : 2;
            ((UltimateRecyclerView) screen.findViewById(R.id.QuickQuestionTemplate1RV)).mRecyclerView.scrollToPosition(question);
            AppDriver.waitUntil("the choice " + choice, () -> AppDriver.visibleTexts(screen).contains(choice));
            // Recycled rows can carry the same title id, so only the shown title with matching
            // text is tapped, through its parent row.
            for (TextView title : AppDriver.findAll(screen.getWindow().getDecorView(), R.id.cd_title, TextView.class)) {
                if (title.getText().toString().equals(choice) && title.isShown()) {
                    answer(screen, () -> ((View) title.getParent()).performClick(), () -> "true".equals(
                            AppDriver.server.records("answers").get(question).getAsJsonObject().getAsJsonObject("Choices").get(choice).getAsString()));
                }
            }
        }
        // Good then Fair leaves only Fair true, so question 1 keeps a single choice; question 2
        // keeps both Dust and Heat, so it allows several.
        assertEquals("{\"Good\":\"false\",\"Fair\":\"true\",\"Poor\":\"false\"}", AppDriver.server.records("answers").get(1).getAsJsonObject().get("Choices").toString());
        assertEquals("{\"Noise\":\"false\",\"Dust\":\"true\",\"Heat\":\"true\"}", AppDriver.server.records("answers").get(2).getAsJsonObject().get("Choices").toString());
    }

    /** Fills the sub-record editor's text boxes in order and saves it, as its Save button does. */
    private static void editAndSave(Activity editor, String... texts) {
        // Waits until at least as many text boxes as texts are on screen.
        AppDriver.waitUntil("the editor", () -> AppDriver.findAll(editor.getWindow().getDecorView(), R.id.TxtEditable, EditText.class).size() >= texts.length);
        for (int i = 0; i < texts.length; i++) {
            // A null entry leaves that box as it is, so a later box can be changed on its own.
            if (texts[i] != null) {
                AppDriver.findAll(editor.getWindow().getDecorView(), R.id.TxtEditable, EditText.class).get(i).setText(texts[i]);
            }
        }
        // The i-th text box is taken to map to the i-th field of the first area's first row, and
        // every non-null text must have reached its field before saving.
        AppDriver.waitUntil("the typed values", () -> {
            List<com.solrabex.qdmsv2.restApi.models.qdmsController.Field> fields = ((DynamicActivity) editor).getTabs().get(0).areas.get(0).fields.get(0);
            for (int i = 0; i < texts.length; i++) {
                if (texts[i] != null && !texts[i].equals(fields.get(i).control.value)) {
                    return false;
                }
            }
            return true;
        });
        shadowOf(editor).clickMenuItem(R.id.itemSave);
        // Saving closes the editor, which hands the row back to the form.
        AppDriver.waitUntil("the editor to close", editor::isFinishing);
    }

    @Test
    public void subRecordsAreAddedEditedRemovedAndSavedWithTheRecord() {
        // A required Finding is checked in the rows the user adds, not in the blank row they copy.
        JsonObject findingAttribute = AppDriver.screenTab("Audits/Form", 1).getAsJsonArray("Areas").get(0).getAsJsonObject().getAsJsonArray("Fields").get(0).getAsJsonArray().get(0).getAsJsonObject()
                .getAsJsonObject("Control").getAsJsonObject("Attribute");
        // Makes the Finding field of the findings tab required, with its own message.
        findingAttribute.addProperty("IsRequired", true);
        findingAttribute.addProperty("RequiredMessage", "Finding is required.");
        Activity form = AppDriver.openScreen(standIn.address, "Audits/Form");
        // The form has 3 tabs; tab 1 holds the findings and tab 2 the uploads.
        AppDriver.waitUntil("the tabs", () -> ((DynamicActivity) form).getTabs().size() == 3);
        ((ViewPager) form.findViewById(R.id.QdmsViewPager)).setCurrentItem(1);
        AppDriver.waitUntil("the add button", () -> !AppDriver.findAll(form.getWindow().getDecorView(), R.id.FabSubTemplate1, View.class).isEmpty());
        View add = AppDriver.findAll(form.getWindow().getDecorView(), R.id.FabSubTemplate1, View.class).get(0);

        // Each press of the add button opens a new editor, and saving it adds one row.
        add.performClick();
        editAndSave(AppDriver.next(form), "Loose cable", "High");
        AppDriver.waitUntil("the first row", () -> AppDriver.visibleTexts(form).contains("Loose cable"));
        add.performClick();
        editAndSave(AppDriver.next(form), "Dust", "Low");
        AppDriver.waitUntil("the second row", () -> AppDriver.visibleTexts(form).contains("Dust"));

        // Tapping the Loose cable row reopens it; the null keeps its finding and only its severity
        // becomes Medium.
        AppDriver.rowWith(form, R.id.txtContent, "Loose cable", R.id.PnlSubTemp1Item).performClick();
        editAndSave(AppDriver.next(form), null, "Medium");
        AppDriver.waitUntil("the changed row", () -> AppDriver.visibleTexts(form).contains("Medium") && !AppDriver.visibleTexts(form).contains("High"));
        // The remove button is taken from the Dust row itself, so only that row goes.
        AppDriver.rowWith(form, R.id.txtContent, "Dust", R.id.PnlSubTemp1Item).findViewById(R.id.btnRemove).performClick();
        AppDriver.waitUntil("the removed row gone", () -> !AppDriver.visibleTexts(form).contains("Dust"));

        shadowOf(form).clickMenuItem(R.id.itemSave);
        AppDriver.waitUntil("the stored audit", () -> AppDriver.server.records("audits").size() == 1);
        // Only the kept row is saved, and its untyped Found and Owner go out as empty strings.
        assertEquals("[{\"Finding\":\"Loose cable\",\"Severity\":\"Medium\",\"Found\":\"\",\"Owner\":\"\"}]",
                AppDriver.server.records("audits").get(0).getAsJsonObject().get("Findings").toString());
    }

    /** A document the system's picker offers, served as content by the app's file provider. */
    private static Uri document(Activity activity, String name, String content) throws IOException {
        // The file is written under the app's files directory, and content.getBytes uses the
        // platform's default charset.
        File file = new File(activity.getFilesDir(), name);
        Files.write(file.toPath(), content.getBytes());
        // The authority must match the app's provider; getUriForFile throws
        // IllegalArgumentException for a file outside the provider's configured paths.
        return FileProvider.getUriForFile(activity, "com.solrabex.qdmsv2.provider", file);
    }

    /** Taps the upload tab's add-file button and answers the system picker with the data. */
    private static void pick(Activity form, Intent data) {
        AppDriver.findAll(form.getWindow().getDecorView(), R.id.attachFile, View.class).get(0).performClick();
        Intent picker = shadowOf(form).getNextStartedActivityForResult().intent;
        // The add-file button opens the system document picker.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, data);
        // Runs two seconds of the main looper so that the result is handled before the caller
        // checks the list.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    private static Activity filesTab(Activity form) {
        // The storage permissions are granted before the upload tab is shown.
        shadowOf(form.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppDriver.waitUntil("the tabs", () -> ((DynamicActivity) form).getTabs().size() == 3);
        ((ViewPager) form.findViewById(R.id.QdmsViewPager)).setCurrentItem(2);
        // The wait ends once the upload tab's add-file button exists.
        AppDriver.waitUntil("the upload tab", () -> !AppDriver.findAll(form.getWindow().getDecorView(), R.id.attachFile, View.class).isEmpty());
        return form;
    }

    private static List<View> removeButtons(Activity form) {
        List<View> shown = new ArrayList<>();
        for (View button : AppDriver.findAll(form.getWindow().getDecorView(), R.id.btnRemove, View.class)) {
            // Rows laid out with zero height are left out, so the list holds only the buttons of
            // rows that take up space.
            if (((View) button.getParent().getParent()).getHeight() > 0) {
                shown.add(button);
            }
        }
        return shown;
    }

    @Test
    public void pickedFilesAreListedRemovedAndSavedEncodedAndAStoredOneIsDeleted() throws Exception {
        Activity form = filesTab(AppDriver.openScreen(standIn.address, "Audits/Form"));
        pick(form, new Intent().setData(document(form, "report.pdf", "%PDF report")));
        AppDriver.waitUntil("the first file", () -> AppDriver.visibleTexts(form).contains("report.pdf"));
        pick(form, new Intent().setData(document(form, "notes.txt", "site notes")));
        AppDriver.waitUntil("the second file", () -> AppDriver.visibleTexts(form).contains("notes.txt"));
        // A result with no data adds nothing, so 2 files stay listed.
        pick(form, new Intent());
        assertEquals(2, removeButtons(form).size());

        // Index 1 is notes.txt, picked second.
        removeButtons(form).get(1).performClick();
        AppDriver.waitUntil("the removed file gone", () -> !AppDriver.visibleTexts(form).contains("notes.txt"));
        shadowOf(form).clickMenuItem(R.id.itemSave);
        AppDriver.waitUntil("the stored audit", () -> AppDriver.server.records("audits").size() == 1);
        JsonArray files = AppDriver.server.records("audits").get(0).getAsJsonObject().getAsJsonArray("Files");
        assertEquals(1, files.size());
        // Each saved file goes out in Base64, and decoding it gives back the bytes written.
        assertEquals("%PDF report", new String(Base64.getDecoder().decode(files.get(0).getAsJsonObject().get("File").getAsString())));

        // Reopening the stored audit from the list's first row lists its file by name.
        Activity stored = filesTab(AppDriver.openListRow(standIn.address, "Audit list", 0));
        AppDriver.waitUntil("the stored file by its name", () -> removeButtons(stored).size() == 1 && AppDriver.visibleTexts(stored).contains("report.pdf"));
        removeButtons(stored).get(0).performClick();
        // The stored file leaves the list at once, but the server deletes it only when the record
        // is saved.
        AppDriver.waitUntil("the stored file gone", () -> removeButtons(stored).isEmpty());
        shadowOf(stored).clickMenuItem(R.id.itemSave);
        AppDriver.waitUntil("the file deleted on the server", () -> AppDriver.server.records("audits").get(0).getAsJsonObject().getAsJsonArray("Files").size() == 0);
    }

    private static MaterialDialog question() {
        // Returns the first MaterialDialog that is still showing among all the dialogs Robolectric
        // recorded, or null if none is.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof MaterialDialog && dialog.isShowing()) {
                return (MaterialDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void aConfirmedQuestionSetsTheFieldOnTheOtherTab() {
        Activity form = AppDriver.openScreen(standIn.address, "Audits/Form");
        AppDriver.waitUntil("the tabs", () -> ((DynamicActivity) form).getTabs().size() == 3);
        AppDriver.waitUntil("the date-time row", () -> !AppDriver.findAll(form.getWindow().getDecorView(), R.id.PnlDateTimePickerItem, View.class).isEmpty());
        AppDriver.findAll(form.getWindow().getDecorView(), R.id.PnlDateTimePickerItem, View.class).get(0).performClick();
        // The month is zero-based, so 11 is December and the value starts with 24.12.2026.
        AppDriver.pickDate(form, "Start", 2026, 11, 24);
        AppDriver.waitUntil("the question", () -> question() != null);
        // The date row raises a question, and confirming it sets the start on tab 0, field 1.
        question().getActionButton(DialogAction.POSITIVE).performClick();
        String start = ((DynamicActivity) form).getTabs().get(0).areas.get(0).fields.get(0).get(1).control.value;
        assertTrue(start.startsWith("24.12.2026 "));

        ((ViewPager) form.findViewById(R.id.QdmsViewPager)).setCurrentItem(1);
        AppDriver.waitUntil("the add button", () -> !AppDriver.findAll(form.getWindow().getDecorView(), R.id.FabSubTemplate1, View.class).isEmpty());
        AppDriver.findAll(form.getWindow().getDecorView(), R.id.FabSubTemplate1, View.class).get(0).performClick();
        Activity editor = AppDriver.next(form);
        // A new finding opens showing the audit's start, while its own second field stays empty.
        AppDriver.waitUntil("the new finding starting from the audit's start", () -> AppDriver.visibleTexts(editor).contains(start));
        assertEquals("", ((DynamicActivity) editor).getTabs().get(0).areas.get(0).fields.get(0).get(1).control.value);
    }

    @Test
    public void numberedQuestionsAreAddedEditedAndSavedWithTheChecklist() {
        Activity checklist = AppDriver.openScreen(standIn.address, "Audits/Checklist");
        AppDriver.waitUntil("the add button", () -> !AppDriver.findAll(checklist.getWindow().getDecorView(), R.id.FabSubTemplate2, View.class).isEmpty());
        AppDriver.findAll(checklist.getWindow().getDecorView(), R.id.FabSubTemplate2, View.class).get(0).performClick();
        // The two boxes are the question's number and its text.
        editAndSave(AppDriver.next(checklist), "1", "Are exits marked?");
        AppDriver.waitUntil("the question", () -> AppDriver.visibleTexts(checklist).contains("Are exits marked?"));

        // Tapping the parent of the matching question text reopens that question's editor.
        for (TextView question : AppDriver.findAll(checklist.getWindow().getDecorView(), R.id.TxtQuestion, TextView.class)) {
            if (question.getText().toString().equals("Are exits marked?")) {
                ((View) question.getParent()).performClick();
            }
        }
        editAndSave(AppDriver.next(checklist), null, "Are all exits marked?");
        AppDriver.waitUntil("the changed question", () -> AppDriver.visibleTexts(checklist).contains("Are all exits marked?"));

        shadowOf(checklist).clickMenuItem(R.id.itemSave);
        AppDriver.waitUntil("the stored checklist", () -> AppDriver.server.records("checklists").size() == 1);
        // The edit replaces the question rather than adding a second one, so one entry is saved.
        assertEquals("[{\"QuestionIndex\":\"1\",\"Question\":\"Are all exits marked?\"}]",
                AppDriver.server.records("checklists").get(0).getAsJsonObject().get("Checklist").toString());
    }

    @Test
    public void aFolderRowOpensItsDocumentsAndADocumentRowOpensTheDocument() throws Exception {
        Activity library = AppDriver.openScreen(standIn.address, "Documents/Library");
        AppDriver.waitUntil("the folders", () -> AppDriver.visibleTexts(library).contains("Procedures"));
        // A folder row lists its documents in the same activity, while a document row starts a new
        // one titled by PageHeader.
        AppDriver.rowWith(library, R.id.TxtContent, "Procedures", R.id.PnlItem).performClick();
        AppDriver.waitUntil("the folder's documents", () -> AppDriver.visibleTexts(library).contains("Audit procedure"));
        AppDriver.rowWith(library, R.id.TxtContent, "Audit procedure", R.id.PnlItem).performClick();
        Activity document = AppDriver.next(library);
        assertEquals("Audit procedure", document.getIntent().getStringExtra("PageHeader"));
        AppDriver.waitUntil("the document's page", () -> !AppDriver.findAll(document.getWindow().getDecorView(), R.id.WebViewPnl, WebView.class).isEmpty());
        WebView web = AppDriver.findAll(document.getWindow().getDecorView(), R.id.WebViewPnl, WebView.class).get(0);
        assertTrue(page(web).contains("<h1>Audit procedure</h1>"));
    }

    @Test
    public void photosPickedTogetherAreListedWithDistinctNames() throws Exception {
        Activity form = filesTab(AppDriver.openScreen(standIn.address, "Audits/Form"));
        shadowOf(form.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Files.write does not create parent directories, so both folders are made first.
        new File(form.getFilesDir(), "a").mkdirs();
        new File(form.getFilesDir(), "b").mkdirs();
        // The two files have the same name, and both are passed in one ClipData.
        ClipData photos = ClipData.newRawUri("photos", document(form, "a/site.png", "first"));
        photos.addItem(new ClipData.Item(document(form, "b/site.png", "second")));
        AppDriver.findAll(form.getWindow().getDecorView(), R.id.attachImage, View.class).get(0).performClick();
        Intent picker = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        Intent picked = new Intent();
        picked.setClipData(photos);
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, picked);
        // The second file with the same name is listed with a (1) suffix: site.png and
        // site(1).png.
        AppDriver.waitUntil("both photos", () -> AppDriver.visibleTexts(form).containsAll(Arrays.asList("site.png", "site(1).png")));
    }
}
