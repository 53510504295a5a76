/*
 * Loads property-list files bundled as Android raw resources and turns them into org.json objects,
 * either as a top-level array of dictionaries or as one dictionary. Both methods open the resource
 * through QMApplication's context, which must exist before either method is called.
 */
package com.qm.marry.module.function.plist;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.qm.marry.module.application.QMApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class QMPlist {
    /**
     *   从工程读plist 
     */
    public static List<JSONObject> arrayWithContentsOfFile(int rawId) {
            List<JSONObject> dictionarys = new ArrayList<>();

            try {
                NSArray array = (NSArray)PropertyListParser.parse(QMApplication.getContext().getResources().openRawResource(rawId));
               for (int i = 0; i< array.count(); i++) {
                   NSDictionary dic = (NSDictionary)array.objectAtIndex(i);
                   // Each array entry must be a dictionary. Any other entry type throws
                   // ClassCastException, and the loop stops at that entry.
                   dictionarys.add(new JSONObject((Map) dic.toJavaObject()));
               }
                return dictionarys;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // After a failure the list keeps only the entries converted before it, possibly none,
            // so a caller cannot tell a partial read from a complete one.
            return  dictionarys;
    }

    public static JSONObject dictionaryWithContentsOfFile(int rawId) {
        JSONObject dictionary = new JSONObject();

        try {
            NSDictionary dic = (NSDictionary)PropertyListParser.parse(QMApplication.getContext().getResources().openRawResource(rawId));
            // A parse error, or a root that is not a dictionary, leaves the empty JSONObject
            // created above.
            dictionary = new JSONObject((Map) dic.toJavaObject());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return dictionary;
    }
}
