/*
 * Exercises the retrieval config list and form. Each case merges its head and steps into the
 * fixture script, hands the result to Runner.run and matches the returned trace. The private run
 * helper reads fixture.json again on every call, so cases share no script state. picks builds the
 * returnData for a field-tree close step. Some cases instead run standalone scripts under
 * examples/retrievalconfig, or an inline script for the combo value input. The cases cover list
 * order and delete, confirmations before clearing, tree picks, relation pickers, save checks,
 * presets and enum value types.
 */
package kd.wtc.wtbd.fromplugin.web.retrieval;

import static kd.wtc.wtbd.fromplugin.RunScripts.assertLines;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.Runner;

/** The retrieval config list and form, on the configs, items and source entities of fixture.json. */
class RetrievalConfigTest {
    /**
     * Template for one picked tree node: the id is a field path under hr_attfile, and isParent
     * marks a parent node.
     */
    private static final String FIELD = "{'id': 'hr_attfile.%s', 'isParent': %s}";

    /**
     * Loads the fixture, then overlays a small script written with single quotes. The quotes are
     * swapped for double quotes before parsing, so head and steps cannot carry a literal single
     * quote.
     */
    private static String run(String head, String steps) throws IOException {
        JSONObject script = JSON.parseObject(new String(Files.readAllBytes(
            Paths.get("src/test/resources/retrievalconfig/fixture.json")), StandardCharsets.UTF_8));
        // putAll replaces any top-level fixture key of the same name wholesale, so a context given
        // in head replaces the fixture's context rather than merging into it.
        script.putAll(JSON.parseObject(("{" + head + ", 'steps': [" + steps + "]}").replace('\'', '"')));
        return Runner.run(script.toJSONString());
    }

    /**
     * Builds returnData as a JSON string that holds an array of nodes. A leading + marks a parent
     * and is stripped from the id: picks("+org", "name") yields hr_attfile.org with isParent true
     * and hr_attfile.name with isParent false.
     */
    private static String picks(String... fields) {
        StringBuilder s = new StringBuilder();
        for (String f : fields) {
            // A comma and space are added before every entry except the first, since the builder
            // is empty only then.
            s.append(s.length() == 0 ? "" : ", ").append(String.format(FIELD, f.replace("+", ""), f.startsWith("+")));
        }
        // toJSONString quotes the array text and escapes its inner double quotes. Swapping all
        // double quotes to single quotes, then turning each escaped single quote back into an
        // escaped double quote, lets run's quote swap restore a valid JSON string whose content is
        // the array.
        return JSON.toJSONString("[" + s.toString().replace('\'', '"') + "]").replace('"', '\'').replace("\\'", "\\\"");
    }

    @Test
    void listShowsNewestFirstAndDeleteIgnoresItemReferencesOnly() throws IOException {
        // Rows 1 and 2 are selected for delete. Only 1 is removed, and 2 is reported as referenced
        // by wtbd_formula and still appears in the printed rows.
        String out = run("'list': 'wtbd_retrievalconfig'", "{'select': [1, 2]}, {'op': 'delete'}");
        assertLines(out, "operation delete: success [1] #2 is referenced by wtbd_formula", "= rows", "\"id\":2");
        // With the grayscale property set to false, opening the list is cancelled in preOpenForm,
        // so no rows are ever printed.
        String closed = run("'list': 'wtbd_retrievalconfig', 'context': {'properties': {'wtc.grayscale.retrieval': 'false'}}", "");
        assertLines(closed, "cancelled: preOpenForm 取数功能未开启");
        assertFalse(closed.contains("= rows"));
    }

