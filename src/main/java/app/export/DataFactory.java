/*
 * Config provider whose model is a new PageEvent on each call.
 */
package app.export;

import app.config.ConfigProvider;
import app.session.events.PageEvent;

public class DataFactory extends ConfigProvider {

   @Override
   public PageEvent createModel() {
      return new PageEvent();
   }

}
