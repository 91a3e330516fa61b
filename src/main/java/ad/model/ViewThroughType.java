/*
 * Numeric codes for view-through types, which fromValue maps back to constants by linear search.
 */
package ad.model;

import exceptions.UnknownTypeException;
import ad.error.ErrorCode;

public enum ViewThroughType {
  NONE(0),
  ALL_TIME(1),
  AFTER_VIEW_THROUGH(2),
  BEFORE_VIEW_THROUGH(3);

  public final int value;

  ViewThroughType(int value) {
    this.value = value;
  }


  public static ViewThroughType fromValue(int value) throws UnknownTypeException {
    for (ViewThroughType type : ViewThroughType.values()) {
      if (type.value == value)
        return type;
    }
    // No constant has this code, so the exception carries the rejected value.
    throw new UnknownTypeException(ErrorCode.ENUM_UNKNOWN_SHOW_BUTTON_TYPE, value);
  }
}
