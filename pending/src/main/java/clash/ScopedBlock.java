package clash;

import kotlin.Unit;

import ma.p_2;
import app.eventloop.c0_2;

public final class ScopedBlock {
    public final c0_2 scope;
    public final p_2<ModuleInjector, ea.d_2<? super Unit>, Object> block;

    public ScopedBlock(c0_2 scope, p_2<? super ModuleInjector, ? super ea.d_2<? super Unit>, ? extends Object> block) {
        this.scope = scope;
        // The cast through raw p_2 is unchecked; block types are not verified at runtime.
        this.block = (p_2<ModuleInjector, ea.d_2<? super Unit>, Object>) (p_2) block;
    }
}
