/*
 * Finds the result screen's views and shows the proxy name and whether the VPN opened. The two
 * value setters store their field and rewrite both texts at once. The page is only stored for
 * getPage and no view reads it. activityBarLayout and adContainer are exposed for callers to fill,
 * and executeBindings never touches them.
 */
package designbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.cyralix.caltanor.R;
import com.cyralix.design.view.ActivityBarLayout;
import com.cyralix.design.view.NativeAdCard;

import design.ResultPage;

/** Binding of layout_result: the activity bar, the proxy used, whether the VPN opened, the ad card. */
public class LayoutResultBinding extends DirectBinding {
    public final ActivityBarLayout activityBarLayout;
    public final TextView proxyText;
    public final TextView resultText;
    public final NativeAdCard adContainer;
    /**
     * Null until setPage is called. Setting it triggers no rebind.
     */
    protected ResultPage mPage;
    protected String mProxyName;
    protected boolean mOpenResult;

    public LayoutResultBinding(DataBindingComponent component, View root) {
        super(component, root);
        this.activityBarLayout = root.findViewById(R.id.activityBarLayout);
        this.proxyText = root.findViewById(R.id.proxyText);
        this.resultText = root.findViewById(R.id.resultText);
        this.adContainer = root.findViewById(R.id.adContainer);
        // Before any setter, this pass shows an empty proxy name and result_not_connected with the
        // text not activated.
        executeBindings();
    }

    public static LayoutResultBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflateInternal(inflater, R.layout.layout_result, root, attachToRoot, null);
    }

    @Override
    protected void executeBindings() {
        proxyText.setText(mProxyName);
        // One flag picks both the string and the activated state, so they always agree: true gives
        // result_connected and activated, false gives result_not_connected and not activated.
        resultText.setText(mOpenResult ? R.string.result_connected : R.string.result_not_connected);
        resultText.setActivated(mOpenResult);
    }

    public void setPage(ResultPage page) {
        this.mPage = page;
    }

    public ResultPage getPage() {
        return mPage;
    }

    /**
     * Either setter alone rewrites both texts from the current fields.
     */
    public void setProxyName(String proxyName) {
        this.mProxyName = proxyName;
        executeBindings();
    }

    public void setOpenResult(boolean openResult) {
        this.mOpenResult = openResult;
        executeBindings();
    }
}
