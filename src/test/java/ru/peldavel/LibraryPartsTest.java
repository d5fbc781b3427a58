/*
 * Unit checks for three standalone library pieces run under Robolectric: array conversion of
 * collections, row expansion in a frame buffer, and a standalone contextual action mode. The
 * toArray checks use a collection whose size() disagrees with its iterator, which proves the
 * output length follows iteration rather than the reported size. The action mode check wires a
 * real ActionBarContextView and a counting callback so titles, menu identity and single teardown
 * can be observed.
 */
package ru.peldavel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.ActionBarContextView;


import frame.buffer.FrameBuffer;

import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

    /** A collection whose size() says one thing and whose iterator yields another. */
    private static AbstractCollection<Object> lying(int size, Object... items) {
        // Arrays.asList wraps the varargs array, so the iterator yields exactly the given items
        // whatever size is passed.
        List<Object> list = Arrays.asList(items);
        return new AbstractCollection<Object>() {
            @Override
            public Iterator<Object> iterator() {
                return list.iterator();
            }

            @Override
            public int size() {
                return size;
            }
        };
    }

    @Test
    public void toArrayFollowsTheIteratorAndReusesTheCallersArray() {
        // size() claims 5 but only "a" and "b" are iterated, and the result has length 2; with
        // size 1 and four items the result grows to 4.
        assertArrayEquals(new Object[]{"a", "b"}, v6.CollectionToArray.toArray(lying(5, "a", "b")));
        assertArrayEquals(new Object[]{"a", "b", "c", "d"}, v6.CollectionToArray.toArray(lying(1, "a", "b", "c", "d")));

        Object[] mine = {"x", "x", "x", "x"};
        // The caller's array of length 4 is big enough for two elements, so it is filled in place
        // and returned.
        assertSame(mine, v6.CollectionToArray.toArray(Arrays.asList("a", "b"), mine));
        // Per the Collection.toArray(T[]) contract the slot just after the last element is set to
        // null, while index 3 keeps its old "x".
        assertArrayEquals(new Object[]{"a", "b", null, "x"}, mine);
    }

    @Test
    public void expandStretchesRowsAndPutsTheFirstSlotAtTheBottom() {
        // Two slots of one byte each; slot 0 holds 1 and slot 1 holds 2.
        FrameBuffer buffer = new FrameBuffer(2, 1);
        buffer.slots[0].data[0] = 1;
        buffer.slots[1].data[0] = 2;
        // Expanding by 2 across and 3 down gives 2 slots × 3 = 6 rows, and each byte fills two
        // neighbouring columns.
        byte[][] rows = buffer.expand(2, 3);
        assertEquals(6, rows.length);
        assertEquals(2 * 86, rows[0].length);
        // Rows 0 to 2 come from slot 1 and rows 3 to 5 from slot 0, so the first slot lands at the
        // bottom.
        assertEquals(2, rows[0][0]);
        assertEquals(2, rows[2][1]);
        assertEquals(1, rows[3][0]);
        assertEquals(1, rows[5][1]);
        // Column 2 would hold the stretched second byte of slot 0, which was never set and so
        // stays 0.
        assertEquals(0, rows[5][2]);
    }

    @Test
    public void contextModeShowsTitlesKeepsItsMenuAndFinishesOnce() {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        ActionBarContextView bar = new ActionBarContextView(context);
        // A one-element array because the anonymous callback cannot assign to a captured local.
        int[] destroyed = {0};
        ActionMode.Callback callback = new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) { return true; }
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) { return true; }
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) { return false; }
            public void onDestroyActionMode(ActionMode mode) { destroyed[0]++; }
        };
        j.StandaloneActionMode mode = new j.StandaloneActionMode(context, bar, callback, false);

        mode.setTitle("Заголовок");
        // The subtitle is passed as a resource id and read back as the resolved string.
        mode.setSubtitle(R.string.app_name);
        assertEquals("Заголовок", bar.getTitle().toString());
        assertEquals(context.getString(R.string.app_name), mode.getSubtitle().toString());
        // getMenu must return the same instance on every call, so items added to it persist.
        assertSame(mode.getMenu(), mode.getMenu());
        assertNull(mode.getCustomView());

        mode.finish();
        // The second finish must not call onDestroyActionMode again; the counter proves it ran
        // exactly once.
        mode.finish();
        assertEquals(1, destroyed[0]);
    }
}
