package g.j;

import java.util.List;

public final class g_2 {

    /**
     * Removes and returns the first element, or null when the list is empty.
     */
    public static <T> T e(List<T> list) {
        if (list.isEmpty()) {
            return null;
        }
        return list.remove(0);
    }
}