    @Test
    void loadedConfigShowsTextsAndChangesAskBeforeClearing() throws IOException {
        // Cancel on the fetchsource confirm keeps the loaded source, while Yes on outputmode and
        // fetchmode lets those changes run. The closing grouptype change has no confirm step. The
        // trace then expects outputmode and fetchmode at 1 with narrower combo items, and the
        // fetch, sort and relation entries stored empty.
        String out = run("'form': 'wtbd_retrievalconfig', 'status': 'EDIT', 'pk': 1",
            "{'set': 'fetchsource', 'value': 'hr_attfilequery'}, {'confirm': 'fetchsource', 'result': 'Cancel'},"
            + "{'set': 'outputmode', 'value': '2'}, {'confirm': 'outputmode', 'result': 'Yes'},"
            + "{'set': 'fetchmode', 'value': '2'}, {'confirm': 'fetchmode', 'result': 'Yes'}, {'set': 'grouptype', 'value': '2'}");
        assertLines(out, "value fieldname[1] = 考勤组织.名称", "value comparevaluetext[0] = 考勤管理组织",
            "value comparevaluetext[1] = 已提交;已审核", "value comparevaluetext[3] = 档案编号",
            "enable false [2]: comparevaluetype", "combo items fetchmode: [1=数据库, 2=上下文]",
            "confirm OKCancel (fetchsource)", "value fetchsource = #hr_attfile 考勤档案", "confirm OKCancel (outputmode)",
            "confirm OKCancel (fetchmode)", "value outputmode = 1", "visible false: datasort", "combo items outputmode: [1=单个]",
            "value fetchmode = 1", "combo items fetchmode: [1=数据库]",
            "\"fetchfieldentry\":[],\"fetchmode\":\"1\",\"fetchsortentry\":[],\"fetchsource\":\"#hr_attfile 考勤档案\"", "\"relationentry\":[]");
    }

    @Test
    void fieldsRelationsAndSortsComeFromTheTree() throws IOException {
        // The first add comes before any source is chosen and only raises a tip. With fetchmode 2,
        // the two-level pick org.name is refused. After switching to fetchmode 1 and outputmode 2,
        // the mixed pick with parent node org and nested fields is accepted.
        String out = run("'form': 'wtbd_retrievalconfig'",
            "{'op': 'addfetchfieldentry'}, {'set': 'grouptype', 'value': '1'}, {'set': 'fetchsource', 'value': 'hr_attfile'},"
            + "{'set': 'fetchmode', 'value': '2'}, {'op': 'addfetchfieldentry'},"
            + "{'close': 'fetchfieldentry', 'returnData': " + picks("name", "org.name") + "},"
            + "{'set': 'fetchmode', 'value': '1'}, {'set': 'outputmode', 'value': '2'}, {'op': 'addfetchfieldentry'},"
            + "{'close': 'fetchfieldentry', 'returnData': " + picks("+org", "{hr_attfile.org}", "name", "org.name",
                "shiftentry.workhours") + "},"
            + "{'op': 'addrelationentry'}, {'close': 'relationentry', 'returnData': '{hr_attfile.org}'},"
            + "{'op': 'addrelationentry'}, {'close': 'relationentry', 'returnData': 'hr_attfile.iscurrent'},"
            + "{'op': 'adddatasortentry'}, {'close': 'fetchsortentry', 'returnData': 'hr_attfile.startdate'},"
            + "{'op': 'deletedatasortentry'}, {'rows': [1], 'entry': 'relationentry'}, {'op': 'deleterelationentry'},"
            + "{'confirm': 'deleterelationentry', 'result': 'Yes'}, {'rows': [2], 'entry': 'fetchfieldentry'},"
            + "{'op': 'movefieldentryup'}");
        assertLines(out, "notification (tip): 请先选择取数实体。", "form shown: wtbs_field", "\"id\":\"hr_attfile.org.name\"",
            "notification (error): 取数来源为上下文取数时，只能选取一层。以下超过一层：[考勤组织.名称]",
            "value fetchmode = 1", "visible true: datasort", "enable false [2]: fetchitem",
            "notification (tip): 请先选择一行，再进行操作。", "confirm OKCancel (deleterelationentry): 删除选中的1条记录后将无法恢复",
            "notification (success): 删除成功", "entry fetchfieldentry rows moved up to [1]", "enable false [1]: fetchitem",
            "{\"datatype\":\"String\",\"field\":\"name\",\"fieldname\":\"姓名\"", "\"field\":\"shiftentry.workhours\",\"fieldname\":\"班次分录.工时\"",
            "\"datatype\":\"String\",\"field\":\"org.name\"", "\"fetchsortentry\":[{", "\"sortfield\":\"startdate\",\"sortfieldname\":\"生效日期\"",
            "\"filterdatatype\":\"Id\",\"filterfield\":\"org.id\",\"filterfieldname\":\"考勤组织\"");
        // Relation row 1, picked from iscurrent, is the row deleted after the Yes confirm, so its
        // filter field must be absent from the stored data.
        assertFalse(out.contains("\"filterfield\":\"iscurrent\""));
    }

