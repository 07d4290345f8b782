/*
 * Declares no methods, so implementing it adds only a type tag.
 */
package org.lanreren.core.render;

public interface PageMarker
{
}
