/*
 * An ArrayList whose get pads the list with new AssessPhaseItem objects up to the requested index,
 * so get(2) on an empty list adds three items and returns the last one.
 */
package com.galnevia.process.wbs.assess.bean;

import java.util.ArrayList;

public class AutoArrayList extends ArrayList {
    public Object get(int index) {
        while ((index) >= size()) {
            add(new AssessPhaseItem());
        }
        return super.get(index);
    }
}
