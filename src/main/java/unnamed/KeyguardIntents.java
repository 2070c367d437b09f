package unnamed;

import android.app.KeyguardManager;
import android.content.Intent;

public abstract class KeyguardIntents {
  public static Intent createCredentialIntent(KeyguardManager kg, CharSequence title, CharSequence desc) {
    // Pass-through to the platform; callers must handle a null intent.
    return kg.createConfirmDeviceCredentialIntent(title, desc);
  }
}
