/*
 * Holds the dialog's status text and progress bar and forwards each setter straight to the view.
 * Nothing is stored or deferred, so each call must run on the main thread; withModelProgressBar's
 * configure runs them there.
 */
package designbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.cyralix.caltanor.R;

/** Binding of dialog_fetch_status: a status text over a progress bar. */
public class DialogFetchStatusBinding extends DirectBinding {
    public final TextView text;
    public final ProgressBar progress;

    public DialogFetchStatusBinding(DataBindingComponent component, View root) {
        super(component, root);
        this.text = root.findViewById(R.id.text);
        this.progress = root.findViewById(R.id.progress);
    }

    /**
     * The component is null, so the binding is inflated without a custom DataBindingComponent.
     */
    public static DialogFetchStatusBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflateInternal(inflater, R.layout.dialog_fetch_status, root, attachToRoot, null);
    }

    public void setText(CharSequence text) {
        this.text.setText(text);
    }

    public void setIndeterminate(boolean indeterminate) {
        this.progress.setIndeterminate(indeterminate);
    }

    /**
     * ProgressBar clamps progress to its max. Set the max first: with the default max of 100,
     * setProgress(150) and then setMax(200) leaves the bar at 100.
     */
    public void setMax(int max) {
        this.progress.setMax(max);
    }

    public void setProgress(int progress) {
        this.progress.setProgress(progress);
    }
}
