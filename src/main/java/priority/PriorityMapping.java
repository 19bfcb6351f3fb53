/*
 * Keeps a fixed two-way table between three transport Priority values and the numbers 0, 1 and 2:
 * a HashMap for Priority to number and a SparseArray for the reverse, both built once in the
 * static block and then only read by getValue and getPriority, which throw instead of returning a
 * default.
 */
package priority;

import android.util.SparseArray;

import transport.Priority;

import java.util.HashMap;
import java.util.Set;

import util.StringUtils;

public abstract class PriorityMapping {

    public static final SparseArray<Priority> valueToPriority;
    public static final HashMap<Priority, Integer> priorityToValue;

    static {
        valueToPriority = new SparseArray<>();
        priorityToValue = new HashMap<>();

        // These three puts are the only source of both tables; a Priority added here gets its
        // reverse entry from the loop below.
        priorityToValue.put(Priority.DEFAULT, 0);
        priorityToValue.put(Priority.VERY_LOW, 1);
        priorityToValue.put(Priority.HIGHEST, 2);

        for (Priority priority : priorityToValue.keySet()) {
            // HashMap iteration order is unspecified, but SparseArray.append falls back to a
            // sorted insert when a key is not larger than the last one, so the reverse table comes
            // out right in any order.
            valueToPriority.append(priorityToValue.get(priority), priority);
        }
    }

    public static int getValue(Priority priority) {
        Integer value = priorityToValue.get(priority);
        // Null or any Priority not put in the static block lands here, since HashMap.get returns
        // null for a missing key.
        if (value == null) {
            throw new IllegalStateException("PriorityMapping is missing known Priority value "
                    + priority);
        }
        return value;
    }

    public static Priority getPriority(int value) {
        Priority priority = valueToPriority.get(value);
        // Any value other than 0, 1 or 2, such as 3 or -1, is missing from the SparseArray and
        // throws.
        if (priority == null) {
            throw new IllegalArgumentException(StringUtils.join(value,
                    "Unknown Priority for value "));
        }

        return priority;
    }
}
