/*
 * Bridges an ActionMode onto a context bar. Title, subtitle, title-optional and custom-view calls
 * go straight to the ActionBarContextView, while lifecycle calls go to the ActionMode.Callback.
 * The constructor registers this object as its menu's callback, so item clicks arrive in
 * onMenuItemSelected and are passed on to onActionItemClicked. invalidate() hands the same menu to
 * onPrepareActionMode, and finish() ends the mode once through onDestroyActionMode.
 */
package j;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionBarContextView;

import java.lang.ref.WeakReference;

/**
 * State for a mode drawn in an ActionBarContextView; its menu is created once in the constructor
 * and returned by getMenu().
 */
public class StandaloneActionMode
        extends ActionMode
        implements MenuBuilder.Callback {
    /**
     * Used only to resolve resource ids in setTitle(int) and setSubtitle(int).
     */
    public Context context;
    public ActionBarContextView contextView;
    public WeakReference<View> customView;
    public ActionMode.Callback callback;
    /**
     * Set by the first finish() and never cleared, so one instance ends only once.
     */
    public boolean finished;
    /**
     * Created once and kept for the life of the mode; getMenu() and invalidate() always use this
     * same instance.
     */
    public MenuBuilder menu;

    public StandaloneActionMode(Context context, ActionBarContextView contextView, ActionMode.Callback callback, boolean flag) {
        this.context = context;
        this.contextView = contextView;
        this.callback = callback;
        // The menu is built with the bar's context rather than the constructor's context.
        MenuBuilder menu = new MenuBuilder(contextView.getContext());
        // Items added without their own setting go into the bar when it has space, otherwise into
        // the overflow.
        menu.setDefaultShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        this.menu = menu;
        // Without this registration, item clicks and mode changes would never reach this class or
        // the callback.
        menu.setCallback(this);
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        return this.callback.onActionItemClicked(this, item);
    }

    @Override
    public void onMenuModeChange(MenuBuilder menu) {
        // After a menu change invalidate() runs again, then the bar's presenter is told if one exists.
        invalidate();
        this.contextView.showOverflowMenu();
    }

    @Override
    public void finish() {
        // finished makes finish() run only once, so repeated calls never reach onDestroyActionMode again.
        if (this.finished) {
            return;
        }
        this.finished = true;
        // The accessibility event is sent before onDestroyActionMode, while the bar still shows
        // the mode.
        this.contextView.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        this.callback.onDestroyActionMode(this);
    }

    @Override
    public View getCustomView() {
        WeakReference<View> weakReference = this.customView;
        if (weakReference != null) {
            return weakReference.get();
        }
        return null;
    }

    @Override
    public Menu getMenu() {
        return this.menu;
    }

    @Override
    public MenuInflater getMenuInflater() {
        // A new inflater is made on each call, bound to the bar's context like the menu itself, so
        // inflated items use the same theme.
        return new SupportMenuInflater(this.contextView.getContext());
    }

    @Override
    public CharSequence getSubtitle() {
        return this.contextView.getSubtitle();
    }

    @Override
    public CharSequence getTitle() {
        return this.contextView.getTitle();
    }

    @Override
    public void invalidate() {
        // The callback may add, remove or change items; its boolean result is dropped here.
        this.callback.onPrepareActionMode(this, this.menu);
    }

    @Override
    public boolean isTitleOptional() {
        return this.contextView.isTitleOptional();
    }

    /**
     * The custom view is held weakly, so getCustomView() returns null after a null view is set or once the
     * view is collected.
     */
    @Override
    public void setCustomView(View view) {
        this.contextView.setCustomView(view);
        WeakReference<View> weakReference = null;
        if (view != null) {
            weakReference = new WeakReference<>(view);
        }
        this.customView = weakReference;
    }

    /**
     * The string is resolved through context, not through the bar's own context.
     */
    @Override
    public void setSubtitle(int resId) {
        this.contextView.setSubtitle(this.context.getString(resId));
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        this.contextView.setSubtitle(subtitle);
    }

    @Override
    public void setTitle(int resId) {
        this.contextView.setTitle(this.context.getString(resId));
    }

    @Override
    public void setTitle(CharSequence title) {
        this.contextView.setTitle(title);
    }

    @Override
    public void setTitleOptionalHint(boolean optional) {
        // The value is stored as the inherited hint as well as being passed on to the bar.
        super.setTitleOptionalHint(optional);
        this.contextView.setTitleOptional(optional);
    }
}
