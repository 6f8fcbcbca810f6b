/*
 * Finds the tab strip and pager of the proxy screen. It binds no values, so GroupsPage sets the
 * pager's adapter, the tab mediator and the page callback itself.
 */
package designbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingComponent;
import androidx.viewpager2.widget.ViewPager2;

import com.cyralix.caltanor.R;
import com.google.android.material.tabs.TabLayout;

/** Binding of layout_proxy: one tab and one pager page per proxy group. */
public class LayoutProxyBinding extends DirectBinding {
    public final TabLayout tabs;
    public final ViewPager2 pager;

    public LayoutProxyBinding(DataBindingComponent component, View root) {
        super(component, root);
        this.tabs = root.findViewById(R.id.tabs);
        this.pager = root.findViewById(R.id.pager);
    }

    public static LayoutProxyBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflateInternal(inflater, R.layout.layout_proxy, root, attachToRoot, null);
    }
}
