/*
 * Part of the stand-in server (see StandInServer): the screens the server defines and the actions
 * on their records, driven by the "screens" and "actions" of data.json.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Answers the app's requests from the JSON in the server's data. A path named under "screens" gets
 * that screen's tabs, filled with stored records, delegations and search filtering. Any other path
 * is matched to an entry of "actions" and run as an action such as save, delete or answer. Records
 * live in the arrays that server.records returns and are changed in place, so a save or delete is
 * seen by every later call.
 */
class ScreenEngine {
    /**
     * Rows per list page: page 1 shows matching records 0 to 9, page 2 shows records 10 to 19.
     */
    static final int PAGE_SIZE = 10;
    private final StandInServer server;

    ScreenEngine(StandInServer server) {
        this.server = server;
    }

    /**
     * Every reply is built by StandInServer.ok or StandInServer.error. A body that is not a JSON
     * object is treated as an empty request, so Id, Page and the posted Tabs are then all absent.
     */
    JsonObject call(String path, String query, JsonElement body, String token, StandInServer.Session session) {
        JsonObject request = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        JsonObject screens = server.data.getAsJsonObject("screens");
        if (!screens.has(path)) {
            String match = null;
            for (String key : server.data.getAsJsonObject("actions").keySet()) {
                // The longest key that equals the path, or is followed in it by a slash, wins. For
                // the path a/b/7 with keys a and a/b, a/b is chosen, while a key ab would not
                // match a/b at all.
                if ((path.equals(key) || path.startsWith(key + "/")) && (match == null || key.length() > match.length())) {
                    match = key;
                }
            }
            if (match == null) {
                return StandInServer.error(3, "No screen at " + path);
            }
            // The rest of the path after the key gives the action's arguments. For example,
            // a/b/7/Done under key a/b gives [7, Done]. A path equal to its key gives one empty
            // argument.
            String[] args = path.substring(match.length()).replaceFirst("^/", "").split("/");
            return action(server.data.getAsJsonObject("actions").getAsJsonObject(match), request, args, session);
        }
        Map<String, String> params = StandInServer.queryMap(query);
        // The record is the posted Id, or else the one that the address's query names.
        int id = request.has("Id") ? request.get("Id").getAsInt() : Integer.parseInt(params.getOrDefault("Id", "0"));
        // Reparsing the screen's JSON text gives a fresh copy for each call, so filling it never
        // changes the stored definition. Every {id} in the text becomes the record id (4 for
        // record 4), and {base} becomes the server's base, before parsing.
        JsonArray tabs = JsonParser.parseString(screens.getAsJsonObject(path).getAsJsonArray("Tabs").toString()
                .replace("{base}", server.base()).replace("{id}", String.valueOf(id))).getAsJsonArray();
        // Pages count from 1; a request without Page gets the first page.
        int page = request.has("Page") ? request.get("Page").getAsInt() : 1;
        // Filter tabs are swapped for the posted ones first, so the filter values the user entered
        // come back as they were sent.
        for (int i = 0; i < tabs.size(); i++) {
            tabs.set(i, postedFilter(tabs.get(i).getAsJsonObject(), request));
        }
        for (JsonElement t : tabs) {
            JsonObject tab = t.getAsJsonObject();
            if (tab.has("Delegations")) {
                fillDelegations(tab, session);
            }
            // A tab without a Store is sent as defined, apart from any delegation rows.
            if (!tab.has("Store")) {
                continue;
            }
            JsonArray records = server.records(tab.get("Store").getAsString());
            // A tab with Columns is a paged and filtered list. Any other stored tab is a form,
            // filled only for an id above 0. fillForm leaves the tab as defined when no record has
            // that id.
            if (tab.has("Columns")) {
                fillList(tab, records, page, params, criteria(request));
            } else if (id > 0) {
                fillForm(tab, find(records, id));
            }
        }
        // A new record of a chosen type carries the type in its form.
        JsonObject type = new JsonObject();
        type.addProperty("FormTypeId", StandInServer.text(request, "FormTypeId"));
        // The type goes through fill, so only controls whose Id is FormTypeId take it, as both
        // Value and Text.
        if (!StandInServer.text(type, "FormTypeId").isEmpty()) {
            forEachField(tabs, field -> fill(field.getAsJsonObject("Control"), type));
        }
        String[] search = search(request);
        List<String[]> startValues = startValues(request);
        // Selection areas (Type 5) are narrowed after every tab is filled: first by the search
        // box, then by each start value. Each pass keeps only rows that pass, so a row must meet
        // all of them.
        for (JsonElement t : tabs) {
            for (JsonElement a : t.getAsJsonObject().getAsJsonArray("Areas")) {
                if (a.getAsJsonObject().get("Type").getAsInt() == 5) {
                    if (!search[1].isEmpty()) {
                        // With no criterion property, a row is kept when its whole JSON text, keys
                        // included, contains the search text, ignoring case. With a property, the
                        // row is kept only when that field's value equals the text exactly.
                        keepRows(a.getAsJsonObject(), row -> search[0].isEmpty()
                                ? row.toString().toLowerCase().contains(search[1].toLowerCase()) : search[1].equals(value(row, search[0])));
                    }
                    for (String[] c : startValues) {
                        keepRows(a.getAsJsonObject(), row -> c[1].equals(value(row, c[0])));
                    }
                }
            }
        }
        // The reply's result is the tabs array alone.
        return StandInServer.ok(tabs);
    }

