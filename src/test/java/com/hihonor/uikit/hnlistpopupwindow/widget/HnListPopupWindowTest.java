/*
 * Builds the UI kit's list popup menu the way the app screens do, shows it on an anchor view and
 * checks what it renders. The menu's list adapter puts a header row before the three data items,
 * so adapter positions are shifted by one. The test also checks that the menu's width falls inside
 * the column system's range for column type 10, and that an item click closes the menu once posted
 * work has run.
 */
package com.hihonor.uikit.hnlistpopupwindow.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hihonor.uikit.hnlistpopupwindow.R;
import com.hihonor.uikit.hwcolumnsystem.widget.HwColumnSystem;
import com.hihonor.uikit.hwimageview.widget.HwImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

/**
 * The kit's popup menu, as the screens build it: a header, the items from a data adapter, and a
 * click that closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class HnListPopupWindowTest {
    @Test
    public void menuShowsHeaderAndItemsAndClosesOnItemClick() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View anchor = new View(activity);
        // The anchor must be attached to a window before the popup can be shown against it, so it
        // is added to the activity's content view.
        activity.setContentView(new FrameLayout(activity));
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(anchor, 100, 100);
        // ItemData takes an id, an icon, here null, and the text shown.
        List<ItemData> items = Arrays.asList(new ItemData(0, null, "Rename"), new ItemData(1, null, "Share"),
                new ItemData(2, null, "Delete"));

        HnListPopupWindow menu = new HnListPopupWindow(activity, HnListPopupWindow.ThemeStyle.Light);
        menu.setTitle("Recording 1");
        menu.setHeaderStyle(HnListPopupWindow.HeaderStyle.ICON_TITLE);
        // The menu reads its items through this adapter on demand. getImageView hands back the
        // view it was given unchanged, and NO_ICON applies the same style to every row.
        menu.setDataAdapter(new HnListPopAdapter.HnDataAdapter() {
            @Override
            public ItemData getItemData(int position) {
                return items.get(position);
            }

            @Override
            public int getItemCount() {
                return items.size();
            }

            @Override
            public HwImageView getImageView(int position, HwImageView imageView) {
                return imageView;
            }

            @Override
            public HnListPopupWindow.ItemStyle getItemStyle() {
                return HnListPopupWindow.ItemStyle.NO_ICON;
            }
        });
        menu.setAnchorView(anchor);
        menu.show();
        // Runs the work posted by show(), so that the popup and its list exist before the checks.
        ShadowLooper.idleMainLooper();

        assertTrue(menu.isShowing());
        ListView list = menu.getListView();
        // Four rows: the header at position 0, then the three items.
        assertEquals(4, list.getAdapter().getCount());
        View header = list.getAdapter().getView(0, null, list);
        assertEquals("Recording 1", ((TextView) header.findViewById(R.id.header_title)).getText().toString());
        View last = list.getAdapter().getView(3, null, list);
        assertEquals("Delete", ((TextView) last.findViewById(R.id.item_textview)).getText().toString());
        // The divider under the last row is hidden but keeps its space.
        assertEquals(View.INVISIBLE, last.findViewById(R.id.item_divider).getVisibility());
        // A separate column system set to the same column type gives the bounds that the menu's
        // width must fall within.
        HwColumnSystem columns = new HwColumnSystem(activity);
        columns.setColumnType(10);
        assertTrue(menu.getWidth() >= columns.getMinColumnWidth() && menu.getWidth() <= columns.getMaxColumnWidth());

        // The click is followed by idling, because the menu closes only after work it posts has
        // run.
        menu.performItemClick(2);
        ShadowLooper.idleMainLooper();
        assertFalse(menu.isShowing());
    }
}
