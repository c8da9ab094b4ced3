/*
 * Config provider whose model is a fresh StartSessionEvent created on each call.
 */
package app.export;

import app.config.ConfigProvider;
import app.session.events.StartSessionEvent;

public class ParamFactory extends ConfigProvider {

   @Override
   public StartSessionEvent createModel() {
      return new StartSessionEvent();
   }

}
