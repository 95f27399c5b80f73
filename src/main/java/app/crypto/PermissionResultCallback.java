package app.crypto;

import androidx.activity.result.ActivityResultCallback;

import vikas.guru.web2app.launch.LauncherActivity;

/** Kind 18: the notification permission answer continues the launch. */
public final class PermissionResultCallback implements ActivityResultCallback<Boolean> {
   public final int kind;
   public final Object target;

   public PermissionResultCallback(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public void onActivityResult(Boolean granted) {
      switch (this.kind) {
         default:
            LauncherActivity.dispatchContinueAfterPermission((LauncherActivity) this.target, granted.booleanValue());
      }
   }
}
