/*
 * Converts a DocFolder and all of its descendants, recursively, into nested JSON tree nodes. Each
 * node carries id, name, parentId, folderPath, sequencekey and a fixed icon class, plus either a
 * children array or a leaf flag.
 */
package com.galnevia.web.action.document.beans;

import com.galnevia.process.document.vo.DocFolder;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class FolderJsonUtils {
    public JSONObject folderToJson(DocFolder folder) {
        // JSONObject(true) is json-lib's null object, so a null folder yields JSON null rather
        // than an empty object.
        JSONObject fo = new JSONObject(folder == null);
        if (folder == null)
            return fo;
        fo.element("id", folder.getId());
        // A null or empty name or path is shown as "/".
        fo
                .element("name", folder.getName() == null
                        || "".equals(folder.getName()) ? "/" : folder
                        .getName());
        fo.element("parentId", folder.getParentId());
        fo.element("folderPath",
                folder.getFolderPath() == null
                        || "".equals(folder.getFolderPath()) ? "/" : folder
                        .getFolderPath());
        fo.element("sequencekey", folder.getSequencekey());
        fo.element("iconCls", "task-folder");
        // getChildren must not return null, because its size is read without a check.
        List children = folder.getChildren();
        JSONArray childrenJson = new JSONArray();
        int totalCount = children.size();
        for (int i = 0; i < totalCount; i++) {
            DocFolder df = (DocFolder) children.get(i);
            JSONObject childJson = this.folderToJson(df);
            childrenJson.add(childJson);
        }
        // A node gets a children array only if it has at least one child, and it is expanded only
        // when its parentId is 0. A node with no children is marked as a leaf instead.
        if (childrenJson.size() > 0) {
            fo.element("children", childrenJson);
            fo.element("expanded", folder.getParentId() == 0);
        } else {
            fo.element("leaf", true);
        }
        return fo;
    }

}
