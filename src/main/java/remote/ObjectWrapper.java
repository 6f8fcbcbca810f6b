package remote;

import android.os.IInterface;

/**
 * An object handed across a binder call as its binder.
 */
public interface ObjectWrapper extends IInterface {
}
