/*
 * Base class for screens whose web content is handled by an injected WebController. onCreate
 * points the controller at the R.id.frame container and registers the activity as its listener.
 * From then on, key presses and the toolbar home button go to the controller first. They reach the
 * default handling only when the controller does not consume them.
 */
package hu.belmevo;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.pocketguideapp.sdk.event.EventType;
import com.pocketguideapp.sdk.fragment.WebPageFragmentFactory;
import com.pocketguideapp.sdk.web.WebController;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.group.TravelerGroup;

import javax.inject.Inject;

public abstract class InfoActivity extends BaseBelmeVoActivity implements WebController.Listener {

  @Inject
  protected TravelerGroup travelerGroup;
  @Inject
  protected WebController controller;
  @Inject
  protected WebPageFragmentFactory webPageFragmentFactory;

  public InfoActivity(EventType eventType, boolean registerWhileAlive, ToolbarMode toolbarMode) {
    super(eventType, registerWhileAlive, toolbarMode);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    controller.setContainerId(R.id.frame);
    controller.setListener(this);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Short-circuits, so the superclass only sees the key when the controller returns false.
    return controller.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
  }

  @Override
  @SuppressLint("InlinedApi")
  public boolean onOptionsItemSelected(MenuItem item) {
    // Home first navigates back inside the controller; when the controller cannot go back, the
    // default handling runs instead.
    if (item.getItemId() == android.R.id.home && controller.goBack()) {
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onFragmentChanged(Fragment fragment) {
    // Nothing to do by default.
  }
}
