package androidx.databinding;

/**
 * The app's binding component: the binding compiler lists here the binding adapters that need an
 * instance; this app's layouts use none.
 */
public interface DataBindingComponent {
}
