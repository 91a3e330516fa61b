/*
 * Mutable holder for a list of tracking events; it starts empty but may be set to null.
 */
package ad.model;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import tracking.TrackingEvent;

public class EventHolder {

  @Nullable
  public List<TrackingEvent> items = new ArrayList<>();

}
