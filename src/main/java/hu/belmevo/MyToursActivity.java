/*
 * Shows the injected MyTours fragment in a single frame under a toolbar titled with the my-tours
 * string, and marks the matching drawer item. The media player is cleared every time the screen
 * resumes.
 */
package hu.belmevo;

import android.os.Bundle;

import com.pocketguideapp.sdk.event.EventType;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.fragment.MyTours;

import javax.inject.Inject;

public class MyToursActivity extends BaseBelmeVoActivity {

  @Inject
  MyTours myTours;

  public MyToursActivity() {
    super(EventType.STICKY, true, ToolbarMode.TOOLBAR_WITH_NAVIGATION_DRAWER);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.frame);

    // Places the injected fragment instance into R.id.frame, replacing anything already in that
    // container.
    getSupportFragmentManager().beginTransaction().replace(R.id.frame, myTours).commit();

    configureToolbar(true, false);
  }

  @Override
  public void configureToolbar(boolean displayShowTitleEnabled, boolean displayHomeAsUpEnabled) {
    super.configureToolbar(displayShowTitleEnabled, displayHomeAsUpEnabled);

    // Set after the superclass setup so this fixed title is the one that remains.
    actionBar.setTitle(R.string.my_tours);
  }

  @Override
  protected void onResume() {
    super.onResume();

    belmeVo.getMediaPlayer().clear();
  }

  @Override
  protected int getDefaultItemId() {
    return (R.id.menu_my_tours);
  }
}
