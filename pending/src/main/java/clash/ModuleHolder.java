package clash;

import bb.f_2;

public final class ModuleHolder {
    /**
     * Set once when ModuleHolder loads. A failed cast here aborts class initialisation.
     */
    public static final bb.d_2 moduleService = (bb.d_2) f_2.b();
}
