package clash;

import kotlinx.coroutines.sync.Mutex;
import kotlinx.coroutines.sync.MutexKt;

public final class ModuleHolder {
    /**
     * Set once when ModuleHolder loads: the lock that lets one runtime run at a time.
     */
    public static final Mutex runtimeLock = MutexKt.Mutex(false);
}