    /**
     * The property that a posted search box's criterion names ("" for none: the row's whole text is
     * searched) and the text searched for ("" when there is no search box).
     */
    private static String[] search(JsonObject request) {
        // Index 0 is the property and index 1 the searched text. When several posted fields have
        // ControlType 9, the last one visited sets both.
        String[] search = {"", ""};
        forEachField(request.get("Tabs"), field -> {
            if (field.has("ControlType") && field.get("ControlType").getAsInt() == 9) {
                JsonObject control = field.getAsJsonObject("Control");
                JsonArray criterias = control.getAsJsonArray("Criterias");
                // Only the first criterion's PropertyName is used.
                search[0] = criterias == null || criterias.size() == 0 ? "" : StandInServer.text(criterias.get(0).getAsJsonObject(), "PropertyName");
                search[1] = StandInServer.text(control, "Value");
            }
        });
        return search;
    }

    /** The posted tab with the same id when both are filter tabs, as the user left it; else the tab. */
    private static JsonObject postedFilter(JsonObject tab, JsonObject request) {
        JsonElement posted = request.get("Tabs");
        // Only a filter tab can be replaced, and only by a posted filter tab whose Id gives the
        // same text. The first such posted tab is used.
        if (posted != null && posted.isJsonArray() && isFilter(tab)) {
            for (JsonElement p : posted.getAsJsonArray()) {
                if (isFilter(p.getAsJsonObject()) && StandInServer.text(p.getAsJsonObject(), "Id").equals(StandInServer.text(tab, "Id"))) {
                    return p.getAsJsonObject();
                }
            }
        }
        return tab;
    }

    /** A tab whose first area is a filter page. */
    private static boolean isFilter(JsonObject tab) {
        JsonArray areas = tab.getAsJsonArray("Areas");
        // A tab with no areas, or an empty Areas array, is never a filter.
        return areas != null && areas.size() > 0 && areas.get(0).getAsJsonObject().get("Type").getAsInt() == 7;
    }

    /** Calls the action with every field of the tabs, skipping areas without fields. */
    static void forEachField(JsonElement tabs, Consumer<JsonObject> action) {
        // Absent or non-array Tabs give no calls. A request without posted tabs therefore yields
        // an empty search, no start values, no criteria and no values.
        if (tabs == null || !tabs.isJsonArray()) {
            return;
        }
        for (JsonElement t : tabs.getAsJsonArray()) {
            for (JsonElement a : t.getAsJsonObject().getAsJsonArray("Areas")) {
                // An area's Fields is an array of groups, each an array of field objects. An area
                // whose Fields is missing or not an array is skipped.
                JsonElement groups = a.getAsJsonObject().get("Fields");
                if (groups == null || !groups.isJsonArray()) {
                    continue;
                }
                for (JsonElement group : groups.getAsJsonArray()) {
                    for (JsonElement f : group.getAsJsonArray()) {
                        action.accept(f.getAsJsonObject());
                    }
                }
            }
        }
    }

