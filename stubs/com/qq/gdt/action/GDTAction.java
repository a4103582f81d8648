/* Stand-in for GDT's user-action reporting (not the real SDK): it keeps what is reported. */
package com.qq.gdt.action;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GDTAction {
    public static String userActionSetId;
    public static final List<String> actions = Collections.synchronizedList(new ArrayList<String>());

    public static void init(Context context, String userActionSetID, String appSecretKey) {
        userActionSetId = userActionSetID;
    }

    /**
     * Only recorded here, whereas GDT's own logAction reports the action to GDT.
     */
    public static void logAction(String actionType) {
        if (userActionSetId != null) {
            actions.add(actionType);
        }
    }
}
