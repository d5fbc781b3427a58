package j;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionBarContextView;

import java.lang.ref.WeakReference;

/**
 * State for a mode drawn in an ActionBarContextView; its menu is created once in the constructor
 * and returned by e().
 */
public class d_2
        extends a_2
        implements MenuBuilder.Callback {
    public Context c;
    public ActionBarContextView d;
    public WeakReference<View> f;
    public a_2.a_3 e;
    public boolean g;
    public MenuBuilder h;

    public d_2(Context context, ActionBarContextView contextView, a_2.a_3 callback, boolean flag) {
        this.c = context;
        this.d = contextView;
        this.e = callback;
        // The menu is built with the bar's context rather than the constructor's context c.
        MenuBuilder menu = new MenuBuilder(contextView.getContext());
        menu.l = 1;
        this.h = menu;
        menu.e = this;
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        return this.e.a(this, item);
    }

    @Override
    public void onMenuModeChange(MenuBuilder menu) {
        // After a menu change i() runs again, then the bar's presenter is told if one exists.
        i();
        androidx.appcompat.widget.a_2 presenter = this.d.d;
        if (presenter != null) {
            presenter.n();
        }
    }

    @Override
    public void c() {
        // g makes c() run only once, so repeated calls never reach e.b again.
        if (this.g) {
            return;
        }
        this.g = true;
        this.d.sendAccessibilityEvent(32);
        this.e.b(this);
    }

    @Override
    public View d() {
        WeakReference<View> weakReference = this.f;
        if (weakReference != null) {
            return weakReference.get();
        }
        return null;
    }

    @Override
    public Menu e() {
        return this.h;
    }

    @Override
    public MenuInflater f() {
        return new g_2(this.d.getContext());
    }

    @Override
    public CharSequence g() {
        return this.d.getSubtitle();
    }

    @Override
    public CharSequence h() {
        return this.d.getTitle();
    }

    @Override
    public void i() {
        this.e.d(this, this.h);
    }

    @Override
    public boolean j() {
        return this.d.B;
    }

    /**
     * The custom view is held weakly, so d() returns null after a null view is set or once the
     * view is collected.
     */
    @Override
    public void k(View view) {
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
    public void l(int resId) {
        this.d.setSubtitle(this.c.getString(resId));
    }

    @Override
    public void m(CharSequence subtitle) {
        this.d.setSubtitle(subtitle);
    }

    @Override
    public void n(int resId) {
        this.d.setTitle(this.c.getString(resId));
    }

    @Override
    public void o(CharSequence title) {
        this.d.setTitle(title);
    }

    @Override
    public void p(boolean optional) {
        // The value is stored in the inherited field b as well as being passed on to the bar.
        this.b = optional;
        this.d.setTitleOptional(optional);
    }
}
