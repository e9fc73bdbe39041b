/*
 * Runs the scripts under examples/retrieval through Runner.run and checks group and item behaviour
 * in the returned traces. The script helper reads a named file, applies one plain-text
 * replacement, and rethrows a read failure as an unchecked IllegalStateException, so the tests
 * need no throws clause. Each test asserts expected lines from one or two scripts, with
 * assertFalse where a key must be absent.
 */
package kd.wtc.wtbd.fromplugin.web.retrieval;

import static kd.wtc.wtbd.fromplugin.RunScripts.assertLines;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import kd.bos.stub.Runner;

/** Retrieval groups and items: the run scripts under examples/retrieval. */
class RetrievalGroupItemTest {
    static String script(String name) {
        // Delegates with an empty search text and an empty replacement, which leave the script as
        // read.
        return script(name, "", "");
    }

    /** Runs a script of examples/retrieval with one text replaced. */
    static String script(String name, String from, String to) {
        try {
            // String.replace changes every occurrence of from, so callers need a from value that
            // occurs only where the change is meant.
            return Runner.run(new String(Files.readAllBytes(Paths.get("examples/retrieval/" + name + ".json")),
                StandardCharsets.UTF_8).replace(from, to));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void featureSwitchOffCancelsOpening() {
        assertLines(script("switch-off"), "cancelled: preOpenForm 取数功能未开启，无法打开该页面。");
    }

    @Test
    void groupListTreeNewUnderNodePresetReadOnlyAndDelete() {
        // The trace covers the tree and per-node lists, and a new group opened under node 10 with
        // parent=10. It also covers refusal to add under a field-type parent, group 12 opened in
        // VIEW and 11 in EDIT, and the delete of 11.
        assertLines(script("groups"), "tree children of 0: [条件分组#10, 公式分组#20]", "list of node 0: [10, 11, 21, 20, 12]",
            "list of node 10: [11, 12]", "form shown: wtbd_retrievalgroup ADDNEW Modal params={parent=10}",
            "上级分组的类型为字段，不能添加下级。", "cancelled: show bill", "VIEW Modal pk=12", "EDIT Modal pk=11",
            "operation delete: success [11]");
        // The lookup variant adds hidden group 30 to the tree, and its node 0 list mixes ids 100
        // to 103 in among the group ids.
        assertLines(script("groups-lookup"), "tree children of 0: [条件分组#10, 公式分组#20, 隐藏分组#30]",
            "list of node 0: [100, 101, 10, 102, 11, 103, 30, 21, 20, 12, 31]");
    }

    @Test
    void groupFormTypeCodeParentAndSaveChecks() {
        // A new group's type must match its parent's, and its code accepts only letters, digits
        // and underscores. The parent picker excludes the group itself and filters by the current
        // grouptype, so it changes when grouptype moves from 2 to 3.
        assertLines(script("group-new"), "value grouptype = 1", "visible true: calctype", "分组类型与上级分组的类型不一致。",
            "编码仅支持输入字母、数字、下划线，请调整。", "value numberx = null", "value number = g_1",
            "(id not in [30]) and (grouptype = 2)]", "value grouptype = 2", "operation save: success",
            "(id not in [100000]) and (grouptype = 2)]", "value grouptype = 3", "上级分组的类型为字段，不能添加下级。",
            "cancelled: operation save");
    }

    @Test
    void groupWithChildrenLockedAndCopyDropsFieldType() {
        // A group with children has its number, type, parent and other structural fields disabled.
        // Its parent picker excludes ids 10, 11 and 12 and keeps only type 1.
        assertLines(script("group-edit"), "enable false: number, numberx, grouptype, calctype, parent, index, description",
            "(id not in [10, 11, 12]) and (grouptype = 1)]");
        String copy = script("group-copy");
        assertLines(copy, "分组类型与上级分组的类型不一致。", "cancelled: operation save", "\"id\":0");
        // The copy fails the parent-type check, and its stored JSON has id 0 and no grouptype key
        // at all.
        assertFalse(copy.contains("\"grouptype\""));
    }

    @Test
    void itemTreeNodesRefreshHyperlinkAndBills() {
        // The item tree puts condition and formula groups under synthetic nodes -1, -2 and -3, and
        // each node lists only its own items. Refresh keeps focus on node 11. New and copy pass
        // isUpgradeSuccess, and copy also passes the source field number.
        assertLines(script("items"), "tree: 全部#-1[条件规则#-2[条件分组#10[条件子分组#11, 预置分组#12], 隐藏分组下级#31],"
            + " 考勤公式#-3[公式分组#20[字段类#21]]]", "list of node -1: [100, 101, 102]", "list of node -2: [100, 101]",
            "list of node 11: [100]", "operation refresh: success", "list of node 10", "list of node 11: [100]",
            "tree treeview focus: 条件子分组#11", "form shown: wtbd_retrievalconfig VIEW MainNewTabPage pk=500",
            "cancelled: show bill 100", "cancelled: hyperlink config_name", "params={parent=10, isUpgradeSuccess=true}",
            "pk=101 params={iscopy=true, retrievalItemFieldNumber=dept, isUpgradeSuccess=true}", "VIEW MainNewTabPage pk=101");
    }

    @Test
    void itemListWhileUpgrading() {
        // While data is upgrading, new and copy are disabled, and both bill opens and the config
        // hyperlink are refused with the same error.
        assertLines(script("items-upgrading"), "enable false: tblnew, tblcopy", "notification (error): 数据升级中，请稍后再试。",
            "notification (error): 数据升级中，请稍后再试。", "cancelled: show bill", "cancelled: hyperlink config_name");
    }

    @Test
    void itemFormCodeSourceFieldTypeParentAndSave() {
        // The unique code is built from the code, and its prefix changes from CT to FM later in
        // the script. The source entity and field are required before save, and picking a field
        // from fieldlist fills number and type.
        assertLines(script("item-new"), "enable false: type", "编码仅支持输入字母、数字、下划线，请调整。",
            "value uniquecode = CT$A$A$lateCnt", "请按要求填写“来源实体”、“来源字段”。", "cancelled: operation save",
            "combo items fieldlist: [offnum=下班次数, shifttype=班次类型, org=组织, name=名称, remark=remark, isdefault=默认,"
                + " starttime=开始时间, effdate=生效日期]", "value number = offnum", "value type = number", "operation save: success",
            "value belongobj = null", "enable true: type", "value uniquecode = FM$A$A$lateCnt", "visible true: uniquecode",
            "operation save: success");
    }

    @Test
    void itemEnumOptionsChecked() {
        // Duplicate option titles and an empty option are refused. The saved options appear in
        // combofield as name and value pairs, and combofield is cleared later in the script.
        assertLines(script("item-enum"), "visible true: comboap", "下拉标题重复。", "请按要求填写下拉项。",
            "value combofield = [{\"name\":\"是\",\"value\":\"Y\"},{\"name\":\"不是\",\"value\":\"0\"}]", "success [104]",
            "value combofield = null");
    }

    @Test
    void itemTakenByARelationRowIsLocked() {
        // An item used by a relation row has its code, parent, way, type and source locked, yet it
        // still saves once its option titles are unique.
        assertLines(script("item-relation"), "enable false: numberx, parentf7, way, type, belongobj", "下拉标题重复。",
            "operation save: success [104]");
    }

    @Test
    void deletedEnumOptionsAreRefusedOnSaveAndRenumbered() {
        // Deleting every option makes the save fail. After the options are refilled and one is
        // deleted, the rows are renumbered from seq 1 and combofield follows the new order.
        assertLines(script("item-enum-delete"), "entry comboentryentity rows deleted: [0, 1]",
            "notification (error): “下拉项”不能为空，请填写。", "cancelled: operation save", "rows deleted: [0]",
            "{\"combotitle\":\"低\",\"combovalue\":\"L\",\"id\":0,\"seq\":1}", "\"combovalue\":\"M\",\"id\":0,\"seq\":2}",
            "value combofield = [{\"name\":\"低\",\"value\":\"L\"},{\"name\":\"中\",\"value\":\"M\"}]", "operation save: success [104]");
    }

    @Test
    void usedItemLockedAndCopyTakesSourceField() {
        // A used item has save disabled and its source fields hidden and no longer required. A
        // copy takes its number and field list from the source field shifttype.
        assertLines(script("item-used"), "enable false: btnsave", "enable false: numberx, parentf7, way, type, belongobj",
            "visible false: belongobj, fieldlist", "must input false: belongobj", "must input false: fieldlist");
        assertLines(script("item-copy"), "value sourcetag = 1", "value number = shifttype", "value fieldlist = shifttype",
            "value uniquecode = CT$A$A$stype2", "operation save: success");
    }
}
