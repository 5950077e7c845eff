/*
 * Builds a fragment's action bar from a list of menu entries that subclasses supply in
 * populateItems. refreshMenu empties the toolbar layout, then layoutItems sorts the visible
 * entries into left, right and overflow lists by display mode and by how much fits the screen
 * width. The left and right lists are then added as chained RelativeLayout children with
 * sequential view ids. Entries that do not fit are reached through an overflow entry whose
 * listener receives the overflow list; showPopup shows the menu list view in a PopupWindow. The
 * bar is rebuilt when the orientation flips, and onDetach drops every list, the popup and the
 * adapters.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.mail.FolderListAdapter2;
import com.cybozu.kunailite.ui.NoTabBarActivity;
import com.cybozu.kunailite.ui.toolbar.DropdownTextItem;
import com.cybozu.kunailite.ui.toolbar.DrawerToggleItem;
import com.cybozu.kunailite.ui.toolbar.FolderHeaderItem;
import com.cybozu.kunailite.ui.toolbar.IconMenuItem;
import com.cybozu.kunailite.ui.toolbar.MenuEntry;
import com.cybozu.kunailite.ui.toolbar.OverflowMenuItem;
import com.cybozu.kunailite.ui.toolbar.TextItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class OverflowMenuBase extends BasePendingFragment {
    /**
     * Called from onActivityCreated with an empty list; the order in which subclasses add
     * MenuEntry objects is the order layoutItems walks them.
     */
    public abstract void populateItems(List items);
    ListView menuListView;
    PopupWindow popupWindow;
    private Refreshable refreshable;
    private DrawerToggleItem drawerItem;
    OverflowMenuAdapter adapter;
    OverflowMenuAdapter activeAdapter;
    /**
     * Orientation seen at the last layout; onConfigurationChanged compares against it so the bar
     * is rebuilt only when the orientation actually flips.
     */
    private boolean landscape;

    /**
     * Working lists that layoutItems fills on each refreshMenu; each is cleared again once its
     * views have been added to the toolbar.
     */
    private List leftItems;
    private List rightItems;
    private List overflowItems;

    /**
     * Full entry list; onActivityCreated empties it in place rather than replacing it, so a list
     * handed in through setItems before then is emptied too.
     */
    List items;

    @Override
    public void onDetach() {
        leftItems = null;
        rightItems = null;
        overflowItems = null;
        items = null;

        // Dismissed before menuListView is dropped, because the popup's content is that list view.
        dismissPopup();

        menuListView = null;
        adapter = null;
        activeAdapter = null;
        super.onDetach();
    }

    /**
     * Only a popup that is showing is dismissed and released; one that was created but is not
     * showing keeps its reference.
     */
    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Dismisses the popup of the given menu for its item listeners.
     */
    static void closePopup(OverflowMenuBase menu) {
        menu.dismissPopup();
    }

    public List getItems() {
        return items;
    }

    public IconMenuItem createDivider(int drawable) {
        return new IconMenuItem(0, null, drawable);
    }

    /**
     * Only a hosting activity that implements Refreshable is told to refresh when the menu is
     * hidden.
     */
    protected void notifyMenuHidden() {
        if (refreshable != null) {
            refreshable.refresh();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        boolean tempLand;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            tempLand = true;
        }
        else {
            tempLand = false;
        }
        // XOR is true only when the orientation changed, e.g. portrait to landscape; the bar is
        // rebuilt because the screen width changed, and the stored flag is updated afterwards.
        if (landscape ^ tempLand) {
            refreshMenu();
            landscape = tempLand;
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Loads the menu header and items.
     */
    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        LayoutInflater inflater = getLayoutInflater();
        // Inflated without attaching to a parent; showPopup later makes it the popup's content.
        menuListView = (ListView) inflater.inflate(R.layout.overflow_menu_list, (ViewGroup) getView(), false);

        if (getActivity() instanceof Refreshable)
            refreshable = (Refreshable) getActivity();

        adapter = new OverflowMenuAdapter(this);
        activeAdapter = adapter;

        // Reuses the list from an earlier attach if one exists, so populateItems always starts
        // from an empty list.
        items = clearList(items);
        populateItems(items);

        // Recorded before the first layout so that onConfigurationChanged can detect the first
        // orientation flip.
        landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        refreshMenu();
        super.onActivityCreated(savedInstanceState);
    }

    private List clearList (List items) {
        if (items == null) {
            items = new ArrayList();
        }
        else {
            items.clear();
        }
        return items;
    }

    public synchronized void setItems (List newItems) {
        items = newItems;
    }

    /**
     * Synchronized with setItems so the item list is not replaced while a layout pass is running.
     */
    public synchronized void refreshMenu () {
        dismissPopup();

        // Before the fragment has a view, or when the layout has no actionbar_root, nothing is
        // built, though any popup has already been dismissed.
        if (getView() == null) {
            return;
        }
        View v = getView().findViewById(R.id.actionbar_root);
        if (v == null) {
            return;
        }
        RelativeLayout toolbar = (RelativeLayout) v;
        // Every rebuild starts from an empty toolbar and re-adds the views of the chosen entries.
        toolbar.removeAllViews();

        if (!KunaiCommonUtil.isCollectionEmpty(items)) {
            leftItems = clearList(leftItems);
            rightItems = clearList(rightItems);
            overflowItems = clearList(overflowItems);

            layoutItems();

            // Ids start at 1 because layoutItem treats 0 as no anchor; right items continue the
            // numbering after the left ones, e.g. three left items take ids 1 to 3 and right items
            // start at 4.
            int viewId = 1;
            if (!KunaiCommonUtil.isCollectionEmpty(leftItems)) {
                viewId = addLeftItems(leftItems, toolbar, viewId);
                leftItems.clear();
            }
            if (!KunaiCommonUtil.isCollectionEmpty(rightItems)) {
                addRightItems(rightItems, toolbar, viewId);
                rightItems.clear();
            }
        }
    }

    private void addRightItems (List rightItems, RelativeLayout toolbar, int startId) {
        // Reversed in place so the last right entry is laid out first against the parent's right
        // edge and each following one is chained to the left of the one before.
        Collections.reverse(rightItems);
        int count = rightItems.size();
        MenuEntry item;
        for (int i = 0; i < count; i++) {
            item = (MenuEntry) rightItems.get(i);
            item.getView().setId(startId);
            // Only the first view is pinned to the right edge and centered vertically; when that
            // first view is the overflow entry, its existing layout params are left as they are.
            if (i == 0) {
                if (!(rightItems.get(i) instanceof OverflowMenuItem)) {
                    RelativeLayout.LayoutParams params =
                            (RelativeLayout.LayoutParams) item.getView().getLayoutParams();
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                    params.rightMargin = getItemSpacing();
                    item.getView().setLayoutParams(params);
                }
            }
            else {
                // startId - 1 is the previous view's id; passing it as the first argument gives
                // this view a LEFT_OF rule against it.
                layoutItem(item.getView(), (startId - 1), 0);
            }
            View v = item.getView();
            // A View can have only one parent, so a view kept from an earlier build is detached
            // before it is added again.
            if (v.getParent() != null) {
                ((ViewGroup)v.getParent()).removeView(v);
            }
            toolbar.addView(item.getView());
            startId++;
        }
    }

    public DrawerToggleItem createDrawerItem(int icon, View.OnClickListener listener) {
        drawerItem = new DrawerToggleItem(icon, listener);
        return drawerItem;
    }

    /**
     * Finds the drawer entry by equals and sets its icon: the badge icon when the Refreshable host
     * reports ready, the plain icon otherwise. Nothing happens without a Refreshable host or when
     * that entry is not in items.
     */
    public void updateBadge() {
        if (this.items != null && this.refreshable != null) {
            int pos = items.indexOf(drawerItem);
            if (pos == -1) {
                return;
            }
            if (refreshable.isReady()) {
                ((MenuEntry)items.get(pos)).setImageRes(R.drawable.ic_drawer_badge);
                ((DrawerToggleItem)items.get(pos)).refresh(getActivity());
            } else {
                ((MenuEntry)items.get(pos)).setImageRes(R.drawable.ic_drawer);
                ((DrawerToggleItem)items.get(pos)).refresh(getActivity());
            }
        }
    }
    /**
     * Adds menu item views to the action bar layout.
     * @param leftItems The items to be added.
     * @param actionBar The layout to add items to.
     * @param startId The id given to the first item added.
     * @return The id following the last item added.
     */
    private int addLeftItems (List leftItems, RelativeLayout actionBar,
                              int startId) {
        int endId = startId;
        int count = leftItems.size();
        MenuEntry item;
        for (int i = 0; i < count; i++) {
            item = (MenuEntry) leftItems.get(i);
            item.getView().setId(endId);
            // Each later view gets a RIGHT_OF rule against the previous id, chaining the left
            // items from left to right; the first view keeps its default position.
            if (i > 0) {
                layoutItem(item.getView(), 0, endId - 1);
            }
            View v = item.getView();
            if (v.getParent() != null) {
                ((ViewGroup)v.getParent()).removeView(v);
            }
            actionBar.addView(item.getView());
            endId++;
        }
        return endId;
    }

    /**
     * A zero id adds no rule; the first argument becomes a LEFT_OF anchor and the second a
     * RIGHT_OF anchor, and the view always gets the standard right margin.
     */
    private void layoutItem (View view, int toRightOf, int toLeftOf) {
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) view.getLayoutParams();
        if (toLeftOf != 0) {
            params.addRule(RelativeLayout.RIGHT_OF, toLeftOf);
        }
        if (toRightOf != 0) {
            params.addRule(RelativeLayout.LEFT_OF, toRightOf);
        }
        params.rightMargin = getItemSpacing();
        view.setLayoutParams(params);
    }

    /**
     * Calculates the overflow items and displays the overflow toggle.
     */
    private void layoutItems() {
        // Display-mode 10 entries wait here until the width check decides whether each goes on the
        // bar or into the overflow list.
        List onScreen = new ArrayList();

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        // Running width of the bar, starting from a 40dp base; every later fit check compares it
        // with screenWidth.
        int itemWidth = KunaiCommonUtil.dpToPx(getActivity(), 40);
        MenuEntry menuEntry;

        int count = items.size();
        int itemSpacing = getItemSpacing();

        DrawerToggleItem drawerToggleEntry = null;
        TextItem folderMenuEntry = null;

        int rightItemsWidth = 0;

        for (int i = 0; i < count; i++) {
            menuEntry = (MenuEntry) items.get(i);
            if (!menuEntry.isVisible()) {
                // An entry the screen turned off is neither on the bar nor in the overflow list.
                continue;
            }
            menuEntry.build(getActivity());
            // Display-mode 8 entries always add their width plus spacing; they are placed on the
            // left for layout type 6 or on the right for type 7, and other layout types add width
            // without being placed.
            if (menuEntry.getDisplayMode() == 8) {
                itemWidth = (int) (menuEntry.getWidth() + itemWidth) + itemSpacing;

                // The first matching type decides which listener, if any, is attached; the last
                // drawer entry and the last text entry seen are kept for the checks below.
                if (menuEntry instanceof DrawerToggleItem) {
                    drawerToggleEntry = (DrawerToggleItem) menuEntry;
                } else if (menuEntry instanceof TextItem) {
                    folderMenuEntry = (TextItem)menuEntry;
                } else if (menuEntry instanceof FolderHeaderItem) {
                    FolderHeaderItem header = (FolderHeaderItem) menuEntry;
                    if (header.getItems() != null) {
                        header.setClickListener(new ItemClickListener(this, header));
                    }
                } else if (menuEntry instanceof DropdownTextItem) {
                    DropdownTextItem dropdownItem = (DropdownTextItem) menuEntry;
                    if (!KunaiCommonUtil.isCollectionEmpty(dropdownItem.getItems())) {
                        dropdownItem.setClickListener(new SelectItemClickListener(this, dropdownItem));
                    }
                }

                if (menuEntry.getLayoutType() == 6) {
                    leftItems.add(menuEntry);
                }
                else if (menuEntry.getLayoutType() == 7) {
                    rightItems.add(menuEntry);
                }
            }
            else if (menuEntry.getDisplayMode() == 9) {
                // Display-mode 9 entries never reach the bar, and any one of them makes the
                // overflow toggle appear.
                overflowItems.add(menuEntry);
            }
            else if (menuEntry.getDisplayMode() == 10) {
                // Display-mode 10 widths are summed separately so the overflow decision below sees
                // the width the bar would need if all of them were shown.
                onScreen.add(menuEntry);
                rightItemsWidth = (int) (menuEntry.getWidth() + (rightItemsWidth + itemSpacing));
            }
        }

        // When no drawer entry was supplied, an empty one is built and put first on the left; its
        // width is not added to itemWidth.
        if (drawerToggleEntry == null) {
            drawerToggleEntry = new DrawerToggleItem(0, null);
            drawerToggleEntry.build(getActivity());
            leftItems.add(0, drawerToggleEntry);
        }

        FragmentActivity activity = getActivity();
        // The toggle is hidden rather than removed when a NoTabBarActivity's arguments set
        // SLIDING_MENU_ENABLED to false; a missing key counts as enabled.
        if (activity != null &&
                activity instanceof NoTabBarActivity &&
                !((NoTabBarActivity) activity).getArgsBundle().getBoolean("SLIDING_MENU_ENABLED", true)) {
            drawerToggleEntry.hide();
        }

        // E.g. on a 1080px screen with itemWidth 900 and rightItemsWidth 300, 1200 exceeds 1080,
        // so the toggle is needed even with no mode-9 entries, and 48dp is reserved for it.
        boolean overflowNeeded = overflowItems.size() > 0 ||
                (overflowItems.size() == 0 && itemWidth + rightItemsWidth > screenWidth);

        if (overflowNeeded) {
            itemWidth += KunaiCommonUtil.dpToPx(getActivity(), 48);
        }

        int delta = 0;

        // If the bar is too wide and a text entry exists, the second left item shrinks by the
        // excess, but to no less than 50px: itemWidth 1200 on 1080 gives delta 120, so a 300px
        // item becomes 180; a 150px item stops at 50, making delta 100.
        if (itemWidth > screenWidth && folderMenuEntry != null) {
            delta = itemWidth - screenWidth;
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) ((MenuEntry) leftItems.get(1)).getView().getLayoutParams();
            params.width = (int) (((MenuEntry) leftItems.get(1)).getWidth() - delta);
            if (params.width < 50) {
                params.width = 50;
                delta = (int) (((MenuEntry) leftItems.get(1)).getWidth() - 50.0F);
            }
            ((MenuEntry) leftItems.get(1)).getView().setLayoutParams(params);
            ((MenuEntry) leftItems.get(1)).setWidth((float) params.width);

            itemWidth -= delta;
        }

        // Mode-10 entries move to the right list in order while each one still fits strictly under
        // the screen width; the first that does not fit ends the loop, and it and every entry
        // after it go to the front of the overflow list.
        while (!KunaiCommonUtil.isCollectionEmpty(onScreen) && itemWidth < screenWidth) {
            if (((MenuEntry) (onScreen.get(0))).getWidth() + itemWidth < screenWidth) {
                itemWidth += ((MenuEntry) (onScreen.get(0))).getWidth();
                itemWidth += itemSpacing;
                rightItems.add(onScreen.get(0));
                onScreen.remove(0);
            }
            else {
                break;
            }
        }
        if (!KunaiCommonUtil.isCollectionEmpty(onScreen)) {
            overflowItems.addAll(0, onScreen);
        }

        // move right hand side items, then left ones, into the overflow until the rest fits
        if (itemWidth > screenWidth) {
            int last;
            // Entries are taken from the end of each list, and each is inserted at the front of
            // overflowItems, so the moved entries keep their bar order ahead of the earlier
            // overflow entries.
            while (!KunaiCommonUtil.isCollectionEmpty(rightItems) && itemWidth > screenWidth) {
                last = rightItems.size() - 1;
                menuEntry = (MenuEntry) rightItems.get(last);
                itemWidth -= menuEntry.getWidth();
                itemWidth -= itemSpacing;
                overflowItems.add(0, menuEntry);
                rightItems.remove(last);
            }

            while (!KunaiCommonUtil.isCollectionEmpty(leftItems) && itemWidth > screenWidth) {
                last = leftItems.size() - 1;
                menuEntry = (MenuEntry) (leftItems.get(last));
                itemWidth -= menuEntry.getWidth();
                itemWidth -= itemSpacing;
                overflowItems.add(0, menuEntry);
                leftItems.remove(last);
            }
        }

        // When room remains after a shrink, the second left item gets width back: if the whole
        // delta fits it is rebuilt at its natural size, otherwise it grows by half the free space
        // each pass, e.g. 80px free adds 40, then 20, until delta is used up or no more than 1px
        // is free.
        if (itemWidth < screenWidth && delta > 0) {
            if (itemWidth + delta < screenWidth) {
                ((MenuEntry) leftItems.get(1)).build(getActivity());
            }
            else {
                int free;
                free = (screenWidth - itemWidth) / 2;
                while (delta > 0 && free > 1) {
                    RelativeLayout.LayoutParams params =
                            (RelativeLayout.LayoutParams) ((MenuEntry) leftItems.get(1)).getView().getLayoutParams();
                    params.width += free;
                    ((MenuEntry) leftItems.get(1)).getView().setLayoutParams(params);
                    ((MenuEntry) leftItems.get(1)).setWidth((float) params.width);

                    delta -= free;
                    itemWidth += free;
                    free = (screenWidth - itemWidth) / 2;
                }
            }
        }

        // The toggle is added after every other right entry, so addRightItems' reversal lays it
        // out first, and its listener receives overflowItems.
        if (overflowNeeded) {
            OverflowMenuItem overflowItem = new OverflowMenuItem();
            overflowItem.build(getActivity());
            overflowItem.setClickListener(new ListActionListener(this, overflowItems));
            rightItems.add(overflowItem);
        }
    }

    private int getItemSpacing() {
        return KunaiCommonUtil.dpToPx(getActivity(), 4);
    }

    /**
     * Returns the popup width needed by the widest of the given items, at most 320dp.
     */
    static int measurePopupWidth(OverflowMenuBase menu, List popupItems) {
        // Each entry is set to text size 15 and rebuilt before its width is read, which changes
        // the entries themselves; e.g. a widest entry of 200px gives 200px plus 23dp, capped at
        // 320dp.
        int count = popupItems.size();
        int maxWidth = 0;
        for (int i = 0; i < count; i++) {
            MenuEntry entry = (MenuEntry) popupItems.get(i);
            entry.setTextSize(15);
            entry.build(menu.getActivity());
            if (entry.getWidth() > maxWidth) {
                maxWidth = (int) entry.getWidth();
            }
        }
        int width = KunaiCommonUtil.dpToPx(menu.getActivity(), 23) + maxWidth;
        int maxAllowed = KunaiCommonUtil.dpToPx(menu.getActivity(), 320);
        return width > maxAllowed ? maxAllowed : width;
    }

    /**
     * Shows the menu list in a popup below the anchor, aligned to the right edge or to the anchor.
     */
    static void showPopup(OverflowMenuBase menu, View anchor, boolean alignRight, int width) {
        // Any open popup is closed first; the row click listener is installed only when the
        // adapter is not a FolderListAdapter2.
        menu.dismissPopup();
        if (!(menu.adapter instanceof FolderListAdapter2)) {
            menu.menuListView.setOnItemClickListener(new OverflowItemClickListener(menu));
        }
        menu.menuListView.setAdapter(menu.adapter);
        (menu.popupWindow = new PopupWindow(menu.menuListView)).setWidth(width);
        Context appContext = anchor.getContext().getApplicationContext();
        WindowManager windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        Rect frame = new Rect();
        anchor.getWindowVisibleDisplayFrame(frame);
        // Space below the anchor minus a 96dp reserve, counted in 48dp rows; e.g. at 3x density,
        // display 1920, frame.top 72 and anchor 168 give 1392px, which is 9 rows of 144px. With 12
        // entries the height becomes 1296px; with 9 or fewer it wraps content.
        int available = windowManager.getDefaultDisplay().getHeight() - frame.top - anchor.getHeight()
                - KunaiCommonUtil.dpToPx(appContext, 96);
        int rowHeight = KunaiCommonUtil.dpToPx(appContext, 48);
        int rows = available / rowHeight;
        // limit the height to the rows that fit when not all items do
        int height = rows > 0 && rows < menu.adapter.getCount() ? rows * rowHeight : ViewGroup.LayoutParams.WRAP_CONTENT;
        menu.popupWindow.setHeight(height);
        menu.popupWindow.setTouchable(true);
        menu.popupWindow.setFocusable(true);
        menu.popupWindow.setBackgroundDrawable(new BitmapDrawable(menu.getActivity().getResources()));
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        // Right alignment places the popup 5dp from the window's right edge; otherwise it starts
        // at the anchor's x. In both cases it sits just below the anchor's bottom edge.
        if (alignRight) {
            menu.popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT,
                    KunaiCommonUtil.dpToPx(menu.getActivity(), 5), anchor.getHeight() + location[1]);
        } else {
            menu.popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT,
                    location[0], anchor.getHeight() + location[1]);
        }
    }

    /**
     * Finds the entry by equals and changes only its title; the bar is not rebuilt here.
     */
    public void setItemText(Object itemReference, String text) {
        if (items != null) {
            int index = items.indexOf(itemReference);
            (((MenuEntry)items.get(index))).setTitle(text);
        }
    }
}
