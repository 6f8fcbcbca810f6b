package clash;

import kotlin.Unit;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ScopedBlock {
    public final CoroutineScope scope;
    public final Function2<ModuleInjector, Continuation<? super Unit>, Object> block;

    public ScopedBlock(CoroutineScope scope, Function2<? super ModuleInjector, ? super Continuation<? super Unit>, ? extends Object> block) {
        this.scope = scope;
        // The cast through raw Function2 is unchecked; block types are not verified at runtime.
        this.block = (Function2<ModuleInjector, Continuation<? super Unit>, Object>) (Function2) block;
    }
}
