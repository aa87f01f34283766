/*
 * Empty abstract base that only ties package types to ParcelWritable.
 */
package app.device3;

import app.callbacks.ParcelWritable;

abstract class BaseStatusMarker implements ParcelWritable {
}
