/*
 * One page of landmarks with its one-based page number and overall counts.
 */
package com.aldanex.landmark.service;

import com.aldanex.landmark.model.Landmark;

import java.util.List;

public record LandmarkPage(
    List<Landmark> entries,
    int page,
    int totalPages,
    int totalEntries
) {
}
