/*
 * Wraps an inflated activity_main root and looks up content, pager and tabs once in the
 * constructor, so callers read fields instead of calling findViewById.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import ru.peldavel.R;

/**
 * Views of activity_main: the page area, the tab bar and the root whose background follows the
 * page.
 */
public final class ActivityMainBinding {
    public final View root;
    public final View content;
    public final ViewPager pager;
    public final RadioGroup tabs;

    public ActivityMainBinding(View root) {
        this.root = root;
        this.content = root.findViewById(R.id.content);
        this.pager = root.findViewById(R.id.pager);
        this.tabs = root.findViewById(R.id.tabs);
    }

    /**
     * The null parent means the root's layout_ attributes are not applied, and the caller must
     * attach root itself, for example as the content view.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return new ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false));
    }
}
