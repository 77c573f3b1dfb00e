// Stand-in for Fotoapparat's FocalPointSelector (camera library; the camera is a device, not here): only a parameter type of the Fotoapparat constructor.
package io.fotoapparat.view;

public interface FocalPointSelector {
}
