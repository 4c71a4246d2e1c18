/*
 * Marks whether a landmark is shared with everyone or kept to its owner.
 */
package com.aldanex.landmark.model;

public enum LandmarkVisibility {
  PUBLIC,
  PRIVATE
}
