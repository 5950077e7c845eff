/*
 * Abstract subclass of BaseSubmitFragment that declares nothing of its own.
 */
package com.cybozu.kunailite.ui.schedule;

abstract class BaseScreenFragment extends BaseSubmitFragment {
}