    /**
     * The property and start value of each posted criterion that has a start value, as a field's
     * FilterData event sets them on the field whose list it narrows.
     */
    private static List<String[]> startValues(JsonObject request) {
        List<String[]> found = new ArrayList<>();
        // Every criterion with a non-empty StartValue counts, whatever value its field holds,
        // unlike criteria(), which needs the field's value.
        forEachField(request.get("Tabs"), field -> {
            JsonObject control = field.getAsJsonObject("Control");
            if (control != null && control.has("Criterias")) {
                for (JsonElement c : control.getAsJsonArray("Criterias")) {
                    String start = StandInServer.text(c.getAsJsonObject(), "StartValue");
                    if (!start.isEmpty()) {
                        found.add(new String[]{StandInServer.text(c.getAsJsonObject(), "PropertyName"), start});
                    }
                }
            }
        });
        return found;
    }

    /** The value of the row's field with that id, or "" when the row has none. */
    private static String value(JsonArray row, String id) {
        // A row is an array of field objects. The first field whose control Id matches gives the
        // value.
        for (JsonElement f : row) {
            JsonObject control = f.getAsJsonObject().getAsJsonObject("Control");
            if (id.equals(StandInServer.text(control, "Id"))) {
                return StandInServer.text(control, "Value");
            }
        }
        return "";
    }

    /** Keeps the rows of a selection area that pass the test. */
    private static void keepRows(JsonObject area, Predicate<JsonArray> test) {
        JsonArray kept = new JsonArray();
        for (JsonElement row : area.getAsJsonArray("Fields")) {
            if (test.test(row.getAsJsonArray())) {
                kept.add(row);
            }
        }
        // Count is reset to the kept number, so the app sees the narrowed total: 10 rows cut to 3
        // report a Count of 3.
        area.add("Fields", kept);
        area.addProperty("Count", kept.size());
    }