    @Test
    void itemTypedAfterADeleteLandsInItsRowOnly() throws IOException {
        // Deleting fetch row 0 moves the remaining rows up one. The fetchitem typed into row 0
        // must therefore land on the org.name row (seq 1) and leave the newly picked number row
        // (seq 2) without an item.
        String out = run("'form': 'wtbd_retrievalconfig', 'status': 'EDIT', 'pk': 1",
            "{'op': 'addfetchfieldentry'}, {'close': 'fetchfieldentry', 'returnData': " + picks("number") + "},"
            + "{'rows': [0], 'entry': 'fetchfieldentry'}, {'op': 'deletefetchfieldentry'},"
            + "{'confirm': 'deletefetchfieldentry', 'result': 'Yes'}, {'set': 'fetchitem', 'value': 16, 'row': 0}");
        assertLines(out, "notification (success): 删除成功", "value fetchitem[0] = #16 工号",
            "\"fetchfieldentry\":[{\"datatype\":\"String\",\"fetchitem\":\"#16 工号\",\"field\":\"org.name\"",
            "\"seq\":1},{\"datatype\":\"String\",\"field\":\"number\"", "\"seq\":2}]");
    }

    @Test
    void relationCellsOpenTheirPickersAndClearTheirValues() throws IOException {
        // The context property gives bos_org a data rule, which the trace expects as the filter of
        // the org list opened for a fixed value.
        String out = run("'form': 'wtbd_retrievalconfig', 'status': 'EDIT', 'pk': 1,"
            + " 'context': {'properties': {'wtc.datarule.bos_org': 'number != O9'}}",
            "{'rows': [0], 'entry': 'fetchfieldentry'}, {'f7': 'fetchitem', 'row': 0, 'pick': [17]},"
            + "{'rows': [3], 'entry': 'relationentry'}, {'click': 'comparetype'},"
            + "{'close': 'comparetype', 'returnData': {'value': 'not_equals'}}, {'click': 'comparevaluetext'},"
            + "{'close': 'wtbd_scenefieldcfg', 'returnData': [16]}, {'rows': [0], 'entry': 'relationentry'},"
            + "{'click': 'comparevaluetext'}, {'close': 'person', 'returnData': {'value': 'attfile', 'name': '考勤档案'}},"
            + "{'click': 'comparevaluetype'}, {'close': 'comparevaluetype', 'returnData': {'value': 'fixed'}},"
            + "{'click': 'comparevaluetext'}, {'close': 'bos_org', 'returnData': [101]}, {'rows': [3], 'entry': 'relationentry'},"
            + "{'click': 'comparetype'}, {'close': 'comparetype', 'returnData': {'value': 'is_null'}},"
            + "{'set': 'filterfieldname', 'value': '', 'row': 2}, {'rows': [2], 'entry': 'relationentry'}, {'click': 'comparetype'}");
        // Pickers leave out items already in use, for example ids 16, 12 and 13 for the fetchitem
        // list. Choosing is_null disables row 3's value cells and nulls its valuetype. Emptying
        // row 2's field name nulls filterfield, so a later comparetype click there gives only a
        // tip.
        assertLines(out, "f7 fetchitem: wtbd_scenefieldcfg filters=[enable in 1 and (type in [string]) and (id not in [16, 12, 13])",
            "value fetchitem[0] = #17 员工编号", "form shown: wtbs_combovalueinput", "field=comparetype, compareType=equals",
            "value comparetype[3] = 不等于", "value condition[3] = not_equals", "list=wtbd_scenefieldcfg filters=[type in [string]",
            "id not in [17, 12]", "selected=[13] single", "value comparevaluetext[3] = 工号", "value comparevalue[3] = 16", "field=person",
            "value comparevaluetext[0] = 考勤档案", "value comparevalue[0] = attfile",
            "value comparevaluetype[0] = 固定值", "value comparevalue[0] = ", "value valuetype[0] = fixed",
            "list=bos_org filters=[number != O9] single", "value comparevaluetext[0] = 101", "value comparetype[3] = 为空",
            "enable false [3]: comparevaluetype, valuetype, comparevaluetext, comparevalue", "value valuetype[3] = null",
            "value condition[3] = is_null", "value filterfield[2] = null", "notification (tip): 请先选择条件字段。");
    }

