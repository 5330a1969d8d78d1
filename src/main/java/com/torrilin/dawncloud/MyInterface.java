/*
 * Callback contract for passing one picked Image to its implementer.
 */
package com.torrilin.dawncloud;

import com.nguyenhoanglam.imagepicker.model.Image;

public interface MyInterface {
    public void passData(Image images);
}
