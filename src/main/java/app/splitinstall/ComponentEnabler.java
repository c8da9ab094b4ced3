/*
 * Makes sure a manifest component is enabled, leaving it alone when it is already enabled, either
 * explicitly or by its manifest default.
 */
package app.splitinstall;

import android.content.ComponentName;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class ComponentEnabler {

  /**
   * Enables manifest component if it is disabled.
   */
  public static void ensureComponentEnabled(
      PackageManager manager, ComponentName componentName, int flag) {
    int enabledSetting = manager.getComponentEnabledSetting(componentName);
    // An explicit enabled setting needs no further work.
    if (enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
      return;
    }

    // This stays false when the component was explicitly disabled, is not found, or the package
    // lookup fails, and each of those cases forces an enable.
    boolean isEnabled = false;

    // Unless the component was explicitly disabled, its manifest state decides.
    if (enabledSetting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
      String className = componentName.getClassName();
      try {
        // GET_DISABLED_COMPONENTS lets disabled entries be found; only services are requested, so
        // the activity and provider arrays may be null.
        PackageInfo packageInfo = manager.getPackageInfo(componentName.getPackageName(),
            PackageManager.GET_SERVICES |
                PackageManager.GET_DISABLED_COMPONENTS);

        ComponentInfo[][] listRef = new ComponentInfo[][] {
            packageInfo.activities, packageInfo.services, packageInfo.providers};


        ComponentInfo foundInfo = null;
        // The labelled loop stops at the first class-name match across all three arrays.
        search:
        for (ComponentInfo[] components : listRef) {
          if (components == null) {
            continue;
          }

          for(ComponentInfo component : components) {
            if (component.name.equals(className)) {
              foundInfo = component;
              break search;
            }
          }
        }

        if (foundInfo != null) {
          // ComponentInfo.isEnabled is true only when both the component and its application are
          // enabled.
          isEnabled = foundInfo.isEnabled();
        }
      } catch (PackageManager.NameNotFoundException e) {
        // Package not found, the component gets enabled below.
      }
    }

    if (!isEnabled) {
      // DONT_KILL_APP keeps the running process alive while the setting changes.
      manager.setComponentEnabledSetting(componentName,
          PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }
  }
}