    @Test
    void saveChecksItemsCyclesAndConditionsThenConfirms() throws IOException {
        // Each save fails on a different check, in this order: an empty compare value on relation
        // row 2, a cycle between two configs, an item already in use, and a changed source or type
        // on fetch row 1. The last save opens the checkEntryFlag confirm and is cancelled, and
        // answering Yes saves pk 1 with item 17.
        String out = run("'form': 'wtbd_retrievalconfig', 'status': 'EDIT', 'pk': 1",
            "{'set': 'comparevaluetext', 'value': '', 'row': 1}, {'op': 'save'},"
            + "{'rows': [1], 'entry': 'relationentry'}, {'click': 'comparevaluetext'},"
            + "{'close': 'comparevaluetext', 'returnData': {'value': 'B', 'name': '已提交'}}, {'rows': [3], 'entry': 'relationentry'},"
            + "{'click': 'comparevaluetext'}, {'close': 'wtbd_scenefieldcfg', 'returnData': [16]}, {'op': 'save'},"
            + "{'click': 'comparevaluetext'}, {'close': 'wtbd_scenefieldcfg', 'returnData': [13]},"
            + "{'rows': [0], 'entry': 'fetchfieldentry'}, {'f7': 'fetchitem', 'row': 0, 'pick': [16]}, {'op': 'save'},"
            + "{'f7': 'fetchitem', 'row': 0, 'pick': [14]}, {'op': 'save'}, {'f7': 'fetchitem', 'row': 0, 'pick': [17]},"
            + "{'op': 'save'}, {'confirm': 'checkEntryFlag', 'result': 'Yes'}");
        assertLines(out, "notification (tip): 关联信息第2行以下字段不能为空：比较值", "cancelled: operation save",
            "notification (error): 取数配置【档案取数】【工号取数】存在循环依赖", "cancelled: operation save",
            "notification (error): 存在以下取数项目已经被使用：[工号]，保存失败。", "cancelled: operation save",
            "notification (error): 取数字段第[1]行取数项目的取数来源/类别/类型已修改", "cancelled: operation save",
            "confirm OKCancel (checkEntryFlag): 当前取数配置的关联信息中未设置人员参数及日期参数", "cancelled: operation save",
            "operation save: success [1]", "\"fetchitem\":\"#17 员工编号\"");
        // a relation row taking an item that a fetch row fetches
        assertLines(run("'form': 'wtbd_retrievalconfig', 'status': 'EDIT', 'pk': 1", "{'rows': [3], 'entry': 'relationentry'},"
            + "{'click': 'comparevaluetext'}, {'close': 'wtbd_scenefieldcfg', 'returnData': [12]}, {'op': 'save'}"),
            "notification (error): 取数项目:[组织名称]，循环依赖的数据不能进行保存。", "cancelled: operation save");
    }

