package com.nordelor.ui.controller;

/**
 * Marker interface with no methods, so implementing it adds no behaviour.
 */
public interface CoverListener {
}
