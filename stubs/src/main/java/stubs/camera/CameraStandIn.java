// Stand-in for the device camera, which Robolectric does not have: it holds the picture the camera
// sees, set by a test or a start; the QR scanner asks it for each frame.
package stubs.camera;

import android.graphics.Bitmap;

public final class CameraStandIn {
    private static volatile Bitmap picture;

    private CameraStandIn() {
    }

    /** What the camera sees from now on (null: nothing). */
    public static void setPicture(Bitmap bitmap) {
        picture = bitmap;
    }

    /** The current frame, or null when the camera sees nothing. */
    public static Bitmap takePicture() {
        return picture;
    }
}
