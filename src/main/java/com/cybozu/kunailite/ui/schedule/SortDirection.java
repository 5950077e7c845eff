/*
 * Two-value enum holding the directions Up and Down.
 */
package com.cybozu.kunailite.ui.schedule;

enum SortDirection
{
  Up, Down;
}
