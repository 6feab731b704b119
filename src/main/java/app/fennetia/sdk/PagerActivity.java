package app.fennetia.sdk;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The onboarding screen that MainPageV4Activity.openOnboarding starts; shouldShowOnboarding keeps it from being opened.
 */
public class PagerActivity extends AppCompatActivity {
}
