/*
 * Describes a module by its parent module, its models and its service class.
 */
package app.plugin;

import models.ModelInfo;

public interface ModuleDescriptor {

    ModuleDescriptor getParent();

    ModelInfo[] getModels();

    Class<?> getServiceClass();

}
