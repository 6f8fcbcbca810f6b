/*
 * Caches the main screen's views, writes all bound values to them in executeBindings, and forwards
 * clicks on three controls to the MainDesign handler. Each value setter stores its field and then
 * rewrites every view, so the views never lag the fields, though setting several values makes
 * several full passes. The click listeners read mActionHandler only when a click happens, so the
 * handler can be set after construction; until then clicks are dropped. refreshProcessing runs the
 * same full pass without changing any value.
 */
package designbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.cyralix.caltanor.R;
import com.cyralix.design.view.NativeAdCard;

import design.MainDesign;

/**
 * Binding of layout_main: the connect toggle, the proxy, mode, profile and traffic lines, the
 * unlock entry and the native ad card. Clicks go to the action handler as MainActions.
 */
public class LayoutMainBinding extends DirectBinding {
    public final Button toggle;
    public final TextView proxyText;
    public final TextView modeText;
    public final TextView profileText;
    public final TextView trafficText;
    public final Button unlock;
    public final NativeAdCard nativeAd;
    /**
     * Stored only; no view shows it, so setActionHandler does not rebind.
     */
    protected MainDesign mActionHandler;
    protected MainDesign.UnlockMode mUnlockMode;
    /**
     * Drives both the toggle's text and its activated state.
     */
    protected boolean mClashRunning;
    protected String mProxyName;
    protected String mMode;
    protected String mProfileName;
    protected String mTraffic;

    public LayoutMainBinding(DataBindingComponent component, View root) {
        super(component, root);
        this.toggle = root.findViewById(R.id.toggle);
        this.proxyText = root.findViewById(R.id.proxyText);
        this.modeText = root.findViewById(R.id.modeText);
        this.profileText = root.findViewById(R.id.profileText);
        this.trafficText = root.findViewById(R.id.trafficText);
        this.unlock = root.findViewById(R.id.unlock);
        this.nativeAd = root.findViewById(R.id.nativeAd);
        // A click fired before setActionHandler reaches send with a null handler and is ignored.
        this.toggle.setOnClickListener(v -> send(MainDesign.MainAction.ToggleStatus));
        this.proxyText.setOnClickListener(v -> send(MainDesign.MainAction.OpenProxy));
        this.unlock.setOnClickListener(v -> send(MainDesign.MainAction.WatchAds));
        // One pass at construction, before any setter, shows the defaults: false gives the connect
        // text with the toggle not activated, and null names give empty texts.
        executeBindings();
    }

    public static LayoutMainBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflateInternal(inflater, R.layout.layout_main, root, attachToRoot, null);
    }

    /**
     * The only route from a click to the handler; it checks for null on every click.
     */
    private void send(MainDesign.MainAction action) {
        if (mActionHandler != null) {
            mActionHandler.handleAction(action);
        }
    }

    @Override
    protected void executeBindings() {
        toggle.setText(mClashRunning ? R.string.disconnect : R.string.connect);
        // The activated state follows the same flag as the text, so both change together.
        toggle.setActivated(mClashRunning);
        // A null string shows as empty text.
        proxyText.setText(mProxyName);
        modeText.setText(mMode);
        profileText.setText(mProfileName);
        trafficText.setText(mTraffic);
        // Any other mode, null included, shows unlock_time; only UnlockLine shows unlock_line.
        unlock.setText(mUnlockMode == MainDesign.UnlockMode.UnlockLine ? R.string.unlock_line : R.string.unlock_time);
    }

    /** Writes every bound value to the views again, as after a task has run. */
    public void refreshProcessing() {
        // DirectBinding.invalidateAll calls executeBindings directly, so this rewrites the views
        // synchronously.
        invalidateAll();
    }

    public MainDesign getActionHandler() {
        return mActionHandler;
    }

    /**
     * Takes effect on the next click without rebinding.
     */
    public void setActionHandler(MainDesign actionHandler) {
        this.mActionHandler = actionHandler;
    }

    public MainDesign.UnlockMode getUnlockMode() {
        return mUnlockMode;
    }

    /**
     * Every value setter below follows the same pattern: store the field, then rewrite all the
     * views.
     */
    public void setUnlockMode(MainDesign.UnlockMode unlockMode) {
        this.mUnlockMode = unlockMode;
        executeBindings();
    }

    public void setClashRunning(boolean clashRunning) {
        this.mClashRunning = clashRunning;
        executeBindings();
    }

    public void setProxyName(String proxyName) {
        this.mProxyName = proxyName;
        executeBindings();
    }

    public void setMode(String mode) {
        this.mMode = mode;
        executeBindings();
    }

    public void setProfileName(String profileName) {
        this.mProfileName = profileName;
        executeBindings();
    }

    public void setTraffic(String traffic) {
        this.mTraffic = traffic;
        executeBindings();
    }
}
