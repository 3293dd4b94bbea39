/*
 * A form for opening a page in ZippedWebPageActivity. onCreate fills the base URL and file name
 * fields from SharedPreferences. Tapping the start button writes both inputs back under the same
 * keys, then launches the page activity with the selected language and a force-download flag. The
 * next visit therefore opens with the last entries already filled in.
 */
package hu.belmevo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Selection;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.pocketguideapp.sdk.event.EventType;

import hu.belmevo.bundle.Washington_lite.R;

import javax.inject.Inject;

public class HtmlTesterActivity extends BaseBelmeVoActivity implements View.OnClickListener {

  @Inject
  SharedPreferences preferences;
  private final String lastBaseUrlKey = "lastBaseUrl";
  private final String lastFileNameKey = "lastFileName";
  private EditText baseUrlInput;
  private EditText fileNameInput;
  private Spinner langSelector;
  private Button startButton;

  public HtmlTesterActivity() {
    super(EventType.NONE, false, ToolbarMode.TOOLBAR_WITH_NAVIGATION_DRAWER);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.html_tester);

    baseUrlInput = findViewById(R.id.html_test_baseurl);
    String baseUrl = preferences.getString(lastBaseUrlKey, "http://");
    baseUrlInput.setText(baseUrl);
    // Puts the cursor at the end of the prefilled text, so typing continues the stored URL instead
    // of replacing it.
    Selection.setSelection(baseUrlInput.getText(), baseUrlInput.length());

    fileNameInput = findViewById(R.id.html_test_filename);
    fileNameInput.setText(preferences.getString(lastFileNameKey, ""));

    langSelector = findViewById(R.id.html_test_langselector);

    startButton = findViewById(R.id.html_test_start);
    startButton.setOnClickListener(this);
  }

  @Override
  public void onClick(View buttonView) {
    if (buttonView == startButton) {
      String baseUrl = baseUrlInput.getText().toString();
      String fileName = fileNameInput.getText().toString();

      saveLastInputs(baseUrl, fileName);
      openZippedWebPage(baseUrl, fileName);
    }
  }

  private void saveLastInputs(String baseUrl, String fileName) {
    // commit() writes synchronously, so both values are stored before the page activity is
    // started.
    preferences.edit().putString(lastBaseUrlKey, baseUrl).putString(lastFileNameKey, fileName).commit();
  }

  private void openZippedWebPage(String baseUrl, String pageId) {
    Intent intent = new Intent(this, ZippedWebPageActivity.class);
    intent.putExtra("EXTRA_BASE_URL", baseUrl);
    // The file name typed by the user is passed on as the page id.
    intent.putExtra("EXTRA_PAGE_ID", pageId);
    intent.putExtra("EXTRA_PREFFERED_LANG", getSelectedLanguage());
    intent.putExtra("EXTRA_FORCE_TO_DOWNLOAD", true);

    startActivity(intent);
  }

  private String getSelectedLanguage() {
    // The cast assumes the spinner's items are Strings; getSelectedItem returns null when nothing
    // is selected.
    return (String) langSelector.getSelectedItem();
  }

}
