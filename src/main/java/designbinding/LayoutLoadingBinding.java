/*
 * Finds the loading bar and keeps the LoadingPage it belongs to. The page is only stored for
 * getPage and no view reads it, so setPage triggers no rebinding.
 */
package designbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingComponent;

import com.cyralix.caltanor.R;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import design.LoadingPage;

/** Binding of layout_loading: the loading bar. */
public class LayoutLoadingBinding extends DirectBinding {
    public final LinearProgressIndicator progressBar;
    /**
     * Null until setPage is called. The base executeBindings does nothing, so setting the page
     * never touches the bar.
     */
    protected LoadingPage mPage;

    public LayoutLoadingBinding(DataBindingComponent component, View root) {
        super(component, root);
        this.progressBar = root.findViewById(R.id.progressBar);
    }

    public static LayoutLoadingBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflateInternal(inflater, R.layout.layout_loading, root, attachToRoot, null);
    }

    public void setPage(LoadingPage page) {
        this.mPage = page;
    }

    public LoadingPage getPage() {
        return mPage;
    }
}
