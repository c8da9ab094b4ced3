/*
 * Turns one source record into one output item per key, and fills each item from the record's
 * properties, its key and its extras.
 */
package app.export;

import java.util.Collection;
import java.util.LinkedList;

import app.config.ConfigProvider;
import app.output.ItemUtils;
import app.output.ItemWriter;
import app.output.OutputItem;
import app.session.events.EventLog;
import app.settings.Settings2;
import app.source.SourceData;

public class EntryListFactory extends ConfigProvider {

   @Override
   public Collection<OutputItem> buildEntries(SourceData base) {
      // Stays empty, and is returned empty, when base has no keys; entries keep key order.
      Collection<OutputItem> entries = new LinkedList<OutputItem>();

      for (String key : base.getKeys()) {
         
         final Settings2 item = new Settings2();
         // base must be an EventLog, or this cast throws ClassCastException on the first key.
         EventLog config = (EventLog) base;
         ItemUtils.applyProperties(item, config.getProperties());
         
         ItemUtils.applyKey(base, item, key);
         ItemWriter.write(config.getExtras(), item);
         entries.add(item);
         // The item is already in the list, so setting its tag afterward still shows in the
         // result.
         item.setTag(base.getTag());
      }
      return entries;
   }
   
   @Override
   public EventLog createModel() {
     return new EventLog();
   }

}
