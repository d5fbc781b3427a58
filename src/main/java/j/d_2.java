package j;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionBarContextView;

import java.lang.ref.WeakReference;

/**
 * State for a mode drawn in an ActionBarContextView; its menu is created once in the constructor
 * and returned by getMenu().
 */
public class d_2
        extends ActionMode
        implements MenuBuilder.Callback {
    public Context c;
    public ActionBarContextView d;
    public WeakReference<View> f;
    public ActionMode.Callback e;
    public boolean g;
    public MenuBuilder h;

    public d_2(Context context, ActionBarContextView contextView, ActionMode.Callback callback, boolean flag) {
        this.c = context;
        this.d = contextView;
        this.e = callback;
        // The menu is built with the bar's context rather than the constructor's context c.
        MenuBuilder menu = new MenuBuilder(contextView.getContext());
        menu.setDefaultShowAsAction(1);
        this.h = menu;
        menu.setCallback(this);
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        return this.e.onActionItemClicked(this, item);
    }

    @Override
    public void onMenuModeChange(MenuBuilder menu) {
        // After a menu change invalidate() runs again, then the bar's presenter is told if one exists.
        invalidate();
        this.d.showOverflowMenu();
    }

    @Override
    public void finish() {
        // g makes finish() run only once, so repeated calls never reach onDestroyActionMode again.
        if (this.g) {
            return;
        }
        this.g = true;
        this.d.sendAccessibilityEvent(32);
        this.e.onDestroyActionMode(this);
    }

    @Override
    public View getCustomView() {
        WeakReference<View> weakReference = this.f;
        if (weakReference != null) {
            return weakReference.get();
        }
        return null;
    }

    @Override
    public Menu getMenu() {
        return this.h;
    }

    @Override
    public MenuInflater getMenuInflater() {
        return new SupportMenuInflater(this.d.getContext());
    }

    @Override
    public CharSequence getSubtitle() {
        return this.d.getSubtitle();
    }

    @Override
    public CharSequence getTitle() {
        return this.d.getTitle();
    }

    @Override
    public void invalidate() {
        this.e.onPrepareActionMode(this, this.h);
    }

    @Override
    public boolean isTitleOptional() {
        return this.d.isTitleOptional();
    }

    /**
     * The custom view is held weakly, so getCustomView() returns null after a null view is set or once the
     * view is collected.
     */
    @Override
    public void setCustomView(View view) {
        this.d.setCustomView(view);
        WeakReference<View> weakReference = null;
        if (view != null) {
            weakReference = new WeakReference<>(view);
        }
        this.f = weakReference;
    }

    /**
     * The string is resolved through c, not through the bar's own context.
     */
    @Override
    public void setSubtitle(int resId) {
        this.d.setSubtitle(this.c.getString(resId));
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        this.d.setSubtitle(subtitle);
    }

    @Override
    public void setTitle(int resId) {
        this.d.setTitle(this.c.getString(resId));
    }

    @Override
    public void setTitle(CharSequence title) {
        this.d.setTitle(title);
    }

    @Override
    public void setTitleOptionalHint(boolean optional) {
        // The value is stored as the inherited hint as well as being passed on to the bar.
        super.setTitleOptionalHint(optional);
        this.d.setTitleOptional(optional);
    }
}