    /**
     * Finds a record by comparing Ids as integers, so every stored record needs an Id that reads
     * as an int. Returns null when no record has the id.
     */
    static JsonObject find(JsonArray records, int id) {
        for (JsonElement r : records) {
            if (r.getAsJsonObject().get("Id").getAsInt() == id) {
                return r.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The criteria of the posted filter fields that have a value: property, operator and value.
     * Operator 2 keeps values that contain the text; any other keeps equal values.
     */
    static List<String[]> criteria(JsonObject request) {
        List<String[]> found = new ArrayList<>();
        forEachField(request.get("Tabs"), field -> {
            JsonObject control = field.getAsJsonObject("Control");
            String value = control == null ? "" : StandInServer.text(control, "Value");
            // A field with an empty value adds no criteria. A field with a value adds one entry
            // per criterion, each carrying that same value.
            if (!value.isEmpty() && control.has("Criterias")) {
                for (JsonElement c : control.getAsJsonArray("Criterias")) {
                    JsonObject criteria = c.getAsJsonObject();
                    found.add(new String[]{StandInServer.text(criteria, "PropertyName"), StandInServer.text(criteria, "Operator"), value});
                }
            }
        });
        return found;
    }

    /** Puts one page of the stored records into the tab's list area as rows of fields. */
    private void fillList(JsonObject tab, JsonArray records, int page, Map<String, String> params, List<String[]> criteria) {
        JsonArray matching = new JsonArray();
        for (JsonElement r : records) {
            JsonObject record = r.getAsJsonObject();
            boolean keep = true;
            // A record is kept only if it passes every query parameter and every criterion.
            // Parameters compare exact text with the record property of the same name, so an Id in
            // the query also narrows the list to that record.
            for (Map.Entry<String, String> p : params.entrySet()) {
                keep &= p.getValue().equals(StandInServer.text(record, p.getKey()));
            }
            for (String[] c : criteria) {
                String value = StandInServer.text(record, c[0]);
                // With operator 2 and the value ab, both Cabin and ABC are kept. With any other
                // operator, only a value of exactly ab is kept.
                keep &= c[1].equals("2") ? value.toLowerCase().contains(c[2].toLowerCase()) : value.equals(c[2]);
            }
            if (keep) {
                matching.add(record);
            }
        }
        JsonArray rows = new JsonArray();
        // With 23 matches, page 2 runs i from 10 to 19 and page 3 from 20 to 22. A page past the
        // end gives no rows.
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(matching.size(), page * PAGE_SIZE); i++) {
            JsonObject record = matching.get(i).getAsJsonObject();
            JsonArray row = new JsonArray();
            // The first four fields are hidden. They give the app the record id, the header from
            // the HeaderColumn property shown both as Header and as PageHeader, and the form path
            // to open when the row is tapped.
            row.add(field("Id", StandInServer.text(record, "Id"), null, false));
            row.add(field("Header", StandInServer.text(record, tab.get("HeaderColumn").getAsString()), null, false));
            row.add(field("PageHeader", StandInServer.text(record, tab.get("HeaderColumn").getAsString()), null, false));
            row.add(field("ServicePath", tab.get("FormPath").getAsString(), null, false));
            if (tab.has("AnswerPath")) {
                // Answers post back to the answer path followed by the record id, e.g. answers/5
                // for record 5.
                String answerPath = tab.get("AnswerPath").getAsString() + "/" + StandInServer.text(record, "Id");
                if (record.has("Choices")) {
                    // A choice question: one answer for each of its choices, ticked alone or together.
                    int n = 0;
                    // Each choice becomes a visible field Answer0, Answer1 and so on, in the order
                    // of the record's Choices. A field's value is the stored answer and its Text
                    // is the choice's key. The answer action later stores a posted answer back
                    // under that Text.
                    for (Map.Entry<String, JsonElement> choice : record.getAsJsonObject("Choices").entrySet()) {
                        JsonObject answer = field("Answer" + n++, choice.getValue().getAsString(), null, true);
                        answer.getAsJsonObject("Control").addProperty("Text", choice.getKey());
                        JsonObject attribute = answer.getAsJsonObject("Control").getAsJsonObject("Attribute");
                        // Multiple selection depends only on whether the record has a Multiple
                        // property, not on its value.
                        attribute.addProperty("IsMultipleSelection", record.has("Multiple"));
                        attribute.addProperty("IsCallbackUsed", true);
                        attribute.addProperty("CallbackServiceMethodUrl", answerPath);
                        row.add(answer);
                    }
                } else {
                    JsonObject answer = field("Controlled", StandInServer.text(record, "Controlled"), null, true);
                    answer.getAsJsonObject("Control").addProperty("Text", "Checked");
                    answer.getAsJsonObject("Control").getAsJsonObject("Attribute").addProperty("CallbackServiceMethodUrl", answerPath);
                    // The copied Attribute also sits on the field itself, beside the control,
                    // carrying the callback path there too.
                    answer.add("Attribute", answer.getAsJsonObject("Control").getAsJsonObject("Attribute").deepCopy());
                    row.add(answer);
                }
            }
            if (tab.has("DeletePath")) {
                JsonObject delete = field("DeleteProcess", "true", null, false);
                delete.getAsJsonObject("Control").addProperty("Text", "Delete this record?");
                // The control's Name carries the delete path and record id, and its Text is the
                // confirmation question.
                delete.getAsJsonObject("Control").addProperty("Name", tab.get("DeletePath").getAsString() + "/" + StandInServer.text(record, "Id"));
                row.add(delete);
            }
            if (tab.has("ButtonsPath")) {
                // A long press on the row uses the buttons path followed by the record id, which
                // the buttons action answers.
                row.add(field("LongPressServicePath", tab.get("ButtonsPath").getAsString() + "/" + StandInServer.text(record, "Id"), null, false));
            }
            // Each column key names a record property shown in a visible field, and its value is
            // the field's label (Placeholder).
            for (Map.Entry<String, JsonElement> column : tab.getAsJsonObject("Columns").entrySet()) {
                row.add(field(column.getKey(), StandInServer.text(record, column.getKey()), column.getValue().getAsString(), true));
            }
            rows.add(row);
        }
        JsonObject area = tab.getAsJsonArray("Areas").get(0).getAsJsonObject();
        // Rows replace the Fields of the first area. Count is the number of all matches, not just
        // those on this page: 23 while the page holds 10.
        area.add("Fields", rows);
        area.addProperty("Count", matching.size());
    }

    /** Lists the users the session's user may work as, each row signing in as that user. */
    private void fillDelegations(JsonObject tab, StandInServer.Session session) {
        JsonArray rows = new JsonArray();
        // The session user's record must hold a Delegations array of user names. Each name is
        // looked up and must name a known user.
        for (JsonElement name : server.user(session.user).getAsJsonArray("Delegations")) {
            JsonObject user = server.user(name.getAsString());
            JsonArray row = new JsonArray();
            row.add(field("Username", StandInServer.text(user, "UserName"), null, false));
            row.add(field("FullName", StandInServer.text(user, "FullName"), "Name", true));
            // Tapping a row opens the delegation path followed by the user name, which a login-as
            // action answers.
            row.add(field("ServicePath", tab.get("Delegations").getAsString() + "/" + StandInServer.text(user, "UserName"), null, false));
            rows.add(row);
        }
        JsonObject area = tab.getAsJsonArray("Areas").get(0).getAsJsonObject();
        area.add("Fields", rows);
        area.addProperty("Count", rows.size());
    }

    /**
     * Builds a one-field object of ControlType 1 whose Value and Text are both the value. The
     * label becomes the Placeholder, null when none is given.
     */
    static JsonObject field(String id, String value, String label, boolean visible) {
        JsonObject attribute = new JsonObject();
        attribute.addProperty("Visibility", visible);
        attribute.addProperty("Placeholder", label);
        JsonObject control = new JsonObject();
        control.addProperty("Id", id);
        control.addProperty("Value", value);
        control.addProperty("Text", value);
        control.add("Attribute", attribute);
        JsonObject field = new JsonObject();
        field.addProperty("ControlType", 1);
        field.add("Control", control);
        return field;
    }

    /** Writes the record's values into the controls of the form whose ids they carry. */
    private void fillForm(JsonObject tab, JsonObject record) {
        if (record == null) {
            return;
        }
        String tabId = StandInServer.text(tab, "Id");
        // When the record holds an array under the tab's Id, the tab is a tab of child rows.
        if (record.get(tabId) instanceof JsonArray) {
            // A tab of child rows: its first field group is the blank row, each stored child a copy of it.
            JsonArray groups = tab.getAsJsonArray("Areas").get(0).getAsJsonObject().getAsJsonArray("Fields");
            for (JsonElement child : record.getAsJsonArray(tabId)) {
                // Copies of the first group are added after it, so the blank row stays first and
                // the children follow. children() reads them back in this order, skipping index 0.
                JsonArray group = groups.get(0).deepCopy().getAsJsonArray();
                for (JsonElement f : group) {
                    fill(f.getAsJsonObject().getAsJsonObject("Control"), child.getAsJsonObject());
                }
                groups.add(group);
            }
            return;
        }
        // Wrapping the single tab in an array lets forEachField visit its fields.
        JsonArray tabs = new JsonArray();
        tabs.add(tab);
        forEachField(tabs, field -> fill(field.getAsJsonObject("Control"), record));
    }

    /**
     * Gives the control the value stored under its Id, when there is one, with the text and file
     * name kept beside it (see keep); without a kept text, the value is the text.
     */
    private static void fill(JsonObject control, JsonObject values) {
        String key = StandInServer.text(control, "Id");
        // For a control with Id Status and stored values {Status: 2, StatusText: Closed}, the
        // Value becomes 2 and the Text becomes Closed. Without StatusText, the Text is 2 as well.
        // A control whose Id is not stored is left unchanged.
        if (values.has(key)) {
            control.addProperty("Value", StandInServer.text(values, key));
            control.addProperty("Text", StandInServer.text(values, values.has(key + "Text") ? key + "Text" : key));
            if (values.has(key + "FileName")) {
                control.getAsJsonObject("Attribute").addProperty("FileName", StandInServer.text(values, key + "FileName"));
            }
        }
    }

    /**
     * Keeps what the app sent of a control under its id: the value, and beside it (under the id
     * followed by Text or FileName) the text the user saw where it differs, and a file's name.
     */
    private static void keep(JsonObject values, JsonObject control) {
        String id = StandInServer.text(control, "Id");
        String value = StandInServer.text(control, "Value");
        String text = StandInServer.text(control, "Text");
        values.addProperty(id, value);
        // For Value 2 and Text Closed, StatusText is kept as Closed. An empty text, or one equal
        // to the value, keeps no Text entry, so fill later shows the value itself.
        if (!text.isEmpty() && !text.equals(value)) {
            values.addProperty(id + "Text", text);
        }
        JsonObject attribute = control.getAsJsonObject("Attribute");
        if (attribute != null && !StandInServer.text(attribute, "FileName").isEmpty()) {
            values.addProperty(id + "FileName", StandInServer.text(attribute, "FileName"));
        }
    }

    private JsonObject action(JsonObject action, JsonObject request, String[] args, StandInServer.Session session) {
        // Without a Store, records is null. The buttons, state, delete and answer actions look
        // records up in it, so they need a Store.
        JsonArray records = action.has("Store") ? server.records(action.get("Store").getAsString()) : null;
        switch (action.get("Action").getAsString()) {
            case "save":
                return save(action, request);
            case "buttons": {
                // args[0] must parse as an integer record id.
                if (find(records, Integer.parseInt(args[0])) == null) {
                    return StandInServer.error(2, "No record " + args[0] + ".");
                }
                JsonObject result = new JsonObject();
                result.addProperty("PageHeader", StandInServer.text(action, "PageHeader"));
                // Every {id} in the Buttons JSON becomes the record id before it is parsed.
                result.add("Buttons", JsonParser.parseString(action.get("Buttons").toString().replace("{id}", args[0])));
                return StandInServer.ok(result);
            }
            case "state": {
                JsonObject record = find(records, Integer.parseInt(args[0]));
                JsonObject result = new JsonObject();
                // Status is false, and nothing changes, when no record has the id. Otherwise
                // args[1] is stored under the action's Column.
                result.addProperty("Status", record != null);
                if (record != null) {
                    record.addProperty(action.get("Column").getAsString(), args[1]);
                    result.addProperty("Message", "The state is now " + args[1] + ".");
                }
                return StandInServer.ok(result);
            }
            case "callback":
                return callback(action, request);
            case "login-as": {
                JsonObject user = server.user(args[0]);
                // Allowed only when the target user exists and appears in the Delegations of the
                // session's user. The new session also carries the session's user.
                boolean allowed = user != null && server.user(session.user).getAsJsonArray("Delegations").contains(new JsonPrimitive(args[0]));
                return allowed ? StandInServer.ok(server.session(user, session.user)) : StandInServer.error(2, "No delegation from " + args[0] + ".");
            }
            case "delete": {
                JsonObject record = find(records, Integer.parseInt(args[0]));
                // Any Locked property, whatever its value, prevents the delete.
                if (record == null || record.has("Locked")) {
                    return StandInServer.error(2, "This record cannot be deleted.");
                }
                records.remove(record);
                JsonObject result = new JsonObject();
                result.addProperty("Status", true);
                result.addProperty("MessageTitle", "Deleted");
                result.addProperty("Message", "The record was deleted.");
                return StandInServer.ok(result);
            }
            case "validate": {
                // Refuses with HTTP 500 and a message per required control left empty.
                JsonArray errors = new JsonArray();
                // Each id under Required is looked up among the posted control values. When none
                // is empty, the request is saved just as a save action would save it.
                for (JsonElement id : action.getAsJsonArray("Required")) {
                    if (StandInServer.text(values(request), id.getAsString()).isEmpty()) {
                        JsonObject error = new JsonObject();
                        error.addProperty("ControlId", id.getAsString());
                        error.addProperty("ErrorMessage", "A value is required");
                        errors.add(error);
                    }
                }
                if (errors.size() == 0) {
                    return save(action, request);
                }
                JsonObject result = new JsonObject();
                result.add("Errors", errors);
                JsonObject reply = StandInServer.error(2, "Validation failed");
                reply.add("Result", result);
                reply.addProperty("HttpStatus", 500);
                return reply;
            }
            case "answer": {
                // Stores the posted answer of the question (its check, or each choice by its
                // text), then answers the screen again.
                JsonArray question = null;
                for (JsonElement t : request.getAsJsonArray("Tabs")) {
                    for (JsonElement a : t.getAsJsonObject().getAsJsonArray("Areas")) {
                        if (a.getAsJsonObject().has("Fields")) {
                            for (JsonElement group : a.getAsJsonObject().getAsJsonArray("Fields")) {
                                // Finds the posted field group whose Id field holds the question
                                // id. When several groups match, the last one wins.
                                if (args[0].equals(value(group.getAsJsonArray(), "Id"))) {
                                    question = group.getAsJsonArray();
                                }
                            }
                        }
                    }
                }
                JsonObject record = find(records, Integer.parseInt(args[0]));
                if (record == null || question == null) {
                    return StandInServer.error(2, "No answer for question " + args[0] + ".");
                }
                for (JsonElement f : question) {
                    JsonObject control = f.getAsJsonObject().getAsJsonObject("Control");
                    String id = StandInServer.text(control, "Id");
                    // The Controlled field stores the check. Each Answer field stores its value
                    // under its Text in the record's Choices, replacing the value for that choice.
                    if (id.equals("Controlled")) {
                        record.addProperty("Controlled", StandInServer.text(control, "Value"));
                    } else if (id.startsWith("Answer")) {
                        record.getAsJsonObject("Choices").addProperty(StandInServer.text(control, "Text"), StandInServer.text(control, "Value"));
                    }
                }
                // The screen named by the action is built again with an empty request, so the
                // reply is its first page with no posted filters.
                return call(action.get("Screen").getAsString(), null, new JsonObject(), null, session);
            }
            default:
                return StandInServer.error(3, "Unknown action");
        }
    }

    /** Answers the posted tabs with the target field worked out from the others' values. */
    private JsonObject callback(JsonObject action, JsonObject request) {
        JsonObject values = values(request);
        String text = action.get("Format").getAsString();
        // Each {name} in Format is replaced by the posted value of that control id. Kept entries
        // such as {StatusText} work too. For example, {A}-{B} with A=1 and B=2 gives 1-2. Names
        // that were not posted stay as written.
        for (Map.Entry<String, JsonElement> e : values.entrySet()) {
            text = text.replace("{" + e.getKey() + "}", e.getValue().getAsString());
        }
        String result = text;
        forEachField(request.get("Tabs"), field -> {
            JsonObject control = field.getAsJsonObject("Control");
            // Only the control whose Id equals Target changes, taking the result as both its Value
            // and its Text. The posted tabs are sent back otherwise as they came.
            if (action.get("Target").getAsString().equals(StandInServer.text(control, "Id"))) {
                control.addProperty("Value", result);
                control.addProperty("Text", result);
            }
        });
        return StandInServer.ok(request.getAsJsonArray("Tabs"));
    }

    /** The value of every posted field, by control id. */
    private static JsonObject values(JsonObject request) {
        JsonObject values = new JsonObject();
        // When two posted controls share an Id, the later one overwrites the earlier in the
        // values.
        forEachField(request.get("Tabs"), field -> {
            JsonObject control = field.getAsJsonObject("Control");
            if (control != null && control.has("Id")) {
                keep(values, control);
            }
        });
        return values;
    }

    /**
     * Takes the posted tabs of child rows that the action names out of the request, giving each
     * tab's rows after the first (the blank row) as objects of their shown fields' values, and
     * leaving out the rows marked IsDelete.
     */
    private static JsonObject children(JsonObject action, JsonObject request) {
        JsonObject children = new JsonObject();
        if (!action.has("Children") || !request.has("Tabs")) {
            return children;
        }
        for (JsonElement t : request.getAsJsonArray("Tabs")) {
            String tabId = StandInServer.text(t.getAsJsonObject(), "Id");
            if (!action.getAsJsonArray("Children").contains(new JsonPrimitive(tabId))) {
                continue;
            }
            JsonArray rows = new JsonArray();
            JsonArray areas = t.getAsJsonObject().getAsJsonArray("Areas");
            JsonArray groups = areas.size() == 0 ? new JsonArray() : areas.get(0).getAsJsonObject().getAsJsonArray("Fields");
            // Starting at 1 skips the blank row that fillForm keeps first.
            for (int i = 1; i < groups.size(); i++) {
                JsonObject child = new JsonObject();
                boolean deleted = false;
                for (JsonElement f : groups.get(i).getAsJsonArray()) {
                    JsonObject control = f.getAsJsonObject().getAsJsonObject("Control");
                    JsonObject attribute = control.getAsJsonObject("Attribute");
                    // A row is left out when any of its controls is IsDelete with the value true.
                    deleted |= StandInServer.text(control, "Id").equals("IsDelete") && StandInServer.text(control, "Value").equals("true");
                    // Fields without an attribute, or without a Visibility entry, count as shown.
                    if (attribute == null || !attribute.has("Visibility") || attribute.get("Visibility").getAsBoolean()) {
                        keep(child, control);
                    }
                }
                if (!deleted) {
                    rows.add(child);
                }
            }
            children.add(tabId, rows);
            // Emptying the tab's areas in the request removes its child fields from it. save()
            // calls values() after this, so child values are not stored as top-level record
            // values.
            t.getAsJsonObject().add("Areas", new JsonArray());
        }
        return children;
    }

    /**
     * Stores the values of every posted field as one record; a posted Id updates that record,
     * unless the record is locked.
     */
    private JsonObject save(JsonObject action, JsonObject request) {
        JsonArray records = server.records(action.get("Store").getAsString());
        JsonObject children = children(action, request);
        JsonObject values = values(request);
        String idText = StandInServer.text(values, "Id");
        // An Id that is empty or 0 makes a new record. Any other Id must parse as an integer. An
        // Id that matches no record also makes a new record, with a fresh id.
        JsonObject record = idText.isEmpty() || idText.equals("0") ? null : find(records, Integer.parseInt(idText));
        if (record != null && record.has("Locked")) {
            return StandInServer.error(2, "This record is locked.");
        }
        if (record == null) {
            // The new id is one above the highest stored one: ids 3 and 7 give 8, and an empty
            // store gives 1.
            int next = 0;
            for (JsonElement r : records) {
                next = Math.max(next, r.getAsJsonObject().get("Id").getAsInt());
            }
            record = new JsonObject();
            record.addProperty("Id", next + 1);
            records.add(record);
        }
        // The posted Id is never written, so a record keeps its own Id.
        for (Map.Entry<String, JsonElement> e : values.entrySet()) {
            if (!e.getKey().equals("Id")) {
                // A text or file name kept from an earlier save goes unless this one sends it again.
                record.remove(e.getKey() + "Text");
                record.remove(e.getKey() + "FileName");
                record.add(e.getKey(), e.getValue());
            }
        }
        // Each child tab's array replaces the record's earlier array for that tab as a whole.
        for (Map.Entry<String, JsonElement> e : children.entrySet()) {
            record.add(e.getKey(), e.getValue());
        }
        JsonObject result = new JsonObject();
        result.addProperty("MessageTitle", StandInServer.text(action, "MessageTitle"));
        result.addProperty("Message", StandInServer.text(action, "Message"));
        return StandInServer.ok(result);
    }
}
