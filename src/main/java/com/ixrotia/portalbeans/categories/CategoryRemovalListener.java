package com.ixrotia.portalbeans.categories;

import com.ixrotia.broadcaster.BroadcastEvent;
import com.ixrotia.broadcaster.BroadcastListener;
import com.ixrotia.broadcaster.StringEvent;

/**
 * Listens for category broadcasts. When the listener picks up an event, the
 * category named by the event is purged from all module associations.
 */
class CategoryRemovalListener implements BroadcastListener {
  private final DisplayCategoryManager manager;
  CategoryRemovalListener(DisplayCategoryManager manager) {
    this.manager = manager;
  }
  
  /**
   * @see com.ixrotia.broadcaster.BroadcastListener#broadcastReceived(com.ixrotia.broadcaster.BroadcastEvent)
   */
  public void broadcastReceived(BroadcastEvent event) {
    try {
      // A non-StringEvent event or a failed removal is caught and logged, so no exception reaches
      // the broadcaster.
      StringEvent stringEvent = (StringEvent) event;
      String arg = stringEvent.getArg();
      // The event's argument names the category to purge from module associations.
      manager.removeCategoryFromAssociations(arg);
    } catch (Exception e) {
      DisplayCategoryManager.LOG.error("exception while handling event", e);
    }
  }
}
