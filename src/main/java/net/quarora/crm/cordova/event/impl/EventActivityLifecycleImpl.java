/*
 * Keeps the last saved activity status in memory and returns it on request; the status is null
 * until saveStatus is first called.
 */
package net.quarora.crm.cordova.event.impl;

import net.quarora.crm.cordova.event.IEventActivityLifecycle;

public class EventActivityLifecycleImpl implements IEventActivityLifecycle {
  Status status;

  @Override
  public String getEventId() {
    return EventId;
  }

  @Override
  public void saveStatus(Status status) {
    this.status = status;
  }

  @Override
  public Status getStatus() {
    return status;
  }
}
