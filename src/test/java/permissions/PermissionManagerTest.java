package permissions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {

    private final StringBuilder answers = new StringBuilder();

    private PermissionCallback recorder(String name) {
        return new PermissionCallback() {
            @Override
            public void onGranted() {
                answers.append(name).append(" granted;");
            }

            @Override
            public void onDenied() {
                answers.append(name).append(" denied;");
            }
        };
    }

    @Test
    public void eachAnswerReachesTheCallbackOfItsRequest() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionManager.INSTANCE.request(activity, Manifest.permission.CAMERA, recorder("camera"));
        int cameraCode = shadowOf(activity).getLastRequestedPermission().requestCode;
        String[] media = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
        PermissionManager.INSTANCE.request(activity, media, recorder("media"));
        int mediaCode = shadowOf(activity).getLastRequestedPermission().requestCode;

        PermissionManager.INSTANCE.onRequestPermissionsResult(mediaCode, media,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        PermissionManager.INSTANCE.onRequestPermissionsResult(cameraCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        PermissionManager.INSTANCE.onRequestPermissionsResult(cameraCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});

        assertEquals("media denied;camera granted;", answers.toString());
    }
}