    @Test
    void firstGroupTypeOfAFilledConfigAppliesWithoutConfirm() throws IOException {
        // On a new config that already has a source and a sort row, the first grouptype choice is
        // applied and stored directly, and the assertFalse checks that no grouptype confirm
        // appears.
        String out = run("'form': 'wtbd_retrievalconfig'", "{'set': 'fetchsource', 'value': 'hr_attfile'}, {'op': 'adddatasortentry'},"
            + "{'close': 'fetchsortentry', 'returnData': 'hr_attfile.startdate'}, {'set': 'grouptype', 'value': '1'}");
        assertLines(out, "value grouptype = 1", "combo items fetchmode: [1=数据库, 2=上下文]", "\"grouptype\":\"1\"");
        assertFalse(out.contains("confirm OKCancel (grouptype)"));
    }

    @Test
    void fixedValueOnTheSourceKeyPicksFromTheSourceEntity() throws IOException {
        // A standalone script, without fixture.json. The trace expects hr_empfile opened as the
        // list for a fixed value on the source key, with its picked ids joined by a semicolon.
        String out = Runner.run(new String(Files.readAllBytes(Paths.get("examples/retrievalconfig/relation_id.json")),
            StandardCharsets.UTF_8));
        assertLines(out, "callback=hr_empfile list=hr_empfile filters=[]", "value comparevalue[0] = 5001;5002",
            "callback=bos_org list=bos_org");
    }

    @Test
    void enumFieldTakesFixedValuesOnly() throws IOException {
        String out = Runner.run(new String(Files.readAllBytes(Paths.get("examples/retrievalconfig/enum_valuetype.json")),
            StandardCharsets.UTF_8));
        // For an enum field the condition becomes in and valuetype starts null, so a save names
        // both value type and value as missing. Once fixed is chosen, the picked options are
        // stored joined by semicolons.
        assertLines(out, "value condition[0] = in", "value valuetype[0] = null", "不能为空：比较值类型，比较值",
            "value valuetype[0] = fixed", "value comparevalue[0] = B;C", "operation save: success [1]");
        // When opened directly with fieldType Enum and compareType in, the value-type combo offers
        // only the fixed option.
        assertLines(Runner.run("{\"form\": \"wtbs_combovalueinput\", \"params\": {\"field\": \"comparevaluetype\","
            + " \"fieldType\": \"Enum\", \"compareType\": \"in\"}}"), "combo items combofield: [fixed=固定值]");
    }

    @Test
    void saveRefusesABaseDataKeyThatIsText() throws IOException {
        // Config 3 has a relation row whose field is declared as a key but holds text. Its save
        // stops at that check, and the assertFalse confirms that no fetch-field row message comes
        // with it.
        String out = run("'form': 'wtbd_retrievalconfig', 'status': 'EDIT', 'pk': 3", "{'op': 'save'}");
        assertLines(out, "notification (error): 关联信息第[1]行“字段”为主键类型，但实为字符串，不可使用，请删除。",
            "cancelled: operation save");
        assertFalse(out.contains("取数字段第"));
    }

    @Test
    void aPresetConfigIsSetToViewAndNotSaved() throws IOException {
        // The preset script changes the name, but both saves are refused while the form is in
        // VIEW, and the stored record keeps its original name and number C1.
        String out = Runner.run(new String(Files.readAllBytes(Paths.get("examples/retrievalconfig/preset.json")),
            StandardCharsets.UTF_8));
        assertLines(out, "value name = 档案取数（改）", "refused (VIEW): operation save", "refused (VIEW): operation save",
            "= stored", "\"name\":\"档案取数\",\"number\":\"C1\"");
        assertFalse(out.contains("operation save: success"));
    }

    @Test
    void aRelationFieldCellOpensTheFieldTreeAndUnlistenedClicksDoNothing() throws IOException {
        String out = run("'form': 'wtbd_retrievalconfig', 'status': 'EDIT', 'pk': 1",
            "{'rows': [2], 'entry': 'relationentry'}, {'click': 'filterfieldname'}, {'click': 'fieldname'}");
        // Each expected line joins a step's echo with the output after it. For fieldname, the echo
        // is followed directly by the data dump, which shows that click produced nothing.
        assertLines(out, "'click':'filterfieldname'}".replace('\'', '"'), "form shown: wtbs_field", "callback=relationentry",
            "'click':'fieldname'}\n= data".replace('\'', '"'));
    }
}
