/*
 * Installs a module and returns it with the caller's own module type.
 */
package clash;

import com.cyralix.power.service.clash.module.Module;

public interface ModuleInjector {
    <E, T extends Module<E>> T install(T module);
}
